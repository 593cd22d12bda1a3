/*
 * Shows the signed-in user's profile and lets the user edit it. Each time the screen resumes it
 * sends a command-5001 request through NettyClient. Replies arrive as "BC_Geren" broadcasts, and
 * their JSON "command" field routes them: 5001 goes to update to fill the fields, 5017 goes to
 * changeHead to download the new avatar, and any other command triggers a fresh 5001 request.
 * Tapping a row opens an editor activity. The avatar row runs a chain through onActivityResult:
 * pick or capture, crop, save under path, then upload as command 5017.
 */
package com.m3.activity.me.usermsg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.city.list.CityList;
import com.m3.constant.AppConstant;
import com.m3.pojo.User;
import com.m3.tools.AnimateFirstDisplayListener;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sky.netty.NettyClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class Geren extends BaseActivity {
	/**
	 * Set only by update from a 5001 reply, so it stays null until the first reply arrives; the
	 * sex and nickname rows ignore taps until then.
	 */
	private User user;
	private ImageView img_lj;
	/**
	 * Registered in onCreate through regBroadcast and unregistered in onDestroy.
	 */
	private BroadcastReceiver bcReceiver;
	/**
	 * Holds the latest cropped bitmap taken from the request-3 result.
	 */
	private Bitmap head;
	//图片路径
	private static String path = Environment.getExternalStorageDirectory() + "/linb/myHead/";  
	private ImageView img_head;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private TextView tv_nickname;
	private TextView tv_linbnum;
	private TextView tv_zhuzhi;
	private TextView tv_laojia;
	private TextView tv_xingbie;
	private TextView tv_aihao;
	private TextView tv_job;
	private TextView tv_xingzuo;
	private TextView tv_age;
	 /**
	  * Static; set in onCreate and reset to null on both back paths (the button and the back key),
	  * but not in onDestroy.
	  */
	 public static Context s_context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.me_gerenxinxi);
		s_context=this;
		// AppConstant.s_context is also pointed at this activity, and nothing in this class clears
		// it.
		AppConstant.s_context=this;

		//注册消息广播
		regBroadcast();
		//头像显示
		options = new DisplayImageOptions.Builder()  
		.showStubImage(R.drawable.photo) 
		.showImageForEmptyUri(R.drawable.photo)
		.showImageOnFail(R.drawable.photo)  
		.cacheInMemory(true)
		.cacheOnDisc(true) 
		.build();

		//初始化布局
		initView();

	}
	//获取信息
	private void loadData() {
		// The request body comes from StringFactory.connectstr_NOINPUT for command 5001 and
		// travels Base64-encoded in the "object" field of the envelope built below.
		String connstr= StringFactory.connectstr_NOINPUT("5001");
		String base64code;
		JSONObject json;
		try {
			base64code=Base64.encode(connstr);
			json=new JSONObject();
			json.put("type", "105");
			json.put("command", "5001");
			json.put("token",AppConstant.userTOKEN);
			json.put("user_id",AppConstant.userID );
			json.put("object",base64code);

			// The envelope is followed by AppConstant.conn; the avatar upload in onActivityResult
			// ends its message with the same bytes.
			NettyClient
			.sendMsg((json.toString()+AppConstant.conn).getBytes());
			Log.i("Main", "SEND-------->"+"5001");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//注册接收广播
	private void regBroadcast() {
		bcReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "response" extra carries the whole JSON reply, including its "command"
				// field.
				final String result = intent.getStringExtra("response");

				runOnUiThread(new Runnable() {
					public void run() {
						// After the toast, execution continues. Parsing the empty or null text
						// then throws, and one of the catches below absorbs it, so no routing
						// happens.
						if(result==null||result.equals("")){
							Tool.showToast(Geren.this, getString(R.string.neterror));
						}
						JSONObject json;
						try {
							json=new JSONObject(result);
							String command=json.getString("command");

							// For example, a reply with command "5017" goes to changeHead, while a
							// reply to an edit made on another screen falls through to loadData,
							// which refetches the profile.
							if(command.equals("5001")){
								update(result);
							}else if(command.equals("5017")){
								changeHead(result);
							}else{
								loadData();
							}



						} catch (JSONException e) {
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

				});
			}
		};

		// Only broadcasts with the "BC_Geren" action reach this receiver.
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Geren");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	}
	//修改头像成功后，本地显示修改后头像
	private void changeHead(String result) {
		// The reply's "object" is Base64 text that decodes to JSON holding the avatar URL under
		// "path"; if "path" is missing, the JSONException is caught at the end.
		try{
			if(result.equals("")){
				Tool.showToast(Geren.this, getString(R.string.neterror));
			}else{
				JSONObject jsonobject = new JSONObject(result);
				String object = jsonobject.getString("object");
				if(object.equals("")){
					Tool.showToast(Geren.this, getString(R.string.neterror));
				}else{
					String obj=Base64.decode(object);
					System.out.println(obj);
					jsonobject = new JSONObject(obj);
					final String path=jsonobject.getString("path");
					// 下载在子线程里进行，显示回到主线程
					new Thread(new Runnable() {
						public void run() {
							try {
								URL url;
								// The download runs on a separate thread because Android forbids
								// network I/O on the main thread.
								url = new URL(path);
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();

								// The connection times out after 5 seconds, and a non-200 response
								// is dropped without any message.
								conn.setConnectTimeout(5000);
								conn.setRequestMethod("GET");
								if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 200正常的返回码
									InputStream is = conn.getInputStream();
									final Bitmap bitmap = BitmapFactory.decodeStream(is);
									// The file name is the last 17 characters of the URL with any
									// directory part stripped. For example,
									// ".../ab/123456789012.jpg" gives "/123456789012.jpg" and then
									// "123456789012.jpg". A URL shorter than 17 characters throws,
									// and the catch below absorbs it.
									setPicToView(bitmap, new File(path.substring(path.length()-17)).getName());
									// Views may only be touched on the UI thread, so the bitmap is
									// posted back there.
									runOnUiThread(new Runnable() {
										public void run() {
											img_head.setImageBitmap(bitmap);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//获取用户信息成功后更新界面
	private void update(String result){
		try{
			if(result.equals("")||result==null){
				Tool.showToast(Geren.this, getString(R.string.neterror));
			}else{
				JSONObject jsonobject = new JSONObject(result);
				String object = jsonobject.getString("object");

				// The decoded "object" JSON is turned into the User by MessageTools.getMine; the
				// same text is parsed again further down for the community list.
				user= MessageTools.getMine(Base64.decode(object));
				Log.i("Main", "Receive-------5001---->" );
				System.out.println(user.toString());
				//头像显示
				imageLoader.displayImage(user.getHeadimgurl(), img_head, options, animateFirstListener);

				tv_linbnum.setText(user.getId());
				tv_nickname.setText(user.getNickname());
				// A blank or literal "null" home city shows the placeholder. If clickhome is 0
				// (the home row has not been tapped, since its listener sets it to 1), the row is
				// orange with a point marker; otherwise it is gray with a transparent marker.
				if(user.getOldcity().equals("")||user.getOldcity().isEmpty()||user.getOldcity().equals("null")){
					tv_laojia.setText("请选择");
					if(AppConstant.clickhome==0){
						tv_laojia.setTextColor(getResources().getColor(R.color.orange));
						img_lj.setBackgroundResource(R.drawable.img_point);
					}else{
						tv_laojia.setTextColor(getResources().getColor(R.color.gray));
						img_lj.setBackgroundResource(R.drawable.touming);
					}
				}else{
					img_lj.setBackgroundResource(R.drawable.touming);
					tv_laojia.setTextColor(getResources().getColor(R.color.gray));
					tv_laojia.setText(user.getOldcity());
				}

				String sex=user.getSex();
				// "1" shows male, "0" shows female, and any other value falls back to male.
				if(sex.equals("1")){
					tv_xingbie.setText("男");
				}else if(sex.equals("0")){
					tv_xingbie.setText("女");
				}else{
					tv_xingbie.setText("男");
				}


				// The hobby field is always blanked and never filled from the reply.
				tv_aihao.setText("");

				// Age is stored as an index into Tool.getAge, and "null", "" or "-1" mean unset,
				// leaving the earlier text. For example, "3" shows itemsage.get(3). A non-numeric
				// value throws, the outer catch absorbs it, and the remaining fields are skipped.
				if(!user.getAge().equals("null")&&!user.getAge().equals("")&&!user.getAge().equals("-1")){
					ArrayList<String> itemsage=Tool.getAge();
					tv_age.setText(itemsage.get(Integer.parseInt(user.getAge())));
				}
				if(!user.getXingzuo().equals("null")&&!user.getXingzuo().equals("")&&!user.getXingzuo().equals("-1")){
					ArrayList<String> itemsxz=Tool.getXingzuo();
					tv_xingzuo.setText(itemsxz.get(Integer.parseInt(user.getXingzuo())));
				}

				if(!user.getProfession().equals("null")&&!user.getProfession().equals("")&&!user.getProfession().equals("-1")){
					// Profession "13" shows fixed text instead of a lookup in Tool.getJob.
					if(user.getProfession().equals("13")){
						tv_job.setText("其他行业");
					}else{
						ArrayList<String> items=Tool.getJob();
						tv_job.setText(items.get(Integer.parseInt(user.getProfession())));
					}
				}

				//显示第一个社区
				JSONObject json=new JSONObject(Base64.decode(object));
				// Only the first community's name is shown. An empty list_community array throws a
				// JSONException, which is caught, and the address keeps its old text.
				JSONArray array=json.getJSONArray("list_community");
				json=array.getJSONObject(0);
				String zname=json.getString("name");


				tv_zhuzhi.setText(zname);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//初始化布局
	private void initView() {
		//返回
		Button geren_back=(Button)findViewById(R.id.me_geren_back);
		//头像
		RelativeLayout geren_head=(RelativeLayout)findViewById(R.id.geren_head);
		img_head=(ImageView)findViewById(R.id.imggeren_head);
		//用户名
		tv_nickname=(TextView)findViewById(R.id.tv_nickname);
		tv_linbnum=(TextView)findViewById(R.id.tv_linbnum);
		//住址
		tv_zhuzhi=(TextView)findViewById(R.id.tv_zhuzhi);
		//老家
		tv_laojia=(TextView)findViewById(R.id.tv_laojia);
		//性别
		tv_xingbie=(TextView)findViewById(R.id.tv_xingbie);
		//爱好
		tv_aihao=(TextView)findViewById(R.id.tv_aihao);
		//工作
		tv_job=(TextView)findViewById(R.id.tv_job);
		//星座
		tv_xingzuo=(TextView)findViewById(R.id.tv_xingzuo);
		//年龄
		tv_age=(TextView)findViewById(R.id.tv_age);
		//老家箭头
		img_lj=(ImageView)findViewById(R.id.img_lj_mes);
		//年龄
		RelativeLayout geren_age=(RelativeLayout)findViewById(R.id.geren_age);
		//星座
		RelativeLayout geren_xingzuo=(RelativeLayout)findViewById(R.id.geren_xingzuo);
		//工作
		RelativeLayout geren_job=(RelativeLayout)findViewById(R.id.geren_job);
		//爱好
		RelativeLayout geren_aihao=(RelativeLayout)findViewById(R.id.geren_aihao);
		//老家
		RelativeLayout geren_laojia=(RelativeLayout)findViewById(R.id.geren_laojia);
		//用户名
		RelativeLayout geren_nickname=(RelativeLayout)findViewById(R.id.geren_nickname);
		//住址
		RelativeLayout geren_zhuzhi=(RelativeLayout)findViewById(R.id.geren_zhuzhi);
		//性别
		RelativeLayout geren_sex=(RelativeLayout)findViewById(R.id.geren_xingbie);

		//年龄选择
		geren_age.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Geren.this,ChooseAge.class);
				startActivity(intent);
			}
		});
		//星座选择
		geren_xingzuo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Geren.this,ChooseXingzuo.class);
				startActivity(intent);
			}
		});
		//行业选择
		geren_job.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Geren.this,ChooseJob.class);
				startActivity(intent);
			}
		});
		//爱好选择
		geren_aihao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Geren.this,ChooseAihao.class);
				startActivity(intent);
			}
		});
		//老家修改
		geren_laojia.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Geren.this,CityList.class);
				startActivity(intent);
				// Setting clickhome to 1 makes the next update draw an empty home row in gray
				// rather than orange.
				AppConstant.clickhome=1;
			}
		});
		//住址修改
		geren_zhuzhi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Geren.this,ChangeZone.class);
				startActivity(intent);
			}
		});
		//性别修改
		geren_sex.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The sex and nickname editors need the id from a loaded user, so taps before the
				// first 5001 reply are ignored.
				if(user==null){
					return;
				}
				Intent intent = new Intent(Geren.this,ChangeSex.class);
				intent.putExtra("sex", user.getSex());
				intent.putExtra("id", user.getId());
				startActivity(intent);
			}
		});

		//用户名修改
		geren_nickname.setOnClickListener(new OnClickListener() {


			public void onClick(View v) {
				if(user==null){
					return;
				}
				Intent intent = new Intent(Geren.this,ChangeNickname.class);
				intent.putExtra("id", user.getId());
				startActivity(intent);
			}
		});

		//返回
		geren_back.setOnClickListener(new OnClickListener() {


			public void onClick(View v) {

				// RESULT_OK tells the caller the screen closed normally; the back key does the
				// same in onKeyDown.
				setResult(RESULT_OK);
				finish();
				s_context=null;
			}
		});

		//头像修改
		geren_head.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyDialog.Builder builder = new MyDialog.Builder(Geren.this);

				builder.setMessage("设置头像");
				builder.setNegativeButton("图库",new android.content.DialogInterface.OnClickListener() {
					@SuppressLint("SdCardPath")
					public void onClick(DialogInterface dialog,int which) {
						Intent intent = new Intent(Intent.ACTION_PICK,null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						// Request code 1 is handled as case 1 in onActivityResult, which sends the
						// picked Uri to cropPhoto.
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});

				builder.setPositiveButton("拍照",new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						//指定开启系统相机的Action 
						//根据文件地址创建文件 
						File file = new File(Environment.getExternalStorageDirectory(),"head.jpg"); 
						//把文件地址转换成Uri格式 
						Uri uri = Uri.fromFile(file); 
						//设置系统相机拍摄照片完成后图片文件的存放地址 
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
						// Request code 2: the camera writes to head.jpg in the external storage
						// root, and case 2 reads that same path back.
						startActivityForResult(intent, 2);
						dialog.dismiss();
					}
				});

				builder.create().show();
			}
		});


	}

	//重写onActivityResult方法，处理图片裁剪
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Codes 1 and 2 both lead to cropPhoto, which starts request 3; only case 3 saves and
		// uploads.
		switch(requestCode){
		case 1:
			//直接从相册获取
			if(resultCode==RESULT_OK){ 
				cropPhoto(data.getData());
			}

			break;
		case 2:
			//调用相机拍照
			if(resultCode==RESULT_OK){ 
				File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg"); 
				cropPhoto(Uri.fromFile(temp));//裁剪图片 
			} 
			break;
		case 3:
			//取得裁剪后的图片
			if(data!=null){
				Bundle extras = data.getExtras(); 
				head = extras != null ? (Bitmap) extras.getParcelable("data") : null;
				if (head != null) {
					// Writes the compressed JPEG to path+"head.jpg", which is read back below. If
					// storage is not mounted, setPicToView returns early, the FileInputStream then
					// throws, and the catch absorbs it.
					setPicToView(head,"head.jpg");
					try{
						// The upload's object is Base64 of "sessionid=" followed by the user id.
						String connstr=Base64.encode("sessionid="+AppConstant.userID); 

						String[] strs = new String[1];
						strs[0]=path+"head.jpg";

						String newName ="head.jpg";
						JSONObject json=new JSONObject();
						json.put("type", "105");
						json.put("command", "5017");
						json.put("token", AppConstant.userTOKEN);
						json.put("user_id",AppConstant.userID );
						json.put("object",connstr);

						// The upload is framed as the JSON header with no terminator, then
						// "#-----#", "filename=head.jpg,", "length=<n>;#-----#", the raw file
						// bytes, and finally AppConstant.conn. For example, an 18000-byte file
						// sends "length=18000;#-----#".
						NettyClient.sendMsg(json.toString().getBytes());

						if (strs != null && strs.length > 0) {
							NettyClient.sendMsg("#-----#".getBytes());
							for (int i = 0; i < strs.length; i++) {

								NettyClient.sendMsg(("filename=" + newName +",").getBytes());
								FileInputStream fis = new FileInputStream(strs[i]);
								// For a local file stream, available() gives the bytes still
								// unread, and it is used as the file length.
								NettyClient.sendMsg(("length=" + fis.available() +  ";#-----#").getBytes());

								byte[] sendBytes = new byte[fis.available()];
								fis.read(sendBytes, 0, sendBytes.length);
								NettyClient.sendMsg(sendBytes);
								fis.close();
							}
						}

						NettyClient.sendMsg(AppConstant.conn.getBytes());


					} catch(Exception e){
						e.printStackTrace();
					}

				}
			}
		
		}
		// super runs for every request code, including those not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	//截取图片
	public void cropPhoto(Uri uri) {
		// Asks for a 1:1 crop scaled to 300x300. return-data=true makes the bitmap come back in
		// the "data" extra that case 3 reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*"); // uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, 3);
	}

	//保存图片到本地
		private void setPicToView(Bitmap mBitmap,String url){

			String sdStatus = Environment.getExternalStorageState();  
			// Without mounted external storage, nothing is written and the method returns
			// silently.
			if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){  //检测sd是否可用   
				return;  
			}


			FileOutputStream fos = null;  
			File file = new File(path);  
			// Creates the avatar folder and any missing parents before the file is opened.
			file.mkdirs();// 创建文件夹   

			String fileName =path+url;  
			try{  
				fos = new FileOutputStream(fileName);  
				// 压缩bitmap到对应文件
				Bitmap compressed= compressImage(mBitmap);
				compressed.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把数据写入文件 

			} catch(FileNotFoundException e){  
				e.printStackTrace();  
			} finally{  
				if (fos != null) {
					try {  
						fos.flush();  
						fos.close();  
					} catch (IOException e) {  
						e.printStackTrace();  
					}  
				}
			}  
		}
		
		@Override
		@SuppressLint("ResourceAsColor")
		protected void onResume() {
			super.onResume();
			// Reloading on every resume makes edits made in the child editor activities show up on
			// return.
			loadData();
		}
		
		@Override
		protected void onRestart() {
			super.onRestart();
		}
		
		//图片压缩在20k以内
			private Bitmap compressImage(Bitmap image) {  

			    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
			    int options = 100;  
			   
			    // The first pass re-encodes at quality 100, then 90, 80 and so on, until the size
			    // in whole kilobytes is 20 or less. Because of integer division, 30000 bytes (29)
			    // loops again, while 21000 bytes (20) stops.
			    while (baos.toByteArray().length / 1024 > 20) { //循环判断如果压缩后图片是否大于20kb,大于继续压缩          
			        baos.reset();//*重置baos即清空baos  
			        image.compress(Bitmap.CompressFormat.JPEG, options, baos);//按当前质量压缩，把压缩后的数据存放到baos中  
			        options -= 10;//每次都减少10  
			    }  
			   
			    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
			    // The compressed bytes are decoded back into a Bitmap, so the caller gets pixels,
			    // not the compressed data.
			    return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片  
			} 
			@Override
			protected void onDestroy() {

				// Guarded so that onDestroy never unregisters a receiver that was not registered.
				if (bcReceiver != null) {
					unregisterReceiver(bcReceiver);
				}
				super.onDestroy();
			}
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				
				// The back key mirrors the back button and returns true to consume the event.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

					setResult(RESULT_OK);
					finish();
					s_context=null;
					return true;					
				}
				
				return super.onKeyDown(keyCode, event);
			}
}
