/*
 * Lets a user pay a repair order from account balance, a chosen coupon, Alipay or WeChat Pay.
 * Every request goes out through NettyClient as a JSON envelope whose "object" field is
 * Base64-encoded. Replies come back as "BC_Payfixmoney" broadcasts, and their "command" field
 * decides which handler runs: 5001 loads balance and coupon, 1002 and 1005 start WeChat or Alipay
 * checkout, and 11013 reports the final settlement. fixPay settles the order with the server. It
 * runs straight away when the balance covers everything, after Alipay reports "9000", or when a
 * bare "fix" broadcast arrives. Coupon choice passes between screens through static AppConstant
 * fields, which this class also clears.
 */
package com.m3.activity.fix;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import com.m3.acivity.puttask.Chooseyhq;
import com.m3.acivity.puttask.PayResult;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pay() overwrites PARTNER, SELLER, OUT_TRADE_NO and APP_ID for each order, and getOrderInfo reads
 * them back, so they hold only the most recent Alipay order.
 */
@SuppressLint("UseValueOf")
public class Payfixmoney extends BaseActivity {
	// 支付宝
	// 商户PID
	public static String PARTNER = "";
    // 商户收款账号
	public static String SELLER = "";
    // 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
   // 支付宝公钥
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB";
	/**
	 * Set in onCreate, so it refers to the latest created instance of this screen.
	 */
	public static Context s_context;
	public static String OUT_TRADE_NO = "";
	private static String APP_ID = "";
	private TextView tv_paymoney;
	private TextView tv_payyue;
	private TextView tv_pay_youhui;
	private TextView tv_rele;
	private RadioButton rb_pay;
	private RadioButton rb_wxpay;
	private Button bt_pay;
	/**
	 * orderid and money come from the launching Intent, but only once the 5001 reply reaches
	 * update(); until then they are null.
	 */
	private String orderid;
	/**
	 * money is parsed with Integer.parseInt, so it must be a whole number string such as "100".
	 */
	private String money;
	/**
	 * Stays null until the first 5001 reply; the click handlers check it to skip arithmetic on
	 * data that has not loaded.
	 */
	private Double usemoney;
	private String YHQid;
	/**
	 * Holds the coupon amount as an integer string, "0" when no coupon is chosen, so it can always
	 * be subtracted with Integer.parseInt.
	 */
	private String YHQname;
	private String YHQtype;
	private ProgressDialog dialog;
	private User user;
	private BroadcastReceiver bcReceiver;
	
