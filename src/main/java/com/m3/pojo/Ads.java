/*
 * Plain holder for one banner entry, filled through setters. Only content and imgurl can be read
 * back.
 */
package com.m3.pojo;

/**
 * One banner entry. content holds the page url that a tap opens.
 */
public class Ads {
	/**
	 * id, title, cimgurl and is_open have setters but no getters, so nothing can read them through
	 * this class.
	 */
	private String id;
	private String title;
	private String content;
	private String imgurl;
	private String cimgurl;
	private String is_open;

	public void setId(String id) {
		this.id = id;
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

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setCimgurl(String cimgurl) {
		this.cimgurl = cimgurl;
	}

	public void setIs_open(String is_open) {
		this.is_open = is_open;
	}
}
