// Stand-in for the app's API client library (com.work.api.open): answer of appLogin and regAndLogin: the token,
// and on a wrong password (code 107) the failed tries in extend.
package com.work.api.open.model;

import com.http.network.model.ResponseWork;
import com.work.api.open.model.client.OpenExtend;
import com.work.api.open.model.client.OpenToken;

public class AppLoginResp extends ResponseWork {
    private OpenToken data;
    private OpenExtend extend;

    public OpenToken getData() {
        return data;
    }

    public OpenExtend getExtend() {
        return extend;
    }
}
