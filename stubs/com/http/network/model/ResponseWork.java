// Stand-in for the app's HTTP library (com.http.network): base class of every API response,
// filled from the server's JSON {"code":int,"message":"..","data":..}; code 0 is success.
package com.http.network.model;

public class ResponseWork {
    private int code = -1;
    private String message;
    // the extra arguments given to the call, e.g. getNowTimestamp(listener, "smsCode")
    private transient Object[] positionParams;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPositionParams(int position) {
        return positionParams != null && position >= 0 && position < positionParams.length
                ? positionParams[position] : null;
    }

    public void setPositionParams(Object[] positionParams) {
        this.positionParams = positionParams;
    }
}
