// Stand-in for the app's API client library (com.work.api.open): data of appLogin / regAndLogin.
package com.work.api.open.model.client;

public class OpenToken {
    private String token;

    public String getToken() {
        return token;
    }
}
