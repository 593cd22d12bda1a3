/*
 * Runs the screen where a user pays extra money into an existing task, using the wallet balance,
 * WeChat Pay or Alipay. Every request goes out through NettyClient as JSON, and every reply comes
 * back as a BC_ADDPAY broadcast that the receiver sends on by its command field. onResume asks for
 * the balance, and the balance reply fills usemoney, id and the page. The pay button either moves
 * balance into the task at once, or first builds a WeChat or Alipay order from a server reply and
 * finishes with the same balance transfer once the payment succeeds. The fields money, id,
 * usemoney and the text of tv_rele are shared by all these steps, so their order matters.
 */
package com.m3.activity.me.task;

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

public class AddPay extends BaseActivity{
	/**
	 * Assigned in onCreate, together with AppConstant.s_context, and never cleared in this class.
	 */
	public static Context s_context;
	// 微信支付接口
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Single request object, reused for every WeChat order: genPayReq fills and signs it, then
	 * sendPayReq sends it.
	 */
	private PayReq req;
	/**
	 * Wallet balance taken from the balance reply; it stays 0 until that reply arrives.
	 */
	private double usemoney;
	private RadioButton rb_pay;private TextView tv_payyue;
	private RadioButton rb_wxpay;
	private TextView tv_rele;private TextView tv_paymoney;
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	/**
	 * Tag for the Alipay result that the worker thread in pay() posts to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private Button bt_pay;
	/**
	 * APP_ID, PARTNER, SELLER and OUT_TRADE_NO are written by pay() before getOrderInfo reads
	 * them, so that order must hold.
	 */
	private String APP_ID = "";
	private String PARTNER = "";
	private String SELLER = "";
	private String OUT_TRADE_NO = "";
	private BroadcastReceiver bcReceiver;
	/**
	 * Whole-number amount taken from the "money" intent extra; Integer.parseInt is applied to it
	 * in several places, so a decimal or empty value throws there.
	 */
	private String money;
	private String type;
	/**
	 * Task id, set only in getuserMoney, so yuePay carries it only after the balance reply has
	 * arrived.
	 */
	private String id;
	/**
	 * Shown before each payment request and dismissed when the reply is handled; it cannot be
	 * cancelled, so the user waits for the reply.
	 */
	private ProgressDialog dialog;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("UseValueOf")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// Alipay status "9000" leads on to yuePay, which moves the amount into the task;
				// "8000" only reports that the result is being confirmed; any other status reports
				// failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					yuePay(money);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Tool.showToast(AddPay.this, "支付结果确认中");
					} else {
						Tool.showToast(AddPay.this, "支付失败");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Tool.showToast(AddPay.this, "检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};
    private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addpay);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		req = new PayReq();
		money = getIntent().getStringExtra("money");
		s_context = this;
		AppConstant.s_context = this;
		initView();
		regBroadcast();
		dialog = new ProgressDialog(this);
		dialog.setMessage("支付中...");
		dialog.setIndeterminate(true); // 设置是否为不明确的状态
		dialog.setCancelable(false);
	}
	//注册监听
	private void regBroadcast() {
		// Handles BC_ADDPAY broadcasts whose "response" extra holds the server reply, and moves
		// the work onto the UI thread because it touches views and the dialog.
		bcReceiver = new BroadcastReceiver() {
			
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					public void run() {
						// A null or empty reply is treated as a network error.
						if(result==null||result.equals("")){
							Tool.showToast(AddPay.this,AddPay.this.getString(R.string.neterror));
							dialog.dismiss();
							return;
						}
						try {
							// The plain string addtotask matches the tag stored in
							// AppConstant.WXPUT_TYPE before a WeChat payment, and it starts the
							// balance transfer; any other reply is parsed as JSON.
							if(result.equals("addtotask")){
								yuePay(money);
							}else{
							JSONObject jsonObject = new JSONObject(result);
							String command = jsonObject.getString("command");
							// 1006 goes to TakeMoney, 1002 to dealWX, 1005 to dealALI and 5001 to
							// getuserMoney; other commands are ignored, and the 5001 path leaves
							// the dialog as it is.
							if(command.equals("1006")){
								if(dialog!=null){
									dialog.dismiss();	
								}
								TakeMoney(result);
							}else if(command.equals("1002")){
								dealWX(result);
								if(dialog!=null){
									dialog.dismiss();	
								}
							}else if(command.equals("1005")){
								dealALI(result);
								if(dialog!=null){
									dialog.dismiss();	
								}
							}else if(command.equals("5001")){
								getuserMoney(result);
							}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_ADDPAY");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	//赏金支付结果
	private void TakeMoney(String result){
		try {
			JSONObject object = new JSONObject(result);
			String info = object.getString("object");
			Log.i("Main", "赏金支付结果:"+Base64.decode(info));
			boolean pay = StringFactory.judgeResult(Base64.decode(info));
			if(pay){
				Tool.showToast(this, "赏金追加成功");
			}else{
				Tool.showToast(this, "赏金提取异常，你支付的赏金已存入余额");
			}
			// AddmMoney.instance must be set; otherwise the exception is caught below and neither
			// screen is finished.
			AddmMoney.instance.finish();
			this.finish();
			bt_pay.setClickable(true);
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}
	  /**
	   * Example: money "50" with usemoney 20.5 gives re 29.5, so the page shows "29.5元" and WeChat
	   * is preselected; with usemoney 80, re is -30, clamped to 0, so it shows "0元" and WeChat is
	   * unselected.
	   */
	  private void ShowPage(){
		  tv_payyue.setText("(可用"+usemoney+"元)");
			tv_paymoney.setText(money+"元");
			if(usemoney>0){
				rb_pay.setChecked(true);
			}else{
				rb_pay.setChecked(false);	
			}
			// re is a double, so a positive remainder prints as, for example, "30.0元"; only the
			// clamped branch writes the exact text "0元" that the other checks compare against.
			double re = Integer.parseInt(money)-usemoney;
			if(re<0){
				re = 0;
			}
			if(re>0){
	  			tv_rele.setText(re+"元");
	  			rb_wxpay.setChecked(true);
	  		}else{
	  			tv_rele.setText("0元");
	  			rb_wxpay.setChecked(false);
	  		}
	  }
	private void initView() {
		Button back = (Button) findViewById(R.id.addpay_back);
		tv_paymoney = (TextView) findViewById(R.id.tv_addpaymoney);
		tv_payyue = (TextView) findViewById(R.id.tv_addpayyue);
		RelativeLayout rela_yue = (RelativeLayout) findViewById(R.id.addpay_yue);
		RelativeLayout rela_ali = (RelativeLayout) findViewById(R.id.pay_addalipay);
		final RadioButton rb_ali = (RadioButton) findViewById(R.id.rb_addalpay);
		rb_pay = (RadioButton) findViewById(R.id.rb_addpay);
		tv_rele = (TextView) findViewById(R.id.tv_addrelease);
		RelativeLayout rela_wechat = (RelativeLayout)findViewById(R.id.pay_addwechart);
		rb_wxpay = (RadioButton) findViewById(R.id.rb_addwxpay);
		bt_pay = (Button) findViewById(R.id.addpay_ok);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddPay.this.finish();
			}
		});
		// Toggles use of the balance: unchecking makes the whole amount the remainder, and
		// checking subtracts usemoney; a zero remainder also clears both external methods.
		rela_yue.setOnClickListener(new View.OnClickListener() {
			double re = 0;
			@Override
			public void onClick(View v) {
				if(rb_pay.isChecked()){
					rb_pay.setChecked(false);
					re = Integer.parseInt(money);
				}else{
					rb_pay.setChecked(true);
					re = Integer.parseInt(money)-usemoney;
				}
				if(re<0){
					re = 0;
				}
				if(re>0){
					tv_rele.setText(re+"元");
				}else{
					tv_rele.setText("0元");
					rb_ali.setChecked(false);
					rb_wxpay.setChecked(false);
				}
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
		// The radio buttons are not grouped, so this listener and the next one keep Alipay and
		// WeChat mutually exclusive, and clear both with a toast when the remainder text is "0元".
		// Their own setChecked calls re-enter the listeners, which stop once no state changes.
		rb_ali.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(tv_rele.getText().toString().equals("0元")){
					Tool.showToast(AddPay.this, "你的余额充足，请使用余额支付。");
					rb_wxpay.setChecked(false);
					rb_ali.setChecked(false);
				}else{
					if(isChecked){
						rb_wxpay.setChecked(false);
					}
				}
			}
		});
		rb_wxpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(tv_rele.getText().toString().equals("0元")){
					Tool.showToast(AddPay.this, "你的余额充足，请使用余额支付。");
					rb_wxpay.setChecked(false);
					rb_ali.setChecked(false);
				}else{
					if(isChecked){
						rb_ali.setChecked(false);
					}
				}
			}
		});
		bt_pay.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("UseValueOf")
			@Override
			public void onClick(View v) {
				// Balance-only payment is allowed only when no external method is chosen and the
				// remainder reads "0元".
				if(!rb_ali.isChecked()&&!rb_wxpay.isChecked()){
					if(tv_rele.getText().toString().equals("0元")){
						dialog.show();
						yuePay(money);
					}else{
						Tool.showToast(AddPay.this, "您的余额金额不足，请更改支付方式");
					}
				}else{
				if(rb_wxpay.isChecked()){
					dialog.show();
					//支付
					AppConstant.WXPUT_TYPE = "addtotask";
					String localIpAddress = getIp();
					// WeChat receives the amount as a plain integer string, while Alipay below
					// gets two decimals.
					int amount = Integer.parseInt(money);
					String body = "追加赏金";
					String string = StringFactory.connectstr_GetWXOrder(localIpAddress, body,amount+"");
					try {
						String content = Base64.encode(string);
						JSONObject object = new JSONObject();
						object.put("type", "108");
						object.put("command", "1002");
						object.put("token", AppConstant.userTOKEN);
						object.put("user_id", AppConstant.userID);
						object.put("object", content);
						// Every request has the same shape: type, command, token, user_id and a
						// Base64 object, with AppConstant.conn appended before the bytes are sent.
						NettyClient
								.sendMsg((object.toString() + AppConstant.conn)
										.getBytes());
						Log.i("Main", "发送微信支付请求");
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }else{
			    	dialog.show();
			    	//下单
			    	int amount = Integer.parseInt(money);
					// Example: money "50" is formatted as "50.00" for the Alipay order.
					DecimalFormat df = new DecimalFormat("0.00");
					Double f = new Double(amount);
					String info = df.format(f);
					String connectstr_GetALIOrder = StringFactory.connectstr_GetALIOrder(info);
					try {
						String encode = Base64.encode(connectstr_GetALIOrder);
						JSONObject object = new JSONObject();
						object.put("type", "108");
						object.put("command", "1005");
						object.put("token",
								AppConstant.userTOKEN);
						object.put("user_id",
								AppConstant.userID);
						object.put("object", encode);
						NettyClient
								.sendMsg((object.toString() + AppConstant.conn)
										.getBytes());
					} catch (Exception e2) {
						e2.printStackTrace();
					}
			    
			    }
				}
			}
			
		});
	}
	//余额支付
	private void yuePay(String money){
    	// Sends command 1006 with the task id and the amount at two decimals (50 becomes "50.00");
    	// the reply comes back through the receiver to TakeMoney.
    	int amount = Integer.parseInt(money);
		DecimalFormat df = new DecimalFormat("0.00");
		Double f = new Double(amount);
		String str =df.format(f);
		//下单
		String string = StringFactory.connectstr_Money2Task(id, "2", str);
		try {
			JSONObject object = new JSONObject();
			object.put("type", "108");
			object.put("command", "1006");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", Base64.encode(string));
			NettyClient.sendMsg((object.toString() + AppConstant.conn)
					.getBytes());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
    }
	private String getIp(){
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
		}
		WifiInfo wi = wm.getConnectionInfo();
		int ipAdd = wi.getIpAddress();
		return intToIp(ipAdd);
	}
	private String intToIp(int address) {
		return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
				+ ((address >> 16) & 0xFF) + "." + (address >> 24 & 0xFF);
	}
	/**
	 * Copies the decoded order fields into req and fixes package to "Sign=WXPay". If a key is
	 * missing, the exception is printed and signing still runs over whatever req holds.
	 */
	private void genPayReq(String json) {
		System.out.println(json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			req.appId = jsonObject.getString("appid");//appid
			req.partnerId = jsonObject.getString("mch_id");//商户号
			req.prepayId = jsonObject.getString("prepay_id");//预支付订单
			req.packageValue = "Sign=WXPay";//扩展字段
			req.nonceStr = jsonObject.getString("nonce_str");//噪声串
			req.timeStamp = jsonObject.getString("timestamp");//时间戳
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The sign parameters go in alphabetical key order, because genAppSign joins them exactly
		// in list order.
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
		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// sendReq returning false is taken to mean WeChat is not installed.
		boolean sendReq = msgApi.sendReq(req);
		if (!sendReq) {
			Tool.showToast(AddPay.this,
					"没有在您的手机上检测到微信，请您安装微信以后再尝试支付");
		}
	}
	/**
	 * Builds the Alipay order string from the server reply, with notify_url URL-encoded before it
	 * is inserted, then signs it with RSA and appends the URL-encoded signature and the sign type.
	 * PayTask.pay waits for the user, so it runs on a new thread and hands its result to mHandler.
	 */
	public void pay(JSONObject jsonObject){
		try {
			APP_ID = jsonObject.getString("app_id");
			PARTNER = jsonObject.getString("partner");
			SELLER = jsonObject.getString("seller_id");
			OUT_TRADE_NO = jsonObject.getString("out_trade_no");
			String orderInfo = getOrderInfo(
					jsonObject.getString("subject"),
					jsonObject.getString("body"), 
					jsonObject.getString("total_fee"),
					URLEncoder.encode(jsonObject.getString("notify_url"),"utf-8"),
					jsonObject.getString("it_b_pay"));
		String sign = URLEncoder.encode(sign(orderInfo),"UTF-8");
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign
				+ "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(AddPay.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				// 支付结果标志
				msg.what = SDK_PAY_FLAG;
				// 支付结果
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
	 * Every value is wrapped in double quotes and joined with "&"; service, payment_type and
	 * _input_charset are fixed, and the first four values come from the fields that pay() sets.
	 */
	public String getOrderInfo(String subject, String body, String price,String notify_url,String it_b_pay) {

		// 应用ID
		String orderInfo = "app_id=\"" + APP_ID + "\"";
		// 合作者身份ID
		orderInfo += "&" + "partner=" + "\"" + PARTNER + "\"";
		// 卖家支付宝账号
		orderInfo += "&" + "seller_id=\"" + SELLER + "\"";	
		//out_trade_no
		orderInfo += "&" + "out_trade_no=\"" + OUT_TRADE_NO + "\"";
		// 商品名称
		orderInfo += "&" + "subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&" + "body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&" + "total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&" + "notify_url=" + "\"" + notify_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo +="&it_b_pay=\""+it_b_pay+"\"";
		
		return orderInfo;
	}
	public String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	/**
	 * The back key closes the screen and reports the event as handled; all other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * An empty object means a network error and a failed judgeResult means the order failed;
	 * otherwise the order id is stored and the WeChat request is built and sent. The pay button is
	 * made clickable again in every branch.
	 */
	private void dealWX(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String info = object.getString("object");
			if(info.equals("")){
				Tool.showToast(this, getString(R.string.neterror));
				bt_pay.setClickable(true);
			}else{
				boolean pay = StringFactory.judgeResult(Base64.decode(info));
				if(!pay){
					Tool.showToast(this, "订单生成失败！请重试");
					bt_pay.setClickable(true);
				}else{
					//订单生成成功，获取订单数据
					JSONObject wxOrder = new JSONObject(Base64.decode(info));
					// A JSON null read with getString comes back as the text "null", so that and
					// an empty id both store "" as ORDER_ID.
					if(wxOrder.getString("id").equals("null")||wxOrder.getString("id").equals("")||wxOrder.getString("id").isEmpty()){
						AppConstant.ORDER_ID = "";
					}else{
						AppConstant.ORDER_ID = wxOrder.getString("id");
					}
					//标记支付来源
							AppConstant.WXPUT_TYPE = "addtotask";
							genPayReq(Base64.decode(info));
							sendPayReq();
							bt_pay.setClickable(true);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same checks as dealWX, but a valid order is handed to pay() for Alipay.
	 */
	private void dealALI(String result) {
		try {
			Log.i("Main", "支付宝支付回复");
			JSONObject jsonObject = new JSONObject(result);
			String info = jsonObject.getString("object");
			if(info.equals("")){
				Tool.showToast(this, getString(R.string.neterror));
				bt_pay.setClickable(true);
			}else{
				Log.i("Main", "支付宝支付回复:"+Base64.decode(info));
				boolean judgeResult = StringFactory.judgeResult(Base64.decode(info));
				if(!judgeResult){
					Tool.showToast(this, "订单获取失败");
					bt_pay.setClickable(true);
				}else{
					String orderString = Base64.decode(info);
					JSONObject orderObject = new JSONObject(orderString);
					// As in dealWX, the text "null" and an empty id both clear ORDER_ID.
					if(orderObject.getString("id").equals("null")||orderObject.getString("id").equals("")||orderObject.getString("id").isEmpty()){
						AppConstant.ORDER_ID = "";
					}else{
						AppConstant.ORDER_ID = orderObject.getString("id");
					}
					pay(orderObject);
					bt_pay.setClickable(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The balance is fetched again on every resume, so the page is refreshed after returning
		// from the WeChat or Alipay app.
		getInfo();
	}
	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call made in onCreate through regBroadcast.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	};
	/**
	 * 获取钱包余额
	 */
	@SuppressLint("UseValueOf")
	private void getInfo() {
		// Sends command 5001 with type 105; the reply comes back as a 5001 broadcast and goes to
		// getuserMoney.
		String string = StringFactory.connectstr_NOINPUT("5001");
		try {
			String info = Base64.encode(string);
			JSONObject object = new JSONObject();
			object.put("type", "105");
			object.put("command", "5001");
			object.put("token", AppConstant.userTOKEN);
			object.put("user_id", AppConstant.userID);
			object.put("object", info);
			NettyClient.sendMsg((object.toString() + AppConstant.conn)
					.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// getInfo 用户信息

	/**
	 * Sets usemoney from the decoded user, reloads money, ttype and id from the launching intent,
	 * and redraws the page; on any exception the page keeps its earlier values.
	 */
	private void getuserMoney(String result) {
		JSONObject object;
		try {
			object = new JSONObject(result);
			String info = object.getString("object");
			if (info.equals("")) {
				Tool.showToast(this, "账户余额获取失败，请检查您的网络连接。");
			} else {
				user = MessageTools.getMine(Base64.decode(info));
				usemoney = new Double(user.getMoney());
				Intent intent = getIntent();
				money = intent.getStringExtra("money");
				type = intent.getStringExtra("ttype");
				id = intent.getStringExtra("id");
				ShowPage();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
