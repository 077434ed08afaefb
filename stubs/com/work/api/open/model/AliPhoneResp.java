// Stand-in for the app's API client library (com.work.api.open): answer of getSInfo: the one-click sign-in SDK info.
package com.work.api.open.model;

import com.http.network.model.ResponseWork;

public class AliPhoneResp extends ResponseWork {
    private String data;

    public String getData() {
        return data;
    }
}
