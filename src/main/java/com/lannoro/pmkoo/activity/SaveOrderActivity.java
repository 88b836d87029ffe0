/*
 * Shows one goods order in either prize mode (isDraw true: confirm a won prize and pick its
 * delivery address) or redeem mode (buy goods with account credit), with every value read from the
 * launching Intent in onCreate. onCreate sets up the views, the status badge and the time text,
 * then starts an address request whose reply fills the address block through initAddressView.
 * initAddressView also sets addrId, which saveOrder, the share button and onActivityResult pass on
 * to the server. In prize mode, editDrawOrder posts the address change; in redeem mode,
 * saveBuyOrder posts a new order. Both close the activity only on success.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.model.store.AddressEntity;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.webview.ClientWeb;
import com.lannoro.pmkoo.widget.OrderFailureEntity;
import com.lannoro.pmkoo.widget.SharePopupWindow;
import com.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Three tabs switch the WebView between merchant text, goods content and rules, and the share area
 * either shares a prize or places a redeem order.
 */
public class SaveOrderActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout addrRly, addrNoDataRly, goodsRly;
    private TextView shareTxt, duihuanTxt;

    /**
     * Set from the "isDraw" extra; it selects prize mode (true) or redeem mode (false) for titles,
     * visible blocks, saving and the share button.
     */
    private boolean isDraw = false;
    /**
     * Kept so the share text in onClick can read the goods name from the same Intent later.
     */
    private Intent data;
    /**
     * A value of 1 shows the address block at start; any other value hides it until an address is
     * applied.
     */
    private int isDistribution;
    private TextView bussessMessage, storeMessage, storeRule;
    private RelativeLayout shareOrder;

    private String ruleTxt;
    private String contentTxt;
    private String linekdUrl;
    private ImageView goodsPic;
    private String pictureUrl;
    private TextView goodsName;
    private String shangjia_description;
    private WebView content_web;
    private LinearLayout duihuan_layout,querenLayout;
    private Long orderId;
    /**
     * Both stay 0 until set: goodsId from the Intent, addrId from the loaded or picked address, so
     * an order can be sent with addrId 0.
     */
    private long goodsId, addrId;
    private TextView goodsPriceTv;
    /**
     * Price in hundredths of a yuan; it stays 0 when the extra is missing or not an integer.
     */
    private int goodsPrice = 0;

    private TextView guoqi_txt,crtTime;//过期时间
    private ImageView chuli_img,duihuanImg,save_order_clock_img;

    private TextView consigneeTV, consigneeMobileTV, consigneeAddrTV;
    private TextView topTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_order_activity);
        data = getIntent();
        isDraw = data.getBooleanExtra("isDraw", false);
        isDistribution = data.getIntExtra("is_distribution", 0);

        chuli_img = (ImageView) findViewById(R.id.chuli_img);
        // The badge picked here is not final: an expired valid time replaces it with the expired
        // image, and redeem mode hides it.
        if(!data.getBooleanExtra("isGuoqi",false)){
            chuli_img.setImageResource(R.drawable.guoqi);
        }	else{
            if(3 == data.getIntExtra("Status", 0)){
                chuli_img.setImageResource(R.drawable.yichuli);
            }else{
                chuli_img.setImageResource(R.drawable.save_order_daichuli);
            }
        }
        querenLayout = (LinearLayout) findViewById(R.id.queren_order_layout);
        save_order_clock_img = (ImageView) findViewById(R.id.save_order_clock_img);
        crtTime = (TextView) findViewById(R.id.save_order_crttime);//时间
        guoqi_txt = (TextView) findViewById(R.id.save_order_guoqi);//剩余时间/也可以作为过期时间
        duihuanImg = (ImageView) findViewById(R.id.save_orderduihuan_img);//是否可兑换的图标
        duihuan_layout = (LinearLayout) findViewById(R.id.saveOrder_duihuan_layout);

        shareTxt = (TextView) findViewById(R.id.queren_shareOrder);
        duihuanTxt = (TextView) findViewById(R.id.queren_duihuan);
        bussessMessage = (TextView) findViewById(R.id.save_order_Business_message_web);
        storeMessage = (TextView) findViewById(R.id.save_order_store_message_web);
        storeRule = (TextView) findViewById(R.id.save_order_store_rule);
        shareOrder = (RelativeLayout) findViewById(R.id.save_order_shareOrder);

        bussessMessage.setOnClickListener(this);
        storeMessage.setOnClickListener(this);
        storeRule.setOnClickListener(this);
        shareOrder.setOnClickListener(this);

        goodsPriceTv = (TextView) findViewById(R.id.goods_price);
        goodsPic = (ImageView) findViewById(R.id.goods_img);
        goodsName = (TextView) findViewById(R.id.goods_title);

        consigneeTV = (TextView) findViewById(R.id.post_name);
        consigneeAddrTV = (TextView) findViewById(R.id.post_addr);
        consigneeMobileTV = (TextView) findViewById(R.id.post_phone);

        topTitle = (TextView) findViewById(R.id.save_order_sure_title_name);

        // Redeem mode shows the exchange row and hides the prize title, badge, confirm row and
        // both time lines; prize mode shows the reverse.
        if(!isDraw){
            chuli_img.setVisibility(View.GONE);
            topTitle.setText("兑换商品");
            querenLayout.setVisibility(View.GONE);
            shareTxt.setVisibility(View.GONE);
            duihuan_layout.setVisibility(View.VISIBLE);
            guoqi_txt.setVisibility(View.GONE);
            crtTime.setVisibility(View.GONE);

        }else{
            querenLayout.setVisibility(View.VISIBLE);
            topTitle.setText("确认奖品");
            shareTxt.setVisibility(View.VISIBLE);
            duihuan_layout.setVisibility(View.GONE);
            guoqi_txt.setVisibility(View.VISIBLE);
            crtTime.setVisibility(View.VISIBLE);
        }
        // 如果设置了支持配送，则显示地址填写区域，否则隐藏
        addrRly = (RelativeLayout) findViewById(R.id.rly_post_info);
        if(isDistribution == 1) {
            addrRly.setVisibility(View.VISIBLE);
        }
        else {
            addrRly.setVisibility(View.GONE);
        }

        addrNoDataRly = (RelativeLayout) findViewById(R.id.rly_post_info_nodata);
        goodsRly = (RelativeLayout) findViewById(R.id.rly_goods_info);
        content_web = (WebView) findViewById(R.id.save_order_web_content);

        // "crttime" holds epoch milliseconds as a decimal string; Long.valueOf needs it to parse,
        // or onCreate throws.
        String getOrderTime = data.getStringExtra("crttime");
        if(TextUtils.isEmpty(getOrderTime)){
            save_order_clock_img.setVisibility(View.GONE);
        }

        /*过期时间*/
        String guoqiTime = data.getStringExtra("validTime");//有效时间
        if(TextUtils.isEmpty(getOrderTime)){
            crtTime.setVisibility(View.GONE);
        }else{
            crtTime.setVisibility(View.VISIBLE);
            // Only the day is shown, e.g. a crttime in the morning and one at night on the same
            // day give the same text.
            crtTime.setText("中奖时间："+getTimeStr(new Date(Long.valueOf(getOrderTime))));
        }
        // Status 3 means handled, so the pickup time replaces the countdown; this branch needs
        // "completeTime" as a millisecond string like "crttime".
        if(3 == data.getIntExtra("Status", 0)){//已处理
            save_order_clock_img.setVisibility(View.GONE);
            String chuliTime = data.getStringExtra("completeTime");//处理时间
            guoqi_txt.setText("领取时间："+getTimeStr(new Date(Long.valueOf(chuliTime))));
        }else{//待处理
            // validTime must use "yyyy-MM-dd HH:mm:ss", the pattern validTime_clock parses.
            OrderFailureEntity orderFailureEntity = validTime_clock(guoqiTime);
            if(!TextUtils.isEmpty(orderFailureEntity.getReturnTime())){
                // A minus sign in the remaining text means the valid time has passed, e.g. 25
                // hours late gives "剩:-1天-1时". Less than one hour late gives "剩:0天0时", which has
                // no minus and still counts as remaining.
                if(!orderFailureEntity.getReturnTime().contains("-")){
                    save_order_clock_img.setVisibility(View.VISIBLE);
                    guoqi_txt.setText(orderFailureEntity.getReturnTime());
                }else{//过期
                    chuli_img.setImageResource(R.drawable.guoqi);
                    // The first 11 characters are the "yyyy-MM-dd" part and the space after it, so
                    // only the day of expiry is shown.
                    String guoqiday = guoqiTime.substring(0, 11);

                    guoqi_txt.setText("过期时间："+guoqiday);
                    save_order_clock_img.setVisibility(View.GONE);
                }
            }
        }

        linekdUrl = data.getStringExtra("linkedUrl");

        pictureUrl = data.getStringExtra("goodsPic");
        if(!TextUtils.isEmpty(pictureUrl)){
            // The Intent carries only the file name; the server upload path is put in front to
            // make the full image URL.
            ImageLoader.getInstance().displayImage("http://img.shop.example:9300/upload/"+pictureUrl,goodsPic);
        }
        goodsName.setText(data.getStringExtra("goodsName"));

        ruleTxt = data.getStringExtra("rules");
        contentTxt = data.getStringExtra("content");
        shangjia_description = data.getStringExtra("shangjia");
        // The merchant description is shown first, which matches the merchant tab's content.
        initWebView(shangjia_description);

        if (!AndroidUtils.isNullOrEmptyString(data.getStringExtra("goodsPrice")))
        {
            try{
                // If this throws, goodsPrice keeps 0, so the price reads 0.0元 and any credit of 0
                // or more passes the check below.
                goodsPrice = Integer.valueOf(data.getStringExtra("goodsPrice"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Credit and goodsPrice are both in hundredths, and the affordability check compares them
        // as they are. Example: a goodsPrice of 1999 shows 19.99元, and a credit of 1950 is not
        // enough.
        int credit = UserSharepreferenceHelper.getAvailableCredit();
        float rmb = goodsPrice / 100.0f;
        if (!isDraw)
        {
            // Only redeem mode checks credit; a prize is already won, so its price is shown
            // without the shortage mark.
            if(credit < goodsPrice)
            {//余额不足
                goodsPriceTv.setText(rmb + "元" + "(余额不足)");
                duihuanImg.setImageResource(R.drawable.iconfont_yiduihuan);
            }else{
                goodsPriceTv.setText(rmb + "元");
                duihuanImg.setImageResource(R.drawable.iconfont_wuduihuan);
            }
        }else
        {
            goodsPriceTv.setText(rmb + "元");
        }

        goodsId = data.getLongExtra("goodsId", 0);
        orderId = data.getLongExtra("orderId", 0);

        // The request runs asynchronously, so addrId is still 0 until the reply or a picked
        // address arrives.
        loadAddressFromNet();

        // Covers the cases where no time text was set above, such as a pending order whose
        // remaining text came back empty.
        if(TextUtils.isEmpty(guoqi_txt.getText())){
            save_order_clock_img.setVisibility(View.GONE);
        }
    }
    /**
     * A new formatter is built on each call, using the device's default time zone.
     */
    private String getTimeStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        return df.format(date);
    }
    /**
     * Called again on each tab switch, so the client is installed anew each time before the new
     * HTML loads.
     */
    private void initWebView(String content) {
        content_web.setWebViewClient(new ClientWeb());
        // A WebView keeps one WebViewClient at a time, so this client replaces the ClientWeb set
        // just before.
        content_web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // tel: links open the dialer with the number filled in and no call placed; every
                // other URL loads inside this same WebView.
                if(url.startsWith("tel:")) {
                    String tel = url.substring(4);
                    Uri uri = Uri.parse("tel:"+tel); // 电话
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the URL was handled here, so it does not load
                // it again.
                return true;
            }
        });

        // The empty base URL means links in the HTML resolve against no origin; null content is
        // passed on as it is.
        content_web.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 立即保存 订单 */
    public void saveOrder(View view) {
        // Prize mode only changes the address of the existing order; redeem mode creates a new
        // order.
        if (isDraw) {
            editDrawOrder(addrId);
        } else {
            saveBuyOrder();
        }
    }

    /** 查看 详情 */
    public void onClickToGoods(View view) {
        // goodsId 0 means the Intent had no goods, so tapping does nothing.
        if (0 != goodsId)
        {
            StoreEntity entity = new StoreEntity();
            entity.setStoreId(goodsId);
			entity.setLinkedUrl(linekdUrl);
            Intent mIntent = new Intent(this, StoreItemActivity.class);
            mIntent.putExtra("storeEntity", entity);
            startActivity(mIntent);
        }
    }

    private void loadAddressFromNet() {
        RequestParams params = new RequestParams();
        String token = UserSharepreferenceHelper.getToken();
        long userId = UserSharepreferenceHelper.getAccountId();
        // With no login token or account, no request is sent and the address block keeps its
        // initial state.
        if("".equals(token) || userId <= 0)
        {
            return;
        }

        params.put("userId", userId);
        params.put("token", token);
        PmkerClient.post(NetConf.GET_ADDRESS, params, new PmkerClient.Callback() {
            @Override
            public void handleResult(boolean isSuccess, String message, JSONObject data) {
                if (isSuccess) {
                    List<AddressEntity> addressList = AddressEntity.getaddressList(data);

                    if (null != addressList && addressList.size() > 0)
                    {
                        // Only the first address in the list is used. This reply and a picked
                        // address can both set addrId, and whichever arrives last wins.
                        initAddressView(addressList.get(0));
                    }
                }
            }
        });
    }

    /**
     * Posts the order id with the given address; addressId may be 0 when no address was loaded or
     * picked.
     */
    public void editDrawOrder(long addressId) {
        long userId = UserSharepreferenceHelper.getAccountId();
        String token = UserSharepreferenceHelper.getToken();
        RequestParams params = new RequestParams();
        params.put("orderId", orderId);
        params.put("userId", userId);
        params.put("addrId", addressId);
        params.put("token", token);

        PmkerClient.post(NetConf.EDIT_GOODS_ADDR, params,
                new PmkerClient.Callback() {
                    @Override
                    public void handleResult(boolean isSuccess, String message,
                                             JSONObject object) {
                        if (isSuccess) {
                            Toast.makeText(SaveOrderActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
                            // finish is called only on success, so after a failure the user stays
                            // here and can pick again.
                            finish();
                        } else {
                            Toast.makeText(SaveOrderActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    private void saveBuyOrder() {
        long userId = UserSharepreferenceHelper.getAccountId();
        // goodsId comes from the Intent, so this guard stops an order when the launcher passed no
        // goods.
        if (goodsId <= 0) {
            Toast.makeText(this, "请先选择商品哦", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("goodsId", goodsId);
        // Each order is for one item, and no token is sent with this request, unlike the other two
        // requests here.
        params.put("count", 1);
        params.put("addrId", addrId);

        PmkerClient.post(NetConf.SAVE_ORDER, params, new PmkerClient.Callback() {
            @Override
            public void handleResult(boolean isSuccess, String message,
                                     JSONObject data) {
                // isSuccess is the transport result; the body's "success" flag and then its "code"
                // choose the message.
                if (isSuccess) {
                    boolean success = data.getBoolean("success");
                    String notifyMessage = data.getString("msg");
                    if (!success) {// 请求失败的提示信息
                        Toast.makeText(getApplicationContext(), notifyMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        // 请求成功的提示信息
                        int code = data.getInteger("code");
                        // Codes 1, 2, 3 and 5 only show a toast; any other code does nothing, and
                        // the activity stays open.
                        if (1 == code) {// token问题
                            Toast.makeText(SaveOrderActivity.this,"先重新登录试试", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (2 == code) {// 产品无效
                            Toast.makeText(SaveOrderActivity.this,"您选的商品无效哦", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (3 == code) {// 余额不足
                            Toast.makeText(SaveOrderActivity.this,"您的余额不足哦", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (4 == code) {// 下单成功
                            Toast.makeText(SaveOrderActivity.this, "下单成功!", Toast.LENGTH_LONG).show();
                            // Only a placed order refreshes the user's info and closes the page,
                            // so the new credit shows elsewhere.
                            AndroidUtils.refreshUserInfo(null);
                            finish();
                            return;
                        }
                        if (5 == code) {// 下单失败
                            Toast.makeText(SaveOrderActivity.this,"下单失败!", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } else {
                    Toast.makeText(SaveOrderActivity.this, "下单失败!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    public void onClickSelectAddress(View view) {
        Intent mIntent = new Intent(this, AddressListActivity.class);
        mIntent.putExtra(AddressListActivity.ACTION_TAG, AddressListActivity.SELECT_ADDR);
        // Request code 1 is matched in onActivityResult to take the picked address.
        startActivityForResult(mIntent, 1);
    }

    public void saveOrderonClickBack(View view) {
        finish();
    }

    /** 返回时，传过来的地址 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each consignee field must be present as a CharSequence extra, since toString is called
        // on each one.
        if (1 == requestCode && AddressListActivity.SUCCESS == resultCode) {
            AddressEntity en = new AddressEntity();
            en.setName(data.getCharSequenceExtra("consignee").toString());
            en.setPhoneNum(data.getCharSequenceExtra("consigneeMobile")
                    .toString());
            en.setAddress(data.getCharSequenceExtra("consigneeAddr").toString());
            // The postcode is stored on the entity but initAddressView does not show it.
            en.setPostcode(data.getCharSequenceExtra("consigneePost")
                    .toString());
            en.setAddrId(data.getLongExtra("addrId", 0));

            // A prize order gets the returned address at once; on success that call closes this
            // activity. A redeem order only takes it for saveBuyOrder.
            if (isDraw) {
                editDrawOrder(en.getAddrId());
            }
            // The address is shown and addrId set even in prize mode, where the save may still
            // fail.
            initAddressView(en);
        }
    }

    private void initAddressView(AddressEntity entity) {
        // The address block is made visible even when a non-1 distribution value hid it at start.
        addrNoDataRly.setVisibility(View.GONE);
        addrRly.setVisibility(View.VISIBLE);
        consigneeTV.setText(entity.getName());
        consigneeMobileTV.setText(entity.getPhoneNum());
        consigneeAddrTV.setText(entity.getAddress());
        addrId = entity.getAddrId();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the goods image when the activity is destroyed, after the base class cleanup.
        AndroidUtils.releaseImageView(goodsPic);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Each tab highlights itself, clears the other two and reloads the WebView with its
            // text.
            case R.id.save_order_Business_message_web:
                bussessMessage.setBackgroundResource(R.color.save_order_store_selector);
                storeMessage.setBackgroundResource(R.color.white);
                storeRule.setBackgroundResource(R.color.white);
                initWebView(shangjia_description);
                break;

            case R.id.save_order_store_message_web:
                bussessMessage.setBackgroundResource(R.color.white);
                storeMessage.setBackgroundResource(R.color.save_order_store_selector);
                storeRule.setBackgroundResource(R.color.white);
                initWebView(contentTxt);
                break;

            case R.id.save_order_store_rule:
                bussessMessage.setBackgroundResource(R.color.white);
                storeMessage.setBackgroundResource(R.color.white);
                storeRule.setBackgroundResource(R.color.save_order_store_selector);
                initWebView(ruleTxt);
                break;

            case R.id.save_order_shareOrder:
                // In prize mode this area shares the prize; in redeem mode it places the order,
                // like saveOrder.
                if (isDraw)
                {
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setTitle("晒单啦");
                    StringBuilder sb = new StringBuilder("我在屏媒上免费")
                            .append("获得了").append(data.getStringExtra("goodsName")).append("这件商品")
                            .append(",大家一起来玩吧，我的邀请码:").append(UserSharepreferenceHelper.getAccountId());
                    shareInfo.setContent(sb.toString());
                    shareInfo.setImageUrl("http://img.shop.example:9300/upload/"+pictureUrl);
                    shareInfo.setTypeShare(1);
                    // With no linked page, the site's home link is shared instead of a goods page.
                    if (AndroidUtils.isNullOrEmptyString(linekdUrl))
                    {
                        shareInfo.setLinkUrl("http://www.shop.example");
                    }
                    else
                    {
                        shareInfo.setLinkUrl("http://static.shop.example/"+linekdUrl + "?userId=" + UserSharepreferenceHelper.getAccountId());
                    }
                    // Shares via a popup anchored to the share area, with mode 2.
                    new SharePopupWindow(getApplicationContext(), shareOrder, shareInfo, 2);
                }
                else
                {
                    saveBuyOrder();
                }
                break;
        }
    }

    /**
     * Returns an entity whose remaining text is "剩:" + days + "天" + hours + "时". If validTime does
     * not parse, the exception is printed and the entity is returned without those fields set.
     */
    private OrderFailureEntity validTime_clock(String validTime){
        OrderFailureEntity entity = new OrderFailureEntity();
        //==确定日期格式  
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        //==获取当前时间  
        String nowTime = format.format(new Date());  
          
        try{  
            //==将获取的时间字符串转化为Date类型  
            Date d1 = format.parse(nowTime);
            //==这里可以是某一个设定的时间  
            Date d2 = format.parse(validTime);
              
            //==比较两个时间相差的毫秒数  
            long diff = d2.getTime() - d1.getTime();
            //==将毫秒数换算成小时和天数  
            long hours = diff / 3600000 % 24;

            long days = diff / 86400000;

            // Both are zero only when the valid time is less than one hour away from now, before
            // or after.
            if(days == 0 && hours == 0){
                entity.setHasValid(false);
            }
            else{
                entity.setHasValid(true);
            }
            entity.setReturnTime("剩:"+days+"天"+hours+"时");
        }catch(Exception e){  
            e.printStackTrace();  
        }
        return entity;
    }


}
