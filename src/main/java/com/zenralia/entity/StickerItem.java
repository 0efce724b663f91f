/*
 * Serializable holder of one sticker's placement: two coordinate pairs (x1, y1) and (x2, y2), a
 * scale, a source File and text content. It has accessors only.
 */
package com.zenralia.entity;

import java.io.File;
import java.io.Serializable;

public class StickerItem implements Serializable {

	private float x1;
	
	private float y1;
	
	private float x2;
	
	private float y2;
	
	/**
	 * java.io.File is itself Serializable, so the file reference is written along with the other
	 * fields.
	 */
	private File file;
	
	private String content;
	
	private float scale;
	
	public float getX1() {
		return x1;
	}
	public void setX1(float x1) {
		this.x1 = x1;
	}
	public float getY1() {
		return y1;
	}
	public void setY1(float y1) {
		this.y1 = y1;
	}
	public float getX2() {
		return x2;
	}
	public void setX2(float x2) {
		this.x2 = x2;
	}
	public float getY2() {
		return y2;
	}
	public void setY2(float y2) {
		this.y2 = y2;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	
}
