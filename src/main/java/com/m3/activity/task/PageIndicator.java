/*
 * Contract for a page indicator that binds to a HackyViewPager, optionally at a start position,
 * and listens for page changes.
 */
package com.m3.activity.task;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
	void setViewPager(HackyViewPager view);

	void setViewPager(HackyViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
