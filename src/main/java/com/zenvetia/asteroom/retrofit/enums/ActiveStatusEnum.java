/*
 * Activation status codes as strings; here expired is "2", unlike AcctStatusEnum where it is "3".
 */
package com.zenvetia.asteroom.retrofit.enums;

public class ActiveStatusEnum {
    public static final String UnActive="0";
    public static final String Active="1";
    public static final String Expired="2";
}
