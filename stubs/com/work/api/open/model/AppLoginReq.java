// Stand-in for the app's API client library (com.work.api.open): request of appLogin (by SMS code or password).
package com.work.api.open.model;

public class AppLoginReq extends SignReq {
    private String code;
    private String password;

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
