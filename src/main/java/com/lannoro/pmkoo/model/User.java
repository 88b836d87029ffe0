/*
 * Plain holder for a user's id, mobile number, device id, first registration time, nickname and
 * avatar URL, with no parsing or checks of its own; each field keeps its Java default (0 or null)
 * until its setter is called.
 */
package com.lannoro.pmkoo.model;

/**
 * 用户信息实体类
 * 
 */

public class User {

	// 用户ID
	private long userId;

	// 手机号
	private String mobile;

	// 设备号
	private String imei;

	// 首次注册时间
	private long crtTime;

	// 用户昵称
	private String userName;

	// 用户头像
	private String imgUrl;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public long getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(long crtTime) {
		this.crtTime = crtTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
