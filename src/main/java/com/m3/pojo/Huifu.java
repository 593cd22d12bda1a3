/*
 * Mutable holder for one reply under a task. task_id, community_id and review_count can only be
 * set. Most other fields have both a getter and a setter.
 */
package com.m3.pojo;

/**
 * One reply (review) under a task. ttype is the label "最佳", "感谢" or ""; color holds a colour resource id;
 * flag, sex and identify hold drawable ids.
 */
public class Huifu {
	private String id;
	/**
	 * task_id, community_id and review_count have no getters, so nothing can read them through
	 * this class.
	 */
	private String task_id;
	private String user_id;
	private String community_id;
	private String content;
	private String createtime;
	private String imgurl;
	private String review_count;
	/**
	 * A text label, unlike Msg's int ttype, which holds a drawable id.
	 */
	private String ttype;
	/**
	 * The int resource ids color, flag, sex and identify stay 0 until set.
	 */
	private int color;
	private int flag;
	private int sex;
	private int identify;
	/**
	 * headimgurl and nickname describe the user who wrote the reply, and are stored alongside
	 * user_id.
	 */
	private String headimgurl;
	private String nickname;
	private String telephone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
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

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setReview_count(String review_count) {
		this.review_count = review_count;
	}

	public String getTtype() {
		return ttype;
	}

	public void setTtype(String ttype) {
		this.ttype = ttype;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getIdentify() {
		return identify;
	}

	public void setIdentify(int identify) {
		this.identify = identify;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTelephone() {
		return telephone;
	}
}
