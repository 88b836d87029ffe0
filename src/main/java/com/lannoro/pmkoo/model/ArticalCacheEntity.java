/*
 * Holds one feed article for caching and builds lists of them from a server JSON array.
 * getArticalEntity makes one entity per array element, copies text, author and count fields, and
 * turns the element's nested "img" JSON text into the image list. The parser does not read imgUrl,
 * collectSize, likeSize, pushState or index; they come only from the constructor or the setters.
 * Instances are Serializable, so they can be written out whole, image list included.
 */
package com.lannoro.pmkoo.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticalCacheEntity implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 4328293613918299640L;
	private long feedId;
	private String content;
	private String imgUrl;
	private List<String> list;
	private int commentSize;
	private int collectSize;
	private int likeSize;
	private String userImg;
	private String userName;
	private int pushState;
	private long crtTime;
	private Long userId;
	/**
	 * getArticalEntity never sets index; callers assign it, and it stays 0 otherwise.
	 */
	private int index;
	public List<String> getList() {
		return list;
	}
	public void setList(List<String> list) {
		this.list = list;
	}
	public ArticalCacheEntity() {

	}
	/**
	 * Leaves list, crtTime, userId and index at their defaults (null, 0, null, 0); set them
	 * afterwards if they are needed.
	 */
	public ArticalCacheEntity(long feedId, String content, String imgUrl,
			int commentSize, int collectSize, int likeSize, String userImg,
			String userName, int pushState) {
		super();
		this.feedId = feedId;
		this.content = content;
		this.imgUrl = imgUrl;
		this.commentSize = commentSize;
		this.collectSize = collectSize;
		this.likeSize = likeSize;
		this.userImg = userImg;
		this.userName = userName;
		this.pushState = pushState;
	}
    
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public long getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(long crtTime) {
		this.crtTime = crtTime;
	}
	public int getPushState() {
		return pushState;
	}
	
	public void setPushState(int pushState) {
		this.pushState = pushState;
	}
	public long getFeedId() {
		return feedId;
	}
	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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
	public String getUserImg() {
		return userImg;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns a new list, never null, with items in array order. The whole loop is one try block,
	 * so if element 3 throws, elements 0 to 2 are returned and the rest are dropped after a log
	 * entry under the tag invoke_api.
	 */
	public static ArrayList<ArticalCacheEntity> getArticalEntity(JSONArray data){

		ArrayList<ArticalCacheEntity> result = new ArrayList<ArticalCacheEntity>();

		try{
			for(int i = 0; i < data.size(); i++) {
				ArticalCacheEntity resultItem = new ArticalCacheEntity();
				List<String> imgUrlList = new ArrayList<String>();

				// A null element makes this first read throw, which ends the loop as described
				// above.
				resultItem.setContent(data.getJSONObject(i).getString("content"));
				resultItem.setFeedId(data.getJSONObject(i).getLongValue("feedId"));
				
				
				String jsonimg = data.getJSONObject(i).getString("img");
				
				// "img" holds JSON object text keyed by position strings.
				// {"0":"a.jpg","1":"b.jpg"} yields [a.jpg, b.jpg]. Keys are read "0" up to size-1,
				// so with {"0":..,"2":..} the list gets null for "1" and never reads "2". Without
				// "img" the list stays empty.
				JSONObject _imgJSON = JSON.parseObject(jsonimg);
				
				for (int j=0; _imgJSON != null && j < _imgJSON.size(); j++) {
					imgUrlList.add(_imgJSON.getString(j + ""));
				}
				resultItem.setList(imgUrlList);
				resultItem.setUserImg(data.getJSONObject(i).getString("avatar"));
				resultItem.setUserName(data.getJSONObject(i).getString("nickName"));
				// A null crtTime or commentCount reads as 0. userId is stored as Long and may be null.
				resultItem.setCrtTime(data.getJSONObject(i).getLongValue("crtTime"));
				resultItem.setCommentSize(data.getJSONObject(i).getIntValue("commentCount"));
				resultItem.setUserId(data.getJSONObject(i).getLong("userId"));
				

				result.add(resultItem);
			}
		}
		catch(Exception ex) {
			Log.e("invoke_api", "data format:" + data.toJSONString() + ",ex:" + ex);
		}

		return result;
	}

}
