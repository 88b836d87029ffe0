/*
 * Serializable summary of a product shown in a topic, built from a JSON array by getStoreEntity,
 * which maps goodsId, collectCount, imgInfo, marketPrice, description, name, type3, staticUrl and
 * the seller's name onto each entity. Parsing stops at the first element that throws; entities
 * built before it are kept and the error is logged along with the full array text. pintuUrl and
 * pintustatus are not filled by this parser.
 */
package com.lannoro.pmkoo.model.store;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专题商品
 * 
 */

public class StoreEntity implements Serializable {

	// 序列化版本
	private static final long serialVersionUID = 7102557804469599272L;

	// 商品唯一标识
	private long storeId;

	//商品拼图链接
	private String pintuUrl;

	//商品拼图状态
	private int pintustatus;

	// 商品信息图地址
	private String imgUrl;

	// 收藏数量
	private String collectCount;

	//提供方名称
	private String tigongfang;


	// 点击链接
	private String linkedUrl;

	// 价格
	private String price;

	// 类型
	private int typeId;

	// 商品名称
	private String storeName;

	//商品介绍
	private String storeDesc;

	public String getPintuUrl() {
		return pintuUrl;
	}

	public void setPintuUrl(String pintuUrl) {
		this.pintuUrl = pintuUrl;
	}

	public int getPintustatus() {
		return pintustatus;
	}

	public void setPintustatus(int pintustatus) {
		this.pintustatus = pintustatus;
	}

	public void setTigongfang(String tigong_name) {
		this.tigongfang = tigong_name;
	}

	public String getTigongfang(){
		return  this.tigongfang;
	}

	public void setLinkedUrl(String linkedUrl) {
		this.linkedUrl = linkedUrl;
	}

	public String getLinkedUrl() {
		return linkedUrl;
	}

	public long getStoreId() {
		return storeId;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreDesc() {
		return storeDesc;
	}

	public void setStoreDesc(String storeDesc) {
		this.storeDesc = storeDesc;
	}

	public String getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	/**
	 * getLongValue and getIntValue yield 0 for a missing goodsId or type3 instead of throwing, so
	 * missing fields mostly leave defaults; a null element, however, makes the next call throw.
	 */
	public static ArrayList<StoreEntity> getStoreEntity(JSONArray storeList) {

		// An empty array yields an empty list.
		ArrayList<StoreEntity> storeEntities = new ArrayList<>();

		// The try wraps the whole loop, so one bad element ends parsing for every later one too;
		// with three elements and a failure at the second, only the first is returned.
		try {
			for (int i = 0; i < storeList.size(); i++) {
				StoreEntity storeEntity = new StoreEntity();

				storeEntity.setStoreId(storeList.getJSONObject(i).getLongValue(
						"goodsId"));
				storeEntity.setCollectCount(storeList.getJSONObject(i).getString(
						"collectCount"));

				storeEntity.setImgUrl(storeList.getJSONObject(i).getString(
						"imgInfo"));

				// The price comes from marketPrice, not from the price key read by the detail
				// parsers.
				storeEntity.setPrice(storeList.getJSONObject(i).getString(
						"marketPrice"));

				storeEntity.setStoreDesc(storeList.getJSONObject(i).getString(
						"description"));

				storeEntity.setStoreName(storeList.getJSONObject(i).getString(
						"name"));

				storeEntity.setTypeId(storeList.getJSONObject(i).getIntValue(
						"type3"));

				storeEntity.setLinkedUrl(storeList.getJSONObject(i).getString(
						"staticUrl"));
				// Without a seller object the provider stays null.
				JSONObject tigong_name = storeList.getJSONObject(i).getJSONObject(
						"seller");
				storeEntity.setTigongfang(tigong_name == null ? null : tigong_name.getString("name"));

				storeEntities.add(storeEntity);
			}
		} catch (Exception e) {
			// With a null storeList, size() throws inside the try and toJSONString throws again
			// here, so a NullPointerException reaches the caller instead of an empty list.
			Log.e("invoke_api", "data format:"+storeList.toJSONString()+",ex:"+e);
			return  storeEntities;
		}
		return storeEntities;
	}

}
