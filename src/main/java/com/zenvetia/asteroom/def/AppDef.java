/*
 * Holds a debug flag and two tag strings, all static but not final, so they can be changed at
 * runtime.
 */
package com.zenvetia.asteroom.def;

public class AppDef {
    //就是記錄應用程式是否在debug模式下
    public static boolean IS_DEBUG = false;

    public static String LOG_TAG = "Asteroom";

    public static String DEBUG_TAG = "Devtest";
}
