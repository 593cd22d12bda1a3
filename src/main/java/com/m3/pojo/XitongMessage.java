/*
 * Holds one system notice as four plain strings set through setters, with no checks, so null or
 * empty values pass through unchanged.
 */
package com.m3.pojo;

/**
 * One system notice.
 */
public class XitongMessage {
	private String id;
	private String title;
	private String content;
	private String time;

	public void setId(String id) {
		this.id = id;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
