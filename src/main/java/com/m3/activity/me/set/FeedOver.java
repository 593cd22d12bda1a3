/*
 * Shows the screen reached after feedback is accepted; its back button simply closes it.
 */
package com.m3.activity.me.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.tools.Tool;

/**
 * 反馈成功
 */
public class FeedOver extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedover);
		Tool.updateApp();
		initView();
	}

	private void initView() {
		// FeedBack finished itself before starting this screen, so closing it returns to the
		// screen below FeedBack.
		Button back = (Button) findViewById(R.id.feedover_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
