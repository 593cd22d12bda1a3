/*
 * Adds pull-to-refresh and load-more to a ListView. Touch handling grows a zero-height header
 * while the user drags down from the top and moves state through NONE, PULL and RELEASE; releasing
 * in RELEASE enters REFRESHING and calls onRefresh. Scroll callbacks call onLoad when the footer
 * row comes into view. The owner must call onRefreshComplete and onLoadComplete when the work
 * finishes, and setResultSize after each page to stop or resume loading.
 */
package com.m3.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The pull header is the row at position 0 and the load footer the row after the last item, so a
 * list of n items has its footer at position n+1.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** 每页条数：一页少于这么多条说明已全部加载 */
	private static final int PAGE_SIZE = 15;

	// 下拉头的状态
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private TextView header;
	private TextView footer;
	private int headerHeight;
	private int state = NONE;
	/**
	 * True while the current gesture is measured from a point where the list was at the top.
	 */
	private boolean isRecorded;
	private float startY;

	private int scrollState = SCROLL_STATE_IDLE;
	private boolean isLoading;
	private boolean loadFull;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50dp in pixels: the drag distance that arms a refresh, the header height held while
		// refreshing, and the footer height.
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());

		header = createRow(context);
		header.setText("下拉刷新");
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);

		footer = createRow(context);
		footer.setText("正在加载...");
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				headerHeight));
		addFooterView(footer);

		// The list listens to its own scrolling, so replacing this listener from outside stops
		// load-more.
		setOnScrollListener(this);
	}

	private TextView createRow(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 刷新结束：收起下拉头 */
	public void onRefreshComplete() {
		state = NONE;
		setHeaderHeight(0);
		header.setText("下拉刷新");
	}

	/** 加载结束：允许再次加载 */
	public void onLoadComplete() {
		isLoading = false;
	}

	/**
	 * 本次得到的条数；不足一页（含0条）说明已全部加载，底部不再加载更多。
	 */
	public void setResultSize(int resultSize) {
		// For example, 15 results keep loading enabled, while 14 or 0 mark the list full; loadFull
		// stays set until a later call passes a full page.
		if (resultSize < PAGE_SIZE) {
			loadFull = true;
			footer.setText("已全部加载");
		} else {
			loadFull = false;
			footer.setText("正在加载...");
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRecorded = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				// 按下时不在顶部，滑到顶部后从这里开始算
				isRecorded = true;
				startY = ev.getY();
			}
			if (isRecorded && state != REFRESHING) {
				// The header grows at half the finger distance; for example, a 120 px drag gives
				// 60 px, which reaches RELEASE when the threshold is 50 px.
				int space = (int) (ev.getY() - startY) / 2;
				if (space > 0) {
					setHeaderHeight(space);
					if (space >= headerHeight) {
						state = RELEASE;
						header.setText("松开刷新");
					} else {
						state = PULL;
						header.setText("下拉刷新");
					}
				} else if (state != NONE) {
					state = NONE;
					setHeaderHeight(0);
					header.setText("下拉刷新");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is handled like a lift, so it can also start a refresh.
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE) {
				state = REFRESHING;
				setHeaderHeight(headerHeight);
				header.setText("正在刷新...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				setHeaderHeight(0);
			}
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			loadIfAtEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// onScroll also fires on layout changes, so it acts only while a scroll is in progress;
		// the idle case is handled in onScrollStateChanged.
		if (scrollState != SCROLL_STATE_IDLE) {
			loadIfAtEnd();
		}
	}

	/** 滑到最后一条（底部可见）时加载下一页，直到onLoadComplete前只加载一次 */
	private void loadIfAtEnd() {
		// 只有下拉头和底部时没有数据，不加载
		boolean hasItems = getCount() > getHeaderViewsCount() + getFooterViewsCount();
		// getCount includes the header and footer: with 15 items it is 17, and the footer sits at
		// position 16, which must be the last visible position.
		if (hasItems && !isLoading && !loadFull && state != REFRESHING
				&& getLastVisiblePosition() == getCount() - 1) {
			// Set before the callback, so repeated scroll events do not trigger another load until
			// onLoadComplete.
			isLoading = true;
			footer.setText("正在加载...");
			if (onLoadListener != null) {
				onLoadListener.onLoad();
			}
		}
	}

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多回调 */
	public interface OnLoadListener {
		void onLoad();
	}
}
