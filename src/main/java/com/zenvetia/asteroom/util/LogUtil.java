package com.zenvetia.asteroom.util;

import android.content.Context;
import android.os.Build;

public class LogUtil {
    /**
     * The mail body of a problem report: device model, Android version, app build version, then
     * the option text the user picked.
     */
    public static String getFeedbackInfo(Context context, String optionText) {
        return "Model: " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE
                + "\nApp version: " + DateTimeUtil.getBuildVersion(context) + "\n\n" + optionText + "\n";
    }
}
