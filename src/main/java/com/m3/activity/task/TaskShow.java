/*
 * Shows one task with its replies and lets the user reply, attach a photo, mark replies as best or
 * thanked, and send the poster a private message, all over a Netty socket. onCreate sends a 4020
 * request for the task id from the launching intent. Every reply comes back as a "BC_Taskshow"
 * broadcast whose JSON "command" picks the handler that updates the list. Outgoing requests share
 * one envelope: type, command, token, user_id and a Base64 "object", followed by AppConstant.conn.
 * The static fields (id, list, position, the input views) let the static methods Best, Thanks,
 * showSXDialog and Showname act on the open screen, so these need onCreate to have run first.
 */
package com.m3.activity.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.login.Login;
import com.m3.baseadapter.HuifuAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Huifu;
import com.m3.pojo.Msg;
import com.m3.pojo.User;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.MyDialog;
import com.sky.netty.NettyClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 发表回复
@SuppressLint("SdCardPath")
public class TaskShow extends BaseActivity {		
	/**
	 * Registered in regBroadcast and unregistered in onDestroy, so it lives exactly as long as
	 * this screen.
	 */
	private BroadcastReceiver bcReceiver;
	/**
	 * Set in onCreate; showSXDialog builds its dialog on it, so that static method needs a live
	 * instance.
	 */
	public static Context s_context;
	/**
	 * Screen density, used to turn dp into pixels as (int)(dp*scale+0.5f); at density 2.0, 27dp
	 * gives 54.5, cast to 54.
	 */
	public static float scale;
	/**
	 * Index into list and users of the reply being acted on; Best and Thanks set it, and the 1001,
	 * 4016 and 4024 handlers and the second-level send read it when the server answers.
	 */
	public static int position;	
	/**
	 * Task id from the intent extra "id"; static so the static request builders can include it.
	 */
	private static String id;		
  	private static InputMethodManager imm;	
  	
  	public static Button tv_back;
  	/**
  	 * Decides what img_add does: 0 opens the photo chooser, 1 sends the typed text. The text
  	 * watcher, Showname and the back paths change it.
  	 */
  	private static int fabu=0;
  	private ProgressDialog dialog;//圆形进度条
  	private Button bt_send;
  	
  	private SharedPreferences sp;
  	private User poster;
  	
  	public static EditText et_huifu;
  	public static ImageView img_add;
  	/**
  	 * Replies, replaced as a whole by showTask; after that each item's content is a JSON array
  	 * string, not plain text.
  	 */
  	private static List<Huifu> list;	
  	private HuifuAdapter adapter;
  	public static ListView lv_huifu;
  	/**
  	 * Task parsed from the 4020 reply; its money decides which dialog follows a successful "best"
  	 * mark.
  	 */
  	private Msg message;
	/**
	 * Id of the task poster, taken from the 4020 reply.
	 */
	public  static  String userid="";
	public String community_id;
	/**
	 * One User per reply, kept at the same index as list; showTask and taskreview append to it,
	 * and the second-level reply reads users.get(position) as the target.
	 */
	private List<User>users;
	
