/*
 * Holds one panorama entry: an ID, paths and times fixed by the constructor, plus a counter, a
 * clicked flag and a bitmap that callers change through setters.
 */
package com.zenvetia.asteroom.fileManage.objects;

import android.graphics.Bitmap;

public class PanoramaItems {

	private String mID = "";
	private String mImagePath = "";
	private String mName = "";
	private String mDate = "";
	private String mThumbnailPath = "";
	private long mFixTime = 0;
	private long mDateTime = 0;
	/**
	 * Starts at zero; only setCounter changes it.
	 */
	private int mCounter = 0;
	private boolean mIsClicked = false;

	/**
	 * Stays null until setBitmap is called, so getBitmap can return null.
	 */
	private Bitmap mBitmap = null;

	/**
	 * The argument order differs from the field order: the fifth argument, time, becomes mDateTime
	 * and the sixth becomes mFixTime.
	 */
	public PanoramaItems(String id, String name, String imagePath, String thumbnailPath, long time, long fixTime, String date) {
		mID = id;
		mImagePath = imagePath;
		mThumbnailPath = thumbnailPath;
		mDateTime = time;
		mDate = date;
		mFixTime = fixTime;
		mName = name;
	}

	public String getID() {
		return mID;
	}

	public int getCounter() {
		return mCounter;
	}

	public void setCounter(int count) {
		mCounter = count;
	}

	public long getFixTime() {
		return mFixTime;
	}

	public void setClicked(boolean flag) {
		mIsClicked = flag;
	}

	public boolean getClicked() {
		return mIsClicked;
	}

	public long getDateTime() {
		return mDateTime;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public String getDate() {
		return mDate;
	}

	public String getName() {
		return mName;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bmp) {
		mBitmap = bmp;
	}
}
