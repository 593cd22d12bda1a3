/*
 * Turns server JSON strings into the app's data objects (tasks, ads, users, rankings, replies,
 * money records and repair orders), mapping numeric codes to display text and to R.color and
 * R.drawable constants along the way. Each parser reads one top-level array key, builds one object
 * per element and, for most methods, on a JSONException prints the trace and returns what it built
 * so far. Single-object parsers either take the first element or overwrite one object with every
 * element, so the last one wins. getJson writes tasks back in the flat layout getTTask reads, and
 * Output and Input store and reload a string in a file named from a path and an id. The two date
 * helpers turn timestamps into short display labels.
 */
package com.m3.tools;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.pojo.Ads;
import com.m3.pojo.Fixtype;
import com.m3.pojo.History;
import com.m3.pojo.Huifu;
import com.m3.pojo.ListUserReview;
import com.m3.pojo.Msg;
import com.m3.pojo.Order;
import com.m3.pojo.PaiMing;
import com.m3.pojo.PhoneCopyBean;
import com.m3.pojo.Pingjia;
import com.m3.pojo.Task;
import com.m3.pojo.User;
import com.m3.pojo.XitongMessage;
import com.m3.pojo.YouhuiQuan;
import com.m3.pojo.Zichan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*所有网络的json数据的解析*/

