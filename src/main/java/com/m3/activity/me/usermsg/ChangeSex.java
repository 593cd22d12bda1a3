/*
 * Lets the user change their sex using two radio buttons. The screen is prefilled from the "sex"
 * extra and also receives the user id through the "id" extra. The change button sends a
 * Base64-wrapped request with command "5011" through NettyClient. The server reply arrives as a
 * "BC_Changesex" broadcast and is parsed on the UI thread. On a positive result, changeSex writes
 * the chosen value into the cached task list and closes the screen. The field sex links the click
 * handler to updateFiles.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class ChangeSex extends BaseActivity {
	/**
	 * Holds "1" or "0". It starts as the caller's extra, is overwritten on each change click, and
	 * is read by updateFiles after the reply.
	 */
	private String sex;
	private RadioGroup rg_sex;
	/**
	 * Kept so onDestroy can unregister the receiver registered in regBroadcast.
	 */
	private BroadcastReceiver bcReceiver;
	private String userid;
	public static Context s_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xingbie);
		Tool.updateApp();
		s_context = ChangeSex.this;
		AppConstant.s_context = this;
		regBroadcast();
		Intent intent = this.getIntent();
		sex = intent.getStringExtra("sex");
		userid = intent.getStringExtra("id");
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
							Tool.showToast(ChangeSex.this, getString(R.string.neterror));
						}
						try {
							JSONObject json=new JSONObject(result);
							String command=json.getString("command");
							// Only the sex-change reply is acted on; other commands on this action
							// are ignored.
							if(command.equals("5011")){
								changeSex(result);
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
		intentToReceiveFilter.addAction("BC_Changesex");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the receiver is registered as not exported, so other apps
			// cannot send to it.
			registerReceiver(bcReceiver, intentToReceiveFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	
	private void changeSex(String result){
		if(!result.equals("")&&result!=null){
			try {
				JSONObject json=new JSONObject(result);
				String object=json.getString("object");
				// Emptiness is tested on the raw Base64 text here, before any decoding.
				if(object.equals("")){
					Tool.showToast(ChangeSex.this, getString(R.string.neterror));
				}else{
					// judgeResult decides between success, which updates the cache and finishes,
					// and a refusal toast.
					boolean judgeResult = StringFactory.judgeResult(Base64.decode(object));
					if(judgeResult){
						updateFiles();
						Tool.showToast(this, "性别修改成功");
						finish();
					}else{
						Tool.showToast(this, "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Tool.showToast(ChangeSex.this, getString(R.string.neterror));
		}
	}
	
	private void initView(){
		Button bt_back = (Button) findViewById(R.id.sex_back);
		rg_sex = (RadioGroup) findViewById(R.id.rg_changesex);
		RadioButton rb_man = (RadioButton) findViewById(R.id.changerb_man);
		RadioButton rb_woman = (RadioButton) findViewById(R.id.changerb_woman);
		Button bt_change = (Button) findViewById(R.id.sex_change);
		
		
		// "1" checks the man button and "0" the woman button; any other value leaves both
		// unchecked. sex must be non-null here.
		rb_man.setChecked(sex.equals("1"));
		rb_woman.setChecked(sex.equals("0"));
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeSex.this.finish();
				
			}
		});
		
		bt_change.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				
				// If neither button is checked, neither case matches, and sex keeps its earlier
				// value, which is then sent unchanged.
				int checkedRadioButtonId = rg_sex.getCheckedRadioButtonId();
				switch (checkedRadioButtonId) {
				case R.id.changerb_man:
					sex="1";
					break;
				case R.id.changerb_woman:
					sex="0";
					break;
				}
				try {
					// The payload is built by StringFactory, Base64-encoded, and wrapped with the
					// token and user id; AppConstant.conn is appended before it is sent as bytes.
					String str = StringFactory.connectstr_ChangeInfo(sex, "sex", "5011");
					String base64 = Base64.encode(str);
					JSONObject json=new JSONObject();
					json.put("type", "105");
					json.put("command", "5011");
					json.put("token", AppConstant.userTOKEN);
					json.put("user_id", AppConstant.userID);
					json.put("object", base64);
					NettyClient.sendMsg((json.toString()+AppConstant.conn).getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
	}
	
	/**
	 * Writes the sex into the locally cached task list of this user.
	 */
	private void updateFiles() throws Exception{
		List<Task> tlist=new ArrayList<Task>();
		// Example: userid "42" gives ".../linb/list/42lists.txt" under external storage.
		File file=new File(Environment.getExternalStorageDirectory()+"/linb/list/"+userid+"lists.txt");
		if(file.exists()){
			String result0 = MessageTools.Input(Environment.getExternalStorageDirectory()+"/linb/list/",userid);
			if(!result0.equals("")){
				tlist=MessageTools.getTTask(Base64.decode(result0));
				if(tlist!=null){
					for (int i=0;i<tlist.size();i++) {
						if(tlist.get(i).getUser_id().equals(userid)){
							// Every matching cached task gets "1" only when sex is "1"; any other
							// value is stored as "0".
							if(sex.equals("1")){
								tlist.get(i).setSex("1");
							}else{
								tlist.get(i).setSex("0");
							}
						}
					}
				}
			}
		}
		// The file is rewritten only for a non-empty list, so a missing or empty cache causes no
		// write.
		if(tlist!=null&&tlist.size()>0){
			MessageTools.Output(Environment.getExternalStorageDirectory()+"/linb/list/", Base64.encode(MessageTools.getJson(tlist)),userid);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (bcReceiver != null) {
			// Pairs with the registration in onCreate.
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Back on key-down finishes the screen directly; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
