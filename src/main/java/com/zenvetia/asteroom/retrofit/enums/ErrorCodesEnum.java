/*
 * Error codes held as strings: "0" means success, "1" to "7" name specific failures, and "9999"
 * covers any other error. Compare them with equals, since the values are Strings and not numbers.
 */
package com.zenvetia.asteroom.retrofit.enums;

public class ErrorCodesEnum {
    //無錯誤
    public static final String OK="0";
    //客戶自訂錯誤
    public static final String CustomError="1";
    //Access token過期
    public static final String AccessTokenExpired="2";
    //無效的參數
    public static final String InvalidParameter="3";
    //權限不足
    public static final String InsufficientPermissions="4";
    //驗證碼錯誤
    public static final String CaptchaError="5";
    //社群帳號需要產品代碼
    public static final String SocialAccountNeedProductCode="6";
    //使用者帳號為:0-未確認的資料
    public static final String AccountUnConfirm="7";
    //不知的錯誤
    public static final String UnknownError="9999";
}
