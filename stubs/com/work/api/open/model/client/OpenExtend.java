// Stand-in for the app's API client library (com.work.api.open): extend of a failed appLogin.
package com.work.api.open.model.client;

public class OpenExtend {
    private int failedLoginTimes;

    public int getFailedLoginTimes() {
        return failedLoginTimes;
    }
}