	/**
	 * Wires the WeChat API and the broadcast receiver before any request is sent; the first
	 * request, getInfo, goes out from onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// One PayReq is reused; genPayReq overwrites its fields for each WeChat order.
		req = new PayReq();
		s_context = this;
		AppConstant.s_context = this;
		initView();
		regBroadcast();
		dialog = new ProgressDialog(this);
		dialog.setMessage("支付中...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	/**
	 * 广播
	 */
	private void regBroadcast() {
		// Receives every server reply meant for this screen; handlers touch views, so the work is
		// posted to the UI thread.
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(Payfixmoney.this,
									getString(R.string.neterror));
						}
						try {
							// A bare "fix" string is not JSON; it is checked first so that new
							// JSONObject is never asked to parse it.
							if (result.equals("fix")) {
								fixPay();
							} else {
								JSONObject object = new JSONObject(result);
								String command = object.getString("command");
								if (command.equals("5001")) {
									update(result);
								} else if (command.equals("11013")) {
									// Closed before payUsermoney because that handler may call
									// finish().
									if (dialog != null) {
										dialog.dismiss();
									}
									payUsermoney(result);
								} else if (command.equals("1002")) {
									dealWX(result);
									if (dialog != null) {
										dialog.dismiss();
									}
								} else if (command.equals("1005")) {
									dealALI(result);
									if (dialog != null) {
										dialog.dismiss();
									}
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
		intentToReceiveFilter.addAction("BC_Payfixmoney");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	/**
	 * Unwraps the Base64 "object", checks it with StringFactory.judgeResult, records the order id,
	 * and hands the decoded prepay data to genPayReq and sendPayReq. The pay button is enabled
	 * again on every branch that does not throw.
	 */
	private void dealWX(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String object = jsonObject.getString("object");
			if (object.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
				bt_pay.setClickable(true);
			} else {
				boolean judge = StringFactory.judgeResult(Base64
						.decode(object));
				if (!judge) {
					Tool.showToast(this, "订单生成失败！请重试");
					bt_pay.setClickable(true);
				} else {
					JSONObject jsonObject2 = new JSONObject(Base64.decode(object));
					// org.json getString returns the text "null" for a JSON null, so that value is
					// treated like an empty id.
					if (jsonObject2.getString("id").equals("null")
							|| jsonObject2.getString("id").equals("")
							|| jsonObject2.getString("id").isEmpty()) {
						AppConstant.ORDER_ID = "";
					} else {
						AppConstant.ORDER_ID = jsonObject2.getString("id");
					}
					// Coupon data and the "fix" type are kept in AppConstant because payment moves
					// into the WeChat app, away from this screen's fields.
					AppConstant.WXPUT_TYPE = "fix";
					AppConstant.youhuiquanname=YHQname;
					AppConstant.youhuiquanid=YHQid;
					AppConstant.youhuiquantype=YHQtype;
					genPayReq(Base64.decode(object));
					sendPayReq();
					bt_pay.setClickable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same unwrap and id check as dealWX, but the decoded JSON goes to pay() to start Alipay
	 * checkout.
	 */
	private void dealALI(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			String object = jsonobject.getString("object");
			if (object.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
				bt_pay.setClickable(true);
			} else {
				boolean judge = StringFactory.judgeResult(Base64
						.decode(object));
				if (!judge) {
					Tool.showToast(this, "订单获取失败");
					bt_pay.setClickable(true);
				} else {
					String decode = Base64.decode(object);
					JSONObject jsonObject = new JSONObject(decode);
					if (jsonObject.getString("id").equals("null")
							|| jsonObject.getString("id").equals("")
							|| jsonObject.getString("id").isEmpty()) {
						AppConstant.ORDER_ID = "";
					} else {
						AppConstant.ORDER_ID = jsonObject.getString("id");
					}
					pay(jsonObject);
					bt_pay.setClickable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取订单支付结果
	 */
	private void payUsermoney(String result) {
		// Handles the 11013 settlement reply. A decoded "success" of "1" closes the screen. Either
		// way, a used coupon is reset in AppConstant so the next payment starts without one.
		try {
			JSONObject jsonObject = new JSONObject(result);
			String object = jsonObject.getString("object");
			if (object.equals("")) {
				Tool.showToast(this, getString(R.string.neterror));
			} else {
				String decode = Base64.decode(object);
				JSONObject json = new JSONObject(decode);
				if (json.getString("success").equals("1")) {
					Tool.showToast(this, "支付成功");
					finish();
				} else {
					Tool.showToast(this, "支付失败");
				}
				if(AppConstant.youhuiquanid!=""){
					AppConstant.youhuiquanid="";
					AppConstant.youhuiquanname="0";
					AppConstant.youhuiquantype=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取用户信息
	 */
	private void update(String result) {
		// Handles the 5001 reply. It loads the balance, reads the order from the Intent and takes
		// the coupon from AppConstant, or uses defaults of name "0" and empty id and type. Only
		// then does it draw the figures.
		try {
			JSONObject jsonObject = new JSONObject(result);
			String object = jsonObject.getString("object");
			if (object.equals("")) {
				Tool.showToast(this, "账户余额获取失败，请检查您的网络连接。");
			} else {
				user = MessageTools.getMine(Base64.decode(object));
				usemoney = new Double(user.getMoney());
				Intent intent = getIntent();
				money = intent.getStringExtra("money");
				orderid = intent.getStringExtra("orderid");
				if(!AppConstant.youhuiquanid.equals("")){
					YHQid=AppConstant.youhuiquanid;
					YHQname=AppConstant.youhuiquanname;
					YHQtype=AppConstant.youhuiquantype;
					tv_pay_youhui.setText("(" + YHQname + "元)");
				}else{
					YHQname="0";
					YHQtype="";
					YHQid="";
				}
				ShowPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views and installs every listener; all amount handlers depend on fields that
	 * update() fills later.
	 */
	private void initView() {
		Button back = (Button) findViewById(R.id.pay_back);
		tv_paymoney = (TextView) findViewById(R.id.tv_paymoney);
		tv_payyue = (TextView) findViewById(R.id.tv_payyue);
		RelativeLayout rela_youhui=(RelativeLayout)findViewById(R.id.pay_youhui);
		tv_pay_youhui=(TextView) findViewById(R.id.tv_pay_youhui);
		RelativeLayout rela_yue = (RelativeLayout) findViewById(R.id.pay_yue);
		RelativeLayout rela_ali = (RelativeLayout) findViewById(R.id.pay_alipay);
		final RadioButton rb_ali = (RadioButton) findViewById(R.id.rb_alpay);
		rb_pay = (RadioButton) findViewById(R.id.rb_pay);
		tv_rele = (TextView) findViewById(R.id.tv_release);
		RelativeLayout rela_wechat = (RelativeLayout) findViewById(R.id.pay_wechart);
		rb_wxpay = (RadioButton) findViewById(R.id.rb_wxpay);
		bt_pay = (Button) findViewById(R.id.pay_ok);
		// Opens the coupon picker; on return, onResume sends 5001 again and update() picks up the
		// coupon it stored in AppConstant.
		rela_youhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Payfixmoney.this,Chooseyhq.class);
				startActivity(intent);
			}
		});
		rela_ali.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rb_ali.isChecked()) {
					rb_ali.setChecked(false);
				} else {
					rb_ali.setChecked(true);
				}
			}
		});
		rela_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rb_wxpay.isChecked()) {
					rb_wxpay.setChecked(false);
				} else {
					rb_wxpay.setChecked(true);
				}
			}
		});
		// Recomputes the remaining amount from the check state before toggling. Example: money
		// "100", balance 30.5, coupon "10": switching the balance on gives 100-30.5-10=59.5, shown
		// as "59.50元"; switching it off gives 100-10=90, shown as "90.00元".
		rela_yue.setOnClickListener(new View.OnClickListener() {
			double re;

			@Override
			public void onClick(View v) {
				if (usemoney == null) {
					return; // 余额（5001）还没到，金额和优惠券也还没有
				}
				if (rb_pay.isChecked()) {
					rb_pay.setChecked(false);
					re = Integer.parseInt(money)-Integer.parseInt(YHQname);
				} else {
					rb_pay.setChecked(true);
					re = Integer.parseInt(money) - usemoney-Integer.parseInt(YHQname);
				}
				// Results below zero are clamped, so a balance above the price shows "0元", and
				// then neither external method may stay selected.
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
		});
		// Same recomputation as the balance row, so tapping the button itself or its row gives the
		// same figures.
		rb_pay.setOnClickListener(new View.OnClickListener() {
			double re;

			@Override
			public void onClick(View v) {
				if (usemoney == null) {
					return; // 余额（5001）还没到，金额和优惠券也还没有
				}
				if (rb_pay.isChecked()) {
					rb_pay.setChecked(false);
					re = Integer.parseInt(money)-Integer.parseInt(YHQname);
				} else {
					rb_pay.setChecked(true);
					re = Integer.parseInt(money) - usemoney-Integer.parseInt(YHQname);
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
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Clearing the coupon here keeps it from carrying over into a later payment
				// screen.
				if(AppConstant.youhuiquanid!=""){
					AppConstant.youhuiquanid="";
					AppConstant.youhuiquanname="0";
					AppConstant.youhuiquantype=null;
				}
			}
		});
		// Keeps Alipay and WeChat mutually exclusive. Unchecking one checks the other, so once
		// either is chosen one of them stays on unless the remaining amount is "0元".
		rb_ali.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (tv_rele.getText().toString().equals("0元")) {
					Tool.showToast(Payfixmoney.this, "你的余额充足，请使用余额支付。");
					rb_wxpay.setChecked(false);
					rb_ali.setChecked(false);
				} else {
					rb_wxpay.setChecked(isChecked ? false : true);
				}
			}
		});
		rb_wxpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (tv_rele.getText().toString().equals("0元")) {
					Tool.showToast(Payfixmoney.this, "你的余额充足，请使用余额支付。");
					rb_wxpay.setChecked(false);
					rb_ali.setChecked(false);
				} else {
					rb_ali.setChecked(isChecked ? false : true);
				}
			}
		});

		bt_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once to stop repeat submissions; it is enabled again in dealWX or
				// dealALI, or on the early return below.
				bt_pay.setClickable(false);
				if (rb_ali.isChecked() || rb_wxpay.isChecked()) {
					// The external charge is the remaining amount, not the full price; for example
					// "59.50元" splits to "59.50".
					String price = tv_rele.getText().toString();
					if (!TextUtils.isEmpty(price)) {
						price = price.split("元")[0];
					}
					if (rb_wxpay.isChecked()) {
						dialog.show();
						String code = StringFactory.connectstr_GetWXOrder(
								getIp(), "修理", price);
						try {
							String encode = Base64.encode(code);
							JSONObject object = new JSONObject();
							object.put("type", "108");
							object.put("command", "1002");
							object.put("token", AppConstant.userTOKEN);
							object.put("user_id", AppConstant.userID);
							object.put("object", encode);
							// AppConstant.conn is appended to each message as its delimiter before
							// it is sent as bytes.
							NettyClient.sendMsg((object.toString() + AppConstant.conn)
									.getBytes());
							
							Log.i("Main", "发送微信支付请求");
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (rb_ali.isChecked()) {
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
					// Without an external method the order must be fully covered; "0元" is the only
					// text that allows a balance-only settlement.
					if (!tv_rele.getText().toString().equals("0元")) {
						Tool.showToast(Payfixmoney.this,"您还需支付"+tv_rele.getText().toString()+"。");
						bt_pay.setClickable(true);
						return;
					}
					dialog.show();
					fixPay();
				}
			}
		});
	}

