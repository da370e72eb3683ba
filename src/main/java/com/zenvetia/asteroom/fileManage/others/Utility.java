package com.zenvetia.asteroom.fileManage.others;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Utility {

    /** Seconds since the epoch. */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis() / 1000;
    }

    /** Formats a Unix time in seconds with the given pattern, in UTC. */
    public static String convertUnixTimeToString(long unixTime, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(unixTime * 1000));
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
