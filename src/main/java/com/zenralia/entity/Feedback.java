/*
 * Cloud object of class Feedback that pairs a submitted message (title, content, submitter) with
 * its handling (handler, reply content, time handled).
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;

import java.util.Date;

@AVClassName("Feedback")
public class Feedback extends BaseObject {

	public String getContent() {
		return getString("content");
	}

	public void setContent(String content) {
		put("content", content);
	}

	/**
	 * Reads the mjId key directly as a long, replacing the inherited getMjId for this class; there
	 * is no matching setter here.
	 */
	@Override
	public long getMjId() {
		return getLong("mjId");
	}

	public String getTitle() {
		return getString("title");
	}

	public void setTitle(String title) {
		this.put("title", title);
	}

	/**
	 * 提交人
	 * 
	 * @param u
	 */
	public void setUser(ZenraliaUser u) {
		put("user", u);
	}

	/**
	 * "user" holds the submitter and "dispose" holds the handler. Both are read back as
	 * ZenraliaUser.
	 */
	public ZenraliaUser getUser() {
		return this.getAVUser("user",ZenraliaUser.class);
	}

	/**
	 * 处理人
	 * 
	 * @param u
	 */
	public void setDispose(ZenraliaUser u) {
		put("dispose", u);
	}

	public ZenraliaUser getDispose() {
		return this.getAVUser("dispose",ZenraliaUser.class);
	}

	/**
	 * 处理内容
	 */
	public String getDisposeContent() {
		return getString("disposeContent");
	}

	public void setDisposeContent(String disposeContent) {
		this.put("disposeContent", disposeContent);
	}

	/**
	 * 处理时间
	 */
	public void setDisposeTime(Date date) {
		// Stores a Date object, which getDate reads back, so the time is kept as a date field and
		// not as a number.
		put("disposeTime", date);
	}

	public Date getDisposeTime() {
		return getDate("disposeTime");
	}
}
