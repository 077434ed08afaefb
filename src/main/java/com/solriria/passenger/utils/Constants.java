package com.solriria.passenger.utils;

/**文件描述：常量
 * ===========================================================*/
public class Constants {

    // LoginActivity.onActivityResult 的结果码
    public static final int GetCode = 2;

    // WebViewFragment 打开扫码页的请求码（0 已用于文件选择）
    public static final int SCAN_CODE = 1002;
}
