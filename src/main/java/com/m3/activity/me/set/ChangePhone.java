/*
 * Runs the change-phone-number screen. The user types an 11-character number, requests a
 * verification code, then confirms with that code. Both requests go out as JSON through
 * NettyClient. Replies come back as "BC_ChangePhone" broadcasts, and their "command" field routes
 * them on the UI thread to getCode (2008) or changephone (2004). TimeCount locks the code button
 * for 60 seconds after a request, and getCode unlocks it early when the server refuses. The number
 * sent on confirm is kept in the phone field so the success handler can store it under "NAME" in
 * "userInfo".
 */
package com.m3.activity.me.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 修改手机号
 */
public class ChangePhone extends BaseActivity {
	/**
	 * Started by the code button's click and cancelled by getCode when the request is refused.
	 */
	private TimeCount time;
	private Button bt_code;
	private EditText et_phone;
	private EditText et_code;
	private Button bt_ok;
	/**
	 * Static reference to the most recently created instance, also copied to AppConstant.s_context
	 * in onCreate.
	 */
	public static ChangePhone s_context;
	private SharedPreferences sp;
	/**
	 * Set by the confirm click and read by changephone, so it holds the number sent with the
	 * latest 2004 request.
	 */
	protected String phone;
	private BroadcastReceiver bcReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changetelephone);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = s_context;
		regBroadcast();
		bt_code = (Button) findViewById(R.id.bt_changephonecode);
		// 60000 ms total with a tick every 1000 ms gives a 60-second lock on the code button.
		time = new TimeCount(60000, 1000);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// bt_code is looked up before this call because initView sets its initial look and
		// attaches its listener.
		initView();
	}
	// 注册广播
		private void regBroadcast() {
			bcReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String result = intent.getStringExtra("response");
					/* 此方法里面可以更新UI */
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty reply only shows the network-error toast here; the parse
							// below then fails and is caught.
							if (result == null || result.equals("")) {
								Tool.showToast(ChangePhone.this,
										getString(R.string.neterror));
							}
							try {
								JSONObject jo = new JSONObject(result);
								String command = jo.getString("command");
								// 2004 answers the confirm button's request and 2008 answers the
								// code request; any other command is ignored.
								if (command.equals("2004")) {
									changephone(result);
								}
								else if(command.equals("2008"))
								{
									getCode(result);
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
			intentToReceiveFilter.addAction("BC_ChangePhone");
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
		//修改手机号
		private void changephone(String result) {
			try {
				JSONObject jo=new JSONObject(result);
				// If the "object" key is absent, getString throws into the catch below and no
				// toast is shown.
				String object=jo.getString("object");
				if(object.equals("")){
					Tool.showToast(this, "网络连接失败，请尝试重新登录");
				}else{
					// The object is Base64 text, and StringFactory.judgeResult decides success
					// from its decoded form.
					boolean judgeResult = StringFactory.judgeResult(Base64
							.decode(object));
					if(!judgeResult)
					{
						Tool.showToast(this, "手机号修改失败");
					}
					else
					{
						Tool.showToast(this, "手机号修改成功");
						// On success the new number replaces "NAME" in "userInfo", and commit
						// writes it before Anquan is opened and this screen finishes.
						SharedPreferences.Editor edt = sp.edit();
						edt.putString("NAME", phone);
						edt.commit();
						Intent intent=new Intent(this, Anquan.class);
						startActivity(intent);
						finish();
					}
						
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		// 获取验证码
		private void getCode(String result) {
			try {
				JSONObject jo=new JSONObject(result);
				String object=jo.getString("object");
				// An empty object stops the countdown and restores the button's idle label,
				// background and clickability, so the user can ask again.
				if(object.equals(""))
				{
					Tool.showToast(this, getString(R.string.neterror));
					time.cancel();
					bt_code.setText("获取验证码");
					bt_code.setBackgroundResource(R.drawable.set_btnbackground);
					bt_code.setClickable(true);
				}else{
					boolean judgeResult = StringFactory.judgeResult(Base64
							.decode(object));
					// A false result is reported as the number already being registered, and the
					// button is reset the same way.
					if (!judgeResult) {
						Tool.showToast(this, "您的手机号码已经被注册过！");
						time.cancel();
						bt_code.setText("获取验证码");
						bt_code.setBackgroundResource(R.drawable.set_btnbackground);
						bt_code.setClickable(true);
					} else {
						// On success the countdown started by the click keeps running until
						// TimeCount.onFinish re-enables the button.
						Tool.showToast(this, "验证码已发送，请及时查收。");
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_change_phone);
		et_code = (EditText) findViewById(R.id.et_changephone_code);
		bt_ok = (Button) findViewById(R.id.changephone_ok);
		Button bt_back = (Button) findViewById(R.id.bt_changephone_back);
		// Both buttons start disabled and grey until the text watchers see valid input.
		bt_code.setBackgroundResource(R.drawable.touming);
		bt_code.setBackgroundResource(R.drawable.yanzhengma_gray);
		bt_code.setClickable(false);
		bt_ok.setBackgroundResource(R.drawable.touming);
		bt_ok.setBackgroundResource(R.drawable.yanzhengma_gray);
		bt_ok.setClickable(false);
		//手机号输入框
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is checked. At 11 characters the code button is enabled, and so
				// is confirm if a code is already typed. At any other length, such as 10 or 12,
				// both buttons are disabled.
				if (et_phone.getText().toString().length()==11) {
					bt_code.setBackgroundResource(R.drawable.touming);
					bt_code.setBackgroundResource(R.drawable.set_btnbackground);
					bt_code.setClickable(true);
					if(et_code.getText().toString().length()>0){
						bt_ok.setBackgroundResource(R.drawable.touming);
						bt_ok.setBackgroundResource(R.drawable.set_btnbackground);
						bt_ok.setClickable(true);
					}
				} else {
					bt_code.setBackgroundResource(R.drawable.touming);
					bt_code.setBackgroundResource(R.drawable.yanzhengma_gray);
					bt_code.setClickable(false);
					bt_ok.setBackgroundResource(R.drawable.touming);
					bt_ok.setBackgroundResource(R.drawable.yanzhengma_gray);
					bt_ok.setClickable(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//验证码输入框
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				// Confirm needs a non-empty code and an 11-character number together. A typed code
				// with a 10-character number keeps it disabled.
				if (et_code.getText().toString().length()>0&&et_phone.getText().toString().length()==11) {
					bt_ok.setBackgroundResource(R.drawable.touming);
					bt_ok.setBackgroundResource(R.drawable.set_btnbackground);
					bt_ok.setClickable(true);
				} else {
					bt_ok.setBackgroundResource(R.drawable.touming);
					bt_ok.setBackgroundResource(R.drawable.yanzhengma_gray);
					bt_ok.setClickable(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_code.setOnClickListener(new View.OnClickListener() {
			private String name;

			@Override
			public void onClick(View v) {
				name=et_phone.getText().toString();
				// The click checks again for empty input and for Tool.isMobileNum. Clearing a
				// rejected number also fires the phone watcher, which disables both buttons.
				if(name.equals("")){
					Tool.showToast(ChangePhone.this, "请输入您的电话号码");
				}else {
					boolean isMobile=Tool.isMobileNum(name);
					if(!isMobile){
						Tool.showToast(ChangePhone.this, "请输入正确的电话号码");
						et_phone.setText("");
					}else{
						// The payload is built from the number and Base64-encoded, then wrapped in
						// the common envelope with type 107, command 2008, and the token and user
						// id from AppConstant.
						String code = StringFactory.connectstr_Code(name);
						try {
							String encode = Base64.encode(code);
							JSONObject all = new JSONObject();
							all.put("type", "107");
							all.put("command", "2008");
							all.put("token", AppConstant.userTOKEN);
							all.put("user_id", AppConstant.userID);
							all.put("object", encode);
							StringBuffer buffer = new StringBuffer(all.toString());
							// AppConstant.conn follows the JSON text, and the string is sent as
							// bytes in the platform default charset.
							buffer.append(AppConstant.conn);
							NettyClient.sendMsg(buffer.toString().getBytes());
							// The countdown starts only if building and sending finished without
							// throwing; otherwise the button stays clickable.
							time.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}				
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone=et_phone.getText().toString();
				String yanzhengcode=et_code.getText().toString();
				if(phone.equals("")||yanzhengcode.equals("")){
					Tool.showToast(ChangePhone.this, "请将信息填写完整");
				}else {
					boolean isphone=Tool.isMobileNum(phone);
					if(!isphone){
						Tool.showToast(ChangePhone.this, "您输入的手机号格式不正确！");
					}else{
						// This uses the same envelope as the code request, with command 2004 and a
						// payload built from the number and the typed code. No countdown runs
						// here.
						String code = StringFactory.connectstr_ChangeTel(phone, yanzhengcode);
						try {
							String encode = Base64.encode(code);
							JSONObject all = new JSONObject();
							all.put("type", "107");
							all.put("command", "2004");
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
		});
		
	}
	/**
	 * onTick keeps the code button disabled and grey while showing the seconds left. onFinish
	 * restores its idle label and background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			bt_code.setText("获取验证码");
			bt_code.setBackgroundResource(R.drawable.set_btnbackground);
			bt_code.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			bt_code.setClickable(false);
			bt_code.setBackgroundResource(R.drawable.yanzhengma_gray);
			// Whole seconds come from integer division, so 59500 ms left shows "59秒后重试".
			bt_code.setText(millisUntilFinished / 1000 + "秒后重试");
		}
	}

	@Override
	protected void onDestroy() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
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
