/*
 * Holds every server address the networking code uses. Most are built once, during class
 * initialisation, by joining the API root with a path through getAbsoluteUrl. PmkerClient posts to
 * these endpoints and logs under LOG_TAG. CheckAppVersionTask downloads VERSION_FILE and expects a
 * JSON object with a "version" key. The remaining absolute addresses point at the image,
 * static-page and download hosts.
 */
package com.lannoro.pmkoo.nets;

public class NetConf {
	/**
	 * Root for every getAbsoluteUrl result. It has no trailing slash, so each relative path below
	 * starts with one. Because it is a constant expression it is inlined, and it is never null
	 * while the later static fields are being initialised.
	 */
	private static final String BASE_URL = "http://api.vendor.example/pmker";

	/**
	 * The tag PmkerClient uses for every error it logs while posting or handling a response.
	 */
	public static final String LOG_TAG = "invoke_api";

	/**
	 * A JSON document whose "version" field CheckAppVersionTask reads. It sits under
	 * VERSION_BASE_URL.
	 */
	public static final String VERSION_FILE = "http://app.vendor.example/android/vvv.json";
	public static final String VERSION_BASE_URL = "http://app.vendor.example/android/";

	public static final String DOWNLOAD_URL = "http://app.vendor.example/apkdown";
	/**
	 * Ends with a slash, unlike BASE_URL, and LOGOURL below lies under this same prefix.
	 */
	public static final String IMGHEAD="http://img.vendor.example:9300/upload/";
	public static final String LINKEDURL="http://static.vendor.example/";
	public static final String LOGOURL = "http://img.vendor.example:9300/upload/app/logo108X108.png";
	public static final String WEBSITE = "http://www.vendor.example";


	/**
	 * Each endpoint constant is evaluated once, in declaration order, when NetConf is first
	 * loaded. For example, this one becomes BASE_URL immediately followed by "/user/login.do",
	 * with no extra separator. Changing BASE_URL changes every such field at once.
	 */
	public final static String LOGIN_URL = getAbsoluteUrl("/user/login.do");// 登陆
	public final static String REGISTER_URL = getAbsoluteUrl("/user/register.do");// 注册
	public final static String GETVALIDCODE_URL = getAbsoluteUrl("/user/getVerificationCode.do");// 获取验证码
	public final static String GETMOBILE_URL = getAbsoluteUrl("/user/getMoile.do");// 获取手机号码
	public final static String BINGMOBILE_URL = getAbsoluteUrl("/user/bindMobile.do");// 绑定手机号码
	public final static String FINDPASSWORD_URL = getAbsoluteUrl("/user/passwordBack.do");// 找回密码
	public final static String SAVE_FEED = getAbsoluteUrl("/feed/saveFeed.do");// 发表动弹
	public final static String SAVE_FEED_TEXT = getAbsoluteUrl("/feed/saveFeedText.do");// 发表动弹
	public final static String SAVE_FEED_IMG = getAbsoluteUrl("/feed/saveFeedImgs.do");// 发表动弹
	public final static String GET_FEED_LIST = getAbsoluteUrl("/feed/getFeedList.do");// 获取动弹
	public final static String GET_USER_FEED_LIST = getAbsoluteUrl("/feed/getUserFeedList.do");// 获取用户动弹
	public final static String SAVE_FEED_COMMENT = getAbsoluteUrl("/feed/addFeedComment.do");// 添加动弹点评
	public final static String GET_FEED_COMMENT = getAbsoluteUrl("/feed/getFeedCommentList.do");// 获取动弹点评
	public final static String DEL_FEED = getAbsoluteUrl("/feed/delete.do");// 删除动弹
	public final static String COMMIT_ORDER = getAbsoluteUrl("/salesOrder/update.do");// 提交订单
	public final static String GET_SUBJECT_LIST = getAbsoluteUrl("/subject/list.do");// 获取营销文章
	public final static String ADD_LOOK_COUNT = getAbsoluteUrl("/userOperate/userScanSubject.do");// 添加营销文章查看数
	public final static String GET_SUBJECT_LIST_BY_CATE = getAbsoluteUrl("/subject/listbycategory.do");// 根据分类获取文章
	public final static String GET_SUBJECT_LIST_BY_GRP = getAbsoluteUrl("/subject/listbygroup.do");// 获取文章按组区分
	public final static String USER_COLLECT_SUBJECT_LIST = getAbsoluteUrl("/userOperate/userCollectSubjectList.do");// 获取用户收藏文章列表
	public final static String USER_COLLECT = getAbsoluteUrl("/userOperate/collect.do");// 用户收藏
	public final static String SAVE_SUBJECT_COMMENT = getAbsoluteUrl("/subject/addSubjectComment.do");// 添加营销文章点评
	public final static String GET_SUBJECT_COMMENT_LIST = getAbsoluteUrl("/subject/getSubjectCommentList.do");// 获取营销文章点评
	public final static String GET_SUBJECT_INFO = getAbsoluteUrl("/subject/getSubjectInfo.do");// 获取单条营销文章详情
	public final static String COLLECT_FEEDBACK = getAbsoluteUrl("/collect/collectUserFeedback.do");// 收集用户反馈
	public final static String COLLECT_EXCEPTION = getAbsoluteUrl("/collect/collectExeption.do");// 收集异常
	public final static String GET_QRCODE_LIST = getAbsoluteUrl("/qrCode/getQrCodeList.do");// 获取用户上传的二维码列表
	public final static String SAVE_QRCODE = getAbsoluteUrl("/qrCode/saveQrCode.do");// 保存用户上传的二维码
	/**
	 * Built the same way as the endpoints above, though it sits on the API host rather than the
	 * DOWNLOAD_URL host.
	 */
	public final static String DOWNLOAD_APP=getAbsoluteUrl("/apps/applist.do");
	public final static String GOODS_LIST = getAbsoluteUrl("/goods/getGoodsList.do");
	public final static String GOODS_RECOMMEND = getAbsoluteUrl("/goods/goodsRecommend.do");
	/**
	 * GOODS_ITEM and GET_GOODS_ITEM resolve to the same path, so both names reach one endpoint.
	 */
	public final static String GOODS_ITEM = getAbsoluteUrl("/goods/getGood.do");// 获取单个商品
	public final static String GET_GOODS_ITEM = getAbsoluteUrl("/goods/getGood.do");// 获取单个商品
	public final static String ADD_ADDRESS = getAbsoluteUrl("/addr/add.do");//添加地址
	public final static String GET_ADDRESS = getAbsoluteUrl("/addr/get.do");//获取地址
	public final static String DEL_ADDRESS = getAbsoluteUrl("/addr/del.do");//删除地址
	public final static String GET_ORDER_LIST = getAbsoluteUrl("/salesOrder/list.do");//获取订单列表
	public final static String CHECK_ACTIVE= getAbsoluteUrl("/activity/getActivity.do");
	public final static String SAVE_ACTIVE_ORDER= getAbsoluteUrl("/activity/saveOrder.do");
	public final static String SAVE_ORDER= getAbsoluteUrl("/salesOrder/saveSalesOrder.do");
	public final static String DRAW_GOODS= getAbsoluteUrl("/goods/goodsForDraw.do");
	public final static String EDIT_GOODS_ADDR= getAbsoluteUrl("/salesOrder/coss.do");//编辑订单派送地址


