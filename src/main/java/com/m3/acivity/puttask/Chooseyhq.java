/*
 * Lists the user's coupons that can still be used and hands the chosen one back through static
 * fields in AppConstant. onCreate sends command 6001 over NettyClient. The reply comes back as a
 * BC_Chooseyhq broadcast, is handled on the UI thread, and update filters the decoded list into
 * the adapter's backing list. Tapping a row stores the coupon's id, its whole-number amount and
 * its type, then finishes; the "none" button stores the cleared values instead. The calling screen
 * reads these fields when it resumes.
 */
package com.m3.acivity.puttask;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.YouhuiquanAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.YouhuiQuan;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 选择优惠券（Payfixmoney、Paymoney打开）。只列出可用的优惠券（未过期且未使用）。选择结果放在
 * AppConstant.youhuiquanid/youhuiquanname/youhuiquantype，调用方在onResume时读取；
 * “不使用优惠券”放回""/"0"/null。
 */
@SuppressLint("SimpleDateFormat")
public class Chooseyhq extends BaseActivity {
	/**
	 * Cleared in onDestroy only while it still points at this instance, so a newer Chooseyhq's
	 * reference survives an older one being destroyed.
	 */
	public static Context s_context;
	private BroadcastReceiver bcReceiver;
	private ListView lv_yhq;
	/**
	 * The adapter holds this same list object, so update clears and refills it in place rather
	 * than replacing it, then calls notifyDataSetChanged.
	 */
	private ArrayList<YouhuiQuan> list = new ArrayList<YouhuiQuan>();
	private YouhuiquanAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseyhq);
		s_context = this;
		AppConstant.s_context = this;
		initView();
		regBroadcast();
		// The request is sent after regBroadcast, so the receiver is already registered when the
		// 6001 reply arrives.
		getYHQ();
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.chooseyhq_back);
		Button bt_none = (Button) findViewById(R.id.bt_chooseyhq_none);
		lv_yhq = (ListView) findViewById(R.id.lv_chooseyhq);
		adapter = new YouhuiquanAdapter(list, this);
		lv_yhq.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_none.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstant.youhuiquanid = "";
				// The amount is "0" rather than empty because readers of this field parse it as an
				// integer.
				AppConstant.youhuiquanname = "0";
				AppConstant.youhuiquantype = null;
				finish();
			}
		});
		lv_yhq.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes list directly; this works because no header views are added
				// to the ListView.
				YouhuiQuan yhq = list.get(position);
				String name;
				try {
					// 支付界面用Integer.parseInt读取金额，所以只留整数部分，如"5.00"为"5"
					name = String.valueOf((int) Double.parseDouble(yhq.getMoney()));
				} catch (Exception e) {
					// Reached when the coupon's money is null or not numeric. Nothing is written
					// to AppConstant and the picker stays open.
					Tool.showToast(Chooseyhq.this, "该优惠券不可用");
					return;
				}
				// A null id becomes "", which the payment screen treats as "no coupon" because it
				// checks the id with TextUtils.isEmpty.
				AppConstant.youhuiquanid = yhq.getId() == null ? "" : yhq.getId();
				AppConstant.youhuiquanname = name;
				AppConstant.youhuiquantype = yhq.getType();
				finish();
			}
		});
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty or missing response is treated as a network failure.
						if (result == null || result.equals("")) {
							Tool.showToast(Chooseyhq.this,
									getString(R.string.neterror));
							return;
						}
						try {
							JSONObject jo = new JSONObject(result);
							String command = jo.getString("command");
							// Replies for any other command are ignored.
							if (command.equals("6001")) {
								update(jo.getString("object"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Chooseyhq");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	/*
	 * 6001 用户的优惠券：只留下可用的（有效期到当天23:59:59且未使用）
	 */
	private void update(String object) {
		if (object.equals("")) {
			Tool.showToast(this, "优惠券信息获取失败，请检查您的网络连接。");
			return;
		}
		ArrayList<YouhuiQuan> all = MessageTools.getShangjin(Base64.decode(object));
		// The current time is read once, so every coupon is compared against the same moment.
		long time = new Date().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		list.clear();
		for (int i = 0; i < all.size(); i++) {
			YouhuiQuan yhq = all.get(i);
			try {
				// 有效期截止到当天 23:59:59
				Date yhdate = sdf.parse(yhq.getDate());
				// These setters use the local time zone. A coupon dated on some day therefore
				// stays valid until 23:59:59 local time on that day.
				yhdate.setHours(23);
				yhdate.setMinutes(59);
				yhdate.setSeconds(59);
				// A coupon is dropped if its end-of-day time has passed or its used flag is "1".
				if (yhdate.getTime() < time || "1".equals(yhq.getUsed())) {
					continue;
				}
			} catch (Exception e) {
				// A coupon whose date is missing or not yyyy-MM-dd is dropped rather than shown.
				continue;
			}
			yhq.setBackground(R.drawable.yhq);
			yhq.setStamp(R.drawable.touming);
			if ("4".equals(yhq.getType())) {
				yhq.setDiscribe("注册奖励\n(仅需支付0.01元)");
			}
			// This rewrites the date for display, so it no longer parses afterwards. That is
			// harmless because each update call works on fresh objects from getShangjin.
			yhq.setDate("有效期至 " + yhq.getDate());
			list.add(yhq);
		}
		adapter.notifyDataSetChanged();
		// The toast is shown after the adapter refresh, so the list is already empty on screen
		// when it appears.
		if (list.size() == 0) {
			Tool.showToast(this, "暂无可用的优惠券");
		}
	}

	/*
	 * 获取优惠券 type=109 command=6001
	 */
	private void getYHQ() {
		String s = StringFactory.connectstr_NOINPUT("6001");
		try {
			s = Base64.encode(s);
			JSONObject jo = new JSONObject();
			jo.put("type", "109");
			jo.put("command", "6001");
			jo.put("token", AppConstant.userTOKEN);
			jo.put("user_id", AppConstant.userID);
			jo.put("object", s);
			NettyClient.sendMsg((jo.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		if (s_context == this) {
			s_context = null;
		}
		super.onDestroy();
	}
}
