/*
 * Shows three swipeable intro pages built from a string array, with the start button visible only
 * on the last page. Both the start button and the back key just finish the screen.
 */
package com.m3.activity.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：左右滑动的三页介绍，最后一页点“开始”返回。
 * 从“关于”里打开时带 flag="2"，看完回到“关于”。
 */
public class GuideActivity extends BaseActivity {

	private ViewPager vp_guide;
	/**
	 * Pages are inflated once and kept here. The adapter adds and removes these same views rather
	 * than creating new ones.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initView();
	}

	private void initView() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		String[] texts = { "邻里互助\n发布求助任务，附近的邻居来帮忙",
				"赏金红包\n帮助他人，领取任务赏金",
				"上门维修\n家电水电报修，师傅上门服务" };
		// After the loop this holds the final page. The texts array is non-empty, so it is never
		// null when the button is looked up.
		View last = null;
		for (int i = 0; i < texts.length; i++) {
			View page = inflater.inflate(R.layout.guide_page, null);
			((TextView) page.findViewById(R.id.tv_guide)).setText(texts[i]);
			views.add(page);
			last = page;
		}

		// The start button is in every page layout but is made visible only on the last page.
		Button bt_start = (Button) last.findViewById(R.id.bt_guide_start);
		bt_start.setVisibility(View.VISIBLE);
		bt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideActivity.this.finish();
			}
		});

		vp_guide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acting only on ACTION_DOWN means one press finishes the screen once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
