/*
 * A single shared instance puts a full-screen WebView with the server's pay page over the
 * activity's content view. show first removes any earlier page and builds the query from a
 * PaymentInfo or reuses a saved one. It stores the query in WyGameHandler.pendingPayParam and sets
 * payInProgress, so a later show with null info can reopen the same order. The close button clears
 * both and asks WyGameHandler to remove the page.
 */
package com.lorlenix.wygamesdk.pay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.ball.FloatUtils;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.DensityUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;

/**
 * 支付界面：全屏webview加载服务端的支付页面
 */
public class PayDialogFrame {
    private static volatile PayDialogFrame instance;
    private FrameLayout root;
    private WebView webView;

    public static PayDialogFrame get() {
        if (instance == null) {
            synchronized (PayDialogFrame.class) {
                if (instance == null) {
                    instance = new PayDialogFrame();
                }
            }
        }
        return instance;
    }

    /**
     * 展示支付页面。info为null时(延时重新打开)使用上次的支付参数pendingPayParam
     */
    public void show(Activity activity, PaymentInfo info, String pendingPayParam, boolean haveFusionPayInterface) {
        // Clears any page still shown, so only one pay view exists at a time.
        onRemove();
        String param = info != null ? buildParam(info) : pendingPayParam;
        // 记下支付参数，支付中回到游戏时可以重新打开
        WyGameHandler.pendingPayParam = param;
        WyGameHandler.payInProgress = true;
        String url = GameConfig.serverUrl + "pay_page?" + param;
        LogUtils.log("打开支付页面:" + url + ",融合支付:" + haveFusionPayInterface);
        root = new FrameLayout(activity);
        root.setBackgroundColor(0xFF222222);
        // Clickable so that touches on the dark backdrop stop here instead of reaching the game
        // beneath.
        root.setClickable(true);
        webView = FloatUtils.webView(activity, url);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView starts 32dp below the top of the frame.
        params.topMargin = DensityUtils.dp2px(32);
        root.addView(webView, params);
        FloatUtils.closeButton(activity, root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户关闭支付页面，支付结束
                WyGameHandler.payInProgress = false;
                WyGameHandler.pendingPayParam = "";
                WyGameHandler.removePayDialog();
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 订单参数
     */
    private static String buildParam(PaymentInfo info) {
        // Keys and values alternate, so the loop steps by two and reads the value at i + 1. A null
        // value becomes an empty string before URL encoding. For example, appId "10" and userId
        // "7" start the result as "app_id=10&uid=7&token=", with pairs joined by '&'.
        String[] pairs = {"app_id", GameConfig.appId, "uid", GameConfig.userId, "token", GameConfig.token,
                "amount", info.getOrderAmount(), "product_name", info.getSubject(), "server_id", info.getServerId(),
                "server_name", info.getServerName(), "role_id", info.getRoleId(), "role_name", info.getRoleName(),
                "extend", info.getExtend()};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) {
                builder.append('&');
            }
            builder.append(pairs[i]).append('=').append(SdkUtils.urlEncode(pairs[i + 1] == null ? "" : pairs[i + 1]));
        }
        return builder.toString();
    }

    public void onRemove() {
        // Detaches the frame and destroys the WebView; after this both fields are null until the
        // next show.
        FloatUtils.detach(root);
        root = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
