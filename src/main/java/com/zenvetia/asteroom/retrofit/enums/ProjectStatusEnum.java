/*
 * Project status codes held as numeric strings, compared with equals rather than as numbers.
 */
package com.zenvetia.asteroom.retrofit.enums;

/* 0-Closed, 1-Open */
public class ProjectStatusEnum {
    public static final String Closed="0";
    public static final String Open="1";
}
