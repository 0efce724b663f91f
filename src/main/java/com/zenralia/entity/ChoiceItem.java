/*
 * Plain in-memory option with a type, a display name, an integer value and a current flag; two
 * items count as equal by name and value alone, and type and current play no part.
 */
package com.zenralia.entity;

import android.text.TextUtils;

public class ChoiceItem {

	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = 1;
	
	public static final int VALUE_FIRST = 0;
	/**
	 * The values run 0, 1, 2 in a chain from VALUE_FIRST, so changing VALUE_FIRST moves the other
	 * two as well.
	 */
	public static final int VALUE_SECOND = VALUE_FIRST + 1;
	public static final int VALUE_THIRD = VALUE_SECOND + 1;
	
	private int type;
	private String name;
	private int value;
	private boolean current;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	public static int getFirstValue() {
		return VALUE_FIRST;
	}
	
	public static int getSecondValue() {
		return VALUE_SECOND;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
	
	@Override
	public boolean equals(Object o) {
		// Stays false for null or a non-ChoiceItem argument; names are compared with
		// TextUtils.equals, so two null names count as equal.
		boolean same = false;
		if (o != null && o instanceof ChoiceItem) {
			ChoiceItem tag = (ChoiceItem) o;
			if (TextUtils.equals(getName(), tag.getName()) && getValue() == tag.getValue()) {
				same = true;
			} else {
				same = false;
			}
		}
		return same;
	}

}
