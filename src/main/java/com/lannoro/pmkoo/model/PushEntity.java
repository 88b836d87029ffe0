/*
 * Serializable holder for a push message's image URL, a path string, a feed id, a type number and
 * a linked URL. It has no logic beyond getters and setters.
 */
package com.lannoro.pmkoo.model;

import java.io.Serializable;

public class PushEntity implements Serializable {
	/**
	 * Fixed serial id, so serialized instances stay readable across class changes that keep this
	 * value.
	 */
	private static final long serialVersionUID = -2494244076488662728L;
	private String imgUrl;//消息图像
	private String uripath;//消息标题 跳去分享页 "true"
	private long feedId;//点击跳转feedid
	/**
	 * The field name starts with a capital letter; its accessors are getType and setType.
	 */
	private int Type;//点击跳转Type
	private String linkedUrl;

	public String getLinkedUrl() {
		return linkedUrl;
	}

	public void setLinkedUrl(String linkedUrl) {
		this.linkedUrl = linkedUrl;
	}

	/**
	 * Static accessor for the serial id constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getUripath() {
		return uripath;
	}
	public void setUripath(String uripath) {
		this.uripath = uripath;
	}

	public long getFeedId() {
		return feedId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
}
