/*
 * Holds one prize order and builds lists of orders from fastjson arrays whose elements look like
 * the samples below. Both builders map the same keys. Scalar values are read directly, the memo
 * text is parsed into a Memo, and the nested goods object, when present, supplies the goods URL.
 * getOrdersformain looks at only the first three positions, while getOrders reads every element.
 * Any element that throws is left out and the loop moves on, so the result can be shorter than the
 * input.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Order implements Serializable{
	/*
	 * {consigneeTel":"","userId":305850,"status":1,
	 * "consignee":"","crtTime":"2016-06-06 16:20:38"
	 * ,"orderCode":"02053515086538000","totalCredit":1,"consigneeAddr":
	 * "d查看d","memo":"","completeTime":"","goodsId":13,"postNumber":
	 * "？","goodsImgList":""
	 * ,"goodsName":"华为荣耀4X移动4G手机双卡双待八核（白色）","district":"","gid":"","orderId":
	 * 135,"goodsCount":1,"mailFee":0}
	 */
	/*
	 * {"id":3,"userId":5005,"goodsId":11,"goodsName":"测试用奖品","goodsCount"
	 * :1,"status":1,
	 * "crtTime":"2016-04-06 13:39:13","completeTime":"","totalCredit"
	 * :0,"orderCode"
	 * :"04061332000000003","consignee":"","consigneeTel":"12345678901"
	 * ,"consigneeAddr":"123456","memo":"","goodsImgList":"[]","isDraw":1,
	 * "district":"","gid":"","reward":"{\"reward\":{\"rewardtype\":0,\"content\":\"\",\"serial\":\"\",\"serialExp\":\"\",\
	 * "limitCount\":0}}"
	 * ,"totalCount":0,"orderExpire":3,"postNumber":"","goodsPrice":0
	 * ,"expired":false,
	 * "orderId":3,"goods":{"goodsType":0,"statusStr":"天天抽奖","catalogName"
	 * :"现货商品",
	 * "goodsImgList":"","expireDate":1461333600000
	 * ,
	 * "crtTime":"2016-03-31 15:04:34","frozenCount":0,"postFee":0,"statusPic"
	 * :""
	 * ,"type":0,"staticUrl":"",
	 * "statusUrl"
	 * :"","goodsId":11,"ended"
	 * :false,"goodsImgList"
	 * :[],"beginDate":1459407845000,"crtUserId":0,"goodsCount":1}}], 0=success}
	 */

	private long orderId;
	private String orderCode;
	private long userId;
	private long goodsId;
	private String goodsName;
	private String goodsImgList;
	private int totalCredit;
	private int goodsCount;
	private int status;
	/**
	 * Kept as the text the server sends; it is not parsed into a time value.
	 */
	private String crtTime;
	private String completeTime;
	private String consignee;
	private String consigneeTel;
	private String consigneeAddr;
	private String postNumber;
	/**
	 * Parsed form of the memo JSON text. It is null when that text is empty or does not parse.
	 */
	private Memo memo;
	/**
	 * Neither builder sets this, so it stays 0 unless a caller sets it.
	 */
	private int isDraw;
	/**
	 * Filled from the qrcode key.
	 */
	private String orderQRCode;
	private int goodsPrice;
	private String validTime;

	/**
	 * Taken from goods.staticUrl. It stays null when the element has no goods object.
	 */
	private String goodsUrl;


	/**
	 * Tries indexes 0, 1 and 2 whatever the array's size. With a shorter array, getJSONObject on a
	 * missing index throws IndexOutOfBoundsException and that pass is skipped, so a one-element
	 * array gives at most one order. A null array gives an empty list.
	 */
	public static List<Order> getOrdersformain(JSONArray array) {
		List<Order> orderList=new LinkedList<>();
		if(null==array) return orderList;
		for(int i=0;i<3;i++){
			// Each pass has its own try, so one bad element does not stop the later ones.
			try {
				Order order=new Order();
				JSONObject jo=array.getJSONObject(i);
				// getLong and getInteger give boxed values. If "orderId", "userId", "goodsId",
				// "totalCredit", "goodsCount" or "status" is missing, unboxing throws and the whole
				// order is dropped. A missing "goodsPrice" reads as 0.
				order.setOrderId(jo.getLong("orderId"));
				order.setOrderCode(jo.getString("orderCode"));
				order.setUserId(jo.getLong("userId"));
				order.setGoodsId(jo.getLong("goodsId"));
				order.setGoodsName(jo.getString("goodsName"));
				order.setGoodsImgList(jo.getString("goodsImgList"));
				order.setTotalCredit(jo.getInteger("totalCredit"));
				order.setGoodsCount(jo.getInteger("goodsCount"));
				order.setStatus(jo.getInteger("status"));
				order.setCrtTime(jo.getString("crtTime"));
				order.setCompleteTime(jo.getString("completeTime"));
				order.setConsignee(jo.getString("consignee"));
				order.setConsigneeAddr(jo.getString("consigneeAddr"));
				order.setConsigneeTel(jo.getString("consigneeTel"));
				order.setPostNumber(jo.getString("postNumber"));
				// Memo.getMemo catches its own parse errors, so a malformed memo leaves memo null
				// rather than dropping the whole order.
				order.setMemo(Memo.getMemo(jo.getString("memo")));
				// The qrcode and validTime keys do not appear in the samples above; when absent,
				// these fields stay null.
				order.setOrderQRCode(jo.getString("qrcode"));
				order.setGoodsPrice(jo.getIntValue("goodsPrice"));
				order.setValidTime(jo.getString("validTime"));
				// goods is optional, and only its staticUrl is kept.
				JSONObject good=jo.getJSONObject("goods");
				if(null!=good){
					order.setGoodsUrl(good.getString("staticUrl"));
				}
				orderList.add(order);
			} catch (Exception e) {
			}
		}
		return orderList;
	}

	/**
	 * Same mapping as getOrdersformain but over every element. The boxed-value rule noted there
	 * holds here too: an element that is not an object, or lacks orderId, userId, goodsId,
	 * totalCredit, goodsCount or status, is skipped.
	 */
	public static List<Order> getOrders(JSONArray array){
		List<Order> orderList=new LinkedList<>();
		if(null==array) return orderList;
		for(int i=0;i<array.size();i++){
			try {
				Order order=new Order();
				JSONObject jo=array.getJSONObject(i);
				order.setOrderId(jo.getLong("orderId"));
				order.setOrderCode(jo.getString("orderCode"));
				order.setUserId(jo.getLong("userId"));
				order.setGoodsId(jo.getLong("goodsId"));
				order.setGoodsName(jo.getString("goodsName"));
				order.setGoodsImgList(jo.getString("goodsImgList"));
				order.setTotalCredit(jo.getInteger("totalCredit"));
				order.setGoodsCount(jo.getInteger("goodsCount"));
				order.setStatus(jo.getInteger("status"));
				order.setCrtTime(jo.getString("crtTime"));
				order.setCompleteTime(jo.getString("completeTime"));
				order.setConsignee(jo.getString("consignee"));
				order.setConsigneeAddr(jo.getString("consigneeAddr"));
				order.setConsigneeTel(jo.getString("consigneeTel"));
				order.setPostNumber(jo.getString("postNumber"));
				order.setMemo(Memo.getMemo(jo.getString("memo")));
				order.setOrderQRCode(jo.getString("qrcode"));
				order.setGoodsPrice(jo.getIntValue("goodsPrice"));
				order.setValidTime(jo.getString("validTime"));
				JSONObject good=jo.getJSONObject("goods");
				if(null!=good){
					order.setGoodsUrl(good.getString("staticUrl"));
				}
				orderList.add(order);
			} catch (Exception e) {
			}
		}
		return orderList;
	}
	public void setValidTime(String validTime) {
		this.validTime=validTime;
	}
	public String getValidTime() {
		return validTime;
	}
	public void setGoodsPrice(int goodsPrice) {
		this.goodsPrice=goodsPrice;
	}
	public int getGoodsPrice() {
		return goodsPrice;
	}
	public String getGoodsUrl() {
		return goodsUrl;
	}
	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
	public long getOrderId() {
		return orderId;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsImgList() {
		return goodsImgList;
	}
	public void setGoodsImgList(String goodsImgList) {
		this.goodsImgList = goodsImgList;
	}
	public int getTotalCredit() {
		return totalCredit;
	}
	public void setTotalCredit(int totalCredit) {
		this.totalCredit = totalCredit;
	}
	public int getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCrtTime() {
		return crtTime;
	}
	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}
	public String getCompleteTime() {
		return completeTime;
	}
	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getConsigneeTel() {
		return consigneeTel;
	}
	public void setConsigneeTel(String consigneeTel) {
		this.consigneeTel = consigneeTel;
	}
	public String getConsigneeAddr() {
		return consigneeAddr;
	}
	public void setConsigneeAddr(String consigneeAddr) {
		this.consigneeAddr = consigneeAddr;
	}
	public String getPostNumber() {
		return postNumber;
	}
	public void setPostNumber(String postNumber) {
		this.postNumber = postNumber;
	}
	public Memo getMemo() {
		return memo;
	}
	public void setMemo(Memo memo) {
		this.memo = memo;
	}
	public int getIsDraw() {
		return isDraw;
	}
	public void setIsDraw(int isDraw) {
		this.isDraw = isDraw;
	}
	public String getOrderQRCode() {
		return orderQRCode;
	}
	public void setOrderQRCode(String orderQRCode) {
		this.orderQRCode = orderQRCode;
	}
	

	
}
