package com.telbelio.utils;

import android.content.Context;
import android.text.TextUtils;

import com.telbelio.bean.MaterialBean;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares a material as a web page: its name as the title, its share url as the link and its
 * picture as the image. The result goes to the listener.
 */
public class ShareUtils {

    /**
     * @param moments false 微信好友，true 微信朋友圈
     */
    public static void doWeixinShare(Context context, MaterialBean material, boolean moments, PlatformActionListener listener) {
        share(context, moments ? WechatMoments.NAME : Wechat.NAME, material, listener);
    }

    public static void doWeiboShare(Context context, MaterialBean material, PlatformActionListener listener) {
        share(context, SinaWeibo.NAME, material, listener);
    }

    public static void doQqShare(Context context, MaterialBean material, PlatformActionListener listener) {
        share(context, QQ.NAME, material, listener);
    }

    public static void doQzoneShare(Context context, MaterialBean material, PlatformActionListener listener) {
        share(context, QZone.NAME, material, listener);
    }

    private static void share(Context context, String platformName, MaterialBean material, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(material.materialname);
        // The description when there is one, otherwise the name again.
        sp.setText(TextUtils.isEmpty(material.materialdescription) ? material.materialname : material.materialdescription);
        sp.setTitleUrl(material.shareurl);
        sp.setUrl(material.shareurl);
        sp.setImageUrl(material.imgurl);
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Platform platform = ShareSDK.getPlatform(context, platformName);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }
}
