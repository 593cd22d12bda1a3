/*
 * Mutable holder for one task history row. Every field has a getter and a setter, and the int
 * fields stay 0 until set. toString prints only five of the thirteen fields.
 */
package com.m3.pojo;

/**
 * One row of a task history list. moneyflag, identify and sex hold drawable ids; color holds a colour
 * resource id.
 */
public class History {
	private String id;
	private String title;
	private String time;
	private String leifeng;
	private String money;
	private String status;
	/**
	 * color, moneyflag, identify and sex are resource ids, and 0 means none was set.
	 */
	private int color;
	private int moneyflag;
	private String nickname;
	private String headimgurl;
	/**
	 * user_id and nickname are stored as given, separately from headimgurl.
	 */
	private String user_id;
	private int identify;
	private int sex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLeifeng() {
		return leifeng;
	}

	public void setLeifeng(String leifeng) {
		this.leifeng = leifeng;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getMoneyflag() {
		return moneyflag;
	}

	public void setMoneyflag(int moneyflag) {
		this.moneyflag = moneyflag;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getIdentify() {
		return identify;
	}

	public void setIdentify(int identify) {
		this.identify = identify;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * For an entry with only id 7 set this gives "History [id=7, title=null, status=null,
	 * money=null, time=null]". The nickname, colour and drawable fields never appear in the
	 * output.
	 */
	@Override
	public String toString() {
		return "History [id=" + id + ", title=" + title + ", status=" + status + ", money=" + money
				+ ", time=" + time + "]";
	}
}
