package com.m3.activity;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sky.netty.NettyClient;
import com.sky.receiver.ForceOfflineReceiver;

/**
 * 应用启动时：记下全局Context，初始化图片加载，接收强制下线广播，连接服务器。
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		registerReceiver(new ForceOfflineReceiver(), new IntentFilter("com.sky.receiver.FORCE_OFFLINE"));
		NettyClient.instance();
	}

	public static Context getContext() {
		return context;
	}
}
