/*
 * Runs a settings screen with two on/off switches, one for push messages and one for a time
 * setting, plus rows for Guanyu, Anquan, back and logout. Requests go out through
 * NettyClient.sendMsg as JSON carrying type, command, token, user_id and a Base64 "object",
 * followed by AppConstant.conn. Replies arrive as "BC_Setting" broadcasts, and their "response"
 * JSON is routed by command to logOut (8002), changeTime (2001) or avoid (5003). Switch states
 * persist in the "userInfo" preferences under "send" (default true) and "send_time" (default
 * false). The receiver registered in onCreate is removed in onDestroy.
 */
package com.m3.activity.me.set;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.igexin.sdk.PushManager;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.login.Login;
import com.m3.activity.main.Center;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.MyDialog;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseActivity {
	/**
	 * Backed by the "userInfo" file; opened in onCreate after the receiver is registered and
	 * before initView, which reads it.
	 */
	private SharedPreferences sp;

	/**
	 * img_switch and img_switch_time are the switch tracks that take clicks and change drawable;
	 * switch_btn and switch_btn_time are the knobs moved by animation and layout params.
	 */
	private ImageView img_switch;
	private ImageView img_switch_time;
	private ImageView switch_btn;
	private ImageView switch_btn_time;
	public static Context s_context;
	private BroadcastReceiver bcReceiver;
	/**
	 * Holds the last 5003 outcome from avoid; it is only written and logged here.
	 */
	private boolean isAvoid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = this;
		// Registered before sp is opened; the handler uses sp, but receivers registered this way
		// are called on the main thread, so none can run before onCreate returns.
		regBroadcast();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		initView();
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The whole reply is the "response" string extra; it is handed unchanged to the
				// per-command handlers, which parse it again.
				final String result = intent.getStringExtra("response");
				// Moves to the UI thread because every branch below changes views or shows toasts.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(Setting.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject json = new JSONObject(result);
							String command = json.getString("command");
							// Commands other than 8002, 2001 and 5003 are ignored.
							if (command.equals("8002")) {
								// 退出登录
								logOut(result);
							}else if (command.equals("2001")) {
								changeTime(result);
							} else if (command.equals("5003")) {
								// A 5003 reply finishes turning push on: the stored flag and the
								// knob change only after success, while the click handler has
								// already called turnOnPush.
								isAvoid = avoid(result);
								Log.i("main2", "isAvoid:" + isAvoid);
								if (isAvoid) {
									img_switch
											.setBackgroundResource(R.drawable.switchbg_on);
									AnimationSet mAnimationSet = new AnimationSet(
											true);
									// Slides the knob right by 1.2 times its own width over 300
									// ms; fill-after keeps it there after the animation ends.
									TranslateAnimation mTranslateAnimation = new TranslateAnimation(
											TranslateAnimation.RELATIVE_TO_SELF,
											0.0f,
											TranslateAnimation.RELATIVE_TO_SELF,
											1.2f,
											TranslateAnimation.RELATIVE_TO_SELF,
											0.0f,
											TranslateAnimation.RELATIVE_TO_SELF,
											0.0f);

									mTranslateAnimation.setDuration(300);

									mAnimationSet.addAnimation(mTranslateAnimation);

									// 平移后保持位置
									mAnimationSet.setFillAfter(true);

									switch_btn.startAnimation(mAnimationSet);
									// commit writes the flag synchronously, so initView on the
									// next start sees it.
									sp.edit().putBoolean("send", true).commit();
									final float deviceScale = getApplicationContext()
											.getResources().getDisplayMetrics().density;
									// The knob is 26 dp square: at density 2.0, (int)(26 * 2.0 +
									// 0.5) = 52 px. The margin is (int)(-2.5 * 2.0 + 0.5) =
									// (int)(-4.5) = -4, since the cast truncates toward zero.
									LayoutParams lp = new RelativeLayout.LayoutParams(
											(int) (26 * deviceScale + 0.5f),
											(int) (26 * deviceScale + 0.5f));
									lp.leftMargin = (int) (-2.5 * deviceScale + 0.5f);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									// The layout stays aligned to the track's left, the off
									// position used in initView; the filled-after translation
									// supplies the visible shift to the right.
									lp.addRule(RelativeLayout.ALIGN_LEFT,
											R.id.img_switch);// 按钮在开关的位置
									switch_btn.setLayoutParams(lp);
								} else {
									// On failure push is switched back off, undoing the turnOnPush
									// from the click, and "send" keeps its false value.
									PushManager.getInstance().turnOffPush(getApplicationContext());
									Tool.showToast(Setting.this, "请求异常");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Setting");
		registerReceiver(bcReceiver, intentToReceiveFilter);

	}

	/**
	 * Handles the 8002 reply: decodes the Base64 "object" and lets StringFactory.judgeResult
	 * decide success. On success it clears ISCHECK, unbinds the push alias AppConstant.PHONE,
	 * opens Login and finishes both Center.instance and this screen; an empty reply or object
	 * shows the network error toast instead.
	 */
	private void logOut(String result) {
		try {
			boolean isLogout = false;
			if (result.equals("")) {
				Tool.showToast(Setting.this, getString(R.string.neterror));
			} else {
				JSONObject json = new JSONObject(result);
				String object = json.getString("object");
				if (object.equals("")) {
					Tool.showToast(Setting.this, getString(R.string.neterror));
				} else {
					object = Base64.decode(object);
					isLogout = StringFactory.judgeResult(object);
					if (isLogout) {
						sp.edit().putBoolean("ISCHECK", false).commit();
						// 解绑别名
						Boolean b = PushManager.getInstance().unBindAlias(
								Setting.this, AppConstant.PHONE, false);
						Log.i("DB", "unbind:" + b);
						Intent i = new Intent(Setting.this, Login.class);
						startActivity(i);
						// Center.instance is finished too so that neither it nor this screen stays
						// open beneath Login.
						Center.instance.finish();
						finish();
					} else {
						Tool.showToast(Setting.this, "退出失败，请重试!");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 解析开启推送的返回结果 */
	private boolean avoid(String result) {
		// Returns false for an empty reply, a missing key, a parse or decode error, or a negative
		// judgeResult; only a decoded object that judgeResult accepts yields true.
		boolean b = false;
		if (TextUtils.isEmpty(result)) {
			Tool.showToast(Setting.this, getString(R.string.neterror));
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String object = json.getString("object");
				object = Base64.decode(object);
				b = StringFactory.judgeResult(object);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	
	/**
	 * Handles the 2001 reply. After a successful judgeResult it flips the time switch from the
	 * stored "send_time": true slides the knob left and stores false, false slides it right and
	 * stores true. A failed result shows a toast and leaves the switch unchanged.
	 */
	private void changeTime(String result) {
		try {
			boolean isChanged = false;
			if (result.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
			} else {
				JSONObject json = new JSONObject(result);
				String object = json.getString("object");
				if (object.equals("")) {
					Tool.showToast(this, getString(R.string.neterror));
				} else {
					object = Base64.decode(object);
					isChanged = StringFactory.judgeResult(object);
					if (isChanged) {
						// The stored value is still the state before the request, matching the
						// choice of connectstr_TimeOff or connectstr_TimeOn in the click handler.
						if(sp.getBoolean("send_time", false)){
							img_switch_time
									.setBackgroundResource(R.drawable.switchbg_off);
							AnimationSet mAnimationSet = new AnimationSet(
									true);
							TranslateAnimation mTranslateAnimation = new TranslateAnimation(
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f,
									TranslateAnimation.RELATIVE_TO_SELF,
									-1.2f,
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f,
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f);

							mTranslateAnimation.setDuration(300);

							mAnimationSet
									.addAnimation(mTranslateAnimation);

							// 平移后保持位置
							mAnimationSet.setFillAfter(true);

							switch_btn_time.startAnimation(mAnimationSet);
							sp.edit().putBoolean("send_time", false)
									.commit();
							float deviceScale = getApplicationContext()
									.getResources()
									.getDisplayMetrics().density;
							// Kept right-aligned, the on position from initView; the -1.2
							// translation with fill-after shows the knob moved left.
							LayoutParams lp_time = new RelativeLayout.LayoutParams(
									(int) (26 * deviceScale + 0.5f),
									(int) (26 * deviceScale + 0.5f));
							lp_time.rightMargin = (int) (-2.5
									* deviceScale + 0.5f);
							lp_time.addRule(RelativeLayout.CENTER_VERTICAL);
							lp_time.addRule(
									RelativeLayout.ALIGN_RIGHT,
									R.id.img_switch_time);// 按钮在开关的位置
							switch_btn_time.setLayoutParams(lp_time);
						}else{
							img_switch_time
									.setBackgroundResource(R.drawable.switchbg_on);
							AnimationSet mAnimationSet = new AnimationSet(
									true);
							TranslateAnimation mTranslateAnimation = new TranslateAnimation(
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f,
									TranslateAnimation.RELATIVE_TO_SELF,
									1.2f,
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f,
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f);

							mTranslateAnimation.setDuration(300);

							mAnimationSet
									.addAnimation(mTranslateAnimation);

							// 平移后保持位置
							mAnimationSet.setFillAfter(true);

							switch_btn_time.startAnimation(mAnimationSet);
							sp.edit().putBoolean("send_time", true)
									.commit();
							float deviceScale = getApplicationContext()
									.getResources()
									.getDisplayMetrics().density;
							LayoutParams lp = new RelativeLayout.LayoutParams(
									(int) (26 * deviceScale + 0.5f),
									(int) (26 * deviceScale + 0.5f));
							lp.leftMargin = (int) (-2.5 * deviceScale
									+ 0.5f);
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							lp.addRule(
									RelativeLayout.ALIGN_LEFT,
									R.id.img_switch_time);// 按钮在开关的位置
							switch_btn_time.setLayoutParams(lp);
						}
					} else {
						Tool.showToast(this, "很抱歉，状态修改失败。");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		RelativeLayout rela_anquan = (RelativeLayout) findViewById(R.id.img_set_anquan);
		RelativeLayout rela_tuichu = (RelativeLayout) findViewById(R.id.img_set_tuichu);
		Button bt_setting_back = (Button) findViewById(R.id.bt_setting_back);
		RelativeLayout rela_guanyu = (RelativeLayout) findViewById(R.id.img_set_guanyu);

		img_switch = (ImageView) findViewById(R.id.img_switch);
		switch_btn = (ImageView) findViewById(R.id.img_switchbtn);
		img_switch_time = (ImageView) findViewById(R.id.img_switch_time);
		switch_btn_time = (ImageView) findViewById(R.id.img_switchbtn_time);
		
		// Default true, so with no stored value push is shown as on.
		if (sp.getBoolean("send", true)) {
			img_switch.setBackgroundResource(R.drawable.switchbg_on);
			float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
			// Both knobs are 26 dp square; on sits aligned to the track's right edge, off to its
			// left, each with a -2.5 dp margin that lets the knob overhang the track slightly.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) (26 * deviceScale + 0.5f), (int) (26 * deviceScale + 0.5f));// 按钮的大小
			lp.rightMargin = (int) (-2.5 * deviceScale + 0.5f);// 按钮的位置
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img_switch);// 按钮在开关的位置
			switch_btn.setLayoutParams(lp);
		} else {
			img_switch.setBackgroundResource(R.drawable.switchbg_off);
			float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (26 * deviceScale + 0.5f), (int) (26 * deviceScale + 0.5f));// 按钮的大小
			lp.leftMargin = (int) (-2.5 * deviceScale + 0.5f);// 按钮的位置
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_switch);// 按钮在开关的位置
			switch_btn.setLayoutParams(lp);
		}
		
		if (sp.getBoolean("send_time", false)) {
			img_switch_time.setBackgroundResource(R.drawable.switchbg_on);
			float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) (26 * deviceScale + 0.5f), (int) (26 * deviceScale + 0.5f));// 按钮的大小
			lp.rightMargin = (int) (-2.5 * deviceScale + 0.5f);// 按钮的位置
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img_switch_time);// 按钮在开关的位置
			switch_btn_time.setLayoutParams(lp);
		} else {
			img_switch_time.setBackgroundResource(R.drawable.switchbg_off);
			float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (26 * deviceScale + 0.5f), (int) (26 * deviceScale + 0.5f));// 按钮的大小
			lp.leftMargin = (int) (-2.5 * deviceScale + 0.5f);// 按钮的位置
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_switch_time);// 按钮在开关的位置
			switch_btn_time.setLayoutParams(lp);
		}

		img_switch_time.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					String mess = "";
					// Picks the off or on request from the current stored state; the switch itself
					// only moves when the 2001 reply reaches changeTime.
					if(sp.getBoolean("send_time", false)){
						mess = StringFactory.connectstr_TimeOff();
					}else{
						mess = StringFactory.connectstr_TimeOn();
					}
					String object = "";
					object = Base64.encode(mess);
					JSONObject json = new JSONObject();
					json.put("type", "107");
					json.put("command", "2001");
					json.put("token", AppConstant.userTOKEN);
					json.put("user_id", AppConstant.userID);
					json.put("object", object);
					// The JSON text is followed by AppConstant.conn before conversion to bytes
					// with the platform default charset.
					NettyClient.sendMsg((json.toString() + AppConstant.conn)
							.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Reads "send" with default true, the same default initView uses to draw the switch.
		img_switch.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Turning push off is local and immediate: turnOffPush, slide left, store false,
				// with no server request.
				if (sp.getBoolean("send", true)) {
					PushManager.getInstance().turnOffPush(
							getApplicationContext());
					img_switch.setBackgroundResource(R.drawable.switchbg_off);
					AnimationSet mAnimationSet = new AnimationSet(true);
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, -1.2f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

					mTranslateAnimation.setDuration(300);

					mAnimationSet.addAnimation(mTranslateAnimation);

					// 平移后保持位置
					mAnimationSet.setFillAfter(true);

					switch_btn.startAnimation(mAnimationSet);
					sp.edit().putBoolean("send", false).commit();
					float deviceScale = getApplicationContext().getResources()
							.getDisplayMetrics().density;
					LayoutParams lp = new RelativeLayout.LayoutParams(
							(int) (26 * deviceScale + 0.5f),
							(int) (26 * deviceScale + 0.5f));
					lp.rightMargin = (int) (-2.5 * deviceScale + 0.5f);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img_switch);// 按钮在开关的位置
					switch_btn.setLayoutParams(lp);
				} else {
					PushManager.getInstance().turnOnPush(
							getApplicationContext());
					// The push client id is stored in AppConstant.TOKEN before the 5003 request is
					// built.
					AppConstant.TOKEN = PushManager.getInstance().getClientid(
							getApplicationContext());
					String object = "";
					// Nothing changes on screen or in "send" here; avoid and the receiver apply
					// the result.
					String mess = StringFactory.connectstr_PushOn();
					try {
						object = Base64.encode(mess);
						JSONObject json = new JSONObject();
						json.put("type", "105");
						json.put("command", "5003");
						json.put("token", AppConstant.userTOKEN);
						json.put("user_id", AppConstant.userID);
						json.put("object", object);
						NettyClient.sendMsg((json.toString() + AppConstant.conn)
								.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

		rela_guanyu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting.this, Guanyu.class);
				startActivity(intent);
			}
		});
		rela_anquan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting.this, Anquan.class);
				startActivity(intent);
			}
		});
		bt_setting_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Logout asks for confirmation in a MyDialog before anything is sent.
		rela_tuichu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog.Builder builder = new MyDialog.Builder(Setting.this);
				builder.setMessage("您确认退出邻帮吗？");
				// The confirming label sits on the negative button and cancel on the positive one;
				// only the negative callback sends the 8002 request.
				builder.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 退出登录
								try {
									// The payload is just "command=8002", Base64-encoded into
									// "object"; the logout itself happens in logOut once the reply
									// arrives.
									String s = "command=" + "8002";
									String object = "";
									object = Base64.encode(s);
									JSONObject logout = new JSONObject();
									logout.put("type", "101");
									logout.put("command", "8002");
									logout.put("token", AppConstant.userTOKEN);
									logout.put("user_id", AppConstant.userID);
									logout.put("object", object);
									NettyClient
											.sendMsg((logout.toString() + AppConstant.conn)
													.getBytes());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				builder.setPositiveButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate so it stops getting broadcasts after the
		// screen closes.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key down finishes and is consumed; other keys and events fall through to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
