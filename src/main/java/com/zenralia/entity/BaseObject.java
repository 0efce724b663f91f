/*
 * Shared AVObject base whose getMjId reads the long mjId column that CloudHelper sorts and pages
 * by.
 */
package com.zenralia.entity;

import com.avos.avoscloud.AVObject;

/*
 * 所有entity都继承自这里，封装了自己的id
 */

public class BaseObject extends AVObject {

	/**
	 * 获取自增长id
	 * 
	 * @return
	 */
	public long getMjId() {
		return getLong("mjId");
	}
}
