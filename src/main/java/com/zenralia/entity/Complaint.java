package com.zenralia.entity;

import com.avos.avoscloud.AVClassName;

import java.util.Date;

/**
 * Maps to the server class "Complain", not "Complaint". Raw queries by table name must use that
 * string.
 */
@AVClassName("Complain")
public class Complaint extends BaseObject {
	
	/**
	 * 获取投诉人
	 * 
	 * @return
	 */
	public ZenraliaUser getUser() {
		// Read through getAVObject with a cast, where other entities use getAVUser.
		return (ZenraliaUser) getAVObject("user");
	}
	
	/**
	 * 设置投诉人
	 * 
	 * @param user
	 */
	public void setUser(ZenraliaUser user) {
		put("user", user);
	}
	
	/**
	 * 获取投诉类型
	 * 
	 * @return
	 */
	public int getType() {
		// Type codes are plain ints. Their values are not defined in this class.
		return getInt("type");
	}
	
	/**
	 * 设置投诉类型
	 * 
	 * @param type
	 */
	public void setType(int type) {
		put("type", type);
	}
	
	/**
	 * 获取被投诉对象id
	 * 
	 * @return
	 */
	public String getTargetId() {
		return getString("targetId");
	}
	
	/**
	 * 设置被投诉对象id
	 * 
	 * @param targetid
	 */
	public void setTargetId(String targetid) {
		put("targetId", targetid);
	}
	
	/**
	 * 获取投诉原因
	 * 
	 * @return
	 */
	public int getCauseType() {
		return getInt("causeType");
	}
	
	/**
	 * 设置投诉原因
	 * 
	 * @param causeType
	 */
	public void setCauseType(int causeType) {
		put("causeType", causeType);
	}
	
	/**
	 * 获取投诉公开内容
	 * 
	 * @return
	 */
	public String getContent() {
		return getString("content");
	}
	
	/**
	 * 设置投诉公开内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		put("content", content);
	}
	
	/**
	 * 获取处理方式描述
	 * 
	 * @return
	 */
	public String getDispose() {
		return getString("dispose");
	}
	
	/**
	 * 设置处理方式描述
	 * 
	 * @param dispose
	 */
	public void setDispose(String dispose) {
		put("dispose", dispose);
	}
	
	/**
	 * 获取处理结果显示详细内容
	 * 
	 * @return
	 */
	public String getDisposeContent() {
		return getString("disposeContent");
	}
	
	/**
	 * 设置处理结果显示详细内容
	 * 
	 * @param disposeContent
	 */
	public void setDisposeContent(String disposeContent) {
		put("disposeContent", disposeContent);
	}
	
	/**
	 * 获取处理时间
	 * 
	 * @return
	 */
	public Date getDisposeTime() {
		// There is no setter, so this class only reads disposeTime.
		return getDate("disposeTime");
	}

}
