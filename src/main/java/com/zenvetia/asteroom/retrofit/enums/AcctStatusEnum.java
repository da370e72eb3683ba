/*
 * Account status codes held as numeric strings, "0" unconfirmed through "3" expired; compare with
 * equals.
 */
package com.zenvetia.asteroom.retrofit.enums;

public class AcctStatusEnum {
    public static final String UnConfirm="0";
    public static final String Active="1";
    public static final String Suspend="2";
    public static final String Expired="3";
}
