package com.zenvetia.asteroom.util;

import java.text.ParseException;
import java.util.TimeZone;

public class TimeConverterUtil {
    /** The server's UTC form. */
    public static final String UTCPattern = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String localPatternD = "yyyy-MM-dd";
    public static final String localPatternNoSec = "yyyy-MM-dd HH:mm";

    /**
     * Reformats a UTC time in the device's time zone; a time that does not parse is returned as is.
     */
    public static String utc2Local(String utcTime, String utcPattern, String localPattern) {
        try {
            return DateTimeUtil.changeDateFormat(utcTime, utcPattern, TimeZone.getTimeZone("UTC"), localPattern, TimeZone.getDefault());
        } catch (ParseException e) {
            return utcTime;
        }
    }
}
