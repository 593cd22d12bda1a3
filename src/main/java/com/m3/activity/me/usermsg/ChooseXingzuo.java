/*
 * Lets the user pick one of twelve star-sign rows, stored as an index string from "0" to "11",
 * shows a check image on the chosen row and submits the choice over the Netty socket. onCreate
 * restores the last saved index from the "STAR" preferences and marks that row. onClick toggles
 * rows and, on save, sends a JSON message with command "5007" whose payload is Base64-encoded. The
 * reply comes back as a "BC_Choosexingzuo" broadcast, and chooseXingzuo saves the index and closes
 * the page when the server reports success. Each selecting branch updates the boolean flags, the
 * image visibilities and xingzuo together, so the three always agree.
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

/**
 * 星座选择页面
 */
public class ChooseXingzuo extends BaseActivity implements View.OnClickListener{
	/**
	 * Static handle to the running instance, set in onCreate and cleared in onDestroy only while
	 * it still points to this instance.
	 */
	public static Context s_context;
	/**
	 * Current on-screen choice: "" when no row is marked, otherwise "0" to "11"; save refuses to
	 * send while it is empty.
	 */
	private String xingzuo = "";
	/**
	 * Check images, one per row; after any selecting branch at most one of them is visible.
	 */
	private ImageView switch_baiyang;//白羊座
	private ImageView switch_jinniu;//金牛座
	private ImageView switch_shuangzi;//双子座
	private ImageView switch_juxie;//巨蟹座
	private ImageView switch_shizi;//狮子座
	private ImageView switch_chunv;//处女座
	private ImageView switch_tiancheng;//天秤座
	private ImageView switch_tianxie;//天蝎座
	private ImageView switch_sheshou;//射手座
	private ImageView switch_mojie;//摩羯座
	private ImageView switch_shuiping;//水瓶座
	private ImageView switch_shuangyu;//双鱼座
	