	public final static String SIGN= getAbsoluteUrl("/user/sign.do");
	public final static String NEXT_SIGN_SCORE= getAbsoluteUrl("/user/signCredit.do");
	public final static String SIGN_STATUS= getAbsoluteUrl("/user/getSignState.do");
	public final static String PUZZLE_DRAW= getAbsoluteUrl("/luckdraw/jigsawDraw.do");
	public final static String DRAW_CREDIT= getAbsoluteUrl("/luckdraw/draw.do");
	public final static String SHAKE_DRAW= getAbsoluteUrl("/luckdraw/shakeDraw.do");
	public final static String EDIT_USER_INFO= getAbsoluteUrl("/user/userInfoModify.do");
	public final static String UPLOAD_AVATAR= getAbsoluteUrl("/user/changeAvatar.do");
	public final static String GUESS_YOU_LIKE= getAbsoluteUrl("/goods/guessYouLike.do");
	public final static String SUBJECT_TOP_LIST= getAbsoluteUrl("/subject/subjectTopList.do");
	public final static String GOODS_TOP_LIST= getAbsoluteUrl("/goods/goodsTopList.do");
	public final static String LOVE_TOP_LIST= getAbsoluteUrl("/commonweal/commonwealTopList.do");
	public final static String DONATE= getAbsoluteUrl("/commonweal/donate.do");//捐献
	public final static String CREDIT_TOP_10= getAbsoluteUrl("/user/getTotalCreditTop.do");//积分top10
	public final static String SUBJECT_TOP_10= getAbsoluteUrl("/subject/getSubjectByScanTop.do");//营销管理top10
	public final static String DONATE_TOP= getAbsoluteUrl("/user/getDonationTop.do");//捐献top10
	public final static String GET_LOVE_COUNT= getAbsoluteUrl("/user/getUserCreditCount.do");//获取捐献数
	public final static String GET_ONE_COMMONWEAL= getAbsoluteUrl("/commonweal/getOneCommonweal.do");//获取推荐的公益
	public final static String GET_COMMONWEAL_LIST= getAbsoluteUrl("/commonweal/getCommonwealList.do");//获取公益列表
	public final static String STORE_TYPE= getAbsoluteUrl("/goodsType/getGoodsTypeList.do");//商城分类
	public final static String GET_SEARCH_STORE= getAbsoluteUrl("/goods/search.do");//商城搜索

	public final static String GET_USER_LOOK= getAbsoluteUrl("/userOperate/userScanGoods.do");//浏览
	public final static String GET_STORE_DUGG= getAbsoluteUrl("/userOperate/userPraiseGoods.do");//赞
	public final static String MY_MSG= getAbsoluteUrl("/user/getUerMessage.do");//我的消息
	public final static String GET_GOOD_AD=getAbsoluteUrl("/goods/randomArticleNGoods.do");//获取随机的文章和商品
	/**
	 * Resolves to the same path as GETVALIDCODE_URL.
	 */
	public final static String GET_VERIFICATION_CODE=getAbsoluteUrl("/user/getVerificationCode.do");
	/**
	 * A String.format pattern, not a ready address. Callers must supply one integral argument for
	 * %d; for example, String.format(DOWNLOAD_PAGE_FORMAT, 42) puts 42 in the userId query value,
	 * while a String argument throws IllegalFormatConversionException.
	 */
	public final static String DOWNLOAD_PAGE_FORMAT="http://static.vendor.example/appHtml/download.html?userId=%d";



	/**
	 * Plain concatenation through "%s%s" with no normalisation. A path without a leading slash
	 * would be glued directly onto the last segment of the root, and a null argument yields the
	 * text "null".
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		return String.format("%s%s", BASE_URL,relativeUrl);
	}
}
