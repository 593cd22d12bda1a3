/*
 * Wallet screen with two tabs, one for the user's balances and one listing coupons. When created
 * it asks the server for the balance (command 5001) through NettyClient. Only after that reply has
 * been shown does it ask for coupons (command 6001), so the two requests run one after the other.
 * Replies come back as broadcasts with action BC_Qianbao, and the receiver hands each JSON reply
 * to showMoney or update on the UI thread according to its command field. The buttons open the
 * recharge, withdrawal, frozen-money detail, asset detail and help screens.
 */
package com.m3.activity.me.wallet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.YouhuiquanAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.User;
import com.m3.pojo.YouhuiQuan;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
public class Qianbao extends BaseActivity {

	// Static handle to the live instance, set in onCreate and cleared in onDestroy, so it is null
	// while no wallet screen exists.
	public static Context s_context;
	private BroadcastReceiver bcReceiver;

	private TextView tv_num;
	private TextView tv_frozen;
	private TextView tv_use;

	private ListView lv_youhui;
	private ArrayList<YouhuiQuan> list;

	private ImageView img_yhq, img_zh_mes;
	// Available balance as text formatted by showMoney; passed to the withdrawal screen as the
	// extra "used" and null until the 5001 reply has been handled.
	private String usedmoney;

	// Assigned only in onResume, so the asset-row click and the tab listener that write through it
	// rely on onResume having run first.
	private SharedPreferences sp;
	private int int_coupon;
	private int int_money;
	private YouhuiquanAdapter adapter;

