package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVGeoPoint;

/**
 * Maps to the server class "Comment".
 */
@AVClassName("Comment")
public class Comment extends BaseObject {

	/**
	 * Values stored in the "stat" field.
	 */
	public static final int STAT_NORMAL = 0;
	public static final int STAT_DELETED = 1;
	
	/**
	 * 获取地点信息
	 * 
	 * @return
	 */
	public AVGeoPoint getLocation() {
		// Location is stored as an AVGeoPoint under "location".
		return getAVGeoPoint("location");
	}
	
	/**
	 * 设置地点信息
	 * 
	 * @param location
	 */
	public void setLocation(AVGeoPoint location) {
		put("location", location);
	}
	
	/**
	 * 获取评论者
	 * 
	 * @return
	 */
	public ZenraliaUser getUser() {
		return getAVUser("user", ZenraliaUser.class);
	}
	
	/**
	 * 设置评论者
	 * 
	 * @param user
	 */
	public void setUser(ZenraliaUser user) {
		put("user", user);
	}
	
	/**
	 * 获取被评论照片
	 * 
	 * @return
	 */
	public Photo getPhoto() {
		// The cast succeeds only if the stored object is a Photo instance.
		return (Photo) getAVObject("photo");
	}
	
	/**
	 * 设置被评论照片
	 * 
	 * @param photo
	 */
	public void setPhoto(Photo photo) {
		put("photo", photo);
	}
	
	/**
	 * 获取被@用户
	 * 
	 * @return
	 */
	public ZenraliaUser getReferUser() {
		// The user referenced with @ in the comment, stored under "referUser".
		return getAVUser("referUser", ZenraliaUser.class);
	}
	
	/**
	 * 设置被@用户
	 * 
	 * @param referUser
	 */
	public void setReferUser(ZenraliaUser referUser) {
		put("referUser", referUser);
	}
	
	/**
	 * 获取评论内容
	 * 
	 * @return
	 */
	public String getContent() {
		return getString("content");
	}
	
	/**
	 * 设置评论内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		// Setters here only put values. Nothing reaches the server until the object is saved.
		put("content", content);
	}
	
	/**
	 * 获取此评论状态
	 * 
	 * @return
	 */
	public int getStat() {
		return getInt("stat");
	}
	
	/**
	 * 设置此评论状态
	 * 
	 * @param stat
	 */
	public void setStat(int stat) {
		put("stat", stat);
	}
	
	/**
	 * 设置地区
	 * 
	 * @param area
	 */
	public void setArea(String area) {
		put("area", area);
	}
	
	public String getArea() {
		return getString("area");
	}
}
