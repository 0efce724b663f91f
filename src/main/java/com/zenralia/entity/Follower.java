/*
 * Cloud object of class _Follower that links an owner under user to one of their followers under
 * follower; getAVUser reads both back as ZenraliaUser.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;

@AVClassName("_Follower")
public class Follower extends BaseObject {

	/**
	 * 所属人
	 */
	public ZenraliaUser getUser() {
		return getAVUser("user", ZenraliaUser.class);
	}

	public void setUser(ZenraliaUser user) {
		this.put("user", user);
	}

	/**
	 * 关注人
	 */
	public ZenraliaUser getFollower() {
		return getAVUser("follower", ZenraliaUser.class);
	}

	public void setFollower(ZenraliaUser user) {
		this.put("follower", user);
	}

}
