/*
 * Builds the form-style parameter strings sent to the app's server and reads flags and fields out
 * of its JSON replies. Each builder joins key=value pairs with '&', and all but
 * connectstr_TaskReview and connStr_address begin with a command pair. Many also append the
 * logged-in id from AppConstant.userID, under sessionid or user_id, so that field must be set
 * before they run. Values are appended exactly as passed, and a null String argument appears as
 * the text null. The judge methods parse a reply with org.json and compare its success or
 * is_regist field to a fixed code, while getuserID and getuserTOKEN read the first element of the
 * reply's list array.
 */
package com.m3.tools;

import android.content.Context;

import com.m3.constant.AppConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringFactory {

	/**
	 * The money value comes from AppConstant.ZJMONEY, not from the caller, and the split "&os" and
	 * "=android" pieces still give "&os=android". Example: id 7, userid 3, reviewid 9 give
	 * command=1001&task_id=7&money=<ZJMONEY>&os=android&to_user_id=3&task_review_id=9.
	 */
	public static String connectstr_Best(String id, String userid, String reviewid) {
		String str = "";
		str += "command=1001";
		str += "&task_id=";
		str += id;
		str += "&money=";
		str += AppConstant.ZJMONEY;
		str += "&os";
		str += "=android";
		str += "&to_user_id=";
		str += userid;
		str += "&task_review_id=";
		str += reviewid;
		return str;
	}

	/**
	 * ttype=2 is a fixed pair, and the sender id comes from the userid argument rather than
	 * AppConstant.userID, so the caller chooses whose id is sent.
	 */
	public static String connectstr_Thanks(String id, String userid,
			String task_reviewid, String touserid) {
		String str = "";
		str += "command=4016";
		str += "&ttype=2";
		str += "&task_id=";
		str += id;
		str += "&user_id=";
		str += userid;
		str += "&task_review_id=";
		str += task_reviewid;
		str += "&to_user_id=";
		str += touserid;
		return str;
	}

	// 回复帖子
	public static String connectstr_TaskReview(String id, String userid,
			String huifu) {
		// No command pair is written here: the string starts at task_id= and ends with the session
		// value from AppConstant.userID.
		String str = "";
		str += "task_id";
		str += "=";
		str += id;
		str += "&task_user_id";
		str += "=";
		str += userid;
		str += "&content";
		str += "=";
		str += huifu;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;

	}

	public static String connectstr_SendMessage(String id, String userid,
			String touserid) {
		// Both user ids come from the arguments, and no session value is attached.
		String str = "";
		str += "command";
		str += "=";
		str += "4014";
		str += "&task_id";
		str += "=";
		str += id;
		str += "&user_id";
		str += "=";
		str += userid;
		str += "&to_user_id";
		str += "=";
		str += touserid;
		return str;

	}

	// 抢红包
	public static String connectstr_CheckHB(String touserid, int rating,
			String content, String communityid, String id) {
		// The int rating is written in decimal, so 4 becomes score=4. The pairs run to_user_id,
		// score, content, community_id, task_id, then sessionid.
		String str = "";
		str += "command";
		str += "=";
		str += "4009";
		str += "&to_user_id";
		str += "=";
		str += touserid;
		str += "&score";
		str += "=";
		str += rating;
		str += "&content";
		str += "=";
		str += content;
		str += "&community_id";
		str += "=";
		str += communityid;
		str += "&task_id";
		str += "=";
		str += id;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;

	}

	// 发红包
	public static String connectstr_PutHB(String id) {
		// sessionid is written before task_id, so the result depends only on the id argument and
		// the current AppConstant.userID.
		String str = "";
		str += "command";
		str += "=";
		str += "6002";
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		str += "&task_id";
		str += "=";
		str += id;
		return str;
	}

	// 提现
	public static String connectstr_TakeCash(String zfbcode, String money) {
		// No session or user id is attached; only the two argument values follow the command.
		String str = "";
		str += "command";
		str += "=";
		str += "1007";
		str += "&zfb";
		str += "=";
		str += zfbcode;
		str += "&money";
		str += "=";
		str += money;
		return str;
	}

	// 更改收获地址
	public static String connectstr_ChangeAddress(String newzone,
			String address, String town, String province, String city) {
		// The newzone argument is sent under the key name, and the remaining pairs follow in the
		// order address, town, province, city.
		String str = "";
		str += "command";
		str += "=";
		str += "5002";
		str += "&name";
		str += "=";
		str += newzone;
		str += "&address";
		str += "=";
		str += address;
		str += "&town";
		str += "=";
		str += town;
		str += "&province";
		str += "=";
		str += province;
		str += "&city";
		str += "=";
		str += city;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	public static String connectstr_ChangeInfo(String code, String changeflag,
			String command) {
		// The changeflag argument becomes the key itself, so this one builder serves any
		// single-field update. Example: command C, changeflag email, code a@b give
		// command=C&email=a@b&user_id=<AppConstant.userID>.
		String str = "";
		str += "command";
		str += "=";
		str += command;
		str += "&";
		str += changeflag;
		str += "=";
		str += code;
		str += "&user_id";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	// 删除上传任务
	public static String connectstr_Deletetask(String task_id) {
		// The task is sent under the key id, not task_id.
		String str = "";
		str += "command";
		str += "=";
		str += "5015";
		str += "&id";
		str += "=";
		str += task_id;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	public static String connectstr_Relatetask(int flag) {
		// The count sent is flag times 15, so flag 0 gives count=0 and flag 3 gives count=45. The
		// other 15-step paging builders below use the same rule.
		String str = "";
		str += "command";
		str += "=";
		str += "5014";
		str += "&count";
		str += "=";
		str += flag * 15;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	// 我的任务
	public static String connectstr_Mytask(int flag) {
		// Pages like connectstr_Relatetask, but the command value is the word userstask rather
		// than a number.
		String str = "";
		str += "command";
		str += "=";
		str += "userstask";
		str += "&count";
		str += "=";
		str += flag * 15;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	/**
	 * connectstr_TimeOn and connectstr_TimeOff differ only in flag: 1 here, 0 in the latter.
	 */
	public static String connectstr_TimeOn() {
		String str = "";
		str += "command";
		str += "=";
		str += "2001";
		str += "&flag";
		str += "=";
		str += "1";
		return str;
	}

	public static String connectstr_TimeOff() {
		String str = "";
		str += "command";
		str += "=";
		str += "2001";
		str += "&flag";
		str += "=";
		str += "0";
		return str;
	}

	/**
	 * Reads AppConstant.TOKEN at call time, so a token that is still null is written as the text
	 * null.
	 */
	public static String connectstr_PushOn() {
		String str = "";
		str += "command";
		str += "=";
		str += "5003";
		str += "&token";
		str += "=";
		str += AppConstant.TOKEN;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	public static String connectstr_Feedback(String content) {
		String str = "";
		str += "command";
		str += "=";
		str += "2002";
		str += "&content";
		str += "=";
		str += content;
		return str;
	}

	/**
	 * The current password goes under password and the replacement under new_password, in that
	 * order.
	 */
	public static String connectstr_ResetPin(String startpin, String newpin) {
		String str = "";
		str += "command";
		str += "=";
		str += "2005";
		str += "&password";
		str += "=";
		str += startpin;
		str += "&new_password";
		str += "=";
		str += newpin;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	/**
	 * The parameters are phone then code, but the string writes code before telephone.
	 */
	public static String connectstr_ChangeTel(String phone, String code) {
		String str = "";
		str += "command";
		str += "=";
		str += "2004";
		str += "&code";
		str += "=";
		str += code;
		str += "&telephone";
		str += "=";
		str += phone;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	public static String connectstr_ChangeEml(String email) {
		String str = "";
		str += "command";
		str += "=";
		str += "2003";
		str += "&email";
		str += "=";
		str += email;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	// 同城15条
	public static String connectstr_Near15(String city, int flag) {
		// This overload is chosen for a String first argument and pages the city listing, so flag
		// 1 gives count=15.
		String str = "";
		str += "command";
		str += "=";
		str += "4011";
		str += "&city";
		str += "=";
		str += city;
		str += "&count";
		str += "=";
		str += flag * 15;
		return str;
	}

	// 同小区15条
	public static String connectstr_Near15(JSONArray cname, int flag) {
		// This overload is chosen for a JSONArray argument. Concatenation calls the array's
		// toString, so the names go out as JSON text: an array of a and b becomes cname=["a","b"].
		String str = "";
		str += "command";
		str += "=";
		str += "4006";
		str += "&cname";
		str += "=";
		str += cname;
		str += "&count";
		str += "=";
		str += flag * 15;
		return str;
	}

	// 雷锋
	public static String connectstr_Leifeng(String communityid) {
		String str = "";
		str += "command";
		str += "=";
		str += "4007";
		str += "&community_id";
		str += "=";
		str += communityid;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	// 检测昵称
	public static String connectstr_GetNewName(String names) {
		String str = "";
		str += "command";
		str += "=";
		str += "8007";
		str += "&names";
		str += "=";
		str += names;
		return str;
	}

	// 他人评价
	public static String connectstr_getUserPingjia(int flag, String userid) {
		// Pages the ratings of the user passed in by flag times 15, while also sending the
		// viewer's own AppConstant.userID as sessionid.
		String str = "";
		str += "command";
		str += "=";
		str += "4018";
		str += "&count";
		str += "=";
		str += flag * 15;
		str += "&user_id";
		str += "=";
		str += userid;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	// 个人评价
	public static String connectstr_getPingjia(int flag) {
		// Pages the same way as connectstr_getUserPingjia, but with no target user; only the
		// session value identifies whose ratings are meant.
		String str = "";
		str += "command";
		str += "=";
		str += "4010";
		str += "&count";
		str += "=";
		str += flag * 15;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	// 无输入型，只需发送命令字即可
	public static String connectstr_NOINPUT(String command) {
		// The caller's command is followed by user_id from AppConstant.userID, so command X gives
		// command=X&user_id=<userID>.
		String str = "";
		str += "command";
		str += "=";
		str += command;
		str += "&";
		str += "user_id=";
		str += AppConstant.userID;
		return str;
	}

	// 取出任务内容
	public static String connectstr_GetTask(String taskid) {
		String str = "";
		str += "command";
		str += "=";
		str += "detail";
		str += "&";
		str += "task_id";
		str += "=";
		str += taskid;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	// 大厅查询命令
	public static String connectstr_GetTask_Nearly(String communityid,
			String format, int count) {
		// Pages in steps of 30 rather than 15, so count 2 gives count=60. The format argument is
		// sent unchanged under time, and the id goes under user_id rather than sessionid.
		String str = "";
		str += "command";
		str += "=";
		str += "4022";
		str += "&";
		str += "community_id";
		str += "=";
		str += communityid;
		str += "&time";
		str += "=";
		str += format;
		str += "&count";
		str += "=";
		str += count * 30;
		str += "&user_id";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	// 与我相关的任务
	public static String connectstr_GetTask_Aboutme() {
		String str = "";
		str += "command";
		str += "=";
		str += "list";
		str += "&";
		str += "os=android";
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	/**
	 * The recode pair is always sent empty, so the tail reads &sex=<sex>&recode=&user_id=<userID>.
	 */
	public static String connectstr_UploadUserInfo(String name, String sex) {
		String str = "";
		str += "command";
		str += "=";
		str += "5016";
		str += "&nickname";
		str += "=";
		str += name;
		str += "&sex";
		str += "=";
		str += sex;
		str += "&recode=";
		str += "&user_id";
		str += "=";
		str += AppConstant.userID;
		return str;
	}

	/**
	 * Shares its command value with connectstr_ChangePin. This builder sends only telephone and
	 * code; that one puts password first.
	 */
	public static String connectstr_CompareTel2Code(String tel, String code) {
		String str = "";
		str += "command";
		str += "=";
		str += "8010";
		str += "&telephone";
		str += "=";
		str += tel;
		str += "&code=";
		str += code;
		return str;
	}

	/**
	 * connectstr_GetCode and connectstr_Code build the same one-pair shape with different command
	 * values.
	 */
	public static String connectstr_GetCode(String tel) {
		String str = "";
		str += "command";
		str += "=";
		str += "8003";
		str += "&telephone";
		str += "=";
		str += tel;
		return str;
	}

	public static String connectstr_Code(String tel) {
		String str = "";
		str += "command";
		str += "=";
		str += "2007";
		str += "&telephone";
		str += "=";
		str += tel;
		return str;
	}

	public static String connectstr_ChangePin(String pin, String tel,
			String code) {
		String str = "";
		str += "command";
		str += "=";
		str += "8010";
		str += "&password";
		str += "=";
		str += pin;
		str += "&telephone";
		str += "=";
		str += tel;
		str += "&code";
		str += "=";
		str += code;
		return str;
	}

	/**
	 * Channel is fixed to zfb, and both AppConstant.userID and AppConstant.communityID are read at
	 * call time.
	 */
	public static String connectstr_GetALIOrder(String money) {
		String str = "";
		str += "command";
		str += "=";
		str += "1005";
		str += "&money";
		str += "=";
		str += money;
		str += "&channel";
		str += "=";
		str += "zfb";
		str += "&os";
		str += "=";
		str += "android";
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		str += "&community_id";
		str += "=";
		str += AppConstant.communityID;
		return str;
	}

	/**
	 * Ends with the same pairs as connectstr_GetALIOrder, but with channel wx and the caller's ip
	 * and body placed before money.
	 */
	public static String connectstr_GetWXOrder(String ip, String body,
			String money) {
		String str = "";
		str += "command";
		str += "=";
		str += "1002";
		str += "&ip";
		str += "=";
		str += ip;
		str += "&body";
		str += "=";
		str += body;
		str += "&money";
		str += "=";
		str += money;
		str += "&channel";
		str += "=";
		str += "wx";
		str += "&os";
		str += "=";
		str += "android";
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		str += "&community_id";
		str += "=";
		str += AppConstant.communityID;
		return str;
	}

	/**
	 * The caller picks type. connectstr_Money2TaskwithYHQ builds the same command with type fixed
	 * to 3 and adds coupon_id and total_money.
	 */
	public static String connectstr_Money2Task(String task_id, String type,
			String money) {
		String str = "";
		str += "command";
		str += "=";
		str += "1006";
		str += "&type";
		str += "=";
		str += type;
		str += "&task_id";
		str += "=";
		str += task_id;
		str += "&money";
		str += "=";
		str += money;
		return str;
	}

	public static String connectstr_Money2TaskwithYHQ(String task_id,
			String money, String coupon_id, String total_money) {
		String str = "";
		str += "command";
		str += "=";
		str += "1006";
		str += "&type";
		str += "=";
		str += "3";
		str += "&task_id";
		str += "=";
		str += task_id;
		str += "&money";
		str += "=";
		str += money;
		str += "&coupon_id";
		str += "=";
		str += coupon_id;
		str += "&total_money";
		str += "=";
		str += total_money;
		return str;
	}

	/**
	 * The order id comes from AppConstant.ORDER_ID, so that field must already hold the order to
	 * check; a null field is written as the text null.
	 */
	public static String connectstr_CheckAddMoney() {
		String str = "";
		str += "command";
		str += "=";
		str += "1003";
		str += "&id";
		str += "=";
		str += AppConstant.ORDER_ID;
		return str;
	}

	public static String connectstr_ChangeHome(String oldcity) {
		String str = "";
		str += "command";
		str += "=";
		str += "5012";
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		str += "&oldcity";
		str += "=";
		str += oldcity;
		return str;
	}

	// 跟帖
	public static String connStr_userReview(String command, String content,
			String task_id, String task_review_id, String to_user_id,
			String to_nickname) {
		// The command value comes from the caller, the five other arguments follow in declaration
		// order, and the session value ends the string.
		String str = "";
		str += "command";
		str += "=";
		str += command;
		str += "&content";
		str += "=";
		str += content;
		str += "&task_id";
		str += "=";
		str += task_id;
		str += "&task_review_id";
		str += "=";
		str += task_review_id;
		str += "&to_user_id";
		str += "=";
		str += to_user_id;
		str += "&to_nickname";
		str += "=";
		str += to_nickname;
		str += "&sessionid";
		str += "=";
		str += AppConstant.userID;
		return str;

	}

	// 地址
	public static String connStr_address(String command, String city,
			String province, String town, String name, String address,
			String coordinate) {
		// The command argument is never written into the string, which starts with name. The pairs
		// run name, city, town, province, address, coordinate, an order that differs from the
		// parameters.
		String str = "";
		str += "name";
		str += "=";
		str += name;
		str += "&city";
		str += "=";
		str += city;
		str += "&town";
		str += "=";
		str += town;
		str += "&province";
		str += "=";
		str += province;
		str += "&address";
		str += "=";
		str += address;
		str += "&coordinate";
		str += "=";
		str += coordinate;
		return str;

	}

	// 发布任务
	public static String connStr_task(String title, String content,
			String ttype, String level, String money, String sessionid,
			String id) {
		// The session value is taken as an argument instead of from AppConstant.userID, and the
		// money argument is sent under the key gold.
		String str = "";
		str += "command";
		str += "=";
		str += "4019";
		str += "&os=android";
		str += "&title";
		str += "=";
		str += title;
		str += "&content";
		str += "=";
		str += content;
		str += "&ttype";
		str += "=";
		str += ttype;
		str += "&level";
		str += "=";
		str += level;
		str += "&gold";
		str += "=";
		str += money;
		str += "&sessionid";
		str += "=";
		str += sessionid;
		str += "&id";
		str += "=";
		str += id;
		return str;

	}

	// 注册
	public static String connStr_Regist(String command, String code,
			String phonenum, String password, String city, String community,
			String recode) {
		// The community argument goes under community_id, and the fixed os=android pair sits
		// between it and recode.
		String str = "";
		str += "command";
		str += "=";
		str += command;
		str += "&code";
		str += "=";
		str += code;
		str += "&telephone";
		str += "=";
		str += phonenum;
		str += "&password";
		str += "=";
		str += password;
		str += "&city";
		str += "=";
		str += city;
		str += "&community_id";
		str += "=";
		str += community;
		str += "&os=android";
		str += "&recode";
		str += "=";
		str += recode;
		return str;

	}

	// 注册
	public static String connStr_Reg(String command, String phonenum) {
		String str = "";
		str += "command";
		str += "=";
		str += command;
		str += "&telephone";
		str += "=";
		str += phonenum;
		return str;

	}

	// qq登录
	public static String connStr_QQ(String command, String openid,
			String version) {
		String str = "";
		str += "command";
		str += "=";
		str += command;
		str += "&open_id";
		str += "=";
		str += openid;
		str += "&version";
		str += "=";
		str += version;
		return str;

	}

	public static String connStr_Login(String phonenum, String password,
			String version, Context context) {
		String str = "";
		String plat = "";
		// plat stays empty when AppConstant.APP_PLAT is outside 0 to 7, so the string then carries
		// channel= with no value.
		switch (AppConstant.APP_PLAT) {
		case 0:
			plat = "xuandong";
			break;
		case 1:
			plat = "yyb";
			break;
		case 2:
			plat = "baidu";
			break;
		case 3:
			plat = "qihu";
			break;
		case 4:
			plat = "pp";
			break;
		case 5:
			plat = "huawei";
			break;
		case 6:
			plat = "xiaomi";
			break;
		case 7:
			plat = "wdj";
			break;
		}
		str += "command";
		str += "=";
		str += "8001";
		str += "&telephone";
		str += "=";
		str += phonenum;
		str += "&password";
		str += "=";
		str += password;
		str += "&version";
		str += "=";
		str += version;
		str += "&channel";
		str += "=";
		str += plat;
		str += "&os=android";
		str += "&uuid";
		str += "=";
		// uuid takes whatever Installation.id returns for the given context; this is the only use
		// of context here.
		str += Installation.id(context);
		return str;
	}

	// 上传个人信息
	public static String connStr_uploadMessage(String command, String nickname,
			String sex) {
		// Unlike connectstr_UploadUserInfo, no recode or id pair is added.
		String str = "";
		str += "command";
		str += "=";
		str += command;
		str += "&nickname";
		str += "=";
		str += nickname;
		str += "&sex";
		str += "=";
		str += sex;

		return str;

	}

	/**
	 * Returns true only when is_regist parses to 1. A non-JSON reply or a missing key raises
	 * JSONException, which is printed and leaves false. A non-numeric value raises
	 * NumberFormatException, which is not caught here and reaches the caller.
	 */
	public static boolean judgeRegist(String input) {
		boolean b = false;
		try {
			JSONObject resultjsonObject = new JSONObject(input);
			int result = Integer.parseInt((resultjsonObject
					.getString("is_regist")));
			if (result == 1) {
				b = true;
			} else {
				b = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Parses like judgeRegist but reads success and returns true only for 4, so {"success":"4"}
	 * gives true and {"success":"1"} gives false.
	 */
	public static boolean judgePin(String input) {
		boolean b = false;
		try {
			JSONObject resultjsonObject = new JSONObject(input);
			int result = Integer.parseInt((resultjsonObject
					.getString("success")));
			if (result == 4) {
				b = true;
			} else {
				b = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Returns true only when success parses to 2, with the same exception handling as judgePin.
	 */
	public static boolean judgeBack(String input) {
		boolean b = false;
		try {
			JSONObject resultjsonObject = new JSONObject(input);
			int result = Integer.parseInt((resultjsonObject
					.getString("success")));
			if (result == 2) {
				b = true;
			} else {
				b = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return b;
	}

	// 会话过期：success为501
	public static boolean judgeSession(String input) {
		return judgeSuccess(input, 501);
	}

	// 账号已在别处登录：success为101
	public static boolean judgeLocation(String input) {
		return judgeSuccess(input, 101);
	}

	/**
	 * Catches every exception, so a non-JSON reply, a missing success key or a non-numeric value
	 * all give false instead of throwing. Example: {"success":"501"} with code 501 gives true.
	 */
	private static boolean judgeSuccess(String input, int code) {
		try {
			return Integer.parseInt(new JSONObject(input).getString("success")) == code;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the same is_regist field with the same test as judgeRegist, so both return the same
	 * answer for any reply.
	 */
	public static boolean judgeInfoComplete(String input) {
		boolean b = false;
		try {
			JSONObject resultjsonObject = new JSONObject(input);
			int result = Integer.parseInt((resultjsonObject
					.getString("is_regist")));
			if (result == 1) {
				b = true;
			} else {
				b = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return b;
	}

	// a response that cannot be parsed as JSON counts as failure; one without "success" still counts as success
	public static boolean judgeResult(String input) {
		// Starts true, so only a parsed success other than 1, such as "0" or "501", turns it
		// false. A non-numeric success value throws NumberFormatException, which is not caught.
		boolean b = true;
		try {
			JSONObject resultjsonObject = new JSONObject(input);
			int result = Integer.parseInt((resultjsonObject
					.optString("success", "1")));
			if (result != 1) {
				b = false;
			}
		} catch (JSONException e) {
			b = false;
		}

		return b;
	}

	/**
	 * Reads list[0].id from the reply. An absent list, an empty array or a missing id raises
	 * JSONException, which is printed, and the empty string is returned.
	 */
	public static String getuserID(String input) {
		String sessionid = "";

		try {
			JSONObject resultjsonObject = new JSONObject(input);
			JSONArray resultjsonArray = resultjsonObject
					.getJSONArray("list");
			JSONObject subObject = resultjsonArray.getJSONObject(0);
			sessionid = subObject.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sessionid;
	}

	/**
	 * Follows the same path as getuserID but reads token, so both can be called on the same login
	 * reply.
	 */
	public static String getuserTOKEN(String input) {
		String token = "";

		try {
			JSONObject resultjsonObject = new JSONObject(input);
			JSONArray resultjsonArray = resultjsonObject
					.getJSONArray("list");
			JSONObject subObject = resultjsonArray.getJSONObject(0);
			token = subObject.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * True only for the exact empty string; whitespace counts as non-empty, and a null argument
	 * throws NullPointerException from equals.
	 */
	public static boolean CheckEmpty(String string) {
		if (string.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	// 大厅查询命令
	public static String connectstr_GetTask_Nearly_Nolocal(String communityid) {
		// A variant of the hall query with a different command value and only community_id: no
		// time, count or user id.
		return  "command=" + "4021" + "&" + "community_id=" + communityid;
	}

	public static String ChooseJob(int job) {
		String str = "";
		str += "command";
		str += "=";
		str += "5006";
		str += "&profession";
		str += "=";
		// The int job is written in decimal.
		str += job;
		return str;
	}

	public static String ChooseAihao(ArrayList<Integer> choosedaihao) {
		String str = "";
		str += "command";
		str += "=";
		str += "5005";
		str += "&";
		str += "hobby=";
		for (int i = 0; i < choosedaihao.size(); i++) {
			str += choosedaihao.get(i);
			str += ",";
		}
		// Each id is followed by a comma, and the last character is then cut, so [2, 5] gives
		// hobby=2,5. With an empty list the cut removes the = instead, giving command=5005&hobby.
		str = str.substring(0, str.length() - 1);
		return str;
	}

	public static String ChooseXingzuo(int xingzuo) {
		String str = "";
		str += "command";
		str += "=";
		str += "5007";
		str += "&";
		str += "constellation=";
		str += xingzuo;
		return str;
	}

	public static String ChooseAge(String age) {
		String str = "";
		str += "command";
		str += "=";
		str += "5008";
		str += "&";
		str += "age_group=";
		str += age;
		return str;
	}

	public static String connectstr_getUserInfo(String userid) {
		return "command=5009" + "&to_user_id=" + userid;
	}
	public static String connectstr_getFixcon(String id) {
		return "command=11005" + "&id=" + id;
	}
	/**
	 * Pairs follow the parameter order, but address is sent as map_addr and myaddress as address.
	 */
	public static String putOrder(String userID,String fix_pro_item_id,String money,String communityid,String address,String myaddress,String time,String addrname,String fix_pro_id,String message) {
		return "command=11004" + "&release_user_id=" + userID+"&fix_pro_item_id="+fix_pro_item_id+"&money="+money+"&community_id="+communityid+"&map_addr="+address+"&address="+myaddress+"&order_time="+time+"&addr_name="+addrname+"&fix_pro_id="+fix_pro_id+"&message="+message;
	}
	/**
	 * Pairs follow the parameter order: version, then id from orderid, then cancle_user_id from
	 * userID.
	 */
	public static String CancelOrder(String version,String orderid,String userID) {
		return "command=11009" + "&version=" + version+"&id="+orderid+"&cancle_user_id="+userID;
	}
	/**
	 * orderid is the last parameter, but its id pair is written second, before type and coupon_id.
	 */
	public static String PayFixmon(String userID,String type,String coupon_id,String orderid) {
		return "command=11013" + "&user_id=" + userID+"&id="+orderid+"&type="+type+"&coupon_id="+coupon_id;
	}
}
