// Stand-in for the app's API client library (com.work.api.open): data of getNowTimestamp, the values a request sign is built from.
package com.work.api.open.model.client;

public class OpenNowTimestamp {
    private String nonce;
    private String timestamp;
    private String appId;
    private String appSecret;

    public String getNonce() {
        return nonce;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
