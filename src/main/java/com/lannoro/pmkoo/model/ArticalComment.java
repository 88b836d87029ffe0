/*
 * Holds one comment on a feed item and turns a server response into a list of them.
 * transformToCommentsList walks the array under feedCommentList and copies feedId, userId,
 * content, crtTime, nickName and nickImg from each element.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class ArticalComment {
	private long feedId;
	private long userId;
    private String content;
    /**
     * Kept as the server's text, not parsed into a time.
     */
    private String crtTime;
    private String nickName;
    private String nickImg;
    
    
	public long getFeedId() {
		return feedId;
	}
	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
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
	
	/**
	 * Never returns null. If feedCommentList is absent, the first size() call throws and the list
	 * comes back empty. An exception on a later element keeps the comments read before it and
	 * silently drops the rest. A missing feedId or userId reads as 0.
	 */
	public static List<ArticalComment> transformToCommentsList(JSONObject response) {
		List<ArticalComment> list = new LinkedList<ArticalComment>();
		
		try {
			JSONArray data = response.getJSONArray("feedCommentList");
			for (int index = 0; index < data.size(); index++) {
				ArticalComment article = new ArticalComment();
				
				article.setFeedId(data.getJSONObject(index).getLongValue("feedId"));
				article.setUserId(data.getJSONObject(index).getLongValue("userId"));
				
				article.setContent(data.getJSONObject(index).getString("content"));
				article.setCrtTime(data.getJSONObject(index).getString("crtTime"));
				article.setNickName(data.getJSONObject(index).getString("nickName"));
				article.setNickImg(data.getJSONObject(index).getString("nickImg"));
				
				list.add(article);
			}
		} catch (Exception ex) {
			
		}
		
		return list;
	}
}
