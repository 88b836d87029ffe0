/*
 * Process-wide ShareSDK client for sharing a ShareInfo to five platforms and for fetching user
 * info through login. init must run first: it initializes the SDK and installs the result Handler
 * on the singleton, and until then sendMSG drops every result. Requests go from a shareTo method
 * or login through invoke to a cached Platform, and SDK results come back through the listener
 * methods and the handler to the callback stored under the action code. The shareTo methods also
 * copy the Activity and share type from ShareInfo into fields that defaultCallback reads when the
 * result arrives, to decide whether to open OrderListActivity.
 */
package com.lannoro.pmkoo.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.activity.OrderListActivity;
import com.lannoro.pmkoo.model.ShareInfo;
import com.utils.AndroidUtils;

import java.util.HashMap;

public class ThirdPartClient implements PlatformActionListener {
    /**
     * Set by the shareTo methods and read by defaultCallback when a result arrives; it keeps its
     * last value across shares, since nothing clears it.
     */
    private Activity mContext;
    /**
     * 1 is the default; 2 makes defaultCallback open OrderListActivity, after which it resets this
     * to 1.
     */
    private int typeShare = 1;
    public final static int OPERATE_SUCCESS = 1;
    public final static int OPERATE_FAIL = 2;
    public final static int OPERATE_CANCLE = 3;
    /**
     * Platforms cached by SDK name in invoke, each already registered with this client as
     * listener.
     */
    HashMap<String, Platform> plats = new HashMap<String, Platform>();
    /**
     * One callback per action code; a newer invoke for the same action overwrites the older one.
     */
    HashMap<Integer, ThirdPartCallback> callbacks = new HashMap<Integer, ThirdPartCallback>();
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static ThirdPartClient _instance;
    /**
     * Assigned only in init; while null, sendMSG drops results.
     */
    private Handler mHandler = null;

    public interface ThirdPartCallback {
        public void callback(boolean success, Platform data);

    }

