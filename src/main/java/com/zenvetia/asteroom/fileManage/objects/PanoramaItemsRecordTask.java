package com.zenvetia.asteroom.fileManage.objects;

import android.os.AsyncTask;

/**
 * Pairs mPosition with an AsyncTask; both fields are public and mutable.
 */
public class PanoramaItemsRecordTask {
	public AsyncTask mAsyncTask;
	public int mPosition = -1;

	public PanoramaItemsRecordTask(int position, AsyncTask asyncTask) {
		mAsyncTask = asyncTask;
		mPosition = position;
	}
}
