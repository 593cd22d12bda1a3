/*
 * Collects the bounty for a new task and then publishes the task. The amount still due is the
 * bounty minus the coupon, minus the balance when the balance box is ticked. If anything is still
 * due, a WeChat Pay (1002) or Alipay (1005) top-up order is requested from the server and paid
 * through that SDK. After payment succeeds, or straight away when nothing is due, publish sends
 * the prepared 4019 message once; published then reads the new task id, and money2Task sends 1006
 * to move the bounty from the balance into the task. Every server reply arrives as a BC_PayMoney
 * broadcast and is dispatched by command. onResume refetches the balance and coupon (5001) every
 * time the screen returns.
 */
package com.m3.acivity.puttask;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.m3.activity.BaseActivity;
import com.m3.activity.MD5;
import com.m3.activity.R;
import com.m3.activity.SignUtils;
import com.m3.constant.AppConstant;
import com.m3.pojo.User;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付新任务的赏金，然后发布任务。PutTask打开，extras：money（赏金超出余额的部分，这里不用）、ttype（任务类型）、
 * picture（完整的4019发布报文，已带AppConstant.conn）；赏金总额是PutTask放在AppConstant.MONEY里的金额。
 * 余额不足的部分先用微信或支付宝充值到余额，然后发布任务（4019），再用1006把赏金从余额转入任务。
 */
