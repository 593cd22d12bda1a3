/*
 * Shows another user's profile and the reviews they received, loaded page by page from the server.
 * onCreate sends a command 5009 request for the user id passed in the intent. The reply, delivered
 * through the BC_Userpage broadcast, fills the counts and the User, and only then builds the list
 * and asks for the first review page. Review pages are requested under command 4018 from a
 * background thread, and each reply goes through handler, which replaces the list on refresh (what
 * 0) or appends to it on load-more (what 1).
 */
package com.m3.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.UsermsgAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Pingjia;
import com.m3.pojo.User;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.AutoListView;
import com.sky.netty.NettyClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPage extends BaseActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	private AutoListView lv_user;
	private User user;
	private UsermsgAdapter adapter;
	private String userid;
	/**
	 * Review total from the latest 4018 reply; it is static, so other code can read it as
	 * UserPage.pjcount.
	 */
	public static String pjcount = "0";
	private BroadcastReceiver bcReceiver;
	private String taskcount = "0";
	private String reviewcount = "0";
	/**
	 * Mode of the pending page request, 0 for refresh and 1 for load-more; changeList tags the
	 * reply with it. It starts at 0, which matches the first loadData(0).
	 */
	private int what;
	private boolean time;
	/**
	 * Backing list handed to the adapter; handler replaces or extends its contents in place.
	 */
	private List<Pingjia> pingjia = new ArrayList<Pingjia>();// 存放评价列表
	/**
	 * Page number sent with 4018: refresh sets it to 1 and each load-more adds one, so a refresh
	 * followed by two loads asks for pages 1, 2 and 3.
	 */
	private int flag = 0;
	public static Context s_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermessage);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = this;
		regBroadcast();
		// The id of the user being shown comes from the launching intent and must be read before
		// getUserInfo builds its request.
		userid = getIntent().getStringExtra("id");
		// getUserInfo only sends the request and returns an empty User; the real one is assigned
		// in showUser.
		user = getUserInfo();
	}

	/**
	 * Routes BC_Userpage replies by command on the UI thread: 5009 goes to showUser and 4018 goes
	 * to changeList.
	 */
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(UserPage.this,
									getString(R.string.neterror));
							return;
						}
						try {
							JSONObject obj = new JSONObject(result);
							String command = obj.getString("command");
							if (command.equals("5009")) {
								showUser(result);
							} else if (command.equals("4018")) {
								changeList(result);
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
		intentToReceiveFilter.addAction("BC_Userpage");
		this.registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	/**
	 * Decodes the review page and count from the object field and hands the list to handler,
	 * tagged with the current what; an empty object sends an empty list.
	 */
	private void changeList(String result) {
		List<Pingjia> pjlist = new ArrayList<Pingjia>();
		try {
			if (result.equals("")) {
				Tool.showToast(this, "未能获取Ta收到的评价，请检查您的网络连接。");
			}
			JSONObject mobj = new JSONObject(result);
			String info = mobj.getString("object");
			if (info.equals("")) {
				Tool.showToast(this, "未能获取Ta收到的评价，请检查您的网络连接。");
			} else {
				JSONObject obj = new JSONObject(Base64.decode(info));
				pjcount = obj.getString("count");
				pjlist = MessageTools.getPingjia(Base64.decode(info));
			}

			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = pjlist;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			// a reply it cannot read still ends the refresh or the load
			handler.sendMessage(handler.obtainMessage(what, pjlist));
		}
	}

	/**
	 * Handles the 5009 reply. It reads task_count and review_count, parses the User, and then
	 * calls initView, so the list and the first page request exist only after this reply.
	 */
	private void showUser(String result) {
		try {
			if (result != null && !result.equals("")) {
				JSONObject obj = new JSONObject(result);
				String info = obj.getString("object");
				if (info.equals("")) {
					Tool.showToast(this, "用户信息获取失败，请检查您的网络连接。");
				} else {
					obj = new JSONObject(Base64.decode(info));
					taskcount = obj.getString("task_count");
					reviewcount = obj.getString("review_count");
					user = MessageTools.getInfo(Base64.decode(info));
					initView();
				}
			} else {
				Tool.showToast(this, getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		lv_user = (AutoListView) findViewById(R.id.lv_usermsg);
		Button back = (Button) findViewById(R.id.bt_usermsg_back);

		// The adapter receives the counts and the user read in showUser.
		adapter = new UsermsgAdapter(this, pingjia, user, taskcount, reviewcount);
		lv_user.setAdapter(adapter);

		lv_user.setOnRefreshListener(this);
		lv_user.setOnLoadListener(this);
		// Requests the first review page once the list exists.
		loadData(0);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends the 5009 request (type 105, with the current token and user id), carrying the shown
	 * user's id; the reply arrives asynchronously.
	 */
	private User getUserInfo() {
		User user = new User();
		String jsonstr = StringFactory.connectstr_getUserInfo(userid);
		try {
			String obstr = Base64.encode(jsonstr);
			JSONObject obj = new JSONObject();
			obj.put("type", "105");
			obj.put("command", "5009");
			obj.put("token", AppConstant.userTOKEN);
			obj.put("user_id", AppConstant.userID);
			obj.put("object", obstr);;
			NettyClient.sendMsg((obj.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Runs on the main looper, where the list views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("UseValueOf")
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Tool.showToast(UserPage.this,
						UserPage.this.getString(R.string.Location_error));
			} else {
				List<Pingjia> pingjias = (List<Pingjia>) msg.obj;

				// An empty page shows the timeout toast once, and only while time is true.
				if (pingjias.size() == 0 && time) {
					Tool.showToast(UserPage.this,
							UserPage.this.getString(R.string.timeover_error));
					time = false;
				}
				// Case 0 replaces the reviews and ends the pull-to-refresh; case 1 appends to them
				// and ends the load-more.
				switch (msg.what) {
				case 0:// 刷新
					lv_user.onRefreshComplete();
					pingjia.clear();
					pingjia.addAll(pingjias);
					break;
				case 1:// 加载更多
					lv_user.onLoadComplete();
					pingjia.addAll(pingjias);
					break;
				}
				// The size of the last page tells AutoListView how many rows that request
				// returned.
				lv_user.setResultSize(pingjias.size());
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Sends the request from a new thread after a 700 ms pause; the reply comes back through the
	 * broadcast, not through this thread.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getData(what);
			}
		}).start();
	}

	/**
	 * Advances flag, then sends the 4018 request (type 106) for that page. It returns a new empty
	 * list, because the page itself arrives through changeList.
	 */
	public List<Pingjia> getData(int what) {
		List<Pingjia> pingjia = new ArrayList<Pingjia>();
		if (what == 1) {
			flag++;
		} else {
			flag = 1;
		}
		try {
			String jsonstr = StringFactory.connectstr_getUserPingjia(flag, userid);
			String objstr = Base64.encode(jsonstr);
			JSONObject obj = new JSONObject();
			obj.put("type", "106");
			obj.put("command", "4018");
			obj.put("token", AppConstant.userTOKEN);
			obj.put("user_id", AppConstant.userID);
			obj.put("object", objstr);;
			NettyClient.sendMsg((obj.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pingjia;
	}

	/**
	 * Pull-up load-more: sets what to 1 before loading, so the reply is appended.
	 */
	@Override
	public void onLoad() {
		this.what = 1;
		loadData(what);
	}

	/**
	 * Pull-down refresh: what 0 resets flag to page 1, and the reply replaces the list.
	 */
	@Override
	public void onRefresh() {
		this.what = 0;
		loadData(what);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the BC_Userpage receiver before the superclass teardown.
		if (bcReceiver != null)
			unregisterReceiver(bcReceiver);
		super.onDestroy();
	}
}
