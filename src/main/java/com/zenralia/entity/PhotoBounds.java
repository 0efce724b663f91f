/*
 * Serializable record tying a photo id to int upper and lower bounds, with nothing here enforcing
 * lower ≤ upper.
 */
package com.zenralia.entity;

import java.io.Serializable;

public class PhotoBounds implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// 照片id
	private String photoId;
	
	// 形象上限
	private int upper;
	
	// 形象下限
	private int lower;
	
	public int getUpper() {
		return upper;
	}
	public void setUpper(int upper) {
		this.upper = upper;
	}
	public int getLower() {
		return lower;
	}
	public void setLower(int lower) {
		this.lower = lower;
	}
	
	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	/**
	 * Static accessor that returns serialVersionUID, which is 1.
	 */
	public static long getVersion() {
		return serialVersionUID;
	}
}
