// Stand-in for the app's API client library (com.work.api.open): the API session, one method per server
// method; each answer reaches the listener on the main thread (see ApiClient).
package com.work.api.open;

import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.work.api.open.model.AliPhoneResp;
import com.work.api.open.model.AppLoginReq;
import com.work.api.open.model.AppLoginResp;
import com.work.api.open.model.DownFileReq;
import com.work.api.open.model.GetNowTimestampResp;
import com.work.api.open.model.GetSmsCodeReq;
import com.work.api.open.model.GetSmsCodeResp;
import com.work.api.open.model.ListCountryResp;
import com.work.api.open.model.RegAndLoginReq;

public class Cheoa {
    private static final Cheoa SESSION = new Cheoa();

    public static Cheoa getSession() {
        return SESSION;
    }

    public void getSInfo(OnResultDataListener listener) {
        ApiClient.post("getSInfo", new RequestWork(), AliPhoneResp.class, listener);
    }

    public void getNowTimestamp(OnResultDataListener listener, Object... params) {
        ApiClient.post("getNowTimestamp", new RequestWork(), GetNowTimestampResp.class, listener, params);
    }

    public void getSmsCode(GetSmsCodeReq req, OnResultDataListener listener) {
        ApiClient.post("getSmsCode", req, GetSmsCodeResp.class, listener);
    }

    public void appLogin(AppLoginReq req, OnResultDataListener listener) {
        ApiClient.post("appLogin", req, AppLoginResp.class, listener);
    }

    public void regAndLogin(RegAndLoginReq req, OnResultDataListener listener) {
        ApiClient.post("regAndLogin", req, AppLoginResp.class, listener);
    }

    public void listCountry(OnResultDataListener listener) {
        ApiClient.post("listCountry", new RequestWork(), ListCountryResp.class, listener);
    }

    public void downFile(DownFileReq req, OnResultDataListener listener) {
        ApiClient.download(req, listener);
    }
}
