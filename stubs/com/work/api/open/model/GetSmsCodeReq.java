// Stand-in for the app's API client library (com.work.api.open): request of getSmsCode (send an SMS code).
package com.work.api.open.model;

public class GetSmsCodeReq extends SignReq {
    private int smsType;

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }
}
