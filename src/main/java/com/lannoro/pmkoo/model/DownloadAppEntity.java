/*
 * Describes one downloadable app from a server list: its name, texts, image and download URLs,
 * package name, and the local path for its APK. getList fills the public fields directly from the
 * array under listKey.
 */
package com.lannoro.pmkoo.model;

import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用列表app信息
 */
public class DownloadAppEntity {
	public String appName; // 应用名称
	public String iconUrl; // 应用图标URL
	public String descText; // 描述文本
	public String descImgUrl; // 描述图片URL
	public String downloadUrl; // 下载URL
	public String packageName; // 应用包
	public String localPath; // 应用本地下载路径

	/**
	 * Never returns null. A missing listKey makes size() throw and yields an empty list. An
	 * exception on a later item keeps the items before it, prints the stack trace, and drops the
	 * rest.
	 */
	public static List<DownloadAppEntity> getList(JSONObject jObject,
			String listKey) {
		List<DownloadAppEntity> appList = new LinkedList<DownloadAppEntity>();
		try {
			JSONArray jArrays = jObject.getJSONArray(listKey);
			for (int i = 0; i < jArrays.size(); i++) {
				JSONObject item = jArrays.getJSONObject(i);
				DownloadAppEntity downloadAppEntity = new DownloadAppEntity();
				downloadAppEntity.appName = item.getString("name");
				// Image URLs are a fixed server prefix plus the file name from the JSON. A missing
				// imgLogo or imgInfo gives the prefix followed by the text null.
				downloadAppEntity.iconUrl = "http://img.service.example:9300/upload/"
						+ item.getString("imgLogo");
				downloadAppEntity.descText = item.getString("content");
				downloadAppEntity.descImgUrl = "http://img.service.example:9300/upload/"
						+ item.getString("imgInfo");
				downloadAppEntity.downloadUrl = item
						.getString("downloadUrl");
				downloadAppEntity.packageName = item.getString("packageName");

				// Local path is <external storage>/lannoro/appList/apps/<MD5 of
				// packageName>.apk, so each package maps to one file name.
				downloadAppEntity.localPath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/"
						+ "lannoro"
						+ "/"
						+ "appList"
						+ "/"
						+ "apps"
						+ "/" + StringUtils.getMD5(downloadAppEntity.packageName) + ".apk";

				appList.add(downloadAppEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appList;
	}
}
