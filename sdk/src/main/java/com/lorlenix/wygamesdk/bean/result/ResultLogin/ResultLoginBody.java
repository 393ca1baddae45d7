/*
 * Server reply to login calls such as visitor_login and fusion_login. Api parses it only after
 * status reads "ok", then reads the user's id, name, password and token. actions lists the
 * follow-up steps.
 */
package com.lorlenix.wygamesdk.bean.result.ResultLogin;

import java.util.List;

/**
 * 登录 / 注册接口的返回
 */
public class ResultLoginBody {
    private String status;
    private String errmsg;
    private User user;
    private List<ResulLoginActions> actions;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public User getUser() {
        return user;
    }

    public List<ResulLoginActions> getActions() {
        return actions;
    }

    /**
     * Only visitorLogin reads name and password, and it stores the password encrypted; fusionLogin
     * uses only id and token.
     */
    public static class User {
        private String id;
        private String token;
        private String name;
        private String password;
        //新注册的账号为 "1"
        private String created;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getCreated() {
            return created;
        }
    }
}
