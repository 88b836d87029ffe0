/*
 * Holds one shipping address (id, consignee name, phone, address text, postcode and default flag)
 * and turns the addressList array of a JSON response into a list of these through getaddressList.
 * Entries that fail to parse are dropped without notice, so the returned list can be shorter than
 * the array.
 */
package com.lannoro.pmkoo.model.store;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户地址的实体类
 * 
 */

public class AddressEntity {

	// 地址ID
	private Long addrId;

	// 收货人姓名
	private String name;

	// 手机号码
	private String phoneNum;

	// 详细地址
	private String address;

	// 邮政编码
	private String postcode;

	// 是否默认地址
	private int isDefault = 2;

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public Long getAddrId() {
		return addrId;
	}

	public void setAddrId(Long addrId) {
		this.addrId = addrId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	/**
	 * A missing addressList throws NullPointerException to the caller, because the array is used
	 * before any try block.
	 */
	public static List<AddressEntity> getaddressList(JSONObject data) {
		JSONArray addresslist = data.getJSONArray("addressList");
		List<AddressEntity> list = new ArrayList<>();
		for (int i = 0; i < addresslist.size(); i++) {
			try {
				// A fresh entity is made per element; any exception inside the try, such as a null
				// element, skips only that element and the loop goes on.
				AddressEntity addressEntity = new AddressEntity();
				// 解析数据
				addressEntity.setAddrId(addresslist.getJSONObject(i).getLong(
						"addrId"));
				addressEntity.setAddress(addresslist.getJSONObject(i)
						.getString("consigneeAddr"));
				addressEntity.setName(addresslist.getJSONObject(i).getString(
						"consigneeName"));
				addressEntity.setPhoneNum(addresslist.getJSONObject(i)
						.getString("consigneeTel"));
				addressEntity.setPostcode(addresslist.getJSONObject(i)
						.getString("postCode"));
				// getInteger returns an Integer that is unboxed; if isDefault is absent the
				// unboxing throws and the entry is discarded by the catch, so the initial value 2
				// only survives on objects not built by this parser.
				addressEntity.setIsDefault(addresslist.getJSONObject(i)
						.getInteger("isDefault"));
				list.add(addressEntity);
			} catch (Exception e) {

			}
		}
		return list;
	}
}
