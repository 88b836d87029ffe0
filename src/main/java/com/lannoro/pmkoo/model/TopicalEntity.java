/*
 * Holds one channel topic's id, image URL, summary text, link, comment count and collected flag,
 * and builds one from a nested JSON object through getTopicalEntity; the class is Serializable, so
 * the whole object can be written out and read back.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 频道专题
 * 
 */
public class TopicalEntity implements Serializable {

	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4328293613918299340L;

	// 专属ID
	private long subId;

	// 专属图片
	private String topical_img_url;

	// 专属文案
	private String summary;

	// 专属链接
	private String linkedUrl;

	// 评论数量
	private int commentSize;

	// 是否收藏
	private boolean isCollect;

	public int getCommentSize() {
		return commentSize;
	}

	public void setCommentSize(int commentSize) {
		this.commentSize = commentSize;
	}

	public boolean isCollect() {
		return isCollect;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public String getLinkedUrl() {
		return linkedUrl;
	}

	public void setLinkedUrl(String linkedUrl) {
		this.linkedUrl = linkedUrl;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long getSubId() {
		return subId;
	}

	public void setSubId(long subId) {
		this.subId = subId;
	}

	public String getTopical_img_url() {
		return topical_img_url;
	}

	public void setTopical_img_url(String topical_img_url) {
		this.topical_img_url = topical_img_url;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Reads the object stored under key in data and maps url, summary and imgScreen onto
	 * linkedUrl, summary and topical_img_url; commentSize is not read here and stays 0. If key is
	 * absent, topObject is null and the first read throws NullPointerException. The Long from
	 * subId is unboxed, so a missing subId also throws.
	 */
	public static TopicalEntity getTopicalEntity(JSONObject data, String key) {

		JSONObject topObject = data.getJSONObject(key);
		TopicalEntity topicalEntity = new TopicalEntity();
		// 解析数据
		topicalEntity.setSubId(topObject.getLong("subId"));
		topicalEntity.setLinkedUrl(topObject.getString("url"));
		topicalEntity.setSummary(topObject.getString("summary"));
		topicalEntity.setTopical_img_url(topObject.getString("imgScreen"));
        // getBoolean yields a Boolean that is unboxed here, so a missing currentCollect throws
        // NullPointerException instead of becoming false.
        topicalEntity.setCollect(topObject.getBoolean("currentCollect"));
		return topicalEntity;

	}
}
