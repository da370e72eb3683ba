/*
 * Holds mutable static fields shared across the app, including project ids, preview size,
 * location, status flags, a BLE manager and server URLs; unset fields start at Java defaults of
 * zero, false or null.
 */
package com.zenvetia.asteroom.activity;

import com.zenvetia.asteroom.manager.BLEManager;

public class Global {
    public static int TableVersion;
    public static String nowId;
    public static String ProjectIdNow;
    public static int preViewWidth;
    public static int preViewHeight;
    public static boolean Saved;
    public static boolean SavedResult;
    public static boolean Payment;
    public static boolean PAY_WEBVIEW;
    public static double Latitude;
    public static double Longitude;
    public static BLEManager mBleManager;
    public static String Address;
    public static boolean GetLocation;

    /**
     * Starts true, unlike the other flags, which start false.
     */
    public static boolean ShowExit = true;

    public static String defaultBaseUrl = "https://www.portal.example/";
    /**
     * Starts equal to defaultBaseUrl, but it is non-final, so it may differ from defaultBaseUrl
     * later.
     */
    public static String baseUrl = "https://www.portal.example/";

    public static String SearchName;

    /**
     * Starts as an empty string rather than null.
     */
    public static String WebViewURL = "";

}
