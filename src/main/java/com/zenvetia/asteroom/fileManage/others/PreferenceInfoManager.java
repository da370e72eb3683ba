package com.zenvetia.asteroom.fileManage.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceInfoManager {

	private SharedPreferences mPreferences = null;
	private static PreferenceInfoManager mInstance;
	/**
	 * Stored under "KEY_TIP"; changing this string makes existing installs read the default again.
	 */
	private static final String KEY_FIRST_RUN = "KEY_TIP";
	private static Context mContext;

	private PreferenceInfoManager(Context context) {
		init(context);
	}

	/**
	 * Only the first call's context creates the preferences; later calls just replace mContext,
	 * which keeps the application context so that no screen is held.
	 */
	public static PreferenceInfoManager getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (mInstance == null) {
			mInstance = new PreferenceInfoManager(context);
		}
		return mInstance;
	}

	private void init(Context context) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}

	}

	public boolean getIsFirstRun() {
		// Returns true when the key has never been written.
		return mPreferences.getBoolean(KEY_FIRST_RUN, true);
	}

	public void setIsFirstRun(boolean flag) {
		// apply() updates memory at once and writes to disk in the background.
		mPreferences.edit().putBoolean(KEY_FIRST_RUN, flag).apply();
	}

}
