/*
 * Runs the phone-number and password login screen. A click on the login button checks the input,
 * Base64-encodes a login string from StringFactory, wraps it in JSON and sends it through
 * NettyClient. The reply comes back later as a "BC_Login" broadcast whose "response" extra is
 * passed to doLogin on the UI thread. doLogin decodes the payload, stores location, community,
 * user ID and token in AppConstant, and opens the next screen, or shows an update dialog or an
 * error toast. The click handler and doLogin share the progress dialog, the name and pass fields
 * and the "userInfo" preferences.
 */
package com.m3.activity.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.main.Center;
import com.m3.activity.main.MainActivity;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

	private EditText et_name;
	private EditText et_pass;
	private Button bt_log;
	/**
	 * Null until the first login click, which creates a new dialog each time; the catch in doLogin
	 * checks for null before dismissing it.
	 */
	private ProgressDialog dialog;
	private SharedPreferences sp;
	/**
	 * Captured when the login button is clicked; doLogin later reuses them for the push alias,
	 * AppConstant.PHONE and saveData.
	 */
	private String name;
	private String pass;

	private BroadcastReceiver bcReceiver;
	 /**
	  * Set in onCreate and cleared in onDestroy.
	  */
	 public static Context s_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		
		//相应链接超时提示
		if (AppConstant.timeover) {
			Tool.showToast(Login.this,
					getResources().getString(R.string.timeover_error));
			AppConstant.timeover = false;
		}

			// 应用更新
			Tool.updateApp();

		s_context = this;
		AppConstant.s_context=this;
		regBroadcast();

		// 内容视图显示
		initView();

	}

	// 注册广播，接收服务器返回的数据并更新界面
	private void regBroadcast() {
		// Registered in onCreate and unregistered in onDestroy, so replies are handled only while
		// this activity exists.
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 判断拿到服务器返回的数据并处理
				final String result = intent.getStringExtra("response");
				// The handler changes views and shows toasts, so it is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if( result == null || result.equals("")) {//获取服务器message
							Tool.showToast(Login.this, getString(R.string.neterror));
							return;
						}
						try {
						JSONObject json = new JSONObject(result);
						// Only replies whose command is "8001" reach doLogin, the same command the
						// login button sends; other commands are ignored. A reply without
						// "command" throws JSONException, which is only printed.
						if (json.getString("command").equals("8001")) {
							doLogin(result);
						}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				});
			}
		};

		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Login");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	/**
	 * Expects a JSON reply whose "object" field holds the Base64-encoded result.
	 * StringFactory.judgeResult on the decoded text picks the success or failure branch. Any
	 * exception, such as missing keys or empty arrays, falls to the final catch, which shows the
	 * network error toast.
	 */
	private void doLogin(String response) {
		try {
		if( !response.equals("") && response != null) {//获取服务器message 
		JSONObject reply = new JSONObject(response);
        String result = reply.getString("object");

    	
        boolean isSuccess = StringFactory.judgeResult(Base64.decode(result));

		if (StringFactory.judgeResult(Base64.decode(result))) {// 再次判断登录是否成功

		/*
		 *获取经纬度
		 */
		JSONObject json = new JSONObject(Base64.decode(result));
		// An empty "list_community" array throws here, and the outer catch reports it as a network
		// error.
		JSONObject firstCommunity = (JSONObject) json.getJSONArray("list_community").get(0);
     	String str;
		// The coordinate is skipped when it is the literal text "null" or empty. For example,
		// "30.5;114.3" sets mylat to 30.5 and mylon to 114.3, latitude first.
		if( !firstCommunity.getString("coordinate").equals("null") && ! firstCommunity.getString("coordinate").equals("") ) {
			
		
	    str = firstCommunity.getString("coordinate");
		String[] strarray = str.split(";");
		Log.i("Main","Main:" + strarray[0] + strarray[1]);
		AppConstant.mylat =  Double.parseDouble(strarray[0]);//纬度
	    AppConstant.mylon =  Double.parseDouble(strarray[1]);//经度
		
		}

		JSONArray jArray = json.getJSONArray("list");
		
    	// The community ID always comes from the first entry of "list".
    	JSONObject community = (JSONObject) jArray.get(0);//取小区ID
        AppConstant.communityID = community.getString("community_id");
   
			
		}
		

		if (!isSuccess) {// 再次判断登录是否成功

			// On failure, judgeBack decides between the update dialog, which uses the "path"
			// field, and the error-code toasts below.
			boolean isvisible = StringFactory.judgeBack(Base64
					.decode(result));

			if (isvisible) {// 判断是否需要进行版本更新
				JSONObject jsonTemp = new JSONObject(Base64.decode(result));
				String path = jsonTemp.getString("path");
				Tool.showUpdateDialog(Login.this, path);
				dialog.dismiss();
			} else {

				// Codes "101", "103" and "105" clear the password and each show their own message;
				// any other code shows a generic failure and keeps the password.
				if (new JSONObject(Base64.decode(result)).getString("success").equals("101")) {

					et_pass.setText("");
					Tool.showToast(this, "您的账号已在别处登录");
					dialog.dismiss();
				} else if (new JSONObject(Base64.decode(result)).getString(
						"success").equals("103")) {

					et_pass.setText("");
					Tool.showToast(Login.this, "该账号不可用");
					dialog.dismiss();
				} else if (new JSONObject(Base64.decode(result)).getString(
						"success").equals("105")) {

					et_pass.setText("");
					dialog.dismiss();
					Tool.showToast(Login.this, "账号或密码错误，请重试!");
				} else {
					dialog.dismiss();
					Tool.showToast(Login.this, "登录失败，请重试");
				}
			}
		} else {
			Log.i("DB","clientid:" + PushManager.getInstance().getClientid(this) );
			// The push alias is the phone number typed at click time.
			Boolean bound = PushManager.getInstance().bindAlias(getApplicationContext(), name);
			Log.i("DB","bind:" + bound + name);
			AppConstant.userID = StringFactory.getuserID(Base64
					.decode(result));// 得到用户ID
			AppConstant.userTOKEN = StringFactory.getuserTOKEN(Base64
					.decode(result));// 得到TOKEN
			AppConstant.PHONE = name;

			// Both branches save the login data and set ISCHECK to true. Only the target differs:
			// Center when judgeInfoComplete is true, otherwise inputMessage. finish() does not end
			// this method, so the saves after it still run.
			if (StringFactory.judgeInfoComplete(Base64.decode(result))) {// 判断是否需要完善账户信息
				Intent it = new Intent(Login.this, Center.class);
				startActivity(it);
				finish();
				saveData( result);
				sp.edit().putBoolean("ISCHECK", true).commit();
			} else {
				Intent it = new Intent(Login.this, inputMessage.class);
				startActivity(it);
				finish();
				saveData(result);
				sp.edit().putBoolean("ISCHECK", true).commit();
			}
		}
		

		
		
		}else {//获取服务器message 
			Tool.showToast(Login.this, getString(R.string.neterror));
			dialog.dismiss();

		} 
		
		
		
		} catch (Exception e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog.dismiss();
			}
			Tool.showToast(Login.this, getString(R.string.neterror));
		}

	}

	@SuppressLint("ResourceAsColor")
	private void initView() {

		et_name = (EditText) this.findViewById(R.id.et_login_name);
		et_pass = (EditText) this.findViewById(R.id.et_login_password);
		Button bt_foget = (Button) this.findViewById(R.id.foget_pass);
		bt_log = (Button) this.findViewById(R.id.log_login);
		TextView tv_reg = (TextView) this.findViewById(R.id.tv_gotoreg);

		// The "userInfo" file holds NAME, PASSWORD, VERSION, USERID and the ISCHECK flag.
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A saved name is filled in and focus moves to the password, so a returning user types
		// only the password.
		if (!sp.getString("NAME", "").equals("")) {
			et_name.setText(sp.getString("NAME", ""));
			et_pass.requestFocus();
		}

		// The gray colour is visual only. The button still accepts clicks, and the click handler
		// checks the fields itself.
		bt_log.setBackgroundColor(getResources().getColor(R.color.gray));

		et_name.addTextChangedListener(new TextWatcher() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both watchers apply the same rule. For example, name "138…" with an empty
				// password stays gray, and typing one password character turns the button blue.
				if (et_name.getText().toString().length() > 0
						&& et_pass.getText().toString().length() > 0) {
					bt_log.setBackgroundResource(R.drawable.touming);
					bt_log.setBackgroundColor(getResources().getColor(
							R.color.blue));
				} else {
					bt_log.setBackgroundResource(R.drawable.touming);
					bt_log.setBackgroundColor(getResources().getColor(
							R.color.gray));
				}
			}

		});

		et_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_name.getText().toString().length() > 0
						&& et_pass.getText().toString().length() > 0) {
					bt_log.setBackgroundResource(R.drawable.touming);
					bt_log.setBackgroundColor(getResources().getColor(
							R.color.blue));
				} else {
					bt_log.setBackgroundResource(R.drawable.touming);
					bt_log.setBackgroundColor(getResources().getColor(
							R.color.gray));
				}

			}

		});

		//忘记密码
		bt_foget.setOnClickListener(new OnClickListener() {
			private String phone;

			@Override
			public void onClick(View v) {
				// An empty number shows a prompt. An invalid number clears both fields. A valid
				// one opens ForgetPin with the number as the "phone" extra and closes this screen.
				phone = et_name.getText().toString();
				boolean isEmpty = StringFactory.CheckEmpty(et_name.getText().toString());
				if(isEmpty){
					Tool.showToast(Login.this,"请输入您的手机号");
				}else{
					boolean phone_check = Tool.isMobileNum(phone);
					if(!phone_check){
						
						et_name.setText("");
						et_pass.setText("");
						Tool.showToast(Login.this,"请输入正确的手机号码");
						
					}else{
						Intent intent = new Intent(Login.this, ForgetPin.class);
						intent.putExtra("phone", phone);
						startActivity(intent);
						finish();
					}
				}
			}
		});

		//注册
		tv_reg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registration leaves this screen and sets ISCHECK to false, as the back key does.
				Intent intent = new Intent(Login.this, MainActivity.class);
				startActivity(intent);
				finish();
				sp.edit().putBoolean("ISCHECK", false).commit();

			}
		});


		//登录
		bt_log.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Tool.hideSoftInput(Login.this);
				name = et_name.getText().toString();
				pass = et_pass.getText().toString();

				// The dialog is shown before validation and dismissed in each failing branch.
				// After a send it stays up until doLogin or onStop dismisses it.
				dialog = new ProgressDialog(Login.this);
				dialog.setMessage("登录ing……");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.show();

				if (name.equals("")) {// 手机号码为空

					Tool.showToast(Login.this, "请输入手机号码");
					dialog.dismiss();

				} else if (pass.equals("")) {// 密码为空

					Tool.showToast(Login.this, "请输入您的密码");
					dialog.dismiss();

				} else {
					boolean num=Tool.isMobileNum(name);
					if(!num){
						Tool.showToast(Login.this, "请输入正确的手机号码");
						dialog.dismiss();
					}else{
						// The login string is built from the phone, the password, the app version
						// and the context, then Base64-encoded. It is sent as "object" with type
						// "101" and command "8001", and AppConstant.conn is appended to the JSON
						// text before it is converted to bytes.
						String connectionStr = StringFactory
								.connStr_Login(name, pass, Tool.getVersion(Login.this),
										getApplicationContext());
						try {
							String connectionStr2 = Base64
									.encode(connectionStr);

							JSONObject json = new JSONObject();// 实例化一个json
							json.put("type", "101");
							json.put("command", "8001");
							json.put("object", connectionStr2); // Base64编码后的登录信息

							NettyClient.sendMsg((json.toString() + AppConstant.conn)
									.getBytes());
						} catch (Exception e) {
							// A send failure is only printed, so the progress dialog stays up
							// until onStop.
							e.printStackTrace();
						}
					}
				}

			}
		});
	}

	// 将用户信息保存
	private void saveData(String result) {
		try {
			// Recomputes the user ID and token from the same payload doLogin already decoded, then
			// writes them to preferences with the name, password and version.
			AppConstant.userID = StringFactory.getuserID(Base64
					.decode(result));// 得到用户ID
			AppConstant.userTOKEN = StringFactory.getuserTOKEN(Base64
					.decode(result));// 得到TOKEN
			SharedPreferences.Editor edit = sp.edit();
			// 保存用户名和密码
			edit.putString("NAME", name);
			edit.putString("PASSWORD", pass);
			edit.putString("VERSION", Tool.getVersion(this));// 保存版本号
			edit.putString("USERID", AppConstant.userID);// 保存当前用户id
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses a dialog still showing when the activity leaves the screen, for example after
		// finish() on success.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Checked against null, since unregistering a receiver that was never registered throws.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		s_context = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back press consumes the event, sets ISCHECK to false and returns to MainActivity instead
		// of the default back behaviour; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			sp.edit().putBoolean("ISCHECK", false).commit();
			Intent intent = new Intent(Login.this, MainActivity.class);
			startActivity(intent);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
