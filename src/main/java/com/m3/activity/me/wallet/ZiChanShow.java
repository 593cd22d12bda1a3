/*
 * Shows the user's asset detail list. onCreate opens a cancelable loading dialog, registers a
 * receiver for BC_Zichan, sends a command 4013 request and binds the views. The receiver handles
 * replies on the UI thread and passes 4013 ones to updateList, which uses MessageTools to decode
 * the Base64 object into Zichan items. updateList then sets a ZCAdapter on the list. onDestroy
 * removes the receiver.
 */
package com.m3.activity.me.wallet;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.ZCAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Zichan;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZiChanShow extends BaseActivity {
	public static Context s_context; // 本Activity的实例化对象
	private BroadcastReceiver bcReceiver;
	private ListView lv_zc;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zichan);
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		dialog.setIndeterminate(true);
		// Cancelable because it closes only when a usable 4013 reply arrives; after an empty reply
		// it stays up until the user cancels it.
		dialog.setCancelable(true);
		dialog.show();
		
		s_context = this;
		AppConstant.s_context = this;
		
		// Registering before sendRequest means a reply is never broadcast with no receiver.
		// initView runs after sending, but receivers are delivered on the main thread once
		// onCreate returns, so lv_zc is set before any reply is handled.
		regBroadcast();
		sendRequest();
		initView();
	}

	/**
	 * The payload carries no user input: StringFactory builds it from the command code alone, and
	 * it is Base64-encoded into object with the token and user id from AppConstant. Send errors
	 * are only logged and leave the dialog showing.
	 */
	private void sendRequest() {
		try {
			String code = StringFactory.connectstr_NOINPUT("4013");
			String info=Base64.encode(code);
			JSONObject req = new JSONObject();
			req.put("type", "106");
			req.put("command", "4013");
			req.put("token", AppConstant.userTOKEN);
			req.put("user_id", AppConstant.userID);
			req.put("object", info);
			NettyClient.sendMsg((req.toString()+AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void regBroadcast() {
		 bcReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		            final String result = intent.getStringExtra("response");
		            runOnUiThread(new Runnable() {
		            public void run() { 
		            	// An empty response shows the network-error toast but leaves the loading
		            	// dialog up.
		            	if (result == null || result.equals("")) {
							Tool.showToast(
									ZiChanShow.this,
									getString(R.string.neterror));
							return;
						}
		            	 try {
		                     String command=new JSONObject(result).getString("command");
		                     
		                     if (command.equals("4013")) {//资产明细
		                    	 updateList(result);
							}
		                     
		            	 } catch (JSONException e) {
		                     e.printStackTrace();
		             	} catch (Exception e) {
		            		 e.printStackTrace();
						}	
		            }});
		        }
		 };
		    IntentFilter intentToReceiveFilter = new IntentFilter();
		    intentToReceiveFilter.addAction("BC_Zichan");
		    registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	/**
	 * The Base64 object is decoded once for logging and again for parsing. An empty object gives a
	 * network-error toast and keeps the dialog. Otherwise the dialog closes and a new adapter
	 * replaces any earlier one.
	 */
	private void updateList(String result) {
		try {
			if (result != null && !result.equals("")) {
				String object=new JSONObject(result).getString("object");
				System.out.println(Base64.decode(object)+"->资产信息");
				if (object.equals("")) {
					Tool.showToast(
							ZiChanShow.this,
							getString(R.string.neterror));
				}
				else {
					List<Zichan> list = MessageTools.getMoneyList(Base64.decode(object));
					dialog.dismiss();
					lv_zc.setAdapter(new ZCAdapter(ZiChanShow.this, list));
				}		
				
			} else {
				// 返回内容为空
				Tool.showToast(
						ZiChanShow.this,
						getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button back =(Button) findViewById(R.id.zcmx_back);
		lv_zc =(ListView) findViewById(R.id.lv_zcmx);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
