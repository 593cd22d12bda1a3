/*
 * Lets the user enter an email address and, if Tool.isEmail accepts it, sends it as command 2003
 * over NettyClient. The answer comes back as a "BC_ChangeEmail" broadcast. changeemail() decodes
 * its Base64 "object" and asks StringFactory.judgeResult whether the change worked. On success it
 * opens Anquan and finishes this screen. The receiver lives from onCreate to onDestroy.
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
 * 绑定邮箱
 */
public class ChangeEmail extends BaseActivity {
	private BroadcastReceiver bcReceiver;
	/**
	 * Static handle typed as this class; onCreate sets it and also copies it into
	 * AppConstant.s_context.
	 */
	public static ChangeEmail s_context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeemail);
		Tool.updateApp();
		this.s_context =this;
		AppConstant.s_context = s_context;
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
						if(result == null || result.equals("")){
							Tool.showToast(ChangeEmail.this, ChangeEmail.this.getString(R.string.neterror));
						}
						try {
							JSONObject json = new JSONObject(result);
							String command = json.getString("command");
							// Only command 2003 is acted on; other commands on this action are
							// ignored.
							if(command.equals("2003")){//修改邮箱
								changeemail(result);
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
		intentToReceiveFilter.addAction("BC_ChangeEmail");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	
	/**
	 * An empty result or empty "object" field shows the network-error toast. A false judgeResult
	 * shows a failure toast and keeps the screen open for another try. A true result shows success
	 * and starts a new Anquan, whose onResume requests fresh user details, then finishes here.
	 */
	private void changeemail(String result){
		try {
			if(result.equals("")){
				Tool.showToast(this, this.getString(R.string.neterror));
			} else {
				JSONObject json = new JSONObject(result);
				String object = json.getString("object");
				if(object.equals("")){
					Tool.showToast(this, this.getString(R.string.neterror));
				} else {
					boolean judgeResult = StringFactory.judgeResult(Base64.decode(object));
					if(!judgeResult){
						Tool.showToast(this, "邮箱修改失败");
					} else {
						Tool.showToast(this, "邮箱修改成功");
						Intent intent = new Intent(this, Anquan.class);
						startActivity(intent);
						finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		final EditText et_change = (EditText) findViewById(R.id.et_change_email);
		Button bt_ok = (Button) findViewById(R.id.changeemail_ok);
		Button bt_back = (Button) findViewById(R.id.bt_changeemail_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeEmail.this.finish();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input is rejected before the format check; input that fails the check
				// returns early and nothing is sent.
				String string = et_change.getText().toString();
				if (string.equals("")) {
					Tool.showToast(ChangeEmail.this, "您还未输入内容");
				} else{
					boolean b = Tool.isEmail(string);
					if(!b){
						Tool.showToast(ChangeEmail.this, "您输入的邮箱不符合规范");
						return;
					} else {
						boolean email = Tool.isEmail(string);
						if(email){
							// The payload from connectstr_ChangeEml is Base64-encoded into
							// "object" and wrapped with type "107", command "2003", token and user
							// id, then AppConstant.conn is appended. Nothing changes locally here;
							// success is known only when the reply broadcast arrives.
							String str = StringFactory.connectstr_ChangeEml(string);
							try {
								String code = Base64.encode(str);
								JSONObject json = new JSONObject();
								json.put("type", "107");
								json.put("command", "2003");
								json.put("token", AppConstant.userTOKEN);
								json.put("user_id", AppConstant.userID);
								json.put("object", code);
								String send = json.toString()+AppConstant.conn;
								NettyClient.sendMsg(send.getBytes());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Tool.showToast(ChangeEmail.this, "您输入的邮箱格式不正确！");
						}
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver so no broadcast reaches a destroyed screen.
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
