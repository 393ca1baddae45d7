/*
 * Groups two channel-support helpers behind a lazily created shared instance.
 * checkFunsionParameter checks the configuration fields tied to a channel number and logs an error
 * message when they are not set. checkOrderStateForChannel queries the order-state endpoint
 * through RetrofitUtils; once the order shows as paid, it hands the order id and
 * GameConfig.channelSign to FusionUtil's two-argument fusionPayAction. An unpaid order is queried
 * again after one second, and the attempt count is kept in a field that all calls share.
 */
package com.lorlenix.wygamesdk.fusion;

import android.os.Handler;
import android.text.TextUtils;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

public class OtherUtils {
    private static volatile OtherUtils sInstance;

    /**
     * Same double-checked locking as FusionUtil.getInstance: one shared instance, created on first
     * use.
     */
    public static OtherUtils getInstance() {
        if (sInstance == null) {
            synchronized (OtherUtils.class) {
                if (sInstance == null) {
                    sInstance = new OtherUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 校验投放渠道参数，异常时输出提示
     * @param channelId 渠道编号
     */
    public void checkFunsionParameter(String channelId) {
        String message = "";
        boolean isParameterNormal = false;
        // A switch on a String throws NullPointerException when channelId is null, so callers must
        // pass a non-null id.
        switch (channelId) {
            case "1":
                message = "GDT参数异常，请检查 ";
                // Channel "1" needs both GDT values to be non-empty and not "0"; for example,
                // first "123" with second "0" fails and the message is logged.
                if(!TextUtils.isEmpty(GameConfig.gdtFirstParam) && !GameConfig.gdtFirstParam.equals("0")
                        && !TextUtils.isEmpty(GameConfig.gdtSecondParam)  && !GameConfig.gdtSecondParam.equals("0")) {
                    isParameterNormal = true;
                }
                break;
            case "2":
                message = "TT参数异常，请检查 ";
                if(!TextUtils.isEmpty(GameConfig.ttFirstParam) && !GameConfig.ttFirstParam.equals("0")
                        && !TextUtils.isEmpty(GameConfig.ttSecondParam)  && !GameConfig.ttSecondParam.equals("0")) {
                    isParameterNormal = true;
                }
                break;
            case "3":
                message = "第三方参数异常，请检查 ";
                // Channel "3" only checks that FusionUtil's appId is non-empty, so its default "0"
                // passes here, whereas channels "1" and "2" reject "0".
                if(!TextUtils.isEmpty(FusionUtil.getInstance().appId)) {
                    isParameterNormal = true;
                }
                break;
            case "4":
                message = "BD参数异常，请检查 ";
                // Channels "4" to "6" only need a non-empty value, so "0" counts as set for them.
                if(!TextUtils.isEmpty(GameConfig.bdParam)) {
                    isParameterNormal = true;
                }
                break;
            case "5":
                message = "UC参数异常，请检查 ";
                if(!TextUtils.isEmpty(GameConfig.ucParam)) {
                    isParameterNormal = true;
                }
                break;
            case "6":
                message = "其他投放渠道参数异常，请检查 ";
                if (!TextUtils.isEmpty(GameConfig.otherChannelParam)) {
                    isParameterNormal = true;
                }
                break;
            // An unknown id leaves isParameterNormal false, so the message is always logged for
            // it.
            default:
                message = "未知渠道参数，请检查 ";
                break;
        }
        if(!isParameterNormal) {
            LogUtils.logError(message);
        }
    }

    /**
     * Counts consecutive unpaid responses and is reset to 0 on a paid result, on reaching the
     * limit and on a network error. Because it is a field of the shared instance, polls for two
     * orders running at once share one count.
     */
    private int checkTotal = 0;

    /**
     * 查询订单状态，未支付时每秒重试，最多3次
     * @param orderId 订单号
     */
    public void checkOrderStateForChannel(final String orderId) {
        RetrofitUtils.getInstance().checkOrderState(RequestParamsBuilder.getInstance().build(orderId), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                // Parse failures and null fields, such as a null status, are caught and printed
                // below; the poll then ends with checkTotal unchanged.
                try {
                    ResultCheckOrderBody resultCheckOrderBody = getBody(ResultCheckOrderBody.class);
                    if (resultCheckOrderBody != null) {
                        LogUtils.logInfo(resultCheckOrderBody.getStatus());
                        if (resultCheckOrderBody.getStatus().equals("ok")) {
                            String payOrderId = "";
                            String price = "";
                            String payStatus = "";
                            // Any missing order field stays an empty string, so an absent
                            // pay_status matches neither "1" nor "0" and polling stops.
                            if(resultCheckOrderBody.getOrder() != null) {
                                if(resultCheckOrderBody.getOrder().getId() != null) {
                                    payOrderId = resultCheckOrderBody.getOrder().getId();
                                }
                                if(resultCheckOrderBody.getOrder().getAmount() != null) {
                                    price = String.valueOf(resultCheckOrderBody.getOrder().getAmount());
                                }
                                if(resultCheckOrderBody.getOrder().getPay_status() != null) {
                                    payStatus = resultCheckOrderBody.getOrder().getPay_status();
                                }
                            }
                            if(payStatus.equals("1")) {
                                // A paid order goes to FusionUtil's two-argument fusionPayAction
                                // with the order id from the response, not the orderId argument.
                                FusionUtil.getInstance().fusionPayAction(payOrderId, GameConfig.channelSign);
                                checkTotal = 0;
                            } else if(payStatus.equals("0")){
                                // Trace for an order that stays unpaid: first reply makes
                                // checkTotal 1 and retries after 1 s, the second makes it 2 and
                                // retries, the third makes it 3, resets it to 0 and stops. That
                                // gives at most three queries, two of which are retries.
                                checkTotal++;
                                if(checkTotal >= 3) {
                                    checkTotal = 0;
                                    return;
                                } else {
                                    // new Handler() binds to the Looper of the current thread, so
                                    // onNext must run on a thread that has one, such as the main
                                    // thread; the retry then runs on that same thread.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkOrderStateForChannel(orderId);
                                        }
                                    }, 1000L);
                                }
                            }
                        } else {
                            LogUtils.logInfo(resultCheckOrderBody.getErrmsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A network error does not retry; it resets checkTotal for the next order.
                super.onError(e);
                checkTotal = 0;
                LogUtils.logError("订单查询错误，请检查");
            }
        });
    }
}
