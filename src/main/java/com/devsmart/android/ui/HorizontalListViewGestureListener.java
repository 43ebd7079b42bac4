/*
 * Turns gestures detected on a HorizontalListView into changes of its state and calls to its
 * listeners. Down and fling are passed to the list view's own methods. Scroll adds to the shared
 * scrollOffset under the list view's lock, the same monitor the data observer holds while
 * resetting. Single tap and long press hit-test the visible children and report the adapter
 * position of the child that was hit.
 */
package com.devsmart.android.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalListViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	// Store a reference to the parent ListView
	final HorizontalListView listView;

	HorizontalListViewGestureListener(HorizontalListView parent) {
		listView = parent;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return this.listView.onDownEvent();
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return this.listView.onFlingMotion(velocityX);
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		synchronized(this.listView) {
			// GestureDetector gives distanceX as previous x minus current x, so dragging the
			// finger left makes the offset larger; the cast drops the fraction, so 3.7 adds 3.
			this.listView.scrollOffset += (int) distanceX;
		}
		// The layout request is made after the lock is released.
		this.listView.requestLayout();

		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		Rect viewRect = new Rect();
		for(int i = 0; i < this.listView.getChildCount(); i++) {
			View child = this.listView.getChildAt(i);
			viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			// The truncated touch point is tested against each child's bounds in turn, and the
			// first child that contains it wins.
			if(viewRect.contains((int)e.getX(), (int)e.getY())){

				if(this.listView.onItemClickListener != null) {
					// The adapter position is leftViewIndex + 1 + i. For example, with
					// leftViewIndex 4 the third child (i = 2) is position 7, and that same
					// position is passed to getItemId.
					this.listView.onItemClickListener.onItemClick(this.listView,
							child,
                            this.listView.leftViewIndex + 1 + i,
                            this.listView.adapter.getItemId(this.listView.leftViewIndex + 1 + i));
				}

				// A confirmed tap also reports a selection, always after the click callback.
				if(this.listView.onItemSelectedListener != null) {
					this.listView.onItemSelectedListener.onItemSelected(this.listView,
							child,
							this.listView.leftViewIndex + 1 + i,
							this.listView.adapter.getItemId(this.listView.leftViewIndex + 1 + i));

				}

				break;
			}

		}

		// The tap counts as consumed even when no child was hit.
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		Rect viewRect = new Rect();
		View child;
		int childCount = this.listView.getChildCount();
		// The child count is read once, before the loop starts.
		for(int i = 0; i < childCount; i++) {
			child = this.listView.getChildAt(i);
            viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			if(viewRect.contains((int)e.getX(), (int)e.getY())){
				if(this.listView.onItemLongClickListener != null) {
					this.listView.onItemLongClickListener.onItemLongClick(
							this.listView,
							child,
							this.listView.leftViewIndex + 1 + i,
							this.listView.adapter.getItemId(this.listView.leftViewIndex + 1 + i));
				}

                break;
			}

		}
	}

}
