/*
 * Shares a ShareInfo through ShareSDK to Sina Weibo, WeChat friends or Moments, QZone or QQ, on
 * behalf of one Activity. Each shareTo method fills that platform's ShareParams and passes it,
 * with defaultCallback, to share, which hands it to invoke. invoke checks the network, fetches and
 * caches the Platform with this object as its listener, stores the callback under the action code
 * and starts the action. The SDK then reports to onComplete, onError or onCancel, which post a
 * ResultData to mHandler; handleMessage looks up the callback stored for that action and calls it
 * with a success flag.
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

public class ActiveThridPardClient implements PlatformActionListener {
    /**
     * Result codes carried in ResultData; only OPERATE_SUCCESS turns into success=true, so a
     * cancel and a failure look the same to a callback.
     */
    public final static int OPERATE_SUCCESS = 1;
    public final static int OPERATE_FAIL = 2;
    public final static int OPERATE_CANCLE = 3;
    /**
     * Platforms by SDK name, filled lazily by invoke; each one stored here already has this client
     * set as its action listener.
     */
    HashMap<String, Platform> plats = new HashMap<String, Platform>();
    /**
     * One slot per action code, not per platform: a second invoke with the same action replaces
     * the pending callback, and a result from any platform for that action goes to whichever
     * callback was stored last.
     */
    HashMap<Integer, ActiveThirdPartCallback> callbacks = new HashMap<Integer, ActiveThirdPartCallback>();
    private static ActiveThridPardClient _instance;
    private Handler mHandler = null;
    private Activity context;

    public ActiveThridPardClient(Activity context) {
        this.context = context;
        // Built on the activity's thread, so the callbacks, with their toast and activity start,
        // run on it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only sendMSG posts to this handler, so obj is always a ResultData.
                ResultData result = (ResultData) msg.obj;
                ActiveThirdPartCallback cb = callbacks.get(result.action);
                if (null != cb) {
                    // Maps the three codes to a boolean, e.g. OPERATE_CANCLE (3) gives false.
                    cb.callback(OPERATE_SUCCESS == result.result, result.platform);
                }
            }
        };
    }

    /**
     * Receives the outcome on the handler's thread; data is the Platform that reported it.
     */
    public interface ActiveThirdPartCallback {
        public void callback(boolean success, Platform data);

    }

    private ActiveThridPardClient() {

    }

    /**
     * The link has no separate field here, so it is appended to the text: content "Hi" with link
     * "u" becomes "Hi 详情请戳：u"; without a link the text is the content alone.
     */
    public void shareToSinaWeibo(ShareInfo shareInfo) {
        ShareParams param = new SinaWeibo.ShareParams();
        String content4Weibo = shareInfo.getContent();
        if (!AndroidUtils.isNullOrEmptyString(shareInfo.getLinkUrl()))
            content4Weibo += " 详情请戳：" + shareInfo.getLinkUrl();
        param.setText(content4Weibo);
        // An image URL wins over a local image path; with neither, the share has no image.
        if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImageUrl())) {
            param.setImageUrl(shareInfo.getImageUrl());
        } else if (!AndroidUtils.isNullOrEmptyString(shareInfo.getImagePath())) {
            param.setImagePath(shareInfo.getImagePath());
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
        // Web-page type makes the link set below the target the card opens; title, text and image
        // describe it.
        param.setShareType(Platform.SHARE_WEBPAGE);
        param.setUrl(shareInfo.getLinkUrl());
        share(Wechat.NAME, param, defaultCallback);

    }

    public void shareToWechatMoments(ShareInfo shareInfo) {
        // Same fields as shareToWechat, sent to the Moments platform instead.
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

    }

    public void shareToQzone(ShareInfo shareInfo) {
        ShareParams param = new QZone.ShareParams();
        param.setTitle(shareInfo.getTitle());
        // QZone takes the link twice, as the title link and as the site link, beside a fixed site
        // name.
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
    }

    public void shareToQQ(ShareInfo shareInfo) {
        // Fills the same fields as shareToQzone for the QQ platform.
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
        share(QQ.NAME, param, defaultCallback);
    }

    /**
     * Every shareTo method uses this callback: it opens OrderListActivity whatever the outcome,
     * then shows a centred toast for success or failure.
     */
    ActiveThirdPartCallback defaultCallback = new ActiveThirdPartCallback() {
        @Override
        public void callback(boolean success, Platform data) {
            // 窗口切换
            context.startActivity(new Intent(context, OrderListActivity.class));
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
    public void share(String name, ShareParams params, ActiveThirdPartCallback cb) {
        // Sharing is invoke with ACTION_SHARE; the cast back to ShareParams happens inside invoke.
        invoke(name, Platform.ACTION_SHARE, params, cb);
    }

    public void invoke(String name, int action, Object param, ActiveThirdPartCallback cb) {
        Platform plat = plats.get(name);
        // Offline, only a toast is shown: nothing is cached, the callback is not stored and the
        // SDK is never called, so no callback runs.
        if (!AndroidUtils.isNetworkConnected(PmApplication.getInstance())) {
            AndroidUtils.toastInCenter("请检查网络");
        } else {
            if (null == plat) {
                // A failed lookup is only logged and leaves plat null.
                try {
                    plat = ShareSDK.getPlatform(name);
                    if (null != plat) {
                        // The listener is set once, on first fetch; later calls reuse the cached
                        // Platform.
                        plat.setPlatformActionListener(this);
                        plats.put(name, plat);
                    }
                } catch (Exception e) {
                    Log.i("third part", "ex=" + e);
                }
            }
            Log.i("third part", "Platform is" + plat);
            // Stored before the null check, so even when no platform was found the callback
            // replaces the previous one for this action while nothing will call it.
            callbacks.put(action, cb);
            if (null != plat) {
                // Only share and user-info actions reach the SDK; any other action code just
                // stores its callback.
                if (Platform.ACTION_SHARE == action) {
                    Log.i("third part", "action is ACTION_SHARE,invoke method:share");
                    plat.share((ShareParams) param);
                } else if (Platform.ACTION_USER_INFOR == action) {
                    Log.i("third part", "action is ACTION_USER_INFOR,invoke method:showUser");
                    plat.showUser(null);
                }
            }
        }
    }


    @Override
    public void onCancel(Platform plat, int action) {
        // A cancel gets a made-up exception so ResultData carries a cause as it does for an error.
        Throwable ex = new Exception("cancel operation");
        sendMSG(OPERATE_CANCLE, action, plat, ex);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
        // The result map from the SDK is not passed on; callbacks see only the success flag and
        // the platform.
        sendMSG(OPERATE_SUCCESS, action, plat, null);
    }

    @Override
    public void onError(Platform plat, int action, Throwable ex) {
        sendMSG(OPERATE_FAIL, action, plat, ex);
    }

    /**
     * Queues a ResultData on mHandler, so the callback runs later on the handler's thread, not
     * inside the SDK's listener call.
     */
    private void sendMSG(int result, int action, Platform plat, Throwable ex) {
        // Results reach callbacks only through mHandler, which the no-argument constructor leaves
        // null; results are then dropped.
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
     * Carries one SDK result to the handler; exception is filled but handleMessage reads only
     * action, result and platform.
     */
    class ResultData {
        public int action;
        public int result;
        public Platform platform;
        public Throwable exception;
    }
}
