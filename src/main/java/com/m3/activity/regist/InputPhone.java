/*
 * Runs the registration step where the user enters a phone number, asks for an SMS verification
 * code, and submits the phone number and code to the server through NettyClient. Server replies
 * come back as broadcasts with action "BC_Inputphone". The receiver routes them by their "command"
 * field: 8003 goes to getCode and 8005 goes to gotoPassWord. A 60-second TimeCount locks the code
 * button after each request, and getCode unlocks it early when the request fails. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.m3.activity.regist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.login.Login;
import com.m3.activity.main.MainActivity;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPhone extends BaseActivity{

	/**
	 * Public static reference to the live instance, set in onCreate and cleared to null in
	 * onDestroy.
	 */
	public static Context s_context = null;
	private BroadcastReceiver bcReceiver;
	private Button bt_code,bt_reg;
	private TimeCount time;//倒计时
	private TextView bt_back,tv_gotolog,tv_xieyi,tv_top,tv_top2;
	private CheckBox cb_xieyi;
	private EditText et_name,et_code,et_recode;
	/**
	 * Mirrors the agreement checkbox and starts as true. Only the get-code handler checks it; the
	 * submit handler does not.
	 */
	private boolean ischecked = true;
	/**
	 * name and code hold the values from the most recent click, and gotoPassWord forwards them to
	 * the password screen.
	 */
	protected String name;
	protected String code;
	private String community,xiaoqu,recode;
	private String city;
	/**
	 * Gives xiaoqu and recode empty defaults; onCreate then replaces xiaoqu with the intent extra.
	 */
	public InputPhone(){
		xiaoqu = "";
		recode = "";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.inpoutphone);
		s_context = this;
		AppConstant.s_context = this;
		// The receiver is registered before any request can be sent, so no reply can arrive while
		// nothing is listening.
		regBroadcast();	
		Intent intent = this.getIntent();
		community = intent.getStringExtra("community");
		xiaoqu = intent.getStringExtra("xiaoqu");
		city = intent.getStringExtra("city");
		bt_code = (Button) findViewById(R.id.bt_code);
		// 60000 ms total with a 1000 ms tick; for example, 45300 ms left shows "45秒后重试" because
		// the division by 1000 is integer division.
		time = new TimeCount(60000, 1000);
		this.initView();//初始化View
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {				
			@Override
			public void onReceive(Context context, Intent intent) {
				// The reply text is carried in the "response" extra; handling is posted to the UI
				// thread because it shows toasts and changes views.
				final String result = intent.getStringExtra("response");		
				InputPhone.this.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if(result == null || result.equals("")){
							Tool.showToast(InputPhone.this, getString(R.string.neterror));
							return;
						}						
						try{
							JSONObject jo = new JSONObject(result);
							// getString throws JSONException when "command" is absent, which the
							// catch below logs. Any command other than 8003 or 8005 is ignored.
							String command = jo.getString("command");
							if(command.equals("8003")){//获取验证码结果
								getCode(result);
							}else if(command.equals("8005")){
								gotoPassWord(result);
							}
						}catch(JSONException e){
							e.printStackTrace();
						}						
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Inputphone");
		// From API 33 the receiver is registered as not exported, so only broadcasts sent from
		// inside this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter, Context.RECEIVER_NOT_EXPORTED);//注册 intentToReceiveFilter广播
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);//注册 intentToReceiveFilter广播
		}
	}

	private void initView() {
		et_code = (EditText) findViewById(R.id.et_reg_code);
		et_name = (EditText) findViewById(R.id.et_reg_name);
		bt_reg = (Button)findViewById(R.id.bt_reg_next);
		tv_gotolog = (TextView) findViewById(R.id.tv_gotolog);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		bt_back = (TextView) findViewById(R.id.bt_zhuce_back);
		tv_top = (TextView) findViewById(R.id.tv_regist_top);
		tv_top2 = (TextView) findViewById(R.id.tv_regist_top2);
		et_recode = (EditText) findViewById(R.id.et_partener);
		// When a xiaoqu was passed in, the header shows it after the label in blue, using an HTML
		// font tag.
		if(!xiaoqu.isEmpty()){
			tv_top.setText("您已选择:  ");
			tv_top.append(Html.fromHtml("<font color=\"#45a4e8\">" + xiaoqu));
			tv_top2.setText("  ");			
		}
		
		// The next button starts gray and unclickable; the two text watchers below are the only
		// place that turns it on.
		bt_reg.setBackgroundResource(R.drawable.touming);//将按钮背景设置为透明，这样可使按钮背景颜色生效
		bt_reg.setBackgroundColor(getResources().getColor(R.color.gray));		
		bt_reg.setClickable(false);
		
		et_code.addTextChangedListener(new TextWatcher(){ //当验证码框内容改变时
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				// Enabled only when the code is non-empty and the phone field has exactly 11
				// characters; for example, "13800000000" with code "5" turns it blue and
				// clickable.
				if ((et_code.getText().toString().length() > 0) && (et_name.getText().toString().length() == 11)) {//当验证码不为空且手机号为11位时
					bt_reg.setBackgroundResource(R.drawable.touming);//将按钮背景设置为透明，这样可使按钮背景颜色生效
					bt_reg.setBackgroundColor(getResources().getColor(R.color.blue));
					bt_reg.setClickable(true);
				} else {
					bt_reg.setBackgroundResource(R.drawable.touming);
					bt_reg.setBackgroundColor(getResources().getColor(R.color.gray));//将按钮背景设为灰色
					bt_reg.setClickable(false);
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
		
		et_name.addTextChangedListener(new TextWatcher(){ //当手机号栏内容改变时
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				// At 11 digits with an empty code, the button state is left unchanged. Any other
				// length forces it gray and unclickable.
				if (et_name.getText().toString().length() == 11) {//当手机号为11位时
					if (et_code.getText().toString().length() > 0)  {//当验证码不为空时
						bt_reg.setBackgroundResource(R.drawable.touming);//将按钮背景设置为透明，这样可使按钮背景颜色生效
						bt_reg.setBackgroundColor(getResources().getColor(R.color.blue));
						bt_reg.setClickable(true);
					}					
				} else {
					bt_reg.setBackgroundResource(R.drawable.touming);
					bt_reg.setBackgroundColor(getResources().getColor(R.color.gray));//将按钮背景设为灰色
					bt_reg.setClickable(false);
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
		
		bt_back.setOnClickListener(new View.OnClickListener() {//后退			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputPhone.this, MainActivity.class); 							
				startActivity(intent);		
				finish();// 关闭子Activity 
			}
		});
		tv_xieyi.setOnClickListener(new View.OnClickListener() {//点击转入协议界面
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputPhone.this, Xieyi.class); 							
				startActivity(intent);				
			}
		});
		bt_code.setOnClickListener(new View.OnClickListener() {//获取验证码				
			@Override
			public void onClick(View v) {						
				// The checks run in order: empty number, then mobile format (an invalid number
				// clears the field), then agreement, and only then the request is sent.
				name = et_name.getText().toString();
				if(name.equals("")){
					Tool.showToast(InputPhone.this, "请输入您的电话号码");
				}else{
					boolean num = Tool.isMobileNum(name);
					if(!num){
						Tool.showToast(InputPhone.this, "请输入正确的电话号码");
						et_name.setText("");
					}else{
						if(!ischecked){
							Tool.showToast(InputPhone.this, "请您同意软件许可及服务协议");
						}else{//发送获取验证码请求
							// The request envelope has type "101", command "8003", and an "object"
							// holding the Base64 of the string built by StringFactory.
							// AppConstant.conn is appended to the JSON text before it is sent as
							// bytes.
							String str = StringFactory.connectstr_GetCode(name);
							JSONObject req = new JSONObject();
							try {
								String conn = Base64.encode(str);
								req.put("type", "101");//请求
								req.put("command", "8003");
								req.put("object", conn);
								
								NettyClient.sendMsg((req.toString()+AppConstant.conn).getBytes());							
								// The timer starts only if sendMsg returns without throwing, so a
								// failed send leaves the button usable.
								time.start();//启动计时器
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		tv_gotolog.setOnClickListener(new View.OnClickListener() {//转向登录界面
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputPhone.this, Login.class); 							
				startActivity(intent);	
				finish();// 关闭子Activity 
			}
		});
		cb_xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ischecked = isChecked;				
			}
		});
		bt_reg.setOnClickListener(new View.OnClickListener() {//下一步，提交验证信息
			
			@Override
			public void onClick(View v) {
				name = et_name.getText().toString();
				code = et_code.getText().toString();
				// The partner code is read here and later forwarded unchanged as the "recode"
				// extra.
				recode = et_recode.getText().toString();			
				if(name.equals("")){
					Tool.showToast(InputPhone.this, "请输入您的电话号码");
				}else{
					boolean num = Tool.isMobileNum(name);
					if(!num){
						Tool.showToast(InputPhone.this, "请输入正确的电话号码");
						et_name.setText("");
					}else{
						if(code.equals("")){
							Tool.showToast(InputPhone.this, "请输入验证码");
						}else{
							// Command 8005 asks the server to check that this code belongs to this
							// phone number; its reply is handled by gotoPassWord.
							String connectcode = StringFactory.connectstr_CompareTel2Code(name, code);
							JSONObject req = new JSONObject();
							try {
								String conn = Base64.encode(connectcode);
								req.put("type", "101");//请求
								req.put("command", "8005");
								req.put("object", conn);
								
								NettyClient.sendMsg((req.toString()+AppConstant.conn).getBytes());							
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Decodes the Base64 "object" of the reply and lets StringFactory.judgeResult decide success.
	 * On success it passes phone, code, community, recode and city to InputPassword and closes
	 * this screen. Any exception is only logged.
	 */
	protected void gotoPassWord(String result) {//回调输入密码界面
		try{
			if(result == null || result.equals("")){
				Tool.showToast(InputPhone.this, getString(R.string.neterror));
				
			}else{
				boolean success;
				JSONObject jo = new JSONObject(result);
				success = StringFactory.judgeResult(Base64.decode(jo.getString("object")));
				if(!success){
					Tool.showToast(InputPhone.this, "您的验证码和手机号码不匹配，请重新输入");						
				}else{
					Tool.showToast(InputPhone.this, "请输入密码");
					Intent intent = new Intent(InputPhone.this, InputPassword.class); 
					intent.putExtra("phone", name);
					intent.putExtra("code", code);
					intent.putExtra("community", community);
					intent.putExtra("recode", recode);
					intent.putExtra("city", city);
					startActivity(intent);
					finish();// 关闭子Activity 
				}					
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

	/**
	 * On an empty reply or a failed result, the countdown is cancelled and the button is restored
	 * by hand. CountDownTimer.cancel does not call onFinish, so the restore code is repeated here.
	 */
	protected void getCode(String result) {	//收到获取验证码结果时触发
		try{
			if(result == null || result.equals("")){
				Tool.showToast(InputPhone.this, getString(R.string.neterror));
				time.cancel();				
				bt_code.setText("获取验证码");
				bt_code.setBackgroundResource(R.drawable.set_btnbackground);			
				bt_code.setClickable(true);
			}else{
				boolean success;
				JSONObject jo = new JSONObject(result);
				success = StringFactory.judgeResult(Base64.decode(jo.getString("object")));
				if(!success){
					Tool.showToast(InputPhone.this, "您的手机号码已经被注册过！");	
					time.cancel();				
					bt_code.setText("获取验证码");
					bt_code.setBackgroundResource(R.drawable.set_btnbackground);			
					bt_code.setClickable(true);
				}else{					
					Tool.showToast(InputPhone.this, "验证码已发送，请及时查收。");			
				}					
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDestroy() {	
		// Unregistering matches the registration in onCreate. Cancelling the timer afterwards
		// stops ticks from touching bt_code once the activity is gone.
		if(bcReceiver != null){
			unregisterReceiver(bcReceiver); // 取消注册广播接收器			
		}	
		s_context = null;
		time.cancel();
		super.onDestroy();
	}
	
	/**
	 * Inner class so its callbacks can reach bt_code. It shows the countdown on the button and
	 * restores the button when the time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_code.setText("获取验证码");
			bt_code.setBackgroundResource(R.drawable.set_btnbackground);			
			bt_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick re-applies the locked state, so the button stays disabled for the full
			// countdown.
			bt_code.setClickable(false);
			bt_code.setBackgroundResource(R.drawable.yanzhengma_gray);
			bt_code.setText(millisUntilFinished / 1000+"秒后重试");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back is handled on ACTION_DOWN the same way as bt_back: open MainActivity, finish, and
		// return true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			Intent intent = new Intent(this, MainActivity.class); 							
			startActivity(intent);		
			finish();		
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}

	}
}
