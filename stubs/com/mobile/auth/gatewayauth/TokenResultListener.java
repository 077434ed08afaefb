// Stand-in for the one-click phone sign-in SDK's listener (com.mobile.auth.gatewayauth): receives the
// SDK's JSON answers.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
