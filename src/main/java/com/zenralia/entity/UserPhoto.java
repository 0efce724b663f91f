/*
 * AVObject stored as User2photo that links a user to a photo with an int grade and an int action,
 * with ACTION_0 to ACTION_3 defined for action. startId lives only in the Java object and is never
 * put into a column.
 */
package com.zenralia.entity;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;

@AVClassName("User2photo")
public class UserPhoto extends BaseObject {
	
	public static final int ACTION_0 = 0;
	public static final int ACTION_1 = 1;
	public static final int ACTION_2 = 2;
	public static final int ACTION_3 = 3;
	
	private long startId;
	
	@Override
	public boolean equals(Object obj) {		
		// Records are equal when their object ids match, or when photo id, action and user all
		// match. TextUtils.equals treats two nulls as equal, so two unsaved records compare equal.
		// obj must be a UserPhoto, and when ids differ both records need photo and user set.
		return TextUtils.equals(getObjectId(), ((UserPhoto) obj).getObjectId())
				|| (TextUtils.equals(getPhoto().getObjectId(), ((UserPhoto) obj).getPhoto().getObjectId())
				&& getAction() == ((UserPhoto) obj).getAction()
				&& getUser().equals(((UserPhoto) obj).getUser()));
	}
	
	/**
	 * 获取用户
	 * 
	 * @return
	 */
	public ZenraliaUser getUser() {
		return getAVUser("user", ZenraliaUser.class);
	}
	
	/**
	 * 设置用户
	 * 
	 * @param user
	 */
	public void setUser(ZenraliaUser user) {
		put("user", user);
	}
	
	/**
	 * 获取被观测的照片
	 * 
	 * @return
	 */
	public Photo getPhoto() {
		return (Photo) getAVObject("photo");
	}
	
	/**
	 * 设置被观测的照片
	 * 
	 * @param photo
	 */
	public void setPhoto(Photo photo) {
		put("photo", photo);
	}
	
	/**
	 * 获取评分
	 * 
	 * @return
	 */
	public int getGrade() {
		return getInt("grade");
	}
	
	/**
	 * 设置评分
	 * 
	 * @param grade
	 */
	public void setGrade(int grade) {
		put("grade", grade);
	}
	
	/**
	 * 获取行为
	 * 
	 * @return
	 */
	public int getAction() {
		return getInt("action");
	}
	
	/**
	 * 设置行为
	 * 
	 * @param action
	 */
	public void setAction(int action) {
		put("action", action);
	}
	
	public long getStartId() {
		return startId;
	}
	public void setStartId(long startId) {
		this.startId = startId;
	}
}
