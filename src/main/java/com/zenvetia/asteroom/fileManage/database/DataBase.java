/*
 * Creates the local SQLite database holding one PICTURE table of saved images, handed out as a
 * single shared helper through getInstance.
 */
package com.zenvetia.asteroom.fileManage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;//資料庫版本
    public static final String DATABASE_NAME = "WorldCamDB";//資料庫名稱

    public static final String PICTURE = "PICTURE";//儲存圖片資料庫

    private static DataBase mInstance = null;

    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Keeps the first caller's context; later calls return the same helper whatever context they
     * pass.
     */
    public static DataBase getInstance(Context context) {
        if (mInstance == null)
            mInstance = new DataBase(context);
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id takes column 0, so the seven required columns sit at indexes 1 to 7, the order
        // DataManager reads them in.
        db.execSQL("CREATE TABLE " + PICTURE + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, PictureID TEXT not null,PictureName TEXT not null,Date TEXT not null,PicturePath TEXT not null,Thumbnail_PicturePath TEXT not null,CreateTime LONG not null,ModifyTime LONG not null,ReservedOne TEXT, ReservedTwo TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
