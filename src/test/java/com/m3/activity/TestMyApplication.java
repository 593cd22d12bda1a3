package com.m3.activity;

import com.m3.constant.AppConstant;

import standin.StandInServer;

/**
 * The app's Application under test: points the app at the stand-in server on this machine
 * (-Dstandin.port) and starts that server in this JVM unless one already runs there, before the
 * app connects.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		AppConstant.HOST = "127.0.0.1";
		AppConstant.PORT = Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT);
		try {
			StandInServer.ensureStarted();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}
}