@SuppressLint("UseValueOf")
public class Paymoney extends BaseActivity {
	// 支付宝
	// 商户PID
	public static String PARTNER = "";
	// 商户收款账号
	public static String SELLER = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	public static Context s_context;
	/**
	 * Set by pay from the server's order reply, and read by getOrderInfo.
	 */
	public static String OUT_TRADE_NO = "";
	private static String APP_ID = "";
	private TextView tv_paymoney;
	private TextView tv_payyue;
	private TextView tv_pay_youhui;
	private TextView tv_rele;
	private RadioButton rb_pay;
	private RadioButton rb_ali;
	private RadioButton rb_wxpay;
	private Button bt_pay;
	/**
	 * A whole-number string: showRelease and money2Task parse it with Integer.parseInt, which
	 * would throw on a value like "20.5".
	 */
	private String money;
	/**
	 * The complete 4019 frame. It is sent byte for byte, because it already ends with
	 * AppConstant.conn.
	 */
	private byte[] picture;
	/**
	 * The balance from the last 5001 reply; it is 0.0 when the money field can't be parsed.
	 */
	private double usemoney = 0.0;
	/**
	 * These three fields copy the coupon choice from AppConstant in update. YHQname must stay an
	 * integer string because it is subtracted with Integer.parseInt.
	 */
	private String YHQid = "";
	private String YHQname = "0";
	private String YHQtype = "";
	// 发布报文只发送一次
	private boolean publishing = false;
	private ProgressDialog dialog;
	private User user;
	private BroadcastReceiver bcReceiver;
	private IWXAPI msgApi;
	/**
	 * Filled in by genPayReq from the 1002 reply, then sent by sendPayReq.
	 */
	private PayReq req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		s_context = this;
		AppConstant.s_context = this;
		Intent intent = getIntent();
		// "ttype"（任务类型）已写在4019报文里，这里不再需要
		money = AppConstant.MONEY;
		picture = intent.getByteArrayExtra("picture");
		initView();
		regBroadcast();
		dialog = new ProgressDialog(this);
		dialog.setMessage("支付中...");
		dialog.setIndeterminate(true);
		// The dialog is not cancelable, so it stays up until a reply handler or payFailed
		// dismisses it.
		dialog.setCancelable(false);
	}

	/**
	 * 广播
	 */
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A missing or empty response only shows a toast; the dialog and the pay
						// button are left as they are.
						if (result == null || result.equals("")) {
							Tool.showToast(Paymoney.this,
									getString(R.string.neterror));
							return;
						}
						try {
							// 微信支付成功（WXPayEntryActivity）
							if (result.equals("puttask")) {
								publish();
							} else {
								JSONObject object = new JSONObject(result);
								String command = object.getString("command");
								// The 5001 reply refreshes the balance and coupon and redraws the
								// amounts.
								if (command.equals("5001")) {
									update(result);
								} else if (command.equals("1002")) {
									dealWX(result);
									// The dialog closes once the order reply has been handled.
									// Payment then continues in the WeChat or Alipay interface.
									dismissDialog();
								} else if (command.equals("1005")) {
									dealALI(result);
									dismissDialog();
								} else if (command.equals("4019")) {
									// 只处理本界面发出的发布报文的回复
									if (publishing) {
										published(result);
									}
								} else if (command.equals("1006")) {
									// The dialog is dismissed before takeMoney, because takeMoney
									// finishes this activity.
									dismissDialog();
									takeMoney(result);
								}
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
		intentToReceiveFilter.addAction("BC_PayMoney");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 支付或发布没有成功：可以再点支付，余额重新读取（充值可能已经到账） */
	private void payFailed() {
		// The button is re-enabled and the balance is refetched, since a top-up may already have
		// been credited even though publishing failed.
		dismissDialog();
		publishing = false;
		bt_pay.setClickable(true);
		getInfo();
	}

	/**
	 * Handles the 1002 reply by building a WeChat Pay request from the decoded order and launching
	 * WeChat. Every path re-enables the pay button.
	 */
	private void dealWX(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String object = jsonObject.getString("object");
			if (object.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
				bt_pay.setClickable(true);
			} else {
				boolean judge = StringFactory.judgeResult(Base64.decode(object));
				if (!judge) {
					Tool.showToast(this, "订单生成失败！请重试");
					bt_pay.setClickable(true);
				} else {
					JSONObject jsonObject2 = new JSONObject(Base64.decode(object));
					// A literal "null" or an empty id clears ORDER_ID instead of storing that
					// text.
					if (jsonObject2.getString("id").equals("null")
							|| jsonObject2.getString("id").equals("")) {
						AppConstant.ORDER_ID = "";
					} else {
						AppConstant.ORDER_ID = jsonObject2.getString("id");
					}
					// The order id, WXPUT_TYPE and the coupon choice are written to AppConstant
					// before WeChat is opened, because the WeChat result arrives outside this
					// method.
					AppConstant.WXPUT_TYPE = "puttask";
					AppConstant.youhuiquanname = YHQname;
					AppConstant.youhuiquanid = YHQid;
					AppConstant.youhuiquantype = YHQtype;
					genPayReq(Base64.decode(object));
					sendPayReq();
					bt_pay.setClickable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bt_pay.setClickable(true);
		}
	}

	/**
	 * Handles the 1005 reply. On success it leaves the button disabled and hands the order to pay;
	 * the Alipay handler or pay's catch block re-enables the button later.
	 */
	private void dealALI(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			String object = jsonobject.getString("object");
			if (object.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
				bt_pay.setClickable(true);
			} else {
				boolean judge = StringFactory.judgeResult(Base64.decode(object));
				if (!judge) {
					Tool.showToast(this, "订单获取失败");
					bt_pay.setClickable(true);
				} else {
					String decode = Base64.decode(object);
					JSONObject jsonObject = new JSONObject(decode);
					if (jsonObject.getString("id").equals("null")
							|| jsonObject.getString("id").equals("")) {
						AppConstant.ORDER_ID = "";
					} else {
						AppConstant.ORDER_ID = jsonObject.getString("id");
					}
					pay(jsonObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bt_pay.setClickable(true);
		}
	}

	/*
	 * 发布任务：发送PutTask做好的4019报文
	 */
	private void publish() {
		// Stops a second success signal or a repeated tap from sending 4019 twice while one is in
		// flight; payFailed clears the flag.
		if (publishing) {
			return;
		}
		// Without the prepared frame nothing can be published, so this is treated as a failed
		// attempt.
		if (picture == null) {
			Tool.showToast(this, "上传信息失败！请重试");
			payFailed();
			return;
		}
		publishing = true;
		dialog.setMessage("发布中...");
		if (!dialog.isShowing()) {
			dialog.show();
		}
		NettyClient.sendMsg(picture);
	}

	/*
	 * 4019 发布结果：成功后把赏金从余额转入新任务（1006）
	 */
	private void published(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String object = jsonObject.getString("object");
			if (object.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
				payFailed();
				return;
			}
			String decode = Base64.decode(object);
			if (!StringFactory.judgeResult(decode)) {
				Tool.showToast(this, "上传信息失败！请重试");
				payFailed();
			} else {
				// If the reply has no id or isn't a JSON object, task_id stays "" and the 1006
				// request is still sent.
				String task_id = "";
				try {
					task_id = new JSONObject(decode).optString("id", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				money2Task(task_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			payFailed();
		}
	}

	/*
	 * 赏金转入任务 type=108 command=1006：没有优惠券时type=1（新任务），有优惠券时type=3，
	 * money为扣除优惠券后从余额转出的金额，total_money为赏金总额
	 */
	private void money2Task(String task_id) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: money "20" with no coupon sends type 1 with "20.00". With coupon "5", left is
		// 15, so it sends "15.00" plus the coupon id and total "20.00". A 30 coupon on a bounty of
		// 20 is clamped to "0.00".
		int total = Integer.parseInt(money);
		String code;
		if (TextUtils.isEmpty(YHQid)) {
			code = StringFactory.connectstr_Money2Task(task_id, "1",
					df.format(total));
		} else {
			int left = total - Integer.parseInt(YHQname);
			if (left < 0) {
				left = 0;
			}
			code = StringFactory.connectstr_Money2TaskwithYHQ(task_id,
					df.format(left), YHQid, df.format(total));
		}
		try {
			Log.i("Main", "code:" + code);
			JSONObject object = new JSONObject();
			object.put("type", "108");
			object.put("command", "1006");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", Base64.encode(code));
			NettyClient.sendMsg((object.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 1006 赏金转入结果：任务已发布，两种结果都关闭PutTask和本界面
	 */
	private void takeMoney(String result) {
		// The task is already published at this point, so both outcomes close the screens. A
		// failed 1006 only means the bounty stays in the balance.
		try {
			JSONObject object = new JSONObject(result);
			String info = object.getString("object");
			boolean ok = !info.equals("")
					&& StringFactory.judgeResult(Base64.decode(info));
			if (ok) {
				Tool.showToast(this, "发布成功");
			} else {
				Tool.showToast(this, "赏金提取异常，你支付的赏金已存入余额");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The coupon choice is cleared so that the next task starts without one.
		AppConstant.youhuiquanid = "";
		AppConstant.youhuiquanname = "0";
		AppConstant.youhuiquantype = null;
		// 删除任务的本地图片
		if (AppConstant.NAMES != null) {
			for (int i = 0; i < AppConstant.NAMES.length; i++) {
				if (AppConstant.NAMES[i] != null) {
					// The result of delete is ignored; files that are already gone are skipped
					// silently.
					File file = new File(AppConstant.NAMES[i]);
					file.delete();
				}
			}
		}
		// PutTask is closed as well, so the user doesn't land back on the finished form.
		if (PutTask.instance != null) {
			PutTask.instance.finish();
		}
		finish();
	}

	/*
	 * 获取用户信息（余额）与所选优惠券
	 */
	private void update(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String object = jsonObject.getString("object");
			if (object.equals("")) {
				Tool.showToast(this, "账户余额获取失败，请检查您的网络连接。");
			} else {
				user = MessageTools.getMine(Base64.decode(object));
				try {
					// A null or non-numeric money value throws here and falls back to 0.0.
					usemoney = new Double(user.getMoney());
				} catch (Exception e) {
					usemoney = 0.0;
				}
				// The coupon is taken only when an id is set. A null name becomes "0", and no id
				// resets all three fields to the no-coupon values.
				if (!TextUtils.isEmpty(AppConstant.youhuiquanid)) {
					YHQid = AppConstant.youhuiquanid;
					YHQname = AppConstant.youhuiquanname == null ? "0"
							: AppConstant.youhuiquanname;
					YHQtype = AppConstant.youhuiquantype;
					tv_pay_youhui.setText("(" + YHQname + "元)");
				} else {
					YHQname = "0";
					YHQtype = "";
					YHQid = "";
					tv_pay_youhui.setText("");
				}
				ShowPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.pay_back);
		tv_paymoney = (TextView) findViewById(R.id.tv_paymoney);
		tv_payyue = (TextView) findViewById(R.id.tv_payyue);
		RelativeLayout rela_youhui = (RelativeLayout) findViewById(R.id.pay_youhui);
		tv_pay_youhui = (TextView) findViewById(R.id.tv_pay_youhui);
		RelativeLayout rela_yue = (RelativeLayout) findViewById(R.id.pay_yue);
		RelativeLayout rela_ali = (RelativeLayout) findViewById(R.id.pay_alipay);
		rb_ali = (RadioButton) findViewById(R.id.rb_alpay);
		rb_pay = (RadioButton) findViewById(R.id.rb_pay);
		tv_rele = (TextView) findViewById(R.id.tv_release);
		RelativeLayout rela_wechat = (RelativeLayout) findViewById(R.id.pay_wechart);
		rb_wxpay = (RadioButton) findViewById(R.id.rb_wxpay);
		bt_pay = (Button) findViewById(R.id.pay_ok);
		// The bounty is shown immediately; the balance and the amount due appear once the first
		// 5001 reply arrives.
		tv_paymoney.setText(money + "元");
		rela_youhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Paymoney.this, Chooseyhq.class);
				// No result is requested: Chooseyhq writes AppConstant, and onResume → getInfo →
				// update picks it up.
				startActivity(intent);
			}
		});
		rela_ali.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the box fires thirdParty, which enforces the choice rules.
				rb_ali.setChecked(!rb_ali.isChecked());
			}
		});
		rela_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rb_wxpay.setChecked(!rb_wxpay.isChecked());
			}
		});
		rela_yue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row toggles the balance box itself, so it has to recompute the amount due
				// explicitly.
				rb_pay.setChecked(!rb_pay.isChecked());
				showRelease();
			}
		});
		// 点击时按钮自己已经切换了选中状态，这里只重新计算
		rb_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRelease();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the screen discards the coupon choice.
				finish();
				AppConstant.youhuiquanid = "";
				AppConstant.youhuiquanname = "0";
				AppConstant.youhuiquantype = null;
			}
		});
		// 支付宝和微信只选一个；余额已够时都不选
		CompoundButton.OnCheckedChangeListener thirdParty = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// "0元" is the exact text showRelease writes when nothing is due. Any tick is then
				// undone; the inner setChecked(false) calls fire no further callback on boxes that
				// are already unchecked.
				if (tv_rele.getText().toString().equals("0元")) {
					if (isChecked) {
						Tool.showToast(Paymoney.this, "你的余额充足，请使用余额支付。");
					}
					rb_wxpay.setChecked(false);
					rb_ali.setChecked(false);
				} else if (isChecked) {
					(buttonView == rb_ali ? rb_wxpay : rb_ali).setChecked(false);
				}
			}
		};
		rb_ali.setOnCheckedChangeListener(thirdParty);
		rb_wxpay.setOnCheckedChangeListener(thirdParty);

		bt_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled at once to block double taps. Every branch that doesn't
				// go on to a reply handler re-enables it.
				bt_pay.setClickable(false);
				if (rb_ali.isChecked() || rb_wxpay.isChecked()) {
					// The charge is the displayed amount due, e.g. "12.50元" becomes "12.50".
					String price = tv_rele.getText().toString();
					if (!TextUtils.isEmpty(price)) {
						price = price.split("元")[0];
					}
					if (rb_wxpay.isChecked()) {
						dialog.setMessage("支付中...");
						dialog.show();
						String code = StringFactory.connectstr_GetWXOrder(
								getIp(), "发布任务", price);
						try {
							String encode = Base64.encode(code);
							JSONObject object = new JSONObject();
							object.put("type", "108");
							object.put("command", "1002");
							object.put("token", AppConstant.userTOKEN);
							object.put("user_id", AppConstant.userID);
							object.put("object", encode);
							NettyClient.sendMsg((object.toString() + AppConstant.conn)
									.getBytes());
							Log.i("Main", "发送微信支付请求");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						dialog.setMessage("支付中...");
						dialog.show();
						String code = StringFactory.connectstr_GetALIOrder(price);
						try {
							String encode = Base64.encode(code);
							JSONObject object = new JSONObject();
							object.put("type", "108");
							object.put("command", "1005");
							object.put("token", AppConstant.userTOKEN);
							object.put("user_id", AppConstant.userID);
							object.put("object", encode);
							NettyClient.sendMsg((object.toString() + AppConstant.conn)
									.getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// With no third-party method chosen, payment goes ahead only when the display
					// reads exactly "0元".
					if (!tv_rele.getText().toString().equals("0元")) {
						Tool.showToast(Paymoney.this, "您还需支付"
								+ tv_rele.getText().toString() + "。");
						bt_pay.setClickable(true);
						return;
					}
					// 余额和优惠券已经够了，直接发布
					publish();
				}
			}
		});
	}

	/*
	 * 获取用户个人信息 type=105 command=5001
	 */
	private void getInfo() {
		// Requests the user's info (5001); the reply is handled by update.
		String code = StringFactory.connectstr_NOINPUT("5001");
		try {
			String encode = Base64.encode(code);
			JSONObject object = new JSONObject();
			object.put("type", "105");
			object.put("command", "5001");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", encode);
			NettyClient.sendMsg((object.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ShowPage() {
		tv_payyue.setText("(可用" + usemoney + "元)");
		tv_paymoney.setText(money + "元");
		// The balance box is ticked whenever there is any balance, and unticked otherwise.
		if (usemoney > 0.0) {
			rb_pay.setChecked(true);
		} else {
			rb_pay.setChecked(false);
		}
		showRelease();
	}

	/*
	 * 还需支付 = 赏金 - 余额（选中余额时） - 优惠券，最少为0
	 */
	private void showRelease() {
		// Example: bounty "20", coupon "5" and a ticked balance of 12.3 give 2.7, shown as
		// "2.70元". With a balance of 30 the result is clamped to 0, shown as "0元", and both
		// third-party boxes are cleared.
		double re = Integer.parseInt(money) - Integer.parseInt(YHQname);
		if (rb_pay.isChecked()) {
			re = re - usemoney;
		}
		if (re < 0.0) {
			re = 0.0;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		if (re > 0.0) {
			tv_rele.setText(df.format(re) + "元");
		} else {
			tv_rele.setText("0元");
			rb_ali.setChecked(false);
			rb_wxpay.setChecked(false);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first, so a coupon picked in Chooseyhq is applied on
		// return.
		getInfo();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		dismissDialog();
		if (s_context == this) {
			s_context = null;
		}
		super.onDestroy();
	}

	/**
	 * Turns Wi-Fi on if it is disabled, then reads the current connection's IPv4 address for the
	 * WeChat order request.
	 */
	private String getIp() {
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		if (!wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
		}
		WifiInfo wi = wm.getConnectionInfo();
		int ipAdd = wi.getIpAddress();
		String ip = intToIp(ipAdd);
		return ip;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * If a key is missing from the reply, the JSONException leaves the later fields null, but
	 * signing still runs.
	 */
	private void genPayReq(String object) {
		req = new PayReq();
		try {
			JSONObject jsonObject = new JSONObject(object);
			req.appId = jsonObject.getString("appid");
			req.partnerId = jsonObject.getString("mch_id");
			req.prepayId = jsonObject.getString("prepay_id");
			req.packageValue = "Sign=WXPay";
			req.nonceStr = jsonObject.getString("nonce_str");
			req.timeStamp = jsonObject.getString("timestamp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parameters are added in ascending key order, which is the order they appear in the
		// signed string.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(signParams);
	}

	@SuppressLint("DefaultLocale")
	private String genAppSign(List<NameValuePair> params) {
		// Builds "appid=…&noncestr=…&…&timestamp=…&key=<secret>" and returns its MD5 as upper-case
		// hex.
		StringBuilder sb = new StringBuilder();
		String API_SECRET = "YOUR_WECHAT_API_KEY";
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(API_SECRET);
		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return appSign;
	}

	private void sendPayReq() {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// sendReq returns false when WeChat can't take the request, which is reported here as
		// WeChat not being installed.
		boolean req1 = msgApi.sendReq(req);
		if (!req1) {
			Tool.showToast(this, "没有在您的手机上检测到微信，请您安装微信以后再尝试支付");
		}
	}

	/*
	 * 支付
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so the payment result is handled where views can be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// A null result string gives a null status, which falls through to "payment
				// failed".
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，然后发布任务
				if (TextUtils.equals(resultInfo, "9000")) {
					publish();
				} else {
					bt_pay.setClickable(true);
					// “8000”代表支付结果还在等待确认，最终交易是否成功以服务端异步通知为准
					if (TextUtils.equals(resultInfo, "8000")) {
						Tool.showToast(Paymoney.this, "支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Tool.showToast(Paymoney.this, "支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 支付宝支付：签名后在线程里调用PayTask，结果交给mHandler
	 */
	public void pay(JSONObject json) {
		try {
			// The static fields must be set before getOrderInfo runs, because it reads them.
			APP_ID = json.getString("app_id");
			PARTNER = json.getString("partner");
			SELLER = json.getString("seller_id");
			OUT_TRADE_NO = json.getString("out_trade_no");
			String orderInfo = getOrderInfo(json.getString("subject"),
					json.getString("body"), json.getString("total_fee"),
					URLEncoder.encode(json.getString("notify_url"), "utf-8"),
					json.getString("it_b_pay"));

			// 对订单做RSA 签名
			String sign = URLEncoder.encode(sign(orderInfo), "UTF-8");

			// The result has the form orderInfo&sign="<url-encoded signature>"&sign_type="RSA".
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();

			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(Paymoney.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// PayTask.pay blocks until the user finishes, so it runs on its own thread and posts
			// its result to mHandler.
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			// 订单信息不全或签名失败
			e.printStackTrace();
			// Reached when a field is missing from the order reply or URL encoding fails; the user
			// can tap pay again.
			Tool.showToast(this, "支付失败");
			bt_pay.setClickable(true);
		}
	}

	/**
	 * create the order info. 创建订单信息
	 */
	public String getOrderInfo(String subject, String body, String price,
			String notify_url, String it_b_pay) {
		// 应用ID
		String orderInfo = "app_id=" + "\"" + APP_ID + "\"";
		// 签约合作者身份ID
		orderInfo += "&partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + OUT_TRADE_NO + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"" + it_b_pay + "\"";
		// Every value is wrapped in double quotes and joined with &, in a fixed order; the
		// signature covers exactly this string.
		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 */
	public String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}
}
