/*
 * Plain holder for one repair service type, filled through setters. id, name and imgurl can be
 * read back, while isopen and createtime are write-only.
 */
package com.m3.pojo;

/**
 * One repair service type.
 */
public class Fixtype {
	private String id;
	private String name;
	private String imgurl;
	private String isopen;
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
