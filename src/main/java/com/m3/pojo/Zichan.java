package com.m3.pojo;

/**
 * One wallet ledger row. money is the signed whole part ("+12"), tinymoney the two decimal digits;
 * color holds a colour resource id.
 */
public class Zichan {
	private String title;
	private String time;
	private String money;
	private String tinymoney;
	private int color;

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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTinymoney() {
		return tinymoney;
	}

	public void setTinymoney(String tinymoney) {
		this.tinymoney = tinymoney;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
