/*
 * Unlike the numeric codes elsewhere, each sort key's value is the same text as its field name.
 */
package com.zenvetia.asteroom.retrofit.enums;

public class ProjectOrderByEnum {
    public static String CreateTime="CreateTime";
    public static String Title="Title";
    public static String ViewCount="ViewCount";
    public static String LikeCount="LikeCount";
}