	/**
	 * Folder where a chosen photo is saved as huifuimg.jpg before upload; taskreview deletes that
	 * file once a reply is accepted.
	 */
	private String path=Environment.getExternalStorageDirectory()+"/linb/huifu/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_show);
		initView();
		Log.i("Main", "TaskShow");
		// The spinner stays up until the broadcast receiver gets any non-empty response.
		dialog=new ProgressDialog(this);
		dialog.setMessage("加载中...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		s_context=this;
		AppConstant.s_context=this;
		// Registered before the 4020 request goes out below, so its reply has a receiver.
		regBroadcast();	
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// When "ISCHECK" is false the login screen opens and finish() is called; finish() does not
		// return from onCreate, so the request below is still built and sent.
		boolean ISCHECK = sp.getBoolean("ISCHECK", false);
		if (!ISCHECK) {// 判断是否登录，如果没有登录，跳转至登录页面，登录后跳转	
			Intent intent=new Intent(TaskShow.this, Login.class);
			startActivity(intent);		
			Tool.showToast(TaskShow.this, "请您先登录再查看本条消息");
			finish();
		}	
		
		try {
			poster=new User();
			scale=getResources().getDisplayMetrics().density;
	    	Intent intent=getIntent();
	    	id=intent.getStringExtra("id");		    
		    list=new ArrayList<Huifu>();
		    users=new ArrayList<User>();

			// StringFactory builds the request body from the task id; it travels Base64-encoded in
			// "object".
			String code=StringFactory.connectstr_GetTask(id);
			String msgcode=Base64.encode(code);	
			JSONObject js = new JSONObject();
			js.put("type","106");
			js.put("command", "4020");
			js.put("token",AppConstant.userTOKEN);
			js.put("user_id", AppConstant.userID);				
			js.put("object", msgcode);
			String data=js.toString();
			
			// AppConstant.conn follows every complete message; in the photo upload it is sent
			// last, after the header and the file bytes.
			NettyClient.sendMsg((data+AppConstant.conn).getBytes());		
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	

	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {			
				// The server answer arrives as the "response" extra.
				final String result = intent.getStringExtra("response");
				// Any non-empty answer hides the spinner, whatever its command.
				if(!TextUtils.isEmpty(result)){
					dialog.dismiss();
				}
				runOnUiThread(new Runnable() {						
					public void run() {
						
						// For a null or empty answer the toast shows, then the parse below throws
						// and is caught, so no handler runs.
						if (result == null || result.equals("")) {
							Tool.showToast(TaskShow.this,getString(R.string.neterror));
						} 
						try {
							String command;
								command=new JSONObject(result).getString("command");
							// 4020 loads the task, 4014 answers a private message, 4023 adds a
							// top-level reply, 4024 adds a sub-reply, 4016 marks thanks and 1001
							// marks best; other commands are ignored.
							if(command.equals("4020")){
								showTask(result);
							}else if(command.equals("4014")){
								sendMsg(result);
							}else if (command.equals("4023")) {
								taskreview(result);
							}else if (command.equals("4024")) {
								userReview(result);
							}else if (command.equals("4016")) {
								showThanks(result);
							}else if (command.equals("1001")) {
								showBest(result);
							}							
						} catch (Exception e) {
							e.printStackTrace();							
						}						
					}
				});
				
			}
		};
		
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Taskshow");//注册action
		// From API 33 an export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcReceiver, intentToReceiveFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcReceiver, intentToReceiveFilter);
		}
	}
	
	@SuppressLint({ "ResourceAsColor", "UseValueOf" })
	private void showBest(String result) {
		try {
			// An empty object means the server sent nothing usable.
			String object=new JSONObject(result).getString("object");
			if (object.equals("")) {
				Tool.showToast(TaskShow.this,getString(R.string.neterror));
			}else {
				Log.i("Main", "1001---->Receive:"+Base64.decode(object));
				// A false result means the task has ended; only the popup is closed and the reply
				// stays unmarked.
				boolean judgeresult=StringFactory.judgeResult(Base64.decode(object));
				if (!judgeresult) {//任务已经结束，不能对该评论设置最佳
					Tool.showToast(TaskShow.this,"任务已经结束，不能对该评论设置最佳");						
					// The popup field is set to null after dismissing; other code tests it for
					// null to tell whether a popup is open.
					HuifuAdapter.mPopupWindow.dismiss();								
					HuifuAdapter.mPopupWindow = null;					
				}else {
					// Marks the reply at position as best: best flag, red colour and the "最佳" type
					// label, then redraws.
					list.get(position).setFlag(R.drawable.zj_flag);						
					list.get(position).setColor(R.color.red);
					list.get(position).setTtype("最佳");						
					lv_huifu.setEnabled(true);
					et_huifu.setEnabled(true);
					img_add.setEnabled(true);						
					HuifuAdapter.mPopupWindow.dismiss();											
					HuifuAdapter.mPopupWindow = null;						
					adapter.notifyDataSetChanged();
					
					// A positive money value means a bounty was paid; e.g. "0" parses to 0.0 and
					// leads to ShowPJDialog. A non-numeric value throws and is caught below, so no
					// dialog appears.
					Double sr = new Double(message.getMoney());
					
					if(sr >0){
						ShowDialog(list.get(position).getUser_id());
					}else{
						ShowPJDialog(list.get(position).getUser_id());
					}					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Offers to rate the reply author after a paid best mark; "评价" opens Pingjia with the target
	 * user, task id and community id, and the other button just closes.
	 */
	private 	void ShowDialog(final String touserid) {  
        MyDialog.Builder builder = new MyDialog.Builder(this);  
        builder.setMessage("已将该评论设置为最佳并成功支付赏金，给邻居评价一下吧！");  
        builder.setPositiveButton("不了", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();  
            }  
        });  
        builder.setNegativeButton("评价", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	Intent intent = new Intent(TaskShow.this,Pingjia.class);
    			intent.putExtra("touserid", touserid);
    			intent.putExtra("id", id);
    			intent.putExtra("communityid",community_id);
    			startActivity(intent);                            
            	dialog.dismiss();  
            }  
        });  
  
        builder.create().show();  
  
    } 
	
	/**
	 * Same as ShowDialog, but its message does not mention a bounty; used when the task has no
	 * money.
	 */
	private 	void ShowPJDialog(final String touserid) {  
        MyDialog.Builder builder = new MyDialog.Builder(this);  
        builder.setMessage("已将该评论设置为最佳，给邻居评价一下吧！");  
        builder.setPositiveButton("不了", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();  
            }  
        });  
        builder.setNegativeButton("评价", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	Intent intent = new Intent(TaskShow.this,Pingjia.class);
    			intent.putExtra("touserid", touserid);
    			intent.putExtra("id", id);
    			intent.putExtra("communityid",community_id);
    			startActivity(intent);                            
            	dialog.dismiss();  
            }  
        });  
  
        builder.create().show();  
  
    } 
	
 //点击设为最佳时调用此方法
	@SuppressLint("ResourceAsColor")
	public static void Best(int i) {		
		// The body carries the task id, the reply author's id and the reply id; unlike most
		// requests here the type is 108.
		String code=StringFactory.connectstr_Best(id, list.get(i).getUser_id(),list.get(i).getId());		
		Log.i("Main", "1001--Send-->"+code);
		try {
			JSONObject js = new JSONObject();
			js.put("type","108");
			js.put("command", "1001");
			js.put("token",AppConstant.userTOKEN);
			js.put("user_id", AppConstant.userID);				
			js.put("object", Base64.encode(code));
			String data=js.toString();		
			NettyClient.sendMsg((data+AppConstant.conn).getBytes());				
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Stored for showBest, which reads it when the 1001 answer arrives; a second call before
		// that answer overwrites it.
		position=i;
	}
	
	@SuppressLint("ResourceAsColor")
	private void showThanks(String result) {
		try {
			// Unlike showBest there is no result check: any non-empty object is taken as success.
			if (result!=null && !result.equals("")) {
				String object=new JSONObject(result).getString("object");//获取object		
				if (object.equals("")) {
					Tool.showToast(TaskShow.this,getString(R.string.neterror));
				}else {
					lv_huifu.setEnabled(true);
					et_huifu.setEnabled(true);
					img_add.setEnabled(true);
					HuifuAdapter.mPopupWindow.dismiss();											
					HuifuAdapter.mPopupWindow = null;
					// Marks the reply at position with the thanks flag, blue colour and the "感谢"
					// label.
					list.get(position).setFlag(R.drawable.gx_flag);						
					list.get(position).setColor(R.color.blue);
					list.get(position).setTtype("感谢");						
					adapter.notifyDataSetChanged();													
				}
			}else {
				Tool.showToast(TaskShow.this,getString(R.string.neterror));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//设置为感谢
	@SuppressLint("ResourceAsColor")
	public static void Thanks(int i) {
		// Arguments in order: task id, current user id, reply id, reply author id. The 4016 answer
		// is handled by showThanks.
		String code=StringFactory.connectstr_Thanks(id, AppConstant.userID, list.get(i).getId(), list.get(i).getUser_id());	
		try {
			JSONObject js = new JSONObject();
			js.put("type","106");
			js.put("command", "4016");
			js.put("token",AppConstant.userTOKEN);
			js.put("user_id", AppConstant.userID);				
			js.put("object", Base64.encode(code));
			String data=js.toString();		
			NettyClient.sendMsg((data+AppConstant.conn).getBytes());				
		} catch (Exception e) {
			e.printStackTrace();
		}		
		position=i;
	}
	
	private void userReview(String submitPostData) {
		try {
			String object=new JSONObject(submitPostData).getString("object");//获取object		
			if (object.equals("")) {
				Tool.showToast(TaskShow.this,getString(R.string.neterror));
			}else{
				// Only the first entry of list_user_review is used.
				JSONArray reviews=new JSONObject(Base64.decode(object)).getJSONArray("list_user_review");
				JSONObject review=new JSONObject(reviews.get(0).toString());			
				// Appends the new sub-reply to the reply's JSON array in the same shape showTask
				// builds, e.g. [{"content":"hi"}] becomes
				// [{"content":"hi"},{"name1":"A","name2":"B","content":" : ok"}].
				JSONArray jsar = new JSONArray(list.get(position).getContent());
				JSONObject  jsob=new JSONObject();
				jsob.put("name1",review.get("nickname"));
				jsob.put("name2",review.get("to_nickname"));
				jsob.put("content", " : "+review.get("content"));
				jsar.put(jsob);
																		
				list.get(position).setContent(jsar.toString());								
				adapter.notifyDataSetChanged();
				// Clears the input, restores the default hint and hides the keyboard once the
				// sub-reply is shown.
				et_huifu.setText("");
				et_huifu.setHint("发言");
				imm.hideSoftInputFromWindow(et_huifu.getWindowToken(), 0); 
			}					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void taskreview(String result){		
		try {
			String object=new JSONObject(result).getString("object");//获取object		
			if (object.equals("")) {
				Tool.showToast(TaskShow.this,getString(R.string.neterror));
			}else{		
				// Puts img_add back to the 27dp add icon, the state for an empty top-level input.
				et_huifu.setText("");
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(27*scale+0.5f),(int)(27*scale+0.5f));
				lp.gravity=Gravity.CENTER_VERTICAL;			
				img_add.setLayoutParams(lp);
				img_add.setBackgroundResource(R.drawable.talk_add);
				// The new reply's text is wrapped in a one-element array so the adapter sees the
				// same content format as for loaded replies.
				Huifu huifu=MessageTools.getHuifu(Base64.decode(object));
				JSONArray jsar = new JSONArray();
				JSONObject  jsob=new JSONObject();
				jsob.put("content",huifu.getContent());
				jsar.put(jsob);
				huifu.setContent(jsar.toString());
				list.add(huifu);									
				adapter.notifyDataSetChanged();
				// Builds the author from the first list_task_review entry and appends it, keeping
				// users at the same index as list; sex "0" selects sex1, anything else sex0.
				User user=new User();
				JSONArray objarray = new JSONObject(Base64.decode(object)).getJSONArray("list_task_review");			
				String jsonObject = objarray.get(0).toString();
				JSONObject  review=new JSONObject(jsonObject);			
				user.setHeadimgurl(review.getString("headimgurl"));
				user.setNickname(review.getString("nickname"));	
				if (review.getString("sex").equals("0")) {
					user.setSeximg(R.drawable.sex1);
				}else {
					user.setSeximg(R.drawable.sex0);
				}
				user.setId(review.getString("user_id"));				
				users.add(user);
				adapter.notifyDataSetChanged();
				imm.hideSoftInputFromWindow(et_huifu.getWindowToken(), 0); 	
				//删除原图
				File file = new File(path+"huifuimg.jpg");
				if (file.exists()) {
					file.delete();
				}
				// Moves the list to its end so the new reply is visible.
				lv_huifu.setSelection(list.size());//滚动条定位到最后一条
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendMsg(String submitPostData) {
		try {
			String object=new JSONObject(submitPostData).getString("object");//获取object		
				if (object.equals("")) {
				Tool.showToast(TaskShow.this,getString(R.string.neterror));
			}else{
				// judgeBack true means a message was already sent for this task; otherwise
				// judgeResult gives success or failure.
				boolean result=StringFactory.judgeBack(Base64.decode(object));
				if (result) {
					Tool.showToast(TaskShow.this,"您已经发送过一次私信了，请不要重复发送");
				}else {
					boolean judgeresult=StringFactory.judgeResult(Base64.decode(object));
					if (judgeresult) {							
						Tool.showToast(TaskShow.this,"私信发送成功");
					}else {
						Tool.showToast(TaskShow.this,"私信发送失败 ");
					}
				}				
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTask(String submitPostData) {
		try {
			String object=new JSONObject(submitPostData).getString("object");//获取object		
			if (!object.equals("")) {
				// The 4020 answer is the one that fills the page, so the spinner goes here too.
				dialog.dismiss();				
				JSONObject  js=new JSONObject(Base64.decode(object));
				// Only the first entry of list_task is read; its money is also kept in
				// AppConstant.ZJMONEY.
				JSONArray jsonario=js.getJSONArray("list_task");//任务列表
				 AppConstant.ZJMONEY=jsonario.getJSONObject(0).getString("money");					
				// "users" inside the task holds the poster's profile.
				JSONObject js1=jsonario.getJSONObject(0).getJSONObject("users");//获取user数据				
				  // The private-message button shows only on other users' tasks.
				  if (!js1.getString("id").equals(AppConstant.userID)) {
						bt_send.setVisibility(View.VISIBLE);
				}
				poster.setNickname(js1.getString("nickname"));//发帖用户昵称
				String identify=js1.getString("identify");//获取是否认证字段
				// identify "0" gives a transparent badge, any other value the verified badge.
				if (identify.equals("0")) {
					poster.setIdentify(R.drawable.touming);
				}else {
					poster.setIdentify(R.drawable.renzheng);
				}
				if (js1.getString("sex").equals("0")) {
					poster.setSeximg(R.drawable.sex1);
				}else {
					poster.setSeximg(R.drawable.sex0);
				}
				poster.setSex(js1.getString("sex"));
				userid=js1.getString("id");
				poster.setTelephone(js1.getString("telephone"));
				poster.setId(js1.getString("id"));
				poster.setHeadimgurl(js1.getString("headimgurl"));
				poster.setCommunity_id(js1.getString("community_id"));
				//获取list_task_review里面的数据
				List<List<String>> contentlist=MessageTools.getHuifucontent(Base64.decode(object));
				List<List<String>> nicknamelist=MessageTools.getHuifuAname(Base64.decode(object));
				List<List<String>> to_nicknamelist=MessageTools.getHuifuBname(Base64.decode(object));
				
				message=MessageTools.getMessage(Base64.decode(object));
				// Replaces list, so any replies added before this answer are dropped from it.
				list=MessageTools.getHuifulist(Base64.decode(object));
			 //拼接回复和评论
			 for (int i = 0; i < list.size(); i++) {
				 String content=list.get(i).getContent();
				 List<String> contents=contentlist.get(i);
				 
				 List<String> nicknames=nicknamelist.get(i);			  
				 
				 List<String> to_nicknames=to_nicknamelist.get(i);
				 
				  JSONArray jsar = new JSONArray();
				  JSONObject  jsob=new JSONObject();
				  jsob.put("content", content);
				  jsar.put(jsob);
				 if (contents.size()>0) {					
					 for (int j = 0; j < contents.size(); j++) {
						 JSONObject  jsob1=new JSONObject();
						 jsob1.put("name1", nicknames.get(j));
						 jsob1.put("name2", to_nicknames.get(j));
						 jsob1.put("content", " : "+contents.get(j));
						 jsar.put(jsob1);
					 }
			}
				 content=jsar.toString();
				 list.get(i).setContent(content);
			}

			 // On the viewer's own task the button is also made transparent and unclickable.
			 if (userid.equals(AppConstant.userID)) {
					bt_send.setBackgroundResource(R.drawable.touming);
					bt_send.setClickable(false);
				}
			 	// Kept for the rating screen opened after a best mark.
			 	community_id=poster.getCommunity_id();
			 	//向user中赋值
			 for (int i = 0; i < list.size(); i++) {
				 User user=new User();
				 user.setIdentify(list.get(i).getIdentify());
				 user.setHeadimgurl(list.get(i).getHeadimgurl());
				 user.setNickname(list.get(i).getNickname());
				 user.setId(list.get(i).getUser_id());
				 user.setSeximg(list.get(i).getSex());
				 user.setTelephone(list.get(i).getTelephone());
				 users.add(user);
			}	
				// The adapter gets the replies, their authors, this screen, the task and the
				// poster.
				adapter = new HuifuAdapter(list,users,this,message,poster);					
				lv_huifu.setAdapter(adapter);						
				}else{
					Tool.showToast(TaskShow.this,getString(R.string.neterror));
				}					
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
//点击头像时弹出的发私信对话框
	public static void showSXDialog(final String userid,final String touserid) {
		
		// Built on s_context because the method is static; the 4014 answer is handled by sendMsg.
		MyDialog.Builder builder = new MyDialog.Builder(s_context);
		builder.setMessage("您的联系方式将以短信的形式发送到该任务发布人的手机，您确认这样做吗？");		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();			
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The body carries the task id, the sender and the receiver.
				String code=StringFactory.connectstr_SendMessage(id, userid, touserid);//获取xml
				try {
					String msgcode=Base64.encode(code);//获取base64编码之后的字符串
					JSONObject js = new JSONObject();
					js.put("type","106");
					js.put("command", "4014");
					js.put("token",AppConstant.userTOKEN);
					js.put("user_id", AppConstant.userID);				
					js.put("object", msgcode);
					String data=js.toString();
					NettyClient.sendMsg((data+AppConstant.conn).getBytes());				
				} catch (Exception e) {
					e.printStackTrace();
				}			
					dialog.dismiss();						
			}			
		});
		builder.create().show();
	
	}
	
	//回复指定楼的人	
	public static void Showname(String name,float scale){//回复资料名字的
		// Focuses the input and asks for a reply to the named author.
		et_huifu.setFocusable(true);
		et_huifu.setFocusableInTouchMode(true);
		et_huifu.requestFocus();
		// setText goes through the text watcher, which may reset fabu and the icon; fabu and the
		// send icon are set after it, so they win.
		et_huifu.setText("");
		et_huifu.setHint("回复"+name+":");
		fabu=1;
		// 45x25dp send icon instead of the 27dp add icon.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(45*scale+0.5f),(int)(25*scale+0.5f));
		lp.gravity=Gravity.CENTER_VERTICAL;
		img_add.setLayoutParams(lp);
		img_add.setBackgroundResource(R.drawable.fasong);		
	}	

	@SuppressLint("UseValueOf")
	private void initView() {		
		bt_send=(Button) findViewById(R.id.bt_sendmsg);
		tv_back=(Button) findViewById(R.id.bt_task_back);
		lv_huifu=(ListView) findViewById(R.id.lv_huifu);
		//输入框
		et_huifu=(EditText) findViewById(R.id.et_huifu);	
		//相应的情况下，显示添加按钮，来自添加功能有回复插卡，来自回复功能改为发送
		img_add=(ImageView) findViewById(R.id.img_add);
		
		// Hidden until showTask finds the task belongs to someone else.
		bt_send.setVisibility(View.INVISIBLE);
		bt_send.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Private message from the current user to the task poster.
				showSXDialog(AppConstant.userID, poster.getId());
			}
		});
		
		//评论的发送
		img_add.setOnClickListener(new View.OnClickListener() {			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// huifulevel 1 is a top-level reply: fabu 0 offers a photo (camera request 2,
				// gallery request 1, both handled in onActivityResult), fabu 1 sends the typed
				// text.
				if (AppConstant.huifulevel==1) {
					if (fabu==0) {
						MyDialog.Builder builder=new MyDialog.Builder(TaskShow.this);
						builder.setMessage("选择照片");
						builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The camera writes its picture to review.jpg in external storage,
								// which onActivityResult reads back.
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
								intent.putExtra(MediaStore.EXTRA_OUTPUT,  
										Uri.fromFile(new File(Environment  
												.getExternalStorageDirectory(), "review.jpg")));  
								startActivityForResult(intent, 2);  // 采用ForResult打开
							}
						});
						builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								startActivityForResult(intent, 1);
								dialog.dismiss();
							}
						});						
						builder.create().show();
						
					}else {						
						String content=et_huifu.getText().toString();
						// Texts of 300 characters or more are refused, so 299 is the longest
						// accepted; whitespace-only text is refused too.
						if (content.length()>=300) {
							Tool.showToast(TaskShow.this, "您输入的文字内容过长，请将文字内容控制在300字以内");
						}else if (content.trim().equals("")) {
							Tool.showToast(TaskShow.this, "请输入评论内容");
						}else {
						
						String task_id=id;
						// The user id put in the body is the poster's id, not the current user's.
						String user_id=poster.getId();
					
						String connstr=StringFactory.connectstr_TaskReview(task_id, user_id, content);//获取xml
						
						try {
							String msgcode=Base64.encode(connstr);//获取base64编码之后的字符串
							JSONObject js = new JSONObject();
							js.put("type","106");
							js.put("command", "4023");
							js.put("token",AppConstant.userTOKEN);
							js.put("user_id", AppConstant.userID);				
							js.put("object", msgcode);
							String data=js.toString();
							NettyClient.sendMsg((data+AppConstant.conn).getBytes());															
						} catch (Exception e) {
							e.printStackTrace();
						}
						}						
					}
					
				}
				else if (AppConstant.huifulevel==2) {	//点击回复时
					Log.i("Main", "二级回复---->");
					String content=et_huifu.getText().toString();
					String task_id=id;
					String task_reviewid=list.get(position).getId();
					String to_userid=users.get(position).getId();
					String to_nickname=users.get(position).getNickname();
			if (content.trim().equals("")) {
				Tool.showToast(TaskShow.this, "请输入回复内容");
			}else if (content.length()>=300) {
				Tool.showToast(TaskShow.this, "您输入的文字内容过长，请将文字内容控制在300字以内");
			} else{		
				// Reset before sending, so the next send is a top-level reply unless level 2 is
				// set again.
				AppConstant.huifulevel=1;
				// The command "4024" is also passed into the body builder.
				String connstr=StringFactory.connStr_userReview("4024", content, task_id, task_reviewid, to_userid, to_nickname);								
					try {
						JSONObject js = new JSONObject();
						js.put("type","106");
						js.put("command", "4024");
						js.put("token",AppConstant.userTOKEN);
						js.put("user_id", AppConstant.userID);				
						js.put("object", Base64.encode(connstr));
						String data=js.toString();						
						NettyClient.sendMsg((data+AppConstant.conn).getBytes());				
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	}
}
});
			
			//监听listview的滑动，设置弹出框消失
			lv_huifu.setOnScrollListener(new AbsListView.OnScrollListener() {				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any change of scroll state closes an open popup and re-enables the list.
					if (HuifuAdapter.mPopupWindow != null) {
						HuifuAdapter.mPopupWindow.dismiss();

						lv_huifu.setEnabled(true);
						HuifuAdapter.mPopupWindow = null;
					}
				}				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
			
			//监听输入框
			et_huifu.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}			
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					// Every edit first resets the button to add mode; afterTextChanged then picks
					// the final state. Typing the first character at level 1 goes 0 here, then 1
					// after.
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(27*scale+0.5f),(int)(27*scale+0.5f));
					lp.gravity=Gravity.CENTER_VERTICAL;
					img_add.setLayoutParams(lp);
					img_add.setBackgroundResource(R.drawable.talk_add);	
					fabu=0;
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// At level 1 the button sends only when the input holds text; at any other
					// level it stays in send mode even when empty.
					if (AppConstant.huifulevel==1) {
						if (!et_huifu.getText().toString().equals("")) {
							fabu=1;
							float scale01=getResources().getDisplayMetrics().density;						
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(45*scale01+0.5f),(int)(25*scale01+0.5f));
							lp.gravity=Gravity.CENTER_VERTICAL;
							img_add.setLayoutParams(lp);
							img_add.setBackgroundResource(R.drawable.fasong);	
						}else {
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(27*scale+0.5f),(int)(27*scale+0.5f));
							lp.gravity=Gravity.CENTER_VERTICAL;
							img_add.setLayoutParams(lp);
							img_add.setBackgroundResource(R.drawable.talk_add);	
							fabu=0;
						}					
					}else {
						fabu=1;
						float scale01=getResources().getDisplayMetrics().density;						
						LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)(45*scale01+0.5f),(int)(25*scale01+0.5f));
						lp.gravity=Gravity.CENTER_VERTICAL;
						img_add.setLayoutParams(lp);
						img_add.setBackgroundResource(R.drawable.fasong);	
					}					
				}
			});			
			
			//返回页面
				tv_back.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The first press closes an open popup; only with no popup does it leave
						// the screen.
						if (HuifuAdapter.mPopupWindow != null) {
							HuifuAdapter.mPopupWindow.dismiss();
							HuifuAdapter.mPopupWindow = null;
							lv_huifu.setEnabled(true);
						}else {
							// huifulevel and fabu are static and outlive this screen, so they are
							// reset before leaving.
							AppConstant.huifulevel=1;
							fabu=0;
							finish();
						}
					}
				});
				
			}
	  @SuppressLint({ "SdCardPath", "SimpleDateFormat" })
	@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // Cancelled pickers do nothing; on success the spinner shows while the photo uploads.
		    if (resultCode==RESULT_OK) {	  
		    	dialog.setMessage("图片上传中...");
				dialog.show();
		    	// Request 1 is the gallery; any other request is taken as the camera and reads
		    	// review.jpg.
		    	if (requestCode==1) {//读取照片
		    	 Uri uri = data.getData();      
		    	 String selectedImagePath = Tool.getImageAbsolutePath(TaskShow.this, uri);	    	 
		    	 Bitmap bitmap=lessenUriImage(selectedImagePath);

		    	 setPicToView(bitmap);      
		    	}else {//响应拍照			
			  String STATE_MEDIA = Environment.getExternalStorageState();      
			  // Without mounted storage the method returns before saving or uploading.
			  if(!STATE_MEDIA .equals(Environment.MEDIA_MOUNTED))      
			   return;      
			  // 获取到这个图片的根路径
			  File temp = new File(Environment.getExternalStorageDirectory()  
			    + "/review.jpg"); 
			  Bitmap bitmap=lessenUriImage(temp.getPath());
			  setPicToView(bitmap);
		    	}
			// A photo reply is a 4023 request with empty text.
			String connstr=StringFactory.connectstr_TaskReview(id, poster.getId(),"");//获取xml
			FileInputStream fis;
			try {			
				// Opened before the exists check, so a missing file throws, is caught below and
				// hides the spinner.
				fis = new FileInputStream(path+"huifuimg.jpg");
				 File file = new File(path+"huifuimg.jpg");
				if (file.exists()) {
					String msgcode=Base64.encode(connstr);
					JSONObject js = new JSONObject();
					js.put("type","106");
					js.put("command", "4023");
					js.put("token",AppConstant.userTOKEN);
					js.put("user_id", AppConstant.userID);				
					js.put("object", msgcode);
					String datas=js.toString();
					// Framing: the JSON, then "#-----#filename=huifuimg.jpg,length=N;#-----#",
					// then the raw bytes, then AppConstant.conn; a 20480-byte file gives
					// "length=20480".
					NettyClient.sendMsg((datas+"#-----#"+("filename="+"huifuimg.jpg"+","+"length="+fis.available()+";#-----#")).getBytes());
					byte[] sendBytes = new byte[fis.available()];				
					//读取到字节数组中
					fis.read(sendBytes, 0, sendBytes.length);
					//发送
					NettyClient.sendMsg(sendBytes);
					fis.close();
					NettyClient.sendMsg(AppConstant.conn.getBytes());				
				}
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
			}	
		    }				
	}
