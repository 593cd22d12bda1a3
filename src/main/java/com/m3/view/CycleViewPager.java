/*
 * Hosts a ViewPager of caller-supplied ImageViews with a row of dot indicators, in a fragment
 * whose views may be created before or after setData. setData stores the lists and sets hasData.
 * showData runs from whichever of setData and onCreateView comes second; it builds the dots and
 * adapter and restarts the wheel. A Handler re-posts WHEEL every time ms to advance one page while
 * the user is not dragging. When cycling, onPageSelected maps a padding page to its real twin. The
 * actual jump waits for onPageScrollStateChanged to report idle, so the swipe animation can finish
 * first.
 */
package com.m3.view;

import java.util.ArrayList;
import java.util.List;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.m3.activity.R;
import com.m3.pojo.Ads;

/**
 * 轮播图fragment（布局view_cycle_viewpager_contet）。
 * 循环时调用者在首尾各多放一页（首页是最后一个广告，尾页是第一个广告），第1..n页对应广告0..n-1，
 * 滑到首尾的多余页时跳回对应的真实页。开启轮播后每隔setTime毫秒自动翻到下一页，底部圆点指示当前广告，
 * 点击图片回调ImageCycleViewListener。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private static final int WHEEL = 100; // 自动翻页

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ArrayList<Ads> infos = new ArrayList<Ads>();
	private View[] indicators = new View[0];
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private CycleViewPagerHandler handler;
	private ImageCycleViewListener imageCycleViewListener;
	private int time = 5000; // 默认轮播间隔
	private int currentPosition = 0;
	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * Set in showData; every page-to-ad mapping and dot index depends on it.
	 */
	private boolean cycling = false; // 当前数据首尾是否各多一页
	private boolean isScrolling = false; // 手指正在拖动
	private long releaseTime = 0; // 手指松开的时间，刚松开时不自动翻页
	private boolean hasData = false;
	private boolean indicatorCenter = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.cycle_viewpager_pager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_viewpager_indicator);
		viewPager.setOnPageChangeListener(this);
		handler = new CycleViewPagerHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				// Returning here without re-sending ends the loop once wheeling is off, the view
				// is gone, or there are fewer than two pages. startWheel must run again to restart
				// it.
				if (msg.what != WHEEL || !isWheel || viewPager == null || imageViews.size() <= 1) {
					return;
				}
				// No advance while dragging or soon after a release. The 100ms slack lets a tick
				// arriving slightly early still count: with time 5000, a tick 4950ms after release
				// passes because 4950 >= 4900.
				if (!isScrolling && System.currentTimeMillis() - releaseTime >= time - 100) {
					int next = currentPosition + 1;
					// In cycling mode onPageSelected never leaves currentPosition on the last
					// page, so this wrap to page 0 affects plain lists.
					if (next >= imageViews.size()) {
						next = 0;
					}
					viewPager.setCurrentItem(next, true);
				}
				// The message is re-armed on skipped ticks too, so the period stays fixed.
				sendEmptyMessageDelayed(WHEEL, time);
			}
		};
		// Settings made before the view existed are applied here, now that the layouts exist.
		if (indicatorCenter) {
			setIndicatorCenter();
		}
		if (hasData) {
			showData();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Pending WHEEL messages are dropped before the view references are cleared;
			// handleMessage also checks viewPager for null.
			handler.removeCallbacksAndMessages(null);
		}
		viewPager = null;
		indicatorLayout = null;
		super.onDestroyView();
	}

	/** 是否循环（首尾各多一页） */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/** 是否自动轮播 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Does nothing until onCreateView has created the handler.
		startWheel();
	}

	/** 轮播间隔，毫秒 */
	public void setTime(int time) {
		this.time = time;
		startWheel();
	}

	/** 指示圆点放到底部中间 */
	public void setIndicatorCenter() {
		indicatorCenter = true;
		if (indicatorLayout != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			indicatorLayout.setLayoutParams(params);
		}
	}

	/**
	 * 设置数据
	 * @param views 每页的图片；循环时首尾各多一页
	 * @param list 广告，可以为空
	 * @param listener 点击回调，可以为null
	 */
	public void setData(List<ImageView> views, ArrayList<Ads> list, ImageCycleViewListener listener) {
		imageViews = views != null ? views : new ArrayList<ImageView>();
		infos = list != null ? list : new ArrayList<Ads>();
		imageCycleViewListener = listener;
		hasData = true;
		if (viewPager != null) {
			showData();
		}
	}

	private void showData() {
		// Cycling is used only when requested, with at least two ads, and with exactly one extra
		// page at each end; 3 ads need 5 views. Otherwise each page maps to the ad with the same
		// index.
		cycling = isCycle && infos.size() > 1 && imageViews.size() == infos.size() + 2;
		int count = cycling ? infos.size() : imageViews.size();

		indicatorLayout.removeAllViews();
		// A single page gets no dots.
		indicators = new View[count > 1 ? count : 0];
		int size = dp(7);
		for (int i = 0; i < indicators.length; i++) {
			View dot = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = params.rightMargin = dp(3);
			indicatorLayout.addView(dot, params);
			indicators[i] = dot;
		}

		viewPager.setAdapter(new ViewPagerAdapter());
		// When cycling, start on page 1, the first real ad; adIndex(1) is 0, which matches
		// setIndicator(0) below.
		currentPosition = cycling ? 1 : 0;
		if (imageViews.size() > 0) {
			viewPager.setCurrentItem(currentPosition, false);
		}
		setIndicator(0);
		startWheel();
	}

	private void startWheel() {
		if (handler == null) {
			return;
		}
		// Removing first keeps at most one WHEEL pending, so repeated setTime or setWheel calls
		// never stack timers.
		handler.removeMessages(WHEEL);
		if (isWheel && hasData && imageViews.size() > 1) {
			handler.sendEmptyMessageDelayed(WHEEL, time);
		}
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/** 高亮第selected个圆点 */
	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.length; i++) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(i == selected ? 0xFFFFFFFF : 0x88FFFFFF);
			indicators[i].setBackgroundDrawable(drawable);
		}
	}

	/** 第page页对应的广告下标 */
	private int adIndex(int page) {
		if (cycling) {
			int n = infos.size();
			// Shifts by one with wrap-around. For n = 3, pages 0..4 map to ads 2, 0, 1, 2, 0.
			return (page - 1 + n) % n;
		}
		return page;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int max = imageViews.size() - 1;
		currentPosition = position;
		if (cycling) {
			// 滑到多余的首尾页时，停下后跳到对应的真实页
			if (position == 0) {
				// Padding page 0 stands for the last real page (max-1), and padding page max for
				// page 1. Only currentPosition changes here; the pager moves once idle.
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
		}
		setIndicator(adIndex(currentPosition));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (isScrolling) {
				// Only a user drag updates releaseTime; automatic and programmatic scrolls never
				// set isScrolling.
				releaseTime = System.currentTimeMillis();
			}
			isScrolling = false;
			// Once idle, a pager resting on a padding page is moved without animation to the real
			// page stored in currentPosition.
			if (viewPager != null && viewPager.getCurrentItem() != currentPosition) {
				viewPager.setCurrentItem(currentPosition, false);
			}
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView v = imageViews.get(position);
			if (imageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The ad index is computed at click time. The bounds check covers a plain
						// list that has more views than ads.
						int index = adIndex(position);
						if (imageCycleViewListener != null && index < infos.size()) {
							imageCycleViewListener.onImageClick(infos.get(index), index, v);
						}
					}
				});
			}
			// The view is detached from any old parent first, since addView throws for a child
			// that already has a parent.
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
			return v;
		}
	}

	/**
	 * 轮播图点击回调
	 */
	public static interface ImageCycleViewListener {
		/**
		 * @param info 点击的广告
		 * @param position 广告的下标
		 * @param imageView 点击的图片
		 */
		public void onImageClick(Ads info, int position, View imageView);
	}
}
