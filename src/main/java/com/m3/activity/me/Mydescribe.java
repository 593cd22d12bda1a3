/*
 * Shows a paged list of ratings (Pingjia) with their count and average score. Each request goes
 * out over NettyClient as a command 4010 message from a background thread. The reply arrives later
 * as a "BC_Describe" broadcast, whose receiver decodes it and hands the list to the handler on the
 * main thread. The field what is set by onRefresh or onLoad before each request and tells the
 * handler whether to replace or append the list. The field flag holds the page number sent to the
 * server.
 */
package com.m3.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.PingjiaAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Pingjia;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.AutoListView;
import com.sky.netty.NettyClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Mydescribe extends BaseActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener
{
	/**
	 * Set to the current instance in onCreate so other code can reach it; AppConstant.s_context is
	 * set the same way.
	 */
	public static Context s_context;
	private TextView tv_count, tv_score;
	private RatingBar ratingBar;
	/**
	 * what is 0 for refresh and 1 for load-more; flag is the page last requested, and it is 1
	 * after the first request.
	 */
	private int what, flag = 0;
	private AutoListView lv_des;
	private List<Pingjia> pingjia;
	private PingjiaAdapter adapter;
	private BroadcastReceiver bcReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.describe);
		// The list must exist before initView, because the adapter is built over this same list
		// object and later updates change it in place.
		pingjia = new ArrayList<Pingjia>();
		Tool.updateApp();
		s_context = this;
		AppConstant.s_context = this;
		// Registered before initView so the receiver is in place before the first request from
		// loadData(0) can be answered.
		regBroadcast();

		initView();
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
							Tool.showToast(Mydescribe.this,
									getString(R.string.neterror));
						try
						{
							JSONObject jsnobj = new JSONObject(result);
							String command = jsnobj.getString("command");
							// Only replies to command 4010 are handled; other commands sent on
							// this action are ignored.
							if (command.equals("4010"))
								updateList(result);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Describe");
		// From API 33 on, receivers registered at runtime must declare their export state;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(bcReceiver, intentToReceiveFilter,
					Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}
	/**
	 * Decodes the Base64 "object" field into a Pingjia list and posts it to the handler. It reads
	 * the field what rather than a parameter, so the mode is whatever the last onRefresh or onLoad
	 * set.
	 */
	private void updateList(final String result)
	{
	try {
		if (result == null || result.equals(""))
		{
			Tool.showToast(Mydescribe.this, getString(R.string.neterror));
		} 
		else 
		{
			JSONObject parent = new JSONObject(result);
			String object = parent.getString("object");
			if (object.equals("")) 
			{
				Tool.showToast(Mydescribe.this, getString(R.string.neterror));
			} 
			else 
			{
				String decode = Base64.decode(object);
				List<Pingjia> list_ping = MessageTools.getPingjia(decode);
				Message msg = handler.obtainMessage();	
				msg.what = what;
				msg.obj = list_ping;
				handler.sendMessage(msg);
			}
		}
}
	catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread, so this is where the shared pingjia list and the views are changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		@SuppressLint("UseValueOf")
		public void handleMessage(Message msg)
		{
			// A null list shows the location error toast and leaves the list and scores unchanged.
			if (msg.obj != null)
			{

				List<Pingjia> list_ping = (List<Pingjia>) msg.obj;
				switch (msg.what)
				{
				case 0:
					// Refresh replaces the whole list, while load-more below appends the new page
					// to it.
					lv_des.onRefreshComplete();
					pingjia.clear();
					pingjia.addAll(list_ping);
					break;
				case 1:
					lv_des.onLoadComplete();
					pingjia.addAll(list_ping);
					break;
				}
				// Passing the size of the page just received lets the list view decide whether
				// more pages remain.
				lv_des.setResultSize(list_ping.size());
				adapter.notifyDataSetChanged();
				tv_count.setText("(" + pingjia.size() + "次)");
				int sum = 0;
				// Each score must parse as an integer. For scores 5, 4 and 4 the sum is 13 over 3
				// items, which is shown as "4.3分" with one decimal place.
				for (int i = 0; i < pingjia.size(); i++)
				{
					String score = pingjia.get(i).getScore();
					sum += Integer.parseInt(score);
				}
				Double total = new Double(sum);
				Double count = new Double(pingjia.size());
				// An empty list would give 0/0, so zero is shown instead.
				if (count != 0)
				{
					double average = total / count;
					DecimalFormat df = new DecimalFormat("0.0");
					tv_score.setText(df.format(average) + "分");
					ratingBar.setRating(new Float(average));
					
				} else
				{

					tv_score.setText("0分");
					ratingBar.setRating(0);
				}
				
			} else
				Tool.showToast(Mydescribe.this,
						getString(R.string.Location_error));

		};
	};

	// 数据加载
	private void loadData(final int what)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Waits 700 ms before sending, on its own thread so the UI thread is not
					// blocked.
					Thread.sleep(700);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				getData(what);
			}
		}).start();
	}

	// 出发获取数据
	public List<Pingjia> getData(int what)
	{
		List<Pingjia> pingjia = new ArrayList<Pingjia>();
		// what 1 asks for the next page, and any other value restarts at page 1; for example,
		// refresh, load, load sends pages 1, 2 and 3.
		if (what == 1)
			flag++;
		else
			flag = 1;

		try
		{
			JSONObject parent = new JSONObject();
			parent.put("type", "106");
			parent.put("command", "4010");
			parent.put("token", AppConstant.userTOKEN);
			parent.put("user_id", AppConstant.userID);
			String encode_json = Base64.encode(StringFactory
					.connectstr_getPingjia(flag));
			parent.put("object", encode_json);
			String string = parent.toString();
			// The reply is not returned here; it comes back later through the BC_Describe
			// broadcast.
			String smsg = string + AppConstant.conn;
			NettyClient.sendMsg(smsg.getBytes());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return pingjia;
	}

	private void initView()
	{
		Button back = (Button) findViewById(R.id.pingjia_back);
		tv_count = (TextView) findViewById(R.id.tv_pingjiacount);
		tv_score = (TextView) findViewById(R.id.tv_score);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_score);
		lv_des = (AutoListView) findViewById(R.id.lv_des);

		adapter = new PingjiaAdapter(Mydescribe.this, pingjia);
		lv_des.setAdapter(adapter);
		// 设置监听器
		lv_des.setOnRefreshListener(Mydescribe.this);
		lv_des.setOnLoadListener(Mydescribe.this);
		// Starts the first page load only after the adapter and both listeners are set.
		loadData(0);

		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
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
		if (keyCode == event.KEYCODE_BACK && event.getAction() == event.ACTION_DOWN)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 数据刷新
	@Override
	public void onRefresh()
	{
		// Sets the mode that updateList reads when the reply arrives.
		what = 0;
		loadData(0);
	}

	// 数据加载
	@Override
	public void onLoad()
	{
		what = 1;
		loadData(1);
	}

}
