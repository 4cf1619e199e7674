package brivero.max.player;

/**
 * Ad settings of the player
 */
public class Brivero_Const {
	public static final String FB_INTERSTITIAL_AD_PUB_ID = "";
	/**
	 * Compile-time constants are copied into the code that reads them, so a change needs those
	 * readers rebuilt.
	 */
	public static final boolean isActive_adMob = true;
}
