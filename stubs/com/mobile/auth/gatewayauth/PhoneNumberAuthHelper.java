// Stand-in for the one-click phone sign-in SDK (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper): a
// plain stand-in with no carrier behind it. checkEnvAvailable answers code "600024" (sign-in available)
// and getLoginToken code "600000" with a random token, each through the listener on the main thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TokenResultListener mListener;
    private final Reporter mReporter = new Reporter();

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        mListener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public Reporter getReporter() {
        return mReporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void checkEnvAvailable(int serviceType) {
        answer("600024", null);
    }

    public void getLoginToken(Context context, int timeout) {
        answer("600000", UUID.randomUUID().toString().replace("-", ""));
    }

    public void hideLoginLoading() {
    }

    /** Answers not yet delivered are dropped. */
    public void quitLoginPage() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void answer(String code, String token) {
        final String json;
        try {
            json = new JSONObject().put("code", code).putOpt("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mHandler.post(() -> mListener.onTokenSuccess(json));
    }

    public static class Reporter {
        public void setLoggerEnable(boolean enable) {
        }
    }
}
