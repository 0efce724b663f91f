/*
 * Plain in-memory record of one feed event; as it is not an AVObject, nothing here reads or writes
 * the server. It holds an int type, the acting user, a single photo or a photo list, text content,
 * the time it happened as a long, and a list of related users.
 */
package com.zenralia.entity;

import java.util.List;

public class ActivityEvent {

	/**
	 * These are the values for type; nothing in this class checks that type holds one of them.
	 */
	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_PHOTO_LIST = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_RECOMMEND_USERS = 3;
	
	// 类型
	private int type;
	// 做一件什么事情的人
	private ZenraliaUser user;
	// 作品
	private Photo photo;
	// 作品列表
	private List<Photo> photos;
	// 关联的内容
	private String content;
	// 发生的时间
	private long happenedAt;
	
	// 此事件相关联的用户
	private List<ZenraliaUser> users;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public ZenraliaUser getUser() {
		return user;
	}
	public void setUser(ZenraliaUser user) {
		this.user = user;
	}
	
	public Photo getPhoto() {
		return photo;
	}
	public void setPhoto(Photo photo) {
		this.photo = photo;
	}
	
	public List<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public long getHappenedAt() {
		return happenedAt;
	}
	public void setHappenedAt(long happenedAt) {
		this.happenedAt = happenedAt;
	}
	public List<ZenraliaUser> getUsers() {
		return users;
	}
	public void setUsers(List<ZenraliaUser> users) {
		this.users = users;
	}
}
