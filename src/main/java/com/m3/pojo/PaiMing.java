/*
 * Plain holder for one ranking row: every field has a matching getter and setter that store and
 * return the value unchanged, with no checks, so null or empty values set by the caller come back
 * as they were.
 */
package com.m3.pojo;

/**
 * One row of the 雷锋榜 ranking. identify holds a drawable id; color and backcolor hold colour resource ids.
 */
public class PaiMing {
	private String userid;
	private String nickname;
	private String headimgurl;
	private String sex;
	private int level;
	/**
	 * Both count fields are kept as strings and never parsed here, so any sorting or arithmetic on
	 * them must convert them first.
	 */
	private String zjcount;
	private String gxcount;
	private int identify;
	/**
	 * Int fields default to 0 until a setter runs, so a row whose resource ids were never assigned
	 * carries 0 in all three.
	 */
	private int color;
	private int backcolor;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getZjcount() {
		return zjcount;
	}

	public void setZjcount(String zjcount) {
		this.zjcount = zjcount;
	}

	public String getGxcount() {
		return gxcount;
	}

	public void setGxcount(String gxcount) {
		this.gxcount = gxcount;
	}

	public int getIdentify() {
		return identify;
	}

	public void setIdentify(int identify) {
		this.identify = identify;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getBackcolor() {
		return backcolor;
	}

	public void setBackcolor(int backcolor) {
		this.backcolor = backcolor;
	}
}
