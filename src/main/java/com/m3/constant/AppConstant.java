/*
 * Keeps process-wide static state that every screen reads and writes. It holds the server address,
 * the message terminator, the connection flag, the logged-in user and location, and values handed
 * between the task, payment and coupon screens. The fields are plain public statics with no
 * locking; only isConnect is volatile.
 */
package com.m3.constant;

import android.app.Activity;

/**
 * 全局常量与运行时状态：服务器地址、报文结束符、登录用户与各界面之间传递的数据。
 */
public class AppConstant {

	/** 服务器地址与端口（本机的服务器；测试或启动器可改） */
	public static String HOST = "127.0.0.1";
	/**
	 * Port for the socket messages; HttpUtils_login reaches the same HOST on its own HTTP_PORT.
	 */
	public static int PORT = 9123;
	/** 每条报文的结束符，固定5个字符 */
	public static final String conn = "$end$";
	/** 与服务器的连接状态，由网络线程写、发送线程读 */
	public static volatile boolean isConnect = false;
	/** 最近一次发送的报文 */
	public static byte[] socketbytes;

	/** 当前界面 */
	public static Activity s_context;
	/** 登录超时，登录页提示 */
	public static boolean timeover = false;
	/** 渠道：0 炫动,1 应用宝,2 百度,3 360,4 PP,5 华为,6 小米,7 豌豆荚 */
	public static int APP_PLAT = 0;

	/** 登录用户 */
	public static String userID = "";
	/**
	 * userID and userTOKEN start empty and are sent with each CityList request.
	 */
	public static String userTOKEN = "";
	public static String PHONE = "";
	public static String myName = "";
	public static String headImgurl = "";
	/** 推送的clientid */
	public static String TOKEN = "";
	/** 所在小区与坐标 */
	public static String communityID = "";
	public static String communityNAME = "";
	/**
	 * 0.0 until a location is written.
	 */
	public static double mylat;
	public static double mylon;
	/** 个人资料里“老家”是否点过 */
	public static int clickhome = 0;

	/** 任务详情：赏金、回复层级（1 评论任务，2 回复评论）、新任务标记 */
	public static String ZJMONEY = "";
	/**
	 * Starts at 1.
	 */
	public static int huifulevel = 1;
	public static String NEWTASK = "";
	/** 待支付的新任务 */
	public static String CONTAIN = "";
	public static String LEVEL = "";
	public static String MONEY = "";
	public static String TITLE = "";
	public static String TYPE = "";
	/**
	 * Null until assigned.
	 */
	public static String[] NAMES;

	/** 支付：订单号、微信支付来源（puttask/fix/addtotask/chongzhi）、所选优惠券 */
	public static String ORDER_ID = "";
	public static String WXPUT_TYPE = "";
	public static String youhuiquanid = "";
	/**
	 * youhuiquanname starts as "0" while youhuiquantype starts as null, so readers meet two
	 * different "unset" forms.
	 */
	public static String youhuiquanname = "0";
	public static String youhuiquantype = null;
}
