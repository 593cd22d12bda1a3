/*
 * Holder for one inner reply under a task review. All eight fields are set through setters, and
 * none of them can be read back through this class.
 */
package com.m3.pojo;

/**
 * One inner reply (user to user) under a task review.
 */
public class ListUserReview {
	private String id;
	private String task_id;
	private String task_review_id;
	private String user_id;
	private String to_user_id;
	private String community_id;
	private String content;
	/**
	 * createtime is kept as the text it was given, not parsed.
	 */
	private String createtime;

	public void setId(String id) {
		this.id = id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public void setTask_review_id(String task_review_id) {
		this.task_review_id = task_review_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
