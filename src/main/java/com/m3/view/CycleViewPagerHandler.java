/*
 * A Handler subclass that only keeps the Context passed to its constructor and adds no message
 * handling.
 */
package com.m3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

/**
 * 无限循环viewpager的handler
 * 
 */
@SuppressLint("HandlerLeak")
public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}

}
