/*
 * A serializable data holder for one lock-screen slide. It carries the subject and group ids, an
 * order value, image and link URLs, a title, begin and end time and date strings, static content
 * text and a download-state number, each with a getter and setter. DownImagesServier fills it from
 * server JSON and SwapImageview reads its subId and image URL. Nothing is validated, and
 * getFileName is the only derived value.
 */
package com.lannoro.pmkoo.lockscreen.lockutils;

import android.text.TextUtils;

import java.io.Serializable;

public class ScreenRoteEntity implements Serializable  {
	//id
	private String subId;
    //class id
	private long groupId;
	//排序
	private int screenOrder;
	//图片地址
	private String imgUrl;
	//要访问的链接地址
	private String linkedUrl;
	//标题
	private String title;
	//开始时间
	private String beginTime;
	//结束时间
	private String endTime;
	/**
	 * Copied as a raw string from the group JSON; no format is enforced here.
	 */
	private String beginDate;
	
	private  String endDate;
	
	/**
	 * DownImagesServier stores the subject's staticContent string here.
	 */
	private String webCache;
	//下载图片成功是否
	private int downloadState;
	
	
	
	public int getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
	public String getWebCache() {
		return webCache;
	}
	public void setWebCache(String webCache) {
		this.webCache = webCache;
	}
	public String getSubId() {
		return subId;
	}
	/**
	 * Used with the setters when building entities from JSON.
	 */
	public ScreenRoteEntity(){}
	/**
	 * Leaves webCache null and downloadState 0.
	 */
	public ScreenRoteEntity(String subId, long groupId, int screenOrder,
			String imgUrl, String linkedUrl, String title, String beginTime,
			String endTime, String beginDate, String endDate) {
		this.subId = subId;
		this.groupId = groupId;
		this.screenOrder = screenOrder;
		this.imgUrl = imgUrl;
		this.linkedUrl = linkedUrl;
		this.title = title;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	/** Last path segment of the image URL, or the subject id when there is no URL. */
	public String getFileName(){
		// With no image URL and a null subId, string concatenation yields "null".
		if (TextUtils.isEmpty(imgUrl)) {
			return ""+subId+"";
		}else{
		// For example, "a/b/pic.jpg" gives "pic.jpg". A trailing slash, as in "a/b/", gives "b",
		// because split drops trailing empty strings.
		String[] split = imgUrl.split("/");
	    return split[split.length-1];
		}
	}
	public void setSubId(String subId) {
		this.subId = subId;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	public int getScreenOrder() {
		return screenOrder;
	}
	public void setScreenOrder(int screenOrder) {
		this.screenOrder = screenOrder;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getLinkedUrl() {
		return linkedUrl;
	}
	public void setLinkedUrl(String linkedUrl) {
		this.linkedUrl = linkedUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
