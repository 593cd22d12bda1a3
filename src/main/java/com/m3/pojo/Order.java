/*
 * Mutable holder for one repair order. createtime is the only field without a getter. The int
 * fields hold colours, drawable ids or a visibility value, and each starts at 0 until set.
 */
package com.m3.pojo;

/**
 * One repair order. title_color, color, who_color and state_color hold colour values; resouse_price and
 * resouse_time hold drawable ids; showbutton holds a View visibility constant.
 */
public class Order {
	private String id;
	private String title;
	private String type;
	private String address;
	/**
	 * WaitingOrderAdapter prints money verbatim after "价格：", so any formatting must already be in
	 * the string; yuanjia is kept separately.
	 */
	private String money;
	private String yuanjia;
	/**
	 * Write-only; ordertime is the time that gets displayed.
	 */
	private String createtime;
	/**
	 * WaitingOrderAdapter drops the last five characters of ordertime when its length exceeds
	 * five.
	 */
	private String ordertime;
	private String people;
	/**
	 * An empty or unloadable url makes WaitingOrderAdapter show its placeholder photo.
	 */
	private String headimgurl;
	private String state;
	private String fix_pro_id;
	private String fix_pro_item_id;
	private String community_id;
	private String order_des;
	/**
	 * Unlike History and Msg, these four hold colour values themselves, not colour resource ids.
	 */
	private int title_color;
	private int color;
	private int who_color;
	private int state_color;
	/**
	 * An id of 0 means no drawable.
	 */
	private int resouse_price;
	private int resouse_time;
	/**
	 * The default 0 equals View.VISIBLE, so a button shows unless another value is set.
	 */
	private int showbutton;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getYuanjia() {
		return yuanjia;
	}

	public void setYuanjia(String yuanjia) {
		this.yuanjia = yuanjia;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFix_pro_id() {
		return fix_pro_id;
	}

	public void setFix_pro_id(String fix_pro_id) {
		this.fix_pro_id = fix_pro_id;
	}

	public String getFix_pro_item_id() {
		return fix_pro_item_id;
	}

	public void setFix_pro_item_id(String fix_pro_item_id) {
		this.fix_pro_item_id = fix_pro_item_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getOrder_des() {
		return order_des;
	}

	public void setOrder_des(String order_des) {
		this.order_des = order_des;
	}

	public int getTitle_color() {
		return title_color;
	}

	public void setTitle_color(int title_color) {
		this.title_color = title_color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getWho_color() {
		return who_color;
	}

	public void setWho_color(int who_color) {
		this.who_color = who_color;
	}

	public int getState_color() {
		return state_color;
	}

	public void setState_color(int state_color) {
		this.state_color = state_color;
	}

	public int getResouse_price() {
		return resouse_price;
	}

	public void setResouse_price(int resouse_price) {
		this.resouse_price = resouse_price;
	}

	public int getResouse_time() {
		return resouse_time;
	}

	public void setResouse_time(int resouse_time) {
		this.resouse_time = resouse_time;
	}

	public int getShowbutton() {
		return showbutton;
	}

	public void setShowbutton(int showbutton) {
		this.showbutton = showbutton;
	}
}
