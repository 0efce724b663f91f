/*
 * In-memory region node with an adcode, a name, a parent code, a list of child ids, a count, a
 * current flag and two lists of string maps for lower levels. The static codes mark special
 * entries alongside ordinary adcodes, and setters simply replace values without any checks.
 */
package com.zenralia.entity;

import java.util.List;
import java.util.Map;

public class Region {
	/**
	 * CODE_NEARBY equals the default adcode of a new Region. The two special codes have seven
	 * digits, outside the six-digit range of the others.
	 */
	public static final int CODE_NATIONWIDE = 999999;
	public static final int CODE_OVERSEAS = 900000;
	public static final int CODE_NEARBY = 0;
	public static final int CODE_CHINA_ROOT = 1234567;
	public static final int CODE_OVERSEAS_ROOT = 1234568;
	private int count;
	/**
	 * subIds stays null until it is set; nothing in this class creates it.
	 */
	private List<Integer> subIds;
	private int adcode;
	private List<Map<String, String>> secondLevel;
	private List<Map<String, String>> thirdLevel;
	private String name;
	private int parentCode;
	private boolean current;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Integer> getSubIds() {
		return subIds;
	}

	public void setSubIds(List<Integer> subIds) {
		this.subIds = subIds;
	}

	public int getAdcode() {
		return adcode;
	}

	public void setAdcode(int adcode) {
		this.adcode = adcode;
	}

	/**
	 * Returns a raw List although the field holds string maps, so callers get no element type and
	 * must cast; getThirdLevel works the same way.
	 */
	public List getSecondLevel() {
		return secondLevel;
	}

	public void setSecondLevel(List<Map<String, String>> secondLevel) {
		this.secondLevel = secondLevel;
	}

	public List getThirdLevel() {
		return thirdLevel;
	}

	public void setThirdLevel(List<Map<String, String>> thirdLevel) {
		this.thirdLevel = thirdLevel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentCode() {
		return parentCode;
	}

	public void setParentCode(int parentCode) {
		this.parentCode = parentCode;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

}
