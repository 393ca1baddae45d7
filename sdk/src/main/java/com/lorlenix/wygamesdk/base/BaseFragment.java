/*
 * Base class for SDK fragments. It swallows touches, gives subclasses a main-thread handler and
 * manages one loading dialog that is made on first use. onDestroyView ties both the handler and
 * the dialog to the view lifecycle.
 */
package com.lorlenix.wygamesdk.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lorlenix.wygamesdk.utils.SdkUtils;

/**
 * SDK 内 Fragment 的基类：拦截触摸事件，提供主线程 handler 和加载框
 */
public class BaseFragment extends Fragment implements View.OnTouchListener {
    /**
     * Posts run on the main thread, so delayed work may touch views; all pending work is dropped
     * in onDestroyView.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog loadingDialog;

    /**
     * 消费触摸事件，防止点击穿透到游戏界面
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 显示不可取消的加载框
     */
    public void showLoading() {
        if (getActivity() == null) {
            return;
        }
        // The dialog is built once per fragment and reused after that; with no Activity attached,
        // nothing is shown.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(SdkUtils.getString(SdkUtils.getResourceId("wy_loading", "string")));
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //界面销毁时取消延时任务并关闭加载框
        handler.removeCallbacksAndMessages(null);
        hideLoading();
    }
}