	private Button bt_tixian;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qianbao);
		s_context = this;
		AppConstant.s_context = this;
		// The receiver is registered before load sends the request, so the reply always has a
		// listener.
		regBroadcast();
		initView();

		load();
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					public void run() {
						// An empty or missing reply is reported to the user as a network error.
						if (result == null || result.equals("")) {
							Tool.showToast(Qianbao.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject jo = new JSONObject(result);
							String command = jo.getString("command");
							// The balance reply also triggers the coupon request, which is what
							// chains the 6001 query after the 5001 one.
							if (command.equals("5001")) {
								showMoney(result);
								getYHQ();
							} else if (command.equals("6001")) {
								update(result);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Qianbao");
		// From Android 13 a runtime receiver must declare whether it is exported; registering it
		// as not exported keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	// Decodes the Base64 object of a 5001 reply into a User, clamps negative balances to zero and
	// shows them with two decimals. For example, frozen 5 and money 2.5 show as "5.00", "2.50" and
	// a total of "7.50", and a frozen value of -1 shows as "0.00". Because clamping happens before
	// the sum, the total is never below either part.
	private void showMoney(String result) {

		try {
			if (result != null && !result.equals("")) {
				JSONObject jo = new JSONObject(result);
				String object = jo.getString("object");
				user = MessageTools.getMine(Base64.decode(object));
				DecimalFormat df = new DecimalFormat("0.00");
				Double frozen_money = new Double(user.getFrozen_money());
				Double money = new Double(user.getMoney());
				if (frozen_money < 0) {
					frozen_money = 0.00;
				}
				if (money < 0) {
					money = 0.00;
				}
				usedmoney = df.format(money).toString();
				String fmon = df.format(frozen_money).toString();
				tv_frozen.setText(fmon);
				tv_use.setText(usedmoney);
				tv_num.setText(df.format(frozen_money + money));
				// With nothing available, the withdrawal button is grayed out and made
				// unclickable.
				if (money == 0) {
					bt_tixian.setBackgroundResource(R.drawable.yanzhengma_gray);
					bt_tixian.setClickable(false);
				} else {
					bt_tixian.setBackgroundResource(R.drawable.set_btnbackground);
				}

			} else {
				Tool.showToast(this, getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Builds the coupon rows from a 6001 reply. A coupon is shown as active only if its expiry day
	// has not passed and its used flag is not "1"; otherwise it gets the gray background and the
	// used stamp.
	private void update(String result) {
		// 6001 查询用户所拥有的优惠券
		if (result.equals("")) {
			Tool.showToast(this, "优惠券信息获取失败，请检查您的网络连接。");
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String object = jo.getString("object");
				list = MessageTools.getShangjin(Base64.decode(object));
				Date now = new Date();
				long time = now.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				for (int i = 0; i < list.size(); i++) {
					// 有效期截止到当天 23:59:59
					Date yhdate = sdf.parse(list.get(i).getDate());
					// Without these three calls the parsed date would sit at midnight, so a coupon
					// dated today would already count as expired when compared with the current
					// time.
					yhdate.setHours(23);
					yhdate.setMinutes(59);
					yhdate.setSeconds(59);
					if (yhdate.getTime() >= time
							&& !list.get(i).getUsed().equals("1")) {
						list.get(i).setBackground(R.drawable.yhq);
						list.get(i).setStamp(R.drawable.touming);
					} else {
						list.get(i).setBackground(R.drawable.youhuigray);
						list.get(i)
								.setStamp(R.drawable.youhuiquanunuesd);

					}
					// Type "4" coupons get a fixed description in place of whatever the server
					// sent.
					if (list.get(i).getType().equals("4")) {
						list.get(i).setDiscribe("注册奖励\n(仅需支付0.01元)");
					}
					// The prefix is added only after the date has been parsed above, since the
					// prefixed text no longer matches yyyy-MM-dd.
					list.get(i).setDate("有效期至 " + list.get(i).getDate());
				}
				adapter = new YouhuiquanAdapter(list, Qianbao.this);
				lv_youhui.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// Binds the views, builds both tab indicators from the tabmini layout with their own labels
	// and colours, and wires every button; it only registers listeners and sends no request.
	@SuppressLint({ "CutPasteId", "InflateParams", "UseValueOf",
			"SimpleDateFormat" })
	private void initView() {
		Button qianbao_back = (Button) findViewById(R.id.qianbao_back);

		tv_num =  (TextView) findViewById(R.id.money_num);
		tv_frozen = (TextView) findViewById(R.id.fromoney);
		tv_use =  (TextView) findViewById(R.id.usemoney);

		img_zh_mes = (ImageView) findViewById(R.id.img_zh_mes);
		Button bt_chongzhi =  (Button) findViewById(R.id.putmoney);
		bt_tixian =  (Button) findViewById(R.id.takecash);
		Button shuoming =  (Button) findViewById(R.id.bt_shuoming);
		lv_youhui =  (ListView) findViewById(R.id.lv_youhuiquan);

		LinearLayout zc_xq =  (LinearLayout) findViewById(R.id.zc_xaingqing);
		RelativeLayout frozen_xq =  (RelativeLayout) findViewById(R.id.rela_frozenmoney);
		// 自定义tabhost
		// 账户信息tabhost自定义布局
		LayoutInflater inflater = LayoutInflater.from(Qianbao.this);
		View zhanghu = inflater.inflate(R.layout.tabmini, null);
		final TextView tv_zhanghu = (TextView) zhanghu
				.findViewById(R.id.tab_label);
		tv_zhanghu.setText("账户信息");
		tv_zhanghu.setTextColor(getResources().getColor(R.color.blue));
		// 优惠券tabhost自定义布局
		View youhui = inflater.inflate(R.layout.tabmini, null);
		final TextView tv_youhui = (TextView) youhui.findViewById(R.id.tab_label);
		img_yhq =  (ImageView) youhui.findViewById(R.id.img_t_mes);
		tv_youhui.setText("优惠券");
		tv_youhui.setTextColor(getResources().getColor(R.color.gray));

		// tabhost初始化及事件代码

		TabHost tabhost =  (TabHost) this.findViewById(R.id.tabhost_money);
		tabhost.setup();
		// These tab tags are the strings onTabChanged compares against, so renaming a tag here has
		// to be matched there.
		tabhost.addTab(tabhost.newTabSpec("账户信息").setIndicator(zhanghu)
				.setContent(R.id.tab_zh));
		tabhost.addTab(tabhost.newTabSpec("优惠券").setIndicator(youhui)
				.setContent(R.id.tab_yh));
		frozen_xq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Qianbao.this, TaskMoney.class);
				startActivity(it);
			}
		});
		zc_xq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_zh_mes.setBackgroundResource(R.drawable.touming);
				// commit writes synchronously, so int_money is stored before the asset detail
				// screen starts.
				sp.edit().putInt("int_money", int_money).commit();
				Intent it = new Intent(Qianbao.this, ZiChanShow.class);
				startActivity(it);
			}
		});
		shuoming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Qianbao.this, QianbaoFaQ.class);
				startActivity(it);
			}
		});
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {

				if (tabId.equals("账户信息")) {
					tv_youhui.setTextColor(getResources().getColor(R.color.gray));

					tv_zhanghu.setTextColor(getResources().getColor(R.color.blue));
				} else {
					// Selecting the coupon tab clears its badge image and stores int_coupon, the
					// same way the asset row handles int_money.
					img_yhq.setBackgroundResource(R.drawable.touming);
					sp.edit().putInt("int_coupon", int_coupon).commit();

					tv_youhui.setTextColor(getResources().getColor(R.color.blue));

					tv_zhanghu.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		});
		// 充值、提现按钮
		bt_chongzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Qianbao.this, Chongzhi.class);
				startActivity(it);
			}
		});

		bt_tixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Qianbao.this, Tixian.class);
				// Hands over the formatted available balance, which is null if the button is
				// tapped before the 5001 reply arrives.
				it.putExtra("used", usedmoney);
				startActivity(it);
			}
		});

		// 返回
		qianbao_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
	protected void onResume() {
		super.onResume();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

	}

	protected void onPause() {
		super.onPause();

	}

	// Sends the balance query: the connectstr_NOINPUT payload for 5001 is Base64-encoded into
	// "object", wrapped with type 105, the token and the user id, and written with
	// AppConstant.conn appended; the answer arrives later through the broadcast.
	@SuppressLint({ "UseValueOf", "SimpleDateFormat" })
	private void load() {

		String s = StringFactory.connectstr_NOINPUT("5001");
		try {
			s = Base64.encode(s);
			JSONObject jo = new JSONObject();
			jo.put("type", "105");
			jo.put("command", "5001");
			jo.put("token", AppConstant.userTOKEN);
			jo.put("user_id", AppConstant.userID);
			jo.put("object", s);
			NettyClient.sendMsg((jo.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Uses the same envelope as load but with type 109 and command 6001; the list is reset to
	// empty here and replaced when update handles the reply.
	private void getYHQ() {
		list = new ArrayList<YouhuiQuan>();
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

	// The null check covers a destroy that happens before regBroadcast ran; unregistering stops
	// replies from reaching a finished screen.
	protected void onDestroy() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		s_context = null;
		super.onDestroy();
	}

	// Back finishes the activity on key-down and consumes the event; other keys get the default
	// handling.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
