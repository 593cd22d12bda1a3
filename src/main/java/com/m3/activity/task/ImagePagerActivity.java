/*
 * Full-screen image browser. It reads URLs from "images", builds one ImageView per page on demand
 * through ImageLoader, starts at "image_index", shows an "n/total" indicator and closes when an
 * image is tapped.
 */
package com.m3.activity.task;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览：全屏左右滑动查看"images"，从"image_index"开始，点图片返回。
 */
public class ImagePagerActivity extends BaseActivity {

	private HackyViewPager mPager;
	private TextView tv_indicator;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		urls = getIntent().getStringArrayExtra("images");
		// A missing array becomes an empty pager, so the indicator reads "0/0".
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra("image_index", 0);
		// An out-of-range start index falls back to 0. For example, index 5 with 3 images opens
		// the first image.
		if (index < 0 || index >= urls.length) {
			index = 0;
		}

		mPager = (HackyViewPager) findViewById(R.id.pager_image);
		tv_indicator = (TextView) findViewById(R.id.tv_image_indicator);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh view is made each time a page comes into range, and destroyItem removes
				// it again.
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagePagerActivity.this.finish();
					}
				});
				ImageLoader.getInstance().displayImage(urls[position], imageView);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The indicator is 1-based: position 0 of 3 shows "1/3".
				tv_indicator.setText((position + 1) + "/" + urls.length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mPager.setCurrentItem(index);
		// The indicator is written directly for the starting page. With no images it reads "0/0"
		// rather than "1/0".
		tv_indicator.setText((urls.length == 0 ? 0 : index + 1) + "/" + urls.length);
	}
}
