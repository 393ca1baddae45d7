/*
 * Builds the form field maps for login, SMS code, register, order check and role reports. Each
 * method returns a new HashMap that the caller hands to the matching RetrofitUtils call, which
 * adds the shared fields and signs the request. The builder holds no state of its own.
 */
package com.lorlenix.wygamesdk.utils;

import com.lorlenix.wygamesdk.bean.cp.RoleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数构造类，参数为表单字段（app_id、time、sign 由 RetrofitUtils 补上）
 */
public class RequestParamsBuilder {
    /**
     * Lazily created singleton. The volatile field with the double check ensures only one instance
     * is published across threads.
     */
    private static volatile RequestParamsBuilder sInstance;

    public static RequestParamsBuilder getInstance() {
        if (sInstance == null) {
            synchronized (RequestParamsBuilder.class) {
                if (sInstance == null) {
                    sInstance = new RequestParamsBuilder();
                }
            }
        }
        return sInstance;
    }

    /**
     * 登录参数，每个位置都有字段名，服务器只读取对应登录方式需要的字段
     */
    public Map<String, String> buildLoginParams(String uid, String token, String account, String password, String loginType,
                                                String name, String phone, String code, String oneKeyToken, String sdkChannel, Object extend) {
        // Every key is put even when its value is null, so the request always carries all eleven
        // fields. RetrofitUtils sends the nulls as "" and includes them in the signature.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("account", account);
        params.put("password", password);
        params.put("login_type", loginType);
        params.put("name", name);
        params.put("phone", phone);
        params.put("code", code);
        params.put("one_key_token", oneKeyToken);
        params.put("sdk_channel", sdkChannel);
        // extend is sent as its toString() text, or as "" when it is null.
        params.put("extend", extend == null ? "" : extend.toString());
        return params;
    }

    /**
     * 短信验证码参数
     */
    public Map<String, String> buildSmsCodeParams(String phone, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", type);
        return params;
    }

    /**
     * 注册参数（密码已由调用方加密）
     */
    public Map<String, String> buildRegisterParams(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        return params;
    }

    /**
     * 订单查询参数
     */
    public Map<String, String> build(String orderId) {
        Map<String, String> params = new HashMap<>();
        // A null orderId goes out as an empty order_id field.
        params.put("order_id", orderId);
        return params;
    }

    /**
     * 角色信息参数
     */
    public Map<String, String> buildRoleInfo(RoleInfo roleInfo) {
        Map<String, String> params = new HashMap<>();
        // roleInfo must not be null. Each getter maps to a server field name, for example
        // getRoleLev to role_level.
        params.put("uid", roleInfo.getUid());
        params.put("server_id", roleInfo.getGameServerId());
        params.put("server_name", roleInfo.getGameServerName());
        params.put("role_id", roleInfo.getRoleId());
        params.put("role_name", roleInfo.getRoleName());
        params.put("role_level", roleInfo.getRoleLev());
        return params;
    }
}
