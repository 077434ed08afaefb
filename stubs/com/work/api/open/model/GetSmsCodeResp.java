// Stand-in for the app's API client library (com.work.api.open): answer of getSmsCode (code 106: sent less than 60 s ago).
package com.work.api.open.model;

import com.http.network.model.ResponseWork;

public class GetSmsCodeResp extends ResponseWork {
}
