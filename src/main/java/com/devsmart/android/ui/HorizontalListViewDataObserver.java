package com.devsmart.android.ui;

import android.database.DataSetObserver;

/**
 * A DataSetObserver that we can use to get the change events
 * from the underlying adapter.  For example if the underlying
 * data of the list adapter changes the entire views will be reset
 */
final class HorizontalListViewDataObserver extends DataSetObserver {


	// Store a reference to the parent ListView
    final HorizontalListView listView;

    HorizontalListViewDataObserver(HorizontalListView parent) {
    	listView = parent;
    }

    @Override
    public final void onChanged() {

    	// Reset runs under the list view's lock, the same lock onScroll holds while it changes
    	// scrollOffset.
    	synchronized(this.listView) {
    		this.listView.reset();
    	}
    	// After the reset, redraw and lay out again so the children are rebuilt from the adapter.
    	this.listView.invalidate();
    	this.listView.requestLayout();
    }

    @Override
    public final void onInvalidated() {
    	this.listView.reset();
    	this.listView.invalidate();
    	this.listView.requestLayout();
    }

}
