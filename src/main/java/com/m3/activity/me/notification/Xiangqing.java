/*
 * Shows the text from the "content" extra. Both the back button and the back key close the screen.
 */
package com.m3.activity.me.notification;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;

/**
 * 消息详情：显示传入的"content"。
 */
public class Xiangqing extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiangqing);
		initView();
	}

	private void initView() {
		TextView tv_content = (TextView) findViewById(R.id.tv_xiangqing_content);
		Button bt_back = (Button) findViewById(R.id.bt_xiangqing_back);
		String content = getIntent().getStringExtra("content");
		// A missing extra leaves whatever text the layout defines.
		if (content != null) {
			tv_content.setText(content);
		}
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Xiangqing.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so one press closes the screen once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
