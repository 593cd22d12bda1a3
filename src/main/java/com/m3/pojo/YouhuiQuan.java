/*
 * Plain holder for one coupon: strings keep the server's text, and the two int fields are set
 * later by the screen that shows it. Setters store values unchanged with no checks.
 */
package com.m3.pojo;

/**
 * One coupon. background and stamp hold drawable ids chosen by the wallet screen.
 */
public class YouhuiQuan {
	private String id;
	private String user_id;
	private String s_user_id;
	/**
	 * money is text, so amounts must be parsed before any arithmetic.
	 */
	private String money;
	private String discribe;
	private String type;
	/**
	 * used is a string flag, not a boolean, so any check on it compares text.
	 */
	private String used;
	private String use_time;
	private String date;
	private String createtime;
	private int background;
	/**
	 * Both drawable id fields start at 0 until the wallet screen sets them.
	 */
	private int stamp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setS_user_id(String s_user_id) {
		this.s_user_id = s_user_id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDiscribe() {
		return discribe;
	}

	public void setDiscribe(String discribe) {
		this.discribe = discribe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getStamp() {
		return stamp;
	}

	public void setStamp(int stamp) {
		this.stamp = stamp;
	}
}
