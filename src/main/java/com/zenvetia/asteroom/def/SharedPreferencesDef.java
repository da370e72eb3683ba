/*
 * Collects string key names in one place for user fields, login and token state, server and table
 * settings, tip flags, and preview and picture sizes. Code that writes and code that reads these
 * values then use the same spelling.
 */
package com.zenvetia.asteroom.def;

public class SharedPreferencesDef {
    /**
     * User表相关
     */
    public static String Id = "id";
    /**
     * Fields are static but not final, so a reassignment changes the key that every later caller
     * uses. Data written under the old string is then not found under the new one.
     */
    public static String UserAccount = "user_account";
    public static String Nickname = "nickname";
    public static String IsActive = "is_active";
    public static String ExpiredTime = "expired_time";
    public static String RoleType = "role_type";


    //紀錄server url
    public static String BaseUrl = "base_url";
    //紀錄資料庫table的版本
    public static String TABLE_VERSION = "table_version";
    //用來紀錄是否已經登入
    public static String HAD_LOGIN = "had_login";

    public static String USER_STATUS = "user_status";
    //記錄JWT過期時間
    public static String JwtExpiresIn = "jwt_expiresIn";
    //記錄token
    public static String TOKEN = "token";
    //記錄account
    public static String ACCOUNT = "account";
    //用來紀錄是否已經看過tip
    public static String HAD_TIP = "had_tip";
    //用來紀錄是否已經看過拍照教學
    public static String HAD_PHOTO_TIP = "had_photo_tip";

    /**
     * PreviewWidth,PreviewHeight，預覽照片的大小
     * PictureWidth,PictureHeight，拍照照片的大小
     */
    public static String PreviewWidth = "preview_width";
    /**
     * Each size is kept as two keys, one for width and one for height, so both must be written and
     * read together.
     */
    public static String PreviewHeight = "preview_height";
    public static String PictureWidth = "pic_width";
    public static String PictureHeight = "pic_height";
}
