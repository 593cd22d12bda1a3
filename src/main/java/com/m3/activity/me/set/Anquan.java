/*
 * Shows account security details: account id, phone number and bound email. Each onResume sends a
 * command 5001 request over NettyClient. The reply comes back as a "BC_Anquan" broadcast, and
 * show() decodes it into a User and writes it into three TextViews. The password and email row
 * handlers read that User and the email label, so those rows do nothing until the first reply has
 * arrived. Because the request repeats on every resume, coming back from ChangeEmail or another
 * screen fetches the details again.
 */
package com.m3.activity.me.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.pojo.User;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐户安全
 */
public class Anquan extends BaseActivity {
	private BroadcastReceiver bcReceiver;
	/**
	 * Set to the instance in onCreate and also copied into AppConstant.s_context.
	 */
	public static Context s_context;
	private TextView tv_num,tv_phone,tv_email;
	/**
	 * User from the latest 5001 reply; it stays null until the first reply, and the click handlers
	 * check for that.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anquan);
		this.s_context =this;
		AppConstant.s_context = this;
		regBroadcast();
		Tool.updateApp();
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
						// After this toast, parsing still runs, and a null or empty string makes
						// the JSONObject constructor throw into the catch below.
						if(result == null || result.equals("")){
							Tool.showToast(Anquan.this, Anquan.this.getString(R.string.neterror));
						}
						try {
							JSONObject json = new JSONObject(result);
							String command = json.getString("command");
							// Only command 5001 is handled on this action.
							if(command.equals("5001")){//用户信息
								show(result);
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
		intentToReceiveFilter.addAction("BC_Anquan");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	
	private void show(String result){
		try {
			if(result.equals("")){
				Tool.showToast(this, "用户信息获取失败，请检查您的网络连接。");
			} else {
				JSONObject json = new JSONObject(result);
				String object = json.getString("object");
				if(object.equals("")){
					Tool.showToast(this, "用户信息获取失败，请检查您的网络连接。");
				}
				user = MessageTools.getMine(Base64.decode(object));
				tv_num.setText(user.getId());
				tv_phone.setText(user.getTelephone());
				if(user.getEmail().length()>6){
					tv_email.setText(user.getEmail());
				} else {
					tv_email.setText("去绑定");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		RelativeLayout lin_email = (RelativeLayout) findViewById(R.id.anquan_email);
		RelativeLayout lin_phone = (RelativeLayout) findViewById(R.id.anquan_phone);
		RelativeLayout lin_mima = (RelativeLayout) findViewById(R.id.anquan_mima);
		Button bt_back = (Button) findViewById(R.id.me_anquan_back);
		tv_email = (TextView) findViewById(R.id.tv_anquan_email);
		tv_num = (TextView) findViewById(R.id.tv_anquan_linbnum);
		tv_phone = (TextView) findViewById(R.id.tv_anquan_phone);
		
		lin_mima.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(user == null){
					return;
				}
				Intent intent = new Intent(Anquan.this, ChangePin.class);
				// The user id is passed to ChangePin under the extra key "num".
				intent.putExtra("num", user.getId());
				startActivity(intent);
			}
		});
		lin_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(user == null){
					return;
				}
				// The email label decides the target: the placeholder opens ChangeEmail to bind an
				// address, and any shown address opens Jiechu with that address as the "email"
				// extra.
				if(tv_email.getText().toString().equals("去绑定")){
					Intent intent = new Intent(Anquan.this, ChangeEmail.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Anquan.this, Jiechu.class);
					intent.putExtra("email", user.getEmail());
					startActivity(intent);
				}
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Anquan.this.finish();
			}
		});
		lin_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Anquan.this, ChangePhone.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request uses the same layout as other screens: a StringFactory payload,
		// Base64-encoded into "object", type "105" and AppConstant.conn appended at the end.
		String code = StringFactory.connectstr_NOINPUT("5001");
		try {
			String str = Base64.encode(code);
			JSONObject json = new JSONObject();
			json.put("type", "105");
			json.put("command", "5001");
			json.put("token", AppConstant.userTOKEN);
			json.put("user_id", AppConstant.userID);
			json.put("object", str);
			String send = json.toString()+AppConstant.conn;
			NettyClient.sendMsg(send.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in regBroadcast.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and is consumed; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
