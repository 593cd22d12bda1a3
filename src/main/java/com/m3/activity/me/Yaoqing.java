/*
 * Shows the user's invitation code and the voucher amount earned per invite, and lets the user
 * share an invitation link. Two requests go out over NettyClient: command 6006 on each onResume
 * for the voucher amount, and command 6005 from the invite button for the share content. Replies
 * arrive as "BC_Yaoqing" broadcasts. The receiver routes 6006 to showMoney and 6005 to Share on
 * the main thread. A progress dialog is shown while the share request is pending and is dismissed
 * when its reply carries content.
 */
package com.m3.activity.me;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yaoqing extends BaseActivity
{
	private TextView tv_code;
	private ProgressDialog dialog;
	private TextView tv_money, tv_show;
	private String YQcode;
	private BroadcastReceiver bcReceiver;
	/**
	 * Set to the current instance in onCreate, as AppConstant.s_context is.
	 */
	public static Context s_context;
	int counter = 0;

	// 初始化页面
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaoqing);
		Tool.updateApp();

		s_context = this;
		AppConstant.s_context = this;
		regBroadcast();

		initView();
		// The dialog is created after initView but is shown only from a button click, so it exists
		// before any click can reach it.
		dialog = new ProgressDialog(Yaoqing.this);
		dialog.setMessage("后台操作中...");

		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
	}

	private void regBroadcast()
	{
		bcReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				final String result = intent.getStringExtra("response");
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						if (result == null || result.equals(""))
							Tool.showToast(Yaoqing.this,
									getString(R.string.neterror));
						try
						{

							JSONObject jsnobj = new JSONObject(result);
							String command = jsnobj.getString("command");
							// 6006 carries the voucher amount and 6005 carries the share content;
							// other commands are ignored.
							if (command.equals("6006"))
							{
								showMoney(result);
							} else if (command.equals("6005"))
							{
								Share(result);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Yaoqing");
		// From API 33 on, the export state must be declared; RECEIVER_NOT_EXPORTED limits delivery
		// to this app's broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}

	private void showMoney(String result)
	{
		try
		{
			JSONObject json = new JSONObject(result);
			String object = json.getString("object");
			if (object.equals(""))
				Tool.showToast(Yaoqing.this, getString(R.string.neterror));
			else
			{
				String decoded = Base64.decode(object);
				JSONObject body = new JSONObject(decoded);
				JSONArray list = body.getJSONArray("list");
				// Only the first entry of "list" is read.
				String money = list.getJSONObject(0).getString("money");
				// Drops the last two characters of the amount, so a value of "2000" displays as
				// "20". A string shorter than two characters throws, and the exception is caught
				// below.
				money = money.substring(0, money.length() - 2);
				tv_money.setText(money);
				tv_show.setText("让好友通过你的邀请码注册成功即可获得\n" + money + "元代金券一张 ");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void Share(final String result)
	{
		try
		{
			if (result.equals(""))
				Tool.showToast(Yaoqing.this, getString(R.string.neterror));
			else
			{
				JSONObject json = new JSONObject(result);
				String object = json.getString("object");
				if (object.equals(""))
					Tool.showToast(Yaoqing.this, getString(R.string.neterror));
				else
				{
					// The dialog is dismissed only here, so it stays up when the reply's object is
					// empty.
					dialog.dismiss();
					showShare(Base64.decode(object));
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initView()
	{
		Button ok = (Button) findViewById(R.id.bt_yaoqing);
		tv_code = (TextView) findViewById(R.id.tv_usercode);
		Button back = (Button) findViewById(R.id.bt_yaoqing_back);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_show = (TextView) findViewById(R.id.tv_show);

		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Shows the progress dialog and sends the 6005 request; the share panel opens later when
		// the reply broadcast arrives.
		ok.setOnClickListener(new View.OnClickListener()
		{

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v)
			{
				dialog.show();
				String code = StringFactory.connectstr_NOINPUT("6005");
				try
				{
					String encode = Base64.encode(code);
					JSONObject parent = new JSONObject();
					parent.put("type", "109");
					parent.put("command", "6005");
					parent.put("token", AppConstant.userTOKEN);
					parent.put("user_id", AppConstant.userID);
					parent.put("object", encode);
					String string = parent.toString();
					String smsg = string + AppConstant.conn;
					NettyClient.sendMsg(smsg.getBytes());
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Read on each resume from the Intent that started the activity. The amount is also
		// fetched again each time the screen returns.
		YQcode = getIntent().getStringExtra("code");
		tv_code.setText("我的邀请码： " + YQcode);
		getData();
	}

	// 获取邀请相关数据
	private void getData()
	{
		String code = StringFactory.connectstr_NOINPUT("6006");
		try
		{
			String encode = Base64.encode(code);
			JSONObject parent = new JSONObject();
			parent.put("type", "109");
			parent.put("command", "6006");
			parent.put("token", AppConstant.userTOKEN);
			parent.put("user_id", AppConstant.userID);
			parent.put("object", encode);
			String string = parent.toString();
			String smsg = string + AppConstant.conn;
			NettyClient.sendMsg(smsg.getBytes());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a OnekeyShare panel from the decoded title, url and des fields; url is used for the
	 * title link, the shared link and the site link. A missing field throws JSONException, and no
	 * panel is shown.
	 */
	private void showShare(String json)
	{
		try
		{
			JSONObject jsnobj = new JSONObject(json);

			final OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setTitle(jsnobj.getString("title"));
			oks.setTitleUrl(jsnobj.getString("url"));
			oks.setText(jsnobj.getString("des"));

			oks.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/T2JCibF5xjcMf4UR1qiaXN5cYDnXCpf4bXgwFEiaI1WKyQNVagnic8lMdyjNHYRtOiagCdicgvLLIdo7fuqJyv6nF6wA/0?wx_fmt=pngcVV9cianuK6mUf9vibx1I2mqnAKoype9JcdtoicWsPSxgWBBKN7EzOA/0?wx_fmt=png");

			oks.setUrl(jsnobj.getString("url"));

			oks.setSite(getString(R.string.app_name));

			oks.setSiteUrl(jsnobj.getString("url"));
			oks.show(this);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering stops replies from being delivered to a destroyed activity.
		if (bcReceiver != null)
		{
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A back press finishes the activity and returns true, so the event is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
