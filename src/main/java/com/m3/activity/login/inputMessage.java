/*
 * Collects a nickname and a sex for the logged-in account and uploads them. The done button
 * validates the name and sends a type 105, command 5016 request through NettyClient. The reply
 * arrives on the "BC_InputMessage" broadcast and goes to upload. If the server accepts it, upload
 * sets ISCHECK in the "userInfo" preferences, stores the nickname in AppConstant and opens Center.
 * The nick field carries the submitted name from the click to the reply.
 */
package com.m3.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.main.Center;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料：填写昵称、选择性别。
 */
public class inputMessage extends BaseActivity {

	private BroadcastReceiver bcReceiver;
	public static Context s_context;
	private EditText et_nickname;
	private RadioGroup rg_sex;
	/**
	 * Holds the name from the last submit. It is copied to AppConstant.myName only when the server
	 * accepts it.
	 */
	private String nick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_message);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = this;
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
						// A missing or empty response is reported as a network error.
						if (result == null || result.equals("")) {
							Tool.showToast(inputMessage.this, getString(R.string.neterror));
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							// Only 5016 replies are handled. Other commands on this action are
							// ignored.
							if (json.getString("command").equals("5016")) {
								upload(result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_InputMessage");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	private void upload(String result) {
		try {
			String object = new JSONObject(result).getString("object");
			// Both the raw field and its decoded text must be non-empty. Otherwise the reply
			// counts as a network error.
			if (object.equals("") || Base64.decode(object).equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
				return;
			}
			if (StringFactory.judgeResult(Base64.decode(object))) {
				SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				// ISCHECK is one of the conditions SplashActivity checks before it logs in
				// automatically on a later launch.
				sp.edit().putBoolean("ISCHECK", true).commit();
				AppConstant.myName = nick;
				Intent intent = new Intent(inputMessage.this, Center.class);
				startActivity(intent);
				// finish removes this screen from the back stack, so pressing back in Center does
				// not return here.
				finish();
			} else {
				Tool.showToast(this, "提交失败，请重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		et_nickname = (EditText) findViewById(R.id.et_input_nickname);
		rg_sex = (RadioGroup) findViewById(R.id.rg_input_sex);
		Button bt_ok = (Button) findViewById(R.id.bt_input_done);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_nickname.getText().toString().trim();
				if (name.equals("")) {
					Tool.showToast(inputMessage.this, "请输入昵称");
				} else if (name.length() > 6) {
					Tool.showToast(inputMessage.this, "您的昵称过长，请重新输入");
					et_nickname.setText("");
				} else {
					nick = name;
					// Any state other than the female button being checked, including no selection
					// at all, sends "1". Female sends "0".
					String sex = rg_sex.getCheckedRadioButtonId() == R.id.rb_input_female ? "0" : "1";
					try {
						String str = StringFactory.connectstr_UploadUserInfo(name, sex);
						JSONObject json = new JSONObject();
						json.put("type", "105");
						json.put("command", "5016");
						json.put("token", AppConstant.userTOKEN);
						json.put("user_id", AppConstant.userID);
						json.put("object", Base64.encode(str));
						NettyClient.sendMsg((json.toString() + AppConstant.conn).getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		// Clears the static handle so it no longer refers to the destroyed activity.
		s_context = null;
		super.onDestroy();
	}
}
