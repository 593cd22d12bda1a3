/*
 * Starts password recovery: the user asks for an SMS code for a phone number, then submits the
 * phone and code for checking. Both requests go through NettyClient as commands 2007 and 8005.
 * Their replies return as "BC_ForgetPin" broadcasts, which are routed by command to getCode or
 * Forgetpin. Asking for a code starts TimeCount, which locks the code button for 60 seconds, and a
 * failed code reply ends the lock early. A matching code opens ForgetChange with the phone and
 * code and finishes this activity.
 */
package com.m3.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class ForgetPin extends BaseActivity {
	private BroadcastReceiver bcReceiver;
	private Button bt_code;
	private TimeCount time;
	/**
	 * Set only when command 8005 is sent, so the reply handler passes on the exact values that
	 * were checked, even if the fields were edited meanwhile.
	 */
	protected String str_tel;
	protected String str_code;
	public static Context s_context=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fogetpin);
		s_context=this;
		AppConstant.s_context=this;
		regBroadcast();
		Tool.updateApp();
		bt_code = (Button) findViewById(R.id.bt_changepincode);
		// Counts down 60 000 ms with a tick every 1000 ms.
		time = new TimeCount(60000, 1000);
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
							Tool.showToast(ForgetPin.this,
									getString(R.string.neterror));
						}

						String command;
						try {
							JSONObject json = new JSONObject(result);
							command = json.getString("command");
							// 2007 is the reply to a code request and 8005 the reply to the
							// phone-and-code check; other commands are ignored.
							if (command.equals("2007")) {
								getCode(result);
							} else if (command.equals("8005")) {
								Forgetpin(result);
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
		intentToReceiveFilter.addAction("BC_ForgetPin");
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
	 * An empty object or a false judgeResult means no code was sent, so the countdown is cancelled
	 * and the button restored here. CountDownTimer.cancel does not call onFinish, which is why the
	 * restore steps are repeated.
	 */
	private void getCode(String result) {
		try {
			JSONObject jsonResult = new JSONObject(result);
			String jsonObject = jsonResult.getString("object");
			if (jsonObject.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
				time.cancel();
				bt_code.setText("获取验证码");
				bt_code.setBackgroundResource(R.drawable.set_btnbackground);
				bt_code.setClickable(true);
			} else {
				String decode = Base64.decode(jsonObject);
				boolean b_code_result = StringFactory.judgeResult(decode);
				if (!b_code_result) {
					Tool.showToast(this, "您的手机号还未注册");
					time.cancel();
					bt_code.setText("获取验证码");
					bt_code.setBackgroundResource(R.drawable.set_btnbackground);
					bt_code.setClickable(true);
				} else {
					Tool.showToast(this, "验证码已发送，请注意查收");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A true judgeResult means the code matches the phone; only then are str_tel and str_code
	 * forwarded as "phone" and "code".
	 */
	private void Forgetpin(String result) {
		try {
			if (result.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
			} else {
				JSONObject jsonResult = new JSONObject(result);
				String jsonObject = jsonResult.getString("object");
				if (jsonObject.equals("")) {
					Tool.showToast(this, getString(R.string.neterror));
				} else {
					boolean success = StringFactory.judgeResult(Base64
							.decode(jsonObject));
					if (!success) {// 验证码错误
						Tool.showToast(this, "您的验证码和手机号码不匹配，请重新输入");
					} else {
						Tool.showToast(this, "请输入新密码");
						Intent intent = new Intent(this, ForgetChange.class);
						intent.putExtra("phone", str_tel);
						intent.putExtra("code", str_code);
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
		Button bt_back = (Button) findViewById(R.id.bt_changepin_back);
		final EditText et_phone = (EditText) findViewById(R.id.et_changemima_phone);
		final EditText et_code = (EditText) findViewById(R.id.et_changepin_code);
		Button bt_ok = (Button) findViewById(R.id.changepin_ok);
		// The "phone" extra is required: its length is read unguarded to put the cursor after the
		// prefilled number.
		String phone = getIntent().getStringExtra("phone");
		et_phone.setText(phone);
		et_phone.setSelection(phone.length());
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgetPin.this, Login.class);
				startActivity(intent);
				finish();
			}
		});
		// The countdown starts only if building and sending the request did not throw, so a failed
		// send leaves the button usable.
		bt_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString();
				String code = StringFactory.connectstr_GetCode(phone);
				try {
					String encode = Base64.encode(code);
					JSONObject json = new JSONObject();
					json.put("type", "107");
					json.put("command", "2007");
					json.put("object", encode);
					NettyClient.sendMsg((json.toString() + AppConstant.conn)
							.getBytes());
					time.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_tel = et_phone.getText().toString();
				str_code = et_code.getText().toString();
				// Both fields must be non-empty; otherwise nothing is sent and str_tel/str_code
				// keep the typed values.
				if (str_tel.equals("") || str_code.equals("")) {
					Tool.showToast(ForgetPin.this, "请将信息输入完整");
				} else {
					String connectcode = StringFactory
							.connectstr_CompareTel2Code(str_tel, str_code);
					try {
						String encode = Base64.encode(connectcode);
						JSONObject json = new JSONObject();
						json.put("type", "101");
						json.put("command", "8005");
						json.put("object", encode);
						NettyClient.sendMsg((json.toString() + AppConstant.conn)
								.getBytes());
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
		// Stops the timer so onTick and onFinish no longer touch the button after the activity is
		// gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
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

	/**
	 * Drives the code button while the user waits: each tick disables it and shows the seconds
	 * left, and onFinish re-enables it with its original text and background.
	 */
	class TimeCount extends CountDownTimer {
		@SuppressWarnings("static-access")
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
			// Integer division drops the fraction, so 42 700 ms left shows 42.
			bt_code.setText(millisUntilFinished / 1000 + "秒后重试");
		}
	}
}
