/*
 * Cloud object of class Password that ties a string stored under password to its owning user,
 * which is stored under user.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;

/**
 * 密码记录表
 */
@AVClassName("Password")
public class PasswordRecord extends BaseObject {
	/**
	 * 所属用户
	 * 
	 * @param u
	 */
	public void setUser(ZenraliaUser u) {
		put("user", u);
	}

	public ZenraliaUser getUser() {
		return getAVUser("user", ZenraliaUser.class);
	}

	/**
	 * 密码
	 */
	public String getPassword() {
		return getString("password");
	}

	public void setPassword(String password) {
		put("password", password);
	}
}
