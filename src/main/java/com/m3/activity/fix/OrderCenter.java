/*
 * Shows the user's orders in a list that refreshes on pull-down and loads more at the bottom,
 * fetching each page over the NettyClient socket and receiving replies through the "BC_OrderList"
 * broadcast. getData sends command 11002 for a fresh first page, or 11003 with the last order's
 * time for the next page. The receiver passes replies carrying either command to updateList, which
 * Base64-decodes the "object" field, parses it with MessageTools.getOrder and posts the orders to
 * the handler. The handler replaces or extends orderlist, restyles every order and refreshes the
 * adapter. The static s_context points at the showing instance and is nulled when the user leaves
 * by the back button, the back key or an item click.
 */
package com.m3.activity.fix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.OrderCenterAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Order;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.Tool;
import com.m3.view.AutoListView;
import com.sky.netty.NettyClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCenter extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	private AutoListView lv_order;
	private Button bt_back;
	private ArrayList<Order> orderlist;
	/**
	 * Set in onCreate and onRestart, and set to null on each way out of this screen, so it is
	 * non-null only while this list is the current screen.
	 */
	public static Context s_context;
	private BroadcastReceiver bcReceiver;//广播接收
	private OrderCenterAdapter orderadapter;// 适配器
	/**
	 * Filled from the launching intent's "zname" and "address" extras in onCreate.
	 */
	public static String address,zname;//用户地址，公寓楼
	private int what;//0-下拉刷新，1-，上滑加载
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){//用于更新适配器的handler
		@Override
		@SuppressLint("UseValueOf")
		public void handleMessage(Message msg){
			if(msg.obj!=null)
			{
				List<Order> result=(List<Order>)msg.obj;
				
				switch (msg.what) {
				case 0:
					lv_order.onRefreshComplete();
					orderlist.clear();
					orderlist.addAll(result);
					break;
				case 1:
					lv_order.onLoadComplete();
					orderlist.addAll(result);
					break;

				default:
					break;
				}
				// Every order in the whole list is restyled on each batch, not only the new ones,
				// so the styling steps must give the same result when run again.
				for (int i = 0; i < orderlist.size(); i++) {
					// State colour: "待抢单" is red, "已关闭" is light gray, and every other state is
					// gray.
					if (orderlist.get(i).getState().equals("待抢单")) {
						orderlist.get(i).setState_color(getResources().getColor(R.color.red));
					}else if (orderlist.get(i).getState().equals("已关闭")) {
						orderlist.get(i).setState_color(getResources().getColor(R.color.txtwgray));
					}else {
						orderlist.get(i).setState_color(getResources().getColor(R.color.txtgray));
					}
					
					if (orderlist.get(i).getState().equals("已关闭")) {
						//textview颜色
						orderlist.get(i).setTitle_color(getResources().getColor(R.color.txtwgray));
						orderlist.get(i).setColor(getResources().getColor(R.color.txtwgray));
						orderlist.get(i).setWho_color(getResources().getColor(R.color.txtwgray));
						//图标
						orderlist.get(i).setResouse_price(R.drawable.price1);
						orderlist.get(i).setResouse_time(R.drawable.time1);
					}else {
						orderlist.get(i).setTitle_color(getResources().getColor(R.color.black));
						orderlist.get(i).setColor(getResources().getColor(R.color.txtgray));
						orderlist.get(i).setWho_color(getResources().getColor(R.color.blue));
						//图标
						orderlist.get(i).setResouse_price(R.drawable.price);
						orderlist.get(i).setResouse_time(R.drawable.time);
					}
					
					
					// "面议" is left as it is, and other amounts get "元" once: "30" becomes "30元",
					// and on the next pass "30元" already contains "元" and is left alone.
					if (orderlist.get(i).getMoney().equals("面议")) {
						orderlist.get(i).setMoney("面议");
					}else {
						if (!orderlist.get(i).getMoney().contains("元")) {
							orderlist.get(i).setMoney(orderlist.get(i).getMoney()+"元");
						}
					}
					
					//是否显示评价按钮
					if (orderlist.get(i).getPeople().equals("我是邻居")&&(orderlist.get(i).getState().equals("已关闭"))) {
						orderlist.get(i).setShowbutton(View.VISIBLE);
					}else {
						orderlist.get(i).setShowbutton(View.GONE);
					}
				}
				//判断还有没有新数据，有新数据需要底部显示加载中，否者显示已加载完
				lv_order.setResultSize(result.size());
				orderadapter.notifyDataSetChanged();
			}
			else
			{
				Tool.showToast(OrderCenter.this, OrderCenter.this.getString(R.string.Location_error));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData(0);
		this.setContentView(R.layout.order_center);
		
		orderlist=new ArrayList<Order>();
		s_context=OrderCenter.this;
		AppConstant.s_context=OrderCenter.this;

		regBroadcast();
		Intent thisIntent=getIntent();
		zname=thisIntent.getStringExtra("zname");
		address=thisIntent.getStringExtra("address");

		initView();
		loadData(0);
	}
	private void regBroadcast()
	{
		// Moves to the UI thread before parsing; replies with a command other than 11002 or 11003
		// are ignored.
		bcReceiver=new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent){
				final String result=intent.getStringExtra("response");
				runOnUiThread(new Runnable(){

					@Override
					public void run()
					{
						if(result==null||result.equals(""))
						{
							Tool.showToast(OrderCenter.this, OrderCenter.this.getString(R.string.neterror));
						}
						
						try
						{
							JSONObject jsonObject=new JSONObject(result);
							String command=jsonObject.getString("command");
							if(command.equals("11002")||command.equals("11003"))
							{
								updateList(result);
							}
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
		IntentFilter intentToReceiveFilter=new IntentFilter();
		intentToReceiveFilter.addAction("BC_OrderList");
		// On API 33 and up the receiver is registered as not exported, so only broadcasts from
		// inside the app reach it; older versions use the two-argument form.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
		{
			this.registerReceiver(bcReceiver, intentToReceiveFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			this.registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}
	/**
	 * Expects JSON with a "command" and a Base64 "object"; an empty object shows the network error
	 * toast. The parsed list goes through the handler, so all list changes run in handleMessage.
	 */
	private void updateList(String result)
	{
		try
		{
			if(result!=null&&!result.equals(""))
			{
				JSONObject jsonObject_result=new JSONObject(result);
				String object=jsonObject_result.getString("object");
				if(object.equals(""))
				{
					Tool.showToast(OrderCenter.this, OrderCenter.this.getString(R.string.neterror));
				}
				else
				{
					Log.i("TAG", "TAG:"+Base64.decode(object));
					List<Order> result_list=MessageTools.getOrder(Base64.decode(object));
					
					Message message=handler.obtainMessage();
					// Command 11003 (load more) maps to append mode 1; anything else, in practice
					// 11002, maps to replace mode 0.
					message.what=jsonObject_result.getString("command").equals("11003")?1:0;
					message.obj=result_list;
					handler.sendMessage(message);
					
				}
			}
			else
			{
				Tool.showToast(OrderCenter.this, OrderCenter.this.getString(R.string.neterror));
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void loadData(int what)
	{
		getData(what);
	}
	
	
	
	/**
	 * Both requests carry type "110", the user's token and ID, and have AppConstant.conn appended
	 * to the JSON text before being sent as bytes.
	 */
	public void getData(int what){
		if (what==1) {//上拉到底部，加载更多数据
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "110");
				jsonObject.put("command", "11003");
				jsonObject.put("token", AppConstant.userTOKEN);
				jsonObject.put("user_id", AppConstant.userID);
				// The time of the last order in the list is the cursor for the next page, so this
				// branch needs a non-empty orderlist; the payload is Base64 of "time=" followed by
				// that time.
				String time=orderlist.get(orderlist.size()-1).getOrdertime();//取出最后一条数据的时间
				Log.i("Main", "时间："+time);
				jsonObject.put("object", Base64.encode("time="+time));
				NettyClient.sendMsg((jsonObject.toString()+AppConstant.conn).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "110");
				jsonObject.put("command", "11002");
				jsonObject.put("token", AppConstant.userTOKEN);
				jsonObject.put("user_id", AppConstant.userID);
				// The first-page payload is Base64 of the text "command=11002".
				jsonObject.put("object", (Base64.encode("command=11002")));
				NettyClient.sendMsg((jsonObject.toString()+AppConstant.conn).getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void initView() {
		bt_back = (Button) findViewById(R.id.order_center_back);
		lv_order = (AutoListView) findViewById(R.id.lv_order_center);
		// The adapter holds the same orderlist object, so the handler's changes show once
		// notifyDataSetChanged is called.
		orderadapter = new OrderCenterAdapter(this, orderlist);
		//下拉去刷新，和上拉自动加载更多的回调，得到的list数据作为参数在方法里被适配器设置adapter
		lv_order.setOnRefreshListener(this);
		lv_order.setOnLoadListener(this);
		lv_order.setAdapter(orderadapter);
		// Does the same as the back key in onKeyDown: returns RESULT_OK, finishes and clears
		// s_context.
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderCenter.this.setResult(RESULT_OK);
				finish();
				s_context = null;
			}
		});
		
		//listview的点击事件的监听
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("TAG", "position:"+position);
				// The header makes list index equal position minus 1. With 3 orders, positions 1
				// to 3 map to items 0 to 2, while position 0 (header) and position 4 (footer) only
				// set the row background to white.
				if ((position!=orderlist.size()+1)&&(position!=0)) {//当点击listview的 Footer 时position会变成 orderlist.size()+1 ;当点击listview的 Header 时position会变成 0 
					// A "我是师傅" order in state "待定价" opens TakeOrder to set a price. Every other
					// order opens ShowOrder. Both pass "from" = "ordercenter" and the order ID.
					if (orderlist.get(position-1).getPeople().equals("我是师傅")&&orderlist.get(position-1).getState().equals("待定价")) {//点击待定价进入出价页面
						Intent intent = new Intent(OrderCenter.this,TakeOrder.class);
						intent.putExtra("from", "ordercenter");
						intent.putExtra("id", orderlist.get(position-1).getId());
						startActivity(intent);
						s_context = null;
					}else {//点击条目进入详情页面
						Intent intent = new Intent(OrderCenter.this,ShowOrder.class);
						intent.putExtra("from", "ordercenter");
						intent.putExtra("id", orderlist.get(position-1).getId());
						startActivity(intent);
						s_context = null;
					}
				}else {
					view.setBackgroundColor(Color.WHITE);
				}
			}
		});
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Opening an order cleared s_context, so coming back sets it again and reloads the first
		// page to show changes made on the other screen.
		s_context=OrderCenter.this;
		what=0;
		loadData(0);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only the ACTION_DOWN of the back key is handled here; other keys go to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			OrderCenter.this.setResult(RESULT_OK);
			finish();
			s_context = null;
			return true;
		}
		else{
			return super.onKeyDown(keyCode,event);
		}
	}
	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver registered in onCreate, so no more replies reach this finished
		// activity.
		if(bcReceiver!=null)
		{
			unregisterReceiver(bcReceiver);
		}
		super.onDestroy();
	}
	@Override
	public void onLoad() {
		what=1;
		loadData(1);
	}
	@Override
	public void onRefresh() {
		what=0;
		loadData(0);
	}
}
