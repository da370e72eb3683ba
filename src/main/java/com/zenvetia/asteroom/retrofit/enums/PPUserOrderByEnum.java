/*
 * String codes "0" to "2" that pick a user list's sort field.
 */
package com.zenvetia.asteroom.retrofit.enums;

public class PPUserOrderByEnum {
    public final static String UserAccount="0";
    public final static String CreateTime="1";
    public final static String LastLoginTime="2";
}
