// Stand-in for the app's API client library (com.work.api.open): answer of getNowTimestamp.
package com.work.api.open.model;

import com.http.network.model.ResponseWork;
import com.work.api.open.model.client.OpenNowTimestamp;

public class GetNowTimestampResp extends ResponseWork {
    private OpenNowTimestamp data;

    public OpenNowTimestamp getData() {
        return data;
    }
}