    public void shareToSinaWeibo(ShareInfo shareInfo) {
        ShareParams param = new SinaWeibo.ShareParams();
        String content4Weibo = shareInfo.getContent();
        if (!AndroidUtils.isNullOrEmptyString(shareInfo.getLinkUrl()))
            content4Weibo += " 详情请戳：" + shareInfo.getLinkUrl();

        param.setText(content4Weibo);
        // An image URL takes precedence over a local path; with neither, no image is sent.
        if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImageUrl())) {
            param.setImageUrl(shareInfo.getImageUrl());
        } else if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImagePath())) {
            param.setImagePath(shareInfo.getImagePath());
        }
        // If ShareInfo has no Activity, mContext and typeShare keep whatever an earlier share left
        // in them.
        if (shareInfo.getmContext() != null) {
            mContext = shareInfo.getmContext();
            typeShare = shareInfo.getTypeShare();
        }
        share(SinaWeibo.NAME, param, defaultCallback);

    }

    public void shareToWechat(ShareInfo shareInfo) {
        ShareParams param = new Wechat.ShareParams();
        param.setTitle(shareInfo.getTitle());
        param.setText(shareInfo.getContent());
        if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImageUrl())) {
            param.setImageUrl(shareInfo.getImageUrl());
        } else if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImagePath())) {
            param.setImagePath(shareInfo.getImagePath());
        }
        // Web-page card: the link set next is what it opens.
        param.setShareType(Platform.SHARE_WEBPAGE);
        param.setUrl(shareInfo.getLinkUrl());
        share(Wechat.NAME, param, defaultCallback);
        // Here the Activity and type are recorded after share is called, unlike in
        // shareToSinaWeibo and shareToQQ; defaultCallback reads them only once the handler message
        // is processed.
        if (shareInfo.getmContext() != null) {
            mContext = shareInfo.getmContext();
            typeShare = shareInfo.getTypeShare();
        }

    }

    public void shareToWechatMoments(ShareInfo shareInfo) {
        ShareParams param = new WechatMoments.ShareParams();
        param.setTitle(shareInfo.getTitle());
        param.setText(shareInfo.getContent());
        if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImageUrl())) {
            param.setImageUrl(shareInfo.getImageUrl());
        } else if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImagePath())) {
            param.setImagePath(shareInfo.getImagePath());
        }
        param.setShareType(Platform.SHARE_WEBPAGE);
        param.setUrl(shareInfo.getLinkUrl());
        share(WechatMoments.NAME, param, defaultCallback);
        if (shareInfo.getmContext() != null) {
            mContext = shareInfo.getmContext();
            typeShare = shareInfo.getTypeShare();
        }
    }

    public void shareToQzone(ShareInfo shareInfo) {
        ShareParams param = new QZone.ShareParams();
        param.setTitle(shareInfo.getTitle());
        // The link serves as both the title link and the site link, beside a fixed site name.
        param.setTitleUrl(shareInfo.getLinkUrl());
        param.setText(shareInfo.getContent());
        param.setSite("示例站点");
        param.setSiteUrl(shareInfo.getLinkUrl());
        if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImageUrl())) {
            param.setImageUrl(shareInfo.getImageUrl());
        } else if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImagePath())) {
            param.setImagePath(shareInfo.getImagePath());
        }
        share(QZone.NAME, param, defaultCallback);
        if (shareInfo.getmContext() != null) {
            mContext = shareInfo.getmContext();
            typeShare = shareInfo.getTypeShare();
        }
    }

    public void shareToQQ(ShareInfo shareInfo) {
        ShareParams param = new QQ.ShareParams();
        param.setTitle(shareInfo.getTitle());
        param.setTitleUrl(shareInfo.getLinkUrl());
        param.setText(shareInfo.getContent());
        param.setSite("示例站点");
        param.setSiteUrl(shareInfo.getLinkUrl());
        if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImageUrl())) {
            param.setImageUrl(shareInfo.getImageUrl());
        } else if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImagePath())) {
            param.setImagePath(shareInfo.getImagePath());
        }
        if (shareInfo.getmContext() != null) {
            mContext = shareInfo.getmContext();
            typeShare = shareInfo.getTypeShare();
        }
        share(QQ.NAME, param, defaultCallback);
    }

    ThirdPartCallback defaultCallback = new ThirdPartCallback() {
        @Override
        public void callback(boolean success, Platform data) {
            // Navigation needs both type 2 and a recorded Activity; resetting first means a later
            // result opens nothing unless a new share sets type 2 again.
            if (typeShare == 2 && mContext != null) {
                typeShare = 1;// reset after share
                Intent intent = new Intent(mContext, OrderListActivity.class);
                // Passes shareActive=3 so OrderListActivity can tell it was opened after a share.
                intent.putExtra("shareActive", 3);
                mContext.startActivity(intent);
            }
            // The toast shows for every result, whether or not the activity was opened.
            if (success)
                AndroidUtils.toastInCenter("分享成功");
            else
                AndroidUtils.toastInCenter("分享失败");

        }

    };

    /**
     * @param name
     * @param params
     * @param cb     回调函数
     *               分享
     */
    public void share(String name, ShareParams params, ThirdPartCallback cb) {
        // A share is invoke with ACTION_SHARE; invoke casts the params back to ShareParams.
        invoke(name, Platform.ACTION_SHARE, params, cb);
    }

    /**
     * 登录
     *
     * @param name
     * @param cb   回调函数
     */
    public void login(String name, ThirdPartCallback cb) {
        // Login asks the platform for user info with no params; the callback gets only the success
        // flag and the Platform, since onComplete does not forward the info map.
        invoke(name, Platform.ACTION_USER_INFOR, null, cb);
    }

    public void invoke(String name, int action, Object param, ThirdPartCallback cb) {
        Platform plat = plats.get(name);
        // With no network only a toast appears: the callback is not stored and the SDK is not
        // called.
        if (!AndroidUtils.isNetworkConnected(PmApplication.getInstance())) {
            AndroidUtils.toastInCenter("请检查网络");
        } else {
            if (null == plat) {
                try {
                    // A failed lookup is logged and leaves plat null.
                    plat = ShareSDK.getPlatform(name);
                    if (null != plat) {
                        plat.setPlatformActionListener(this);
                        plats.put(name, plat);
                    }
                } catch (Exception e) {
                    Log.i("third part", "ex=" + e);
                }
            }
            Log.i("third part", "Platform is" + plat);
            // Stored even if plat is null, replacing the earlier callback for this action with one
            // that will not be called.
            callbacks.put(action, cb);
            if (null != plat) {
                // Only user-info and share actions are sent to the SDK; other codes just store
                // their callback.
                if (Platform.ACTION_USER_INFOR == action) {
                    Log.i("third part", "action is ACTION_USER_INFOR,invoke method:showUser");
                    plat.showUser(null);
                } else if (Platform.ACTION_SHARE == action) {
                    Log.i("third part", "action is ACTION_SHARE,invoke method:share");
                    plat.share((ShareParams) param);
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    public static void init() {
        // Uses the application context, so the SDK does not hold any one Activity.
        ShareSDK.initSDK(PmApplication.getInstance());
        final ThirdPartClient client = ThirdPartClient.getInstance();
        // A no-argument Handler binds to the calling thread's Looper, so init must run on a thread
        // that has one; callbacks then run there. Calling init again replaces the handler.
        client.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ResultData result = (ResultData) msg.obj;
                // Callbacks are looked up on the singleton captured above, the same object whose
                // listener methods post here.
                ThirdPartCallback cb = client.callbacks.get(result.action);
                if (null != cb) {
                    cb.callback(OPERATE_SUCCESS == result.result, result.platform);
                }
            }
        };
    }

    public static ThirdPartClient getInstance() {
        if (null == _instance) {
            _instance = new ThirdPartClient();
        }
        return _instance;
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // Cancel is given a made-up exception, so its ResultData carries a cause like an error
        // does.
        Throwable ex = new Exception("cancel operation");
        sendMSG(OPERATE_CANCLE, action, plat, ex);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
        // The SDK's result map is dropped here; only action, code and platform travel on.
        sendMSG(OPERATE_SUCCESS, action, plat, null);
    }

    @Override
    public void onError(Platform plat, int action, Throwable ex) {
        sendMSG(OPERATE_FAIL, action, plat, ex);
    }

    /**
     * Queues the result on the handler, so the callback runs on the handler's thread after the SDK
     * listener call returns.
     */
    private void sendMSG(int result, int action, Platform plat, Throwable ex) {
        if (null != mHandler) {
            Message msg = mHandler.obtainMessage();
            ResultData data = new ResultData();
            data.action = action;
            data.result = result;
            data.platform = plat;
            data.exception = ex;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * One SDK result on its way to the handler; handleMessage reads action, result and platform,
     * not exception.
     */
    class ResultData {
        public int action;
        public int result;
        public Platform platform;
        public Throwable exception;
    }

}
