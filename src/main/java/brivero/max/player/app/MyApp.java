/*
 * Application subclass that, when the app starts, copies saved settings into static fields of
 * BaseActivity. It also creates one image helper and keeps an in-memory map from favorite item ids
 * to their type. The static instance is assigned in onCreate, so getInstance returns null until
 * that has run. The video volume is read and written directly in the default shared preferences
 * instead of being cached.
 */
package brivero.max.player.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import java.util.concurrent.ConcurrentHashMap;

import brivero.max.player.BaseActivity;
import brivero.max.player.model.Constant;
import brivero.max.player.model.Track;
import brivero.max.player.utils.MyImageUtil;
import brivero.max.player.utils.MyUtils;

/**
 * Main Application
 */


@SuppressWarnings ( "deprecation" )
public class MyApp extends Application {

	private static MyApp instance;
	private MyImageUtil     mMyImageUtil;
	// Keyed by track id with the track type as value. ConcurrentHashMap lets several threads read
	// and edit it, but it rejects null keys and null values.
	private ConcurrentHashMap < String, String > mFavoriteMap = new ConcurrentHashMap < > ();


	@Override public void onCreate () {
		super.onCreate ();
		initState ();
	}

	@Override protected void attachBaseContext ( Context base ) {
		super.attachBaseContext ( base );
		// MultiDex is installed here, before onCreate, so that classes stored in secondary dex
		// files can be loaded once the app code starts running.
		MultiDex.install ( this );
	}

	public MyImageUtil getMyImageUtil () {
		return mMyImageUtil;
	}

	private void initState () {
		instance = this;
		mMyImageUtil = new MyImageUtil ( this );

		// init param
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences ( this );
		BaseActivity.isBuiltInVideoViewer = pref.getBoolean ( "main_video_viewer", true );
		BaseActivity.isSwitchNextVideo = pref.getBoolean ( "switch_to_next_video", true );
		BaseActivity.isPortraitMode =  pref.getBoolean ( "portrait_mode_off", false );
		BaseActivity.isSleepMode = pref.getBoolean ( "sleep_mode_off", false );
		BaseActivity.sSortOrder = MyUtils.getGlobalPrefInt ( this, Constant.PREF_SEARCH_ORDERS, 0 );

		// The layout list stores its choice as a numeric string index, such as "1". A non-numeric
		// stored value would throw NumberFormatException here, during startup.
		String sLayout = pref.getString ( "layout", "0" );
		int val = Integer.valueOf ( sLayout );
		BaseActivity.sLayout = val;
	}

	public static MyApp getInstance () {
		return instance;
	}

	/* Favorite DB */

	public ConcurrentHashMap < String, String > getFavoriteMap () {
		return mFavoriteMap;
	}

	public void addToFavoriteMap ( Track track ) {
		// putIfAbsent keeps the first type recorded for an id, so adding a track whose id is
		// already present leaves its type unchanged.
		mFavoriteMap.putIfAbsent ( track.getId (), track.getType () );
	}

	public void removeFromFavoriteMap ( Track track ) {
		mFavoriteMap.remove ( track.getId () );
	}

	public void removeFromFavoriteMap ( String id ) {
		mFavoriteMap.remove ( "" + id );
	}

	public boolean isFavorite ( Track track ) {
		return mFavoriteMap.containsKey ( track.getId () );
	}

	public boolean isFavoriteChannel ( String id ) {
		return mFavoriteMap.containsKey ( id );
	}

	public void clearFavoriteMap () {
		this.mFavoriteMap.clear ();
	}

	public void addToFavoriteMap ( String id, String type ) {
		mFavoriteMap.putIfAbsent ( id, type );
	}


	/**
	 * Volume for player
	 */
	public int getPlayerVolumeVideo () {
		return getPref ( this ).getInt ( "player_volum_video", 100 );
	}

	private SharedPreferences getPref ( Context ctx ) {
		return PreferenceManager.getDefaultSharedPreferences ( ctx );
	}

	public void setPlayerVolumeVideo ( int progress ) {
		// commit writes synchronously and returns only when the write is done. The key is the one
		// getPlayerVolumeVideo reads, and that method returns 100 when nothing is stored.
		getPref ( this ).edit ().putInt ( "player_volum_video", progress ).commit ();
	}
}
