/*
 * Models one product's detail data and offers two parsers: getGoodsDetial reads a single product
 * object, with its seller and top images, stored under a given key, while
 * getStoreDetailsEntityList reads a smaller set of fields from each element of an array. Top
 * images arrive as a JSON-encoded string that is parsed a second time and wrapped in
 * StoreItemPicEntity objects. The single-object parser returns whatever fields were set before a
 * failure, while the list parser drops elements that fail.
 */
package com.lannoro.pmkoo.model.store;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.fragment.storefragments.StoreItemPicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情实体类
 * 
 */

public class StoreDetailsEntity {

	// 商品id
	private long goodsId;

	// 详情页面的URL
	private String staticUrl;

	// 详情页面
	private String webContent;

	// 商品标题
	private String goodsname;

	// 商品描述
	private String goodsDesc;

	// 收藏的数量
	private String collectCount;

	// 商品的展示图片的集合
	private List<StoreItemPicEntity> goods;

	// 商品的价格
	private String goodsPrice;

	// 商品日销售
	private String perdaySales;

	// 商品图片列表
	private String goodsImgList;

	// 商品的状态
	private int state;

	// 购买协议内容
	private String content;

	// 购买须知内容
	private String rules;
	// 商家的留言信息
	private String shangjia_message;

	// 提供方名称
	private String tigongfang;

	// 总销量
	private Integer totalSales;

	// 商品销售类型
	private int type3;

	// 是否是分销商品
	private int isDistribution;

	// 生效时间
	private String validTime;

    // 创建时间
    private String crtTime;

    // 介绍
    private String imgInfo;
	//浏览数量
	private int scanCount;
	//赞数量
	private int praiseCount;
	//是否赞过
	private int isPraise;

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getScanCount() {
		return scanCount;
	}

	public void setScanCount(int scanCount) {
		this.scanCount = scanCount;
	}

