/*
 * Shows two lists of notices, system and activity, on two tabs. onCreate registers a receiver for
 * the "BC_Messages" broadcast action, builds the views, then sends two requests over NettyClient
 * with commands 8008 and 8009. Replies come back as broadcasts holding a "response" JSON string.
 * The receiver routes each reply by its "command" field to updateXTList or updateHDList, which
 * decode the Base64 "object" field and replace the matching ListView's adapter. The static
 * s_context and AppConstant.s_context point at the running instance.
 */
package com.m3.activity.me.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.MessageAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.XitongMessage;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class Messages extends BaseActivity {
	/**
	 * Static handle to the running instance; onDestroy clears it only while it still points at
	 * this one, so a newer instance's value is kept.
	 */
	public static Context s_context;
	private ListView lv_xitong,lv_huodong;
	
	private BroadcastReceiver bcReceiver;
	
	/**
	 * Lists parsed from the latest 8008 and 8009 replies; each reply replaces its list and adapter
	 * whole rather than appending.
	 */
	private List<XitongMessage> xtMessage,hdMessage;
	private MessageAdapter adapter,acadapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		Tool.updateApp();
		this.s_context =this;
		AppConstant.s_context = this;
		// The receiver is registered before getXTData and getHDData send their requests, so the
		// broadcast replies to them can reach it.
		regBroadcast();
		initView();
		getXTData();
		getHDData();
	}
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				// Widget updates are posted to the UI thread, whatever thread delivered the
				// broadcast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null or empty response shows the network-error toast and stops before
						// any JSON parsing.
						if(result == null || result.equals("")){
							Tool.showToast(Messages.this, Messages.this.getString(R.string.neterror));
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							// Only "8008" and "8009" are acted on, and any other command on this
							// action is ignored; parse errors are printed and dropped.
							String command = json.getString("command");//8008,8009
							if(command.equals("8008")){//系统消息
								updateXTList(result);
							} else if(command.equals("8009")){//活动消息
								updateHDList(result);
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
		intentToReceiveFilter.addAction("BC_Messages");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	
	/**
	 * An empty result or an empty "object" field gives a toast. Otherwise the field is
	 * Base64-decoded, turned into messages by MessageTools.getXTMessage, and shown through a fresh
	 * adapter. Any exception, such as a missing "object" key, leaves the list as it was.
	 */
	private void updateXTList(String result){
		try {
			if(result.equals("")){
				Tool.showToast(this, "系统消息获取失败，请检查您的网络连接。");
			} else {
				JSONObject json = new JSONObject(result);
				String object = json.getString("object");
				if(object.equals("")){
					Tool.showToast(this, "系统消息获取失败，请检查您的网络连接。");
				} else {
					xtMessage = MessageTools.getXTMessage(Base64.decode(object));
					adapter = new MessageAdapter(this, xtMessage);
					lv_xitong.setAdapter(adapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same steps as updateXTList, but fills the activity list and its own adapter from
	 * the 8009 reply.
	 */
	private void updateHDList(String result){
		try {
			if(result.equals("")){
				Tool.showToast(this, "活动消息获取失败，请检查您的网络连接。");
			} else {
				JSONObject json = new JSONObject(result);
				String object = json.getString("object");
				if(object.equals("")){
					Tool.showToast(this, "活动消息获取失败，请检查您的网络连接。");
				} else {
					System.out.println(Base64.decode(object));
					hdMessage = MessageTools.getXTMessage(Base64.decode(object));
					acadapter = new MessageAdapter(this, hdMessage);
					lv_huodong.setAdapter(acadapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint({ "CutPasteId", "InflateParams" })
	private void initView(){
		Button bt_back = (Button) findViewById(R.id.me_message_back);
		lv_huodong = (ListView) findViewById(R.id.lv_huodong);
		lv_xitong = (ListView) findViewById(R.id.lv_xitong);
		
		// Each tab indicator is inflated from the tabmini layout; its label is kept final so the
		// tab-change listener can recolour it.
		View xitong = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		final TextView xitongText = (TextView) xitong.findViewById(R.id.tab_label);
		xitongText.setText("系统消息");
		xitongText.setTextColor(getResources().getColor(R.color.blue));
		
		View huodong = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		final TextView huodongText = (TextView) huodong.findViewById(R.id.tab_label);
		huodongText.setText("优惠券");
		huodongText.setText("活动消息");
		huodongText.setTextColor(getResources().getColor(R.color.gray));
		
		
		// A TabHost found by id needs setup() before addTab is called.
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost_message);
		tabHost.setup();
		// The spec tags double as the tabId passed to onTabChanged, so renaming a tag means
		// changing the check in that listener too.
		tabHost.addTab(tabHost.newTabSpec("系统消息").setIndicator(xitong).setContent(R.id.tab_xt));
		tabHost.addTab(tabHost.newTabSpec("活动消息").setIndicator(huodong).setContent(R.id.tab_hd));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// The selected tab's label turns blue and the other gray; any tabId other than the
				// system tag counts as the activity tab.
				if(tabId.equals("系统消息")){
					xitongText.setTextColor(getResources().getColor(R.color.blue));
					huodongText.setTextColor(getResources().getColor(R.color.gray));
				} else {
					xitongText.setTextColor(getResources().getColor(R.color.gray));
					huodongText.setTextColor(getResources().getColor(R.color.blue));
				}
			}
		});
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Messages.this.finish();
			}
		});
	}
	
	/**
	 * The command goes through StringFactory and is Base64-encoded into "object", then wrapped
	 * with type "101", command, token and user id. AppConstant.conn is appended before sending the
	 * bytes in the platform charset. The answer arrives only through the broadcast receiver.
	 */
	private void getXTData(){
		try {
			String str = StringFactory.connectstr_NOINPUT("8008");
			String code = Base64.encode(str);
			JSONObject json = new JSONObject();
			json.put("type", "101");
			json.put("command", "8008");
			json.put("token", AppConstant.userTOKEN);
			json.put("user_id", AppConstant.userID);
			json.put("object", code);
			String send = json.toString()+AppConstant.conn;
			NettyClient.sendMsg(send.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same request layout as getXTData, with command 8009.
	 */
	private void getHDData(){
		try {
			String str = StringFactory.connectstr_NOINPUT("8009");
			String code = Base64.encode(str);
			JSONObject json = new JSONObject();
			json.put("type", "101");
			json.put("command", "8009");
			json.put("token", AppConstant.userTOKEN);
			json.put("user_id", AppConstant.userID);
			json.put("object", code);
			String send = json.toString()+AppConstant.conn;
			NettyClient.sendMsg(send.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in regBroadcast so no broadcast reaches a destroyed
		// screen.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		if (s_context == this) {
			s_context = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and is consumed; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
