/*
 * Shows a URL in a WebView inside a plain Dialog, with an optional close button, dim backdrop and
 * size. The close button dismisses the dialog, lets the float ball show again and reports
 * cpRequestId to the listener. A cancel by back key or outside tap goes to
 * WyGameHandler.removePopupDialog instead and does not call the listener.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.ball.FloatUtils;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.result.IResult;

/**
 * 弹窗webview
 */
public class PopupDialogFrame {
    private Dialog dialog;

    /**
     * 宽高为px，不大于0时铺满。landscape与第9个参数（调用方固定传false）未使用
     */
    public void showPopupDialog(Activity activity, int width, int height, String url, boolean touchBlack, boolean isShowBackground, boolean isShowCloseButton, String landscape, boolean unused, final String cpRequestId, final IResult<String> listener) {
        // A new Dialog replaces the field on each call; onRemove only dismisses the one stored
        // last.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout box = new FrameLayout(activity);
        box.addView(FloatUtils.webView(activity, url), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isShowCloseButton) {
            FloatUtils.closeButton(activity, box, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRemove();
                    // The flag is set before showFloatBallIfAllowed is called, so that call sees
                    // it set.
                    InitUtil.isShowFloatBall = true;
                    WyGameHandler.showFloatBallIfAllowed();
                    if (listener != null) {
                        listener.onSuccess(cpRequestId);
                    }
                }
            });
        }
        dialog.setContentView(box);
        // 点击空白处关闭时同样恢复悬浮球
        dialog.setCanceledOnTouchOutside(touchBlack);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                WyGameHandler.removePopupDialog();
            }
        });
        Window window = dialog.getWindow();
        // A transparent window background leaves only the WebView box visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isShowBackground) {
            // Without a background, the area behind the dialog is not dimmed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        // Sized after show(). A non-positive width or height fills the window; for example, width
        // 0 gives full width.
        window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void onRemove() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
