/*
 * Gives the app insert, query, rename and delete access to the PICTURE table through one shared
 * instance. The constructor opens readable and writable handles once, and each operation then uses
 * them directly, so every call depends on that open having worked, which getIsInitialSuccess
 * reports. Exceptions inside each operation are caught: the method returns DBSuccess.ERROR and
 * keeps the message in mExceptionString. Queries append rows to a list supplied by the caller.
 */
package com.zenvetia.asteroom.fileManage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.asteroom.fileManage.objects.PictureTable;

import java.util.ArrayList;

public class DataManager {

    private static DataManager mInstance = null;

    public enum DBSuccess {
        SUCCESS, ERROR
    }

    private boolean mInitialSuccess = false;
    /**
     * Message of the most recent caught failure; each new failure overwrites it, and successes
     * leave it unchanged.
     */
    private String mExceptionString = "";
    private Context mContext = null;
    private SQLiteDatabase mReadableDatabase = null;
    private SQLiteDatabase mWritableDatabase = null;
    private DataBase mDataBase = null;

    public DataManager(Context context) {
        mContext = context;
        mInitialSuccess = init();
    }

    /**
     * Built on the first call with that context; contexts passed on later calls are ignored.
     */
    public static DataManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DataManager(context);
        return mInstance;
    }

    public boolean getIsInitialSuccess() {
        return mInitialSuccess;
    }

    /**
     * True only when openDatabase obtained both handles.
     */
    private boolean init() {
        try {
            if (openDatabase() == DBSuccess.SUCCESS)
                return true;
            else
                return false;
        } catch (Exception e) {
            mExceptionString = e.getMessage();
            return false;
        }
    }

    /**
     * Public, so it can be called again after a failure; the helper is fetched once and reused.
     * Returns ERROR when no context was given or either handle is null, and stores the message
     * when opening throws.
     */
    public DBSuccess openDatabase() {
        try {
            if (mContext != null && mDataBase == null) {
                mDataBase = DataBase.getInstance(mContext);
            }

            if (mDataBase == null) {
                return DBSuccess.ERROR;
            }

            mReadableDatabase = mDataBase.getReadableDatabase();
            mWritableDatabase = mDataBase.getWritableDatabase();

            if (mReadableDatabase != null && mWritableDatabase != null) {
                return DBSuccess.SUCCESS;
            }
        } catch (Exception e) {
            mExceptionString = e.getMessage();
            return DBSuccess.ERROR;
        }
        return DBSuccess.ERROR;
    }

    /**
     * _id is assigned by AUTOINCREMENT and the two Reserved columns stay null; mFixTime fills
     * ModifyTime. insert reports a rejected row, such as one with a null required column, as -1
     * rather than throwing.
     */
    public DBSuccess addPicture(PictureTable imageTable) {
        DBSuccess result = DBSuccess.ERROR;
        try {
            ContentValues cv = new ContentValues();
            cv.put("PictureID", imageTable.mPictureID);
            cv.put("PictureName", imageTable.mPictureName);
            cv.put("Date", imageTable.mDate);
            cv.put("PicturePath", imageTable.mPicturePath);
            cv.put("Thumbnail_PicturePath", imageTable.mThumbnailPicturePath);
            cv.put("CreateTime", imageTable.mCreateTime);
            cv.put("ModifyTime", imageTable.mFixTime);

            if (mWritableDatabase.insert(DataBase.PICTURE, null, cv) == -1) {
                result = DBSuccess.ERROR;
            } else {
                result = DBSuccess.SUCCESS;
            }
        } catch (OutOfMemoryError e) {
            result = DBSuccess.ERROR;
            mExceptionString = e.getMessage();
        } catch (Exception e) {
            result = DBSuccess.ERROR;
            mExceptionString = e.getMessage();
        }
        return result;
    }

    public DBSuccess getAllPicture(ArrayList<PictureTable> imageList, String category) {
        DBSuccess result = DBSuccess.ERROR;
        try {
            // category names the column to sort on, largest first: passing "CreateTime" lists the
            // latest captures at the top.
            Cursor c = mReadableDatabase.query(DataBase.PICTURE, null, null, null, null, null, category + " desc");
            // An empty table still returns SUCCESS with the caller's list untouched; matching rows
            // are appended, not swapped in for earlier contents.
            if (c.getCount() > 0) {
                PictureTable table;
                while (c.moveToNext()) {
                    table = new PictureTable();
                    // Indexes follow the column order in DataBase.onCreate, with 0 being _id.
                    table.mPictureID = c.getString(1);
                    table.mPictureName = c.getString(2);
                    table.mDate = c.getString(3);
                    table.mPicturePath = c.getString(4);
                    table.mThumbnailPicturePath = c.getString(5);
                    table.mCreateTime = c.getLong(6);
                    table.mFixTime = c.getLong(7);
                    imageList.add(table);
                }
            }
            c.close();
            result = DBSuccess.SUCCESS;
        } catch (Exception e) {
            mExceptionString = e.getMessage();
            result = DBSuccess.ERROR;
        }
        return result;
    }

    /**
     * Matches names containing the text anywhere, so "room" finds "Living room 2". The text goes
     * in as a bound argument, but % and _ inside it still act as LIKE wildcards.
     */
    public DBSuccess getSearchPicture(ArrayList<PictureTable> imageList, String category,
                                      String title) {
        DBSuccess result = DBSuccess.ERROR;
        try {
            Cursor c = mReadableDatabase.query(DataBase.PICTURE, null, "PictureName LIKE ?",
                    new String[]{"%" + title + "%"}, null, null, category + " desc");
            if (c.getCount() > 0) {
                PictureTable table;
                while (c.moveToNext()) {
                    table = new PictureTable();
                    table.mPictureID = c.getString(1);
                    table.mPictureName = c.getString(2);
                    table.mDate = c.getString(3);
                    table.mPicturePath = c.getString(4);
                    table.mThumbnailPicturePath = c.getString(5);
                    table.mCreateTime = c.getLong(6);
                    table.mFixTime = c.getLong(7);
                    imageList.add(table);
                }
            }
            c.close();
            result = DBSuccess.SUCCESS;
        } catch (Exception e) {
            mExceptionString = e.getMessage();
            result = DBSuccess.ERROR;
        }
        return result;
    }

    /**
     * delete reports the count of removed rows, so an unknown PictureID still yields SUCCESS; only
     * a thrown exception yields ERROR.
     */
    public DBSuccess deleteImage(String PictureID) {
        DBSuccess result = DBSuccess.SUCCESS;
        try {
            if (mWritableDatabase.delete(DataBase.PICTURE, "PictureID = ?",
                    new String[]{String.valueOf(PictureID)}) == -1) {
                result = DBSuccess.ERROR;
            }

        } catch (OutOfMemoryError e) {
            result = DBSuccess.ERROR;
            mExceptionString = e.getMessage();
        } catch (Exception e) {
            result = DBSuccess.ERROR;
            mExceptionString = e.getMessage();
        }
        return result;
    }

    /**
     * Renames every row with this PictureID; update returns a row count, so a PictureID that
     * matches nothing still yields SUCCESS.
     */
    public DBSuccess updateImageName(String PictureID, String PictureName) {
        DBSuccess result = DBSuccess.ERROR;
        try {
            ContentValues cv = new ContentValues();
            cv.put("PictureName", PictureName);
            if (mWritableDatabase.update(DataBase.PICTURE, cv, "PictureID = ?",
                    new String[]{String.valueOf(PictureID)}) == -1) {
                result = DBSuccess.ERROR;
            } else {
                result = DBSuccess.SUCCESS;
            }
        } catch (OutOfMemoryError e) {
            result = DBSuccess.ERROR;
            mExceptionString = e.getMessage();
        } catch (Exception e) {
            result = DBSuccess.ERROR;
            mExceptionString = e.getMessage();
        }
        return result;
    }
}
