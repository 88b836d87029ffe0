/*
 * Binds a list of orders to rows of an order-item layout, showing each order's image, name, price,
 * creation date, status badge and remaining validity, and attaching four tap actions per row.
 * Tapping the status button of a pending order opens a receipt dialog. A confirmed receipt marks
 * the order handled, and onInit then re-fetches page one of the current type and refills the
 * shared list in place. Tapping the row goes through initData, which fetches goods details and
 * opens SaveOrderActivity; tapping the image opens StoreItemActivity; the share button opens a
 * share popup. validTime_clock turns the order's valid-until string into the countdown text and
 * expiry flag that getView renders.
 */
package com.lannoro.pmkoo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.SaveOrderActivity;
import com.lannoro.pmkoo.activity.StoreItemActivity;
import com.lannoro.pmkoo.model.Order;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.model.store.StoreDetailsEntity;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.OrderFailureEntity;
import com.lannoro.pmkoo.widget.SharePopupWindow;
import com.lannoro.pmkoo.widget.SureGetStoreDialog;
import com.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount, getItem and getView. replaceDataAndNotify swaps in a whole
     * new list, addDataAndNotify appends to it, and onInit clears and refills it in place.
     */
    private List<Order> list = new LinkedList<Order>();
    private LayoutInflater mInflater;
    private Activity activity;
    /**
     * Order type that onInit sends as orderType when it reloads after a confirmed receipt.
     */
    private int type;
    /**
     * Goods details most recently loaded by initData, read only inside its success callback.
     */
    private StoreDetailsEntity itemPicEntity;
    /**
     * Shared by all rows. getView sets it from the status of the row being bound, for statuses 1,
     * 3 and 4, just before reading it.
     */
    private boolean click_status = false;
    private int sureStatus;//1待处理 3已处理 4过期
    /**
     * Date-only pattern that getTimeStr uses for a row's creation date.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式

    public OrderListAdapter(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list object instead of copying it, so a later onInit reload clears and
     * refills that same list.
     */
    public void replaceDataAndNotify(List<Order> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** The tab's order type, which a confirmed receipt reloads. */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Appends a further page to whichever list is current, so that list must accept additions.
     */
    public void addDataAndNotify(List<Order> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their view lookups cached. Recycled rows reuse the holder
        // stored in the tag, so anything not set below keeps the previous row's values.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_item, null);
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.order_item_goods_img);
            holder.goodsName = (TextView) convertView.findViewById(R.id.order_item_goods_name);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.order_item_goods_price);
            holder.orderStatus = (Button) convertView.findViewById(R.id.btn_order_item_status);
            holder.showBuy = (Button) convertView.findViewById(R.id.btn_order_item_goods_show_buy);
            holder.crtTime = (TextView) convertView.findViewById(R.id.order_item_crttime);
            holder.lingqu_img_status = (ImageView) convertView.findViewById(R.id.orderitem_has_lingqu);
            holder.valid_time_txt = (TextView) convertView.findViewById(R.id.valid_time_txt);
            holder.clock_img = (ImageView) convertView.findViewById(R.id.order_item_clock_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Order order = (Order) getItem(position);
        // The image path is relative and is appended to the image server's upload path, both here
        // and for the share image.
        String url = order.getGoodsImgList();
        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions options = (new DisplayImageOptions.Builder()).cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.collection_data_loading).showImageOnFail(R.drawable.collection_data_loading)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes
            // per pixel and drops alpha. The loading drawable shows while loading and on failure.
            ImageLoader.getInstance().displayImage("http://img.shop.example:9300/upload/" + url, holder.goodsImg, options);
        }
        try {
            // getCrtTime holds epoch milliseconds as a string. A value that does not parse as a
            // long is caught, and the date text is left as it was.
            holder.crtTime.setText(getTimeStr(new Date(Long.valueOf(order.getCrtTime()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.goodsName.setText(order.getGoodsName() + "");
        // The price is stored in the smallest currency unit and divided by 100 as a float, so 1250
        // shows as the currency sign followed by 12.5, and 1200 as 12.0.
        holder.goodsPrice.setText("\uffe5" + (order.getGoodsPrice() / 100F));
        // Null when the order has no valid time. Otherwise it carries the expiry flag and
        // countdown text used below and by the row tap.
        final OrderFailureEntity failureEntity = validTime_clock(order.getValidTime());

        // Status 3 and 4 grey the button and make it unclickable, and status 1 enables it. Only
        // status 3 also sets the validity text, to handled.
        sureStatus = order.getStatus();
        //1待处理 3已处理 4过期
        if (3 == sureStatus) {
            click_status = false;
            holder.valid_time_txt.setText("已处理");
            holder.clock_img.setVisibility(View.GONE);
            holder.lingqu_img_status.setImageResource(R.drawable.yichuli);
            holder.orderStatus.setBackgroundResource(R.color.no_zhongjiang);
            holder.orderStatus.setClickable(false);
        } else if (4 == sureStatus) {
            click_status = false;
            holder.lingqu_img_status.setImageResource(R.drawable.guoqi);
            holder.orderStatus.setBackgroundResource(R.color.no_zhongjiang);
            holder.orderStatus.setClickable(false);
        } else if (1 == sureStatus) {
            click_status = true;
            holder.lingqu_img_status.setImageResource(R.drawable.save_order_daichuli);
            holder.orderStatus.setBackgroundResource(R.drawable.btn_order_item_nor);
            holder.orderStatus.setClickable(true);
        }
        // Only pending orders get the receipt listener; the dialog receives the order id, name and
        // goods URL.
        if (click_status) {
            holder.orderStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SureGetStoreDialog(activity, order.getOrderId(), order.getGoodsName(), order.getGoodsUrl(), new SureGetStoreDialog.GetStatusListener() {
                        @Override
                        public void isStatus(boolean status) {
                            // The in-memory order is set to handled (3) before the reload. It
                            // therefore stays handled even if onInit returns early for lack of
                            // network or login.
                            if (status) {
                                order.setStatus(3);
                                onInit(type);
                            }
                        }
                    }).show();
                }
            });
        }
        // The text is made visible first and hidden again only when the order has no valid time.
        holder.valid_time_txt.setVisibility(View.VISIBLE);
        if (failureEntity == null) {
            holder.clock_img.setVisibility(View.GONE);
            holder.valid_time_txt.setVisibility(View.GONE);
        } else if (!failureEntity.isHasValid() && 1 != sureStatus) {
            holder.valid_time_txt.setText("已过期");
            holder.clock_img.setVisibility(View.GONE);
            holder.lingqu_img_status.setImageResource(R.drawable.guoqi);
            holder.orderStatus.setBackgroundResource(R.color.no_zhongjiang);
        } else if (3 != sureStatus) {
            if (!TextUtils.isEmpty(failureEntity.getReturnTime())) {
                // A minus sign in the countdown means the valid time passed at least an hour ago,
                // so the row shows expired. Otherwise the clock and remaining time appear only
                // when the expiry flag is true.
                if (!failureEntity.getReturnTime().contains("-")) {
                    if (failureEntity.isHasValid()) {
                        holder.clock_img.setVisibility(View.VISIBLE);
                        holder.valid_time_txt.setText(failureEntity.getReturnTime());
                    }
                } else {
                    holder.valid_time_txt.setText("已过期");
                    holder.clock_img.setVisibility(View.GONE);
                    holder.lingqu_img_status.setImageResource(R.drawable.guoqi);
                    holder.orderStatus.setBackgroundResource(R.color.no_zhongjiang);
                }
            } else {
                holder.clock_img.setVisibility(View.GONE);
            }
        }
        // Share payload: the title names the won goods, the content carries the account id as the
        // invite code, and the image reuses the row's image path.
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle("我在屏媒中了" + order.getGoodsName() + "," + "你也来抢一份吧");
        shareInfo.setContent("大家一起来玩吧，我的邀请码:" + UserSharepreferenceHelper.getAccountId());
        shareInfo.setImageUrl("http://img.shop.example:9300/upload/" + url);
        // Without a goods URL the link falls back to the site root. Otherwise it points to the
        // goods page, with the account id added as a userId query parameter.
        if (AndroidUtils.isNullOrEmptyString(order.getGoodsUrl())) {
            shareInfo.setLinkUrl("http://www.shop.example");
        } else {
            shareInfo.setLinkUrl("http://static.shop.example/" + order.getGoodsUrl() + "?userId=" + UserSharepreferenceHelper.getAccountId());
        }
        shareInfo.setTypeShare(1);
        // Final copy of the holder for the anonymous listener, so the popup is anchored to this
        // row's share button.
        final ViewHolder finalHolder = holder;
        holder.showBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                new SharePopupWindow(activity, finalHolder.showBuy, shareInfo, 2);
            }
        });

        // Row tap: an order without a valid time passes true. Otherwise it passes the expiry flag
        // from validTime_clock, which initData forwards to SaveOrderActivity as isGuoqi.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failureEntity == null) {
                    initData(true, order.getGoodsId(), order.getOrderId(), order.getStatus(), order.getValidTime(),
                            order.getCrtTime(), order.getCompleteTime());
                } else {
                    initData(failureEntity.isHasValid(), order.getGoodsId(), order.getOrderId(), order.getStatus(), order.getValidTime(),
                            order.getCrtTime(), order.getCompleteTime());
                }
            }
        });
        // Image tap opens the goods page with a minimal StoreEntity carrying only the goods id and
        // URL, passed as a Serializable extra under storeEntity.
        holder.goodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreEntity entity = new StoreEntity();
                entity.setStoreId(order.getGoodsId());
                entity.setLinkedUrl(order.getGoodsUrl());
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("storeEntity", entity);
                Intent intent = new Intent(activity, StoreItemActivity.class);
                intent.putExtras(mBundle);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private String getTimeStr(Date date) {
        return df.format(date);//format()方法把时间转换成字符串
    }

    /**
     * Posts the goods id to the goods-detail endpoint. When the reply parses, it opens
     * SaveOrderActivity with the goods details plus the order fields passed in. A failed request
     * or an unparsed reply does nothing, and the empty catch drops any exception thrown while
     * building or sending the request.
     */
    private void initData(final boolean guoqiStatus, final long goodsId, final long orderId,
                          final int orderStaus, final String validTime, final String crttime, final String completeTime) {
        try {
            if (!AndroidUtils.isNetworkConnected(activity)) {
                AndroidUtils.toastInCenter("请检查网络");
            }
            RequestParams params = new RequestParams();
            params.put("goodsId", goodsId);
            PmkerClient.post(NetConf.GOODS_ITEM, params, new PmkerClient.Callback() {
                @Override
                public void handleResult(boolean success, String message, JSONObject data) {
                    if (success) {
                        // Details are read from the goods key of the reply data; a null result
                        // means nothing is opened.
                        itemPicEntity = StoreDetailsEntity.getGoodsDetial(data, "goods");
                        if (itemPicEntity != null) {
                            Intent mIntent = new Intent(activity, SaveOrderActivity.class);
                            mIntent.putExtra("goodsPic", itemPicEntity.getGoodsImgList());
                            mIntent.putExtra("goodsName", itemPicEntity.getGoodsname());
                            mIntent.putExtra("isDraw", true);
                            mIntent.putExtra("goodsPrice", itemPicEntity.getGoodsPrice());
                            mIntent.putExtra("goodsMarketPrice", itemPicEntity.getGoodsPrice());
                            mIntent.putExtra("goodsId", itemPicEntity.getGoodsId());
                            mIntent.putExtra("orderId", orderId);
                            mIntent.putExtra("rules", itemPicEntity.getRules());
                            mIntent.putExtra("content", itemPicEntity.getContent());
                            mIntent.putExtra("linkedUrl", itemPicEntity.getStaticUrl());
                            mIntent.putExtra("crttime", crttime);
                            mIntent.putExtra("shangjia", itemPicEntity.getShangjia_message());
                            mIntent.putExtra("is_distribution", itemPicEntity.getIsDistribution());
                            mIntent.putExtra("Status", orderStaus);
                            mIntent.putExtra("validTime", validTime);
                            mIntent.putExtra("completeTime", completeTime);
                            mIntent.putExtra("isGuoqi", guoqiStatus);
                            // The exclude-from-recents flag keeps the opened screen out of the
                            // recent-apps list.
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            activity.startActivity(mIntent);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Returns null for an empty valid time. Otherwise it returns an entity whose countdown is the
     * whole days plus leftover hours between now and the valid time, and whose expiry flag is
     * false only when both are zero. Example: 26.5 hours ahead gives 95,400,000 ms, so day is 1
     * and hour is 26 % 24 = 2, giving 剩:1天2时 with the flag true. Three hours past gives day 0 and
     * hour -3, so the text contains a minus and the flag is true.
     */
    private OrderFailureEntity validTime_clock(String validTime) {
        OrderFailureEntity orderFailureEntity = null;
        if (TextUtils.isEmpty(validTime)) return null;
        orderFailureEntity = new OrderFailureEntity();
        // Both times use this pattern in the device time zone. Now is formatted and parsed back so
        // that both sides drop milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取当前时间
        String now = sdf.format(new Date());
        try {
            //开始时间
            Date start = sdf.parse(now);
            //结束时间
            Date end = sdf.parse(validTime);
            //计算差
            long cha = end.getTime() - start.getTime();
            //分离小时
            long hour = (cha / (60 * 60 * 1000) % 24);
            //分离天数
            long day = (cha / (24 * 60 * 60 * 1000));
            if (day == 0 && hour == 0) {
                orderFailureEntity.setHasValid(false);
            } else {
                orderFailureEntity.setHasValid(true);
            }
            String returnTime = "剩:" + day + "天" + hour + "时";
            orderFailureEntity.setReturnTime(returnTime);
        } catch (Exception e) {
            // A valid time that does not match the pattern is logged, and the entity is returned
            // with neither value set here.
            e.printStackTrace();
        }
        return orderFailureEntity;
    }

    /**
     * Reloads page 1 of the given order type for the logged-in user and replaces the list contents
     * with the result. It returns early with a toast when offline, or when the account id is
     * missing or below 1000, or the token is empty.
     */
    private void onInit(int type) {
        if (!AndroidUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        Long userId = UserSharepreferenceHelper.getAccountId();
        String token = UserSharepreferenceHelper.getToken();
        if (null == userId || userId < 1000 || AndroidUtils.isNullOrEmptyString(token)) {
            Toast.makeText(PmApplication.getInstance(), "请先登录", Toast.LENGTH_LONG).show();
            return;
        }
        params.put("userId", userId);
        params.put("token", token);
        params.put("orderType", type);
        params.put("pageIndex", 1);
        PmkerClient.post(NetConf.GET_ORDER_LIST, params, new PmkerClient.Callback() {
            @Override
            public void handleResult(boolean success, String message, JSONObject data) {
                if (success) {
                    //解析order
                    JSONArray datas = data.getJSONArray("salesOrderList");
                    List<Order> list = Order.getOrders(datas);
                    // Clearing and refilling in place drops any pages added through
                    // addDataAndNotify, leaving only page 1.
                    OrderListAdapter.this.list.clear();
                    OrderListAdapter.this.list.addAll(list);
                    OrderListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Holds a row's child views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView goodsName;
        TextView goodsPrice;
        TextView crtTime;
        ImageView goodsImg;
        Button orderStatus;
        Button showBuy;
        ImageView lingqu_img_status;
        TextView valid_time_txt;
        ImageView clock_img;
    }
}
