/*
 * Holds one activity record and builds it from a server JSON object. getActiveEntity copies ten
 * keys into the matching fields: id, goodsId and crtTime as longs, status as an int, and the rest
 * as strings, including beginTime and endTime.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Activity record filled from one server JSON object by getActiveEntity.
 */
public class ActiveEntity {

	private long id;
	private long goodsId;
	private String imgShare;
	/**
	 * status is copied as the raw int; no value is checked here.
	 */
	private int status;
	private String staticUrl;
	/**
	 * crtTime is a number read with getLongValue, while beginTime and endTime keep the server's
	 * text.
	 */
	private long crtTime;
	private String img;
	private String beginTime;
	private String endTime;
	private String activityName;

	public void setId(long value) {
		this.id = value;
	}

	public long getId() {
		return this.id;
	}

	public void setGoodsId(long value) {
		this.goodsId = value;
	}

	public long getGoodsId() {
		return this.goodsId;
	}

	public void setImgShare(String value) {
		this.imgShare = value;
	}

	public String getImgShare() {
		return this.imgShare;
	}

	public void setStatus(int value) {
		this.status = value;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStaticUrl(String value) {
		this.staticUrl = value;
	}

	public String getStaticUrl() {
		return this.staticUrl;
	}

	public void setCrtTime(long value) {
		this.crtTime = value;
	}

	public long getCrtTime() {
		return this.crtTime;
	}

	public void setImg(String value) {
		this.img = value;
	}

	public String getImg() {
		return this.img;
	}

	public void setBeginTime(String value) {
		this.beginTime = value;
	}

	public String getBeginTime() {
		return this.beginTime;
	}

	public void setEndTime(String value) {
		this.endTime = value;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setActivityName(String value) {
		this.activityName = value;
	}

	public String getActivityName() {
		return this.activityName;
	}

	/***
	 * json 转为 对象
	 * 
	 * @param data
	 * @return
	 */
	public static ActiveEntity getActiveEntity(JSONObject data) {
		// Never returns null. With a null data the first read throws, the exception is caught, and
		// the caller gets an entity with every field at its default. A missing string key leaves
		// that field null.
		ActiveEntity result = new ActiveEntity();
		// Fields are read in this order, and any exception silently stops the rest. A missing
		// numeric field reads as 0, so it does not stop the fields after it.
		try {
			result.setId(data.getLongValue("id"));
			result.setGoodsId(data.getLongValue("goodsId"));
			result.setImgShare(data.getString("imgShare"));
			result.setStatus(data.getIntValue("status"));
			result.setStaticUrl(data.getString("staticUrl"));
			result.setCrtTime(data.getLongValue("crtTime"));
			result.setImg(data.getString("img"));
			result.setBeginTime(data.getString("beginTime"));
			result.setEndTime(data.getString("endTime"));
			result.setActivityName(data.getString("activityName"));
		} catch (Exception ex) {

		}
		return result;
	}

}