/**    
* 通过uri获取文件的绝对路径    
*/    
   @SuppressWarnings("deprecation")	
public String getPath(Uri uri) {      
       // Reads the DATA column of the first row of the media query for the uri.
       String[] projection = { MediaStore.Images.Media.DATA };      
       Cursor cursor = managedQuery(uri, projection, null, null, null);      
       int column_index = cursor      
              .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);      
       cursor.moveToFirst();
       return cursor.getString(column_index);    
  
   }
   
   /**
	* 加载本地图片，按高度960等比缩小
	*/
   public static final Bitmap lessenUriImage(String filepath) {
	   // Two passes: the first only reads the image size, the second decodes with a sample size
	   // from it.
	   BitmapFactory.Options justDecodeOptions = new BitmapFactory.Options();
       justDecodeOptions.inJustDecodeBounds = true;
       BitmapFactory.decodeFile(filepath, justDecodeOptions);//只读取图片尺寸
	    
	    justDecodeOptions.inJustDecodeBounds = false;
	      // Integer division by 960 with a floor of 1: a 3000px-high image gives 3, a 900px one
	      // gives 0 and then 1. An unreadable file leaves decodeFile returning null.
	      int be = justDecodeOptions.outHeight/960;
	      if(be <= 0){
	       be = 1;
	      }
	      justDecodeOptions.inSampleSize = be;
	    
	    return BitmapFactory.decodeFile(filepath, justDecodeOptions);
	    

	}
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Null bytes give null; null options decode with defaults.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);				
			} else {				
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
	 * including the caller's.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	  }
	//发布图片，将bitmap保存为图片
		private void setPicToView(Bitmap mBitmap) {      
			// Without mounted storage, or without a picture (one that could not be read), nothing
			// is written. The upload below then fails to open the file, unless an earlier copy is
			// still there.
			if(mBitmap!=null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				FileOutputStream out = null;					
							   // mkdirs makes the folder if it is missing.
							   File file = new File(path);					   
							   file.mkdirs();// 创建文件夹    
							   String fileName =path+"huifuimg.jpg";					   
							    try {    
							    // Each photo overwrites the same file.
							    out = new FileOutputStream(fileName);    
							    // JPEG at quality 50.
							    mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);// 把数据写入文件    
							   } catch (FileNotFoundException e) {    
							    e.printStackTrace();    
							   } finally {    
							    try {    
							     if (out != null) {
							      out.flush();    
							      out.close();        
							     }
							   } catch (IOException e) {    
							    e.printStackTrace();    
							   }    
						   }     
					  }					
							}       	
	@SuppressLint("UseValueOf")
	@Override
	protected void onResume() {
		super.onResume();
	}	
		
	@Override
	protected void onDestroy() {
		// Stops the 4020 and other answers from reaching a destroyed screen.
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
		}
		// The static popup would keep this screen's window after it is gone.
		if (HuifuAdapter.mPopupWindow != null) {
			HuifuAdapter.mPopupWindow.dismiss();
			HuifuAdapter.mPopupWindow = null;
		}
		super.onDestroy();
	}	
	
		@Override
		public boolean onTouchEvent(MotionEvent event){
		// Touches no view consumed close an open popup; the event still goes to the base handler.
		if (HuifuAdapter.mPopupWindow != null) {
			HuifuAdapter.mPopupWindow.dismiss();
			lv_huifu.setEnabled(true);
			HuifuAdapter.mPopupWindow = null;
		}		
		return super.onTouchEvent(event);
		}	
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = true;   
			// Back mirrors the back button: it closes an open popup, otherwise resets the shared
			// static state and leaves. Returning true consumes the key, so the default back
			// handling does not run; other keys go to the base handler.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				if (HuifuAdapter.mPopupWindow != null) {
					HuifuAdapter.mPopupWindow.dismiss();
					lv_huifu.setEnabled(true);
					HuifuAdapter.mPopupWindow = null;
				}else {
					AppConstant.huifulevel=1;
					fabu=0;
					finish();
				}				
			}else {
				ret = super.onKeyDown(keyCode, event);
			}			
			return ret;
		}

	}
