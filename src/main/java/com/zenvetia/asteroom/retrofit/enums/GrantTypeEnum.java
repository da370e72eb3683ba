/*
 * Grant-type string values: two social-login kinds, plain "password" login, and "refresh_token".
 */
package com.zenvetia.asteroom.retrofit.enums;

public class GrantTypeEnum {
    public static final String Facebook="facebook";
    public static final String Google="google_plus";
    public static final String General="password";
    public static final String Refresh="refresh_token";
}
