/*
 * Runs the change-PIN screen. The user enters the old PIN and the new one twice, and the confirm
 * button checks them locally before sending a command 2005 request through NettyClient. The reply
 * returns as a "BC_ChangePin" broadcast and is handled by Changepin on the UI thread. Changepin
 * either reports why the change was refused, or stores the new PIN under "PASSWORD" in "userInfo"
 * and opens Anquan. The newpin field links the two steps: it is set on click and read when the
 * reply arrives.
 */
package com.m3.activity.me.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *修改pin码
 */
public class ChangePin extends BaseActivity {
	/**
	 * Read from the launching intent's "num" extra and only displayed, in tv_pin_num.
	 */
	private String num;
	private EditText et_start;
	/**
	 * Holds whatever the most recent confirm click read; it is saved to preferences only after the
	 * server reports success.
	 */
	private String newpin;
	public static ChangePin s_context;
	private BroadcastReceiver bcReceiver;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpin);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = s_context;
		regBroadcast();
		num = getIntent().getStringExtra("num");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		initView();
	}	
	// 注册接收广播
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				/* 此方法里面可以更新UI */
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(ChangePin.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject jo = new JSONObject(result);
							String command = jo.getString("command");
							// Only command 2005 reaches Changepin; any other command is ignored.
							if (command.equals("2005")) {
								Changepin(result);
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
		intentToReceiveFilter.addAction("BC_ChangePin");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	private void Changepin(String result) {
		try {
			
			if(result.equals("")){
				Tool.showToast(this, getString(R.string.neterror));
			}else{
				JSONObject jo=new JSONObject(result);
				// If the "object" key is absent, getString throws into the catch below and no
				// toast is shown.
				String object=jo.getString("object");
				if(object.equals("")){
					Tool.showToast(this, getString(R.string.neterror));
				}else{
					boolean judgeResult = StringFactory.judgeResult(Base64.decode(object));
					// When judgeResult is false, judgePin on the same decoded text separates the
					// two refusals: false means the old PIN was wrong, true means the new PIN
					// equals the old one. Both cases clear the old-PIN field and focus it.
					if(!judgeResult){
						boolean judgePin = StringFactory.judgePin(Base64.decode(object));
						if(!judgePin){
							et_start.setText("");
							Tool.showToast(this, "原密码输入错误");
							et_start.requestFocus();
						}else {
							et_start.setText("");
							Tool.showToast(this, "新密码不能与旧密码相同，请重新输入");
							et_start.requestFocus();
						}
					}else {
						Tool.showToast(this, "密码修改成功");
						// commit writes the new PIN before Anquan opens and this screen finishes.
						SharedPreferences.Editor edt = sp.edit();
						edt.putString("PASSWORD", newpin);
						edt.commit();
						Intent intent=new Intent(this, Anquan.class);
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
		Button bt_back=(Button) findViewById(R.id.bt_cpin_back);
		Button bt_ok=(Button) findViewById(R.id.bt_cpin_ok);
		TextView tv_num=(TextView) findViewById(R.id.tv_pin_num);
		et_start = (EditText) findViewById(R.id.et_pin_start);
		final EditText et_new=(EditText) findViewById(R.id.et_pin_new);
		final EditText et_set=(EditText) findViewById(R.id.et_pin_set);
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_num.setText(num);
		
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newpin=et_new.getText().toString();
				String startpin=et_start.getText().toString();
				String setpin=et_set.getText().toString();
				// All three fields must be non-empty before any format check runs.
				if(newpin.equals("")||startpin.equals("")||setpin.equals("")){
					Tool.showToast(ChangePin.this, "请将信息输入完整");
				}else {
					// Only the new PIN goes through Tool.isPassword. A failure clears both new-PIN
					// fields and refocuses the first one.
					boolean isPassword=Tool.isPassword(newpin);
					if(!isPassword){
						Tool.showToast(ChangePin.this, "您输入的密码不符合规范");
						et_new.requestFocus();
						et_new.setText(""); 
						et_set.setText("");
					}else{
						// The repeat must match exactly. On a mismatch both new fields are
						// cleared, but the old PIN is kept.
						if(!newpin.equals(setpin)){
							et_new.setText("");
							et_set.setText("");
							Tool.showToast(ChangePin.this, "您两次输入的密码不同。");
						}else{
							// The payload from the old and new PIN is Base64-encoded and sent in
							// the shared envelope: type 107, command 2005, token and user id from
							// AppConstant, then AppConstant.conn.
							String code = StringFactory.connectstr_ResetPin(startpin, newpin);
							try {
								String encode = Base64.encode(code);
								JSONObject all = new JSONObject();
								all.put("type", "107");
								all.put("command", "2005");
								all.put("token", AppConstant.userTOKEN);
								all.put("user_id", AppConstant.userID);
								all.put("object", encode);
								StringBuffer buffer = new StringBuffer(all.toString());
								buffer.append(AppConstant.conn);
								NettyClient.sendMsg(buffer.toString().getBytes());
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
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		// The reference is cleared only if it still points here, so a newer instance that replaced
		// it keeps its own.
		if (s_context == this) {
			s_context = null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//按下的如果是BACK
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
