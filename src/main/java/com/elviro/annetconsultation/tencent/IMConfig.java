/*
 * Process-wide mutable login settings; accountType, sdkAppId, powerKey and userSig are overwritten
 * by IMSessionManager.requestSignature when the server reports success, and the initial values
 * apply until then.
 */
package com.elviro.annetconsultation.tencent;

/**
 *
 * im登录信息
 *
 */
public class IMConfig {
    public static String accountType = "2090";

    public static int sdkAppId = 1400004073;

    //服务端返回的userSig字符串
    public static String userSig = "";

    public static String powerKey = "";

    public static boolean loggedIn = false;
    public static boolean notifyEnabled = false;
    public static String userId = "";
    public static String userName = "";  //用户名

}
