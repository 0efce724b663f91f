/*
 * AVFile subclass that answers getObjectId and getUrl from its own fields, so each returns exactly
 * what was set, or null until then.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVFile;

public class RemoteFile extends AVFile {

	private String url;
	private String objectId;

	@Override
	public String getObjectId() {
		return objectId;
	}

	@Override
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
