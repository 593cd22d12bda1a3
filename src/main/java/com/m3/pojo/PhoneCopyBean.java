/*
 * Plain holder for one service item, filled through setters and read through getters with no
 * checks; the price is kept as the text given, not as a number.
 */
package com.m3.pojo;

/**
 * One repair service item of a service type. flag 1 marks the item chosen in the list.
 */
public class PhoneCopyBean {
	private String id;
	private String fix_pro_id;
	private String title;
	private String content;
	private String money;
	private String createtime;
	private String is_open;
	/**
	 * As an int field, flag starts at 0, so every new item is unchosen until a caller sets it to
	 * 1.
	 */
	private int flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFix_pro_id() {
		return fix_pro_id;
	}

	public void setFix_pro_id(String fix_pro_id) {
		this.fix_pro_id = fix_pro_id;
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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setIs_open(String is_open) {
		this.is_open = is_open;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
