package com.m3.activity.me.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.m3.activity.R;
import com.m3.activity.login.Login;
import com.m3.baseadapter.MessageAdapter;
import com.m3.https.HttpUtils_login;
import com.m3.pojo.XitongMessage;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Two-tab screen for system messages and activity messages. Each tab label carries a dot image
 * that is shown when the server's count differs from the count last stored in the "userInfo"
 * preferences under "int_sys" or "int_notice".
 */
public class Message extends Activity {
	
	private ListView lv_huodong;
	private ListView lv_xitong;
	private List<XitongMessage> hdMessage;
	private MessageAdapter adapter;
	private MessageAdapter acadapter;
	private ImageView img_xt;
	private ImageView img_hd;
	private List<XitongMessage> xtMessage;
	private boolean run;
	private int int_sys;
	private int int_notice;
	private SharedPreferences sp;
	private Thread thread;
	
	/**
	 * Created on the main thread, so connectWeb runs on the UI thread when the polling thread
	 * posts here, which lets it change img_xt and img_hd.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkpoint= new Handler(){
		public void handleMessage(android.os.Message msg){
			try {
				connectWeb();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private boolean sys_point=true;
	private boolean notice_point=true;
	/**
	 * Sends request "5004" and updates the dots only when the response is non-empty, not a session
	 * or location response, and passes judgeResult. In any other case the dots keep their state.
	 * It reads sp, so it must not run before onResume assigns it.
	 */
	private void connectWeb() throws Exception{
		Map<String, String> map_login = new HashMap<String, String>();
		map_login.put("params", Base64.encode(StringFactory.connectstr_NOINPUT("5004")));
		String result = HttpUtils_login.submitPostData(map_login, "utf-8",
				"user.do");
		if (!result.equals("")) {
			boolean b = StringFactory.judgeSession(Base64.decode(result));
			if (!b) {
				b = StringFactory.judgeLocation(Base64.decode(result));
				if (!b) {
					b = StringFactory.judgeResult(Base64.decode(result));
					if (b) {
						JSONObject obj = new JSONObject(Base64.decode(result));
						int_sys = obj.getInt("sys");
						int_notice = obj.getInt("notice");
						if (sp.getInt("int_sys", 0) == int_sys) {
							sys_point=false;
						} else {
							if (int_sys!=0) {
								sys_point=true;
							}else{
								sys_point=false;
							}
						}
						// A dot shows only when the stored count differs and the new count is
						// nonzero. For example, stored 3 and server 5 shows the dot, while stored
						// 3 and server 0 shows none.
						if (sp.getInt("int_notice", 0) == int_notice) {
							notice_point=false;
						} else {
							if (int_notice!=0) {
								notice_point=true;
							}else{
								notice_point=false;
							}
						}
						if (sys_point) {
							img_xt.setBackgroundResource(R.drawable.img_point);
						}else{
							img_xt.setBackgroundResource(R.drawable.touming);
						}
						if (notice_point) {
							img_hd.setBackgroundResource(R.drawable.img_point);
						}else{
							img_hd.setBackgroundResource(R.drawable.touming);
						}
					}
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		// getData must come before initView because initView attaches adapter and acadapter. If a
		// fetch fails, that adapter stays null and its list shows nothing.
		getData();
		if (thread!=null) {
			run=true;
		}else{
			thread = new Thread() {
				public void run() {
					// The loop ends when onDestroy interrupts the thread. Pausing only clears run,
					// so ticks are skipped while the thread keeps sleeping.
					while (true) {
						if (run) {
							android.os.Message msg = new android.os.Message();
							checkpoint.sendMessage(msg);
						}
						try {
							sleep(1000 * 60 * 5);// 5分钟检查一次新消息
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			thread.start();
		}
		initView();
	}
	@SuppressLint({ "CutPasteId", "InflateParams" })
	private void initView() {
		Button back=(Button)findViewById(R.id.me_message_back);
		lv_huodong=(ListView) findViewById(R.id.lv_huodong);
		lv_xitong=(ListView) findViewById(R.id.lv_xitong);
		View v_xt=LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		final TextView tv_xt=(TextView)v_xt.findViewById(R.id.tab_label);
		img_xt=(ImageView)v_xt.findViewById(R.id.img_t_mes);
		tv_xt.setText("系统消息");
		tv_xt.setTextColor(getResources().getColor(R.color.blue));
		
		View v_hd=LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		final TextView tv_hd=(TextView)v_hd.findViewById(R.id.tab_label);
		img_hd=(ImageView)v_hd.findViewById(R.id.img_t_mes);
		tv_hd.setText("优惠券");
		tv_hd.setText("活动消息");
		tv_hd.setTextColor(getResources().getColor(R.color.gray));
		
		TabHost host=(TabHost) findViewById(R.id.tabhost_message);
		//启动设置
		host.setup();
		//添加第一个标签
		TabHost.TabSpec one=host.newTabSpec("系统消息").setIndicator(v_xt).setContent(R.id.tab_xt);
		//添加第二个标签
		TabHost.TabSpec two=host.newTabSpec("活动消息").setIndicator(v_hd).setContent(R.id.tab_hd);
		//添加目标
		host.addTab(one);
		host.addTab(two);
		lv_xitong.setAdapter(adapter);
		lv_huodong.setAdapter(acadapter);
		// Tab ids are the tags given to newTabSpec, so renaming one means changing both places.
		// Opening a tab clears its dot and stores the current count as already seen.
		host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("系统消息")) {
					tv_xt.setTextColor(getResources().getColor(R.color.blue));
					tv_hd.setTextColor(getResources().getColor(R.color.gray));
					sys_point=false;
					img_xt.setBackgroundResource(R.drawable.touming);
					sp.edit().putInt("int_sys", int_sys).commit();
				}else {
					notice_point=false;
					img_hd.setBackgroundResource(R.drawable.touming);
					sp.edit().putInt("int_notice", int_notice).commit();
					tv_xt.setTextColor(getResources().getColor(R.color.gray));
					tv_hd.setTextColor(getResources().getColor(R.color.blue));
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Fetches activity messages ("active") and then system messages ("notice"), both from
	 * login.do. An empty first response also skips the second fetch. On an expired session it logs
	 * in again once and resends. A location response opens Login and finishes.
	 */
	private void getData(){
		// 初始化活动消息
		try {
			
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("params", Base64.encode(StringFactory.connectstr_NOINPUT("active")));
			String result = HttpUtils_login.submitPostData(requestParams,
					"utf-8", "login.do");
			if (result.equals("")) {
				Tool.showToast(this, "活动消息获取失败，请检查您的网络连接。");
			}else{
				boolean s=StringFactory.judgeSession(Base64.decode(result));
				if (s) {
					 boolean l= Tool.doLogin(this);
					if (l) {
						result = HttpUtils_login.submitPostData(requestParams,
								"utf-8", "login.do");
					}else {
						Tool.showToast(this, getString(R.string.timeover_error));
						Intent intent=new Intent(this,Login.class);
						startActivity(intent);
						this.finish();
					}
				} 
				boolean loc=StringFactory.judgeLocation(Base64.decode(result));
				if(loc){
					Tool.showToast(this, getString(R.string.Location_error));
					Intent intent=new Intent(this,Login.class);
					startActivity(intent);
					this.finish();
				}else{
					hdMessage=MessageTools.getXTMessage(Base64.decode(result));
					acadapter = new MessageAdapter(this, hdMessage);
				}
				
				// 初始化系统消息
				requestParams = new HashMap<String, String>();
				requestParams.put("params", Base64.encode(StringFactory.connectstr_NOINPUT("notice")));
				result = HttpUtils_login.submitPostData(requestParams,
						"utf-8", "login.do");
				if (result.equals("")) {
					Tool.showToast(this, "系统消息获取失败，请检查您的网络连接。");
				}else{
					boolean b = StringFactory.judgeSession(Base64.decode(result));
					if (b) {
						boolean l = Tool.doLogin(this);
						if (l) {
							result = HttpUtils_login.submitPostData(requestParams,
									"utf-8", "login.do");
						}else {
							Tool.showToast(this, getString(R.string.timeover_error));
							Intent intent=new Intent(this,Login.class);
							startActivity(intent);
							this.finish();
						}
					} 
					boolean loca=StringFactory.judgeLocation(Base64.decode(result));
					if(loca){
						Tool.showToast(this, getString(R.string.Location_error));
						Intent intent=new Intent(this,Login.class);
						startActivity(intent);
						this.finish();
					}else{
						xtMessage=MessageTools.getXTMessage(Base64.decode(result));
						adapter = new MessageAdapter(this, xtMessage);
						
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// sp is first assigned here, not in onCreate. The polling thread started in onCreate sends
		// nothing until run is set true below.
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		run = true;
		try {
			connectWeb();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling ticks while the screen is in the background.
		run = false;

	}
	@Override
	protected void onDestroy() {
		thread.interrupt();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
		KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}
	
}
