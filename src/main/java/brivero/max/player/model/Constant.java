/*
 * Shared codes and keys: request codes for activity results, intent extra keys, a broadcast action
 * name and preference keys. Each EXTRA_ value equals its own name, so the sender and the receiver
 * must use these same constants to match.
 */
package brivero.max.player.model;

public class Constant {
	/**
	 * The two request codes differ so that a result handler can tell which request came back.
	 */
	public static final int REQUEST_MOVE_TO_PLAYLIST = 20;
	public static final int REQUEST_VOICE_SEARCH = 10;

	public static final String EXTRA_TRACK = "EXTRA_TRACK";
	public static final String EXTRA_IS_FAVORITE = "EXTRA_IS_FAVORITE";
	public static final String EXTRA_IS_FROM_PLAYER = "EXTRA_IS_FROM_PLAYER";
	public static final String EXTRA_QUERY = "EXTRA_QUERY";
	public static final String EXTRA_PLAYLIST_ID    = "EXTRA_PLAYLIST_ID";
	public static final String EXTRA_PLAYLIST_NAME    = "EXTRA_PLAYLIST_NAME";
	public static final String EXTRA_FROM_LAST_VIEW    = "EXTRA_FROM_LAST_VIEW";
	public static final String EXTRA_TYPE    = "EXTRA_TYPE";
	public static final String EXTRA_VIDEOS    = "EXTRA_VIDEOS";
	public static final String EXTRA_POSITION    = "EXTRA_POSITION";
	public static final String EXTRA_ALBUM_TITLE = "EXTRA_ALBUM_TITLE";

	public static final String ACTION_UPDATE_MAIN_FAVORITE = "ACTION_UPDATE_MAIN_FAVORITE";
	
	public static final String EXTRA_ID = "EXTRA_ID";
	
	/**
	 * Preferences are saved under the string value, not under the field name, so editing either
	 * value would lose anything saved earlier.
	 */
	public static String PREF_SEARCH_ORDERS = "PREF_SEARCH_ORDERS";

	public static String PREF_LAST_OPEN_PAGE = "PREF_LAST_OPSEN_PAGE";
}
