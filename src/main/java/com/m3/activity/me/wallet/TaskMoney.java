/*
 * Bounty detail screen that requests the user's bounty tasks with command 4012 as soon as its
 * views are bound. When the reply arrives it shows the total and a task list. The reply comes back
 * as a broadcast with action BC_TaskMoney, whose receiver parses it on the UI thread and passes
 * 4012 replies to showMoney. The total and the list both come from the same Base64-decoded object.
 */
package com.m3.activity.me.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.TaskMoneyAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Task;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskMoney extends BaseActivity {

	/**
	 * Set to the live instance in onCreate and cleared in onDestroy.
	 */
	public static Context s_context;
	private BroadcastReceiver bcReceiver;
	private TextView total_money;
	private ListView lv_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shangjinxiangqing);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = this;
		// Registered before initView sends the request, so the reply has a listener.
		regBroadcast();
		initView();
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(TaskMoney.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject jo = new JSONObject(result);
							String command = jo.getString("command");
							if (command.equals("4012")) {
								showMoney(result);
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
		intentToReceiveFilter.addAction("BC_TaskMoney");
		// From Android 13 the exported flag is required; not exported keeps broadcasts from other
		// apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	/**
	 * Decodes the reply's object twice: once as JSON to read the total from its money field, and
	 * once through MessageTools.getMoneyTask for the task rows. An empty reply or an empty object
	 * gives a network-error toast and leaves the views unchanged.
	 */
	private void showMoney(String result) {

		try {
			if (result.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
			} else {
				JSONObject jo = new JSONObject(result);
				String ob_s = jo.getString("object");
				if (ob_s.equals("")) {
					Tool.showToast(this, getString(R.string.neterror));
				} else {
					String ob = Base64.decode(ob_s);
					jo = new JSONObject(ob);

					total_money.setText(jo.getString("money"));
					List<Task> task_list = MessageTools.getMoneyTask(Base64
							.decode(ob_s));
					TaskMoneyAdapter adapter = new TaskMoneyAdapter(this, task_list);
					lv_money.setAdapter(adapter);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button back =  (Button) findViewById(R.id.bt_taskmoney_back);
		total_money =  (TextView) findViewById(R.id.task_totalmoney);
		lv_money =  (ListView) findViewById(R.id.sj_list);

		// The request goes out here rather than in onResume, so it is sent once per creation. It
		// uses envelope type 106 with command 4012, and its payload is Base64-encoded like the
		// other wallet requests.
		try {
			String object = StringFactory
					.connectstr_NOINPUT("4012");
			object = Base64.encode(object);

			JSONObject jo = new JSONObject();
			jo.put("type", "106");
			jo.put("command", "4012");
			jo.put("token", AppConstant.userTOKEN);
			jo.put("user_id", AppConstant.userID);
			jo.put("object", object);
			NettyClient.sendMsg((jo.toString() + AppConstant.conn).getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Unregisters the receiver so no reply reaches a destroyed screen, then clears s_context
	 * before the superclass call.
	 */
	protected void onDestroy() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		s_context = null;
		super.onDestroy();
	}

	/**
	 * Back on key-down finishes the screen and consumes the event; other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
