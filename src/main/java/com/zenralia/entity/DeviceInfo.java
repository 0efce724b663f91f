/*
 * AVObject stored as DeviceInfo that records one device for a user. It keeps screen, language, os,
 * model, deviceId and channel as strings, and version and network as ints. Each accessor maps
 * straight to one column, with no checks.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;

@AVClassName("DeviceInfo")
public class DeviceInfo extends BaseObject {
	
	public String getScreen() {
		return getString("screen");
	}
	
	public void setScreen(String screen) {
		put("screen", screen);
	}
	
	public String getLanguage() {
		return getString("language");
	}
	
	public void setLanguage(String language) {
		put("language", language);
	}
	
	public String getOs() {
		return getString("os");
	}
	
	public void setOs(String os) {
		put("os", os);
	}
	
	/**
	 * The user is read with getAVObject and a cast, whereas ChatStatus reads its creator with
	 * getAVUser.
	 */
	public ZenraliaUser getUser() {
		return (ZenraliaUser) getAVObject("user");
	}
	
	public void setUser(ZenraliaUser user) {
		put("user", user);
	}
	
	/**
	 * The version accessors use the column key ver.
	 */
	public int getVersion() {
		return getInt("ver");
	}
	
	public void setVersion(int ver) {
		put("ver", ver);
	}
	
	public String getModel() {
		return getString("model");
	}
	
	public void setModel(String model) {
		put("model", model);
	}
	
	public String getDeviceId() {
		return getString("deviceId");
	}
	
	public void setDeviceId(String deviceId) {
		put("deviceId", deviceId);
	}
	
	public String getChannel() {
		return getString("channel");
	}
	
	public void setChannel(String channel) {
		put("channel", channel);
	}
	
	public int getNetwork() {
		return getInt("network");
	}
	
	public void setNetwork(int network) {
		put("network", network);
	}	
}
