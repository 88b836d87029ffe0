/*
 * Holds one goods category and turns the "goodsTypeList" array of a server reply into a list of
 * categories. getGoodsTypeEntityList puts one synthetic entry before the parsed ones. The parser
 * never touches searchName or searchType.
 */
package com.lannoro.pmkoo.model;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreTypeEntity implements Serializable {
	private static final long serialVersionUID = -7620435178023928222L;
	private String searchName;

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	private int searchType;
	
	public long getGotyId() {
		return gotyId;
	}
	public void setGotyId(long gotyId) {
		this.gotyId = gotyId;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private long gotyId;
	private String level;
	private String name;
	
	/**
	 * Example: an array of two categories yields three items. The first is "全部分类" with gotyId 0
	 * and a null level, followed by the two parsed categories in array order. A missing array
	 * returns an empty list without that first entry. A failure mid-loop is logged, and the items
	 * added so far are kept.
	 */
	public static List<StoreTypeEntity> getGoodsTypeEntityList(JSONObject jsonObject){
		List<StoreTypeEntity> list = new ArrayList<StoreTypeEntity>();
		try {
			JSONArray subjectList = jsonObject.getJSONArray("goodsTypeList");
			if(null == subjectList)
				return list;
			StoreTypeEntity allTypesEntry = new StoreTypeEntity();
			allTypesEntry.setName("全部分类");
			allTypesEntry.setGotyId(0);
			list.add(allTypesEntry);
			for(int i = 0; i<subjectList.size(); i++){
				StoreTypeEntity entity = new StoreTypeEntity();
				JSONObject sub = subjectList.getJSONObject(i);
				entity.setGotyId(sub.getLongValue("gotyId"));
				entity.setLevel(sub.getString("level"));
				entity.setName(sub.getString("name"));
				list.add(entity);
			}
		} catch (Exception e) {
			Log.e("topic>>>", e+"");
		}
		return list;
	}
}
