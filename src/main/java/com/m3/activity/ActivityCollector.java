/*
 * Keeps a static list of live activities so they can all be closed at once. BaseActivity adds each
 * one on create and removes it on destroy.
 */
package com.m3.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 记录打开着的界面。
 */
public class ActivityCollector {

	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// The loop runs over a copy, so removals made while activities finish don't disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
