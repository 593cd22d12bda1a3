/*
 * Shows a rating and comment handed in by the launching screen, slides its panel up over two
 * seconds, and on a button press sends a command "6002" request through NettyClient. A receiver
 * for the "BC_Fahongbao" broadcast parses the "response" extra on the UI thread; when a "6002"
 * reply's decoded object passes StringFactory.judgeResult, that decoded text is read as JSON and
 * used to fill an OnekeyShare dialog. The receiver lives from onCreate to onDestroy, and while it
 * does both s_context fields point at this instance.
 */
package com.m3.activity.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FaHongbao extends BaseActivity {

	private String content;
	private int rating;
	private RelativeLayout img_back;
	private Button bt_put;
	private String id;

	/**
	 * Static handle to the most recently created instance, assigned in onCreate together with
	 * AppConstant.s_context.
	 */
	public static Context s_context;
	private BroadcastReceiver bcReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hongbao);
		Tool.updateApp();

		s_context = this;
		AppConstant.s_context = this;

		// Registered before the view is built, so the receiver is already listening when the send
		// button becomes usable.
		regBroadcast();

		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		// The key "ratting" matches the extra Pingjia puts; when the extra is absent the rating
		// defaults to 5.
		rating = intent.getIntExtra("ratting", 5);
		id = intent.getStringExtra("taskid");
		// initView must run before startAnimation, because img_back is assigned there; in the
		// other order startAnimation would act on a null view.
		initView();
		startAnimation(2000);
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				// The reply is handed to the UI thread because both the toast and the share dialog
				// work with views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(FaHongbao.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							String cmd = jsonObject.getString("command");
							// Only command "6002" is acted on; any other command in a broadcast is
							// parsed and then ignored.
							if (cmd.equals("6002")) {
								share(result);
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
		intentToReceiveFilter.addAction("BC_Fahongbao");
		// Android 13 (API 33) added the flagged overload; RECEIVER_NOT_EXPORTED stops other apps
		// from delivering to this receiver, and older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	/**
	 * Unwraps the reply: the "object" string is Base64-decoded and checked with
	 * StringFactory.judgeResult. On success the decoded text goes to showShare. An empty reply or
	 * object gives the network-error toast, and a failed check gives a fixed message.
	 */
	private void share(String result) {
		try {
			if (result.equals("")) {
				Tool.showToast(FaHongbao.this, getString(R.string.neterror));
			} else {
				JSONObject jsobj = new JSONObject(result);
				String parameter = jsobj.getString("object");
				if (parameter.equals("")) {
					Tool.showToast(FaHongbao.this, getString(R.string.neterror));
				} else {
					System.out.println(Base64.decode(parameter));
					boolean judge = StringFactory.judgeResult(Base64
							.decode(parameter));
					if (!judge) {
						Tool.showToast(FaHongbao.this, "您只能发一次红包");
					} else {
						///分享///////////////////////////////
						showShare(Base64.decode(parameter));
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startAnimation(long time) {
		AnimationSet set = new AnimationSet(true);
		// slide up from one own height below
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		translate.setDuration(time);
		set.addAnimation(translate);
		// setFillAfter keeps the panel at its end position; without it the view would jump back
		// one height down when the animation ends.
		set.setFillAfter(true);
		img_back.startAnimation(set);
	}

	private void initView() {
		RatingBar star = (RatingBar) findViewById(R.id.ratingBar_hb);
		TextView describe = (TextView) findViewById(R.id.tv_des);
		bt_put = (Button) findViewById(R.id.but_fhb);
		img_back = (RelativeLayout) findViewById(R.id.hb_back);

		Button back = (Button) findViewById(R.id.bt_hongbao_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FaHongbao.this.finish();
			}
		});

		star.setRating(rating);
		describe.setText(content);
		bt_put.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The request carries connectstr_PutHB(id), Base64-encoded, under "object", plus
				// fixed type and command values and the stored token and user id. AppConstant.conn
				// is appended to the JSON text before it is sent as bytes.
				try {
					String object = Base64
							.encode(StringFactory.connectstr_PutHB(id));
					JSONObject jsobj = new JSONObject();
					jsobj.put("type", "109");
					jsobj.put("command", "6002");
					jsobj.put("token", AppConstant.userTOKEN);
					jsobj.put("user_id", AppConstant.userID);
					jsobj.put("object", object);
					NettyClient.sendMsg((jsobj.toString() + AppConstant.conn)
							.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Expects the decoded reply to hold "title", "url" and "des"; "url" serves as the title link,
	 * shared link and site link. A missing key throws JSONException, so no dialog is shown.
	 */
	private void showShare(String parameter) {
		try {
			JSONObject jsnobj = new JSONObject(parameter);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// title标题
			oks.setTitle(jsnobj.getString("title"));
			// titleUrl是标题的网络链接
			oks.setTitleUrl(jsnobj.getString("url"));
			// text是分享文本
			oks.setText(jsnobj.getString("des"));
			// imageUrl是图片的网络路径
			oks.setImageUrl("https://img.example/hongbao.png");
			oks.setUrl(jsnobj.getString("url"));
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(jsnobj.getString("url"));

			// 启动分享GUI
			oks.show(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers the case where regBroadcast never assigned a receiver.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key-down and consumed, so finish runs once; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			FaHongbao.this.finish();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

}
