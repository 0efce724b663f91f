/*
 * Cloud object of class NewVersion describing an app release, with one getter and setter pair for
 * each stored field: changelog, ostype, url, type, ver and message.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;

@AVClassName("NewVersion")
public class AppVersion extends BaseObject {

	public String getChangelog() {
		return getString("changelog");
	}

	public void setChangelog(String changelog) {
		put("changelog", changelog);
	}

	public String getOsType() {
		return getString("ostype");
	}

	public void setOsType(String ostype) {
		put("ostype", ostype);
	}

	public String getUrl() {
		return getString("url");
	}

	public void setUrl(String url) {
		put("url", url);
	}

	public int getType() {
		return getInt("type");
	}

	public void setType(int type) {
		put("type", type);
	}

	/**
	 * The stored key is ver, not version, so queries on this field must use ver.
	 */
	public int getVersion() {
		return getInt("ver");
	}

	public void setVersion(int ver) {
		put("ver", ver);
	}

	public String getMessage() {
		return getString("message");
	}

	public void setMessage(String message) {
		put("message", message);
	}
}
