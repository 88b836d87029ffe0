/*
 * Holds one message record (id, text, creation time as a long, user id). It also converts a
 * fastjson array of such records into a list, mapping the snake_case keys shown in the sample
 * below.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class Message {
	/*
	 * {"id":17
	 * ,"message":
	 * "HAPPY-HOUR-小聚会-六一儿童节组织小朋友参加小升初预装备\n折"
	 * ,"crt_time":
	 * 1464935025000,"rd_flg":0,"version":0,"user_id":500304} ]
	 */
	private long messageId;
	private String message;
	private long crtTime;
	private long userId;


	public long getMessageId() {
		return messageId;
	}


	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public long getCrtTime() {
		return crtTime;
	}


	public void setCrtTime(long crtTime) {
		this.crtTime = crtTime;
	}


	public long getUserId() {
		return userId;
	}


	public void setUserId(long userId) {
		this.userId = userId;
	}


	/**
	 * Each element is parsed in its own try. An element that is not an object, or lacks id,
	 * crt_time or user_id (whose boxed nulls fail to unbox), is skipped and the rest still load. A
	 * null array throws at size() before the loop.
	 */
	public static List<Message> getMessagetList(JSONArray array) {
		List<Message> ml=new LinkedList<>();
		for(int i=0;i<array.size();i++){
			try {
				JSONObject j=array.getJSONObject(i);
				Message m=new Message();
				m.setMessageId(j.getLong("id"));
				m.setMessage(j.getString("message"));
				m.setCrtTime(j.getLong("crt_time"));
				m.setUserId(j.getLong("user_id"));
				ml.add(m);
			} catch (Exception e) {
			}
		}
		return ml;
	}
}
