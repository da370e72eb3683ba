/*
 * Platform codes held as numeric strings, so compare with equals, not ==.
 */
package com.zenvetia.asteroom.retrofit.enums;

public class PlatformTypeEnum {
    public static final String Windows="0";
    public static final String Android="1";
    public static final String IOS="2";
}
