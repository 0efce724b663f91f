/*
 * Serializable holder of app settings: a store URL, an int beta flag, api, image and push strings,
 * a push port, and privacy, terms and contact strings. It only stores and returns them, with no
 * checks.
 */
package com.zenralia.entity;

import java.io.Serializable;

public class AppConfig implements Serializable {
	private String storeUrl;
	/**
	 * Any int is stored for beta as given.
	 */
	private int beta;
	private String api;
	private String image;
	private String push;
	/**
	 * pushPort is kept as a String, so callers parse it themselves when they need a number.
	 */
	private String pushPort;
	private String privacy;
	private String terms;
	private String contact;
	
	public String getStoreUrl() {
		return storeUrl;
	}
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}
	public int getBeta() {
		return beta;
	}
	public void setBeta(int beta) {
		this.beta = beta;
	}
	public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}
	public String getPush() {
		return push;
	}
	public void setPush(String push) {
		this.push = push;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPrivacy() {
		return privacy;
	}
	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}
	public String getTerms() {
		return terms;
	}
	public void setTerms(String terms) {
		this.terms = terms;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getPushPort() {
		return pushPort;
	}
	public void setPushPort(String pushPort) {
		this.pushPort = pushPort;
	}
	
}
