/*
 * Holds one leaderboard row and builds lists of rows from a fastjson object. A row has an avatar
 * image, a nickname, a credit amount kept as a string and a user id. The two static builders read
 * the same array shape and differ only in which key fills the credit amount.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JinbiPaihangEntity {
	private String avatorimg;//头像
	private String avatorName;
	private String jinbi;
	private long userId;
	
	
	
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getAvatorimg() {
		return avatorimg;
	}
	public void setAvatorimg(String avatorimg) {
		this.avatorimg = avatorimg;
	}
	public String getAvatorName() {
		return avatorName;
	}
	public void setAvatorName(String avatorName) {
		this.avatorName = avatorName;
	}
	public String getJinbi() {
		return jinbi;
	}
	public void setJinbi(String jinbi) {
		this.jinbi = jinbi;
	}


	/**
	 * Reads the array under listkey and maps each element's avatar, nickName, totalCredit and
	 * userId keys. Everything runs inside one try. A null data or a missing listkey throws before
	 * any row, giving an empty list. A failure partway through keeps only the rows added before
	 * it.
	 */
	public static List<JinbiPaihangEntity> getJinbiPaihang (
			JSONObject data,String listkey) {
		List<JinbiPaihangEntity> list = new ArrayList<JinbiPaihangEntity>();
		try {
			JSONArray JinbiList=data.getJSONArray(listkey);
			for(int i=0;i<JinbiList.size();i++){
				JinbiPaihangEntity entity=new JinbiPaihangEntity();
				JSONObject paihang=JinbiList.getJSONObject(i);
				entity.setAvatorimg(paihang.getString("avatar"));
				entity.setAvatorName(paihang.getString("nickName"));
				entity.setJinbi(paihang.getString("totalCredit"));
				// getLong gives a boxed value, so a missing userId unboxes null, throws, and ends
				// the loop at this element.
				entity.setUserId(paihang.getLong("userId"));
				list.add(entity);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as getJinbiPaihang except that the amount comes from the credit key instead of
	 * totalCredit.
	 */
	public static List<JinbiPaihangEntity> getDonatePaihang (
			JSONObject data,String listkey) {
		List<JinbiPaihangEntity> list = new ArrayList<JinbiPaihangEntity>();
		try {
			JSONArray JinbiList=data.getJSONArray(listkey);
			for(int i=0;i<JinbiList.size();i++){
				JinbiPaihangEntity entity=new JinbiPaihangEntity();
				JSONObject paihang=JinbiList.getJSONObject(i);
				entity.setAvatorimg(paihang.getString("avatar"));
				entity.setAvatorName(paihang.getString("nickName"));
				entity.setJinbi(paihang.getString("credit"));
				entity.setUserId(paihang.getLong("userId"));
				list.add(entity);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
