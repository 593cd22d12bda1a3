/*
 * Shows one repair order in one of two modes, chosen by the "from" extra: a preview built from
 * intent extras before booking, or a live order fetched from the server. onCreate registers a
 * receiver for the "BC_ShowOrder" broadcast and wires the views. onResume then either fills the
 * preview or sends command 11011 through NettyClient. Replies come back as broadcasts whose
 * "command" picks a handler: 11011 fills the screen, 11009 reports a cancel and 11004 reports a
 * booking. Fields such as orderid, version, telephone, lat, lon and req are written by these steps
 * and read later by the click listeners, so each button relies on its fill step having run first.
 */
package com.m3.activity.fix;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ShowOrder extends BaseActivity{
	/**
	 * Mode switch read in onResume: "neworder" shows a preview from intent extras; any other value
	 * makes it request the order whose id is in the "id" extra.
	 */
	private String from;
	private String orderid;
	private TextView tv_ordernum,tv_reviewnum,tv_fixcontent;
	private TextView tv_order,tv_review;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_address;
	private TextView tv_rgmoney,tv_clmoney;
	private TextView topTitle;
	/**
	 * Kept so onResume can reread the extras each time the screen resumes.
	 */
	private Intent int_ent;
	private Button back,ok,cancel;
	private String telephone;
	private TextView tv_name;
	private ImageView img_sex;
	private ImageView img_renzheng;
	private ImageView img_phone;
	private TextView tv_state;
	private TextView tv_tip;
	private TextView tv_fix;
	private TextView tv_money;
	private TextView tv_map;
	/**
	 * Order location handed to CheckMap. It is set from map_addr in a 11011 reply, or from
	 * AppConstant.mylat/mylon in preview mode, and stays 0.0 until one of those runs.
	 */
	private double lat,lon;
	/**
	 * Booking request text from the "req" extra, sent as is (plus AppConstant.conn) when ok reads
	 * "确认预约".
	 */
	private String req;
	private CircleImageView headimg;
	private BroadcastReceiver bcReceiver;
	/**
	 * Static handle to the open screen, also used as the context for every MyDialog built here;
	 * set in onCreate and set to null after each finish() call.
	 */
	public static Context s_context;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Base amount from the last 11011 reply, kept for the total shown in tv_money.
	 */
	private String money;
	/**
	 * Order version from the last 11011 reply; the cancel request sends it back with orderid.
	 */
	private String version;
	 protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  int_ent=getIntent();
		  from=int_ent.getStringExtra("from");
		  setContentView(R.layout.showorder);
		  // The same reference is published in AppConstant.s_context so other code can reach this
		  // screen.
		  s_context=this;
		  AppConstant.s_context=this;
		  // Loading, empty-URI and failure cases all fall back to unknown_people, so preview
		  // mode's null image URL shows it too.
		  options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.unknown_people)
			.showImageForEmptyUri(R.drawable.unknown_people)
			.showImageOnFail(R.drawable.unknown_people)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		  // Registering before onResume sends anything means the 11011 reply cannot arrive before
		  // a receiver exists; onDestroy unregisters it.
		  regBroadcast();
		  initView();
		 }
	 private void regBroadcast(){
			bcReceiver=new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Raw server JSON; its "command" field says which request the reply answers.
					final String result=intent.getStringExtra("response");
					runOnUiThread(new Runnable() {
						public void run() {
							// A missing or empty response shows the network-error toast; parsing
							// it below then throws, the exception is caught, and no handler runs.
							if(result==null||result.equals("")){
								Tool.showToast(ShowOrder.this, getString(R.string.neterror));
							}
							try {
								JSONObject jso=new JSONObject(result);
								String command=jso.getString("command");
								// Commands other than these three are ignored.
								if(command.equals("11011")){
									Showorder(result);
								}else if(command.equals("11009")){
									CancelOrder(result);
								}else if (command.equals("11004")) {
									yuyue(result);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
				}
			};
			IntentFilter intentToReceiveFilter=new IntentFilter();
			intentToReceiveFilter.addAction("BC_ShowOrder");
			// From API 33 a runtime-registered receiver must declare whether it is exported;
			// RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(bcReceiver, intentToReceiveFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(bcReceiver, intentToReceiveFilter);
			}
			
		}
		/**
		 * Handles the 11004 reply. Its Base64 "object" decodes to JSON whose "success" of "1"
		 * means booked: the returned token replaces AppConstant.userTOKEN, the
		 * ChooseServiceItemActivity and NewOrder screens close if their static handles are set,
		 * and then this screen closes. Any other value only shows a failure toast.
		 */
		private void yuyue(String result) {
			try {
				JSONObject jso=new JSONObject(result);
				String object=jso.getString("object");
				// An empty payload is treated as a network error and nothing is decoded.
				if(object.equals("")){
					Tool.showToast(ShowOrder.this, getString(R.string.neterror));
				}else{
					object=Base64.decode(object);
					JSONObject jsoo=new JSONObject(object);
					String success=jsoo.getString("success");
					if(success.equals("1")){
						AppConstant.userTOKEN=jsoo.getString("token");
						Tool.showToast(ShowOrder.this, "订单预约成功");
						if(ChooseServiceItemActivity.s_ac!=null){ChooseServiceItemActivity.s_ac.finish();}
						if(NewOrder.new_order!=null){NewOrder.new_order.finish();}
						finish();
						s_context=null;
					}else{Tool.showToast(ShowOrder.this, "订单预约失败");}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		/**
		 * Handles the 11009 reply to the request built in the cancel dialog. A "success" of "1"
		 * closes the screen; anything else leaves it open with a toast.
		 */
		private void CancelOrder(String result) {
			try {
				JSONObject jso=new JSONObject(result);
				String object=jso.getString("object");
				if(object.equals("")){
					Tool.showToast(ShowOrder.this, getString(R.string.neterror));
				}else{
					object=Base64.decode(object);
					JSONObject jsoo=new JSONObject(object);
					String success=jsoo.getString("success");
					if(success.equals("1")){
						Tool.showToast(ShowOrder.this, "订单已被取消");
						finish();
						s_context=null;
					}else{Tool.showToast(ShowOrder.this, "订单取消失败了……");}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@SuppressLint("NewApi")
		private void Showorder(String result) {
			try {
				JSONObject jso=new JSONObject(result);
				String object=jso.getString("object");
				if(object.equals("")){
					Tool.showToast(ShowOrder.this, getString(R.string.neterror));
				}else{
					object=Base64.decode(object);
					Log.i("DB", "result:"+object);
					JSONObject order=new JSONObject(object).getJSONArray("list").getJSONObject(0);
					String addr_name=order.getString("addr_name");
					// JSONObject.getString returns the text "null" for a JSON null, so that
					// literal is the "absent" marker here and in the checks below.
					if(addr_name.equals("null")){addr_name="无";}
					 money=new JSONObject(object).getJSONArray("list").getJSONObject(0).getString("money");
					 version=new JSONObject(object).getJSONArray("list").getJSONObject(0).getString("version");
					// Replaces the id taken from the intent with the one the server returned.
					orderid=new JSONObject(object).getJSONArray("list").getJSONObject(0).getString("id");
					String order_time=new JSONObject(object).getJSONArray("list").getJSONObject(0).getString("order_time");
					String name=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("fixProItem").getString("name");
					String message=new JSONObject(object).getJSONArray("list").getJSONObject(0).getString("message");
					String state =new JSONObject(object).getJSONArray("list").getJSONObject(0).getString("state");
					String map_addr =new JSONObject(object).getJSONArray("list").getJSONObject(0).getString("map_addr");
					Log.i("Map", "ShowOrder:"+map_addr);
				// map_addr is "lat;lon", e.g. "30.5;114.3" gives lat 30.5 and lon 114.3. Without a
				// ';' (empty, or "null" for no place) lat and lon keep their earlier values, which
				// start at 0.0.
				if (map_addr.contains(";")) {
					lat=Double.parseDouble(map_addr.substring(0, map_addr.indexOf(";")));
					lon=Double.parseDouble(map_addr.substring(map_addr.indexOf(";")+1,map_addr.length()));
					
				}
					String me;
					String head;
					String sex;
					String nickname;
					String fix_rob_count;
					String fix_profession;
					// The shown person is always the other party: the accepting user when the
					// viewer released the order, the releasing user otherwise.
					if(new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("id").equals(AppConstant.userID)){
						me="我是邻居";
						head=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("accp_user").getString("headimgurl");
						telephone=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("accp_user").getString("telephone");
						sex=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("accp_user").getString("sex");
						nickname=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("accp_user").getString("nickname");
						fix_rob_count=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("accp_user").getString("fix_rob_count");
						fix_profession=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("accp_user").getString("fix_profession");
					}else{
						me="我是师傅"; 
						head=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("headimgurl");
						telephone=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("telephone");
						sex=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("sex");
						nickname=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("nickname");
						fix_rob_count=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("fix_rob_count");
						fix_profession=new JSONObject(object).getJSONArray("list").getJSONObject(0).getJSONObject("release_user").getString("fix_profession");
					}
					// Extra amount on top of money; "-1" and "null" both mean none.
					String add_money=new JSONObject(object).getJSONArray("list").getJSONObject(0).getString("add_money");
					if(nickname.equals("null")){nickname="--";}
					if(fix_profession.equals("null")){fix_profession="--";}
					if(me.equals("我是邻居")){
						tv_order.setText("抢单数：");
						tv_review.setText("评价率：");
						tv_fix.setText("专修内容：");
						imageLoader.displayImage(head, headimg, options, animateFirstListener);
						// In state "0" the accepting user's data is not shown: both badges are
						// hidden and every text field reads "--".
						if(state.equals("0")){
							img_sex.setVisibility(View.GONE);
							img_renzheng.setVisibility(View.GONE);
							tv_name.setText("--");
							tv_ordernum.setText("--");
							tv_reviewnum.setText("--");
							tv_fixcontent.setText("--");
						}else{
							tv_name.setText(nickname);
							img_sex.setVisibility(View.VISIBLE);
							// sex "1" picks the male icon; any other value, "null" included, picks
							// the female one.
							if(sex.equals("1")){
								img_sex.setBackgroundResource(R.drawable.male);
							}else{
								img_sex.setBackgroundResource(R.drawable.female);
							}
							img_renzheng.setVisibility(View.VISIBLE);
							img_renzheng.setBackgroundResource(R.drawable.id);
							if(fix_rob_count.equals("null")){
								tv_ordernum.setText("--");
							}else{
								tv_ordernum.setText(fix_rob_count+"次");
							}
							tv_reviewnum.setText("--");
							tv_fixcontent.setText(fix_profession);
						}
						tv_state.setTextColor(getResources().getColor(R.color.green));
						tv_title.setText(name);
						// Drops the last five characters of order_time; for example a 19-character
						// value keeps its first 14. A value shorter than five characters throws
						// and ends the fill here.
						tv_time.setText(order_time.substring(0, order_time.length()-5));
						tv_address.setText(addr_name);
						tv_tip.setText(message);
						// Placeholder only; every branch below overwrites tv_money.
						tv_money.setText(money);
						// Both amounts present: they are shown separately and summed. For example
						// money "50" and add_money "20" give 50元, 20元 and a total of 70元. A
						// non-integer amount makes parseInt throw, which skips the rest of this
						// method.
						if(!add_money.equals("-1")&&!add_money.equals("null")){
							if(money.equals("-1")||money.equals("null")) {
								tv_rgmoney.setText("--");
								tv_clmoney.setText(add_money+"元");
								tv_money.setText(add_money+"元");
								}
							else{
								tv_rgmoney.setText(money+"元");
								tv_clmoney.setText(add_money+"元");
								int addmon=Integer.parseInt(money)+Integer.parseInt(add_money);
								tv_money.setText(addmon+"元");
							}
						}
						else{
							// With neither amount the total reads "面议", which the pay dialog later
							// turns into "0".
							if(money.equals("-1")||money.equals("null")){
								tv_rgmoney.setText("--");
								tv_money.setText("面议");
							}else{
								tv_rgmoney.setText(money+"元");
								tv_money.setText(money+"元");
							}
							tv_clmoney.setText("--");
						}
						// The ok texts set here, including the four spaces, must match the string
						// checks in ok's click listener exactly, or the button does nothing. State
						// "3" leaves ok's text and visibility as they already are. The phone is
						// clickable again once a worker has the order (0 and 4 turn it off).
						img_phone.setClickable(true);
						switch(state){
						case "0":
							tv_state.setText("待抢单");
							img_phone.setBackground(getResources().getDrawable(R.drawable.phone_off));
							img_phone.setClickable(false);
							ok.setText("确    认");
							ok.setVisibility(View.VISIBLE);
							cancel.setVisibility(View.VISIBLE);
							break;
						case "1":
							tv_state.setText("待定价");
							img_phone.setBackground(getResources().getDrawable(R.drawable.phone_on));
							ok.setText("确    认");
							ok.setVisibility(View.VISIBLE);
							cancel.setVisibility(View.VISIBLE);
							break;
						case "2":
							tv_state.setText("待支付");
							img_phone.setBackground(getResources().getDrawable(R.drawable.phone_on));
							ok.setText("支    付");
							ok.setVisibility(View.VISIBLE);
							cancel.setVisibility(View.VISIBLE);
							break;
						case "3":	
							tv_state.setText("已完成");
							img_phone.setBackground(getResources().getDrawable(R.drawable.phone_on));
							cancel.setVisibility(View.GONE);
							break;
						case "4":
							tv_state.setText("已关闭");
							img_phone.setBackground(getResources().getDrawable(R.drawable.phone_off));
							img_phone.setClickable(false);
							ok.setText("确    认");
							ok.setVisibility(View.VISIBLE);
							cancel.setVisibility(View.GONE);
							break;
						}
					}else if(me.equals("我是师傅")){
						// This branch shows the releasing user, so the count label changes and the
						// specialty label is hidden while tv_fixcontent is left untouched.
						tv_order.setText("发单数：");
						tv_review.setText("评价率：");
						tv_fix.setVisibility(View.GONE);
						imageLoader.displayImage(head, headimg, options, animateFirstListener);
						if(fix_rob_count.equals("null")){
							tv_ordernum.setText("--");
						}else{
							tv_ordernum.setText(fix_rob_count+"次");
						}
						tv_reviewnum.setText("--");
						if(sex.equals("1")){
							img_sex.setBackgroundResource(R.drawable.male);
						}else{
							img_sex.setBackgroundResource(R.drawable.female);
						}
						tv_name.setText(nickname);
						// Unlike the other branch, the name and badge show whatever the state is.
						img_renzheng.setVisibility(View.VISIBLE);
						img_renzheng.setBackgroundResource(R.drawable.id);
						tv_state.setTextColor(getResources().getColor(R.color.green));
						tv_title.setText(name);
						tv_time.setText(order_time.substring(0, order_time.length()-5));
						tv_address.setText(addr_name);
						tv_tip.setText(message);
						tv_money.setText(money);
						// As in the other branch, "-1" and "null" both mean no amount.
						if(add_money.equals("-1")||add_money.equals("null")){
							if(money.equals("-1")||money.equals("null")){
								tv_rgmoney.setText("--");
								tv_money.setText("面议");
							}else{
								tv_rgmoney.setText(money+"元");
								tv_money.setText(money+"元");
							}
							tv_clmoney.setText("--");
						}
						else{	if(money.equals("-1")||money.equals("null")){
							tv_rgmoney.setText("--");
							tv_clmoney.setText(add_money+"元");
							tv_money.setText(add_money+"元");
						}else{
							tv_rgmoney.setText(money+"元");
							tv_clmoney.setText(add_money+"元");
							int addmon=Integer.parseInt(money)+Integer.parseInt(add_money);
							tv_money.setText(addmon+"元");
						}
							
						
					}
						// Only states "2", "3" and "4" set the state text here; for "0" or "1"
						// tv_state keeps whatever it held. setOnClickListener already made the
						// phone clickable, and only "4" turns that off.
						switch(state){
						case "2":
							tv_state.setText("待支付");
							img_phone.setBackground(getResources().getDrawable(R.drawable.phone_on));
							break;
						case "3":	
							tv_state.setText("已完成");
							img_phone.setBackground(getResources().getDrawable(R.drawable.phone_on));
							break;
						case "4":
							tv_state.setText("已关闭");
							img_phone.setBackground(getResources().getDrawable(R.drawable.phone_off));
							img_phone.setClickable(false);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 /**
		  * Looks up every view and attaches all click listeners; it runs in onCreate, before
		  * onResume writes to these fields.
		  */
		 private void initView() {
			 back=(Button) findViewById(R.id.me_showorder_back);
			 cancel=(Button) findViewById(R.id.me_showorder_cancel);
			 ok=(Button) findViewById(R.id.bt_showorder_ok);
			 
			 headimg=(CircleImageView) findViewById(R.id.img_showorder_head);
			 tv_name=(TextView) findViewById(R.id.tv_showorder_name);
			 img_sex=(ImageView) findViewById(R.id.img_showorder_sex);
			 img_renzheng=(ImageView) findViewById(R.id.img_showorder_renzheng);
			 tv_order=(TextView) findViewById(R.id.tv_showorder_order);
			 tv_ordernum=(TextView) findViewById(R.id.tv_showorder_ordernum);
			 tv_review=(TextView) findViewById(R.id.tv_showorder_review);
			 tv_reviewnum=(TextView) findViewById(R.id.tv_showorder_reviewnum);
			 tv_fix=(TextView) findViewById(R.id.tv_showorder_fix);
			 tv_fixcontent=(TextView) findViewById(R.id.tv_showorder_fixcontent);
			 img_phone=(ImageView) findViewById(R.id.img_showorder_phone);
			 tv_state=(TextView) findViewById(R.id.tv_showorder_state);
			 tv_title=(TextView) findViewById(R.id.tv_showorder_title);
			 tv_time=(TextView) findViewById(R.id.tv_showorder_time);
			 tv_address=(TextView) findViewById(R.id.tv_showorder_address);
			 tv_map=(TextView) findViewById(R.id.tv_showorder_map);
			 tv_tip=(TextView) findViewById(R.id.tv_showorder_tip);
			 tv_money=(TextView) findViewById(R.id.tv_showorder_money);
			 tv_rgmoney=(TextView) findViewById(R.id.tv_showorder_rgmoney);
			 tv_clmoney=(TextView) findViewById(R.id.tv_showorder_clmoney);
			 topTitle=(TextView) findViewById(R.id.textView1);
			 // Opens CheckMap at lat and lon, which read 0.0 if no location has been set yet.
			 tv_map.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ShowOrder.this,CheckMap.class);
						intent.putExtra("lat", lat);
						intent.putExtra("lon", lon);
						Log.i("Map", "lat1:"+lat+lon);
						Log.i("Map", "lat2:"+AppConstant.mylat+AppConstant.mylon);
						startActivity(intent);
					}
				});
			 img_phone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							// The dialog is built on the static s_context, which onCreate points
							// at this screen.
							MyDialog.Builder builder=new MyDialog.Builder(s_context);
							builder.setMessage("打电话给"+telephone+"。");
							// 0.Cancel button
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							// 1.确定
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// telephone is assigned only in Showorder. A blank
											// value or "null" shows a toast instead of dialing.
											if(telephone.trim().length() == 0||telephone.equals("null")){
												Toast.makeText(ShowOrder.this,"对方还没有公开他的联系方式。", Toast.LENGTH_LONG).show();
												
											}else{
												//直接拨打电话
												Intent phoneIntent = new Intent("android.intent.action.CALL", 
														Uri.parse("tel:" + telephone));
												//启动
												startActivity(phoneIntent);
												
												}
										}
									});
							builder.create().show();
					}
					
				});
			 back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						s_context=null;
					}
				});
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The action follows ok's current text as set by Showorder or onResume, and
					// fires only while ok is visible.
					if(ok.getText().equals("确    认")&&ok.getVisibility()==View.VISIBLE){
						finish();
						s_context=null;
					}else if(ok.getText().equals("支    付")&&ok.getVisibility()==View.VISIBLE){
						MyDialog.Builder builder=new MyDialog.Builder(s_context);
						builder.setMessage("Hello~请在师傅上门修理完后再支付~");
						// 0.Cancel button
						builder.setNegativeButton("等待上门",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						// 1.确定
						builder.setPositiveButton("现在支付",
								new DialogInterface.OnClickListener() {
									// Payment is only offered through this dialog's positive
									// button; the negative one just closes it.
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Intent intent = new Intent(ShowOrder.this,
												Payfixmoney.class);
										intent.putExtra("orderid", orderid);
										// The amount for Payfixmoney is read back from tv_money:
										// "面议" becomes "0", otherwise the text before the last "元"
										// is parsed, so "70元" gives "70". A text without "元" or
										// with a non-integer throws inside this listener.
										String moneyText=tv_money.getText().toString();
										String money;
										if(moneyText.equals("面议")){
											money="0";
										}else{
											money = moneyText.substring(0, moneyText.lastIndexOf("元"));
											money=(Integer.parseInt(money))+"";
										}
										
										intent.putExtra("money", money);
										startActivity(intent);
										// The screen closes as payment starts, so leaving
										// Payfixmoney does not return here.
										finish();
										s_context=null;
									}
									
								});
						builder.create().show();
					}else if(ok.getText().equals("确认预约")&&ok.getVisibility()==View.VISIBLE){
						// req goes out as is with AppConstant.conn appended, like every message
						// sent here; the outcome arrives later as a broadcast reply.
						NettyClient.sendMsg((req.toString() + AppConstant.conn)
								.getBytes());
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancelling only sends the request; the screen closes in CancelOrder once the
					// 11009 reply reports success.
					MyDialog.Builder builder=new MyDialog.Builder(s_context);
					builder.setMessage("Hello~取消前请先通知师傅，不要让他一个人等待哦~");
					// 0.Cancel button
					builder.setNegativeButton("不取消了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
											dialog.dismiss();
									}
							});
					// 1.确定
					builder.setPositiveButton("已通知",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
									/**
									 * 邻居取消订单
									 */
									try {
										// 封装二级数据
										String Order = StringFactory
												.CancelOrder(version, orderid,
														AppConstant.userID);
										String encodeOrder = Base64
												.encode(Order);
										// 封装一级object
										JSONObject jso = new JSONObject();
										// Same outer envelope as the 11011 request in onResume:
										// type "110", the command, token, user_id and the Base64
										// payload.
										jso.put("type", "110");
										jso.put("command", "11009");
										jso.put("token", AppConstant.userTOKEN);
										jso.put("user_id", AppConstant.userID);
										jso.put("object", encodeOrder);
										// 发送数据
									NettyClient.sendMsg((jso.toString() + AppConstant.conn).getBytes());
										// Reached only if building and sending succeed; an
										// exception leaves the dialog open.
										dialog.dismiss();
									} catch (Exception e) {
											e.printStackTrace();
										}
										
									
									
								}
								});
					builder.create().show();
					}
				});
			}
		 @SuppressLint("NewApi")
		@Override
			 protected void onResume() {
				 Log.i("DB", "onResume");
			 	super.onResume();
			 	try {
					if(from.equals("neworder")){
						topTitle.setText("订单详情");
						// A preview has no server location, so the map opens at the device's
						// stored position.
						lat=AppConstant.mylat;
						lon=AppConstant.mylon;
						String ordertitle=int_ent.getStringExtra("ordertitle");
						String ordermoney=int_ent.getStringExtra("ordermoney");
						String addres=int_ent.getStringExtra("addres");
						String ordertime=int_ent.getStringExtra("ordertime");
						String beizhu=int_ent.getStringExtra("beizhu");
						req=int_ent.getStringExtra("req");
						tv_order.setText("抢单数：");
						tv_review.setText("评价率：");
						tv_review.setVisibility(View.GONE);
						tv_fix.setText("专修内容：");
						tv_fix.setVisibility(View.GONE);
						back.setVisibility(View.VISIBLE);
						// A null URL falls back to the unknown_people image set in the options.
						imageLoader.displayImage(null, headimg, options, animateFirstListener);
						img_sex.setVisibility(View.GONE);
						img_renzheng.setVisibility(View.GONE);
						tv_name.setText("--");
						tv_ordernum.setText("--");
						tv_reviewnum.setText("--");
						tv_fixcontent.setText("--");
						tv_clmoney.setText("--");
						// With a negotiable price the base amount shows "--" while the total shows
						// "面议".
						if(ordermoney.equals("面议")){
							tv_rgmoney.setText("--");
						}else{
							tv_rgmoney.setText(ordermoney);
						}
						img_sex.setVisibility(View.GONE);
						img_renzheng.setVisibility(View.GONE);
						tv_reviewnum.setText("--");
						tv_state.setTextColor(getResources().getColor(R.color.green));
						tv_title.setText(ordertitle);
						tv_time.setText(ordertime);
						tv_address.setText(addres);
						tv_reviewnum.setVisibility(View.GONE);
						tv_fixcontent.setVisibility(View.GONE);
						if(TextUtils.isEmpty(beizhu)){
							tv_tip.setText("无");
						}else{tv_tip.setText(beizhu);}
						tv_state.setText("待发布");
						tv_money.setText(ordermoney);
						ok.setVisibility(View.VISIBLE);
						// This text routes ok's click to sending req.
						ok.setText("确认预约");
						cancel.setVisibility(View.GONE);
						img_phone.setVisibility(View.GONE);
					}else{
					// The "id" extra is used only for this request; the 11011 reply later
					// overwrites orderid with the id it returns.
					orderid=int_ent.getStringExtra("id");
					// Inner payload "command=11011&id=<orderid>", Base64-encoded into the "object"
					// field.
					String Order="command=" + 11011 + "&id=" + orderid;
					String encodeOrder = Base64.encode(Order);
					JSONObject jso = new JSONObject();
					jso.put("type", "110");
					jso.put("command", "11011");
					jso.put("token", AppConstant.userTOKEN);
					jso.put("user_id", AppConstant.userID);
					jso.put("object", encodeOrder);
				NettyClient.sendMsg((jso.toString() + AppConstant.conn).getBytes());
				Log.i("DB", "Send:11011");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			 	
			 }
		@Override
		protected void onDestroy() {
			// Balances the registration made in onCreate; s_context is not cleared here.
			if(bcReceiver!=null)unregisterReceiver( bcReceiver);
			super.onDestroy();
		}
}
