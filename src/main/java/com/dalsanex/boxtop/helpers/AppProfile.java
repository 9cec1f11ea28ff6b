/*
 * Persists app state in the default shared preferences of the application context: update flags
 * and prompt time, chosen country, the serialized current playlist and position, shuffle and
 * repeat toggles, last session-creation time and a counter for the rate prompt. All access goes
 * through one lazily created instance, and every setter commits synchronously before returning.
 */
package com.dalsanex.boxtop.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Country;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class AppProfile {

	private static AppProfile _manager = null;
	private static Context mContext;
	private final static String PREF_UPDATE_AVALABLE = "PREF_UPDATE_AVALABLE";
	private final static String PREF_UPDATE_MANDATORY = "PREF_UPDATE_MANDATORY";

	private final static String PREF_UPDATE_LAST_SHOWN = "PREF_UPDATE_LAST_SHOWN";

	private static final String COUNTER = "COUNTER";
	private static final String TIME_PASSED = "TIME_PASSED";

	private static final String COUNTRY_CC = "COUNTRY_CC";
	private static final String COUNTRY_CN = "COUNTRY_CN";

	private final static String PLAYLIST = "PLAYLIST";
	private final static String VIDEO_POSITION = "VIDEO_POSITION";

	private final static String PLAYER_SHUFFLE = "PLAYER_SHUFFLE";
	private final static String PLAYER_REAPET = "PLAYER_REAPET";
	
	private static final String CREATE_SESSION = "CREATE_SESSION";

	/**
	 * The first call creates the instance and captures the application context that every later
	 * preference read and write uses.
	 */
	public static AppProfile getInstance() {
		if (_manager == null) {
			_manager = new AppProfile();
			mContext = BoxTop100App.getContext();
		}
		return _manager;
	}

	private AppProfile() {
	}

	private SharedPreferences getPrefferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public void setUpdateAvalable(final boolean isAvalable) {
		getPrefferences().edit().putBoolean(PREF_UPDATE_AVALABLE, isAvalable).commit();
	}

	public boolean isUpdateAvalable() {
		return getPrefferences().getBoolean(PREF_UPDATE_AVALABLE, false);
	}

	public void setUpdateMandatory(final boolean isMandatory) {
		getPrefferences().edit().putBoolean(PREF_UPDATE_MANDATORY, isMandatory).commit();
	}

	public boolean isUpdateMandatory() {
		return getPrefferences().getBoolean(PREF_UPDATE_MANDATORY, false);
	}

	public void setUpdateLastShown(final long timestamp) {
		getPrefferences().edit().putLong(PREF_UPDATE_LAST_SHOWN, timestamp).commit();
	}

	public long getUpdateLastShown() {
		return getPrefferences().getLong(PREF_UPDATE_LAST_SHOWN, 0);
	}

	public void setCountryGenre(Country country) {
		// Code and name go under separate keys, and the getters fall back to "us" and "USA"
		// independently when a key is unset.
		getPrefferences().edit().putString(COUNTRY_CC, country.getCode()).commit();
		getPrefferences().edit().putString(COUNTRY_CN, country.getName()).commit();
	}

	public String getCountryName() {
		return getPrefferences().getString(COUNTRY_CN, "USA");
	}

	public String getCountryCode() {
		return getPrefferences().getString(COUNTRY_CC, "us");
	}

	public void setCurrentPlaylist(Serializable playlist) {
		Editor editor = getPrefferences().edit();
		// Any Serializable is accepted here, but getCurrentPlaylist casts the result back to
		// ArrayList<BaseVideo>, so callers must store that type.
		String serializedSettings = ObjectSerializer.objectToString(playlist);
		editor.putString(PLAYLIST, serializedSettings);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<BaseVideo> getCurrentPlaylist() {
		String serializedPlaylist = getPrefferences().getString(PLAYLIST, null);
		// Null when nothing is stored or the stored string is empty; otherwise ObjectSerializer
		// rebuilds the list from the string.
		return (!TextUtils.isEmpty(serializedPlaylist)) ? (ArrayList<BaseVideo>) ObjectSerializer.stringToObject(serializedPlaylist) : null;
	}

	public void setCurrentPlaylistPosition(int position) {
		Logger.d("AppProfile", "set playlist position:" + String.valueOf(position));
		getPrefferences().edit().putInt(VIDEO_POSITION, position).commit();
	}

	public int getCurrentPlaylistPosition() {
		return getPrefferences().getInt(VIDEO_POSITION, 0);
	}

	public void setPlayerShuffle(boolean checked) {
		getPrefferences().edit().putBoolean(PLAYER_SHUFFLE, checked).commit();
	}

	public boolean getPlayerShuffle() {
		return getPrefferences().getBoolean(PLAYER_SHUFFLE, false);
	}
	
	public void setPlayerRepeat(boolean checked) {
		getPrefferences().edit().putBoolean(PLAYER_REAPET, checked).commit();
	}

	public boolean getPlayerRepeat() {
		return getPrefferences().getBoolean(PLAYER_REAPET, false);
	}
	
	public BaseVideo getCurrentVideo(){
		// Deserializes the playlist twice. The stored position, 0 if never set, goes straight to
		// get, so it must be a valid index into that list.
		return getCurrentPlaylist() == null ? null : getCurrentPlaylist().get(getCurrentPlaylistPosition());
	}
	
	public void setLastCreateSession(){
		// Settings.isCreateSession measures elapsed time from this stamp.
		getPrefferences().edit().putLong(CREATE_SESSION, System.currentTimeMillis()).commit();	
	}
	
	public long getLastCreateSession(){
		return getPrefferences().getLong(CREATE_SESSION, 0);
	}
	
	/**
	 * Counts calls toward the rate prompt. The counter rises by one per call up to
	 * Constants.TIME_TO_SHOW, and the first counting call also stamps TIME_PASSED. Say
	 * TIME_TO_SHOW is 3: calls one and two return false. From call three on, the counter stays at
	 * 3, and each call returns true only once more than Constants.DAYS_TO_PASS has passed since
	 * that stamp.
	 */
	public boolean isRateUs(){
		boolean is_rate = false;
		try {
			int count = getPrefferences().getInt(COUNTER, 0);
			long time_passed = getPrefferences().getLong(TIME_PASSED, 0);
			if (count<Constants.TIME_TO_SHOW){
				Editor edit = getPrefferences().edit();
				edit.putInt(COUNTER, ++count);
				// Only the first counting call stamps the start time.
				if (time_passed==0){
					edit.putLong(TIME_PASSED, Calendar.getInstance().getTimeInMillis());
				}
				edit.commit();
			}
			if (count==Constants.TIME_TO_SHOW){
				long current_time = Calendar.getInstance().getTimeInMillis();

				long diff = current_time - time_passed;
				// DAYS_TO_PASS is compared with a millisecond difference, so it is in
				// milliseconds.
				if (diff>Constants.DAYS_TO_PASS){
					is_rate=true;
				}
			}
		}catch(Exception e){
				
		}
		// Any exception leaves the result false.
		return is_rate;

	}
}
