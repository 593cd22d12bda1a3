/*
 * Lets the user pick one of seven age brackets, each marked by its own highlight image, and
 * submits the choice to the server over the Netty client. onCreate restores the code last saved in
 * the "AGE" preferences and highlights that bracket. Tapping a label sets age to a code from "0"
 * to "6" and shows only that bracket's highlight. The save button sends a command 5008 message,
 * and the reply comes back as a "BC_Chooseage" broadcast; chooseAge then checks the reply, stores
 * the code and closes the screen. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.m3.activity.me.usermsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAge extends BaseActivity implements View.OnClickListener {

	/**
	 * Code of the current choice, "0" to "6", or "" when nothing is chosen; it is both what the
	 * save button sends and what is stored on success.
	 */
	private String age="";
	/**
	 * Value read from preferences at start; it is used only to pick the highlight shown first.
	 */
	private String choose="";
	private ImageView shine_50,shine_60,shine_70,shine_80,shine_90,shine_00,shine_10;
	private BroadcastReceiver bcReceiver;
	/**
	 * Set to this activity in onCreate, alongside AppConstant.s_context.
	 */
	public static Context s_context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseage);
		s_context = this;
		AppConstant.s_context = this;
		regBroadcast();
		initView();
		// Restores the saved code: a stored "2" hides every highlight, shows shine_70 and sets age
		// to "2", so pressing save without touching anything resubmits it. "" or any other value
		// leaves all highlights hidden and age empty.
		SharedPreferences share = getSharedPreferences("AGE", Context.MODE_PRIVATE);
		choose = share.getString("age", "");
		switch (choose) {
		case "0":
			viewInvisible();
			shine_50.setVisibility(View.VISIBLE);
			age = "0";
			break;
		case "1":
			viewInvisible();
			shine_60.setVisibility(View.VISIBLE);
			age = "1";
			break;
		case "2":
			viewInvisible();
			shine_70.setVisibility(View.VISIBLE);
			age = "2";
			break;
		case "3":
			viewInvisible();
			shine_80.setVisibility(View.VISIBLE);
			age = "3";
			break;
		case "4":
			viewInvisible();
			shine_90.setVisibility(View.VISIBLE);
			age = "4";
			break;
		case "5":
			viewInvisible();
			shine_00.setVisibility(View.VISIBLE);
			age = "5";
			break;
		case "6":
			viewInvisible();
			shine_10.setVisibility(View.VISIBLE);
			age = "6";
			break;
		}
	}
	
	/**注册广播**/
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "response" extra carries the raw JSON text of the server reply.
				final String result = intent.getStringExtra("response");
				// The handling shows toasts and may finish the activity, so it is moved onto the
				// UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(ChooseAge.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject handleJson = new JSONObject(result);
							// Only replies to the command this screen sends are handled; other
							// commands arriving on this action are ignored.
							if (handleJson.getString("command").equals("5008")) {
								chooseAge(result);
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
		intentToReceiveFilter.addAction("BC_Chooseage");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	
	/**
	 * Reads the "object" field, Base64-decodes it and lets StringFactory.judgeResult decide
	 * success. On success, age is stored under the same "AGE"/"age" key that onCreate reads, and
	 * the screen closes; otherwise a failure toast is shown. Any exception is printed and dropped.
	 */
	private void chooseAge(String result){
		try {
			if (result.equals("") || result == null) {
				Tool.showToast(ChooseAge.this, getString(R.string.neterror));
			}else{
				JSONObject handleJson = new JSONObject(result);
				String s_obj = handleJson.getString("object");
				if (s_obj.equals("")) {
					Tool.showToast(ChooseAge.this, getString(R.string.neterror));
				} else {
					boolean b = StringFactory.judgeResult(Base64.decode(s_obj));
					if (b) {
						Tool.showToast(ChooseAge.this, "年龄提交成功");
						//保存数据
						SharedPreferences share = getSharedPreferences("AGE", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = share.edit();
						editor.putString("age", age);
						// commit writes synchronously, so the value is on disk before finish runs.
						editor.commit();
						finish();
					}else{
						Tool.showToast(ChooseAge.this, "年龄提交失败！");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		findViewById(R.id.tv_age_50).setOnClickListener(this);
		findViewById(R.id.tv_age_60).setOnClickListener(this);
		findViewById(R.id.tv_age_70).setOnClickListener(this);
		findViewById(R.id.tv_age_80).setOnClickListener(this);
		findViewById(R.id.tv_age_90).setOnClickListener(this);
		findViewById(R.id.tv_age_00).setOnClickListener(this);
		findViewById(R.id.tv_age_10).setOnClickListener(this);
		findViewById(R.id.me_age_back).setOnClickListener(this);
		findViewById(R.id.bt_age_baocun).setOnClickListener(this);
		
		shine_50 = (ImageView) findViewById(R.id.img_shine_50);
		shine_60 = (ImageView) findViewById(R.id.img_shine_60);
		shine_70 = (ImageView) findViewById(R.id.img_shine_70);
		shine_80 = (ImageView) findViewById(R.id.img_shine_80);
		shine_90 = (ImageView) findViewById(R.id.img_shine_90);
		shine_00 = (ImageView) findViewById(R.id.img_shine_00);
		shine_10 = (ImageView) findViewById(R.id.img_shine_10);
		
		// Every highlight starts hidden; onCreate then shows the saved one.
		viewInvisible();
	}
	
	private void viewInvisible(){
		shine_50.setVisibility(View.INVISIBLE);
		shine_60.setVisibility(View.INVISIBLE);
		shine_70.setVisibility(View.INVISIBLE);
		shine_80.setVisibility(View.INVISIBLE);
		shine_90.setVisibility(View.INVISIBLE);
		shine_00.setVisibility(View.INVISIBLE);
		shine_10.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Label taps hide all highlights before showing one, so at most one is visible. The
		// mapping runs tv_age_50 to "0" up through tv_age_10 to "6".
		switch (v.getId()) {
		case R.id.me_age_back:
			finish();
			break;
		case R.id.bt_age_baocun:
			// With no bracket chosen nothing is sent; only a prompt is shown.
			if (age.equals("")) {
				Tool.showToast(ChooseAge.this, "请选择您的年龄段！");
			} else {
				try {
					// The payload is StringFactory.ChooseAge(age), Base64-encoded and wrapped in
					// JSON with type 105, command 5008, token and user id. AppConstant.conn is
					// appended after the JSON text before the bytes are sent. The answer arrives
					// later through the broadcast receiver.
					String code = StringFactory.ChooseAge(age);
					String data = Base64.encode(code);
					JSONObject json = new JSONObject();
					json.put("type", "105");
					json.put("command", "5008");
					json.put("token", AppConstant.userTOKEN);
					json.put("user_id", AppConstant.userID);
					json.put("object", data);
					String jsonStr = (json.toString()) + AppConstant.conn;
					NettyClient.sendMsg(jsonStr.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.tv_age_50:
			viewInvisible();
			shine_50.setVisibility(View.VISIBLE);
			age = "0";
			break;
		// Tapping a highlight clears just that highlight and resets age to "", so a following save
		// only shows the prompt.
		case R.id.img_shine_50:
			shine_50.setVisibility(View.INVISIBLE);
			age = "";
			break;
		case R.id.tv_age_60:
			viewInvisible();
			shine_60.setVisibility(View.VISIBLE);
			age = "1";
			break;
		case R.id.img_shine_60:
			shine_60.setVisibility(View.INVISIBLE);
			age = "";
			break;
		case R.id.tv_age_70:
			viewInvisible();
			shine_70.setVisibility(View.VISIBLE);
			age = "2";
			break;
		case R.id.img_shine_70:
			shine_70.setVisibility(View.INVISIBLE);
			age = "";
			break;
		case R.id.tv_age_80:
			viewInvisible();
			shine_80.setVisibility(View.VISIBLE);
			age = "3";
			break;
		case R.id.img_shine_80:
			shine_80.setVisibility(View.INVISIBLE);
			age = "";
			break;
		case R.id.tv_age_90:
			viewInvisible();
			shine_90.setVisibility(View.VISIBLE);
			age = "4";
			break;
		case R.id.img_shine_90:
			shine_90.setVisibility(View.INVISIBLE);
			age = "";
			break;
		case R.id.tv_age_00:
			viewInvisible();
			shine_00.setVisibility(View.VISIBLE);
			age = "5";
			break;
		case R.id.img_shine_00:
			shine_00.setVisibility(View.INVISIBLE);
			age = "";
			break;
		case R.id.tv_age_10:
			viewInvisible();
			shine_10.setVisibility(View.VISIBLE);
			age = "6";
			break;
		case R.id.img_shine_10:
			shine_10.setVisibility(View.INVISIBLE);
			age = "";
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}
}
