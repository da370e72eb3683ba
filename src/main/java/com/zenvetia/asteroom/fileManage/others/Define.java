package com.zenvetia.asteroom.fileManage.others;

public class Define {

    /**
     * SimpleDateFormat-style patterns: MM is month and mm is minutes, HH is a 24-hour clock, and
     * each pattern parses only text in its own layout.
     */
    public static final String DATE_PATTERN = "yyyy/MM/dd_HH:mm:ss";                                    // convert date pattern
    public static final String DATE_PATTERN_FOR_SORT = "yyyy-MM-dd";                                    // convert date pattern
    /**
     * No separators, so input must be exactly 14 digits in this order.
     */
    public static final String DATE_PATTERN_FOR_IMPORT_IMAGE = "yyyyMMddHHmmss";                        // convert date pattern
    /**
     * Static and mutable; these stay 0 and false until some code assigns them.
     */
    public static int mWindowWidth;                                                                     // window width
    public static int mWindowHeight;                                                                    // window height
    public static boolean mSupportAR;                                                                   // AR support flag
    /**
     * Request codes are distinct so a result handler can tell which activity returned.
     */
    public static final int PREVIEW_ACTIVITY = 5001;                                                    // preview activity request ID
    public static final int CAMERA_ACTIVITY = 5003;                                                     // camera activity request ID
    public static final int MATERIAL_ACTIVITY = 5012;                                                   // material activity request ID

    /**
     * Preview activity mode
     */
    public static final class PREVIEW_MODE {
        /**
         * Modes are distinct ints; a new mode needs its own value.
         */
        public static final int MANAGE = 0;                                                             // manage mode
        public static final int SINGLE_CHOOSE_FILE = 1;                                                 // single choose file mode
        public static final int ADD_FILE_FROM_CAMERA = 2;                                               // add file from camera mode
        public static final int ADD_FILE_FROM_FILE = 3;                                                 // add file from file mode
        public static final int MULTI_CHOOSE_FILE = 4;                                                  // multi choose file mode
        public static final int OFFLINE_MANAGE = 5;                                                     // panorama offline manage mode
    }

    /**
     * Preview activity intent extras
     */
    public static final class PREVIEW_INTENT {
        /**
         * Keys are case-sensitive: "Name" and "Date" here differ from MATERIAL_ACTIVITY_INTENT's
         * "NAME" and "DATE", so the two key sets cannot be swapped.
         */
        public static final String MODE = "MODE";                                                       // mode
        public static final String ID = "ID";                                                           // file ID
        public static final String NAME = "Name";                                                       // file name
        public static final String DATE = "Date";                                                       // file date
        public static final String THUMBNAIL_SAVE_PATH = "ThumbnailSavePath";                           // file thumbnail path
    }

    /**
     * Preview activity result status
     */
    public static final class PREVIEW_RESULT_STATUS {
        /**
         * CANCEL is 1 in every result status set, while SUCCESS or ADD_FILE is 0.
         */
        public static final int SUCCESS = 0;                                                            // success
        public static final int CANCEL = 1;                                                             // cancel
        public static final int DELETE = 2;                                                             // delete
        public static final int UPDATE_NAME = 3;                                                        // update name
        public static final int CAPTURE_AGAIN = 4;                                                      // capture again
        public static final int CAPTURE_NEXT = 5;                                                       // capture next
    }

    /**
     * Preview activity result extras
     */
    public static final class PREVIEW_ACTIVITY_RESULT {
        public static final String PREVIEW_RESULT_STATUS = "PREVIEW_RESULT_STATUS";                     // result status
        /**
         * Same key string as MATERIAL_ACTIVITY_RESULT.PICTURE_NAME and PictureTable.NAME.
         */
        public static final String PICTURE_NAME = "PictureName";                                        // picture name
    }

    /**
     * Camera activity result status
     */
    public static final class CAMERA_RESULT_STATUS {
        public static final int ADD_FILE = 0;                                                           // add file
        public static final int CANCEL = 1;                                                             // cancel
    }

    /**
     * Camera activity result extras
     */
    public static final class CAMERA_ACTIVITY_RESULT {
        public static final String CAMERA_RESULT_STATUS = "CAMERA_RESULT_STATUS";                      // result status
    }

    /**
     * Material activity intent extras
     */
    public static final class MATERIAL_ACTIVITY_INTENT {
        public static final String IMAGE_PATH = "IMAGE_PATH";                                           // material path
        public static final String PREVIEW_MODE = "PREVIEW_MODE";                                       // mode
        public static final String THUMBNAIL_PATH = "THUMBNAIL_PATH";                                   // thumbnail path
        public static final String DATE_TIME = "DATE_TIME";                                             // date time
        public static final String NAME = "NAME";                                                       // file name
        public static final String DATE = "DATE";                                                       // file date
    }

    /**
     * Material activity result status
     */
    public static final class MATERIAL_RESULT_STATUS {
        public static final int SUCCESS = 0;                                                            // success
        public static final int CANCEL = 1;                                                             // cancel
    }

    /**
     * Material activity result extras
     */
    public static final class MATERIAL_ACTIVITY_RESULT {
        public static final String MATERIAL_RESULT_STATUS = "MATERIAL_RESULT_STATUS";                   // result status
        public static final String PICTURE_NAME = "PictureName";                                        // picture name
        public static final String PICTURE_PATH = "PicturePath";                                        // picture path

    }

    /**
     * Panorama list sort order
     */
    public static final class PANORAMA_SORT {
        /**
         * Sort choices stored as ints; changing a value changes the order an existing int selects.
         */
        public static final int NAME = 0;
        public static final int NEW_TO_OLD = 1;
        public static final int OLD_TO_NEW = 2;
    }

    /**
     * Adapter type
     */
    public static final class ADAPTER {
        /**
         * Adapter type ids; only 0 and 1 are defined.
         */
        public static final int PANORAMA = 0;
        public static final int FLOOR_PLAN = 1;
    }
}
