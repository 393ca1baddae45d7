/*
 * Dispatches SDK URLs by comparing the scheme with string resources. Depending on the scheme, it
 * opens a custom popup, opens or closes the personal-centre floating ball sidebar, opens http
 * links in a browser, or shares an image or web page through WxShareHelper. The checks run in
 * order and the first match wins; an unmatched URL does nothing. Share requests run on a new
 * thread because a bitmap is loaded before sharing, which keeps that work off the caller's thread.
 */
package com.lorlenix.wygamesdk.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.taxiangwwy.wxapi.WxShareHelper;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.view.CustomMyDialog;

public class UrlDispatcher {
    private static CustomMyDialog dialog;
    private static IWXAPI wxApi;

    public static void ignoreUrl(String url) {
    }

    /**
     * 移除悬浮球
     */
    private static void removeFloatBall() {
        FloatingMagnetView.removeFloatBallSidebar();
    }

    public static void handleUrl(String url) {
        final String schema = UriParamUtil.getScheme(url);
        if (schema.equals(SdkUtils.getString(SdkUtils.getResourceId("wy_click_popup_web_view", "string")))) {//打开自定义的弹窗
            WyGameHandler.openPopupUrl(url);
        } else if (schema.equals(SdkUtils.getString(SdkUtils.getResourceId("wy_click_open_center", "string")))) {//打开个人中心
            Uri uri = Uri.parse(url);
            // The "url" parameter is URL-decoded before being passed on. A missing parameter opens
            // the sidebar with "".
            String finalUrl = UriParamUtil.getParam(uri, "url");
            if (!TextUtils.isEmpty(finalUrl)) {//有特殊链接
                FloatingMagnetView.initFloatBallSidebar(SdkUtils.urlDecode(finalUrl));
            } else {
                FloatingMagnetView.initFloatBallSidebar("");
            }
        } else if (url.startsWith(SdkUtils.getString(SdkUtils.getResourceId("wy_click_close_center", "string")))) {//关闭个人中心
            removeFloatBall();
        } else if (schema.startsWith("http")) {
            SdkUtils.openBrowser(url);
        } else if (url.startsWith(SdkUtils.getString(SdkUtils.getResourceId("wy_app_wx_share", "string"))) && schema.equals(SdkUtils.getString(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {
            final Uri uri = Uri.parse(url);
            String type = UriParamUtil.getParam(uri, "type");
            // The parsed app id replaces GameConfig.wxAppId only when it is non-empty; otherwise
            // the earlier id stays. This happens on the calling thread, before any share thread
            // starts.
            String id = AppIdParser.parse(UriParamUtil.getParam(uri, "appid"));
            if (!TextUtils.isEmpty(id)) {
                GameConfig.wxAppId = id;
            }
            // A type other than "image" or "webpage" does nothing.
            if (type.equals("image")) {
                //分享图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String image = UriParamUtil.getParam(uri, "url");
                        Bitmap imageBitmap = ImageLoaderUtils.loadBitmap(SdkUtils.urlDecode(image));
                        // If the bitmap fails to load, nothing is shared.
                        if (imageBitmap != null) {
                            WxShareHelper.shareImage("", false, imageBitmap);
                        }
                    }
                }).start();
            } else if (type.equals("webpage")) {
                //分享网页
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String shareUrl;
                        String title;
                        String content;
                        String image;
                        Bitmap bitmap;

                        // Only the url and image parameters are URL-decoded; title and content are
                        // used as they stand.
                        shareUrl = SdkUtils.urlDecode(UriParamUtil.getParam(uri, "url"));
                        title = UriParamUtil.getParam(uri, "title");
                        content = UriParamUtil.getParam(uri, "content");
                        image = UriParamUtil.getParam(uri, "image");
                        bitmap = ImageLoaderUtils.loadBitmap(SdkUtils.urlDecode(image));
                        // The page is shared even when the bitmap is null. An empty title or
                        // content is replaced with the fixed text "title" or "content".
                        WxShareHelper.shareWebpage(shareUrl, TextUtils.isEmpty(title) ? "title" : title, TextUtils.isEmpty(content) ? "content" : content, bitmap);
                    }
                }).start();
            }
        }
    }
}
