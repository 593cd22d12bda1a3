/*
 * A horizontal AdapterView that keeps only the children overlapping its width attached. Drags and
 * flings change nextX. Each onLayout clamps nextX to 0..maxX, then layoutTo shifts by its
 * difference from currentX: it recycles children that leave the view into removedViewQueue, fills
 * gaps from the adapter (passing queued views back as convertView) and places children starting at
 * displayOffset. leftViewIndex and rightViewIndex bracket the attached adapter positions. maxX
 * becomes finite once the last item has been measured, and onLayout re-posts itself while a fling
 * runs.
 */
package com.m3.view;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滑动的列表：子项从左到右排列，手指拖动或甩动时横向滚动，点击子项回调OnItemClickListener。
 * 只创建看得见的子项，移出去的子项回收后给adapter复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int leftViewIndex = -1;// 最左边子项左侧那一项的下标
	private int rightViewIndex = 0;// 最右边子项右侧那一项的下标
	private int currentX;
	private int nextX;
	/**
	 * Stays MAX_VALUE until the last adapter item is laid out, so scrolling right is unbounded
	 * until then.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * The left coordinate at which positionItems places the first attached child.
	 */
	private int displayOffset = 0;
	private boolean dataChanged = false;
	private Scroller scroller;
	private GestureDetector gesture;
	private final Queue<View> removedViewQueue = new LinkedList<View>();

	private final DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// Rebuilding is deferred to onLayout, which keeps the current scroll position.
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidation drops all children and the scroll position immediately.
			reset();
			invalidate();
			requestLayout();
		}
	};

	private final Runnable requestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// For a mostly horizontal drag, the parent is told not to take over the gesture.
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so dragging 10px left raises
				// nextX by 10 and moves the content left.
				nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling, which has negative velocity, must
				// increase x. The fling is bounded to 0..maxX.
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Child i is adapter position leftViewIndex+1+i, because leftViewIndex
						// names the item just left of the first child.
						int position = leftViewIndex + 1 + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private synchronized void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		// The "InLayout" removal does not request another layout. The queue is cleared because its
		// views came from the old data.
		removeAllViewsInLayout();
		removedViewQueue.clear();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// 高度不固定时按第一项的高度
		if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View child = adapter.getView(0, null, this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			int oldCurrentX = currentX;
			reset();
			// After the reset, children are rebuilt from position 0 and then laid out at the old
			// scroll x, so fresh adapter data appears at the same offset.
			nextX = oldCurrentX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			// During a fling, the scroller's current x overrides nextX.
			nextX = scroller.getCurrX();
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}

		layoutTo(nextX);
		// maxX can become known or smaller during the first pass, leaving currentX past the end. A
		// second pass pulls the view back to the end.
		if (currentX > maxX) {
			// 数据变少后原来的位置超出了末尾
			nextX = maxX;
			layoutTo(nextX);
		}

		if (!scroller.isFinished()) {
			// Each fling frame posts a fresh requestLayout, because positions only advance in
			// onLayout.
			post(requestLayoutRunnable);
		}
	}

	/** 滚动到x处：移走看不见的子项，补上看得见的，再排好位置 */
	private void layoutTo(int x) {
		// dx is positive when content moves right. The helpers test edges shifted by dx before
		// positionItems applies the shift.
		int dx = currentX - x;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = x;
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// Children are measured at most as wide and tall as this view.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Items are appended while the right edge, after the pending shift, falls short of the
		// width.
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// maxX is the scroll x at which the last item's right edge meets the view's right
				// edge. Example: currentX 0 and items totalling 900 in a 600-wide view give 300;
				// if everything fits, it is clamped to 0.
				maxX = currentX + rightEdge - getWidth();
			}
			if (maxX < 0) {
				maxX = 0;
			}
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			// Prepending moves the start coordinate left by the new child's width.
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			// A recycled left child's width is added to the offset, so the remaining children keep
			// their places.
			displayOffset += child.getMeasuredWidth();
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// The accumulated offset moves all children by this pass's scroll delta.
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				// Children are top-aligned at the top padding; scrolling only sets their
				// horizontal position.
				child.layout(left, getPaddingTop(), left + childWidth,
						getPaddingTop() + child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector always sees the event as well, so a drag that starts on a clickable child
		// still scrolls.
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Prevents a posted fling step from running after detach.
		removeCallbacks(requestLayoutRunnable);
		super.onDetachedFromWindow();
	}
}
