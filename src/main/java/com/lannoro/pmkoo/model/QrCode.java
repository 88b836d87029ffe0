/*
 * Holds one QR code record, as in the sample below: id, content, url, scan count, creation time
 * text and md flag. It also builds lists of records from a fastjson object. Unlike the other model
 * builders, getList does not read keys by hand. It lets fastjson bind each array element to this
 * class through its setters.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class QrCode {
/*{"id":4,"content":"","url":"","counts":"","crtTime":"","md":"","errcode":0}*/
	
	private long id;
	private String content;
	/*b:代表转发链接 S：代表素材 
	 * 当b为t:代表转发链接 时候url 为转发地址 
	 * 日志录入二维码地址 /scan/{addQrCode传递参数}
	 * */
	private String url;
	/*counts 扫码次数*/
	private int counts;
	/*b crtTime 日期*/
	private String crtTime;
	/*b:代表转发链接 S：代表素材*/
	private String md;
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getCounts() {
		return counts;
	}
	public void setCounts(int counts) {
		this.counts = counts;
	}
	public String getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
	public String getMd() {
		return md;
	}
	public void setMd(String md) {
		this.md = md;
	}
	/**
	 * Binds every element of the array under listKey. Any failure is caught and ignored, including
	 * null data, a missing key or an element that does not bind. The list then keeps only the
	 * records bound before the failure.
	 */
	public static List<QrCode> getList(JSONObject data, String listKey) {
		List<QrCode> codes=new LinkedList<>();
		try {
			JSONArray array=data.getJSONArray(listKey);
			for(int i=0;i<array.size();i++){
				// Keys with no matching property, such as errcode in the sample, are ignored by
				// fastjson's default binding.
				codes.add(array.getObject(i, QrCode.class));
			}
		} catch (Exception e) {
		}
		return codes;
	}

}
