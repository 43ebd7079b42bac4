package com.devsmart.android.ui;

/**
 * A class that we can use to trigger a layout event
 * on the UI thread
 *
 */
final class HorizontalListViewLayoutRunnable implements Runnable {

	// Store a reference to the parent ListView
	final HorizontalListView listView;

	HorizontalListViewLayoutRunnable(HorizontalListView parent) {
		listView = parent;
	}

	@Override
	public final void run() {
		// This only requests a layout. The pass itself runs later on the UI thread.
		this.listView.requestLayout();
	}

}
