/*
 * Defines distinct integer request codes from 10 to 20, plus two string constants grouped in
 * nested classes.
 */
package com.zenvetia.asteroom.def;

public class IntentDef {
    /**
     * No two codes share a value, so a result handler can tell which request a result answers. A
     * new code needs a value not already used here.
     */
    public static final int REQUEST_BLUETOOTH_ON = 10;
    public static final int REQUEST_LOCATION = 11;
    public static final int REQUEST_READ_PERMISSION = 13;
    public static final int REQUEST_PERMISSION_CAMERA_AND_BLE = 14;
    public static final int GOOGLE_MAP = 15;
    public static final int NEW_PROJECT = 16;

    public static final int Update_PROJECT = 17;

    public static final int Update_Name = 18;
    public static final int TIP_TO_ADD_PROJECT = 19;

    public static final int PAYPAL = 20;

    /**
     * These nested constants are not final, so any code can reassign them while the app runs.
     */
    public static class WebView {
        public static String REFRESH = "refresh";
    }

    public static class NewProject {
        public static String ADD_PROJECT = "add project";
    }
}
