package com.devsmart.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A list whose items stand side by side and scroll sideways, by drag and by fling.
 *
 * Items are placed in content coordinates: the first child (adapter position leftViewIndex + 1)
 * starts at firstLeft, the others follow it, and the view shows the content from scrollOffset.
 * Children that leave an edge are removed and reused for the items that come in.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	ListAdapter adapter;
	// Adapter position just left of the first child, and just right of the last one
	int leftViewIndex = -1;
	private int rightViewIndex = 0;
	// Content x of the left edge of the view, and of the first child
	int scrollOffset = 0;
	private int firstLeft = 0;

	OnItemClickListener onItemClickListener;
	OnItemSelectedListener onItemSelectedListener;
	OnItemLongClickListener onItemLongClickListener;

	/**
	 * Children taken off an edge are kept here, and addChild hands one back to the adapter for
	 * reuse. When the deque is empty, poll gives null.
	 */
	private final Deque<View> recycled = new ArrayDeque<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final HorizontalListViewDataObserver dataObserver = new HorizontalListViewDataObserver(this);
	private final Runnable layoutRunnable = new HorizontalListViewLayoutRunnable(this);

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new HorizontalListViewGestureListener(this));
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// The old children and offsets go, so the next layout starts again from position 0.
		reset();
		requestLayout();
	}

	/**
	 * No item is kept selected: taps go to the item selected listener as they come.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Shows the list from the given item at the left edge.
	 */
	@Override
	public void setSelection(int position) {
		reset();
		// Layout then adds items from the given position rightward. Nothing is added on the left,
		// because firstLeft and scrollOffset are both 0. For position 5, item 5 starts at content
		// x 0.
		leftViewIndex = position - 1;
		rightViewIndex = position;
		requestLayout();
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	/**
	 * Back to the start: no children, the first item at the left edge.
	 */
	void reset() {
		// Stopping the scroller keeps the next layout from moving scrollOffset to an old fling
		// position.
		scroller.forceFinished(true);
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		leftViewIndex = -1;
		rightViewIndex = 0;
		scrollOffset = 0;
		firstLeft = 0;
	}

	/**
	 * A finger down stops a fling.
	 */
	boolean onDownEvent() {
		scroller.forceFinished(true);
		// Taking the down event is what lets the rest of the gesture reach the detector.
		return true;
	}

	boolean onFlingMotion(float velocityX) {
		synchronized (this) {
			// The velocity is negated because a finger moving right brings back content at lower
			// offsets. The fling has no bounds; onLayout clamps it at either end and stops the
			// scroller there.
			scroller.fling(scrollOffset, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
		requestLayout();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// Each layout takes one step of a running fling.
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrX();
		}
		int width = getWidth();
		int contentRight = firstLeft + childrenWidth();

		// Add items on the right up to the right edge
		while ((rightViewIndex < adapter.getCount()) && (contentRight < scrollOffset + width)) {
			contentRight += addChild(rightViewIndex, -1);
			rightViewIndex++;
		}
		// Past the last item: end at the right edge, unless the items don't fill the view
		if ((rightViewIndex >= adapter.getCount()) && (contentRight < scrollOffset + width)) {
			// With contentRight 900 and width 400, the offset becomes 500. If the items are
			// narrower than the view, the offset goes negative, and the left clamp below sets it
			// back to firstLeft. That is why this step must come first.
			scrollOffset = contentRight - width;
			scroller.forceFinished(true);
		}
		// Drop the children gone past the left edge
		while ((getChildCount() > 0) && (firstLeft + getChildAt(0).getMeasuredWidth() <= scrollOffset)) {
			firstLeft += getChildAt(0).getMeasuredWidth();
			removeChild(0);
			leftViewIndex++;
		}
		// Add items on the left up to the left edge
		while ((leftViewIndex >= 0) && (firstLeft > scrollOffset)) {
			// addChild returns the new child's width, so firstLeft moves left by that amount.
			firstLeft -= addChild(leftViewIndex, 0);
			leftViewIndex--;
		}
		// Before the first item: start at the left edge
		if ((leftViewIndex < 0) && (firstLeft > scrollOffset)) {
			scrollOffset = firstLeft;
			scroller.forceFinished(true);
		}
		// Drop the children gone past the right edge
		contentRight = firstLeft + childrenWidth();
		while ((getChildCount() > 0)
				&& (contentRight - getChildAt(getChildCount() - 1).getMeasuredWidth() >= scrollOffset + width)) {
			contentRight -= getChildAt(getChildCount() - 1).getMeasuredWidth();
			removeChild(getChildCount() - 1);
			rightViewIndex--;
		}

		// Content x minus scrollOffset gives the child's x inside the view.
		int x = firstLeft - scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}

		if (!scroller.isFinished()) {
			// Another layout is posted while the fling runs, so each frame advances it.
			post(layoutRunnable);
		}
	}

	private int childrenWidth() {
		int sum = 0;
		for (int i = 0; i < getChildCount(); i++) {
			sum += getChildAt(i).getMeasuredWidth();
		}
		return sum;
	}

	/**
	 * Adds the adapter's view for a position at the index (-1 for the end).
	 * @return its width
	 */
	private int addChild(int position, int index) {
		View child = adapter.getView(position, recycled.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Passing true adds the child during layout without asking for another layout.
		addViewInLayout(child, index, params, true);
		// An item is as wide as its layout says, or as its content (match_parent means nothing sideways)
		child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
		return child.getMeasuredWidth();
	}

	private void removeChild(int index) {
		// The view is kept for reuse before it is taken out.
		recycled.add(getChildAt(index));
		removeViewInLayout(getChildAt(index));
	}
}
