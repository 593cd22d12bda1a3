/*
 * Finishes password recovery: it takes a new password twice and sends it together with the "phone"
 * and "code" extras supplied by ForgetPin. The request goes through NettyClient as command 8010.
 * The reply returns as a "BC_ForgetChange" broadcast, and the receiver hands it to changePin. A
 * successful reply, the back button and the Back key all open Login and finish this activity.
 */
package com.m3.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetChange extends BaseActivity {
	private BroadcastReceiver bcReceiver;
	public static Context s_context=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_change);
		Tool.updateApp();
		s_context=this;
		AppConstant.s_context=this;
		regBroadcast();
		initView();
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null or empty response shows a network error; parsing still runs, and
						// its exception is caught below.
						if (result == null || result.equals("")) {
							Tool.showToast(ForgetChange.this,
									getString(R.string.neterror));
						}

						String command;
						try {
							JSONObject json = new JSONObject(result);
							command = json.getString("command");
							// Only command 8010 is handled; other replies on this action are
							// ignored.
							if (command.equals("8010")) {
								changePin(result);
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
		intentToReceiveFilter.addAction("BC_ForgetChange");
		// The three-argument form exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	/**
	 * The decoded object is judged by StringFactory.judgeResult. False keeps the user here with a
	 * not-registered message, and true moves on to Login. An empty object field shows a network
	 * error.
	 */
	private void changePin(String result) {
		try {
			if (result.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
			} else {
				JSONObject jsonResult = new JSONObject(result);
				String jsonObject = jsonResult.getString("object");
				if (jsonObject.equals("")) {
					Tool.showToast(this, getString(R.string.neterror));
				} else {
					String decode = Base64.decode(jsonObject);
					boolean b_change_result = StringFactory.judgeResult(decode);
					if (!b_change_result) {
						Tool.showToast(this, "您的号码还未注册，密码修改失败！");
					} else {
						Intent intent = new Intent(this, Login.class);
						startActivity(intent);
						finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button bt_back = (Button) findViewById(R.id.bt_inputpin_back);
		final EditText et_new = (EditText) findViewById(R.id.et_cmima);
		final EditText et_queren = (EditText) findViewById(R.id.et_cmima_queren);
		Button bt_ok = (Button) findViewById(R.id.cpin_ok);
		// --接收手机号和验证码
		Intent intent = getIntent();
		// Both values are read only when the request is built, so they must arrive with the Intent
		// that starts this activity.
		final String phone = intent.getStringExtra("phone");
		final String ccode = intent.getStringExtra("code");
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgetChange.this, Login.class);
				startActivity(intent);
				finish();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newpin = et_new.getText().toString();
				String querenpin = et_queren.getText().toString();
				// The checks run in order: both fields filled, newpin passes Tool.isPassword, then
				// the two entries match. Failing either of the last two clears both fields so the
				// user retypes them.
				if (newpin.equals("") || querenpin.equals("")) {
					Tool.showToast(ForgetChange.this, "请将信息输入完整");
				} else {
					if (!Tool.isPassword(newpin)) {
						Tool.showToast(ForgetChange.this, "您输入的密码不符合规范，请输入6~18位数字/字母");
						et_queren.setText("");
						et_new.setText("");
					}else{
					if (!newpin.equals(querenpin)) {
						Tool.showToast(ForgetChange.this, "您两次输入的密码不一致");
						et_queren.setText("");
						et_new.setText("");
					} else {
						// Only newpin enters the request, since the confirmation is just compared.
						// The combined string from StringFactory is Base64-encoded into the object
						// field and sent with type 101.
						String code = StringFactory.connectstr_ChangePin(newpin, phone, ccode);
						try {
							String encode = Base64.encode(code);
							JSONObject json = new JSONObject();
							json.put("type", "101");
							json.put("command", "8010");
							json.put("object", encode);
							NettyClient.sendMsg((json.toString() + AppConstant.conn)
									.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate so broadcasts stop reaching this activity
		// after it is destroyed.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back goes to Login instead of the previous screen and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			finish();
			flag = true;

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
