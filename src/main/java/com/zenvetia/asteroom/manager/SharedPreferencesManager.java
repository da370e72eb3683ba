/*
 * Gives typed get and set access to fields kept in the app's default SharedPreferences. Each
 * getter reads one SharedPreferencesDef key and returns a fixed default when that key is missing.
 * Each setter writes one key and commits it synchronously before it returns. Every instance opens
 * the same default store, so a value written through one instance is seen by all the others.
 */
package com.zenvetia.asteroom.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.def.SharedPreferencesDef;

public class SharedPreferencesManager{

	/**
	 * Hidden so that every instance is built from a Context.
	 */
	private SharedPreferencesManager(){};
	private SharedPreferences preferences;

	public SharedPreferencesManager(Context context){
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	};

	public String GetAccount() {
		return preferences.getString(SharedPreferencesDef.ACCOUNT, "");
	}
	public void SetAccount(String value) {
		// commit() writes to disk synchronously on the calling thread, and its success flag is
		// discarded.
		preferences.edit().putString(SharedPreferencesDef.ACCOUNT, value).commit();
	}

	/**
	 * The defaults mean an unset flag reads as false, the same as a stored false.
	 */
	public Boolean GetHadLogin() {
		return preferences.getBoolean(SharedPreferencesDef.HAD_LOGIN, false);
	}
	/**
	 * putBoolean takes a primitive, so passing a null Boolean throws NullPointerException on
	 * unboxing.
	 */
	public void SetHadLogin(Boolean value) {
		preferences.edit().putBoolean(SharedPreferencesDef.HAD_LOGIN, value).commit();
	}

	public Boolean GetTip() {
		return preferences.getBoolean(SharedPreferencesDef.HAD_TIP, false);
	}
	public void SetTip(Boolean value) {
		preferences.edit().putBoolean(SharedPreferencesDef.HAD_TIP, value).commit();
	}

	public Boolean GetPhotoTip() {
		return preferences.getBoolean(SharedPreferencesDef.HAD_PHOTO_TIP, false);
	}
	public void SetPhotoTip(Boolean value) {
		preferences.edit().putBoolean(SharedPreferencesDef.HAD_PHOTO_TIP, value).commit();
	}

	public String GetUserStatus() {
		// Defaults to "0" rather than the empty string used by the other string getters.
		return preferences.getString(SharedPreferencesDef.USER_STATUS, "0");
	}
	public void SetUserStatus(String value) {
		preferences.edit().putString(SharedPreferencesDef.USER_STATUS, value).commit();
	}

	/**
	 * An unset value reads as 0, the same as a stored 0. If the key holds a different type, getInt
	 * throws ClassCastException.
	 */
	public int GetTableVersion() {
		return preferences.getInt(SharedPreferencesDef.TABLE_VERSION, 0);
	}
	public void SetTableVersion(int value) {
		preferences.edit().putInt(SharedPreferencesDef.TABLE_VERSION, value).commit();
	}

	public String GetToken() {
		return preferences.getString(SharedPreferencesDef.TOKEN, "");
	}
	public void SetToken(String value) {
		preferences.edit().putString(SharedPreferencesDef.TOKEN, value).commit();
	}

	public String GetId() {
		return preferences.getString(SharedPreferencesDef.Id, "");
	}
	public void SetId(String value) {
		preferences.edit().putString(SharedPreferencesDef.Id, value).commit();
	}

	public String GetNickname() {
		return preferences.getString(SharedPreferencesDef.Nickname, "");
	}
	public void SetNickname(String value) {
		preferences.edit().putString(SharedPreferencesDef.Nickname, value).commit();
	}

	/**
	 * Kept as an int, so a missing value and a stored 0 look the same.
	 */
	public int GetJwtExpiresIn() {
		return preferences.getInt(SharedPreferencesDef.JwtExpiresIn, 0);
	}
	public void SetJwtExpiresIn(int value) {
		preferences.edit().putInt(SharedPreferencesDef.JwtExpiresIn, value).commit();
	}

	public String GetRoleType() {
		return preferences.getString(SharedPreferencesDef.RoleType, "");
	}
	public void SetRoleType(String value) {
		preferences.edit().putString(SharedPreferencesDef.RoleType, value).commit();
	}

	public String GetBaseUrl() {
		// Falls back to Global.defaultBaseUrl until a base URL has been stored.
		return preferences.getString(SharedPreferencesDef.BaseUrl, Global.defaultBaseUrl);
	}
	/**
	 * Storing any value, even the empty string, replaces the Global.defaultBaseUrl fallback until
	 * the key is removed.
	 */
	public void SetBaseUrl(String value) {
		preferences.edit().putString(SharedPreferencesDef.BaseUrl, value).commit();
	}

	public String GetExpiredTime() {
		return preferences.getString(SharedPreferencesDef.ExpiredTime, "");
	}
	public void SetExpiredTime(String value) {
		preferences.edit().putString(SharedPreferencesDef.ExpiredTime, value).commit();
	}

	public String GetUserAccount() {
		return preferences.getString(SharedPreferencesDef.UserAccount, "");
	}
	public void SetUserAccount(String value) {
		preferences.edit().putString(SharedPreferencesDef.UserAccount, value).commit();
	}

	public Boolean GetIsActive() {
		return preferences.getBoolean(SharedPreferencesDef.IsActive, false);
	}
	public void SetIsActive(Boolean value) {
		preferences.edit().putBoolean(SharedPreferencesDef.IsActive, value).commit();
	}

	/**
	 * The four dimension getters default to 0, so a caller cannot tell a missing size from one
	 * stored as zero.
	 */
	public int GetPictureWidth() {
		return preferences.getInt(SharedPreferencesDef.PictureWidth, 0);
	}
	public void SetPictureWidth(int value) {
		preferences.edit().putInt(SharedPreferencesDef.PictureWidth, value).commit();
	}

	public int GetPictureHeight() {
		return preferences.getInt(SharedPreferencesDef.PictureHeight, 0);
	}
	public void SetPictureHeight(int value) {
		preferences.edit().putInt(SharedPreferencesDef.PictureHeight, value).commit();
	}

	/**
	 * Height and width are separate keys, each written in its own commit, so a reader between two
	 * setter calls can see a new height with an old width.
	 */
	public int GetPreviewHeight() {
		return preferences.getInt(SharedPreferencesDef.PreviewHeight, 0);
	}
	public void SetPreviewHeight(int value) {
		preferences.edit().putInt(SharedPreferencesDef.PreviewHeight, value).commit();
	}

	public int GetPreviewWidth() {
		return preferences.getInt(SharedPreferencesDef.PreviewWidth, 0);
	}
	public void SetPreviewWidth(int value) {
		preferences.edit().putInt(SharedPreferencesDef.PreviewWidth, value).commit();
	}
}
