/*
 * Stand-in for ShareSDK's entry class (not served by any registry here): initSDK and getPlatform by NAME for the
 * five platforms the app uses (SinaWeibo, Wechat, WechatMoments, QQ, QZone). See Platform for what they do.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** Nothing to set up: the stand-in platforms need no app keys. */
    public static void initSDK(Context ctx) {
    }

    /** The platform named NAME, or null for a name the SDK doesn't know. */
    public static Platform getPlatform(String name) {
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo();
        if (Wechat.NAME.equals(name)) return new Wechat();
        if (WechatMoments.NAME.equals(name)) return new WechatMoments();
        if (QQ.NAME.equals(name)) return new QQ();
        if (QZone.NAME.equals(name)) return new QZone();
        return null;
    }
}
