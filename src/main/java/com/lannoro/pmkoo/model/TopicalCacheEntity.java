/*
 * Holds one topic summary and parses lists of topics from a server JSON array.
 * getTopicalCacheEntityList reads the full set of list fields, including counts, the collect flag
 * and author info, and handles a failure for each item on its own. getTopicalCacheEntityListTop
 * reads only the id, title, images, cache, link and scan fields, and it stops at the first
 * failure. The constructor with arguments fills the core fields but leaves lookSize, pushTime,
 * user info and the collect flag unset.
 */
package com.lannoro.pmkoo.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TopicalCacheEntity {

	private long subId; // 专题id
	private String title; // 标题
	private String imgScreen; // 列表截图
	private int commentSize; // 评论数
	private int collectSize; // 收藏／点赞数
	private int likeSize;
	private String webCache; // 专题网页静态缓存

	//点进去专题详情使用的
	private String lookSize;
	private String linkedUrl;
	private int collectState;
	private String imgTop;
	
	private String userImg;
	private String userNickname;
	
	/**
	 * Boxed, so a missing "crtTime" stays null instead of becoming 0.
	 */
	private Long pushTime;
	private boolean isCollect;
	
	
	
	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public boolean isCollect() {
		return isCollect;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public Long getPushTime() {
		return pushTime;
	}

	public void setPushTime(Long pushTime) {
		this.pushTime = pushTime;
	}

	public String getLookSize() {
		return lookSize;
	}

	public void setLookSize(String lookSize) {
		this.lookSize = lookSize;
	}

	public String getImgTop() {
		return imgTop;
	}

	public void setImgTop(String imgTop) {
		this.imgTop = imgTop;
	}

	public int getCollectState() {
		return collectState;
	}

	public void setCollectState(int collectState) {
		this.collectState = collectState;
	}

	public String getLinkedUrl() {
		return linkedUrl;
	}

	public void setLinkedUrl(String linkedUrl) {
		this.linkedUrl = linkedUrl;
	}

	public TopicalCacheEntity() {
		super();
	}

	public TopicalCacheEntity(long subId, String title, String imgScreen, int commentSize, int collectSize, int likeSize, String webCache, String linkedUrl, int collectState,
			String imgTop) {
		super();
		this.subId = subId;
		this.title = title;
		this.imgScreen = imgScreen;
		this.commentSize = commentSize;
		this.collectSize = collectSize;
		this.likeSize = likeSize;
		this.webCache = webCache;
		this.linkedUrl = linkedUrl;
		this.collectState = collectState;
		this.imgTop = imgTop;
	}

	public long getSubId() {
		return subId;
	}

	public void setSubId(long subId) {
		this.subId = subId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgScreen() {
		return imgScreen;
	}

	public void setImgScreen(String imgScreen) {
		this.imgScreen = imgScreen;
	}

	public int getCommentSize() {
		return commentSize;
	}

	public void setCommentSize(int commentSize) {
		this.commentSize = commentSize;
	}

	public int getCollectSize() {
		return collectSize;
	}

	public void setCollectSize(int collectSize) {
		this.collectSize = collectSize;
	}

	public int getLikeSize() {
		return likeSize;
	}

	public void setLikeSize(int likeSize) {
		this.likeSize = likeSize;
	}

	public String getWebCache() {
		return webCache;
	}

	public void setWebCache(String webCache) {
		this.webCache = webCache;
	}

	
	
	/**
	 * A null array gives an empty list. Otherwise the output keeps array order, minus any items
	 * dropped below.
	 */
	public static List<TopicalCacheEntity> getTopicalCacheEntityList(JSONArray subjectList){
		List<TopicalCacheEntity> list = new ArrayList<TopicalCacheEntity>();
		if(null == subjectList)
			return list;
		for(int i = 0; i<subjectList.size(); i++){
			// a malformed item is skipped, the rest are still parsed
			try {
				TopicalCacheEntity entity = new TopicalCacheEntity();
				JSONObject sub = subjectList.getJSONObject(i);
				entity.setSubId(sub.getLongValue("subId"));
				entity.setTitle(sub.getString("title"));
				// imgTop arrives as the JSON text of an object keyed by index, and only the value
				// under "0" is kept. For example, {"0":"a.jpg","1":"b.jpg"} gives "a.jpg". A
				// missing imgTop makes this chain throw, which drops the item.
				String imgtops=sub.getString("imgTop");
				imgtops=JSON.parseObject(imgtops).getString("0");
				entity.setImgTop(imgtops);
				entity.setImgScreen(sub.getString("imgScreen"));
				entity.setWebCache(sub.getString("staticContent"));  
				entity.setLinkedUrl(sub.getString("url"));
				entity.setLookSize(sub.getString("scan"));
				entity.setPushTime(sub.getLong("crtTime"));

				// getInteger and getBoolean return boxed values. If collectCount, commentCount or
				// currentCollect is absent, unboxing into the primitive setter throws. The whole
				// item is then dropped, not just that field.
				entity.setCollectSize(sub.getInteger("collectCount"));
				entity.setCommentSize(sub.getInteger("commentCount"));
				entity.setLookSize(sub.getString("scan"));
				entity.setCollect(sub.getBoolean("currentCollect"));
				
				// accountInfo is optional. Without it the item is still kept, and userImg and
				// userNickname stay null.
				JSONObject userInfo=sub.getJSONObject("accountInfo");
				if(null != userInfo){
					entity.setUserImg(userInfo.getString("avatar"));
					entity.setUserNickname(userInfo.getString("nickName"));
				}
				list.add(entity);
			} catch (Exception e) {
				Log.e("topic>>>", e+"");
			}
		}
		return list;
	}
	
	/**
	 * Unlike the method above, one try wraps the whole loop. A null array, or the first item that
	 * fails, ends parsing silently and returns only the items before it. Counts, pushTime, the
	 * collect flag and user info are not read here, so they stay at their defaults.
	 */
	public static List<TopicalCacheEntity> getTopicalCacheEntityListTop(JSONArray subjectList){
		List<TopicalCacheEntity> list = new ArrayList<TopicalCacheEntity>();
		try {
			for(int i = 0; i<subjectList.size(); i++){
				TopicalCacheEntity entity = new TopicalCacheEntity();
				JSONObject sub = subjectList.getJSONObject(i);
				entity.setSubId(sub.getLongValue("subId"));
				entity.setTitle(sub.getString("title"));
				String imgtops=sub.getString("imgTop");
				imgtops=JSON.parseObject(imgtops).getString("0");
				entity.setImgTop(imgtops);
				entity.setImgScreen(sub.getString("imgScreen"));
				entity.setWebCache(sub.getString("staticContent"));  
				entity.setLinkedUrl(sub.getString("url"));
				entity.setLookSize(sub.getString("scan"));
				
				list.add(entity);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
