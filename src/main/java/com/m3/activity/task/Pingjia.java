/*
 * Collects a star rating and a comment, validates the comment, and sends it as command "4009"
 * through NettyClient; replies arrive in the "response" extra of the "BC_Pingjia" broadcast. A
 * successful "4009" reply triggers a follow-up "6003" request. The "6003" reply either closes the
 * screen after a dialog or, for five stars, opens FaHongbao with the same rating, comment and id.
 * Only the submit button sets rating and content, and topingjia reads them later, so the chain
 * acts on the last submission.
 */
package com.m3.activity.task;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Pingjia extends BaseActivity {

	private String content;
	private int rating;
	/**
	 * These three intent extras go unchanged into connectstr_CheckHB, and id is also passed on to
	 * FaHongbao as "taskid".
	 */
	private String touserid;
	private String communityid;
	private String id;
	private RatingBar ratstar;

	public static Context s_context;
	private BroadcastReceiver bcReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talking);
		Tool.updateApp();

		s_context = this;
		AppConstant.s_context = this;

		// Registered before initView so that replies to the first submit can be received.
		regBroadcast();

		Intent intent = getIntent();
		touserid = intent.getStringExtra("touserid");
		communityid = intent.getStringExtra("communityid");
		id = intent.getStringExtra("id");
		initView();
	}

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == null || result.equals("")) {
							Tool.showToast(Pingjia.this,
									getString(R.string.neterror));
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							String cmd = jsonObject.getString("command");
							// The two commands form one chain: "4009" answers the submit, and
							// "6003" answers the request that pingjia sends.
							if (cmd.equals("4009")) {
								pingjia(result);
							} else if (cmd.equals("6003")) {
								topingjia(result);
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
		intentToReceiveFilter.addAction("BC_Pingjia");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	/**
	 * Second step of the chain. The decoded "object" goes to judgeResult: a false result shows the
	 * thank-you dialog and finishes on OK, while a true result branches on the rating saved at
	 * submit time.
	 */
	private void topingjia(String result) {
		try {
			if (result.equals("")) {
				Tool.showToast(Pingjia.this, getString(R.string.neterror));
			} else {
				JSONObject jsobj = new JSONObject(result);
				String parameter = jsobj.getString("object");
				if (parameter.equals("")) {
					Tool.showToast(Pingjia.this, getString(R.string.neterror));
				} else {
					boolean judge = StringFactory.judgeResult(Base64
							.decode(parameter));
					if (!judge) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Pingjia.this);
						builder.setTitle("评价成功")
								.setMessage("谢谢您的评价。");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Pingjia.this.finish();
									}
								}).show();
					} else {// 五星评价时跳转到红包界面
						// rating holds the truncated star value, so 5.0 opens FaHongbao, while 4.5
						// becomes 4 and gets the dialog instead.
						if (rating == 5) {
							Intent intent = new Intent(Pingjia.this,
									FaHongbao.class);
							intent.putExtra("ratting", rating);
							intent.putExtra("content", content);
							intent.putExtra("taskid", id);
							startActivity(intent);
							// Finishing removes this screen, so Back from FaHongbao does not
							// return here.
							Pingjia.this.finish();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									Pingjia.this);
							builder.setTitle("评价成功")
									.setMessage("谢谢您的评价。");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Pingjia.this.finish();
										}
									}).show();
						}

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First step of the chain. The "6003" request is sent only when the decoded object of the
	 * "4009" reply passes judgeResult, and its encoded object is connectstr_NOINPUT("6003"). A
	 * false result shows a failure toast and ends the chain.
	 */
	private void pingjia(String result) {

		try {
			JSONObject jsobj = new JSONObject(result);
			String parameter = jsobj.getString("object");
			if (parameter.equals("")) {
				Tool.showToast(Pingjia.this, getString(R.string.neterror));
			} else {
				boolean judgeResult = StringFactory.judgeResult(Base64
						.decode(parameter));
				if (!judgeResult) {
					Tool.showToast(Pingjia.this, "对不起，您没有评价成功");
				} else {
					JSONObject jsobj2 = new JSONObject();
					jsobj2.put("type", "109");
					jsobj2.put("command", "6003");
					jsobj2.put("token", AppConstant.userTOKEN);
					jsobj2.put("user_id", AppConstant.userID);
					jsobj2.put(
							"object",
							Base64.encode(StringFactory
									.connectstr_NOINPUT("6003")));

					NettyClient.sendMsg((jsobj2.toString() + AppConstant.conn)
							.getBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.bt_pingjia_back);
		ratstar = (RatingBar) findViewById(R.id.ratingBar_pingjia);
		final EditText et_content = (EditText) findViewById(R.id.et_pingjia);
		Button bt_ok = (Button) findViewById(R.id.pingjia_ok);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Pingjia.this.finish();
			}
		});

		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both values are captured at submit because topingjia reads them later; the int
				// cast drops any half star.
				rating = (int) ratstar.getRating();
				content = et_content.getText().toString();
				// Whitespace-only text such as "   " is rejected along with empty text; a
				// 100-character comment passes and a 101-character one is refused.
				if (content.isEmpty() || content.trim().equals("")) {
					Tool.showToast(Pingjia.this, "您还没有填写内容。");
				} else if (content.length() > 100) {
					Tool.showToast(Pingjia.this, "评价的字数输入过多，请重新输入。");
				} else {
					// The built string is Base64-encoded into "object" and wrapped like the other
					// requests, with AppConstant.conn appended before sending.
					String str = StringFactory.connectstr_CheckHB(touserid,
							rating, content, communityid, id);
					try {
						String object = Base64.encode(str);
						JSONObject jsobj = new JSONObject();
						jsobj.put("type", "106");
						jsobj.put("command", "4009");
						jsobj.put("token", AppConstant.userTOKEN);
						jsobj.put("user_id", AppConstant.userID);
						jsobj.put("object", object);
						NettyClient.sendMsg((jsobj.toString() + AppConstant.conn)
								.getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate, so no broadcast reaches a
		// destroyed activity.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key-down and finishes the screen; every other key falls through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Pingjia.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
