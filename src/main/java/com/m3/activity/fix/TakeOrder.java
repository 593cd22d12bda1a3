/*
 * Shows one repair order and lets the user grab it, price it or cancel it, all over a socket
 * connection. Every request is a JSON envelope whose "object" field holds a Base64-encoded query
 * string, sent through NettyClient. Every reply arrives as a "BC_Takeorder" broadcast, and the
 * receiver dispatches it by its "command" value to Showorder, Takeorder, TakeOver or CancelOrder.
 * Those handlers fill the shared fields orderid, version, money, telephone, lat and lon, which the
 * click handlers later send back. Whether tv_moneytip is visible decides if the main button grabs
 * the order or submits a price.
 */
package com.m3.activity.fix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.CircleImageView;
import com.m3.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sky.netty.NettyClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TakeOrder extends BaseActivity
{
	/**
	 * Created and registered in regBroadcast and unregistered in onDestroy, so each instance of
	 * the activity has its own receiver for exactly its lifetime.
	 */
	private BroadcastReceiver			bcReceiver;
	private CircleImageView				headimg;
	private TextView					tv_name;
	private ImageView					img_sex, img_renzheng;
	private TextView					tv_ordernum, reviewnum;
	private ImageView					img_phone;
	private TextView					tv_state, tv_title, tv_time, tv_address, tv_map, tv_tip, tv_money, tv_moneytip;
	private Button						bt_takeorder;
	private LinearLayout				lin_takeorder_mon, lin_rgmon, lin_clmon;
	/**
	 * orderid starts as the intent's "id" and is replaced by the id in a successful grab reply.
	 * version is taken from the latest order reply and is echoed back in the price and cancel
	 * requests. from selects the screen mode. money becomes "面议" when the server sends -1.
	 */
	private String						orderid, telephone, version, from, money;
	/**
	 * Static so the dialog builders can reach the activity. It is set in onCreate and cleared
	 * after each finish() call in this class.
	 */
	public static Context				s_context;
	private Button						back;
	private TextView					topTitle;
	private EditText					et_rgmon, et_clmon;
	/**
	 * Filled only when map_addr contains a ';'; otherwise both stay 0.0, and the map screen
	 * receives 0.0 for each.
	 */
	private double						lat, lon;
	private Button						bt_cancle;
	private DisplayImageOptions			options;
	/**
	 * Handles the first-display fade of the avatar; the loader below is the shared singleton, not
	 * a per-activity instance.
	 */
	private ImageLoadingListener		animateFirstListener	= new AnimateFirstDisplayListener();
	private com.nostra13.universalimageloader.core.ImageLoader	imageLoader				= ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takeorder);
		s_context = this;
		AppConstant.s_context = this;
		// The same placeholder drawable covers loading, an empty URL and a failed load, and
		// results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.unknown_people).showImageForEmptyUri(R.drawable.unknown_people).showImageOnFail(R.drawable.unknown_people).cacheInMemory(true).cacheOnDisc(true).build();
		// initView has to run before the receiver and the request, because every reply handler
		// writes to the views that initView looks up.
		initView();
		// 注册广播
		regBroadcast();
		
		Intent intent = getIntent();
		try
		{
			orderid = intent.getStringExtra("id");
			from = intent.getStringExtra("from");
			// Coming from the order center means the order is already taken, so the price inputs
			// are shown now. With tv_moneytip visible, the main button submits a price (11012)
			// instead of grabbing (11007).
			if (from.equals("ordercenter"))
			{
				tv_moneytip.setVisibility(View.VISIBLE);
				lin_rgmon.setVisibility(View.VISIBLE);
				lin_clmon.setVisibility(View.VISIBLE);
				bt_takeorder.setText("确认维修");
			}
			// Request format: a plain query string is Base64-encoded into "object", wrapped with
			// type 110, the command, the token and the user id, then followed by AppConstant.conn
			// before being sent as bytes.
			String StrOrderDetail = "command=11011&id=" + orderid;
			String msg = Base64.encode(StrOrderDetail);
			JSONObject json = new JSONObject();
			json.put("type", "110");
			json.put("command", "11011");
			json.put("token", AppConstant.userTOKEN);
			json.put("user_id", AppConstant.userID);
			json.put("object", msg);
			NettyClient.sendMsg((json.toString() + AppConstant.conn).getBytes());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void regBroadcast()
	{
		bcReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The server reply travels as a string extra named "response".
				final String result = intent.getStringExtra("response");
				// The handlers update views, so the work is posted to the UI thread rather than
				// run inside onReceive.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (result == null || result.equals("")) Tool.showToast(TakeOrder.this, getString(R.string.neterror));
						try
						{
							JSONObject json = new JSONObject(result);
							// Only these four commands are handled; a reply with any other command
							// is parsed and then ignored.
							String command = json.getString("command");
							if (command.equals("11011"))
							{
								Showorder(result);
							}else if (command.equals("11007"))
							{
								Takeorder(result);
							}else if (command.equals("11012"))
								TakeOver(result);
							else if (command.equals("11009")) CancelOrder(result);
						}catch(JSONException e)
						{
							e.printStackTrace();
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Takeorder");
		// Listens only for the "BC_Takeorder" action, so replies meant for other screens are not
		// delivered here.
		this.registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	
	/**
	 * Handles the reply to 11009. An empty "object" counts as a network error. A decoded "success"
	 * of "1" closes the screen; any other value only shows a toast.
	 */
	private void CancelOrder(String result)
	{
		try
		{
			JSONObject json = new JSONObject(result);
			String strObj = json.getString("object");
			if (strObj.equals(""))
			{
				Tool.showToast(this, getString(R.string.neterror));
			}else
			{
				JSONObject jdata = new JSONObject(Base64.decode(strObj));
				String success = jdata.getString("success");
				if (success.equals("1"))
				{
					Tool.showToast(this, "订单已被取消");
					finish();
					s_context=null;
				}else
				{
					Tool.showToast(this, "订单取消失败了……");
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the reply to 11012 (price submission). On success the screen closes; otherwise a
	 * toast appears and the entered amounts stay, so the user can resubmit.
	 */
	private void TakeOver(String result)
	{
		try
		{
			JSONObject json = new JSONObject(result);
			String strObj = json.getString("object");
			JSONObject jdata = new JSONObject(Base64.decode(strObj));
			String success = jdata.getString("success");
			if (success.equals("1"))
			{
				finish();
				s_context=null;
			}else
			{
				Tool.showToast(this, "抢单失败");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理抢单结果
	 * 
	 * @param result
	 */
	private void Takeorder(String result)
	{
		try
		{
			JSONObject json = new JSONObject(result);
			String strObj = json.getString("object");
			JSONObject jdata = new JSONObject(Base64.decode(strObj));
			String success = jdata.getString("success");
			// A successful grab switches the screen into pricing mode in place. Showing
			// tv_moneytip makes the next tap on the main button take the price path.
			if (success.equals("1"))
			{
				topTitle.setText("订单金额");
				JSONObject newJdata = new JSONObject(Base64.decode(strObj));
				JSONArray list = newJdata.getJSONArray("list");
				// The returned id and version replace the ones from the detail reply, so the later
				// price and cancel requests use the server's current values.
				version = list.getJSONObject(0).getString("version");
				orderid = list.getJSONObject(0).getString("id");
				String rgmoney = newJdata.getJSONArray("list").getJSONObject(0).getString("money");
				// A labour price of -1 means negotiable, so the labour field is left editable.
				// Otherwise the price is shown with a "元" suffix and locked, and only the material
				// field is opened.
				if (rgmoney.equals("-1"))
				{
					et_rgmon.setFocusable(true);
					et_rgmon.setEnabled(true);
				}else
				{
					et_rgmon.setText(rgmoney + "元");
					et_rgmon.setEnabled(false);
					et_clmon.setFocusable(true);
					et_clmon.setEnabled(true);
				}
				bt_cancle.setVisibility(View.VISIBLE);
				img_phone.setBackground(getResources().getDrawable(R.drawable.phone_on));
				img_phone.setClickable(true);
				tv_state.setText("待定价");
				lin_takeorder_mon.setVisibility(View.GONE);
				lin_clmon.setVisibility(View.VISIBLE);
				lin_rgmon.setVisibility(View.VISIBLE);
				tv_moneytip.setVisibility(View.VISIBLE);
				
				bt_takeorder.setText("确认维修");
			}else
			{
				Tool.showToast(this, "没抢到……");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the detail reply (11011). Every field is read from the first element of "list", and
	 * the publisher's data comes from its nested "release_user" object.
	 */
	private void Showorder(String result)
	{
		try
		{
			JSONObject json = new JSONObject(result);
			String strObj = json.getString("object");
			JSONObject jdata = new JSONObject(Base64.decode(strObj));
			String headurl = jdata.getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("headimgurl");
			String address = jdata.getJSONArray("list").getJSONObject(0).getString("addr_name");
			// The server can send the literal text "null", which is shown as "无".
			address = address.equals("null") ? "无" : address;
			String mapaddress = jdata.getJSONArray("list").getJSONObject(0).getString("map_addr");
			Log.i("Map","map_addr:"+mapaddress);
			// Splits at the first ';' into latitude and longitude; for example "30.5;114.3" gives
			// lat 30.5 and lon 114.3.
			if (mapaddress.contains(";"))
			{
				lat = Double.parseDouble(mapaddress.substring(0, mapaddress.indexOf(";")));
				lon = Double.parseDouble(mapaddress.substring(mapaddress.indexOf(";") + 1, mapaddress.length()));
			}
			String time = jdata.getJSONArray("list").getJSONObject(0).getString("order_time");
			String title = jdata.getJSONArray("list").getJSONObject(0).getJSONObject("fixProItem").getString("name");
			String tip = jdata.getJSONArray("list").getJSONObject(0).getString("message");
			String sex = jdata.getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("sex");
			money = jdata.getJSONArray("list").getJSONObject(0).getString("money");
			version = jdata.getJSONArray("list").getJSONObject(0).getString("version");
			telephone = jdata.getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("telephone");
			// The labour field is set up the same way as after a grab, so both entry paths leave
			// the inputs in the same state.
			if (money.equals("-1"))
			{
				money = "面议";
				et_rgmon.setFocusable(true);
				et_rgmon.setEnabled(true);
			}else
			{
				et_rgmon.setText(money + "元");
				et_rgmon.setEnabled(false);
				et_clmon.setFocusable(true);
				et_clmon.setEnabled(true);
			}
			if (jdata.getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("id").equals(AppConstant.userID))
			{
			}
			imageLoader.displayImage(headurl, headimg,options, animateFirstListener);
			tv_name.setText(jdata.getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("nickname"));
			if (sex.equals("1"))
			{
				img_sex.setBackground(getResources().getDrawable(R.drawable.male));
			}else
			{
				img_sex.setBackground(getResources().getDrawable(R.drawable.female));
			}
			img_renzheng.setBackground(getResources().getDrawable(R.drawable.id));
			tv_ordernum.setText(jdata.getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("fix_crt_count") + "次");
			reviewnum.setText("--");
			tv_state.setTextColor(getResources().getColor(R.color.green));
			tv_title.setText(title);
			// Drops the last five characters of order_time; a 19-character value keeps its first
			// 14. A value shorter than five characters throws, which the catch below absorbs and
			// which skips the rest of this method.
			tv_time.setText(time.substring(0, time.length() - 5));
			tv_address.setText(address);
			if (!tip.equals("") && !tip.equals("null"))
			{
				tv_tip.setText(tip);
			}else
			{
				tv_tip.setText("无");
			}
			// Any other from value leaves the state text, the money row and the phone icon as
			// initView left them.
			if (from.equals("ordercenter"))
			{
				bt_cancle.setVisibility(View.VISIBLE);
				img_phone.setBackground(getResources().getDrawable(R.drawable.phone_on));
				tv_state.setText("待定价");
				lin_takeorder_mon.setVisibility(View.GONE);
				lin_clmon.setVisibility(View.VISIBLE);
				lin_rgmon.setVisibility(View.VISIBLE);
				tv_moneytip.setVisibility(View.VISIBLE);
				bt_takeorder.setText("确认维修");
			}else if (from.equals("waittingorder"))
			{
				bt_cancle.setVisibility(View.GONE);
				img_phone.setBackground(getResources().getDrawable(R.drawable.phone_off));
				img_phone.setClickable(false);
				tv_state.setText("待抢单");
				// money was already replaced by "面议" for the -1 case above, so this only decides
				// whether to add the "元" suffix.
				if (money.equals("面议"))
				{
					tv_money.setText(money);
				}else
				{
					tv_money.setText(money + "元");
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void initView()
	{
		// Besides looking up views, this hides the price widgets and the cancel button, which puts
		// the screen in grab mode until a reply or the "ordercenter" path changes that.
		topTitle = (TextView) findViewById(R.id.textView1);
		back = (Button) findViewById(R.id.me_takeorder_back);
		bt_cancle = (Button) findViewById(R.id.me_takeorder_cancle);
		headimg = (CircleImageView) findViewById(R.id.img_takeorder_head);
		tv_name = (TextView) findViewById(R.id.tv_takeorder_name);
		img_sex = (ImageView) findViewById(R.id.img_takeorder_sex);
		img_renzheng = (ImageView) findViewById(R.id.img_takeorder_renzheng);
		tv_ordernum = (TextView) findViewById(R.id.tv_getorder_ordernum);
		reviewnum = (TextView) findViewById(R.id.tv_getorder_reviewnum);
		img_phone = (ImageView) findViewById(R.id.img_takeorder_phone);
		tv_state = (TextView) findViewById(R.id.tv_takeorder_state);
		tv_title = (TextView) findViewById(R.id.tv_takeorder_title);
		tv_time = (TextView) findViewById(R.id.tv_takeorder_time);
		tv_address = (TextView) findViewById(R.id.tv_takeorder_address);
		tv_map = (TextView) findViewById(R.id.tv_takeorder_map);
		tv_tip = (TextView) findViewById(R.id.tv_takeorder_tip);
		lin_takeorder_mon = (LinearLayout) findViewById(R.id.lin_takeorder_money);
		tv_money = (TextView) findViewById(R.id.tv_takeorder_money);
		bt_takeorder = (Button) findViewById(R.id.takeorder_ok);
		tv_moneytip = (TextView) findViewById(R.id.tv_ordermoney_tip);
		lin_rgmon = (LinearLayout) findViewById(R.id.lin_rengongmon);
		et_rgmon = (EditText) findViewById(R.id.tv_takeorder_rgmoney);
		lin_clmon = (LinearLayout) findViewById(R.id.lin_clmoney);
		et_clmon = (EditText) findViewById(R.id.et_order_clmoney);
		tv_moneytip.setVisibility(View.GONE);
		lin_rgmon.setVisibility(View.GONE);
		lin_clmon.setVisibility(View.GONE);
		bt_cancle.setVisibility(View.GONE);
		img_phone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyDialog.Builder builder = new MyDialog.Builder(s_context);
				builder.setMessage("打电话给" + telephone + "。");
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// telephone is set only by Showorder. An empty value or the literal "null"
						// gives a toast instead of a call.
						if (telephone.trim().length() != 0 && !telephone.equals("null"))
						{
							Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + telephone));
							startActivity(phoneIntent);
						}else
						{
							Toast.makeText(TakeOrder.this, "对方还没有公开他的联系方式。", Toast.LENGTH_LONG).show();
						}
					}
				});
				builder.create().show();
			}
		});
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				s_context = null;
			}
		});
		// Sends whatever coordinates the last detail reply produced, 0.0 and 0.0 if none were
		// parsed.
		this.tv_map.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(TakeOrder.this, CheckMap.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				startActivity(intent);
			}
		});
		bt_takeorder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Grab mode: sends 11007 for the current orderid. The reply is handled by
				// Takeorder.
				if (tv_moneytip.getVisibility() == View.GONE)
				{
					try
					{
						String StrOrderDetail = "command=11011&id=" + orderid;
						String msg = Base64.encode(StrOrderDetail);
						JSONObject json = new JSONObject();
						json.put("type", "110");
						json.put("command", "11007");
						json.put("token", AppConstant.userTOKEN);
						json.put("user_id", AppConstant.userID);
						json.put("object", msg);
						NettyClient.sendMsg((json.toString() + AppConstant.conn).getBytes());
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}else
				{
					String clmoney = et_clmon.getText().toString();
					String rgmoney = et_rgmon.getText().toString();
					// Removes the "元" suffix that Showorder and Takeorder add to a fixed labour
					// price, so "80元" becomes "80".
					if (rgmoney.contains("元"))
					{
						String[] strarray = rgmoney.split("元");
						rgmoney = strarray[0];
					}
					// A negotiable or blank labour price counts as 0, and a blank material price
					// also counts as 0, before validation.
					if (rgmoney.equals("面议") || rgmoney.equals("")) rgmoney = "0";
					if (clmoney.equals("")) clmoney = "0";
					// Whole yuan only: parseInt takes nothing else; nine digits each keep the sum in an int.
					if (!rgmoney.matches("\\d{1,9}") || !clmoney.matches("\\d{1,9}"))
					{
						Tool.showToast(getApplicationContext(), "请输入有效金额");
					}else if (Integer.parseInt(rgmoney) + Integer.parseInt(clmoney) <= 0)
					{
						Tool.showToast(getApplicationContext(), "维修费用总和不应为0。");
					}else
					{
						try
						{
							// The version from the latest reply goes with the amounts; money
							// carries labour and add_money carries material.
							String StrOrderDetail = "command=11012&id=" + orderid + "&version=" + version + "&money=" + rgmoney + "&add_money=" + clmoney;
							String msg = Base64.encode(StrOrderDetail);
							JSONObject json = new JSONObject();
							json.put("type", "110");
							json.put("command", "11012");
							json.put("token", AppConstant.userTOKEN);
							json.put("user_id", AppConstant.userID);
							json.put("object", msg);
							NettyClient.sendMsg((json.toString() + AppConstant.conn).getBytes());
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		bt_cancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the static s_context as the dialog's context, which onCreate sets to this
				// activity.
				MyDialog.Builder builder = new MyDialog.Builder(s_context);
				builder.setMessage("Hello~取消前请先通知邻居，不要让他一个人等待哦~");
				builder.setNegativeButton("不取消了", new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("已通知", new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// The cancel query string is built by StringFactory from version,
							// orderid and the user id. The dialog is dismissed only if the send
							// did not throw; otherwise it stays open.
							String StrOrderDetail = StringFactory.CancelOrder(version, orderid, AppConstant.userID);
							String msg = Base64.encode(StrOrderDetail);
							JSONObject json = new JSONObject();
							json.put("type", "110");
							json.put("command", "11009");
							json.put("token", AppConstant.userTOKEN);
							json.put("user_id", AppConstant.userID);
							json.put("object", msg);
							NettyClient.sendMsg((json.toString() + AppConstant.conn).getBytes());
							dialog.dismiss();
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				builder.create().show();
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		// The null check skips unregistering if onCreate did not reach regBroadcast.
		if (bcReceiver != null)
		{
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume()
	{
		// Only defers to the superclass; nothing is refreshed when the screen returns.
		super.onResume();
	}
}
