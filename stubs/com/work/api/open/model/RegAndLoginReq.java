// Stand-in for the app's API client library (com.work.api.open): request of regAndLogin (one-click sign-in token).
package com.work.api.open.model;

import com.http.network.model.RequestWork;

public class RegAndLoginReq extends RequestWork {
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
