/*
 * Cloud object of class _Followee that links an owner under user to the person they follow under
 * followee; getAVUser reads both back as ZenraliaUser.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;

@AVClassName("_Followee")
public class Followee extends BaseObject {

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
	 * 被关注人
	 */
	public ZenraliaUser getFollowee() {
		return getAVUser("followee", ZenraliaUser.class);
	}

	public void setFollowee(ZenraliaUser user) {
		this.put("followee", user);
	}
}
