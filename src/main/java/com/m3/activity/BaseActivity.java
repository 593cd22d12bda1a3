/*
 * Base for the app's screens: it records each screen in ActivityCollector from onCreate to
 * onDestroy. It also routes the two-argument registerReceiver to the not-exported form on API 33
 * and later, so receivers only take the app's own broadcasts.
 */
package com.m3.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * 所有界面的父类：登记到ActivityCollector，被强制下线时可以一起关闭。
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered right after super.onCreate, so finishAll can reach every screen that has been
		// created.
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	// A screen's receiver takes only this app's own broadcasts (not exported from API 33).
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter);
	}
}
