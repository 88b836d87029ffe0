/*
 * Holds one comment's text, author image and nickname, and builds lists of them from the array
 * under listKey. getFeedCommentList reads every element. getFeedCommentListforlist reads the same
 * three keys, content, img and nickName, but stops after the first five.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedCommentListEntity {
	private String userImg;
	private String userNickName;
	private String commentContent;
	public String getUserImg() {
		return userImg;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	/**
	 * Never returns null. A missing listKey makes size() throw; the exception is caught and
	 * printed, and the list comes back empty. An exception partway through keeps the comments read
	 * so far.
	 */
	public static List<FeedCommentListEntity> getFeedCommentList(JSONObject data,
			String listKey) {
		ArrayList<FeedCommentListEntity> feedCommentList = new ArrayList<FeedCommentListEntity>();
		try{
		JSONArray comments = data.getJSONArray(listKey);
		for(int i=0;i<comments.size();i++)
		{
			FeedCommentListEntity feedCommentListEntity = new FeedCommentListEntity();	
			
			feedCommentListEntity.setCommentContent(comments.getJSONObject(i).getString("content"));
			
			// The author image is read from the key img, not avatar as in ArticalCacheEntity.
			feedCommentListEntity.setUserImg(comments.getJSONObject(i).getString("img"));
			feedCommentListEntity.setUserNickName(comments.getJSONObject(i).getString("nickName"));	
			
			feedCommentList.add(feedCommentListEntity);
		}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return feedCommentList;//取出来的评论列表
	}
	
	/**
	 * With 8 comments in the array this returns the first 5; with 3 it returns all 3. Errors are
	 * handled as in getFeedCommentList.
	 */
	public static List<FeedCommentListEntity> getFeedCommentListforlist(JSONObject data,
			String listKey) {
		ArrayList<FeedCommentListEntity> feedCommentList = new ArrayList<FeedCommentListEntity>();
		try{
		JSONArray comments = data.getJSONArray(listKey);
		// 最多取前5条评论
		for(int i=0;i<5 && i<comments.size();i++)
		{
			FeedCommentListEntity feedCommentListEntity = new FeedCommentListEntity();	
			
			feedCommentListEntity.setCommentContent(comments.getJSONObject(i).getString("content"));
			
			feedCommentListEntity.setUserImg(comments.getJSONObject(i).getString("img"));
			feedCommentListEntity.setUserNickName(comments.getJSONObject(i).getString("nickName"));	
			
			feedCommentList.add(feedCommentListEntity);
		}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return feedCommentList;//取出来的评论列表
	}

	
	
}