@SuppressLint("ResourceAsColor")
public class MessageTools {

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a chat-style label by comparing it with local
	 * midnight today and yesterday. At or before yesterday's midnight it gives "MM月dd日", between
	 * the two midnights "昨天", and later than today's midnight a 上午/下午 clock time. On a
	 * ParseException the input string is returned unchanged. A null input throws
	 * NullPointerException, which the catch does not cover.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateFormat(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time.substring(0, time.length()));
			long long_date = date.getTime();
			Date today = new Date();
			today.setHours(0);    //让Date指向今天0点
			today.setMinutes(0);
			today.setSeconds(0);
			long today_zero = today.getTime();
			// 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, which fits in an int without overflow
			// before it is widened for the subtraction.
			long yestoday_zero = today_zero - 1000 * 60 * 60 * 24; //昨天0点
			SimpleDateFormat newsdf;
			if (long_date <= yestoday_zero)
			{
				newsdf = new SimpleDateFormat("MM月dd日");
				time = "" + newsdf.format(date);
			} else if (long_date > yestoday_zero && long_date <= today_zero)
			{
				time = "昨天";
			} else if (long_date > today_zero) {
				// Hours 12 to 23 count as afternoon and are shown as hour minus 12, so 14:05
				// becomes "下午 2:05" and 12:30 becomes "下午 0:30". Morning times keep their hour as
				// is, so 09:07 gives "上午 9:07". Only the minutes are zero-padded.
				if (date.getHours() > 11)
				{
					if (date.getMinutes() >= 10) // 分钟小于10时需要补0
					{
						time = "下午 " + (date.getHours() - 12) + ":"
								+ date.getMinutes();
					} else {
						time = "下午 " + (date.getHours() - 12) + ":0"
								+ date.getMinutes();
					}
				} else {
					if (date.getMinutes() >= 10) {
						time = "上午 " + date.getHours() + ":" + date.getMinutes();
					} else {
						time = "上午 " + date.getHours() + ":0" + date.getMinutes();
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Drops the last two characters before parsing, so the input must carry a two-character suffix
	 * after the seconds, and formats the result as "MM月dd日". A ParseException returns the input
	 * unchanged. An input shorter than two characters throws StringIndexOutOfBoundsException,
	 * which is not caught.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getMesDateFormat(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat newsdf;
		try {
			Date date = sdf.parse(time.substring(0, time.length() - 2));
			newsdf = new SimpleDateFormat("MM月dd日");
			time = "" + newsdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	// 根据公共部分获取相应的帖子
	public static Task getReturnTask(String json) {
		// Reads only the first element of the "task" array into one Task: status text and colour,
		// type label and corner drawable, urgency flag and money text. A missing key, or a money
		// value that is not numeric so getDouble fails, throws JSONException, and the method then
		// returns null. Callers must therefore handle null. A status or ttype outside 1 to 3
		// leaves those fields unset.
		JSONArray array = null;
		try {
			array = new JSONObject(json).getJSONArray("task");
			Task message = new Task();
			// Each element is turned back into text and parsed again, so an element that is not an
			// object throws JSONException here.
			String objstring = array.get(0).toString();
			JSONObject jsonObject = new JSONObject(objstring);
			message.setId(jsonObject.getString("id"));
			// Status 1 shows as unresolved (未解决) in red. 2 (resolved) and 3 (ended) show in black
			// here, where the list parsers use gray.
			switch (jsonObject.getInt("status")) {
			case 1:
				message.setStatus("未解决");
				message.setTextcolor(R.color.red);
				break;
			case 2:
				message.setStatus("已解决");
				message.setTextcolor(R.color.black);
				break;
			case 3:
				message.setStatus("已结束");
				message.setTextcolor(R.color.black);
				break;
			}
			message.setReview_count(jsonObject.getInt("review_count"));
			switch (jsonObject.getInt("ttype")) {
			case 1:
				message.setType("求助");
				message.setTtype(R.drawable.qiuzhucorner);
				break;
			case 2:
				message.setType("二手");
				message.setTtype(R.drawable.ershoucorner);
				break;
			case 3:
				message.setType("相亲");
				message.setTtype(R.drawable.xiangqincorner);
				break;
			}
			message.setCommunity_id(jsonObject.getString("community_id"));
			message.setContent(jsonObject.getString("content"));
			message.setCreatetime(jsonObject.getString("createtime"));
			message.setTitle(jsonObject.getString("title"));
			message.setRefreshtime(jsonObject.getString("refreshtime"));
			// Only level 2 is urgent and gets the hurry drawable with flag size 15. Every other
			// level gets the transparent drawable with size 1.
			if (jsonObject.getInt("level") == 2) {
				message.setLevel(R.drawable.hurry);
				message.setLevelflagsize(15);
			} else {
				message.setLevel(R.drawable.touming);
				message.setLevelflagsize(1);
			}
			// The string test chooses the money icon first. The numeric test below sets it again
			// whenever the amount is positive.
			if (jsonObject.getString("money") == null
					|| jsonObject.getString("money").equals("")
					|| jsonObject.getString("money").equals("0")
					|| jsonObject.getString("money").equals("null")) {
				message.setMoneyflag(R.drawable.touming);
			} else {
				message.setMoneyflag(R.drawable.money);
			}
			double d = jsonObject.getDouble("money");
			if (d > 0)
				message.setMoneyflag(R.drawable.money);
			// Amounts under 10000 are truncated to whole yuan, so 9999.9 gives "9999元". Larger
			// amounts are divided by 10000 and truncated, so 25000 gives "2万元". Zero or negative
			// amounts give an empty string.
			if (d > 0 && d < 10000) {
				message.setMoney(((int) jsonObject.getDouble("money")) + "元");
			} else if (d >= 10000) {
				message.setMoney(((int) (jsonObject.getDouble("money") / 10000))
						+ "万元");
			} else {
				message.setMoney("");
			}
			message.setUser_id(jsonObject.getString("user_id"));
			message.setImgurl(jsonObject.getString("imgurl"));
			message.setId(jsonObject.getString("id"));
			return message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Builds one Ads per element of "list" and stores the "htmlurl" value in the content field. On
	 * a JSONException the ads built before the failing element are returned, so the result is
	 * never null.
	 */
	@SuppressLint("NewApi")
	public static ArrayList<Ads> getfixAds(String json) {
		ArrayList<Ads> adss = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONObject(json).getJSONArray("list");
			 for (int i = 0; i < jsonArray.length(); i++) {
				 Ads ads = new Ads();
					JSONObject object = (JSONObject) jsonArray.get(i);
					ads.setId(object.getString("id"));
					ads.setImgurl(object.getString("imgurl"));
					ads.setContent(object.getString("htmlurl"));
					adss.add(ads);
				}
			 return adss;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adss;
	}
	/**
	 * Same shape as getfixAds, but reads "list_activity" and also keeps the title, the open flag
	 * and a second image url taken from "c_imgurl".
	 */
	@SuppressLint("NewApi")
	public static ArrayList<Ads> getAds(String json) {
		ArrayList<Ads> adss = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONObject(json)
					.getJSONArray("list_activity");
			 for (int i = 0; i < jsonArray.length(); i++) {
				 Ads ads = new Ads();
					JSONObject object = (JSONObject) jsonArray.get(i);
					ads.setContent(object.getString("content"));
					ads.setId(object.getString("id"));
					ads.setIs_open(object.getString("is_open"));
					ads.setImgurl(object.getString("imgurl"));
					ads.setTitle(object.getString("title"));
					ads.setCimgurl(object.getString("c_imgurl"));
					adss.add(ads);
				}
			 return adss;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adss;
	}

	// 根据公共部分获取相应的帖子
	@SuppressLint("UseValueOf")
	public static List<Task> getTask(String json) {
		// Builds one Task per element of "list". The poster's sex, badge, avatar, nickname and
		// user id come from the nested "users" object rather than from the task's own fields. A
		// JSONException ends the loop and returns the tasks built so far.
		List<Task> list = new ArrayList<Task>();
		JSONArray array = null;
		try {
			array = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				Task message = new Task();
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				// Sex "0" selects the sex1 drawable and any other value sex0. The other user
				// parsers in this class use the same mapping.
				if (jsonObject.getJSONObject("users").getString("sex")
						.equals("0")) {
					message.setSeximg(R.drawable.sex1);
				} else {
					message.setSeximg(R.drawable.sex0);
				}
				// Identify "0" shows the transparent drawable (no badge). Any other value shows
				// the renzheng drawable.
				if (jsonObject.getJSONObject("users").getString("identify")
						.equals("0")) {
					message.setIdentify(R.drawable.touming);
				} else {
					message.setIdentify(R.drawable.renzheng);
				}
				message.setSex(jsonObject.getJSONObject("users").getString(
						"sex"));
				message.setHeadimg(jsonObject.getJSONObject("users").getString(
						"headimgurl"));
				message.setNickname(jsonObject.getJSONObject("users").getString(
						"nickname"));
				message.setId(jsonObject.getString("id"));
				switch (jsonObject.getInt("status")) {
				case 1:
					message.setStatus("未解决");
					message.setTextcolor(R.color.red);
					break;
				case 2:
					message.setStatus("已解决");
					message.setTextcolor(R.color.gray);
					break;
				case 3:
					message.setStatus("已结束");
					message.setTextcolor(R.color.gray);
					break;
				}
				message.setMessagecount("");
				message.setReview_count(jsonObject.getInt("review_count"));
				switch (jsonObject.getInt("ttype")) {
				// ttype 0 is shown exactly like 1, as a help request (求助).
				case 0:
					message.setType("求助");
					message.setTtype(R.drawable.qiuzhucorner);
					break;
				case 1:
					message.setType("求助");
					message.setTtype(R.drawable.qiuzhucorner);
					break;
				case 2:
					message.setType("二手");
					message.setTtype(R.drawable.ershoucorner);
					break;
				case 3:
					message.setType("相亲");
					message.setTtype(R.drawable.xiangqincorner);
					break;
				}
				message.setMessagenews(jsonObject.getString("msg_news"));
				message.setCommunity_id(jsonObject.getString("community_id"));
				message.setContent(jsonObject.getString("content"));
				message.setCreatetime(jsonObject.getString("createtime"));
				message.setTitle(jsonObject.getString("title"));
				message.setRefreshtime(jsonObject.getString("refreshtime"));
				// The level matches either the server code "2" or the value R.drawable.hurry,
				// which is the form in which getJson writes a task's level. getInt runs first, so
				// a non-numeric level throws JSONException.
				if (jsonObject.getInt("level") == R.drawable.hurry
						|| jsonObject.getString("level").equals("2")) {
					message.setLevel(R.drawable.hurry);
					message.setLevelflagsize(15);
				} else {
					message.setLevel(R.drawable.touming);
					message.setLevelflagsize(1);
				}
				if (jsonObject.getString("money") == null
						|| jsonObject.getString("money").equals("")
						|| jsonObject.getString("money").equals("0")
						|| jsonObject.getString("money").equals("null")
						|| jsonObject.getString("money").equals("0.0")) {
					message.setMoneyflag(R.drawable.touming);
				} else {
					message.setMoneyflag(R.drawable.money);
				}
				// "", "0.0" and "null" become "0" because new Double("") throws NumberFormatException,
				// which this method does not catch. The displayed text comes from getDouble, with
				// the same truncation as elsewhere: 25000 gives "2万元".
				String money = jsonObject.getString("money");
				if (money.equals("") || money.equals("0.0") || money.equals("null")) {
					money = "0";
				}
				double d = new Double(money);
				if (d > 0 && d < 10000) {
					message.setMoney(((int) jsonObject.getDouble("money"))
							+ "元");
				} else if (d >= 10000) {
					message.setMoney(((int) (jsonObject.getDouble("money") / 10000))
							+ "万元");
				} else {
					message.setMoney("");
				}
				// The stored user id is the poster's id from "users", not a task-level user_id
				// key.
				message.setUser_id(jsonObject.getJSONObject("users").getString(
						"id"));
				message.setImgurl(jsonObject.getString("imgurl"));
				message.setId(jsonObject.getString("id"));
				message.setIsdisplay(jsonObject.getString("is_display"));
				list.add(message);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Keeps only the times, the title and the raw money string for each "list_task" element. Empty
	 * or "null" money is replaced by "0" so the amount is never blank.
	 */
	@SuppressLint("UseValueOf")
	public static List<Task> getMoneyTask(String json) {
		List<Task> list = new ArrayList<Task>();
		JSONArray array = null;
		try {
			array = new JSONObject(json).getJSONArray("list_task");
			for (int i = 0; i < array.length(); i++) {
				Task message = new Task();
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				message.setCreatetime(jsonObject.getString("createtime"));
				message.setTitle(jsonObject.getString("title"));
				message.setRefreshtime(jsonObject.getString("refreshtime"));
				String money = jsonObject.getString("money");
				if (money.equals("") || money.equals("null")) {
					money = "0";
				}
				message.setMoney(money);
				list.add(message);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Builds one account-record row per "list_task" element: the time without its seconds, the
	 * cents part, and a signed whole amount. The sign, the title and the colour all come from a
	 * status code from 0 to 7.
	 */
	@SuppressLint("UseValueOf")
	public static List<Zichan> getMoneyList(String json) {
		List<Zichan> list = new ArrayList<Zichan>();
		JSONArray array = null;
		try {
			array = new JSONObject(json).getJSONArray("list_task");
			for (int i = 0; i < array.length(); i++) {
				Zichan message = new Zichan();
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				// Dropping the last three characters turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd
				// HH:mm".
				message.setTime(jsonObject.getString("createtime").substring(0,
						jsonObject.getString("createtime").length() - 3));
				String money = jsonObject.getString("money");
				if (!money.equals("") && money.equals("null")) {
				}
				DecimalFormat df = new DecimalFormat("0.00");

				// Formatting with "0.00" and keeping the final two characters yields the cents:
				// 12.5 becomes "12.50" and then "50".
				message.setTinymoney(df
						.format(jsonObject.getDouble("money"))
						.substring(
								df.format(jsonObject.getDouble("money"))
										.length() - 2));
				// getInt truncates the amount, so 12.5 with status 1 shows "+12". Statuses 0, 3, 5
				// and 6 are expenses shown with "-" in black. Statuses 1, 2, 4 and 7 are incomes
				// shown with "+" in orange. Any other status leaves the title, colour and money
				// unset.
				switch (jsonObject.getInt("status")) {
				case 0:
					message.setTitle("赏金支出");
					message.setColor(R.color.black);
					message.setMoney("-" + jsonObject.getInt("money"));
					break;
				case 1:
					message.setTitle("赏金收入");
					message.setColor(R.color.orange);
					message.setMoney("+" + jsonObject.getInt("money"));
					break;
				case 2:
					message.setTitle("个人充值");
					message.setColor(R.color.orange);
					message.setMoney("+" + jsonObject.getInt("money"));
					break;
				case 3:
					message.setTitle("赏金追加");
					message.setColor(R.color.black);
					message.setMoney("-" + jsonObject.getInt("money"));
					break;
				case 4:
					message.setTitle("赏金返还");
					message.setColor(R.color.orange);
					message.setMoney("+" + jsonObject.getInt("money"));
					break;
				case 5:
					message.setTitle("个人提现");
					message.setColor(R.color.black);
					message.setMoney("-" + jsonObject.getInt("money"));
					break;
				case 6:
					message.setTitle("修理支出");
					message.setColor(R.color.black);
					message.setMoney("-" + jsonObject.getInt("money"));
					break;
				case 7:
					message.setTitle("修理收入");
					message.setColor(R.color.orange);
					message.setMoney("+" + jsonObject.getInt("money"));
					break;
				}

				list.add(message);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Reads the flat task layout that getJson writes, with keys such as status, ttype, msg_count,
	 * headimg, nickname, level and money, and rebuilds Task objects from it. A string produced by
	 * getJson can therefore be parsed back here. Unlike most parsers in this class it returns null
	 * on a JSONException, so callers must check for null.
	 */
	@SuppressLint("UseValueOf")
	public static List<Task> getTTask(String json) {
		List<Task> list = new ArrayList<Task>();
		JSONArray array = null;
		try {
			array = new JSONObject(json).getJSONArray("list_task");
			for (int i = 0; i < array.length(); i++) {
				Task message = new Task();
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				message.setId(jsonObject.getString("id"));
				switch (jsonObject.getInt("status")) {
				case 1:
					message.setStatus("未解决");
					message.setTextcolor(R.color.red);
					break;
				case 2:
					message.setStatus("已解决");
					message.setTextcolor(R.color.gray);
					break;
				case 3:
					message.setStatus("已结束");
					message.setTextcolor(R.color.gray);
					break;
				}
				message.setReview_count(jsonObject.getInt("review_count"));
				// ttype is compared as a string; getString converts the integer that getJson
				// writes into text such as "1". Anything other than "1", "2" or "3" falls back to
				// a help request.
				if (jsonObject.getString("ttype") == null) {
					message.setType("求助");
					message.setTtype(R.drawable.qiuzhucorner);
				} else {
					switch (jsonObject.getString("ttype")) {
					case "1":
						message.setType("求助");
						message.setTtype(R.drawable.qiuzhucorner);
						break;
					case "2":
						message.setType("二手");
						message.setTtype(R.drawable.ershoucorner);
						break;
					case "3":
						message.setType("相亲");
						message.setTtype(R.drawable.xiangqincorner);
						break;
					default:
						message.setType("求助");
						message.setTtype(R.drawable.qiuzhucorner);
						break;
					}
				}
				// An empty, "0" or "null" unread count hides both the count and its dot. Any other
				// value shows the count text with the img_point drawable.
				if (jsonObject.getString("msg_count").equals("")
						|| jsonObject.getString("msg_count").equals("0")
						|| jsonObject.getString("msg_count").equals("null")) {
					message.setMessagecount("");
					message.setPoint(R.drawable.touming);
				} else {
					message.setMessagecount(""
							+ jsonObject.getString("msg_count"));
					message.setPoint(R.drawable.img_point);
				}
				message.setUser_id(jsonObject.getString("user_id"));
				message.setHeadimg(jsonObject.getString("headimg"));
				message.setNickname(jsonObject.getString("nickname"));
				if (jsonObject.getString("sex").equals("0")) {
					message.setSeximg(R.drawable.sex1);
				} else {
					message.setSeximg(R.drawable.sex0);
				}
				if (jsonObject.getString("identify").equals("0")) {
					message.setIdentify(R.drawable.touming);
				} else {
					message.setIdentify(R.drawable.touming);
				}
				message.setSex(jsonObject.getString("sex"));
				message.setTitle(jsonObject.getString("title"));
				message.setRefreshtime(jsonObject.getString("refreshtime"));
				// getJson stores the level as the Task holds it, so the urgent case is recognised
				// by comparing it with R.drawable.hurry rather than with the server code 2.
				if (jsonObject.getInt("level") == R.drawable.hurry) {
					message.setLevel(R.drawable.hurry);
					message.setLevelflagsize(15);
				} else {
					message.setLevel(R.drawable.touming);
					message.setLevelflagsize(1);
				}
				// Money is kept as the raw string, so text already formatted by another parser,
				// such as "2万元", passes through unchanged. Only empty, "0" and "0.0" clear it and
				// hide the icon.
				if (jsonObject.getString("money") == null
						|| jsonObject.getString("money").equals("")
						|| jsonObject.getString("money").equals("0")
						|| jsonObject.getString("money").equals("0.0")) {
					message.setMoneyflag(R.drawable.touming);
					message.setMoney("");
				} else {
					message.setMoneyflag(R.drawable.money);
					message.setMoney(jsonObject.getString("money"));
				}
				message.setImgurl(jsonObject.getString("imgurl"));
				message.setId(jsonObject.getString("id"));
				message.setIsdisplay(jsonObject.getString("is_display"));
				list.add(message);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds nearby-task rows from "list_task" and puts the community name ("cname") into the
	 * community id field. Unknown ttype values fall back to a help request.
	 */
	public static List<Task> getNear(String json) {
		List<Task> list = new ArrayList<Task>();
		JSONArray array = null;
		JSONObject jsonObject;
		try {
			array = new JSONObject(json).getJSONArray("list_task");
			for (int i = 0; i < array.length(); i++) {
				Task message = new Task();
				String objstring = array.get(i).toString();
				jsonObject = new JSONObject(objstring);
				switch (jsonObject.getInt("status")) {
				case 1:
					message.setStatus("未解决");
					message.setTextcolor(R.color.red);
					break;
				case 2:
					message.setStatus("已解决");
					message.setTextcolor(R.color.gray);
					break;
				case 3:
					message.setStatus("已结束");
					message.setTextcolor(R.color.gray);
					break;
				}
				switch (jsonObject.getInt("ttype")) {
				case 1:
					message.setType("求助");
					message.setTtype(R.drawable.qiuzhucorner);
					break;
				case 2:
					message.setType("二手");
					message.setTtype(R.drawable.ershoucorner);
					break;
				case 3:
					message.setType("相亲");
					message.setTtype(R.drawable.xiangqincorner);
					break;
				default:
					message.setType("求助");
					message.setTtype(R.drawable.qiuzhucorner);
					break;
				}
				// Names longer than four characters are cut to four characters plus "...", so a
				// six-character name shows its first four characters followed by "...".
				if (jsonObject.getString("cname").length() > 4) {
					message.setCommunity_id(jsonObject.getString("cname")
							.substring(0, 4) + "...");
				} else {
					message.setCommunity_id(jsonObject.getString("cname"));
				}
				message.setCreatetime(jsonObject.getString("createtime"));
				message.setTitle(jsonObject.getString("title"));
				message.setRefreshtime(jsonObject.getString("refreshtime"));
				if (jsonObject.getInt("level") == 2) {
					message.setLevel(R.drawable.hurry);
					message.setLevelflagsize(15);
				} else {
					message.setLevel(R.drawable.touming);
					message.setLevelflagsize(1);
				}
				// optDouble with a default of 0 stops a missing or non-numeric money from throwing
				// here; such a task shows no money icon and an empty amount. The getDouble calls
				// below run only for positive amounts, which are numeric.
				if (jsonObject.optDouble("money", 0) > 0)
					message.setMoneyflag(R.drawable.money);
				else
					message.setMoneyflag(R.drawable.touming);
				double d = jsonObject.optDouble("money", 0);
				if (d > 0 && d < 10000) {
					message.setMoney(((int) jsonObject.getDouble("money"))
							+ "元");
				} else if (d >= 10000) {
					message.setMoney(((int) (jsonObject.getDouble("money") / 10000))
							+ "万元");
				} else {
					message.setMoney("");
				}
				message.setId(jsonObject.getString("id"));
				list.add(message);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Serialises tasks to a JSON string under "list_task", turning status and type labels back
	 * into numeric codes. A task whose status is none of the three labels gets no "status" key. A
	 * null status or type throws NullPointerException from the string switch. Level, identify and
	 * money are written as the Task holds them, so they may be R.drawable values or formatted text
	 * rather than server codes.
	 */
	public static String getJson(List<Task> messagelist) throws JSONException {
		JSONObject tasklist = new JSONObject();
		JSONArray messagearray = new JSONArray();
		for (int j = 0; j < messagelist.size(); j++) {
			JSONObject message = new JSONObject();
			switch (messagelist.get(j).getStatus()) {
			case "未解决":
				message.put("status", "1");
				break;
			case "已解决":
				message.put("status", "2");
				break;
			case "已结束":
				message.put("status", "3");
				break;
			}
			message.put("review_count", messagelist.get(j).getReview_count());
			String type = messagelist.get(j).getType();
			switch (type) {
			case "求助":
				message.put("ttype", 1);
				break;
			case "二手":
				message.put("ttype", 2);
				break;
			case "相亲":
				message.put("ttype", 3);
				break;

			// Unknown type labels are written as 1, the same code as 求助.
			default:
				message.put("ttype", 1);
				break;
			}
			message.put("msg_count", messagelist.get(j).getMessagecount());
			message.put("id", messagelist.get(j).getId());
			message.put("title", messagelist.get(j).getTitle());
			message.put("refreshtime", messagelist.get(j).getRefreshtime());
			message.put("level", messagelist.get(j).getLevel());
			message.put("money", messagelist.get(j).getMoney());
			message.put("imgurl", messagelist.get(j).getImgurl());
			message.put("user_id", messagelist.get(j).getUser_id());
			message.put("headimg", messagelist.get(j).getHeadimg());
			message.put("sex", messagelist.get(j).getSex());

			message.put("identify", messagelist.get(j).getIdentify());
			message.put("nickname", messagelist.get(j).getNickname());
			message.put("is_display", messagelist.get(j).getIsdisplay());

			messagearray.put(message);
		}
		tasklist.putOpt("list_task", messagearray);

		return tasklist.toString();
	}

	/**
	 * Builds one YouhuiQuan per "list" element, copying each value as a string. "des" goes to the
	 * description and "vtime" to the date field.
	 */
	public static ArrayList<YouhuiQuan> getShangjin(String json) {
		ArrayList<YouhuiQuan> yhqs = new ArrayList<YouhuiQuan>();
		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				YouhuiQuan yhq = new YouhuiQuan();
				String objstring = array.get(i).toString();
				JSONObject youhui = new JSONObject(objstring);
				yhq.setCreatetime(youhui.getString("createtime"));
				yhq.setId(youhui.getString("id"));
				yhq.setDiscribe(youhui.getString("des"));
				yhq.setS_user_id(youhui.getString("s_user_id"));
				yhq.setMoney(youhui.getString("money"));
				yhq.setUser_id(youhui.getString("user_id"));
				yhq.setUsed(youhui.getString("is_used"));

				yhq.setUse_time(youhui.getString("use_time"));
				yhq.setDate(youhui.getString("vtime"));
				yhq.setType(youhui.getString("type"));
				yhqs.add(yhq);
			}

			return yhqs;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return yhqs;
	}

	/**
	 * Loops over "users" but writes every element into the same User, so with several elements the
	 * last one's values win. The address comes from the first "list_community" element. If that
	 * array is missing or empty, the JSONException stops the filling and the partly filled User is
	 * returned, never null.
	 */
	public static User getMine(String json) {
		User user = new User();
		JSONObject object;

		try {
			object = new JSONObject(json);
			JSONArray array = object.getJSONArray("users");
			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();
				JSONObject users = new JSONObject(objstring);
				user.setSession_id(users.getString("session_id"));
				if (users.getString("sex").equals("0")) {
					user.setSeximg(R.drawable.sex1);
				} else {
					user.setSeximg(R.drawable.sex0);
				}
				// Only "1" marks the user as a worker. Any other value, including "0", does not.
				if (users.getString("fix_isworker").equals("1")) {
					user.setWorker(true);
				} else {
					user.setWorker(false);
				}
				user.setSex(users.getString("sex"));
				user.setFrozen_money(users.getString("frozen_money"));
				user.setRegistetime(users.getString("registetime"));
				user.setNickname(users.getString("nickname"));
				if (users.getInt("identify") == 0) {
					user.setIdentify(R.drawable.touming);
				} else {
					user.setIdentify(R.drawable.renzheng);
				}
				user.setOldaddress(users.getString("oldaddress"));
				user.setPassword(users.getString("password"));
				user.setCommunity_id(users.getString("community_id"));
				user.setCountry(users.getString("country"));
				user.setCity(users.getString("city"));
				user.setId(users.getString("id"));
				user.setCode(users.getString("code"));
				user.setOldtown(users.getString("oldtown"));
				user.setLastlogintime(users.getString("lastlogintime"));
				user.setEmail(users.getString("email"));
				user.setOldcity(users.getString("oldcity"));
				user.setAddress(object.getJSONArray("list_community")
						.getJSONObject(0).getString("address"));
				user.setMoney(users.getString("money"));
				Log.i("Main", "money-------->" + users.getString("money"));
				user.setProvince(users.getString("province"));
				user.setOldprovince(users.getString("oldprovince"));
				user.setTown(users.getString("town"));
				user.setHeadimgurl(users.getString("headimgurl"));
				user.setTelephone(users.getString("telephone"));
				user.setProfession(users.getString("profession"));
				user.setAge(users.getString("age_group"));
				user.setXingzuo(users.getString("constellation"));
				user.setToken(users.getString("token"));
			}
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * Reads the first element of "list" into a User. A missing key stops the parse at that setter
	 * and leaves the later fields unset, and the User is still returned.
	 */
	public static User getInfo(String json) {
		User user = new User();
		JSONObject users;
		try {
			JSONArray array = new JSONObject(json).getJSONArray("list");
			users = (JSONObject) array.get(0);
			user.setSession_id(users.getString("session_id"));
			if (users.getString("sex").equals("0")) {
				user.setSeximg(R.drawable.sex1);
			} else {
				user.setSeximg(R.drawable.sex0);
			}
			user.setSex(users.getString("sex"));
			user.setFrozen_money(users.getString("frozen_money"));
			user.setRegistetime(users.getString("registetime"));
			user.setNickname(users.getString("nickname"));
			if (users.getInt("identify") == 0) {
				user.setIdentify(R.drawable.touming);
			} else {
				user.setIdentify(R.drawable.renzheng);
			}
			user.setPassword(users.getString("password"));
			user.setCommunity_id(users.getString("community_id"));
			user.setId(users.getString("id"));
			user.setCode(users.getString("code"));
			user.setLastlogintime(users.getString("lastlogintime"));
			user.setMoney(users.getString("money"));
			user.setHeadimgurl(users.getString("headimgurl"));
			user.setTelephone(users.getString("telephone"));
			user.setProfession(users.getString("profession"));
			user.setAge(users.getString("age_group"));
			user.setXingzuo(users.getString("constellation"));
			user.setHobby(users.getString("hobby"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Builds one User per "list_task" element from its nested "users" object. identify is read
	 * with getInt, so a non-numeric value throws and the users built so far are returned.
	 */
	public static List<User> getNearUser(String json) {
		List<User> list = new ArrayList<User>();
		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list_task");
			for (int i = 0; i < array.length(); i++) {
				User user = new User();
				String objstring = array.get(i).toString();

				JSONObject usersjson = new JSONObject(objstring);
				JSONObject users = usersjson.getJSONObject("users");
				user.setNickname(users.getString("nickname"));
				if (users.getString("sex").equals("0")) {
					user.setSeximg(R.drawable.sex1);
				} else {
					user.setSeximg(R.drawable.sex0);
				}
				if (users.getInt("identify") == 0) {
					user.setIdentify(R.drawable.touming);
				} else {
					user.setIdentify(R.drawable.renzheng);
				}
				user.setId(users.getString("id"));
				user.setHeadimgurl(users.getString("headimgurl"));
				list.add(user);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one review per "list" element. The reviewer's name comes from the nested "users"
	 * object, and score and time are kept as strings.
	 */
	public static List<Pingjia> getPingjia(String json) {
		List<Pingjia> list = new ArrayList<Pingjia>();
		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				Pingjia pingjia = new Pingjia();
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				pingjia.setContent(jsonObject.getString("content"));
				pingjia.setScore(jsonObject.getString("score"));
				pingjia.setTime(jsonObject.getString("createtime"));
				pingjia.setName(jsonObject.getJSONObject("users").getString(
						"nickname"));
				list.add(pingjia);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Like getNearUser, but also keeps the sex string and the community id.
	 */
	public static List<User> getUser(String json) {
		List<User> list = new ArrayList<User>();
		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list_task");
			for (int i = 0; i < array.length(); i++) {
				User user = new User();
				String objstring = array.get(i).toString();
				JSONObject usersjson = new JSONObject(objstring);
				JSONObject users = usersjson.getJSONObject("users");
				if (users.getString("sex").equals("0")) {
					user.setSeximg(R.drawable.sex1);
				} else {
					user.setSeximg(R.drawable.sex0);
				}
				user.setSex(users.getString("sex"));
				user.setNickname(users.getString("nickname"));
				if (users.getInt("identify") == 0) {
					user.setIdentify(R.drawable.touming);
				} else {
					user.setIdentify(R.drawable.renzheng);
				}
				user.setCommunity_id(users.getString("community_id"));
				user.setId(users.getString("id"));
				user.setHeadimgurl(users.getString("headimgurl"));
				list.add(user);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Walks every "list_task" element into one Msg, so only the last element's values survive. An
	 * empty array returns a Msg on which this method set nothing. status is switched as a string,
	 * so a numeric 1 still matches case "1" because getString converts it.
	 */
	@SuppressLint("ResourceAsColor")
	public static Msg getMessage(String json) {
		Msg message = new Msg();
		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list_task");
			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();

				JSONObject jsonObject = new JSONObject(objstring);
				switch (jsonObject.getString("status")) {
				case "1":
					message.setStatus("未解决");
					message.setColor(R.color.red);
					break;
				case "2":
					message.setStatus("已解决");
					message.setColor(R.color.gray);
					break;
				case "3":
					message.setStatus("已结束");
					message.setColor(R.color.gray);
					break;
				}
				message.setReview_count(jsonObject.getString("review_count"));
				switch (jsonObject.getInt("ttype")) {
				case 1:
					message.setTtype(R.drawable.qiuzhucorner);
					message.setType("求助");
					break;
				case 2:
					message.setTtype(R.drawable.ershoucorner);
					message.setType("二手");
					break;
				case 3:
					message.setTtype(R.drawable.xiangqincorner);
					message.setType("相亲");
					break;
				}
				message.setCommunity_id(jsonObject.getString("community_id"));
				message.setCreatetime(jsonObject.getString("createtime"));
				message.setId(jsonObject.getString("id"));
				message.setContent(jsonObject.getString("content"));
				message.setTitle(jsonObject.getString("title"));
				message.setRefreshtime(jsonObject.getString("refreshtime"));
				message.setLevel(jsonObject.getString("level"));

				message.setMoney(jsonObject.getString("money"));
				message.setUser_id(jsonObject.getJSONObject("users").getString(
						"id"));
				message.setImgurl(jsonObject.getString("imgurl"));
			}
			return message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Reads the current user's row from the first "irank" element; a rank of "null" becomes 0. A
	 * rank that is not an integer makes parseInt throw NumberFormatException, which is not caught
	 * here. This row always uses the colour topa, which getPaiming never assigns.
	 */
	public static PaiMing getIrank(String json) {
		PaiMing paiMing = new PaiMing();
		JSONObject mine;
		try {
			mine = new JSONObject(json).getJSONArray("irank").getJSONObject(
					0);

			paiMing.setNickname(mine.getString("nickname"));
			if (mine.getString("rank").equals("null")) {
				paiMing.setLevel(0);
			} else {
				paiMing.setLevel(Integer.parseInt(mine.getString("rank")));
			}
			paiMing.setZjcount(mine.getString("best_count"));
			paiMing.setGxcount(mine.getString("thanks_count"));
			paiMing.setHeadimgurl(mine.getString("headimgurl"));
			paiMing.setUserid(mine.getString("id"));
			paiMing.setSex(mine.getString("sex"));
			if (mine.getString("identify").equals("1")) {
				paiMing.setIdentify(R.drawable.renzheng);
			} else {
				paiMing.setIdentify(R.drawable.touming);
			}
			paiMing.setColor(R.color.topa);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paiMing;
	}

	/**
	 * Ranks follow array order, so the element at index i gets level i + 1. Avatar, id, sex and
	 * badge come from each entry's nested "users" object, and every row gets a white background.
	 */
	public static List<PaiMing> getPaiming(String json) {
		List<PaiMing> paimings = new ArrayList<PaiMing>();
		JSONObject top;
		List<Integer> colors = new ArrayList<Integer>();

		colors.add(R.color.topb);
		colors.add(R.color.topc);
		colors.add(R.color.topd);
		colors.add(R.color.tope);
		colors.add(R.color.topf);
		colors.add(R.color.topg);
		try {
			JSONArray tops = new JSONObject(json).getJSONArray("list_top");
			for (int i = 0; i < tops.length(); i++) {
				PaiMing paiMing = new PaiMing();
				top = tops.getJSONObject(i);
				paiMing.setNickname(top.getJSONObject("users").getString(
						"nickname"));
				paiMing.setLevel(i + 1);
				paiMing.setZjcount(top.getString("best_count"));
				paiMing.setGxcount(top.getString("thanks_count"));
				paiMing.setHeadimgurl(top.getJSONObject("users").getString(
						"headimgurl"));
				paiMing.setUserid(top.getJSONObject("users").getString("id"));
				paiMing.setSex(top.getJSONObject("users").getString("sex"));
				if (top.getJSONObject("users").getString("identify")
						.equals("0")) {
					paiMing.setIdentify(R.drawable.touming);
				} else {
					paiMing.setIdentify(R.drawable.renzheng);
				}
				// The first six rows take the colours topb to topg in turn, and every later row
				// reuses topg. For example, the eighth entry has i = 7, which is above 5, so it
				// gets colors.get(5).
				if (i > 5) {
					paiMing.setColor(colors.get(5));
				} else {
					paiMing.setColor(colors.get(i));
				}
				paiMing.setBackcolor(R.color.white);
				paimings.add(paiMing);
			}
			return paimings;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paimings;
	}

	/**
	 * Copies each "list_task_review" element into the same Huifu, so the last one wins. ttype "1"
	 * marks a best answer (最佳, red, zj_flag) and "2" a thanks (感谢, blue, gx_flag). Anything else
	 * gets no label, white and the transparent drawable.
	 */
	@SuppressLint("ResourceAsColor")
	public static Huifu getHuifu(String json) {
		Huifu huifu = new Huifu();
		JSONObject jsonObject;
		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list_task_review");
			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();
				jsonObject = new JSONObject(objstring);
				huifu.setCommunity_id(jsonObject.getString("community_id"));
				huifu.setContent(jsonObject.getString("content"));
				huifu.setCreatetime(jsonObject.getString("createtime"));
				Log.i("Main", "time::::::" + jsonObject.getString("createtime"));
				huifu.setId(jsonObject.getString("id"));
				if (jsonObject.getString("ttype").equals("1")) {
					huifu.setTtype("最佳");
					huifu.setColor(R.color.red);
					huifu.setFlag(R.drawable.zj_flag);
				} else if (jsonObject.getString("ttype").equals("2")) {
					huifu.setTtype("感谢");
					huifu.setColor(R.color.blue);
					huifu.setFlag(R.drawable.gx_flag);
				} else {
					huifu.setTtype("");
					huifu.setColor(R.color.white);
					huifu.setFlag(R.drawable.touming);
				}
				huifu.setImgurl(jsonObject.getString("imgurl"));
				huifu.setReview_count(jsonObject.getString("review_count"));
				huifu.setTask_id(jsonObject.getString("task_id"));
				huifu.setUser_id(jsonObject.getString("user_id"));
			}
			return huifu;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return huifu;
	}

	/**
	 * Flattens every review of every task into one list, in task order and then review order. For
	 * example, two tasks holding two reviews and one review give three Huifu. getHuifuAname,
	 * getHuifuBname and getHuifucontent walk the same nesting in the same order, so element n of
	 * their results belongs to element n here.
	 */
	@SuppressLint("ResourceAsColor")
	public static List<Huifu> getHuifulist(String json) {
		List<Huifu> list = new ArrayList<Huifu>();
		JSONArray array;
		try {

			array = new JSONObject(json).getJSONArray("list_task");

			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();
				// A task without "list_taskreview" throws here and ends the whole parse, leaving
				// only the reviews collected from earlier tasks.
				JSONArray jarray = new JSONObject(objstring)
						.getJSONArray("list_taskreview");
				for (int j = 0; j < jarray.length(); j++) {
					String objstring2 = jarray.get(j).toString();
					JSONObject jsonObject2 = new JSONObject(objstring2);
					Huifu huifu = new Huifu();
					if (jsonObject2.getString("ttype").equals("1")) {
						huifu.setTtype("最佳");
						huifu.setColor(R.color.red);
						huifu.setFlag(R.drawable.zj_flag);
					} else if (jsonObject2.getString("ttype").equals("2")) {
						huifu.setTtype("感谢");
						huifu.setColor(R.color.blue);
						huifu.setFlag(R.drawable.gx_flag);
					} else {
						huifu.setTtype("");
						// Reviews without a best or thanks mark get the transparent colour, where
						// getHuifu uses white.
						huifu.setColor(R.color.transparent);
						huifu.setFlag(R.drawable.touming);
					}
					huifu.setCommunity_id(jsonObject2.getString("community_id"));
					huifu.setContent(jsonObject2.getString("content"));
					huifu.setCreatetime(jsonObject2.getString("createtime"));
					huifu.setId(jsonObject2.getString("id"));
					huifu.setImgurl(jsonObject2.getString("imgurl"));
					huifu.setReview_count(jsonObject2.getString("review_count"));
					if (jsonObject2.getJSONObject("users").getString("sex")
							.equals("0")) {
						huifu.setSex(R.drawable.sex1);
					} else {
						huifu.setSex(R.drawable.sex0);
					}
					huifu.setTask_id(jsonObject2.getString("task_id"));
					huifu.setUser_id(jsonObject2.getJSONObject("users").getString("id"));
					if (jsonObject2.getJSONObject("users").getString("identify")
							.equals("0")) {
						huifu.setIdentify(R.drawable.touming);
					} else {
						huifu.setIdentify(R.drawable.renzheng);
					}
					huifu.setHeadimgurl(jsonObject2.getJSONObject("users")
							.getString("headimgurl"));
					huifu.setNickname(jsonObject2.getJSONObject("users")
							.getString("nickname"));
					list.add(huifu);
				}

			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * For each review, in the order getHuifulist uses, collects the "to_users" nickname of every
	 * reply under "list_userreview". A review with no replies still adds an empty inner list,
	 * which keeps the indexes aligned.
	 */
	public static List<List<String>> getHuifuBname(String json) {
		List<List<String>> list = new ArrayList<>();
		JSONArray array;
		try {
			JSONObject object = new JSONObject(json);
			array = object.getJSONArray("list_task");

			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				JSONArray jarray = jsonObject.getJSONArray("list_taskreview");
				for (int j = 0; j < jarray.length(); j++) {
					String objstring2 = jarray.get(j).toString();
					JSONObject jsonObject2 = new JSONObject(objstring2);
					JSONArray jsonArray = jsonObject2
							.getJSONArray("list_userreview");
					List<String> list2 = new ArrayList<String>();

					for (int k = 0; k < jsonArray.length(); k++) {
						String objstring3 = jsonArray.get(k).toString();
						JSONObject jsonObject3 = new JSONObject(objstring3);
						list2.add(jsonObject3.getJSONObject("to_users")
								.getString("nickname"));
					}
					list.add(list2);
				}

			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one notice per "list_notice" element. Its createtime goes through getMesDateFormat,
	 * so it needs the two-character suffix that method drops, and ends up as "MM月dd日".
	 */
	public static List<XitongMessage> getXTMessage(String json) {
		List<XitongMessage> list = new ArrayList<XitongMessage>();
		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list_notice");
			for (int i = 0; i < array.length(); i++) {
				String mes = array.get(i).toString();
				JSONObject mess = new JSONObject(mes);
				XitongMessage message = new XitongMessage();
				message.setId(mess.getString("id"));
				message.setContent(mess.getString("content"));
				message.setTime(MessageTools.getMesDateFormat(mess
						.getString("createtime")));
				message.setTitle(mess.getString("title"));
				list.add(message);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same walk as getHuifuBname, but collects the nickname of each reply's author from "users".
	 */
	public static List<List<String>> getHuifuAname(String json) {
		List<List<String>> list = new ArrayList<>();
		JSONArray array;
		try {
			JSONObject object = new JSONObject(json);
			array = object.getJSONArray("list_task");

			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				JSONArray jarray = jsonObject.getJSONArray("list_taskreview");
				for (int j = 0; j < jarray.length(); j++) {
					String objstring2 = jarray.get(j).toString();
					JSONObject jsonObject2 = new JSONObject(objstring2);
					JSONArray jsonArray = jsonObject2
							.getJSONArray("list_userreview");
					List<String> list2 = new ArrayList<String>();

					for (int k = 0; k < jsonArray.length(); k++) {
						String objstring3 = jsonArray.get(k).toString();
						JSONObject jsonObject3 = new JSONObject(objstring3);
						list2.add(jsonObject3.getJSONObject("users")
								.getString("nickname"));
					}
					list.add(list2);
				}

			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one History per "list_task" element. Status "0" is treated the same as "1". The money
	 * icon is set only when the amount is above zero. A non-numeric money makes getDouble throw,
	 * and the rows built so far are returned.
	 */
	public static List<History> getHistory(String json) {
		List<History> list = new ArrayList<>();

		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list_task");

			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				History history = new History();
				history.setTitle(jsonObject.getString("title"));
				history.setId(jsonObject.getString("id"));
				history.setTime(jsonObject.getString("refreshtime"));
				history.setLeifeng(jsonObject.getString("good_count"));
				history.setMoney(jsonObject.getString("money"));
				if (jsonObject.getDouble("money") > 0) {
					history.setMoneyflag(R.drawable.money);
				}
				switch (jsonObject.getString("status")) {
				case "0":
					history.setStatus("未解决");
					history.setColor(R.color.red);
					break;
				case "1":
					history.setStatus("未解决");
					history.setColor(R.color.red);
					break;
				case "2":
					history.setStatus("已解决");
					history.setColor(R.color.black);
					break;
				case "3":
					history.setStatus("已结束");
					history.setColor(R.color.black);
					break;
				}
				list.add(history);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Like getHistory, but adds the poster's avatar, badge, nickname, sex drawable and id from
	 * "users". It sets no money icon and has no case for status "0", which leaves the status
	 * unset.
	 */
	public static List<History> gettrHistory(String json) {
		List<History> list = new ArrayList<>();

		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list_task");

			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				History history = new History();
				JSONObject user = jsonObject.getJSONObject("users");
				history.setHeadimgurl(user.getString("headimgurl"));
				if (user.getString("identify").equals("0")) {
					history.setIdentify(R.drawable.touming);
				} else {
					history.setIdentify(R.drawable.renzheng);
				}
				history.setNickname(user.getString("nickname"));
				if (user.getString("sex").equals("0")) {
					history.setSex(R.drawable.sex1);
				} else {
					history.setSex(R.drawable.sex0);
				}
				history.setUser_id(user.getString("id"));
				history.setId(jsonObject.getString("id"));
				history.setTitle(jsonObject.getString("title"));
				history.setTime(jsonObject.getString("refreshtime"));
				history.setLeifeng(jsonObject.getString("good_count"));
				history.setMoney(jsonObject.getString("money"));
				switch (jsonObject.getString("status")) {
				case "1":
					history.setStatus("未解决");
					history.setColor(R.color.red);
					break;
				case "2":
					history.setStatus("已解决");
					history.setColor(R.color.black);
					break;
				case "3":
					history.setStatus("已结束");
					history.setColor(R.color.black);
					break;
				}
				list.add(history);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Same walk as getHuifuBname, collecting the text of each reply so that it lines up with the
	 * two nickname lists.
	 */
	public static List<List<String>> getHuifucontent(String json) {
		List<List<String>> list = new ArrayList<>();
		JSONArray array;
		try {
			JSONObject object = new JSONObject(json);
			array = object.getJSONArray("list_task");

			for (int i = 0; i < array.length(); i++) {
				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				JSONArray jarray = jsonObject.getJSONArray("list_taskreview");
				for (int j = 0; j < jarray.length(); j++) {
					String objstring2 = jarray.get(j).toString();
					JSONObject jsonObject2 = new JSONObject(objstring2);
					JSONArray jsonArray = jsonObject2
							.getJSONArray("list_userreview");
					List<String> list2 = new ArrayList<String>();

					for (int k = 0; k < jsonArray.length(); k++) {
						String objstring3 = jsonArray.get(k).toString();
						JSONObject jsonObject3 = new JSONObject(objstring3);
						list2.add(jsonObject3.getString("content"));
					}
					list.add(list2);
				}

			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 获取内部回复
	public static ListUserReview getUserReview(String json) {
		// Copies every "list_user_review" element into one ListUserReview, so the last element's
		// values are the ones returned.
		ListUserReview review = new ListUserReview();
		JSONArray array;
		try {
			array = new JSONObject(json).getJSONArray("list_user_review");
			for (int i = 0; i < array.length(); i++) {

				String objstring = array.get(i).toString();
				JSONObject jsonObject = new JSONObject(objstring);
				review.setCreatetime(jsonObject.getString("createtime"));
				review.setTo_user_id(jsonObject.getString("to_user_id"));
				review.setContent(jsonObject.getString("content"));
				review.setId(jsonObject.getString("id"));
				review.setTask_review_id(jsonObject.getString("task_review_id"));
				review.setTask_id(jsonObject.getString("task_id"));
				review.setUser_id(jsonObject.getString("user_id"));
				review.setCommunity_id(jsonObject.getString("community_id"));
			}
			return review;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return review;
	}

	/**
	 * Reads the file path + userid + "lists.txt" when external storage is mounted. It returns an
	 * empty string when storage is not mounted or the file cannot be opened. If reading fails
	 * midway, it returns the text read up to that point.
	 */
	public static String Input(String path, String userid) {
		String result = "";
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			String fileName = path + userid + "lists.txt";
			try {
				BufferedReader br = new BufferedReader(new FileReader(fileName));
				String readline = "";
				// readLine strips line terminators and the lines are joined with no separator, so
				// the trailing "\r\n" that Output appends does not appear in the result.
				while ((readline = br.readLine()) != null) {
					result = result + readline;
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Writes jsonstr followed by "\r\n" to path + id + "lists.txt", replacing any earlier content,
	 * and does nothing when external storage is not mounted. The bytes use the platform default
	 * charset, the same one the FileReader in Input decodes with.
	 */
	public static void Output(String path, String jsonstr, String id)
			throws Exception {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file2 = new File(path);
			file2.mkdirs();
			// mkdirs creates the path itself and the file name is made by plain concatenation, so
			// the path must end with a separator for the file to land inside that directory.
			String fileName = path + id + "lists.txt";
			try {
				FileOutputStream b = new FileOutputStream(fileName);
				byte[] bytes = jsonstr.getBytes();
				b.write(bytes);
				b.write("\r\n".getBytes());
				b.flush();
				b.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one Fixtype per "list" element, copying id, name, image url, open flag and creation
	 * time as strings.
	 */
	public static List<Fixtype> getFixtypes(String decode) {
		List<Fixtype> list = new ArrayList<>();
		JSONArray array;
		try {
			array = new JSONObject(decode).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject fix = array.getJSONObject(i);
				Fixtype fixtype = new Fixtype();
				fixtype.setCreatetime(fix.getString("createtime"));
				fixtype.setId(fix.getString("id"));
				fixtype.setImgurl(fix.getString("imgurl"));
				fixtype.setIsopen(fix.getString("is_open"));
				fixtype.setName(fix.getString("name"));
				list.add(fixtype);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Builds one PhoneCopyBean per "list" element. "name" goes to the title and "desc" to the
	 * content.
	 */
	public static List<PhoneCopyBean> getFixcontent(String decode) {
		List<PhoneCopyBean> list = new ArrayList<>();
		JSONArray array;
		try {
			array = new JSONObject(decode).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject fix = array.getJSONObject(i);
				PhoneCopyBean fixtype = new PhoneCopyBean();
				fixtype.setCreatetime(fix.getString("createtime"));
				fixtype.setId(fix.getString("id"));
				fixtype.setContent(fix.getString("desc"));
				fixtype.setTitle(fix.getString("name"));
				fixtype.setMoney(fix.getString("money"));
				fixtype.setIs_open(fix.getString("is_open"));
				fixtype.setFix_pro_id(fix.getString("fix_pro_id"));
				list.add(fixtype);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Builds one Order per "list" element with its price, role, state and list price. catch
	 * (Exception) also catches the NumberFormatException from the price sum and any runtime
	 * failure, and returns the orders built before it. The list is created before parsing starts,
	 * so the result is not null.
	 */
	public static List<Order> getOrder(String decode) {
		ArrayList<Order> orders = null;
		try {
			orders = new ArrayList<Order>();

			JSONArray orders_json = new JSONObject(decode).getJSONArray("list");

			for (int i = 0; i < orders_json.length(); i++) {
				Order order = new Order();
				JSONObject order_json = orders_json.getJSONObject(i);

				order.setAddress(orders_json.getJSONObject(i).getString(
						"address"));
				order.setId(order_json.getString("id"));
				// money and add_money use "-1" or "null" for no value. With both present, 80 and
				// 20 give "100". With the base only, the result is "80". With the addition only,
				// 30 gives "30". With neither, the result is 面议. The sum uses parseInt, so a
				// decimal such as "80.5" throws.
				boolean equals = order_json.getString("money").equals("-1");
				// 设置金额
				if (!equals && !order_json.getString("money").equals("null")) {
					if (order_json.getString("add_money").equals("-1")
							|| order_json.getString("add_money").equals("null")) {
						order.setMoney(order_json.getString("money"));
					} else {
						String addmon = order_json.getString("add_money");
						String mon = order_json.getString("money");
						order.setMoney(Integer.parseInt(mon)
								+ Integer.parseInt(addmon) + "");
					}
				} else {
					if (order_json.getString("add_money").equals("-1")
							|| order_json.getString("add_money").equals("null")) {
						order.setMoney("面议");
					} else {
						order.setMoney(order_json.getString("add_money"));
					}

				}

				// 设置订单生效时间
				order.setOrdertime(order_json.getString("order_time"));
				// 设置用户身份以及头像
				if (order_json.getJSONObject("release_user").getString("id")
						.equals(AppConstant.userID)) {
					order.setPeople("我是邻居");
					order.setHeadimgurl(order_json.getJSONObject("accp_user")
							.getString("headimgurl"));
				} else {
					order.setPeople("我是师傅");
					order.setHeadimgurl(order_json
							.getJSONObject("release_user").getString(
									"headimgurl"));
				}
				// 设置订单状态
				switch (order_json.getString("state")) {
				case "0":
					order.setState("待抢单");
					break;
				case "1":
					order.setState("待定价");
					break;
				case "2":
					order.setState("待支付");
					break;
				case "3":
					order.setState("已完成");
					break;
				case "4":
					order.setState("已关闭");
					break;
				default:
					break;
				}

				order.setTitle(order_json.getJSONObject("fixProItem").getString(
						"name"));
				order.setFix_pro_id(orders_json.getJSONObject(i).getString(
						"fix_pro_id"));
				order.setFix_pro_item_id(orders_json.getJSONObject(i).getString(
						"fix_pro_item_id"));
				order.setCommunity_id(order_json.getString("community_id"));
				order.setOrder_des(order_json.getJSONObject("fixProItem")
						.getString("desc"));

				// 设置原价
				String yuanjia = order_json.getJSONObject("fixProItem")
						.getString("money");
				// A list price of "-1" or an empty value shows 面议. Any other value gets 元
				// appended, so "50" becomes "50元".
				if (yuanjia.equals("-1") || TextUtils.isEmpty(yuanjia)) {
					order.setYuanjia("面议");
				} else {
					order.setYuanjia(yuanjia + "元");
				}

				orders.add(order);
			}

			return orders;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}

	/**
	 * Builds waiting orders from "list", using "addr_name" as the address, the releasing user's
	 * avatar and the fixProject name as the type. money "-1" becomes 面议, and other values get 元
	 * appended, so "60" becomes "60元". Any exception returns the orders built so far.
	 */
	public static List<Order> getWaitingOrder(String decode) {
		ArrayList<Order> orders = null;
		try {
			orders = new ArrayList<Order>();
			JSONArray orders_json = new JSONObject(decode).getJSONArray("list");
			for (int i = 0; i < orders_json.length(); i++) {
				Order order = new Order();
				order.setAddress(orders_json.getJSONObject(i).getString(
						"addr_name"));
				order.setHeadimgurl(orders_json.getJSONObject(i)
						.getJSONObject("release_user").getString("headimgurl"));

				order.setId(orders_json.getJSONObject(i).getString("id"));
				if (orders_json.getJSONObject(i).getString("money")
						.equals("-1")) {
					order.setMoney("面议");
				} else {
					order.setMoney(orders_json.getJSONObject(i).getString(
							"money")
							+ "元");
				}

				order.setCreatetime(orders_json.getJSONObject(i).getString(
						"createtime"));
				order.setOrdertime(orders_json.getJSONObject(i).getString(
						"order_time"));
				order.setTitle(orders_json.getJSONObject(i)
						.getJSONObject("fixProItem").getString("name"));
				order.setType(orders_json.getJSONObject(i)
						.getJSONObject("fixProject").getString("name"));
				orders.add(order);
			}
			return orders;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}
}