	/**
	 * Flags mirror which image is visible, so a second tap on the same row can tell it must
	 * deselect.
	 */
	private boolean baiyang;//白羊座
	private boolean jinniu;//金牛座
	private boolean shuangzi;//双子座
	private boolean juxie;//巨蟹座
	private boolean shizi;//狮子座
	private boolean chunv;//处女座
	private boolean tiancheng;//天秤座
	private boolean tianxie;//天蝎座
	private boolean sheshou;//射手座
	private boolean mojie;//摩羯座
	private boolean shuiping;//水瓶座
	private boolean shuangyu;//双鱼座
	/**
	 * Starts as the stored index, is overwritten with xingzuo when save is pressed, and is the
	 * value chooseXingzuo writes back to preferences.
	 */
	private String choose = "";
	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver bcReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosexingzuo);
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = this;
		// Registered before any request can be sent, so a save reply cannot arrive with no
		// receiver listening.
		regBroadcast();
		// A missing "star" key yields "", which falls to the default case and leaves every row
		// unmarked.
		SharedPreferences preferences = getSharedPreferences("STAR", MODE_PRIVATE);
		choose = preferences.getString("star", "");
		
		// initView must run before the switch, because every case touches the image views it looks
		// up.
		initView();
		// Each case clears all flags and images, then marks one row; for example a stored "4"
		// shows switch_shizi, sets shizi and sets xingzuo to "4", so pressing save at once
		// resubmits index 4.
		switch (choose) {
		case "0":
			Restage();
			viewGone();
			switch_baiyang.setVisibility(View.VISIBLE);
			baiyang = true;
			xingzuo = "0";
			break;
		case "1":
			Restage();
			viewGone();
			switch_jinniu.setVisibility(View.VISIBLE);
			jinniu = true;
			xingzuo = "1";
			break;
		case "2":
			Restage();
			viewGone();
			switch_shuangzi.setVisibility(View.VISIBLE);
			shuangzi = true;
			xingzuo = "2";
			break;
		case "3":
			Restage();
			viewGone();
			switch_juxie.setVisibility(View.VISIBLE);
			juxie = true;
			xingzuo = "3";
			break;
		case "4":
			Restage();
			viewGone();
			switch_shizi.setVisibility(View.VISIBLE);
			shizi = true;
			xingzuo = "4";
			break;
		case "5":
			Restage();
			viewGone();
			switch_chunv.setVisibility(View.VISIBLE);
			chunv = true;
			xingzuo = "5";
			break;
		case "6":
			Restage();
			viewGone();
			switch_tiancheng.setVisibility(View.VISIBLE);
			tiancheng = true;
			xingzuo = "6";
			break;
		case "7":
			Restage();
			viewGone();
			switch_tianxie.setVisibility(View.VISIBLE);
			tianxie = true;
			xingzuo = "7";
			break;
		case "8":
			Restage();
			viewGone();
			switch_sheshou.setVisibility(View.VISIBLE);
			sheshou = true;
			xingzuo = "8";
			break;
		case "9":
			Restage();
			viewGone();
			switch_mojie.setVisibility(View.VISIBLE);
			mojie = true;
			xingzuo = "9";
			break;
		case "10":
			Restage();
			viewGone();
			switch_shuiping.setVisibility(View.VISIBLE);
			shuiping = true;
			xingzuo = "10";
			break;
		case "11":
			Restage();
			viewGone();
			switch_shuangyu.setVisibility(View.VISIBLE);
			shuangyu = true;
			xingzuo = "11";
			break;

		default:
			break;
		}
	}
	private void regBroadcast(){
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The reply text travels in the "response" extra of the broadcast.
				final String result = intent.getStringExtra("response");
				// The handler shows toasts and may finish the activity, so it runs on the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result == null || result.equals("")){
							Tool.showToast(ChooseXingzuo.this,getString(R.string.neterror));
							}
						try {
							JSONObject json = new JSONObject(result);
							String command = json.getString("command");
							// Only replies whose command is "5007" are handled; any other command
							// is ignored.
							if(command.equals("5007")){
								chooseXingzuo(result);
							}
						} catch (JSONException e) {
							// Malformed JSON is only printed, and the page stays as it was.
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Choosexingzuo");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	//解析服务器返回的星座提交结果
	private void chooseXingzuo(String result){
		try {
			if (!result.equals("") && result != null) {
				JSONObject json = new JSONObject(result);
				// The "object" field holds the Base64-encoded result; an empty value is reported
				// as a network error.
				String object = json.getString("object");
				if (object.equals("")){
					Tool.showToast(ChooseXingzuo.this,getString(R.string.neterror));
				}else{
				object = Base64.decode(object);
				// StringFactory.judgeResult decides success from the decoded text; on failure a
				// toast is shown and the page stays open for another attempt.
				boolean judge = StringFactory.judgeResult(object);
				if (judge) {
					Tool.showToast(ChooseXingzuo.this, "星座提交成功");
					SharedPreferences preferences = getSharedPreferences("STAR", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Stores the index sent with the save, even if the user tapped another item
					// before the reply.
					editor.putString("star", choose);
					editor.commit();
					// Closes the page only after the index has been committed.
					finish();
					
				}else{
					Tool.showToast(ChooseXingzuo.this, "星座提交失败！");
				}
				}
			}else {
				Tool.showToast(ChooseXingzuo.this,getString(R.string.neterror));
			}
		}catch (Exception e) {
			// Any exception, such as a missing "object" key, is printed and no toast is shown.
			e.printStackTrace();
		}
	}
	
	private void initView(){
		// This activity handles every click: back, save and the twelve rows.
		findViewById(R.id.me_xingzuo_back).setOnClickListener(this);//顶部返回
		findViewById(R.id.bt_xingzuo_baocun).setOnClickListener(this);//保存
		findViewById(R.id.rela_baiyang).setOnClickListener(this);//白羊座
		findViewById(R.id.rela_jinniu).setOnClickListener(this);//金牛座
		findViewById(R.id.rela_shuangzi).setOnClickListener(this);//双子座
		findViewById(R.id.rela_juxie).setOnClickListener(this);//巨蟹座
		findViewById(R.id.rela_shizi).setOnClickListener(this);//狮子座
		findViewById(R.id.rela_chunv).setOnClickListener(this);//处女座
		findViewById(R.id.rela_tiancheng).setOnClickListener(this);//天秤座
		findViewById(R.id.rela_tianxie).setOnClickListener(this);//天蝎座
		findViewById(R.id.rela_sheshou).setOnClickListener(this);//射手座
		findViewById(R.id.rela_mojie).setOnClickListener(this);//摩羯座
		findViewById(R.id.rela_shuiping).setOnClickListener(this);//水瓶座
		findViewById(R.id.rela_shuangyu).setOnClickListener(this);//双鱼座
		
		switch_baiyang = (ImageView) findViewById(R.id.switch_baiyang);//白羊座
		switch_jinniu = (ImageView) findViewById(R.id.switch_jinniu);//金牛座
		switch_shuangzi = (ImageView) findViewById(R.id.switch_shuangzi);//双子座
		switch_juxie = (ImageView) findViewById(R.id.switch_juxie);//巨蟹座
		switch_shizi = (ImageView) findViewById(R.id.switch_shizi);//狮子座
		switch_chunv = (ImageView) findViewById(R.id.switch_chunv);//处女座
		switch_tiancheng = (ImageView) findViewById(R.id.switch_tiancheng);//天秤座
		switch_tianxie = (ImageView) findViewById(R.id.switch_tianxie);//天蝎座
		switch_sheshou = (ImageView) findViewById(R.id.switch_sheshou);//射手座
		switch_mojie = (ImageView) findViewById(R.id.switch_mojie);//摩羯座
		switch_shuiping = (ImageView) findViewById(R.id.switch_shuiping);//水瓶座
		switch_shuangyu = (ImageView) findViewById(R.id.switch_shuangyu);//双鱼座
		// All check images start hidden, so none shows until onCreate restores a stored index.
		viewGone();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_xingzuo_back://返回
			finish();
			break;
		case R.id.bt_xingzuo_baocun://保存
			// Save needs a marked row; with none, only a toast is shown and nothing is sent.
			if (xingzuo.equals("")) {
				Tool.showToast(ChooseXingzuo.this, "请选择您的星座！");
				return;
			}
			choose = xingzuo;
			try {
				// xingzuo is always "0" to "11" here, since only the row branches set a non-empty
				// value, so the parse succeeds.
				String object = StringFactory.ChooseXingzuo(Integer.parseInt(xingzuo));
				object = Base64.encode(object);
				JSONObject json = new JSONObject();
				json.put("type", "105");
				json.put("command", "5007");
				json.put("token", AppConstant.userTOKEN);
				json.put("user_id", AppConstant.userID);
				json.put("object", object);
				// The request JSON has AppConstant.conn appended to its text before it is turned
				// into bytes.
				NettyClient.sendMsg((json.toString()+AppConstant.conn).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rela_baiyang://白羊座
			// Every row uses the same toggle: tapping the marked row hides its image and clears
			// the choice, while tapping another row clears all rows and marks the tapped one.
			if (baiyang) {
				switch_baiyang.setVisibility(View.INVISIBLE);
				baiyang = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_baiyang.setVisibility(View.VISIBLE);
				baiyang = true;
				xingzuo = "0";
			}
			break;
		case R.id.rela_jinniu://金牛座
			if (jinniu) {
				switch_jinniu.setVisibility(View.INVISIBLE);
				jinniu = false;
				xingzuo = "";
			}else{
				// For example, with shizi marked, tapping this row clears shizi, shows
				// switch_jinniu and sets xingzuo to "1".
				Restage();
				viewGone();
				switch_jinniu.setVisibility(View.VISIBLE);
				jinniu = true;
				xingzuo = "1";
			}
			break;

		case R.id.rela_shuangzi://双子座
			if (shuangzi) {
				switch_shuangzi.setVisibility(View.INVISIBLE);
				shuangzi = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_shuangzi.setVisibility(View.VISIBLE);
				shuangzi = true;
				xingzuo = "2";
			}
			break;
		case R.id.rela_juxie://巨蟹座
			if (juxie) {
				switch_juxie.setVisibility(View.INVISIBLE);
				juxie = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_juxie.setVisibility(View.VISIBLE);
				juxie = true;
				xingzuo = "3";
			}
			break;
		case R.id.rela_shizi://狮子座
			if (shizi) {
				switch_shizi.setVisibility(View.INVISIBLE);
				shizi = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_shizi.setVisibility(View.VISIBLE);
				shizi = true;
				xingzuo = "4";
			}
			break;
		case R.id.rela_chunv://处女座
			if (chunv) {
				switch_chunv.setVisibility(View.INVISIBLE);
				chunv = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_chunv.setVisibility(View.VISIBLE);
				chunv = true;
				xingzuo = "5";
			}
			break;
		case R.id.rela_tiancheng://天秤座
			if (tiancheng) {
				switch_tiancheng.setVisibility(View.INVISIBLE);
				tiancheng = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_tiancheng.setVisibility(View.VISIBLE);
				tiancheng = true;
				xingzuo = "6";
			}
			break;
		case R.id.rela_tianxie://天蝎座
			if (tianxie) {
				switch_tianxie.setVisibility(View.INVISIBLE);
				tianxie = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_tianxie.setVisibility(View.VISIBLE);
				tianxie = true;
				xingzuo = "7";
			}
			break;
		case R.id.rela_sheshou://射手座
			if (sheshou) {
				switch_sheshou.setVisibility(View.INVISIBLE);
				sheshou = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_sheshou.setVisibility(View.VISIBLE);
				sheshou = true;
				xingzuo = "8";
			}
			
			break;
		case R.id.rela_mojie://摩羯座
			if (mojie) {
				switch_mojie.setVisibility(View.INVISIBLE);
				mojie = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_mojie.setVisibility(View.VISIBLE);
				mojie = true;
				xingzuo = "9";
			}
			break;
		case R.id.rela_shuiping://水瓶座
			if (shuiping) {
				switch_shuiping.setVisibility(View.INVISIBLE);
				shuiping = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_shuiping.setVisibility(View.VISIBLE);
				shuiping = true;
				xingzuo = "10";
			}
			break;
		// Last row, index 11, the top of the range StringFactory.ChooseXingzuo receives.
		case R.id.rela_shuangyu://双鱼座
			if (shuangyu) {
				switch_shuangyu.setVisibility(View.INVISIBLE);
				shuangyu = false;
				xingzuo = "";
			}else{
				Restage();
				viewGone();
				switch_shuangyu.setVisibility(View.VISIBLE);
				shuangyu = true;
				xingzuo = "11";
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * Clears all twelve flags; it is always called together with viewGone so flags and images stay
	 * in step.
	 */
	private void Restage(){
		baiyang = false;
		jinniu = false;
		shuangzi = false;
		juxie = false;
		shizi = false;
		chunv = false;
		tiancheng = false;
		tianxie = false;
		sheshou = false;
		mojie = false;
		shuiping = false;
		shuangyu = false;
	}
	/**
	 * Uses INVISIBLE rather than GONE, so each row keeps its layout space while its check image is
	 * hidden.
	 */
	private void viewGone(){
		switch_baiyang.setVisibility(View.INVISIBLE);//白羊座
		switch_jinniu.setVisibility(View.INVISIBLE);//金牛座
		switch_shuangzi.setVisibility(View.INVISIBLE);//双子座
		switch_juxie.setVisibility(View.INVISIBLE);//巨蟹座
		switch_shizi.setVisibility(View.INVISIBLE);//狮子座
		switch_chunv.setVisibility(View.INVISIBLE);//处女座
		switch_tiancheng.setVisibility(View.INVISIBLE);//天秤座
		switch_tianxie.setVisibility(View.INVISIBLE);//天蝎座
		switch_sheshou.setVisibility(View.INVISIBLE);//射手座
		switch_mojie.setVisibility(View.INVISIBLE);//摩羯座
		switch_shuiping.setVisibility(View.INVISIBLE);//水瓶座
		switch_shuangyu.setVisibility(View.INVISIBLE);//双鱼座
	}
	@Override
	protected void onDestroy() {
		// The receiver is registered in onCreate, so it must be unregistered here when the page is
		// destroyed.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		// Clears the static handle only if it still points to this instance, so a newer instance's
		// handle is left intact.
		if (s_context == this) {
			s_context = null;
		}
		super.onDestroy();
	}
	
	

}
