// Stand-in for the app's API client library (com.work.api.open): fields of the signed requests
// (getSmsCode, appLogin): values from getNowTimestamp and their SHA-256 sign.
package com.work.api.open.model;

import com.http.network.model.RequestWork;

public class SignReq extends RequestWork {
    private String nonce;
    private String timestamp;
    private String appId;
    private String sign;
    private String phone;
    private String countryCode;

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
