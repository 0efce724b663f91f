/*
 * Serializable holder of one face entry: an int id, a character string, a face name and an int
 * type. It has accessors only and no logic.
 */
package com.zenralia.entity;

import java.io.Serializable;

public class FaceItem implements Serializable {
	private int id;
	private String character;
	private String faceName;
	private int type;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCharacter() {
		return character;
	}
	public void setCharacter(String character) {
		this.character = character;
	}
	public String getFaceName() {
		return faceName;
	}
	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
