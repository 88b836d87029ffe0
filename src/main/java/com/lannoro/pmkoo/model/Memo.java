/*
 * Parses a JSON string with sendCompany, sendNumber and sendLogo keys, as in the sample below,
 * into a serializable holder. Order calls getMemo for each order's memo text.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.utils.AndroidUtils;

public class Memo implements java.io.Serializable {
/*
 * {"sendCompany":"快递","sendNumber":"432432","sendLogo":"www.baidu.com"}
 */
	
	
	private String sendCompany;
	private String sendNumber;
	private String sendLogo;


	/**
	 * Returns null for a string that AndroidUtils.isNullOrEmptyString rejects, and for text that
	 * fails to parse. Missing keys just leave their fields null.
	 */
	public static Memo getMemo(String memo) {
		Memo mm=null;
		if(AndroidUtils.isNullOrEmptyString(memo)) return mm;
		try {
			mm=new Memo();
			JSONObject jo=JSON.parseObject(memo);
			mm.setSendCompany(jo.getString("sendCompany"));
			mm.setSendNumber(jo.getString("sendNumber"));
			mm.setSendLogo(jo.getString("sendLogo"));
		} catch (Exception e) {
			// Drops the half-filled object, so callers get either a parsed Memo or null.
			mm=null;
		}
		return mm;
	}


	public String getSendCompany() {
		return sendCompany;
	}


	public void setSendCompany(String sendCompany) {
		this.sendCompany = sendCompany;
	}


	public String getSendNumber() {
		return sendNumber;
	}


	public void setSendNumber(String sendNumber) {
		this.sendNumber = sendNumber;
	}


	public String getSendLogo() {
		return sendLogo;
	}


	public void setSendLogo(String sendLogo) {
		this.sendLogo = sendLogo;
	}
	
}