	/*
	 * 使用用户余额支付 type=110 command=11013
	 */
	private void fixPay() {
		// The order is settled from balance with type 110 and command 11013. A chosen coupon adds
		// the flag "1" and its id; otherwise both are empty strings.
		String code;
		if(TextUtils.isEmpty(YHQid)){
			code = StringFactory.PayFixmon(AppConstant.userID,"","", orderid);
		}else{
			code = StringFactory.PayFixmon(AppConstant.userID,"1",YHQid, orderid);
		}
		try {
			Log.i("DB", "code:"+code);
			String encode = Base64.encode(code);
			JSONObject object = new JSONObject();
			object.put("type", "110");
			object.put("command", "11013");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", encode);
			NettyClient.sendMsg((object.toString() + AppConstant.conn).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取用户个人信息 type=105 command=5001
	 */
	private void getInfo() {
		// Asks for the user's profile; its reply, command 5001, drives update() and is the only
		// path that fills balance and coupon.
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

	/**
	 * Draws the initial figures. The balance is pre-selected when positive, and the remaining
	 * amount always subtracts it. Example: money "80", balance 100, coupon "0" gives -20, clamped
	 * to "0元".
	 */
	private void ShowPage() {
		tv_payyue.setText("(可用" + usemoney + "元)");
		tv_paymoney.setText(money + "元");
		if (usemoney > 0.0) {
			rb_pay.setChecked(true);
		} else {
			rb_pay.setChecked(false);
		}
		double re = Integer.parseInt(money)-usemoney-Integer.parseInt(YHQname);
		if (re < 0.0) {
			re = 0.0;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		if (re > 0.0) {
			tv_rele.setText(df.format(re) + "元");
		} else {
			tv_rele.setText("0元");
		}
	}

	/**
	 * Runs on every return to the screen, including after the coupon picker, so balance and coupon
	 * are always fetched again.
	 */
	@Override
	protected void onResume() {
		getInfo();
		super.onResume();
	}
	
	/**
	 * Unregisters the receiver registered in onCreate so that no broadcast reaches a destroyed
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Turns Wi-Fi on if it is off and reads the address of the current connection; this is sent
	 * with the WeChat order request.
	 */
	private String getIp() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
		}
		WifiInfo wi = wm.getConnectionInfo();
		int ipAdd = wi.getIpAddress();
		String ip = intToIp(ipAdd);
		return ip;
	}

	/**
	 * The int holds the lowest byte first. Example: 0x0101A8C0 gives 192.168.1.1.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Created in a field initializer, which passes the activity as context before onCreate has
	 * run.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private PayReq req;

	/**
	 * Fills the reused PayReq from the server's prepay JSON. The package value is fixed, and the
	 * sign pairs are added in ascending key order because genAppSign joins them in list order.
	 */
	private void genPayReq(String object) {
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
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(signParams);
	}

	/**
	 * Joins the pairs as "name=value&", appends "key=" and the API secret, and upper-cases the MD5
	 * digest string. Changing the order or spelling of any key changes the signature.
	 */
	@SuppressLint("DefaultLocale")
	private String genAppSign(List<NameValuePair> params) {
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

	/**
	 * msgApi.sendReq returning false is taken to mean WeChat is missing, and the user is told so.
	 */
	private void sendPayReq() {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		boolean req1 = msgApi.sendReq(req);
		if (req1) {
		} else {
			Tool.showToast(this, "没有在您的手机上检测到微信，请您安装微信以后再尝试支付");
		}
	}

	/*
	 * 支付
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Values of Message.what that handleMessage switches on.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the thread whose Looper created mHandler, here the UI thread, so it may show
		// toasts and call fixPay.
		@SuppressLint("UseValueOf")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultInfo, "9000")) {
						// Alipay has confirmed payment, so the order is settled on the server the
						// same way as a balance-only payment.
						fixPay();
					} else {
						// Any other result drops the coupon so it is not applied to a later
						// attempt.
						AppConstant.youhuiquanid="";
						AppConstant.youhuiquanname="0";
						AppConstant.youhuiquantype=null;
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultInfo, "8000")) {
							Tool.showToast(Payfixmoney.this, "支付结果确认中");
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Tool.showToast(Payfixmoney.this, "支付失败");
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					AppConstant.youhuiquanid="";
					AppConstant.youhuiquanname="0";
					AppConstant.youhuiquantype=null;
					Tool.showToast(Payfixmoney.this, "检查结果：" + msg.obj);
					break;
				}
				default:
					break;
			}
		};
	};

	/**
	 * 
	 * 支付
	 * 
	 */
	public void pay(JSONObject json) {
		// Stores the server's Alipay fields in the static members that getOrderInfo reads, then
		// builds the order string and signs it. notify_url is URL-encoded before quoting, and the
		// signature is URL-encoded before it is appended. PayTask.pay blocks, so it runs on a new
		// thread, and its result returns through mHandler as SDK_PAY_FLAG.
		try {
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

			// start the pay.
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();

			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(Payfixmoney.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * create the order info. 创建订单信息
	 * 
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

		// The result joins quoted key="value" pairs with "&", starting from APP_ID, PARTNER,
		// SELLER and OUT_TRADE_NO, so pay must set those first. This exact string is what sign()
		// signs.
		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after the signature to name the signing algorithm.
		return "sign_type=\"RSA\"";
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with RSA_PRIVATE through SignUtils; pay URL-encodes the result before it is placed
		// in payInfo.
		return SignUtils.sign(content, RSA_PRIVATE);
	}
}
