/*
 * Holds one comment on a topic and parses a list of comments from the array stored under a key the
 * caller names in a JSON reply.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class TopicalComment {

	private long commentId; //评论id
	private long subId;
	private String content; //内容
	private long userId;
	private String nickName;
	private String nickImg;
    private String crtTime;
    
    
	public long getSubId() {
		return subId;
	}
	public void setSubId(long subId) {
		this.subId = subId;
	}
	public long getCommentId() {
		return commentId;
	}
	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getNickImg() {
		return nickImg;
	}
	public void setNickImg(String nickImg) {
		this.nickImg = nickImg;
	}
	public String getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
	
	/**
	 * backName is the key of the array. If the key is missing, commentArr is null and the size
	 * call throws, so an empty list comes back. Any element that is not a JSONObject fails the
	 * cast and ends the loop, keeping the comments already added. Errors are swallowed without
	 * logging. The avatar is read from "img" into nickImg. Ids use getLongValue, so an absent id
	 * becomes 0.
	 */
	public static List<TopicalComment> getList(JSONObject jsonObject,String backName){
		List<TopicalComment> list = new LinkedList<TopicalComment>();
		try {
			JSONArray commentArr = jsonObject.getJSONArray(backName);
			TopicalComment topicalComment;
			JSONObject tempJsonObject;
			for(int i = 0;i < commentArr.size();i++){
				topicalComment = new TopicalComment();
				tempJsonObject = (JSONObject) commentArr.get(i);
				topicalComment.setCommentId(tempJsonObject.getLongValue("commentId"));
				topicalComment.setContent(tempJsonObject.getString("content"));
				topicalComment.setSubId(tempJsonObject.getLongValue("subId"));
				topicalComment.setCrtTime(tempJsonObject.getString("crtTime"));
				topicalComment.setNickImg(tempJsonObject.getString("img"));
				topicalComment.setNickName(tempJsonObject.getString("nickName"));
				topicalComment.setUserId(tempJsonObject.getLongValue("userId"));
				list.add(topicalComment);
			}
		} catch (Exception e) {
		} 
		return list;
	}
}
