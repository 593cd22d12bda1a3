/*
 * A vertical picker that draws adapter items in rows of itemHeight around the centre, with the
 * current item larger and darker between two lines. Drag moves accumulate in scrollingOffset.
 * doScroll turns each full row of offset into a currentItem change through setCurrentItem, which
 * clamps the index and notifies change listeners. On release, justify snaps to the nearer row and
 * sends onScrollingFinished, pairing with the onScrollingStarted sent on the first move.
 */
package com.m3.wheel.widget;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直滚轮：中间一行是当前项，上下各显示两项。手指上下拖动时滚动，松开后停到最近的一项。
 * 当前项改变时通知OnWheelChangedListener，开始/停止拖动时通知OnWheelScrollListener。
 */
public class WheelView extends View {

	/** 显示的行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int itemHeight;
	private int scrollingOffset;// 拖动中未满一行的偏移
	private float lastY;
	/**
	 * Set on the first real move, so started and finished are each sent once per drag.
	 */
	private boolean isScrollingPerformed;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = dp(40);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(0xFF333333);
		centerPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(dp(1));
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** 设置数据，当前项回到第0项（不通知监听） */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resets without notifying change listeners.
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中第index项，超出范围时取最近的一项；改变时通知OnWheelChangedListener */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamps to the valid range: with 5 items, 9 becomes 4 and -2 becomes 0. Listeners fire
		// only on an actual change.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = dp(80);
		if (adapter != null) {
			float max = 0;
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					max = Math.max(max, centerPaint.measureText(text));
				}
			}
			// Width is the widest item in the centre text size plus 32dp, but at least 80dp.
			width = Math.max(width, (int) max + dp(32));
		}
		width += getPaddingLeft() + getPaddingRight();
		// Height fits five rows; resolveSize lets the parent's spec override it.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		float x = getWidth() / 2f;
		// 当前项上下的分隔线
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		// half is 3, so one row beyond each visible edge is drawn and rows sliding in during a
		// drag already show.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? centerPaint : itemPaint;
			float y = center + i * itemHeight + scrollingOffset;
			// Subtracting the mean of ascent and descent centres the text's height on y.
			canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// The parent is told not to intercept, so vertical drags stay with the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastY);
			if (delta != 0) {
				if (!isScrollingPerformed) {
					isScrollingPerformed = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				// lastY advances only by the truncated delta, so fractional pixels carry into the
				// next move.
				lastY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			justify();
			break;
		}
		return true;
	}

	/** 手指向下拖动显示前面的项，每满一行当前项减一 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero. With itemHeight 120 and offset 250, count is 2,
		// currentItem drops by 2 and the offset becomes 10. If clamping stops the item early, only
		// the rows actually moved are taken out of the offset.
		int count = scrollingOffset / itemHeight;
		int old = currentItem;
		setCurrentItem(currentItem - count);
		scrollingOffset -= (old - currentItem) * itemHeight;
		// 到头后最多再拖出半行
		int max = itemHeight / 2;
		// At either end, the leftover offset is capped at half a row.
		if (currentItem == 0 && scrollingOffset > max) {
			scrollingOffset = max;
		}
		if (currentItem == adapter.getItemsCount() - 1 && scrollingOffset < -max) {
			scrollingOffset = -max;
		}
		invalidate();
	}

	/** 停到最近的一项 */
	private void justify() {
		// More than half a row of offset moves one more item: offset 70 with itemHeight 120
		// selects currentItem-1.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			setCurrentItem(scrollingOffset > 0 ? currentItem - 1 : currentItem + 1);
		}
		scrollingOffset = 0;
		invalidate();
		// Finish is reported only for gestures that actually moved.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
