package com.tencent.taxiangwwy.wxapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.common.WyGame;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Stand-in for the game's own WeChat share helper (app-side code, not part of the WeChat SDK). It builds the share
 * request with the WeChat open SDK and sends it through WyGame.getWyApi(); nothing is sent without an api.
 */
public class WxShareHelper {
    private static final int THUMB_SIZE = 150;

    /**
     * 分享图片，timeline为true时分享到朋友圈，否则分享给好友
     */
    public static void shareImage(String description, boolean timeline, Bitmap bitmap) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        if (!TextUtils.isEmpty(description)) {
            msg.description = description;
        }
        setThumb(msg, bitmap);
        send("img", msg, timeline);
    }

    /**
     * 分享网页给好友
     */
    public static void shareWebpage(String url, String title, String content, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        setThumb(msg, bitmap);
        send("webpage", msg, false);
    }

    private static void setThumb(WXMediaMessage msg, Bitmap bitmap) {
        if (bitmap != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
    }

    private static void send(String type, WXMediaMessage msg, boolean timeline) {
        IWXAPI api = WyGame.getWyApi();
        if (api == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
