/*
 * Shows the settings screen from an XML preference resource and copies changes to five preferences
 * into the static flags on BaseActivity, so open screens see them at once. Changes to layout,
 * sleep mode and portrait mode also set a shared static flag, and onDestroy then restarts the
 * application. MyApp loads these same preference keys into BaseActivity when the application is
 * created. The share, rate and privacy entries launch intents and store nothing.
 */
package brivero.max.player.app;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import brivero.max.player.BaseActivity;
import brivero.max.player.R;
import brivero.max.player.utils.MyUtils;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Static so that the nested fragment's listeners can set it and the activity's onDestroy can
	 * read it.
	 */
	private static boolean isRestartApp = false;

	@TargetApi ( Build.VERSION_CODES.LOLLIPOP )
	@Override protected void onCreate ( Bundle savedInstanceState ) {
		// The action bar is styled before super.onCreate. The title view is looked up by its
		// framework resource name, and any failure, such as a null TextView when that id does not
		// exist, is swallowed so styling problems do not stop the screen from opening.
		ActionBar actionBar = getActionBar ();
		if ( actionBar != null ) {
			try {
				actionBar.setDisplayHomeAsUpEnabled ( true );
				actionBar.setDisplayShowTitleEnabled ( true );
				int titleId = getResources ().getIdentifier ( "action_bar_title",
						"id", "android" );
				TextView abTitle = ( TextView ) findViewById ( titleId );
				actionBar.setBackgroundDrawable ( new ColorDrawable
						( 0xFFF2F2F2 ) );
				abTitle.setTextColor ( Color.BLACK );
			} catch ( Exception ignored ) {
			}
		}

		super.onCreate ( savedInstanceState );
		// Replacing android.R.id.content puts the preference fragment in place of the activity's
		// default content.
		getFragmentManager ().beginTransaction ().replace ( android.R.id.content,
				new SettingsFragment () ).commit ();
	}

	public static class SettingsFragment extends PreferenceFragment {
		protected static final String TAG = "MySettings";

		@Override
		public void onCreate ( Bundle savedInstanceState ) {
			super.onCreate ( savedInstanceState );
			addPreferencesFromResource ( R.xml.settings );

			final String[] entries_layout = getResources ().getStringArray ( R.array.entries_layout );
			final ListPreference layout = ( ListPreference ) findPreference ( "layout" );
			// The stored value is an index into entries_layout. For example, a stored value of "2"
			// shows entries_layout[2] as the summary.
			layout.setSummary ( entries_layout[Integer.valueOf ( layout.getValue () )] );
			layout.setOnPreferenceChangeListener ( new Preference.OnPreferenceChangeListener () {
				@Override
				public boolean onPreferenceChange ( Preference preference, Object newValue ) {
					Integer val = Integer.valueOf ( newValue.toString () );
					isRestartApp = true;
					BaseActivity.sLayout = val;
					layout.setSummary ( entries_layout[val] );
					return true;
				}
			} );

			// sleep mode:
			CheckBoxPreference sleep_mode = ( CheckBoxPreference ) findPreference ( "sleep_mode_off" );
			sleep_mode.setOnPreferenceChangeListener ( new Preference.OnPreferenceChangeListener () {
				@Override
				public boolean onPreferenceChange ( Preference preference, Object newValue ) {
					boolean result = ( boolean ) newValue;
					// A restart is requested only when the new value differs from the current
					// static flag.
					if ( BaseActivity.isSleepMode != result ) {
						isRestartApp = true;
					}
					BaseActivity.isSleepMode = result;
					return true;
				}
			} );


			// switch to next video
			CheckBoxPreference switch_to_next_video = ( CheckBoxPreference ) findPreference ( "switch_to_next_video" );
			switch_to_next_video.setOnPreferenceChangeListener ( new Preference.OnPreferenceChangeListener () {
				@Override
				public boolean onPreferenceChange ( Preference preference, Object newValue ) {
					boolean result = ( boolean ) newValue;
					// This is applied at once to the static flag and does not request a restart.
					BaseActivity.isSwitchNextVideo = result;
					return true;
				}
			} );

			// portrait mode off:
			CheckBoxPreference portrait_mode = ( CheckBoxPreference ) findPreference ( "portrait_mode_off" );
			portrait_mode.setOnPreferenceChangeListener ( new Preference.OnPreferenceChangeListener () {
				@Override
				public boolean onPreferenceChange ( Preference preference, Object newValue ) {
					boolean result = ( boolean ) newValue;
					if ( BaseActivity.isPortraitMode != result ) {
						isRestartApp = true;
					}
					BaseActivity.isPortraitMode = result;
					return true;
				}
			} );


			// video viewer
			CheckBoxPreference main_video_viewer = ( CheckBoxPreference ) findPreference ( "main_video_viewer" );
			main_video_viewer.setOnPreferenceChangeListener ( new Preference.OnPreferenceChangeListener () {
				@Override
				public boolean onPreferenceChange ( Preference preference, Object newValue ) {
					boolean result = ( boolean ) newValue;
					BaseActivity.isBuiltInVideoViewer = result;
					return true;
				}
			} );
			Spannable summary = new SpannableString
					( getString ( R.string.settings_video_viewer_summary ) );
			// The span colors the whole summary white, from index 0 up to its length.
			summary.setSpan ( new ForegroundColorSpan ( Color.WHITE ),
					0, summary.length (), 0 );
			main_video_viewer.setSummary ( summary );

			Preference share_app = findPreference ( "share_app" );
			share_app.setOnPreferenceClickListener ( new Preference.OnPreferenceClickListener () {
				@Override
				public boolean onPreferenceClick ( Preference preference ) {
					Intent share = new Intent ( Intent.ACTION_SEND );
					share.setType ( "text/plain" );
					share.putExtra ( Intent.EXTRA_SUBJECT,
							getString ( R.string.settings_share_app_summary ) );
					share.putExtra ( Intent.EXTRA_TEXT, "https://market.android.com/"
							+ "details?id=" + getActivity ().getPackageName () );
					startActivity ( Intent.createChooser ( share,
							getString ( R.string.settings_share_app ) ) );
					// Returning false leaves the click unconsumed, so the framework's default
					// preference click handling can still continue after the chooser starts.
					return false;
				}
			} );
			Preference rate_app = findPreference ( "rate_app" );
			rate_app.setOnPreferenceClickListener ( new Preference.OnPreferenceClickListener () {
				@Override
				public boolean onPreferenceClick ( Preference preference ) {
					// The store page address is built from the running package name, so it follows
					// whatever application id the build uses.
					String url = "https://market.android.com/details?id="
							+ getActivity ().getPackageName ();
					Intent browserIntent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( url ) );
					startActivity ( browserIntent );
					return false;
				}
			} );

			Preference privacy_policy = findPreference ( "Privacy_police" );
			privacy_policy.setOnPreferenceClickListener ( new Preference.OnPreferenceClickListener () {
				@Override
				public boolean onPreferenceClick ( Preference preference ) {
					String url = "http://app-policy.example/2017/11/privacy-policy.html";
					Intent browserIntent = new Intent ( Intent.ACTION_VIEW, Uri.parse ( url ) );
					startActivity ( browserIntent );
					return false;
				}
			} );
		}
	}

	@Override
	public void onDestroy () {
		super.onDestroy ();
		// The restart is handed to MyUtils only when a listener has flagged a change that needs
		// one.
		if ( isRestartApp ) {
			MyUtils.restartApplication ( this );
		}
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem item ) {
		boolean result;
		switch ( item.getItemId () ) {
			// This is the up arrow enabled in onCreate, and it simply closes this screen.
			case android.R.id.home:
				finish ();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected ( item );
				break;
		}
		return result;
	}
}
