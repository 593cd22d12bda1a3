/*
 * Runs the feedback screen. The typed text is checked for emptiness and length, then sent as a
 * command 2002 request through NettyClient. The reply arrives as a "BC_Feedback" broadcast and is
 * routed by its "command" field on the UI thread. feedback then either shows a failure toast, or
 * opens FeedOver and closes this screen.
 */
package com.m3.activity.me.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 意见反馈
 */
public class FeedBack extends BaseActivity {
	/**
	 * Static reference set in onCreate, together with AppConstant.s_context.
	 */
	public static Context s_context;
	private BroadcastReceiver bcReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		s_context = this;
		AppConstant.s_context = this;
		regBroadcast();
		initView();
	}
	// 注册广播
		private void regBroadcast() {
			bcReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String result = intent.getStringExtra("response");
					/* 此方法里面可以更新UI */
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty reply only shows the network-error toast; the parse below
							// then fails and is caught.
							if (result == null || result.equals("")) {
								Tool.showToast(FeedBack.this,
										getString(R.string.neterror));
							}
							try {
								JSONObject jo = new JSONObject(result);
								String command = jo.getString("command");
								// Only replies for command 2002 reach feedback; any other command
								// is ignored.
								if (command.equals("2002")) {
									feedback(result);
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
			intentToReceiveFilter.addAction("BC_Feedback");
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
		private void feedback(String result) {
			try {
				if(result.equals("")){
					Tool.showToast(this, getString(R.string.neterror));
				}else{
					JSONObject jo=new JSONObject(result);
					// If the "object" key is absent, getString throws into the catch and no toast
					// appears.
					String object=jo.getString("object");
					if(object.equals("")){
						Tool.showToast(this, getString(R.string.neterror));
					}else {
						// The object is Base64 text, and judgeResult on its decoded form decides
						// between the failure toast and the success screen.
						boolean judgeResult = StringFactory
								.judgeResult(Base64.decode(object));
						if(!judgeResult)
						{
							Tool.showToast(this, "反馈内容提交失败");
							
						}else {
							// On success this screen finishes after starting FeedOver, so backing
							// out of FeedOver does not return here.
							Intent intent=new Intent(this, FeedOver.class);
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
		Button back=(Button) findViewById(R.id.feedcack_back);
		final EditText et_feed=(EditText) findViewById(R.id.et_feed);
		Button bt_feed=(Button) findViewById(R.id.but_feed);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_feed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty because the text is trimmed first.
				if (TextUtils.isEmpty(et_feed.getText().toString().trim())) {
					Tool.showToast(FeedBack.this, "请您先输入文字!");
				} else {
					// The limit uses the trimmed length: 299 characters pass and 300 are rejected.
					// The untrimmed text is what gets sent.
					if (et_feed.getText().toString().trim().length() < 300) {
						String code = StringFactory
								.connectstr_Feedback(et_feed.getText().toString());
						try {
							String encode = Base64.encode(code);
							JSONObject all = new JSONObject();
							// Same envelope as the other settings requests: type 107, command
							// 2002, token and user id from AppConstant, followed by
							// AppConstant.conn.
							all.put("type", "107");
							all.put("command", "2002");
							all.put("token", AppConstant.userTOKEN);
							all.put("user_id", AppConstant.userID);
							all.put("object", encode);
							StringBuffer buffer = new StringBuffer(all
									.toString());
							buffer.append(AppConstant.conn);
							NettyClient.sendMsg(buffer.toString().getBytes());
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Tool.showToast(FeedBack.this, "请将字数减少到为300字以内。");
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
		super.onDestroy();
	}
}
