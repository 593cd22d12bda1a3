/*
 * Static helpers shared across screens: a toast, an update prompt, a blocking re-login over a
 * fresh socket, input validators, a merge of server-renamed community entries, fixed option lists,
 * a gallery path lookup and a two-pass box blur. The update prompt keeps its pending download
 * address and its open-dialog flag in static fields. showUpdateDialog records the address, and
 * updateApp reopens the prompt on the current activity for as long as that address remains set.
 */
package com.m3.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.m3.constant.AppConstant;
import com.m3.socketblock.Const;

public class Tool {

	/** 服务器要求更新时给出的下载地址，用户选择“以后再说”后保留 */
	private static String updatePath;
	/**
	 * Guards against stacking prompts; both buttons reset it, and setCancelable(false) means the
	 * dialog closes only through one of them.
	 */
	private static boolean updateShowing = false;

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 有未安装的新版本时，在当前界面再次提示更新。
	 */
	public static void updateApp() {
		Activity activity = AppConstant.s_context;
		if (updatePath != null && activity != null && !activity.isFinishing()) {
			showUpdateDialog(activity, updatePath);
		}
	}

	/**
	 * 提示下载新版本：确定后用浏览器打开下载地址。
	 */
	public static void showUpdateDialog(final Context context, final String path) {
		// Stored before the guard, so a call made while a prompt is already open still updates the
		// address that updateApp will reuse.
		updatePath = path;
		if (updateShowing) {
			return;
		}
		updateShowing = true;
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本，请更新后使用")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateShowing = false;
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateShowing = false;
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	/**
	 * 用保存的账号重新登录（会话过期时）。另开一条连接同步等待8001的回复，
	 * 成功则更新用户ID、TOKEN和小区；没有保存的账号或登录失败返回false。
	 */
	public static boolean doLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String name = sp.getString("NAME", "");
		String pass = sp.getString("PASSWORD", "");
		// Requires the saved ISCHECK flag as well as a non-empty name and password; the defaults
		// make any missing entry fail this check.
		if (!sp.getBoolean("ISCHECK", false) || name.equals("") || pass.equals("")) {
			return false;
		}
		// The connect and read calls block, so on Android this method must run off the main
		// thread.
		Socket socket = new Socket();
		try {
			JSONObject req = new JSONObject();
			req.put("type", "101");
			req.put("command", "8001");
			req.put("object", Base64.encode(StringFactory.connStr_Login(name, pass, getVersion(context), context)));
			socket.connect(new InetSocketAddress(AppConstant.HOST, AppConstant.PORT), Const.SOCKET_TIMEOUT);
			socket.setSoTimeout(Const.SOCKET_READ_TIMEOUT);
			OutputStream out = socket.getOutputStream();
			// Each message is framed by appending AppConstant.conn, and the reply is read until it
			// ends with the same marker.
			out.write((req.toString() + AppConstant.conn).getBytes());
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			String reply = "";
			while (!reply.endsWith(AppConstant.conn) && (n = in.read(b)) != -1) {
				buf.write(b, 0, n);
				// The reply is rebuilt from the whole buffer after every read, so a character
				// split across two reads is decoded once it is complete.
				reply = buf.toString();
			}
			// The stream ended before the marker arrived, so the reply is incomplete.
			if (!reply.endsWith(AppConstant.conn)) {
				return false;
			}
			// Strips the marker, parses the JSON and Base64-decodes its object field to get the
			// login result body.
			String body = Base64.decode(new JSONObject(reply.substring(0, reply.length() - AppConstant.conn.length())).getString("object"));
			if (!StringFactory.judgeResult(body)) {
				return false;
			}
			AppConstant.userID = StringFactory.getuserID(body);
			AppConstant.userTOKEN = StringFactory.getuserTOKEN(body);
			AppConstant.communityID = new JSONObject(body).getJSONArray("list").getJSONObject(0).getString("community_id");
			AppConstant.PHONE = name;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Runs on every path, including early returns and exceptions.
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 11位手机号 */
	public static boolean isMobileNum(String mobiles) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits; null returns false.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 6-18位数字或字母 */
	public static boolean isPassword(String password) {
		return password != null && Pattern.matches("^[A-Za-z0-9]{6,18}$", password);
	}

	public static boolean checkEqual(String str1, String str2) {
		// Returns false when str1 is null; a null str2 also gives false through equals.
		return str1 != null && str1.equals(str2);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
	}

	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 服务器返回的小区名单 str（“名称;距离,名称;距离,…”，与发送时一一对应）换掉原来的名称和距离。
	 * 返回新的列表，键 "names" 与 "distance"；str 为空或条数不符时保留原列表。
	 */
	public static Map<String, ArrayList<String>> namesPick(List<String> names, List<String> distance, String str) {
		// Works on copies, so the caller's lists are never modified.
		ArrayList<String> newNames = new ArrayList<String>(names);
		ArrayList<String> newDistance = new ArrayList<String>(distance);
		if (str != null && !str.equals("")) {
			String[] items = str.split(",");
			// A count mismatch leaves both copies unchanged. For example, two names and the text
			// "A;1.2km,B;300m" give names [A, B] and distance [1.2km, 300m].
			if (items.length == names.size()) {
				for (int i = 0; i < items.length; i++) {
					// lastIndexOf keeps any ';' inside a name, and p > 0 skips an entry that has
					// no ';' or starts with one.
					int p = items[i].lastIndexOf(";");
					if (p > 0) {
						newNames.set(i, items[i].substring(0, p));
						newDistance.set(i, items[i].substring(p + 1));
					}
				}
			}
		}
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		map.put("names", newNames);
		map.put("distance", newDistance);
		return map;
	}

	/** 年龄段，下标即上传的值 */
	public static ArrayList<String> getAge() {
		return new ArrayList<String>(Arrays.asList("50后", "60后", "70后", "80后", "90后", "00后", "10后"));
	}

	/** 星座，下标即上传的值 */
	public static ArrayList<String> getXingzuo() {
		return new ArrayList<String>(Arrays.asList("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
				"天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"));
	}

	/** 职业，下标即上传的值；“其他行业”为13 */
	public static ArrayList<String> getJob() {
		return new ArrayList<String>(Arrays.asList("IT互联网", "金融", "教育", "医疗", "房地产", "制造业", "餐饮",
				"零售", "物流", "政府机关", "媒体", "学生", "自由职业"));
	}

	/** 爱好，下标即上传的值，顺序不能变 */
	public static ArrayList<String> getAihao() {
		return new ArrayList<String>(Arrays.asList("运动", "音乐", "电影", "读书", "旅游", "美食", "摄影", "游戏",
				"宠物", "购物", "棋牌", "钓鱼", "书法", "绘画", "舞蹈", "园艺"));
	}

	/** 相册返回的Uri对应的文件路径 */
	public static String getImageAbsolutePath(Activity context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		// A null cursor or an empty result falls back to the URI's own path.
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return uri.getPath();
		} finally {
			cursor.close();
		}
	}

	/** 模糊图片（方框模糊，横竖各一遍） */
	public static Bitmap blurBitmap(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// Works in place only when allowed and the input is mutable; otherwise it blurs a mutable
		// ARGB_8888 copy.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// A horizontal pass followed by a vertical pass averages a (2r+1) by (2r+1) square, apart
		// from rounding after each pass.
		blurPass(pix, w, h, radius, true);
		blurPass(pix, w, h, radius, false);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void blurPass(int[] pix, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		// Each line is averaged into out and written back only when it is finished, so every
		// average reads unblurred values from that line.
		int[] out = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so fewer pixels are averaged there; with r =
				// 2, position 0 averages positions 0 to 2, so n = 3.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = pix[horizontal ? l * w + k : k * w + l];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[i] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
			for (int i = 0; i < len; i++) {
				pix[horizontal ? l * w + i : i * w + l] = out[i];
			}
		}
	}
}
