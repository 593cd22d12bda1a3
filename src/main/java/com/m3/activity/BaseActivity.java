package com.m3.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有界面的父类：登记到ActivityCollector，被强制下线时可以一起关闭。
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
