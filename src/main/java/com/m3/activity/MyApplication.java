/*
 * Runs once per process before any activity: it saves the application Context for static access,
 * sets up ImageLoader with its defaults, and obtains the NettyClient.
 */
package com.m3.activity;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sky.netty.NettyClient;

/**
 * 应用启动时：记下全局Context，初始化图片加载，连接服务器。
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is kept, not an activity, so this static field never holds onto
		// a screen.
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		NettyClient.instance();
	}

	public static Context getContext() {
		return context;
	}
}
