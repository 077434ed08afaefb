/*
 * Two string fields with setters and no getters; a new instance holds null in both until they are
 * set.
 */
package com.solriria.passenger.model;

/**文件描述：每个接口请求都带上的公共参数（应用市场渠道、包名）
 * ===========================================================*/
public class UserApi {

    private String store;
    private String packageName;

    public void setStore(String store) {
        this.store = store;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
