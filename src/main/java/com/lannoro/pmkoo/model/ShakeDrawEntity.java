/*
 * Holds one draw order together with its goods and seller details, filled from a server JSON reply
 * by the static factory getShakeDrawOrder. The factory reads a nested "goods" value first and a
 * nested "order" value second, passing each field to its setter. The getters and setters have no
 * side effects and share no state. Callers always get an entity back, even when parsing fails, so
 * any field that was not reached keeps its Java default of 0 or null. A caller cannot tell a
 * failed parse from a reply that really carries those values.
 */
package com.lannoro.pmkoo.model;

import com.alibaba.fastjson.JSONObject;

public class ShakeDrawEntity {
	private long orderId;
	private String orderCode;
	private long userId;
	private String goodsImgList;//商品图片
	private int totalCredit;//参加抽奖需要积分
	private int goodsCount;
	private int status;//订单状态
	private String crtTime;
	private String consignee;//用户姓名
	private String consigneeTel;//用户电话
	private String goodsName;//商品名称
	private String goodsPrice;//价格
	private String goodsTigongfang;//提供方
	private Memo memo;//卖家留言
	private String validTime;//领取商品截止日期
	private long goodsId;//商品id
	private String goodsImgUrl;//商品图片
	private String orderQRCode;
	private String consigneeAddr;//收货地址
	private int isDraw;//是否中奖
	private String completeTime;//操作时间
	private String postNumber;//邮寄单号
	private String linkedUrl;
    private String rules;
    private String content;
    private String shangjia_message;
    private int isDistribution;
    
    
	public int getIsDistribution() {
		return isDistribution;
	}
	public void setIsDistribution(int isDistribution) {
		this.isDistribution = isDistribution;
	}
	public String getLinkedUrl() {
		return linkedUrl;
	}
	public void setLinkedUrl(String linkedUrl) {
		this.linkedUrl = linkedUrl;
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
	public String getValidTime() {
		return validTime;
	}
	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}
	public long getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsImgUrl() {
		return goodsImgUrl;
	}
	public void setGoodsImgUrl(String goodsImgUrl) {
		this.goodsImgUrl = goodsImgUrl;
	}
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public String getGoodsTigongfang() {
		return goodsTigongfang;
	}
	public void setGoodsTigongfang(String goodsTigongfang) {
		this.goodsTigongfang = goodsTigongfang;
	}
	
    public String getRules() {
        return rules;
    }
    public void setRules(String rules) {
        this.rules = rules;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getShangjia_message() {
        return shangjia_message;
    }
    public void setShangjia_message(String shangjia_message) {
        this.shangjia_message = shangjia_message;
    }
	/**
	 * Reads "goods" and "order" from the reply with getString and parses each of those texts as
	 * its own JSON object. A missing "goods" value makes the goods step fail, so the entity comes
	 * back with every field at its default.
	 */
	public static ShakeDrawEntity getShakeDrawOrder(JSONObject jsonObject){
		ShakeDrawEntity shakeDrawEntity = new ShakeDrawEntity();
		// One try block covers both halves. The first exception stops every later setter; it is
		// then printed and the partly filled entity is still returned. Goods is read before order,
		// so an error in the goods part leaves every order field (orderId, status, consignee and
		// the rest) at 0 or null.
		try {
            JSONObject goods = JSONObject.parseObject(jsonObject.getString("goods"));
            shakeDrawEntity.setLinkedUrl(goods.getString("staticUrl"));
            
            shakeDrawEntity.setRules(goods.getString("rules"));
            shakeDrawEntity.setContent(goods.getString("content"));
            // The seller object is required. If "seller" is absent, seller is null and the
            // description call throws, which skips isDistribution and all order fields.
            JSONObject seller = goods.getJSONObject("seller");
            shakeDrawEntity.setShangjia_message(seller.getString("description"));
            shakeDrawEntity.setGoodsTigongfang(seller.getString("name"));
            
            // getInteger returns an Integer that is unboxed into the int setter. A missing
            // "isDistribution" therefore throws and ends the parse here. The same holds below for
            // goodsCount, isDraw, status and totalCredit.
            shakeDrawEntity.setIsDistribution(goods.getInteger("isDistribution"));
            
            JSONObject order = JSONObject.parseObject(jsonObject.getString("order"));
			shakeDrawEntity.setCompleteTime(order.getString("completeTime"));
			shakeDrawEntity.setConsignee(order.getString("consignee"));
			shakeDrawEntity.setConsigneeAddr(order.getString("consigneeAddr"));
			shakeDrawEntity.setConsigneeTel(order.getString("consigneeTel"));
			shakeDrawEntity.setCrtTime(order.getString("crtTime"));
			shakeDrawEntity.setGoodsCount(order.getInteger("goodsCount"));
			// goodsId and orderId use getLongValue, which yields 0 for an absent key instead of
			// throwing. So among the order fields, only the Integer ones can cut the parse short.
			shakeDrawEntity.setGoodsId(order.getLongValue("goodsId"));
			shakeDrawEntity.setGoodsImgList(order.getString("goodsImgList"));
			shakeDrawEntity.setGoodsName(order.getString("goodsName"));
			shakeDrawEntity.setGoodsPrice(order.getString("goodsPrice"));
			shakeDrawEntity.setIsDraw(order.getInteger("isDraw"));
			shakeDrawEntity.setOrderCode(order.getString("orderCode"));
			shakeDrawEntity.setOrderId(order.getLongValue("orderId"));
			shakeDrawEntity.setPostNumber(order.getString("postNumber"));
			shakeDrawEntity.setStatus(order.getInteger("status"));
			shakeDrawEntity.setTotalCredit(order.getInteger("totalCredit"));
			shakeDrawEntity.setValidTime(order.getString("validTime"));
		} catch (Exception e) {
			// The error is only printed here: the method never rethrows and never returns null.
			e.printStackTrace();
		}
		
		
		return shakeDrawEntity;
	}
	
}
