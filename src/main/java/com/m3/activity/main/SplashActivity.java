/*
 * Chooses the first screen at launch. If a saved name and password exist and ISCHECK is set in
 * "userInfo", it sends a type 101, command 8001 login on a worker thread. Otherwise it opens
 * MainActivity immediately. The reply arrives on "BC_SplashActivity". doLogin then fills
 * AppConstant with the location, community, user id and token, binds the push alias, saves the
 * version and user id, and opens Center or inputMessage. An empty, rejected or unparsable reply
 * leads to Login instead.
 */
package com.m3.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.login.Login;
import com.m3.activity.login.inputMessage;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：有保存的账号就自动登录，否则进入选择小区。
 */
public class SplashActivity extends BaseActivity {

	private BroadcastReceiver bcReceiver;
	public static Context s_context;
	private SharedPreferences sp;
	private String name;
	private String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		s_context = this;
		AppConstant.s_context = this;
		regBroadcast();

		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		name = sp.getString("NAME", "");
		pass = sp.getString("PASSWORD", "");
		// All three conditions must hold. A saved account whose profile was never completed
		// (ISCHECK false) goes to MainActivity.
		if (!name.equals("") && !pass.equals("") && sp.getBoolean("ISCHECK", false)) {
			autoLogin();
		} else {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// 注册广播，接收服务器返回的登录结果
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty reply here leads to the login page rather than an error toast.
						if (result == null || result.equals("")) {
							toLogin();
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("command").equals("8001")) {
								doLogin(result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_SplashActivity");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	// 用保存的账号登录；sendMsg会一直等到连接上，所以放到子线程
	private void autoLogin() {
		// The login string is built before the thread starts. The thread only wraps it in JSON and
		// sends it.
		final String connectionStr = StringFactory.connStr_Login(name, pass,
				Tool.getVersion(this), getApplicationContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("type", "101");
					json.put("command", "8001");
					json.put("object", Base64.encode(connectionStr));
					NettyClient.sendMsg((json.toString() + AppConstant.conn).getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void doLogin(String response) {
		// A reply that arrives after this screen has started closing must not open a second
		// screen. toLogin has the same guard.
		if (isFinishing()) {
			return;
		}
		try {
			String result = new JSONObject(response).getString("object");
			String body = Base64.decode(result);
			// An empty body, or one that judgeResult rejects, sends the user to manual login.
			if (body.equals("") || !StringFactory.judgeResult(body)) {
				toLogin();
				return;
			}
			// 经纬度
			JSONObject json = new JSONObject(body);
			// Only the first community is read. An empty array throws here, and the catch then
			// calls toLogin.
			JSONObject firstCommunity = (JSONObject) json.getJSONArray("list_community").get(0);
			String str = firstCommunity.getString("coordinate");
			// The coordinate is "lat;lon". For example, "31.2;121.5" gives mylat 31.2 and mylon
			// 121.5. The values "null" and "" leave the old values in place.
			if (!str.equals("null") && !str.equals("")) {
				String[] strarray = str.split(";");
				AppConstant.mylat = Double.parseDouble(strarray[0]);//纬度
				AppConstant.mylon = Double.parseDouble(strarray[1]);//经度
			}
			JSONArray jArray = json.getJSONArray("list");
			JSONObject community = (JSONObject) jArray.get(0);//取小区ID
			AppConstant.communityID = community.getString("community_id");

			// The push alias is the saved login name. The bind result is only logged and does not
			// affect the flow.
			Boolean bound = PushManager.getInstance().bindAlias(getApplicationContext(), name);
			Log.i("DB", "bind:" + bound + name);
			AppConstant.userID = StringFactory.getuserID(body);// 得到用户ID
			AppConstant.userTOKEN = StringFactory.getuserTOKEN(body);// 得到TOKEN
			AppConstant.PHONE = name;

			SharedPreferences.Editor edit = sp.edit();
			edit.putString("VERSION", Tool.getVersion(this));// 保存版本号
			edit.putString("USERID", AppConstant.userID);// 保存当前用户id
			edit.commit();

			// judgeInfoComplete chooses between Center and the profile form. Either way this
			// screen then finishes.
			if (StringFactory.judgeInfoComplete(body)) {// 判断是否需要完善账户信息
				Intent it = new Intent(SplashActivity.this, Center.class);
				startActivity(it);
			} else {
				Intent it = new Intent(SplashActivity.this, inputMessage.class);
				startActivity(it);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			toLogin();
		}
	}

	// 自动登录失败，去登录页
	private void toLogin() {
		if (isFinishing()) {
			return;
		}
		// Manual login replaces this screen.
		Intent intent = new Intent(SplashActivity.this, Login.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		s_context = null;
		super.onDestroy();
	}
}
