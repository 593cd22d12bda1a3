/*
 * Collects a withdrawal amount and a name, checks the amount, and sends a command 1007 request
 * through NettyClient. It then waits for the reply on the BC_TIXIAN broadcast. initView wires the
 * confirm button, which builds the request and shows the blocking progress dialog. The receiver
 * from regBroadcast hands 1007 replies to withdraw, which shows the outcome and, on success, opens
 * Qianbao. onDestroy unregisters that receiver.
 */
package com.m3.activity.me.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONObject;

public class Tixian extends BaseActivity {
	/**
	 * Assigned in onCreate and never cleared in this class, so it keeps pointing at this activity
	 * after it finishes.
	 */
	public static Context s_context; // 本Activity的实例化对象
	private BroadcastReceiver bcReceiver;
	/**
	 * Available-balance text from the "used" extra; it appears only in the amount field's hint.
	 */
	private String usedmoney;
	private ProgressDialog dialog;
	public static Activity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian);
		
		s_context = this;
		instance = this;
		AppConstant.s_context = this;
		
		usedmoney = getIntent().getStringExtra("used");
		
		initView();
		regBroadcast();
		
		// Not cancelable, so the dialog stays on screen from sending the request until the
		// receiver dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("支付中...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	/**
	 * The receiver reads the "response" extra as JSON and switches to the UI thread before
	 * touching views or the dialog.
	 */
	private void regBroadcast() {
		 bcReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(Context context, Intent intent) {
		            final String result = intent.getStringExtra("response");
		            runOnUiThread(new Runnable() {
		            public void run() { 
		            	// An empty or missing response still dismisses the dialog; otherwise this
		            	// non-cancelable dialog would stay up.
		            	if (result == null || result.equals("")) {
							Tool.showToast(
									Tixian.this,
									getString(R.string.neterror));
							dialog.dismiss();
							return;
						}
		            	 try {
		                     String command=new JSONObject(result).getString("command");
		                     // A reply with any other command is ignored and leaves the dialog
		                     // showing.
		                     if (command.equals("1007")) {//提现
		                    	 dialog.dismiss();
		                    	 withdraw(result);
							}
		                     
		            	 } catch (Exception e) {
		                     e.printStackTrace();
		             	} 	
		            }});
		        }
		 };
		    IntentFilter intentToReceiveFilter = new IntentFilter();
		    intentToReceiveFilter.addAction("BC_TIXIAN");
		    registerReceiver(bcReceiver, intentToReceiveFilter);
	}

	@SuppressWarnings("static-access")
	private void withdraw(String result) {
		try {
			String object = new JSONObject(result).getString("object");
			if (object.equals("")) {
				Tool.showToast(
						Tixian.this,
						getString(R.string.neterror));
			} else {
				Log.i("Main", "提现结果:"+Base64.decode(object));
				boolean success=StringFactory.judgeResult(Base64.decode(object));
				if (success) {
					Tool.showToast(
							Tixian.this,
							"提现成功，请随时关注您的支付宝信息。");
					// Finishing before starting Qianbao drops this screen from the back stack, and
					// the wallet screen opens fresh.
					finish();
					Intent intent = new Intent(Tixian.this,Qianbao.class);
					startActivity(intent);
				}
				else{
					Tool.showToast(
							Tixian.this,
							"提现过程出现异常，请检查您的支付宝账号是否正确");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@SuppressLint("ResourceAsColor") private void initView() {
		Button back =(Button) findViewById(R.id.bt_tixain_back);
		TextView tv_shuoming =(TextView) findViewById(R.id.tixianshuoming);
		Button ok =(Button) findViewById(R.id.tixian_ok);
		
		final EditText et_tx =(EditText) findViewById(R.id.et_tixian_money);
		final EditText et_nm =(EditText) findViewById(R.id.et_chongzhi_name);
		et_tx.setHint("当前可提现金额"+usedmoney+"元");
		et_tx.setHintTextColor(Tixian.this.getApplication().getResources().getColor(R.color.gray));
		tv_shuoming.append("每周二、五可以分别提现1次，每次10元以及以上，预计5-7个工作日到账。");
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = et_tx.getText().toString();
				String name = et_nm.getText().toString();
				
				// Each check is tried in turn and the first failure shows its toast; only input
				// that passes all of them is sent.
				if (money.equals("")) {
					Tool.showToast(Tixian.this, "请输入金额");
				}
				else if(money.length()>7){
					Tool.showToast(Tixian.this, "单次交易金额最大为20000元，请您重新输入赏金金额。");
				}
				else if(Integer.parseInt(money)>20000){
					Tool.showToast(Tixian.this, "单次交易金额最大为20000元，请您重新输入赏金金额。");
				}
				else if(Integer.parseInt(money)<10){
					Tool.showToast(Tixian.this, "提现每次金额建议为10元或10元以上。");
				}
				else {
					// StringFactory combines the name and amount, and the result is Base64-encoded
					// into the object field; token and user id come from the login state held in
					// AppConstant.
					String code = StringFactory.connectstr_TakeCash(name, money);
					
					try {
						JSONObject req = new JSONObject();
						req.put("type", "108");
						req.put("command", "1007");
						req.put("token", AppConstant.userTOKEN);
						req.put("user_id", AppConstant.userID);
						req.put("object", Base64.encode(code));
						
						// The request is terminated with AppConstant.conn and sent as bytes in the
						// platform default charset; the dialog is shown only if sendMsg returns
						// without throwing.
						NettyClient.sendMsg((req.toString()+AppConstant.conn).getBytes());
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before regBroadcast ran.
		if (bcReceiver != null) {
            unregisterReceiver(bcReceiver);
        }
		super.onDestroy();
	}

	
}
