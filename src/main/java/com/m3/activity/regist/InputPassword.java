/*
 * Final step of registration: it takes the phone, code, city, community and recode from the
 * launching intent and lets the user enter a password twice. It then sends a command 8004 register
 * request. The BC_Inputassword receiver sends 8004 replies to regist, which on success sends a
 * command 8001 login with the same phone and password. 8001 replies go to doLogin, which stores
 * the session in AppConstant and the userInfo preferences and opens inputMessage. The field pass
 * is set by the confirm click and read by both reply handlers.
 */
package com.m3.activity.regist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class InputPassword extends BaseActivity {
	/**
	 * Assigned in onCreate and never cleared in this class.
	 */
	public static Context s_context; // 本Activity的实例化对象
	private BroadcastReceiver bcReceiver;
	private Button bt_ok;
	private String name;
	private String city;
	private String community;
	private String ycode;
	private String recode;

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime;
	private SharedPreferences sp;
	/**
	 * Set by the confirm click; regist and doLogin reuse it to send and save the same password.
	 */
	protected String pass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputpassword);
		
		s_context = this;
		AppConstant.s_context = this;
		
		regBroadcast();
		// Private userInfo preferences, written by both regist and doLogin.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		Intent intent = getIntent();
		// The phone number serves as the account name for register, login, the push alias and the
		// saved NAME.
		name = intent.getStringExtra("phone");
		community = intent.getStringExtra("community");
		ycode = intent.getStringExtra("code");
		recode = intent.getStringExtra("recode");
		city = intent.getStringExtra("city");
		
		initView();
	}
	
	/**
	 * Only commands 8004 and 8001 are handled. A reply that is not JSON is only logged; the
	 * handlers catch their own exceptions.
	 */
	private void regBroadcast() {
		 bcReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		            final String result = intent.getStringExtra("response");
		            runOnUiThread(new Runnable() {
		            public void run() { 
		            	if (result == null || result.equals("")) {
							Tool.showToast(
									InputPassword.this,
									getString(R.string.neterror));
							return;
						}
		            	 try {
		                     String command=new JSONObject(result).getString("command");
		                     if (command.equals("8004")) { //注册返回
		                       regist(result);
							} else if (command.equals("8001")) { //登陆返回
								doLogin(result);
							}
		                     
		            	 } catch (JSONException e) {
		                     e.printStackTrace();
		             	} 
		            }});
		        }
		 };
		    IntentFilter intentToReceiveFilter = new IntentFilter();
		    intentToReceiveFilter.addAction("BC_Inputassword");
		    registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	
	/**
	 * Decodes the Base64 object of an 8001 reply, and judgeResult decides success. On failure, if
	 * judgeBack reports that an update is needed, the decoded JSON's path goes to the update
	 * dialog; otherwise nothing is shown.
	 */
	private void doLogin(String result) {
		try {
			if (!result.equals("") && result != null) {
				String logresult=new JSONObject(result).getString("object");
				System.out.println(logresult+"->注册时登录");
				Log.i("main2", "denglu:::::"+Base64.decode(logresult));

				boolean success=StringFactory.judgeResult(Base64.decode(logresult));
				if (!success) {
					// 登录时出错处理
					boolean needUpdate=StringFactory.judgeBack(Base64.decode(logresult));
					if (needUpdate) {
						String path =new JSONObject(Base64.decode(logresult)).getString("path");
						Tool.showUpdateDialog(InputPassword.this, path);
					}
				} 
				else {
					PushManager.getInstance().bindAlias(getApplicationContext(), name);
					AppConstant.userID = StringFactory.getuserID(Base64.decode(logresult));
					AppConstant.userTOKEN = StringFactory.getuserTOKEN(Base64.decode(logresult));
					// community_id comes from the first entry of the reply's list array. An empty
					// list throws, is caught below, and leaves the user on this screen with the
					// earlier AppConstant fields already set.
					AppConstant.communityID = new JSONObject(Base64.decode(logresult)).getJSONArray("list").getJSONObject(0).getString("community_id");
					AppConstant.PHONE = name;
					
					// Saves the name, password, app version and user id with ISCHECK true; commit
					// writes synchronously before the next screen starts.
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("NAME", name);
					ed.putString("PASSWORD", pass);
					ed.putString("VERSION", Tool.getVersion(InputPassword.this));
					ed.putString("USERID", AppConstant.userID);
					ed.putBoolean("ISCHECK", true);
					ed.commit();
					Intent intent = new Intent(InputPassword.this, inputMessage.class);
					startActivity(intent);
					// Finishing after starting inputMessage means back cannot return to password
					// entry.
					finish();
				}
			} else {
				// 登录时返回内容为空
				Tool.showToast(
						this,
						getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed 8004 reply only shows a toast and leaves the fields for another try. On success the
	 * password is saved first. Then an 8001 request with phone, password, app version and context
	 * is sent without a token or user id.
	 */
	private void regist(String result) {
		try {
			if (!result.equals("") && result != null) {
				String object = new JSONObject(result).getString("object");
				System.out.println(object+"->注册");
				boolean success=StringFactory.judgeResult(Base64.decode(object));
				if (!success) {
					Tool.showToast(InputPassword.this, "注册失败");
					return;
				}
				Tool.showToast(InputPassword.this, "注册成功");
				sp.edit().putString("PASSWORD", pass).commit();
				
				String logcode=StringFactory.connStr_Login(name, pass, Tool.getVersion(InputPassword.this), InputPassword.this.getApplicationContext());
				JSONObject loginreq = new JSONObject();
				loginreq.put("type", "101");
				loginreq.put("command", "8001");
				loginreq.put("object", Base64.encode(logcode));
				NettyClient.sendMsg((loginreq
						.toString() + AppConstant.conn).getBytes());
			} else {
				Tool.showToast(this, getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void initView() {
		final EditText et_pass =(EditText) findViewById(R.id.et_reg_password);
		final EditText et_pass2 =(EditText) findViewById(R.id.et_reg_password2);
		TextView tv_back =(TextView) findViewById(R.id.tv_pass_back);
		bt_ok =(Button) findViewById(R.id.bt_input_ok);
		
		// The button starts gray and unclickable until both fields reach a valid length.
		bt_ok.setBackgroundResource(R.drawable.touming);
		bt_ok.setBackgroundColor(getResources().getColor(R.color.gray));
		bt_ok.setClickable(false);
		
		et_pass.addTextChangedListener(new TextWatcher() {
			private int l1;
			private int l2;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				l1= et_pass.getText().toString().length();
				l2= et_pass2.getText().toString().length();
				// 5 < l < 19 means each field must hold 6 to 18 characters; e.g. lengths 6 and 18
				// enable the button, while 5 or 19 in either field disables it.
				if (5 < l1 && l1< 19 && 5 < l2 && l2< 19) {
					bt_ok.setBackgroundResource(R.drawable.touming);
					bt_ok.setBackgroundColor(getResources().getColor(R.color.blue));
					bt_ok.setClickable(true);
				} else {
					bt_ok.setBackgroundResource(R.drawable.touming);
					bt_ok.setBackgroundColor(getResources().getColor(R.color.gray));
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
		
		// Same check on the second field, so editing either field updates the button.
		et_pass2.addTextChangedListener(new TextWatcher() {
			private int l1;
			private int l2;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				l1= et_pass.getText().toString().length();
				l2= et_pass2.getText().toString().length();
				if (5 < l1 && l1< 19 && 5 < l2 && l2< 19) {
					bt_ok.setBackgroundResource(R.drawable.touming);
					bt_ok.setBackgroundColor(getResources().getColor(R.color.blue));
					bt_ok.setClickable(true);
				} else {
					bt_ok.setBackgroundResource(R.drawable.touming);
					bt_ok.setBackgroundColor(getResources().getColor(R.color.gray));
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
		
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back text goes to Login rather than the previous screen, and this screen
				// finishes.
				Intent intent = new Intent(InputPassword.this,Login.class);
				startActivity(intent);
				finish();
			}
		});
		
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			private String pass2;
			@Override
			public void onClick(View v) {
				Tool.hideSoftInput(InputPassword.this);
				pass = et_pass.getText().toString();
				pass2 = et_pass2.getText().toString();
				
				// The length check only enables the button; Tool.isPassword applies the full rule,
				// and a failure clears both fields.
				boolean valid=Tool.isPassword(pass);
				if (!valid) {
					Tool.showToast(InputPassword.this, "您输入的密码不符合规范");
					et_pass.setText("");
					et_pass2.setText("");
				}
				else {//密码符合规范，验证第二次输入
					// A mismatch clears only the second field, so the first entry is kept.
					boolean equal=Tool.checkEqual(pass2,pass);
					if (!equal) {
						Tool.showToast(InputPassword.this, "您两次输入的密码不相同");
						et_pass2.setText("");
					}
					else {//密码符合规范，第二次输入密码通过,注册账户
						// The register payload bundles the intent extras with the password and
						// carries no token, because the account does not exist yet.
						String code=StringFactory.connStr_Regist("8004",ycode,name,pass,city,community,recode);
						try {
							String info = Base64.encode(code);
							JSONObject req = new JSONObject();
							req.put("type", "101");
							req.put("command", "8004");
							req.put("object", info);
							
							NettyClient.sendMsg((req.toString()+AppConstant.conn).getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before regBroadcast ran.
		if (bcReceiver != null) {
            unregisterReceiver(bcReceiver);
        }
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit: e.g. a press at time T shows the hint and
			// stores T. A second press before T+2000 finishes and ends the process with
			// System.exit(0); one after that shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Tool.showToast(InputPassword.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
}
