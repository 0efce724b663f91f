/*
 * Serializable set of five int settings: notify, sound, conceal, savephoto and stranger. The class
 * stores each as given, with no range check, and gives them no meaning of its own.
 */
package com.zenralia.entity;

import java.io.Serializable;

public class NotifySettings implements Serializable {
	private int notify;
	private int sound;
	private int conceal;
	private int savephoto;
	private int stranger;
	public int getNotify() {
		return notify;
	}
	public void setNotify(int notify) {
		this.notify = notify;
	}
	public int getSound() {
		return sound;
	}
	public void setSound(int sound) {
		this.sound = sound;
	}
	public int getConceal() {
		return conceal;
	}
	public void setConceal(int conceal) {
		this.conceal = conceal;
	}
	public int getSavephoto() {
		return savephoto;
	}
	public void setSavephoto(int savephoto) {
		this.savephoto = savephoto;
	}
	public int getStranger() {
		return stranger;
	}
	public void setStranger(int stranger) {
		this.stranger = stranger;
	}
	
}