	public String getValidTime() {
		return validTime;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

    public String getCrtTime() {
        return crtTime;
    }

    public void setCrtTime(String crtTime) {
        this.crtTime = crtTime;
    }

    public void setIsDistribution(int is_distribution) {
        this.isDistribution = is_distribution;
    }

    public int getIsDistribution(){
        return this.isDistribution;
    }


	public void setShangjia_message(String message_shangjia) {
		this.shangjia_message = message_shangjia;
	}

	public String getShangjia_message() {
		return shangjia_message;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public String getRules() {
		return rules;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTigongfang(String tigongname) {
		this.tigongfang = tigongname;
	}

	public String getTigongfang() {
		return tigongfang;
	}

	public Integer getTotalSales() {
		return totalSales;
	}

	public void setTotalSales(Integer totalSales) {
		this.totalSales = totalSales;
	}

	public String getImgInfo() {
		return imgInfo;
	}

	public void setImgInfo(String imgInfo) {
		this.imgInfo = imgInfo;
	}

	public long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}

	public String getStaticUrl() {
		return staticUrl;
	}

	public void setStaticUrl(String staticUrl) {
		this.staticUrl = staticUrl;
	}

	public String getWebContent() {
		return webContent;
	}

	public void setWebContent(String webContent) {
		this.webContent = webContent;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}

	public List<StoreItemPicEntity> getGoods() {
		return goods;
	}

	public void setGoods(List<StoreItemPicEntity> goods) {
		this.goods = goods;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getPerdaySales() {
		return perdaySales;
	}

	public void setPerdaySales(String perdaySales) {
		this.perdaySales = perdaySales;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType3() {
		return type3;
	}

	public void setType3(int type3) {
		this.type3 = type3;
	}

	public String getGoodsImgList() {
		return goodsImgList;
	}

	public void setGoodsImgList(String goodsImgList) {
		this.goodsImgList = goodsImgList;
	}

	/**
	 * Filled from imgJigsaw only by getGoodsDetial; the list parser leaves it null.
	 */
	private String pintu_url;

	public String getPintu_url() {
		return pintu_url;
	}

	public void setPintu_url(String pintu_url) {
		this.pintu_url = pintu_url;
	}

	// 解析实体数据
	public static StoreDetailsEntity getGoodsDetial(final JSONObject data,
			final String goodsKey) {
		// The entity is created before the try, so a failure part-way returns an object holding
		// only the fields set up to that point; for example, a missing seller object stops parsing
		// after rules, leaving imgInfo null, goodsId 0 and goods null.
		StoreDetailsEntity goodsDetial = new StoreDetailsEntity();
		try {
			JSONObject object = data.getJSONObject(goodsKey);
			goodsDetial.setPintu_url(object.getString("imgJigsaw"));
			goodsDetial.setCollectCount(object.getString("collectCount"));
			goodsDetial.setGoodsDesc(object.getString("description"));
			goodsDetial.setGoodsname(object.getString("name"));
			goodsDetial.setGoodsPrice(object.getString("price"));
			goodsDetial.setPerdaySales(object.getString("perdaySales"));
			// getIntValue gives 0 when status is absent, unlike the getInteger calls further down,
			// which are unboxed and throw.
			goodsDetial.setState(object.getIntValue("status"));
			goodsDetial.setWebContent(object.getString("content"));
			goodsDetial.setStaticUrl(object.getString("staticUrl"));
			goodsDetial.setType3(object.getIntValue("type3"));
			goodsDetial.setGoodsImgList(object.getString("imgList"));
			// The same content key fills both webContent and content.
			goodsDetial.setContent(object.getString("content"));
			goodsDetial.setRules(object.getString("rules"));

			JSONObject message = object.getJSONObject("seller");
			goodsDetial.setShangjia_message(message.getString("description"));
			goodsDetial.setImgInfo(object.getString("imgInfo"));

			// Reads the same seller object as above, so description and name both come from it.
			JSONObject tigong = object.getJSONObject("seller");
			goodsDetial.setTigongfang(tigong.getString("name"));
			// getLong returns a Long unboxed into the primitive field, so a missing goodsId ends
			// parsing here.
			goodsDetial.setGoodsId(object.getLong("goodsId"));
			// totalSales keeps the boxed Integer and may be null; the next four setters take int,
			// so any one of those keys missing ends parsing at that point and leaves the later
			// fields at 0.
			goodsDetial.setTotalSales(object.getInteger("totalSales"));

			goodsDetial.setIsDistribution(object.getInteger("isDistribution"));
            goodsDetial.setCrtTime(object.getString("crtTime"));
			goodsDetial.setScanCount(object.getInteger("scanCount"));
			goodsDetial.setIsPraise(object.getInteger("isPraise"));
			goodsDetial.setPraiseCount(object.getInteger("praiseCount"));

			// imgTop holds a JSON array encoded as a string, parsed again to reach the individual
			// URLs; if imgTop is missing, parseArray gives null, size() throws and goods stays
			// null.
			String imgs = object.getString("imgTop");
			JSONArray imglist = JSON.parseArray(imgs);
			List<StoreItemPicEntity> list = new ArrayList<StoreItemPicEntity>();
			for (int i = 0; i < imglist.size(); i++) {
				StoreItemPicEntity imageurl = new StoreItemPicEntity();
				// 解析数据
				imageurl.setImageUrl(imglist.getString(i));
				list.add(imageurl);
			}

			goodsDetial.setGoods(list);
		} catch (Exception e) {
			// The exception is printed and swallowed; the partly filled entity is still returned
			// below.
			System.out.println(e);
		}

		return goodsDetial;
	}

	/**
	 * Builds one entity per array element with a subset of fields: no seller data, rules, content,
	 * total sales, counts, praise data or pintu_url. An element that throws is left out entirely,
	 * so the result can be shorter than data; a null data throws before the loop.
	 */
	public static List<StoreDetailsEntity> getStoreDetailsEntityList(
			JSONArray data) {
		List<StoreDetailsEntity> retList = new ArrayList<>();
		for (int index = 0; index < data.size(); ++index) {
			try {
				final JSONObject object = data.getJSONObject(index);

				StoreDetailsEntity goodsDetial = new StoreDetailsEntity();
				goodsDetial.setCollectCount(object.getString("collectCount"));
				goodsDetial.setGoodsDesc(object.getString("description"));
				goodsDetial.setGoodsname(object.getString("name"));
				goodsDetial.setGoodsPrice(object.getString("price"));
				goodsDetial.setPerdaySales(object.getString("perdaySales"));
				goodsDetial.setState(object.getIntValue("status"));
				goodsDetial.setWebContent(object.getString("content"));
				goodsDetial.setStaticUrl(object.getString("staticUrl"));
				goodsDetial.setType3(object.getIntValue("type3"));
				goodsDetial.setGoodsImgList(object.getString("imgList"));
				// Unboxing a missing goodsId throws, which drops this whole element.
				goodsDetial.setGoodsId(object.getLong("goodsId"));
				String imgs = object.getString("imgTop");
				goodsDetial.setImgInfo(object.getString("imgInfo"));
				JSONArray imglist = JSON.parseArray(imgs);
				List<StoreItemPicEntity> list = new ArrayList<StoreItemPicEntity>();
				// Unlike getGoodsDetial, a missing imgTop here yields an empty goods list rather
				// than an error.
				if (null != imglist) {
					for (int i = 0; i < imglist.size(); i++) {
						StoreItemPicEntity imageurl = new StoreItemPicEntity();
						// 解析数据
						imageurl.setImageUrl(imglist.getString(i));
						list.add(imageurl);
					}
				}

				goodsDetial.setGoods(list);
				// Added only after every field has parsed, so retList never holds a partly filled
				// entity.
				retList.add(goodsDetial);
			} catch (Exception e) {

			}
		}
		return retList;
	}
}
