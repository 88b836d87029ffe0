/*
 * Holds one charity project record, with its donation totals, text and images, and builds it from
 * server JSON. getCommonWeal reads a single object under a given key, while getCommonWealList
 * reads a whole array. Both copy the same fields and both keep only the first image from the
 * nested imgTop JSON text. They differ in how they handle missing numbers and errors, as noted at
 * each method.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.utils.AndroidUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CommonWeal implements Serializable {

	private long wealId;
	private String title;
	private String url;
	private int donateCreditCount;
	private int donatePersonCount;
	private String content;
	private String imgScreen;
	private String imgTop;
	private String summary;
	private int istop;
	
	public int getIstop() {
		return istop;
	}
	public void setIstop(int istop) {
		this.istop = istop;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public long getWealId() {
		return wealId;
	}
	public void setWealId(long wealId) {
		this.wealId = wealId;
	}
	public String getImgTop() {
		return imgTop;
	}
	public void setImgTop(String imgTop) {
		this.imgTop = imgTop;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImgScreen() {
		return imgScreen;
	}
	public void setImgScreen(String imgScreen) {
		this.imgScreen = imgScreen;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getDonateCreditCount() {
		return donateCreditCount;
	}
	public void setDonateCreditCount(int donateCreditCount) {
		this.donateCreditCount = donateCreditCount;
	}
	public int getDonatePersonCount() {
		return donatePersonCount;
	}
	public void setDonatePersonCount(int donatePersonCount) {
		this.donatePersonCount = donatePersonCount;
	}
	
	/**
	 * Reads the single object stored under listkey. Never returns null: without that object every
	 * field keeps its default, so the caller checks for it first. Any exception silently leaves the
	 * fields after it at their defaults. Only this path reads "istop".
	 */
	public static CommonWeal getCommonWeal(JSONObject data, String listkey) {
		CommonWeal commonWeal = new CommonWeal();
		try{
			JSONObject obj = data.getJSONObject(listkey);
			commonWeal.setTitle(obj.getString("title"));
			commonWeal.setUrl(obj.getString("url"));
			// getLong returns a boxed Long, so a missing wealId throws when unboxed. That leaves
			// content, the counts and every later field at their defaults.
			commonWeal.setWealId(obj.getLong("wealId"));
			commonWeal.setContent(obj.getString("content"));
			// currentIntegral maps to donateCreditCount and donateCount to donatePersonCount. A
			// null value reads as 0, as does a null istop.
			commonWeal.setDonateCreditCount(obj.getIntValue("currentIntegral"));
			commonWeal.setDonatePersonCount(obj.getIntValue("donateCount"));
			commonWeal.setImgScreen(obj.getString("imgScreen"));
			commonWeal.setSummary(obj.getString("summary"));
			commonWeal.setIstop(obj.getIntValue("istop"));
			
			//取第一张图片
			String imgTops = obj.getString("imgTop");
			// imgTop holds JSON text keyed by position, so {"0":"a.jpg","1":"b.jpg"} sets imgTop
			// to a.jpg. imgTop stays null unless this string passes the check and parses.
			if(!AndroidUtils.isNullOrEmptyString(imgTops))
			{
				JSONObject imgTopJson = JSON.parseObject(imgTops);
				commonWeal.setImgTop(imgTopJson.getString("0"));
			}
		}catch(Exception e){}
		return commonWeal;
	}
	/**
	 * Returns a new list, never null, in array order. data must be non-null, since data.size()
	 * sits outside the try. Each element has its own try, so a failing element is silently skipped
	 * and the next ones are still read. istop is not read here and stays 0.
	 */
	public static List<CommonWeal> getCommonWealList(JSONArray data) {
		List<CommonWeal> listCommonWeal = new LinkedList<CommonWeal>();
		for(int i=0;i<data.size();i++){
			try{
				JSONObject obj = data.getJSONObject(i);
				CommonWeal commonWeal = new CommonWeal();
				commonWeal.setTitle(obj.getString("title"));
				commonWeal.setUrl(obj.getString("url"));
				commonWeal.setWealId(obj.getLong("wealId"));
				commonWeal.setContent(obj.getString("content"));
				// getInteger returns a boxed Integer, so a missing currentIntegral or donateCount
				// throws on unboxing. That element is then left out of the list, where
				// getCommonWeal would read 0.
				commonWeal.setDonateCreditCount(obj.getInteger("currentIntegral"));
				commonWeal.setDonatePersonCount(obj.getInteger("donateCount"));
				commonWeal.setImgScreen(obj.getString("imgScreen"));
				commonWeal.setSummary(obj.getString("summary"));
				
				//取第一张图片
				String imgTops = obj.getString("imgTop");
				if(!AndroidUtils.isNullOrEmptyString(imgTops))
				{
					JSONObject imgTopJson = JSON.parseObject(imgTops);
					commonWeal.setImgTop(imgTopJson.getString("0"));
				}
				
				listCommonWeal.add(commonWeal);
			}catch(Exception e){}
		}
		return listCommonWeal;
	}
	
}
