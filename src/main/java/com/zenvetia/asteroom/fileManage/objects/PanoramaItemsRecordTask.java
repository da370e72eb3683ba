package com.zenvetia.asteroom.fileManage.objects;

import android.os.AsyncTask;

/**
 * Pairs mI with an AsyncTask; both fields are public and mutable.
 */
public class PanoramaItemsRecordTask {
	public AsyncTask mAsyncTask;
	public int mI = -1;

	public PanoramaItemsRecordTask(int i, AsyncTask asyncTask) {
		mAsyncTask = asyncTask;
		mI = i;
	}
}
