/*
 * Mutable holder for the task shown at the top of a task page. status, color, type, ttype, title,
 * content, createtime, money and imgurl can be read back. id, user_id, community_id, review_count,
 * refreshtime and level are write-only.
 */
package com.m3.pojo;

/**
 * The task shown at the top of a task page. color holds a colour resource id; ttype holds a drawable id.
 */
public class Msg {
	private String id;
	private String user_id;
	private String community_id;
	private String status;
	private int color;
	private String review_count;
	/**
	 * type is the task's type as text, kept apart from ttype, the drawable id chosen for it.
	 */
	private String type;
	/**
	 * 0 until set, which means no drawable.
	 */
	private int ttype;
	private String title;
	private String content;
	private String createtime;
	private String refreshtime;
	private String level;
	/**
	 * Kept as text, with no numeric form.
	 */
	private String money;
	private String imgurl;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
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

	public void setReview_count(String review_count) {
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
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

	public void setRefreshtime(String refreshtime) {
		this.refreshtime = refreshtime;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
