/*
 * Plain holder for one task row: string fields keep the server's text as given, and the int fields
 * hold counts, levels or resource ids set by the parser. Getters and setters store and return
 * values unchanged with no checks, and toString gives a short summary for logging. Nothing here
 * derives one field from another, so textcolor, ttype and the other id fields change only through
 * their own setters.
 */
package com.m3.pojo;

/**
 * One help task (求助/二手/相亲) as parsed by MessageTools. textcolor, ttype, level, moneyflag, seximg,
 * identify and point hold resource ids (colour or drawable), not display values.
 */
public class Task {
	private String id;
	/**
	 * status and type stay as strings, so any comparison against them must be a text comparison.
	 */
	private String status;
	private int textcolor;
	/**
	 * review_count is an int while messagecount is a string, so the two counts are read
	 * differently.
	 */
	private int review_count;
	private String type;
	private int ttype;
	private String community_id;
	private String content;
	private String createtime;
	private String title;
	/**
	 * refreshtime and createtime are separate strings, and neither is parsed or compared here.
	 */
	private String refreshtime;
	private int level;
	private int levelflagsize;
	private int moneyflag;
	/**
	 * money is text, and no rounding or formatting happens here.
	 */
	private String money;
	private String user_id;
	private String imgurl;
	private int seximg;
	private int identify;
	private String sex;
	private String headimg;
	private String nickname;
	private String messagecount;
	private String messagenews;
	private String isdisplay;
	/**
	 * Every int field starts at 0 until set, so a Task built without the parser reports 0 for
	 * every resource id, count and level.
	 */
	private int point;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTextcolor() {
		return textcolor;
	}

	public void setTextcolor(int textcolor) {
		this.textcolor = textcolor;
	}

	public int getReview_count() {
		return review_count;
	}

	public void setReview_count(int review_count) {
		this.review_count = review_count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTtype() {
		return ttype;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRefreshtime() {
		return refreshtime;
	}

	public void setRefreshtime(String refreshtime) {
		this.refreshtime = refreshtime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevelflagsize() {
		return levelflagsize;
	}

	public void setLevelflagsize(int levelflagsize) {
		this.levelflagsize = levelflagsize;
	}

	public int getMoneyflag() {
		return moneyflag;
	}

	public void setMoneyflag(int moneyflag) {
		this.moneyflag = moneyflag;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getSeximg() {
		return seximg;
	}

	public void setSeximg(int seximg) {
		this.seximg = seximg;
	}

	public int getIdentify() {
		return identify;
	}

	public void setIdentify(int identify) {
		this.identify = identify;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMessagecount() {
		return messagecount;
	}

	public void setMessagecount(String messagecount) {
		this.messagecount = messagecount;
	}

	public void setMessagenews(String messagenews) {
		this.messagenews = messagenews;
	}

	public String getIsdisplay() {
		return isdisplay;
	}

	public void setIsdisplay(String isdisplay) {
		this.isdisplay = isdisplay;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	@Override
	public String toString() {
		// Prints id, title, status, type, money, user_id and refreshtime only; content, nickname,
		// the image fields and all int fields are left out of the text.
		return "Task [id=" + id + ", title=" + title + ", status=" + status + ", type=" + type
				+ ", money=" + money + ", user_id=" + user_id + ", refreshtime=" + refreshtime + "]";
	}
}
