// Stand-in for the Getui push SDK's PushManager: a plain stand-in that records the calls.
// Tests read PushManager.calls (one string a call, e.g. "bindAlias:13800000000",
// "unBindAlias:13800000000:false", "turnOffPush", "turnOnPush", "getClientid"), PushManager.alias
// (the bound alias, or null) and PushManager.pushOn; they may clear or reset them.
package com.igexin.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class PushManager {

	public static final String CLIENT_ID = "standin0clientid0000000000000001";

	public static final List<String> calls = Collections
			.synchronizedList(new ArrayList<String>());
	public static volatile String alias;
	public static volatile boolean pushOn = true;

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public String getClientid(Context context) {
		calls.add("getClientid");
		return CLIENT_ID;
	}

	public boolean bindAlias(Context context, String a) {
		calls.add("bindAlias:" + a);
		alias = a;
		return true;
	}

	public boolean unBindAlias(Context context, String a, boolean isSelf) {
		calls.add("unBindAlias:" + a + ":" + isSelf);
		if (a != null && a.equals(alias)) {
			alias = null;
		}
		return true;
	}

	public void turnOnPush(Context context) {
		calls.add("turnOnPush");
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		calls.add("turnOffPush");
		pushOn = false;
	}
}
