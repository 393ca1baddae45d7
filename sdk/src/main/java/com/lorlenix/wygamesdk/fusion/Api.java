/*
 * Singleton that sends the SDK's login and order calls. Each public method fills a string map and
 * passes it to request(), which posts it through RetrofitUtils to the given path. request() reads
 * the reply's status first and parses the full body only when it is "ok", then calls onSuccess or
 * onFail. Logins that succeed go through SdkUtils.saveLoginInfo before the callback runs.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客登录、融合登录和融合下单请求
 */
public class Api {
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built Api.
     */
    private static volatile Api sInstance;

    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }

    /**
     * 游客登录（按设备 imei）
     */
    public void visitorLogin(Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("imei", GameConfig.imei);
        request("visitor_login", params, ResultLoginBody.class, new IResult<ResultLoginBody>() {
            @Override
            public void onSuccess(ResultLoginBody body) {
                ResultLoginBody.User user = body.getUser();
                // The server's password is stored through EncryptUtils.encrypt, and the login type
                // is a localized string resource. phone is left empty.
                AccountDatabase.saveAccount(user.getId(), user.getName(), EncryptUtils.encrypt(user.getPassword()), user.getToken(),
                        SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "");
                // Login state is saved before the game hears of success, so it is already in place
                // when the callback runs.
                SdkUtils.saveLoginInfo(body, null);
                WyGameHandler.loginCallback.onSuccess(new LoginInfo(user.getId(), user.getToken()));
            }

            @Override
            public void onFail(String msg) {
                WyGameHandler.loginCallback.onFail(msg);
            }
        });
    }

    /**
     * 融合登录：用渠道会话换取用户。
     * 参数按 FusionUtil.channelLogin 经 WyGame.fusionSdkLogin 传来的顺序：渠道标识、渠道 appId、渠道用户 id、渠道会话 id
     */
    public void fusionLogin(String channel, String channelAppId, String channelUid, String sessionId, ReqLoginOauthUserExtend extend) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", channelUid);
        params.put("token", sessionId);
        params.put("channel", channel);
        // The channel appId is sent under the extra key, while the channel uid and session id are
        // sent as uid and token.
        params.put("extra", channelAppId);
        request("fusion_login", params, ResultLoginBody.class, new IResult<ResultLoginBody>() {
            @Override
            public void onSuccess(ResultLoginBody body) {
                SdkUtils.saveLoginInfo(body, null);
                // If no fusion login listener is set, the login is still saved but no one is
                // notified.
                if (WyGame.sIResultFusionSdkLogin != null) {
                    WyGame.sIResultFusionSdkLogin.onSuccess(new LoginInfo(body.getUser().getId(), body.getUser().getToken()));
                }
            }

            @Override
            public void onFail(String msg) {
                if (WyGame.sIResultFusionSdkLogin != null) {
                    WyGame.sIResultFusionSdkLogin.onFail(msg);
                }
            }
        });
    }

    /**
     * 融合下单，成功后回调订单号。channel 为 FusionUtil 传来的渠道标识
     */
    public void fusionPay(String channel, PaymentInfo info, ReqCreateOrderExtend extend) {
        Map<String, String> params = new HashMap<>();
        // The user comes from the login state in GameConfig, not from info.
        params.put("uid", GameConfig.userId);
        params.put("token", GameConfig.token);
        params.put("amount", info.getOrderAmount());
        params.put("product_name", info.getSubject());
        params.put("server_name", info.getServerName());
        params.put("role_id", info.getRoleId());
        params.put("channel", channel);
        params.put("extend", info.getExtend());
        request("create_order", params, ResultCheckOrderBody.class, new IResult<ResultCheckOrderBody>() {
            @Override
            public void onSuccess(ResultCheckOrderBody body) {
                if (WyGame.sIResultFusionPay != null) {
                    // The game receives only the new order id from the reply.
                    WyGame.sIResultFusionPay.onSuccess(body.getOrder().getId());
                }
            }

            @Override
            public void onFail(String msg) {
                if (WyGame.sIResultFusionPay != null) {
                    WyGame.sIResultFusionPay.onFail(msg);
                }
            }
        });
    }

    /**
     * 应答的 status 和 errmsg
     */
    static class Status {
        /**
         * Holds just the two common reply keys, so they can be read before the full body type is
         * parsed.
         */
        String status;
        String errmsg;
    }

    /**
     * status 为 ok 时回调 onSuccess，否则回调服务器的错误信息
     */
    private <B> void request(final String path, Map<String, String> params, final Class<B> type, final IResult<B> result) {
        RetrofitUtils.getInstance().post(path, params, new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                B body = null;
                String errmsg;
                try {
                    // Example: a reply with status "fail" and errmsg "bad token" leaves body null
                    // and reports "bad token". A parse exception reports the exception's text
                    // instead.
                    Status status = getBody(Status.class);
                    errmsg = status.errmsg;
                    if ("ok".equals(status.status)) {
                        body = getBody(type);
                    }
                } catch (Exception e) {
                    errmsg = "" + e;
                }
                // A null body covers two cases: a status other than "ok", and an "ok" reply that
                // parsed to null. The second case reports whatever errmsg the reply carried, which
                // may be null.
                if (body != null) {
                    result.onSuccess(body);
                } else {
                    LogUtils.log(path + " fail: " + errmsg);
                    result.onFail(errmsg);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Transport failures report the localized network-error text, followed by ",msg:"
                // and the throwable's toString.
                result.onFail(SdkUtils.getString(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
            }
        });
    }
}
