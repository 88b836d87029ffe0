/*
 * Shows one goods item, passed in as a serialized StoreEntity, and offers like, share, buy, lucky
 * draw and puzzle actions for it. onCreate wires the views and configures the web view through
 * initDataView. It then records a view with userLook and has initData fetch details asynchronously
 * into itemPicEntity. Until that response arrives, itemPicEntity holds only the goods id, and
 * url_linked is unset, yet the click handlers read both. Lucky draws are gated by a
 * shared-preference click flag: onCreate sets it and drawStore clears it before posting, and
 * drawResult shows the outcome dialog whose retry re-enters drawStore.
 */
package com.lannoro.pmkoo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.model.store.StoreDetailsEntity;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.nets.PmkerClient.Callback;
import com.lannoro.pmkoo.widget.DrawGoodsDialog;
import com.lannoro.pmkoo.widget.DrawGoodsDialog.DrawGoodsCallback;
import com.lannoro.pmkoo.widget.ProgressWebView;
import com.lannoro.pmkoo.widget.SharePopupWindow;
import com.lannoro.pmkoo.widget.TryLuckyPopubWindow;
import com.lannoro.pmkoo.widget.TryLuckyPopubWindow.TryLuckyListener;
import com.utils.AndroidUtils;

public class StoreItemActivity extends BaseActivity implements OnClickListener {
	private DisplayImageOptions options;
	private TextView look_txt;
	private TextView praise_count_txt;
	private RadioButton click_draw;
	private long goodsId;
	private LinearLayout mBackContainer;
	private  LinearLayout deg_layout;
	private ImageView deg;
	private Animation animation;
	private RelativeLayout share_bg;
	private ProgressWebView storeStaticWebContent; //商品详情web视图
	private StoreEntity entity;
	private Intent intent;
	private Bitmap bitmap;
	/**
	 * Detail page address built in initData from the server's static url; the share link falls
	 * back to it when the entity has no linked url.
	 */
	private String url_linked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_item_activity);
		// Each time the screen opens, the draw flag is reset to true so one draw request can be
		// sent from this screen.
		if (!UserSharepreferenceHelper.IsDrawClickStatus()) {
			UserSharepreferenceHelper.setDrawclickstatus(true);
		}
		mBackContainer = (LinearLayout) findViewById(R.id.back_layout_store);
		mBackContainer.setOnClickListener(this);
		click_draw = (RadioButton) findViewById(R.id.store_item_draw);
		deg = (ImageView) findViewById(R.id.store_deg_bg);
		animation =AnimationUtils.loadAnimation(this, R.anim.deg_anmation);

		// Images are cached in memory and on disk with a placeholder shown while loading and on
		// failure; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_goods_img)
				.showImageOnFail(R.drawable.default_goods_img)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		look_txt = (TextView) findViewById(R.id.look_txt);
		deg_layout = (LinearLayout) findViewById(R.id.store_deg_layout);
		praise_count_txt = (TextView) findViewById(R.id.praise_count_txt);
		share_bg = (RelativeLayout) findViewById(R.id.store_webview_item_share);
		share_bg.setOnClickListener(this);
		// initView must run before initDataView, which configures the web view it looks up.
		initView();
		intent = getIntent();
		// The extra must be present; the getStoreId calls below would throw on a null entity.
		this.entity = (StoreEntity) intent
				.getSerializableExtra("storeEntity");
		initDataView(this.entity);
		userLook(this.entity.getStoreId());
		goodsId = this.entity.getStoreId();
		// Placeholder with only the goods id, so handlers that read itemPicEntity before the
		// server reply get empty fields.
		itemPicEntity = new StoreDetailsEntity();
		itemPicEntity.setGoodsId(goodsId);
		initData();
	}

	// 获取该店铺所对应的商品
	StoreDetailsEntity itemPicEntity;

	private void initData() {
		try {
			// Being offline only shows a toast; the request below is still sent.
			if (!AndroidUtils.isNetworkConnected(this)) {
				AndroidUtils.toastInCenter("请检查网络");
			}
			RequestParams params = new RequestParams();
			params.put("userId", UserSharepreferenceHelper.getAccountId());
			params.put("goodsId", goodsId);

			PmkerClient.post(NetConf.GET_GOODS_ITEM, params,
					new Callback() {
						@Override
						public void handleResult(boolean isSuccess,
								String msg, JSONObject data) {
							if (isSuccess) {
								// The parsed "goods" object replaces the placeholder, so every
								// later handler sees the server's details.
								itemPicEntity = StoreDetailsEntity
										.getGoodsDetial(data, "goods");
                                if(!TextUtils.isEmpty(itemPicEntity.getPintu_url())) {
                                    // Loading with no listener just warms the image cache, so the
                                    // later synchronous load in the puzzle path can be served from
                                    // cache.
                                    ImageLoader.getInstance().loadImage(
                                            "http://img.shop.example:9300/upload/"
                                                    + itemPicEntity.getPintu_url(), options, null);
                                }
								// Reloads the web view with the server's static page, replacing
								// any page loaded from the entity in initDataView.
								url_linked = "http://static.shop.example/"+itemPicEntity.getStaticUrl()+"?pmkoo=pmkoo";
								storeStaticWebContent.loadUrl(url_linked);
								ImageLoader.getInstance().loadImage(
										"http://img.shop.example:9300/upload/"
												+ itemPicEntity.getGoodsImgList(), options,
										null);
								praise_count_txt.setText(itemPicEntity.getPraiseCount()+ "");
								look_txt.setText(itemPicEntity.getScanCount()+ "");
								// An isPraise of 1 shows the liked icon and adds no click
								// listener, so liking is only possible when the item was not yet
								// praised.
								if (itemPicEntity.getIsPraise() == 1) {
									deg.setImageResource(R.drawable.store_deg_true);
								} else {
									deg_layout.setOnClickListener(new OnClickListener() {
		                                @Override
		                                public void onClick(View view) {
		                                    deg.startAnimation(animation);
		                                    userDug(itemPicEntity.getGoodsId());
		                                }
		                            });
								}
							}
						}
					});
		} catch (Exception e) {
			// Any exception while building or sending the request is swallowed, leaving the
			// placeholder data in place.
			return;
		}
	}
	public void onClickDraw(View view) {
		// Without a puzzle image the popup is told the puzzle option is unavailable.
		boolean can_puzzle = true;
        if(TextUtils.isEmpty(itemPicEntity.getPintu_url())) {
            can_puzzle = false;
        }
        TryLuckyListener listener = new TryLuckyListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.try_lucky_draw:
                        drawStore();
                        break;
                    case R.id.try_lucky_puzzle:
                        if (!AndroidUtils.isNetworkConnected(getApplicationContext())) {
                            AndroidUtils.toastInCenter("请检查网络");
                        }
                        String phone_num = UserSharepreferenceHelper.getPmAcountPhone();
                        if(TextUtils.isEmpty(phone_num)){
                            AndroidUtils.toastInCenter("请先去绑定手机号哦");
                            break;
                        }
                        // loadImageSync blocks the calling thread until the image comes from cache
                        // or the network.
                        bitmap = ImageLoader.getInstance().loadImageSync(
                                "http://img.shop.example:9300/upload/"
                                        + itemPicEntity.getPintu_url());
                        // The puzzle screen opens only when both the url and the decoded bitmap
                        // exist; otherwise a toast says the item has no puzzle.
                        if (!TextUtils.isEmpty(itemPicEntity.getPintu_url()) && null != bitmap) {

                            Intent pintuIntent = new Intent(StoreItemActivity.this,
                                    StorePuzzleActivity.class);
                            // The puzzle url is copied onto the entity because StorePuzzleActivity
                            // receives only the entity.
                            entity.setPintuUrl(itemPicEntity.getPintu_url());
                            pintuIntent.putExtra("storeEntity", entity);
                            startActivity(pintuIntent);
                        }else {
                            Toast.makeText(getApplicationContext(),"该商品暂不支持拼图活动！",Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
        new TryLuckyPopubWindow(this, click_draw, can_puzzle,
                listener);
	}

	private void drawStore(){
		// The flag is cleared before posting, so further taps send nothing until something sets it
		// true again.
		if (UserSharepreferenceHelper.IsDrawClickStatus()) {
            UserSharepreferenceHelper.setDrawclickstatus(false);
            try {
                if (!AndroidUtils.isNetworkConnected(this)) {
                    AndroidUtils.toastInCenter("请检查网络");
                }
                long userId = UserSharepreferenceHelper.getAccountId();
                String token = UserSharepreferenceHelper.getToken();
                RequestParams params = new RequestParams();
                params.put("userId", userId);
                params.put("token", token);
                params.put("goodsId", goodsId);

                PmkerClient.post(NetConf.DRAW_GOODS, params,
                        new Callback() {
                            @Override
                            public void handleResult(boolean isSuccess,
                                                     String msg, JSONObject data) {
                                if (isSuccess) {
                                    Integer code = data.getInteger("code");
                                    Integer credit = data.getInteger("credit");
                                    // A missing credit becomes 0 before it reaches the dialog.
                                    credit = credit == null ? 0 : credit;
                                    Long orderId = data.getLong("orderId");
                                    int remainNum = data.getInteger("remainNumber");
                                    drawResult(code, credit,orderId,remainNum);
                                } else {
                                    // Any failed request is shown as code 4, the network error
                                    // case, with zero credit, order id and remaining count.
                                    drawResult(4, 0,0l,0);
                                }
                            }
                        });
            } catch (Exception e) {
                return;
            }
        }
	}
	
	public void onClickBuy(View view) {
		try {
			if (!AndroidUtils.isNetworkConnected(this)) {
				AndroidUtils.toastInCenter("请检查网络");
			} else {
				Intent mIntent = new Intent(this, SaveOrderActivity.class);
				// Extras are added only when itemPicEntity is non-null; otherwise
				// SaveOrderActivity starts with no goods data.
				if(null!=itemPicEntity){
                    mIntent.putExtra("goodsPic", itemPicEntity.getGoodsImgList());
                    mIntent.putExtra("goodsName", itemPicEntity.getGoodsname());
                    mIntent.putExtra("isDraw", false);
					mIntent.putExtra("goodsPrice", itemPicEntity.getGoodsPrice());
					mIntent.putExtra("goodsMarketPrice", itemPicEntity.getGoodsPrice());
					mIntent.putExtra("goodsId", itemPicEntity.getGoodsId());
					mIntent.putExtra("rules", itemPicEntity.getRules());
					mIntent.putExtra("isGuoqi", true);
					mIntent.putExtra("content", itemPicEntity.getContent());
					mIntent.putExtra("linkedUrl", itemPicEntity.getStaticUrl()); //商品介绍的url
					mIntent.putExtra("shangjia", itemPicEntity.getShangjia_message()); //商家信息
					mIntent.putExtra("is_distribution", itemPicEntity.getIsDistribution());
					mIntent.putExtra("Status", 1);
				}
				startActivity(mIntent);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 初始化商品详情网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initDataView(StoreEntity storeEntity) {
		// A wide viewport with overview mode fits the page to the screen width, and the
		// single-column layout reflows text to that width.
		WebSettings setting = storeStaticWebContent.getSettings();
		setting.setUseWideViewPort(true);
		setting.setSupportZoom(true);
		setting.setLoadWithOverviewMode(true);
		setting.setJavaScriptEnabled(true);
		setting.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		storeStaticWebContent.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// tel: links open the dialer with the number filled in, and the user still has to
				// place the call; any other link loads in this same view.
				if (url.startsWith("tel:")) {
					String tel = url.substring(4);
					Uri uri = Uri.parse("tel:" + tel);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Returning true tells the WebView the url was handled here, so it does no
				// navigation of its own.
				return true;
			}
		});
		// Shows the entity's page right away when it carries a linked url; initData later replaces
		// it with the server's url.
		if (!TextUtils.isEmpty(storeEntity.getLinkedUrl())) {
			storeStaticWebContent.loadUrl(
					"http://static.shop.example/" + storeEntity.getLinkedUrl()+"?pmkoo=pmkoo");
		}

	}

	/**
	 * 控件初始化
	 */
	private void initView() {
			storeStaticWebContent = (ProgressWebView) this
					.findViewById(R.id.store_item_static_content);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout_store:
			finish();
			break;
		// 分享layout
		case R.id.store_webview_item_share:
			ShareInfo shareInfo = new ShareInfo();
			String goodsName = null;
			// Title name comes from the store name, then the intent's goodsName extra, and stays
			// null if neither is set.
			if (!TextUtils.isEmpty(entity.getStoreName())) {
				goodsName = entity.getStoreName();
			} else if (!TextUtils.isEmpty(intent.getStringExtra("goodsName"))) {
				goodsName = intent.getStringExtra("goodsName");
			}
			shareInfo.setTitle("上屏媒，免费抢" + goodsName+ "");
			// The account id serves as the invitation code in the share text.
			shareInfo.setContent("大家一起来玩吧，我的邀请码:"+ UserSharepreferenceHelper.getAccountId());
			String imageUrl = intent.getStringExtra("imgInfo");
			// The share image likewise prefers the entity's image and falls back to the imgInfo
			// extra, leaving it unset if both are empty.
			if(!TextUtils.isEmpty(entity.getImgUrl())){
				shareInfo.setImageUrl("http://img.shop.example:9300/upload/"
						+ entity.getImgUrl());
			}else if(!TextUtils.isEmpty(imageUrl)){
				shareInfo.setImageUrl("http://img.shop.example:9300/upload/"
						+ imageUrl);
			}
			// Without a linked url on the entity, the link is built from url_linked, which exists
			// only after initData's response.
			if (AndroidUtils.isNullOrEmptyString(entity.getLinkedUrl())) {
                shareInfo.setLinkUrl("http://www.shop.example");
				shareInfo.setLinkUrl(url_linked+ "?userId=" + UserSharepreferenceHelper.getAccountId());
			} else {
				shareInfo.setLinkUrl("http://static.shop.example/"+ entity.getLinkedUrl() + "?userId="+ UserSharepreferenceHelper.getAccountId());
			}

			shareInfo.setTypeShare(1);
			new SharePopupWindow(
					getApplicationContext(), share_bg,shareInfo, 2);
			break;
		default:
			break;
		}
	}

	/**
	 *
     * @param code
	 * 1 中奖
	 * 2 已经中过奖
	 * 3 需要购买或者需要邀请朋友获取抽奖机会
	 * 4 网络异常
	 * @param credit
	 */
	private void drawResult(int code,int credit,Long orderId,int remainNum){
		// The dialog gets the code, credit, order id, remaining count and the current details; its
		// retry callback calls drawStore again, which posts only while the draw flag is true.
		DrawGoodsDialog dialog = new DrawGoodsDialog(this,credit,code, itemPicEntity,orderId,remainNum);
		dialog.addTryAgainCallback(new DrawGoodsCallback() {
			@Override
			public void callback() {
				drawStore();
			}
		});
		dialog.show();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.gc only requests a collection after teardown; the VM may ignore it.
		System.gc();
	}
	// 用户查看
	private void userLook(long subjectId) {
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		// Records that the user viewed this goods item; the reply is ignored.
		RequestParams params = new RequestParams();
		params.put("goodsId", subjectId);
		params.put("userId", UserSharepreferenceHelper.getAccountId());
		PmkerClient.post(NetConf.GET_USER_LOOK, params,
				new Callback() {
					@Override
					public void handleResult(boolean isSuccess,
							String msg, JSONObject data) {
					}
				});
	}
	// 商品点赞
	private void userDug(long subjectId) {
	    if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		// Posts a like for the goods id; the icon and count change only on success.
		RequestParams params = new RequestParams();
		params.put("goodsId", subjectId);
		params.put("userId", UserSharepreferenceHelper.getAccountId());
		PmkerClient.post(NetConf.GET_STORE_DUGG, params,
				new Callback() {
					@Override
					public void handleResult(boolean isSuccess,
							String msg, JSONObject data) {
						if (isSuccess) {
							deg.setImageResource(R.drawable.store_deg_true);	
							// The displayed count is the fetched count plus one, computed locally;
							// itemPicEntity keeps the old value.
							int count = itemPicEntity.getPraiseCount()+1;
		                	praise_count_txt.setText(count+"");
						}
					}
				});
	}

}
