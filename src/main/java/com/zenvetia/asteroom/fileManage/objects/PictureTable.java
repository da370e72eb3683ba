/*
 * Pairs string constants that name picture columns with public, mutable fields for one picture
 * record, which callers read and write directly.
 */
package com.zenvetia.asteroom.fileManage.objects;

public class PictureTable {

	public static final String ID = "PictureID";
	public static final String NAME = "PictureName";
	public static final String PATH = "PicturePath";
	public static final String THUMBNAIL_PATH = "Thumbnail_PicturePath";
	public static final String DATE = "Date";
	public static final String CREATE_TIME = "CreateTime";
	public static final String MODIFY_TIME = "ModifyTime";
	public static final String RESERVED_ONE = "ReservedOne";
	public static final String RESERVED_TWO = "ReservedTwo";

	public String mPictureID = "";
	public String mPictureName = "";
	public String mPicturePath = "";
	public String mThumbnailPicturePath = "";
	public String mDate = "";
	public long mCreateTime;
	public long mFixTime;

	/**
	 * Leaves the strings empty and both times at zero.
	 */
	public PictureTable() {
		super();
	}

	/**
	 * Takes path before name, unlike PanoramaItems, so callers must match this signature's order.
	 */
	public PictureTable(String id, String path, String thumbPath, String name, String date, long createTime, long fixTime) {
		mPictureID = id;
		mPictureName = name;
		mThumbnailPicturePath = thumbPath;
		mPicturePath = path;
		mDate = date;
		mCreateTime = createTime;
		mFixTime = fixTime;
	}
}
