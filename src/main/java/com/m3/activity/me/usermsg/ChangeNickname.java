/*
 * Lets the user edit their nickname. The screen is prefilled from AppConstant.myName, and the done
 * button sends a Base64-wrapped change request through NettyClient. The server's reply comes back
 * as a "BC_Changenickname" broadcast, which the receiver parses on the UI thread. Replies with
 * command "5010" go to changeName. On a positive result, changeName stores the nickname held in
 * the shared field nick into AppConstant.myName and the cached task list file, then closes the
 * screen. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.m3.activity.me.usermsg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.pojo.Task;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickname extends BaseActivity {

	/**
	 * Created in regBroadcast and kept so onDestroy can unregister it.
	 */
	private BroadcastReceiver bcReceiver;
	private Button done;
	/**
	 * Set from the edit box on every done click and read back by changeName when the reply
	 * arrives, so the reply applies whatever text was last clicked with.
	 */
	protected String nick;
	/**
	 * Comes from the "id" extra; it names the cache file and selects which cached tasks get the
	 * new nickname.
	 */
	private String userid;
	public static Context s_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nickname);
		Tool.updateApp();
		// Publishes this activity through two static fields for use outside this class.
		s_context = ChangeNickname.this;
		AppConstant.s_context = this;
		// Registered before the done button is wired, so any reply to a request sent from this
		// screen can be caught.
		regBroadcast();
		userid = getIntent().getStringExtra("id");
		initView();
	}
	
	/**
	 * 注册广播.
	 */
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					public void run() {
						if(result==null||result.equals("")){
							Tool.showToast(ChangeNickname.this, getString(R.string.neterror));
						}
						try {
							JSONObject json=new JSONObject(result);
							String command=json.getString("command");
							// Only the nickname-change reply is acted on; other commands arriving
							// on this action are ignored.
							if(command.equals("5010")){
								changeName(result);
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
		intentToReceiveFilter.addAction("BC_Changenickname");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a runtime receiver must declare its export state;
			// RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
			registerReceiver(bcReceiver, intentToReceiveFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}
	
	/**
	 * 初始化界面.
	 */
	private void initView(){
		Button back = (Button) findViewById(R.id.nick_back);
		done = (Button) findViewById(R.id.nickname_change);
		final EditText et_nickname = (EditText) findViewById(R.id.et_change_nickname);
		String name = AppConstant.myName;
		et_nickname.setText(name);
		// Puts the cursor after the prefilled name; myName must be non-null here or length()
		// throws.
		et_nickname.setSelection(name.length());
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeNickname.this.finish();
			}
		});
		
		
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				nick = et_nickname.getText().toString();
				// Names longer than six characters are rejected and the box is cleared: "abcdefg"
				// (7) fails, while "abcdef" passes. Whitespace-only text passes this check and is
				// caught by the trim test instead.
				if(nick.length()>6){
					Tool.showToast(ChangeNickname.this, "您的昵称过长，请重新输入");
					et_nickname.setText("");
				}else if(nick.trim().equals("")){
					Tool.showToast(ChangeNickname.this, "");
				}else{
					try {
						// The payload built by StringFactory is Base64-encoded and placed in an
						// envelope with the session token and user id. AppConstant.conn is
						// appended after the JSON text before it is sent as bytes.
						String str = StringFactory.connectstr_ChangeInfo(nick, "nickname", "5010");
						String base64 = Base64.encode(str);
						JSONObject json=new JSONObject();
						json.put("type", "105");
						json.put("command","5010");
						json.put("token", AppConstant.userTOKEN);
						json.put("user_id", AppConstant.userID);
						json.put("object", base64);
						NettyClient.sendMsg((json.toString()+AppConstant.conn).getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void changeName(String result){
		if(!result.equals("")&&result!=null){
			try {
				JSONObject json=new JSONObject(result);
				String object=json.getString("object");
				// An empty decoded object is reported as a network error, not as a refusal.
				if(Base64.decode(object).equals("")){
					Tool.showToast(ChangeNickname.this, getString(R.string.neterror));
				}else{
					boolean judgeResult = StringFactory.judgeResult(Base64.decode(object));
					if(judgeResult){
						AppConstant.myName = nick;
						updateFiles(nick);
						Tool.showToast(this, "昵称修改成功");
						finish();
					}else{
						Tool.showToast(this, "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Tool.showToast(ChangeNickname.this, getString(R.string.neterror));
		}
	}
	
	/**
	 * Writes the new nickname into the locally cached task list of this user.
	 */
	private void updateFiles(String nick) throws Exception{
		List<Task> tlist=new ArrayList<Task>();
		// With userid "42", the cache is ".../linb/list/42lists.txt" under external storage;
		// MessageTools.Input is given the directory and the id separately.
		File file=new File(Environment.getExternalStorageDirectory()+"/linb/list/"+userid+"lists.txt");
		if(file.exists()){
			String result0 = MessageTools.Input(Environment.getExternalStorageDirectory()+"/linb/list/",userid);
			if(!result0.equals("")){
				tlist=MessageTools.getTTask(Base64.decode(result0));
				if(tlist!=null){
					// Every cached task whose user id matches is renamed; tasks for other users
					// are left as they were.
					for (int i=0;i<tlist.size();i++) {
						if(tlist.get(i).getUser_id().equals(userid)){
							tlist.get(i).setNickname(nick);
						}
					}
				}
			}
		}
		// The file is rewritten only when the list is non-empty, so a missing or empty cache leads
		// to no write.
		if(tlist!=null&&tlist.size()>0){
			MessageTools.Output(Environment.getExternalStorageDirectory()+"/linb/list/", Base64.encode(MessageTools.getJson(tlist)),userid);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Back is handled on key-down by finishing directly; other keys fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
