/*
 * Date helpers: reformat a date string between patterns and time zones, build a version label from
 * the version name and a fixed build date, and print the current local time.
 */
package com.zenvetia.asteroom.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    private static final String TAG="DateTimeUtil";

    /**
     * Parses with fromFormat in fromTZ, then formats that same instant with toFormat in toTZ; for
     * example "08:00" read as "HH:mm" in UTC+8 comes out as "00:00" in UTC. Locale.US keeps month
     * and day names in English whatever the device locale, and unparseable input throws
     * ParseException.
     */
    public static String changeDateFormat(String strDate, String fromFormat, TimeZone fromTZ, String toFormat, TimeZone toTZ) throws ParseException {
        SimpleDateFormat fDate=new SimpleDateFormat(fromFormat, Locale.US);
        fDate.setTimeZone(fromTZ);
        SimpleDateFormat toDate=new SimpleDateFormat(toFormat, Locale.US);
        toDate.setTimeZone(toTZ);
        return toDate.format(fDate.parse(strDate));
    }

    public static String getBuildVersion(Context context){
        String strBuildVersion="";
        try {
            // Fixed build timestamp in milliseconds
            long buildTime=1543976351492L;
            // The date part uses the device's default time zone, so the day shown can differ by
            // one between zones.
            String buildDate=DateFormat.format("yyyyMMdd", new Date(buildTime)).toString();
            String versionName=context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // Result is versionName, an underscore, then the eight-digit date; on any failure the
            // empty string is returned.
            strBuildVersion=versionName+"_"+buildDate;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: "+e.getMessage());
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Exception: "+e.getMessage());
        }
        return strBuildVersion;
    }

    public static String getNowDateInfo(){
        // Uses the default locale and time zone, unlike changeDateFormat, which pins Locale.US and
        // explicit zones.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return sdf.format(new Date());
    }
}
