/*
 * Runs a wallet top-up checkout. It shows the amount passed in the launching intent, lets the user
 * pick Alipay or WeChat Pay, and sends a Base64-wrapped order request over NettyClient with
 * command "1002" for WeChat or "1005" for Alipay. The server's reply arrives as a "BC_CHONGZHI"
 * broadcast, and the receiver routes it by that same command to dealWX or dealALI. dealWX fills a
 * PayReq, MD5-signs it and hands it to the WeChat API; dealALI builds a quoted key=value order
 * string, RSA-signs it and runs the Alipay PayTask on a worker thread whose result comes back
 * through mHandler. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.m3.activity.me.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.m3.activity.BaseActivity;
import com.m3.activity.MD5;
import com.m3.activity.PayResult;
import com.m3.activity.R;
import com.m3.activity.SignUtils;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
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

public class ChongzhiPay extends BaseActivity {
	/**
	 * Static reference to the current instance, set in onCreate, so other code can reach this
	 * screen's context.
	 */
	public static Context s_context;
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;
	private Button bt_pay;
	private String money;
	private BroadcastReceiver bcReceiver;
	private ProgressDialog dialog;
	// IWXAPI是第三方app和微信通信的openapi接口
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Filled field by field in genPayReq from the server's prepay JSON and consumed by sendPayReq.
	 */
	private PayReq req;
	/**
	 * Set to the live activity in onCreate, the same way this class later finishes Chongzhi
	 * through Chongzhi.instance.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhipay);
		req=new PayReq();
		s_context = this;
		instance=this;
		AppConstant.s_context=this;
		initView();
		regBroadcast();
		
		// Shown on each pay click and not cancelable, so it stays up until a 1002 or 1005 reply
		// dismisses it.
		dialog=new ProgressDialog(this);
		dialog.setMessage("支付中...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The reply JSON arrives in the "response" extra. Handling moves to the UI thread
				// because it touches the dialog, toasts and the pay button.
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(ChongzhiPay.this, getString(R.string.neterror));
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Routes by "command": 1002 matches the WeChat request sent from the
							// pay button and 1005 the Alipay one. Any other command is ignored and
							// the dialog stays shown.
							String command = jsonObject.getString("command");
							
							if (command.equals("1002")) {
								dialog.dismiss();
								// 获取微信返回数据
								dealWX(result);
							}else if (command.equals("1005")) {
								dialog.dismiss();
								// 获取支付宝返回数据
								dealALI(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		// Only broadcasts with action "BC_CHONGZHI" reach this receiver.
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_CHONGZHI");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	/**
	 * Handles the WeChat order reply: "object" holds Base64 text that is decoded, checked by
	 * StringFactory.judgeResult, then read as the prepay JSON. An empty object or a failed check
	 * shows a toast and re-enables the pay button; JSON errors are only logged.
	 */
	private void dealWX(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String dataResult = jsonObject.getString("object");
			if (dataResult.equals("")) {
				Tool.showToast(ChongzhiPay.this, getString(R.string.neterror));
				bt_pay.setClickable(true);
			} else {
				// 判断是否请求成功
				boolean judgeResult = StringFactory.judgeResult(Base64.decode(dataResult));
				if (judgeResult == false) {
					Tool.showToast(ChongzhiPay.this, "订单生成失败！请重试");
					bt_pay.setClickable(true);
				} else {
					JSONObject wxOrder = new JSONObject(Base64.decode(dataResult));
					// The literal text "null" is treated like an empty id, so ORDER_ID is cleared
					// instead of holding that string.
					if (wxOrder.getString("id").equals("null")||wxOrder.getString("id").equals("")||wxOrder.getString("id").isEmpty()) {
						AppConstant.ORDER_ID = "";
					}else {
						AppConstant.ORDER_ID=wxOrder.getString("id");
					}
					AppConstant.WXPUT_TYPE="chongzhi";
					// 调用微信支付
					genPayReq(Base64.decode(dataResult));
					sendPayReq();
					bt_pay.setClickable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same decode-and-check flow as dealWX, but for the Alipay reply. On success the decoded JSON
	 * is passed whole to pay, which reads the order fields from it.
	 */
	private void dealALI(String result) {
		try {
			Log.i("Main", "支付宝支付回复");
			JSONObject jsonObject = new JSONObject(result);
			String dataResult = jsonObject.getString("object");
			if (dataResult.equals("")) {
				Tool.showToast(ChongzhiPay.this, getString(R.string.neterror));
				bt_pay.setClickable(true);
			} else {
				Log.i("Main", "支付宝支付回复:"+Base64.decode(dataResult));
				// 判断是否请求成功
				boolean judgeResult = StringFactory.judgeResult(Base64.decode(dataResult));
				if (judgeResult == false) {
					Tool.showToast(ChongzhiPay.this, "订单获取失败");
					bt_pay.setClickable(true);
				} else {
					//获取订单中的相关信息
			    	String decode = Base64.decode(dataResult);
			    	JSONObject object=new JSONObject(decode);
			    	if (object.getString("id").equals("null")||object.getString("id").equals("")||object.getString("id").isEmpty()) {
			    		AppConstant.ORDER_ID = "";
					}else {
						AppConstant.ORDER_ID=object.getString("id");
					}
					// 调用支付宝支付
					pay(object);
					bt_pay.setClickable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 添加ui控件
	 */
	private void initView() {
		// Wires up the views: each row toggles its radio button, the two radio buttons keep each
		// other opposite, and the pay button builds the order request for the chosen method.
		Button back = (Button) this.findViewById(R.id.pay_czback);
		TextView tv_paymoney = (TextView) this.findViewById(R.id.tv_czpaymoney);
		RelativeLayout rela_ali = (RelativeLayout) this.findViewById(R.id.pay_czalipay);
		final RadioButton rb_ali = (RadioButton) this.findViewById(R.id.rb_czalpay);
		RelativeLayout rela_wechat = (RelativeLayout) this.findViewById(R.id.pay_czwechart);
		final RadioButton rb_wxpay = (RadioButton) this.findViewById(R.id.rb_czwxpay);
		bt_pay = (Button) this.findViewById(R.id.czpay_ok);
		
		rela_ali.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rb_ali.setChecked(!rb_ali.isChecked());
			}
		});
		rela_wechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rb_wxpay.setChecked(!rb_wxpay.isChecked());
			}
		});
		// Checking one button unchecks the other. Ticking rb_ali sets rb_wxpay to false, whose
		// listener then sets rb_ali to true; rb_ali is already true, so no further change event
		// fires and the chain stops.
		rb_ali.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rb_wxpay.setChecked(!isChecked);
			}
		});
		rb_wxpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rb_ali.setChecked(!isChecked);
			}
		});

		
		// "money" must be an integer string, because Integer.parseInt throws on null or on a value
		// like "10.5". A value of "050" would display as "50元".
		money = getIntent().getStringExtra("money");
		
		tv_paymoney.setText(new StringBuilder(String.valueOf(Integer.parseInt(money))).append("元").toString());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChongzhiPay.this.finish();
			}
		});
		rela_ali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rb_ali.setChecked(!rb_ali.isChecked());
			}
		});
		rela_wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rb_wxpay.setChecked(!rb_wxpay.isChecked());
			}
		});
		bt_pay.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("UseValueOf")
			@Override
			public void onClick(View v) {
				// WeChat is used only when its button is checked. In every other case, including
				// when neither button is checked, the Alipay branch runs.
				if (rb_wxpay.isChecked()) {
					dialog.show();
					String connectstr_GetWXOrder="";
					// 微信充值订单
					String userIp = getIp();
					String body = "充值";
					connectstr_GetWXOrder = StringFactory.connectstr_GetWXOrder(userIp, body, money);
					try {
						String content = Base64.encode(connectstr_GetWXOrder);
						JSONObject obj = new JSONObject();
						// Both branches send the same envelope (type "108", token and user id) and
						// differ only in command and payload. AppConstant.conn is appended after
						// the JSON text before it is turned into bytes.
						obj.put("type", "108");
						obj.put("command", "1002");
						obj.put("token", AppConstant.userTOKEN);
						obj.put("user_id", AppConstant.userID);
						obj.put("object", content);
						NettyClient.sendMsg((obj.toString() + AppConstant.conn)
								.getBytes());
						Log.i("Main", "发送微信支付请求");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					dialog.show();
					String connectstr_GetALIOrder="";
					//支付宝充值订单
					DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
					// The Alipay order needs a two-decimal amount, so "50" becomes 50.0 and then
					// "50.00".
					double d =  new Double(money);
					String p=decimalFormat.format(d);//format 返回的是字符串
					connectstr_GetALIOrder=StringFactory.connectstr_GetALIOrder(p);
					try {
						String content = Base64.encode(connectstr_GetALIOrder);
						JSONObject obj = new JSONObject();
						obj.put("type", "108");
						obj.put("command", "1005");
						obj.put("token", AppConstant.userTOKEN);
						obj.put("user_id", AppConstant.userID);
						obj.put("object", content);
						NettyClient.sendMsg((obj.toString() + AppConstant.conn)
								.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	// 获取ip地址
	private String getIp() {
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// 判斷wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			// If Wi-Fi is off it is switched on before the connection info is read. The address is
			// whatever the current connection reports, converted by intToIp.
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}

	private String intToIp(int i) {

		return (i & 0xFF) + "." +
				((i >> 8) & 0xFF) + "." +
				((i >> 16) & 0xFF) + "." +
				(i >> 24 & 0xFF);
	}
	/**
	 * Copies appid, mch_id, prepay_id, nonce_str and timestamp from the decoded reply into req,
	 * fixes packageValue, and then signs the six values.
	 */
	private void genPayReq(String packageInfo) {
		// sendPayReq clears req after each request
		if (req == null) {
			req = new PayReq();
		}
		try {
			JSONObject json=new JSONObject(packageInfo);
			req.appId=json.getString("appid");
			req.partnerId=json.getString("mch_id");
			req.prepayId=json.getString("prepay_id");
			req.packageValue="Sign=WXPay";
			req.nonceStr=json.getString("nonce_str");
			req.timeStamp=json.getString("timestamp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parameters are added in ascending name order, and genAppSign signs them in list
		// order, so the order of this list is part of the signature.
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
		StringBuilder sb = new StringBuilder();
		String API_SECRET = "YOUR_API_SECRET";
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
		// The app is registered with its id right before each send. A false result from sendReq is
		// reported to the user as WeChat not being installed.
		msgApi.registerApp("YOUR_WX_APP_ID");
		boolean sent = msgApi.sendReq(req);
		// req is dropped whether or not the send succeeded.
		req=null;
		if(!sent){
			Tool.showToast(ChongzhiPay.this, "没有在您的手机上检测到微信，请您安装微信以后再尝试支付");
		}
	}

	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	/**
	 * APP_ID, PARTNER, SELLER and OUT_TRADE_NO are copied from the server order in pay and read by
	 * getOrderInfo, so pay must set them before it builds the order string.
	 */
	private String APP_ID="";

	private String PARTNER="";

	private String SELLER="";

	private String OUT_TRADE_NO="";
	@SuppressLint("HandlerLeak")
	private Handler mHandler =new Handler() {
		@SuppressLint("UseValueOf")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Tool.showToast(ChongzhiPay.this, "充值成功");
					// On success the wallet screen opens and both this screen and the Chongzhi
					// screen close, which needs Chongzhi.instance to be set.
					Intent intent=new Intent(ChongzhiPay.this, Qianbao.class);
					startActivity(intent);
					Chongzhi.instance.finish();
					ChongzhiPay.this.finish();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Tool.showToast(ChongzhiPay.this,"支付结果确认中");
					} else {
						// 其他值判断为支付失败
						Tool.showToast(ChongzhiPay.this,"支付失败");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Tool.showToast(ChongzhiPay.this,"检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * call alipay sdk pay. 调用SDK支付
	 *
	 */
	public void pay(JSONObject object) {
		try {
			APP_ID = object.getString("app_id");
			PARTNER = object.getString("partner");
			SELLER = object.getString("seller_id");
			OUT_TRADE_NO = object.getString("out_trade_no");
			
			String orderInfo = getOrderInfo(object.getString("subject"),
					object.getString("body"), object.getString("total_fee"),
					URLEncoder
							.encode(object.getString("notify_url"), "utf-8"),
					object.getString("it_b_pay"));

			// 对订单做RSA 签名
			String sign = sign(orderInfo);
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");

			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();

			// PayTask.pay blocks while the Alipay flow runs, so it runs on a new thread. Its
			// result string goes back through mHandler as SDK_PAY_FLAG.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(ChongzhiPay.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 异步调用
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
			String notify_url,String it_b_pay) {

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
		orderInfo +="&it_b_pay=\""+it_b_pay+"\"";

		// Each value is wrapped in double quotes and joined with "&". This exact string is what
		// sign receives, so changing the field order or quoting changes the signature.
		return orderInfo;
	}


	/**
	 * sign the order info. 对订单信息进行签名
	 *
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with the PKCS8 private key constant through SignUtils.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 *
	 */
	public String getSignType() {
		// Must name the same algorithm that sign uses, since pay appends it after the signature in
		// payInfo.
		return "sign_type=\"RSA\"";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes only this screen and consumes the event; all other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { 
			finish();
			return true;
	    } else { 
		    return super.onKeyDown(keyCode, event); 
		}
	}
	@Override
	protected void onDestroy() {
		if (bcReceiver!=null) {
			// Pairs with the registerReceiver call in regBroadcast, so no top-up reply is
			// delivered to this instance after it is destroyed.
			this.unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}
}
