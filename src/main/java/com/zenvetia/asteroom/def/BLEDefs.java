/*
 * Groups three Bluetooth LE UUIDs with four integer mode codes.
 */
package com.zenvetia.asteroom.def;

import java.util.UUID;

public class BLEDefs {
    /**
     * Each UUID puts a 16-bit short id into the standard Bluetooth base UUID.
     */
    public static final UUID UUID_SERVICE= UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SEND= UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RECEIVE= UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /**
     * The mode codes are the distinct values 0 to 3.
     */
    public static class Mode {
        public final static int MODE_KEYBOARD = 0;
        public final static int MODE_MOUSE = 1;
        public final static int MODE_CC = 2;
        public final static int MODE_AU = 3;
    }
}
