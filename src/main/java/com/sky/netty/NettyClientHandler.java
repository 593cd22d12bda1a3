/*
 * Reads the client socket's byte stream, cuts it into replies at the end mark AppConstant.conn,
 * and hands each reply's JSON text to the open screens that wait for it. channelRead appends raw
 * bytes to pending and calls deal once for each complete frame, so replies split across reads or
 * packed into one read still come out whole and in order. deal strips the end mark, reads the type
 * and command fields, and broadcasts the full JSON as an extra named response through the static
 * s_context of each target screen, skipping any screen whose context is null. A type 501 reply
 * starts one re-login and resends the saved request with the new token, and the send field makes a
 * second 501 in a row open the login screen instead. channelInactive and exceptionCaught clear
 * AppConstant.isConnect.
 */
package com.sky.netty;

import android.content.Intent;
import android.util.Log;

import com.m3.acivity.puttask.Chooseyhq;
import com.m3.acivity.puttask.Paymoney;
import com.m3.acivity.puttask.PutTask;
import com.m3.activity.MyApplication;
import com.m3.activity.fix.ChooseServiceItemActivity;
import com.m3.activity.fix.OrderCenter;
import com.m3.activity.fix.Payfixmoney;
import com.m3.activity.fix.ShowOrder;
import com.m3.activity.fix.TakeOrder;
import com.m3.activity.fix.WaitingOrder;
import com.m3.activity.login.ForgetChange;
import com.m3.activity.login.ForgetPin;
import com.m3.activity.login.Login;
import com.m3.activity.login.inputMessage;
import com.m3.activity.main.Center;
import com.m3.activity.main.MainActivity;
import com.m3.activity.main.SplashActivity;
import com.m3.activity.main.UserPage;
import com.m3.activity.main.help.Leifeng;
import com.m3.activity.main.help.NearLocation;
import com.m3.activity.me.Mydescribe;
import com.m3.activity.me.Yaoqing;
import com.m3.activity.me.notification.Messages;
import com.m3.activity.me.set.Anquan;
import com.m3.activity.me.set.ChangeEmail;
import com.m3.activity.me.set.ChangePhone;
import com.m3.activity.me.set.ChangePin;
import com.m3.activity.me.set.FeedBack;
import com.m3.activity.me.set.Setting;
import com.m3.activity.me.task.AddPay;
import com.m3.activity.me.task.RenwuHistory;
import com.m3.activity.me.usermsg.ChangeNickname;
import com.m3.activity.me.usermsg.ChangeSex;
import com.m3.activity.me.usermsg.ChangeZone;
import com.m3.activity.me.usermsg.ChooseAge;
import com.m3.activity.me.usermsg.ChooseAihao;
import com.m3.activity.me.usermsg.ChooseJob;
import com.m3.activity.me.usermsg.ChooseXingzuo;
import com.m3.activity.me.usermsg.Geren;
import com.m3.activity.me.wallet.ChongzhiPay;
import com.m3.activity.me.wallet.Qianbao;
import com.m3.activity.me.wallet.TaskMoney;
import com.m3.activity.me.wallet.Tixian;
import com.m3.activity.me.wallet.ZiChanShow;
import com.m3.activity.regist.InputPassword;
import com.m3.activity.regist.InputPhone;
import com.m3.activity.task.FaHongbao;
import com.m3.activity.task.Pingjia;
import com.m3.activity.task.TaskShow;
import com.m3.city.list.CityList;
import com.m3.constant.AppConstant;
import com.m3.tools.Tool;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class NettyClientHandler extends ChannelHandlerAdapter {
	/**
	 * Holds whatever follows the last end mark found so far. It is empty whenever every received
	 * byte has been handed to deal, and it carries a partial reply over to the next read.
	 */
	private String pending="";   //客户端每次读到的内容 (one char a byte; each whole frame is decoded as UTF-8)
	/**
	 * Holds the reply deal is working on, with the end mark removed. deal resets it to empty when
	 * it finishes, including after a JSON parse error.
	 */
	private String result="";
	/**
	 * Becomes true after a 501 reply has been answered with a re-login attempt. It goes back to
	 * false as soon as any reply of another type is parsed, so only two 501 replies in a row reach
	 * the branch that opens the login screen.
	 */
	private boolean send=false;
	/**
	 * Only logs the event. It does not call super, so the active event is not passed on to later
	 * handlers in the pipeline.
	 */
	public void channelActive(final ChannelHandlerContext ctx) throws Exception {  
		Log.i("TAG", "Client Active"); 
	}

	/**
	 * super forwards the event down the pipeline first. After that, the shared connection flag is
	 * cleared whether the peer closed the link or this side did.
	 */
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		Log.i("TAG", "<------连接中断------>"); 
		AppConstant.isConnect=false;
	}

	/**
	 * Copies the bytes out of the buffer, appends them to pending, then peels off every complete
	 * frame that ends with AppConstant.conn. A read that contains no end mark only appends, and
	 * nothing is dispatched until a later read completes the frame.
	 */
	public void channelRead(ChannelHandlerContext ctx, Object msg)  throws Exception {  
		// This assumes no decoder sits earlier in the pipeline. Any other message type throws a
		// ClassCastException here, and Netty passes that exception to exceptionCaught.
		ByteBuf bf = (ByteBuf)msg;  
		byte[] req = new byte[bf.readableBytes()];  
		bf.readBytes(req);  
		// The handler consumes the message and does not forward it, so it must drop its reference
		// to the pooled buffer. The bytes are already copied into req, so the release is safe at
		// this point.
		bf.release();  
		// ISO_8859_1 maps each byte to exactly one char and back without loss. A multibyte UTF-8
		// character cut in half between two reads therefore stays as raw bytes until the whole
		// frame is decoded.
		pending+=new String(req, StandardCharsets.ISO_8859_1);   
		    
		    // one read may hold several replies: deal with each whole one, keep the rest
		    int end;
		    // Worked case: with a 3-char end mark found at index 10, chars 0 to 12 form one frame
		    // and pending restarts at index 13. The loop then searches again, so two replies in
		    // one read give two calls to deal, in order.
		    while ((end = pending.indexOf(AppConstant.conn)) >= 0) {
		    	// Re-encoding with ISO_8859_1 gives back the exact original bytes, which are then
		    	// decoded as UTF-8. The frame passed on still ends with the end mark, and deal
		    	// strips it.
		    	deal(new String(pending.substring(0, end + AppConstant.conn.length()).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		    	// This is the remainder after the frame's end mark. It may already hold the next
		    	// complete reply or only its first part.
		    	pending = pending.substring(end + AppConstant.conn.length());
		    }
		
	}

	/**
	 * super hands the exception on to the next handler. The handler then logs it, marks the link
	 * as down, and closes the channel. Closing an active channel also fires channelInactive, which
	 * clears the same flag again.
	 */
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)  throws Exception {  
		super.exceptionCaught(ctx, cause);
		cause.printStackTrace();
		AppConstant.isConnect=false;
		Log.e("TAG", "Exception:"+cause.getMessage());   
		ctx.close();
	}

	/**
	 * 
	 * @param message 普通data类型消息
	 */
	private void deal(String message) {
		// message always ends with AppConstant.conn, because channelRead cuts each frame just
		// after the mark. Removing conn.length() chars therefore never makes the end index
		// negative.
		result=message;
		// drop the trailing 5 characters that end each message
		result=result.substring(0,result.length()-AppConstant.conn.length());
		try {
			String type=new JSONObject(result).getString("type");
			String command=new JSONObject(result).getString("command");
			Log.i("Main", "type值:"+type+"command值："+command);
			// Any parsed reply other than 501 ends a re-login streak. A later 501 then gets a
			// fresh re-login attempt instead of being sent straight to the login screen.
			if (!type.equals("501")) {
				send=false;
			}
			// type picks a group and command picks the reply within it. Each handled reply is
			// wrapped in an Intent that carries only an action plus the full JSON under
			// "response", and a receiver gets it only if its filter lists the same action text
			// exactly. Unknown types or commands fall to a default case and are ignored.
			switch (type) {
			case "101":
				switch (command) {
				case "8001":
					// A login reply goes to every one of these three screens that is open, each
					// under its own action. When none is open, the reply is lost.
					if (SplashActivity.s_context!=null) {
						Intent i_login=new Intent("BC_SplashActivity");
						i_login.putExtra("response", result);
						SplashActivity.s_context.sendBroadcast(i_login);
					}
					if (InputPassword.s_context!=null) {
						Intent i_pass=new Intent("BC_Inputassword");
						i_pass.putExtra("response", result);
						InputPassword.s_context.sendBroadcast(i_pass);
					}
					if (Login.s_context!=null) {
						Intent i_loginactivity=new Intent("BC_Login");
						i_loginactivity.putExtra("response", result);
						Login.s_context.sendBroadcast(i_loginactivity);
					}
					break;
				case "8002":
					if (Setting.s_context!=null) {
						Intent it_time=new Intent("BC_Setting");
						it_time.putExtra("response", result);
						Setting.s_context.sendBroadcast(it_time);
					}
					break;
				case "8003":
					if (InputPhone.s_context!=null) {
						Intent i_getcode=new Intent("BC_Inputphone");
						i_getcode.putExtra("response", result);
						InputPhone.s_context.sendBroadcast(i_getcode);
					}
					break;
				case "8004":
					if (InputPassword.s_context!=null) {
						Intent i_regist=new Intent("BC_Inputassword");
						i_regist.putExtra("response", result);
						InputPassword.s_context.sendBroadcast(i_regist);
					}
					break;
				case "8005":
					// The same code check reply goes to both the registration phone screen and the
					// forgotten-password screen if both are open. Each receiver has to decide for
					// itself whether it made the request.
					if (InputPhone.s_context!=null) {
						Intent i_checkcode=new Intent("BC_Inputphone");
						i_checkcode.putExtra("response", result);
						InputPhone.s_context.sendBroadcast(i_checkcode);
					}
					if (ForgetPin.s_context!=null) {
						Intent i_checkcode=new Intent("BC_ForgetPin");
						i_checkcode.putExtra("response", result);
						ForgetPin.s_context.sendBroadcast(i_checkcode);
					}
					break;
				case "8006":
					if (MainActivity.s_context!=null) {
						Intent i_clickcommunity=new Intent("BC_MainActivity");
						i_clickcommunity.putExtra("response", result);
						MainActivity.s_context.sendBroadcast(i_clickcommunity);
					}
					
					break;
				case "8007":
					// a community search's names go to the screen that asked: ChangeZone while it is open
					if (MainActivity.s_context!=null && ChangeZone.s_context==null) {
						Intent it_setcommunity=new Intent("BC_MainActivity");
						it_setcommunity.putExtra("response", result);
						MainActivity.s_context.sendBroadcast(it_setcommunity);
					}
					if (ChangeZone.s_context!=null) {
						Intent it_changezoney=new Intent("BC_Changeaone");
						it_changezoney.putExtra("response", result);
						ChangeZone.s_context.sendBroadcast(it_changezoney);
					}
					break;
				case "8008":
					if (Messages.s_context!=null) {
						Intent it_xtmsg=new Intent("BC_Messages");
						it_xtmsg.putExtra("response", result);
						Messages.s_context.sendBroadcast(it_xtmsg);
					}
					break;
				case "8009":
					if (Messages.s_context!=null) {
						Intent it_hdmsg=new Intent("BC_Messages");
						it_hdmsg.putExtra("response", result);
						Messages.s_context.sendBroadcast(it_hdmsg);
					}
					break;
				case "8010":
					if (ForgetChange.s_context!=null) {
						Intent it_forget=new Intent("BC_ForgetChange");
						it_forget.putExtra("response", result);
						ForgetChange.s_context.sendBroadcast(it_forget);
					}
					break;
				case "8011":
					//如果收到挤下线
					if (Login.s_context == null) {
    					// The application context is used because no single screen owns this
    					// event. The Intent names only an action, so every registered receiver for
    					// it is reached.
    					Intent intent = new Intent("com.sky.receiver.FORCE_OFFLINE");
    					MyApplication.getContext().sendBroadcast(intent);
					}
					break;
				default:
					break;
				}
				break;
			// This group handles a single command.
			case "104":
				switch (command) {
				case "7001":
					if (SplashActivity.s_context!=null) {
						Intent it_geturl=new Intent("BC_SplashActivity");
						it_geturl.putExtra("response", result);
						SplashActivity.s_context.sendBroadcast(it_geturl);
					}
					break;
				default:
					break;
				}
				break;
			case "105":
				switch (command) {
				case "5001":
					// One user-info reply is broadcast to each of the seven screens below that is
					// open, each under its own action.
					if (Center.s_context!=null) {
						Intent it_user=new Intent("BC_Center");
						it_user.putExtra("response", result);
						Center.s_context.sendBroadcast(it_user);
					}
					if (Geren.s_context!=null) {
						Intent it_usermsg=new Intent("BC_Geren");
						it_usermsg.putExtra("response", result);
						Geren.s_context.sendBroadcast(it_usermsg);
					}
					if (Anquan.s_context!=null) {
						Intent it_usereml=new Intent("BC_Anquan");
						it_usereml.putExtra("response", result);
						Anquan.s_context.sendBroadcast(it_usereml);
					}
					if (Payfixmoney.s_context!=null) {
						Intent it_usermon=new Intent("BC_Payfixmoney");
						it_usermon.putExtra("response", result);
						Payfixmoney.s_context.sendBroadcast(it_usermon);
					}
					if (Paymoney.s_context!=null) {
						Intent it_usermon=new Intent("BC_PayMoney");
						it_usermon.putExtra("response", result);
						Paymoney.s_context.sendBroadcast(it_usermon);
					}
					if (AddPay.s_context!=null) {
						Intent it_usermon=new Intent("BC_ADDPAY");
						it_usermon.putExtra("response", result);
						AddPay.s_context.sendBroadcast(it_usermon);
					}
					if (Qianbao.s_context!=null) {
						Intent it_usermon=new Intent("BC_Qianbao");
						it_usermon.putExtra("response", result);
						Qianbao.s_context.sendBroadcast(it_usermon);
					}
					break;
				case "5002":
					if (ChangeZone.s_context!=null) {
						Intent it_zone=new Intent("BC_Changeaone");
						it_zone.putExtra("response", result);
						ChangeZone.s_context.sendBroadcast(it_zone);
					}
					break;
				case "5003":
					if (Setting.s_context!=null) {
						Intent it_time=new Intent("BC_Setting");
						it_time.putExtra("response", result);
						Setting.s_context.sendBroadcast(it_time);
					}
					break;
				case "5005":
					if (ChooseAihao.s_context!=null) {
						Intent it_aihao=new Intent("BC_Chooseaihao");
						it_aihao.putExtra("response", result);
						ChooseAihao.s_context.sendBroadcast(it_aihao);
					}
					break;
				case "5006":
					if (ChooseJob.s_context!=null) {
						Intent it_job=new Intent("BC_Choosejob");
						it_job.putExtra("response", result);
						ChooseJob.s_context.sendBroadcast(it_job);
					}
					break;
				case "5007":
					if (ChooseXingzuo.s_context!=null) {
						Intent it_xingzuo=new Intent("BC_Choosexingzuo");
						it_xingzuo.putExtra("response", result);
						ChooseXingzuo.s_context.sendBroadcast(it_xingzuo);
					}
					break;
				case "5008":
					if (ChooseAge.s_context!=null) {
						Intent it_age=new Intent("BC_Chooseage");
						it_age.putExtra("response", result);
						ChooseAge.s_context.sendBroadcast(it_age);
					}
					break;
				case "5009":
					if (UserPage.s_context!=null) {
						Intent it_auser=new Intent("BC_Userpage");
						it_auser.putExtra("response", result);
						UserPage.s_context.sendBroadcast(it_auser);
					}
					break;
				case "5010":
					if (ChangeNickname.s_context!=null) {
						Intent it_nick=new Intent("BC_Changenickname");
						it_nick.putExtra("response", result);
						ChangeNickname.s_context.sendBroadcast(it_nick);
					}
					break;
				case "5011":
					if (ChangeSex.s_context!=null) {
						Intent it_sex=new Intent("BC_Changesex");
						it_sex.putExtra("response", result);
						ChangeSex.s_context.sendBroadcast(it_sex);
					}
					break;
				case "5012":
					if (CityList.s_context!=null) {
						Intent it_city=new Intent("BC_Citylist");
						it_city.putExtra("response", result);
						CityList.s_context.sendBroadcast(it_city);
					}
					break;
				case "5013":
					// Commands 5013, 5014 and 5015 all reach the same screen under the same
					// action. The receiver can tell them apart by the command field, which is
					// still inside the response JSON.
					if (RenwuHistory.s_context!=null) {
						Intent it_mttask=new Intent("BC_Renwuhistory");
						it_mttask.putExtra("response", result);
						RenwuHistory.s_context.sendBroadcast(it_mttask);
					}
					break;
				case "5014":
					if (RenwuHistory.s_context!=null) {
						Intent it_trtask=new Intent("BC_Renwuhistory");
						it_trtask.putExtra("response", result);
						RenwuHistory.s_context.sendBroadcast(it_trtask);
					}
					break;
				case "5015":
					if (RenwuHistory.s_context!=null) {
						Intent it_trtask=new Intent("BC_Renwuhistory");
						it_trtask.putExtra("response", result);
						RenwuHistory.s_context.sendBroadcast(it_trtask);
					}
					break;
				case "5016":
					if (inputMessage.s_context!=null) {
						Intent it_inoutmessage=new Intent("BC_InputMessage");
						it_inoutmessage.putExtra("response", result);
						inputMessage.s_context.sendBroadcast(it_inoutmessage);
					}
					break;
				case "5017":
					if (Geren.s_context!=null) {
						Intent it_head=new Intent("BC_Geren");
						it_head.putExtra("response", result);
						Geren.s_context.sendBroadcast(it_head);
					}
					break;
				default:
					break;
				}
				break;
			case "106":
				switch (command) {
				case "4007":
					if (Leifeng.s_context!=null) {
						Intent it_lf=new Intent("BC_Leifeng");
						it_lf.putExtra("response", result);
						Leifeng.s_context.sendBroadcast(it_lf);
					}
					break;
				case "4009":
					if (Pingjia.s_context!=null) {
						Intent it_pj=new Intent("BC_Pingjia");
						it_pj.putExtra("response", result);
						Pingjia.s_context.sendBroadcast(it_pj);
					}
					break;
				case "4010":
					if (Mydescribe.s_context!=null) {
						Intent it_describe=new Intent("BC_Describe");
						it_describe.putExtra("response", result);
						Mydescribe.s_context.sendBroadcast(it_describe);
					}
					break;
				case "4011":
					if (NearLocation.s_context!=null) {
						Intent it_citytask=new Intent("BC_Near");
						it_citytask.putExtra("response", result);
						NearLocation.s_context.sendBroadcast(it_citytask);
					}
					break;
				case "4012":
					if (TaskMoney.s_context!=null) {
						Intent it_taskmoney=new Intent("BC_TaskMoney");
						it_taskmoney.putExtra("response", result);
						TaskMoney.s_context.sendBroadcast(it_taskmoney);
					}
					break;
				case "4013":
					if (ZiChanShow.s_context!=null) {
						Intent it_zichan=new Intent("BC_Zichan");
						it_zichan.putExtra("response", result);
						ZiChanShow.s_context.sendBroadcast(it_zichan);
					}
					break;
				case "4014":
					if (TaskShow.s_context!=null) {
						Intent it_msg=new Intent("BC_Taskshow");
						it_msg.putExtra("response", result);
						TaskShow.s_context.sendBroadcast(it_msg);
					}
					break;
				case "4016":
					if (TaskShow.s_context!=null) {
						Intent it_thanks=new Intent("BC_Taskshow");
						it_thanks.putExtra("response", result);
						TaskShow.s_context.sendBroadcast(it_thanks);
					}
					break;
				case "4017":
					if (Center.s_context!=null) {
						Intent it_ads=new Intent("BC_Center");
						it_ads.putExtra("response", result);
						Center.s_context.sendBroadcast(it_ads);
					}
					break;
				case "4018":
					if (UserPage.s_context!=null) {
						Intent it_pjlist=new Intent("BC_Userpage");
						it_pjlist.putExtra("response", result);
						UserPage.s_context.sendBroadcast(it_pjlist);
					}
					break;
				case "4019":
					// The reply reaches both the task-posting screen and the payment screen if
					// both are open.
					if (PutTask.s_context!=null) {
						Intent it_puttask=new Intent("BC_Puttask");
						it_puttask.putExtra("response", result);
						PutTask.s_context.sendBroadcast(it_puttask);
					}
					if (Paymoney.s_context!=null) {
						Intent it_puttask=new Intent("BC_PayMoney");
						it_puttask.putExtra("response", result);
						Paymoney.s_context.sendBroadcast(it_puttask);
					}
					break;
				case "4020":
					if (TaskShow.s_context!=null) {
						Intent it_task=new Intent("BC_Taskshow");
						it_task.putExtra("response", result);
						TaskShow.s_context.sendBroadcast(it_task);
					}
					break;
				case "4021":
					if (Center.s_context!=null) {
						Intent it_center=new Intent("BC_Center");
						it_center.putExtra("response", result);
						Center.s_context.sendBroadcast(it_center);
						// This log line runs only when the Center screen is open, not whenever
						// 4021 arrives.
						Log.i("Main", "4021");
					}
					if (Geren.s_context!=null) {
						Intent it_usermsg=new Intent("BC_Geren");
						it_usermsg.putExtra("response", result);
						Geren.s_context.sendBroadcast(it_usermsg);
					}
					break;
				case "4022":
					if (Center.s_context!=null) {
						Intent it_center=new Intent("BC_Center");
						it_center.putExtra("response", result);
						Center.s_context.sendBroadcast(it_center);
					}
					break;
				case "4023":
					if (TaskShow.s_context!=null) {
						Intent it_taskreview=new Intent("BC_Taskshow");
						it_taskreview.putExtra("response", result);
						TaskShow.s_context.sendBroadcast(it_taskreview);
					}
					break;
				case "4024":
					if (TaskShow.s_context!=null) {
						Intent it_userreview=new Intent("BC_Taskshow");
						it_userreview.putExtra("response", result);
						TaskShow.s_context.sendBroadcast(it_userreview);
					}
					break;

				default:
					break;
				}
				break;
			case "107":
				switch (command) {
				case "2001":
					if (Setting.s_context!=null) {
						Intent it_time=new Intent("BC_Setting");
						it_time.putExtra("response", result);
						Setting.s_context.sendBroadcast(it_time);
					}
					break;
				case "2002":
					if (FeedBack.s_context!=null) {
						Intent it_feed=new Intent("BC_Feedback");
						it_feed.putExtra("response", result);
						FeedBack.s_context.sendBroadcast(it_feed);
					}
					break;
				case "2003":
					if (ChangeEmail.s_context!=null) {
						Intent it_changeeml=new Intent("BC_ChangeEmail");
						it_changeeml.putExtra("response", result);
						ChangeEmail.s_context.sendBroadcast(it_changeeml);
					}
					break;
				case "2004":
					if (ChangePhone.s_context!=null) {
						Intent it_changetel=new Intent("BC_ChangePhone");
						it_changetel.putExtra("response", result);
						ChangePhone.s_context.sendBroadcast(it_changetel);
					}
					break;
				case "2005":
					if (ChangePin.s_context!=null) {
						Intent it_changepin=new Intent("BC_ChangePin");
						it_changepin.putExtra("response", result);
						ChangePin.s_context.sendBroadcast(it_changepin);
					}
					break;
				case "2007":
					if (ForgetPin.s_context!=null) {
						Intent it_code=new Intent("BC_ForgetPin");
						it_code.putExtra("response", result);
						ForgetPin.s_context.sendBroadcast(it_code);
					}
					break;
				case "2008":
					if (ChangePhone.s_context!=null) {
						Intent it_code=new Intent("BC_ChangePhone");
						it_code.putExtra("response", result);
						ChangePhone.s_context.sendBroadcast(it_code);
					}
					break;
				default:
					break;
				}
				break;
			case "108":
				switch (command) {
				case "1001":
					if (TaskShow.s_context!=null) {
						Intent it_best=new Intent("BC_Taskshow");
						it_best.putExtra("response", result);
						TaskShow.s_context.sendBroadcast(it_best);
					}
					break;
				case "1002":
					// One reply is fanned out to the four payment screens. Command 1005 below goes
					// to the same four screens with the same actions.
					if (Paymoney.s_context!=null) {
						Intent it_order=new Intent("BC_PayMoney");
						it_order.putExtra("response", result);
						Paymoney.s_context.sendBroadcast(it_order);
					}
					if (Payfixmoney.s_context!=null) {
						Intent it_order=new Intent("BC_Payfixmoney");
						it_order.putExtra("response", result);
						Payfixmoney.s_context.sendBroadcast(it_order);
					}
					if (AddPay.s_context!=null) {
						Intent it_order=new Intent("BC_ADDPAY");
						it_order.putExtra("response", result);
						AddPay.s_context.sendBroadcast(it_order);
					}
					if (ChongzhiPay.s_context!=null) {
						Intent it_order=new Intent("BC_CHONGZHI");
						it_order.putExtra("response", result);
						ChongzhiPay.s_context.sendBroadcast(it_order);
					}
					break;
				case "1004":
					if (AddPay.s_context!=null) {
						Intent it_order=new Intent("BC_ADDPAY");
						it_order.putExtra("response", result);
						AddPay.s_context.sendBroadcast(it_order);
					}
					break;
				// Routed exactly like 1002.
				case "1005":
					if (Paymoney.s_context!=null) {
						Intent it_order=new Intent("BC_PayMoney");
						it_order.putExtra("response", result);
						Paymoney.s_context.sendBroadcast(it_order);
					}
					if (Payfixmoney.s_context!=null) {
						Intent it_order=new Intent("BC_Payfixmoney");
						it_order.putExtra("response", result);
						Payfixmoney.s_context.sendBroadcast(it_order);
					}
					if (AddPay.s_context!=null) {
						Intent it_order=new Intent("BC_ADDPAY");
						it_order.putExtra("response", result);
						AddPay.s_context.sendBroadcast(it_order);
					}
					if (ChongzhiPay.s_context!=null) {
						Intent it_order=new Intent("BC_CHONGZHI");
						it_order.putExtra("response", result);
						ChongzhiPay.s_context.sendBroadcast(it_order);
					}
					break;
				// Only two of the four payment screens receive this command.
				case "1006":
					if (Paymoney.s_context!=null) {
						Intent it_mon=new Intent("BC_PayMoney");
						it_mon.putExtra("response", result);
						Paymoney.s_context.sendBroadcast(it_mon);
					}
					if (AddPay.s_context!=null) {
						Intent it_order=new Intent("BC_ADDPAY");
						it_order.putExtra("response", result);
						AddPay.s_context.sendBroadcast(it_order);
					}
					break;
				case "1007":
					if (Tixian.s_context!=null) {
						Intent it_order=new Intent("BC_TIXIAN");
						it_order.putExtra("response", result);
						Tixian.s_context.sendBroadcast(it_order);
					}
					break;
				default:
					break;
				}
				break;
			case "109":
				switch (command) {
				case "6001":
					// Goes to both the wallet screen and the chooser screen, each under its own
					// action.
					if (Qianbao.s_context!=null) {
						Intent it_yhq=new Intent("BC_Qianbao");
						it_yhq.putExtra("response", result);
						Qianbao.s_context.sendBroadcast(it_yhq);
					}
					if (Chooseyhq.s_context!=null) {
						Intent it_yhq=new Intent("BC_Chooseyhq");
						it_yhq.putExtra("response", result);
						Chooseyhq.s_context.sendBroadcast(it_yhq);
					}
					break;
				case "6002":
					if (FaHongbao.s_context!=null) {
						Intent it_hb=new Intent("BC_Fahongbao");
						it_hb.putExtra("response", result);
						FaHongbao.s_context.sendBroadcast(it_hb);
					}
					break;
				case "6003":
					if (Pingjia.s_context!=null) {
						Intent it_checkhb=new Intent("BC_Pingjia");
						it_checkhb.putExtra("response", result);
						Pingjia.s_context.sendBroadcast(it_checkhb);
					}
					break;
				case "6005":
					if (Yaoqing.s_context!=null) {
						Intent it_share=new Intent("BC_Yaoqing");
						it_share.putExtra("response", result);
						Yaoqing.s_context.sendBroadcast(it_share);
					}
					break;
				case "6006":
					if (Yaoqing.s_context!=null) {
						Intent it_checkhb=new Intent("BC_Yaoqing");
						it_checkhb.putExtra("response", result);
						Yaoqing.s_context.sendBroadcast(it_checkhb);
					}
					break;
				default:
					break;
				}
				break;
			case "110":
				switch (command) {
				// Routed to the same pair of screens as 4021.
				case "11001":
					if (Center.s_context!=null) {
						Intent it_fixtype=new Intent("BC_Center");
						it_fixtype.putExtra("response", result);
						Center.s_context.sendBroadcast(it_fixtype);
					}
					if (Geren.s_context!=null) {
						Intent it_usermsg=new Intent("BC_Geren");
						it_usermsg.putExtra("response", result);
						Geren.s_context.sendBroadcast(it_usermsg);
					}
					break;
				case "11002":
					if (OrderCenter.s_context!=null) {
						Intent it_getorderlist=new Intent("BC_OrderList");
						it_getorderlist.putExtra("response", result);
						OrderCenter.s_context.sendBroadcast(it_getorderlist);
					}
					break;
				case "11003":
					if (OrderCenter.s_context!=null) {
						Intent it_loadorderlist=new Intent("BC_OrderList");
						it_loadorderlist.putExtra("response", result);
						OrderCenter.s_context.sendBroadcast(it_loadorderlist);
					}
					break;
				case "11004":
					if (ShowOrder.s_context!=null) {
						Intent it_order=new Intent("BC_ShowOrder");
						it_order.putExtra("response", result);
						ShowOrder.s_context.sendBroadcast(it_order);
					}
					break;
				case "11005":
					if (ChooseServiceItemActivity.s_context!=null) {
						Intent it_fixcon=new Intent("BC_ChooseServiceItemActivity");
						it_fixcon.putExtra("response", result);
						ChooseServiceItemActivity.s_context.sendBroadcast(it_fixcon);
					}
					break;
				case "11006":
					if (Center.s_context!=null) {
						Intent it_pic=new Intent("BC_Center");
						it_pic.putExtra("response", result);
						Center.s_context.sendBroadcast(it_pic);
					}
					break;
				case "11007":
					if (TakeOrder.s_context!=null) {
						Intent it_takeorder=new Intent("BC_Takeorder");
						it_takeorder.putExtra("response", result);
						TakeOrder.s_context.sendBroadcast(it_takeorder);
					}
					break;
				// 11009 and 11011 both reach ShowOrder and TakeOrder, and either screen may be
				// open alone.
				case "11009":
					if (ShowOrder.s_context!=null) {
						Intent it_order=new Intent("BC_ShowOrder");
						it_order.putExtra("response", result);
						ShowOrder.s_context.sendBroadcast(it_order);
					}
					if (TakeOrder.s_context!=null) {
						Intent it_order=new Intent("BC_Takeorder");
						it_order.putExtra("response", result);
						TakeOrder.s_context.sendBroadcast(it_order);
					}
					break;
				case "11010":
					if (WaitingOrder.s_context!=null) {
						Intent it_order=new Intent("BC_WaitingOeder");
						it_order.putExtra("response", result);
						WaitingOrder.s_context.sendBroadcast(it_order);
					}
					break;
				case "11011":
					if (ShowOrder.s_context!=null) {
						Intent it_order=new Intent("BC_ShowOrder");
						it_order.putExtra("response", result);
						ShowOrder.s_context.sendBroadcast(it_order);
					}
					if (TakeOrder.s_context!=null) {
						Intent it_order=new Intent("BC_Takeorder");
						it_order.putExtra("response", result);
						TakeOrder.s_context.sendBroadcast(it_order);
					}
					break;
				case "11012":
					if (TakeOrder.s_context!=null) {
						Intent it_order=new Intent("BC_Takeorder");
						it_order.putExtra("response", result);
						TakeOrder.s_context.sendBroadcast(it_order);
					}
					break;
				case "11013":
					if (Payfixmoney.s_context!=null) {
						Intent it_order=new Intent("BC_Payfixmoney");
						it_order.putExtra("response", result);
						Payfixmoney.s_context.sendBroadcast(it_order);
					}
					break;
				case "11014":
					if (WaitingOrder.s_context!=null) {
						Intent it_order=new Intent("BC_WaitingOeder");
						it_order.putExtra("response", result);
						WaitingOrder.s_context.sendBroadcast(it_order);
					}
					break;

				default:
					break;
				}
				break;
			// 501 is the only type that does not reset send. It either retries the last request
			// once after logging in again, or opens the login screen when the previous reply was
			// already a 501 that had been retried.
			case "501":
				// send being true means the re-login for the previous 501 has already run, and the
				// server still answered 501.
				if (send) {
					Intent intent =new Intent(AppConstant.s_context,Login.class);
					AppConstant.s_context.startActivity(intent);
					// AppConstant.s_context calls startActivity and finish, so it must hold an
					// Activity. That screen is closed once the login screen starts.
					AppConstant.s_context.finish();
					AppConstant.timeover = true;
				}else {
					// doLogin runs inside the read path and returns a boolean. No further replies
					// on this channel are handled until it returns.
					boolean doLogin=Tool.doLogin(AppConstant.s_context);
					if (doLogin) {
						// new token in the envelope; attached files ("#-----#…") and the end mark go as they were
						String saved=new String(AppConstant.socketbytes, StandardCharsets.ISO_8859_1);
						// Worked case: if saved holds 40 chars of JSON followed by a 3-char end
						// mark and no "#-----#", head becomes 40. If the marker sits at index 40,
						// head is also 40, and the marker, everything after it and the end mark
						// all form the tail. A marker found at index 0 does not count, because the
						// test is greater than 0.
						int head=saved.indexOf("#-----#")>0 ? saved.indexOf("#-----#") : saved.length()-AppConstant.conn.length();
						// Only the JSON prefix is parsed, so the tail goes back out byte for byte
						// as it was saved.
						JSONObject req=new JSONObject(saved.substring(0,head));
						req.put("token", AppConstant.userTOKEN);
						// Both the split and the final encoding use ISO_8859_1, so each char of
						// the tail becomes the same byte it came from.
						NettyClient.sendMsg((req.toString()+saved.substring(head)).getBytes(StandardCharsets.ISO_8859_1));
						// Clearing the saved request means a later re-login has no request to
						// resend.
						AppConstant.socketbytes=null;
					}else {
						Intent intent =new Intent(AppConstant.s_context,Login.class);
						AppConstant.s_context.startActivity(intent);
						AppConstant.s_context.finish();
						AppConstant.timeover = true;
					}
					
					// This is set after both outcomes. The next reply decides what happens:
					// another 501 opens the login screen, and any other type clears the flag.
					send=true;
				}
				break;

			// Types not listed here are ignored without any log.
			default:
				break;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// This runs after both a normal dispatch and a caught JSONException, so result never
		// carries text from one reply into the next.
		result="";
	}


}
