/*
 * Plain holder pairing the ints ivId and selector with the strings text and dis. It is not
 * Serializable and has accessors only.
 */
package com.zenralia.entity;

public class ImageOption {

	private int ivId;
	
	private String text;
	
	private int selector;
	
	private String dis;
	
	public int getIvId() {
		return ivId;
	}
	
	public void setIvId(int ivId) {
		this.ivId = ivId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSelector() {
		return selector;
	}

	public void setSelector(int selector) {
		this.selector = selector;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}
	
}
