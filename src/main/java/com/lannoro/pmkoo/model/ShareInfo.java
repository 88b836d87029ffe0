/*
 * Carries the title, text, link and image of a share action, built by two static factories. Both
 * factories read the stored account id and put it into the message text and into the userId query
 * value of the download link. genYqzjbInstance always uses a fixed logo image URL. genPmInstance
 * takes a given image URL, or else a local image path. Both set TypeShare to 1 and neither sets
 * mContext, which stays null until setmContext is called.
 */
package com.lannoro.pmkoo.model;

import android.app.Activity;

import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.utils.AndroidUtils;

public class ShareInfo {
	private String title;
	private String content;
	private String linkUrl;
	private String imageUrl;
	private String imagePath;
	
	private int TypeShare;
	public int getTypeShare() {
		return TypeShare;
	}
	public void setTypeShare(int typeShare) {
		TypeShare = typeShare;
	}
	private Activity mContext;

	public Activity getmContext() {
		return mContext;
	}
	public void setmContext(Activity mContext) {
		this.mContext = mContext;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public static ShareInfo genYqzjbInstance() {
		long userId = UserSharepreferenceHelper.getAccountId();
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle("玩屏媒，免费领奖品");
		shareInfo.setContent("等不及了！先放我的邀请码："+userId+",我在玩屏媒，可以免费领奖品哦，快来一起玩吧！");
		shareInfo.setImageUrl("http://img.app.example:9300/upload/app/logo108X108.png");
		shareInfo.setLinkUrl(String.format("http://static.app.example/appHtml/download.html?userId=%d", userId));
		shareInfo.setTypeShare(1);
		return shareInfo;
	}
	public static ShareInfo genPmInstance(String imgUrl,String imagePath){
		long userId = UserSharepreferenceHelper.getAccountId();
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle("好看的壁纸，免费的奖品");
		shareInfo.setContent("等不及了！先放我的邀请码："+userId+",我在玩屏媒，可以免费领奖品哦，快来一起玩吧！");
		// Only one of imageUrl and imagePath is set here; the other keeps its null default.
		if(!AndroidUtils.isNullOrEmptyString(imgUrl)){
			shareInfo.setImageUrl(imgUrl);
		}else{
			shareInfo.setImagePath(imagePath);
		}
		shareInfo.setLinkUrl(String.format("http://static.app.example/appHtml/download.html?userId=%d", userId));
		shareInfo.setTypeShare(1);
		return shareInfo;
	}
}
