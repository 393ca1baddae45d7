/*
 * Runs phone-and-SMS-code login: it checks the view's input, sends requests through the repository
 * and parses each reply in a WyObserver callback, then saves the account and chooses the next
 * screen. login leads through handleLoginResult to routeByActions, which turns the server's action
 * list into one combined string and stores it, with the subscribe flag, in GameConfig.
 * routeByActions then opens the bind-phone or real-name screen or finishes login. The presenter
 * also calls the game's register and login callbacks held in static fields of WyGame and
 * WyGameHandler. requestSmsCode is separate; on success it makes the view start its resend
 * countdown.
 */
package com.lorlenix.wygamesdk.login.phone;

import android.text.TextUtils;

import com.lorlenix.io.reactivex.annotations.NonNull;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResulLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

import java.util.List;

public class PhoneLoginPresenterImpl implements PhoneLoginContract.PhoneLoginPresenter {

    private PhoneLoginContract.PhoneLoginView view;
    private PhoneLoginContract.PhoneLoginRepository repository;

    public PhoneLoginPresenterImpl(PhoneLoginContract.PhoneLoginView view, PhoneLoginContract.PhoneLoginRepository repository) {
        this.repository = repository;
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Sends only uid and token to the game and does nothing when no login callback is set.
     * routeByActions calls it only in auto-login mode.
     */
    private void notifyLoginSuccess(AccountInfo accountInfo) {
		
        if (WyGameHandler.loginCallback != null) {
            LoginInfo loginInfo = new LoginInfo(accountInfo.getUid(), accountInfo.getToken());
            WyGameHandler.loginCallback.onSuccess(loginInfo);
        }
    }

	//登录
    @Override
    public void login() {
        // Checks run in order and stop at the first failure: empty phone, then phone format, then
        // empty code. A request is sent only after all three pass.
        final String phone = view.getPhone();
		
		//判空
        if (TextUtils.isEmpty(phone)) {
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("wy_phone_number_can_not_be_empty", "string")));
            return;
        }
		//手机号规范检测
        if (!SdkUtils.isPhoneNumber(phone)) {
            view.showToast(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }

        String verificationCode = view.getVerificationCode();
		//验证码判空
        if (TextUtils.isEmpty(verificationCode)) {
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_verification_code", "string")));
            return;
        }
        //网络请求
        repository.loginWithCode(phone, verificationCode, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                // The parent handles the raw body first; the reply is then read as a
                // ResultLoginBody through the inherited getBody.
                super.onNext(responseBody);
                // Everything below runs inside this try, including saving and routing in
                // handleLoginResult. Any exception, such as one from a null status or action
                // field, ends in the login-fail message with the exception text.
                try{
                    final ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        // Any status other than "ok" shows the server's errmsg as it is.
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if(resultLoginBody.getUser()!=null){
                                // A created value of "1" marks a newly made account. It is
                                // reported to the fusion layer and to the game's register listener
                                // before normal login handling runs.
                                if (resultLoginBody.getUser().getCreated().equals("1")){
                                    //注册融合判定
                                    FusionUtil.getInstance().fusionRegister("mobile",resultLoginBody.getUser().getId());
                                    //游戏侧回调监听
                                    if(WyGame.sRegisterAccountListener!=null){
                                        LoginInfo loginInfo = new LoginInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                }
                                //处理登录结果
                                handleLoginResult(resultLoginBody, phone);
                            }else{
                                view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:resultLoginBody.getUser() is null");
                            }
                        } else {
                            LogUtils.log(resultLoginBody.getErrmsg());
                            view.showMsg(resultLoginBody.getErrmsg());
                        }
                    }else{
                        view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:resultLoginBody is null");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_login_fail", "string"))+",msg:"+e);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }

    @Override
    public void requestSmsCode() {
        final String phone = view.getPhone();
        // Only the format check runs here; there is no separate empty check as in login, so the
        // outcome for an empty number depends on SdkUtils.isPhoneNumber.
        if (!SdkUtils.isPhoneNumber(phone)) {
            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }

        repository.requestSmsCode(phone, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try{
                    final ResultSmsCodeBody resultSmsCodeBody = getBody(ResultSmsCodeBody.class);
                    if (resultSmsCodeBody != null) {
                        if (resultSmsCodeBody.getStatus().equals("ok")) {
                            // The countdown starts only on an "ok" reply, so a failed send leaves
                            // the button enabled for another try.
                            view.startCountDown();
                            view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_verification_code_sent", "string")));
                        } else {
                            LogUtils.log(resultSmsCodeBody.getErrmsg());
                            view.showMsg(resultSmsCodeBody.getErrmsg());
                        }
                    }else{
                        view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_verification_code_send_error", "string"))+",msg:resultSmsCodeBody is null");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getString(SdkUtils.getResourceId("wy_verification_code_send_error", "string"))+",msg:"+e);
                }

            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }

	//登录结果处理
    private void handleLoginResult(final ResultLoginBody resultLoginBody, String phone) {
        // Login info is stored through SdkUtils first. The database row then keeps the password
        // passed through EncryptUtils.encrypt and the typed phone as its mobile.
        SdkUtils.saveLoginInfo(resultLoginBody,null);
        //保存用户信息
        repository.saveAccount(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), EncryptUtils.encrypt(resultLoginBody.getUser().getPassword()), resultLoginBody.getUser().getToken(), SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")), phone);

        // The AccountInfo handed on keeps the password as received from the server, an empty
        // mobile field and the current time, unlike the saved row.
        AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")),"",System.currentTimeMillis());
        //显示绑定手机、实名认证页面
        routeByActions(accountInfo,resultLoginBody);
    }

    /**
     * 根据返回的动作，进入绑定手机、实名认证等页面，或者直接登录成功。
     */
    private void routeByActions(AccountInfo accountInfo,ResultLoginBody resultLoginBody) {
        // Turns the actions into flags. "subscribe" sets isSubscribe, while "mobile" and
        // "real_name" each set a flag that gains "_must" when force is "1". A later action of the
        // same type overwrites an earlier one.
        List<ResulLoginActions> actions = resultLoginBody.getActions();
        // Stays empty when no bind or real-name step is needed.
        String actionType = "";
        //标识subscribe动作
        boolean isSubscribe=false;
        //标识实名认证类型
        String real_name_flag = "";
        //标识绑定手机类型
        String mobile_flag = "";
        if(actions!=null&&actions.size()>0) {
            //遍历
            for(ResulLoginActions action:actions){
                if(action.getType().equals("subscribe")){
                   isSubscribe=true;
                }
                if(action.getType().equals("mobile")){
                    if(action.getForce().equals("1")){
                        mobile_flag="mobile_must";
                    }else{
                        mobile_flag="mobile";
                    }
                }else if(action.getType().equals("real_name")){
                    if(action.getForce().equals("1")){
                        real_name_flag="real_name_must";
                    }else{
                        real_name_flag="real_name";
                    }
                }
            }
            // The two flags combine into one string: both empty gives "", one empty gives the
            // other alone, and both set joins them with "&". For example, mobile with force "0"
            // and real_name with force "1" give "mobile&real_name_must", while a list holding only
            // subscribe gives "".
            if(mobile_flag.equals("") || real_name_flag.equals("")){
                if(mobile_flag.equals("") && real_name_flag.equals("")){
                    actionType="";
                }else{
                    actionType=mobile_flag+real_name_flag;
                }
            }else{
                actionType=mobile_flag+"&"+real_name_flag;
            }
        }
        // Written to shared static config before routing, whatever the outcome.
        GameConfig.loginActions = actionType;
        GameConfig.isSubscribe=isSubscribe;
        //自动登录要结果回调
        if (WyGameHandler.autoLogin) {
            notifyLoginSuccess(accountInfo);
        }
        if (!actionType.equals("")) {
            switch (actionType) {
                //绑定手机
                case "mobile":
					//找到时间，判断时间对应检查是不是显示绑定手机页面。
                    if (SharedPrefsUtils.getInstance().getBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        long lastShowTime = SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time");
                        long now = System.currentTimeMillis();
                        if (now - lastShowTime >= 24 * 3600 * 1000) {
                            view.showBindPhoneScreen(accountInfo);
                        } else {
                            //登录成功
                            view.finishLogin(true, accountInfo, "");
                        }
                    } else {
                        view.showBindPhoneScreen(accountInfo);
                    }

                    break;
            		
                case "real_name":
                case "real_name_must":
                    view.showRealNameScreen(accountInfo);
                    break;
                case "mobile&real_name":
                case "mobile&real_name_must":
                    //找到时间，判断时间对应检查是不是显示绑定手机页面。
                    if (SharedPrefsUtils.getInstance().getBoolean(SdkUtils.getString(SdkUtils.getResourceId("wy_key_no_remind_again", "string")), false)) {
                        long lastShowTime = SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time");
                        long now = System.currentTimeMillis();
                        if (now - lastShowTime >= 24 * 3600 * 1000) {
                            view.showBindPhoneScreen(accountInfo);
                        } else {
                            //实名认证
                            view.showRealNameScreen(accountInfo);
                        }
                        break;
                    } else {
                        view.showBindPhoneScreen(accountInfo);
                    }
                    break;
                //强制绑定手机
                case "mobile_must":
                // When phone binding is forced, the bind screen always opens, whatever the
                // real-name flag and the reminder setting.
                case "mobile_must&real_name":
                case "mobile_must&real_name_must":
                    view.showBindPhoneScreen(accountInfo);
                    break;
                default:
                    //登录成功
                    view.finishLogin(true, accountInfo, "");
                    break;
            }
        } else {
            //登录成功
            view.finishLogin(true, accountInfo, "");
        }
    }

    @Override
    public void start() {
    }

}
