/*
 * Cloud object of class Notify for an activity notice sent from one user to another, with a type
 * code, an optional target photo, content and a grade. getMessageText combines the type, the
 * sender's nickname and the capped grade into the Chinese line shown for the notice.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.zenralia.util.AppUtils;

/**
 * 活动通知表
 */
@AVClassName("Notify")
public class Notice extends BaseObject {

	public static final int TYPE_FOLLOW = 0x00; // 关注
	public static final int TYPE_LIKE_ALT = 1;
	public static final int TYPE_COMMENT = 2; // 对方评论你
	public static final int TYPE_REPLY = 3; // 对方回复你
	public static final int TYPE_RESERVED_4 = 4;
	public static final int TYPE_INITIAL_SCORE = 5; // 照片初始颜值
	public static final int TYPE_SCORE_RISE = 6; // 颜值上升提醒
	public static final int TYPE_LIKE = 7; // 对方赞美你
	public static final int TYPE_LIKE_WITH_SCORE = 8; // 赞美并附初始颜值
	public static final int TYPE_LIKE_SCORE_RISE = 9; // 颜值上升并且赞美提醒

	/**
	 * 接收对象
	 */
	public ZenraliaUser getUserTo() {
		return getAVUser("userTo", ZenraliaUser.class);
	}

	public void setUserTo(ZenraliaUser userTo) {
		this.put("userTo", userTo);
	}

	/**
	 * 发送对象
	 */
	public ZenraliaUser getUserFrom() {
		return getAVUser("userFrom", ZenraliaUser.class);
	}

	public void setUserFrom(ZenraliaUser userFrom) {
		this.put("userFrom", userFrom);
	}

	/**
	 * 消息类型
	 */
	public int getType() {
		return getInt("type");
	}

	public void setType(int type) {
		this.put("type", type);
	}

	/**
	 * Any exception while reading target as a Photo is printed and turned into a null result
	 * instead of reaching the caller.
	 */
	public Photo getPhoto() {
		Photo photo = null;
		try {
			photo = this.getAVObject("target", Photo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photo;
	}

	public void setTarget(AVObject target) {
		this.put("target", target);
	}

	/**
	 * 消息内容
	 */
	public String getContent() {
		return getString("content");
	}

	public void setContent(String content) {
		put("content", content);
	}

	/**
	 * 颜值
	 */
	public double getGrade() {
		return getDouble("grade");
	}

	public String getMessageText() {
		ZenraliaUser user = getUserFrom();
		String t = "赞美了你的照片";
		// The grade returned by roundToOneDecimal is capped at 9.9 before it goes into the text,
		// so a result of 10.0 is shown as 9.9.
		double grade = AppUtils.roundToOneDecimal(getGrade());
		if (grade > 9.9) {
			grade = 9.9;
		}
		// Types 1 and 4, and any unknown code, fall to default and keep the initial praise text,
		// which then gets the sender's nickname as a prefix.
		switch (getType()) {
		case TYPE_FOLLOW:
			t = "关注了你";
			break;
		case TYPE_LIKE:
			t = "赞美了你的照片";
			break;
		case TYPE_LIKE_SCORE_RISE:
			t = "赞美了你的照片，颜值上升到了 " + grade + "，继续加油哦";
			break;
		case TYPE_LIKE_WITH_SCORE:
			t = "赞美了你的照片，初始颜值是 " + grade + "，继续加油哦";
			break;
		case TYPE_INITIAL_SCORE:
			// The two score-only notices set user to null, so their text gets no sender prefix.
			user = null;
			t = "你的照片初始颜值是 " + grade + "，继续加油哦";
			break;
		case TYPE_SCORE_RISE:
			user = null;
			t = "恭喜，你的照片颜值上升到了 " + grade;
			break;
		case TYPE_COMMENT:
			t = "评论了你的照片";
			break;
		case TYPE_REPLY:
			t = "回复了你的评论";
			break;
		default:
			break;
		}
		// A missing sender also drops the prefix, leaving the bare text.
		if (user != null) {
			t = user.getNickname() + " " + t;
		}
		return t;
	}
}
