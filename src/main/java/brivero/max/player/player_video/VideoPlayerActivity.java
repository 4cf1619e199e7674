/*
 * Plays a list of local video files in a MediaPlayer drawn on a SurfaceView, with a controller
 * overlay and a horizontal strip for picking another video. onCreate reads the list and start
 * index from the intent, rotates the list so the chosen video is at index 0, and creates the
 * player. surfaceCreated then resets the player, attaches the display and calls initPlayer, which
 * sets the orientation, builds a controller and prepares the file; onPrepared sizes the surface
 * and starts playback. Next, previous and strip clicks all call stopPlay and then initPlayer for a
 * new index.
 */
package brivero.max.player.player_video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brivero.max.player.BaseActivity;
import brivero.max.player.Brivero_Const;
import brivero.max.player.MenuActivity;
import brivero.max.player.R;
import brivero.max.player.adapter.TracksListVideoAdapter;
import brivero.max.player.model.Constant;
import brivero.max.player.model.Track;
import brivero.max.player.views.HorizontalListView;

public class VideoPlayerActivity extends Activity implements
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		VideoControllerView.MediaPlayerControl {

	private SurfaceView videoSurface;
	private MediaPlayer mMediaPlayer;
	private VideoControllerView mController;
	private ArrayList<Track> mVideosList;

	/**
	 * Index of the current track in mVideosList; it starts at 0 after the rotation, and nextTrack
	 * or prevTrack closes the activity once it leaves 0..size-1.
	 */
	private int mPosition;

	private SurfaceHolder mVideoHolder;
	private Track mCurrentTrack;
	private boolean isFullscreenMode = false;
	private boolean isRepeat;
	private HorizontalListView mHorListView;
	private TracksListVideoAdapter mAdapter;
	private boolean mFromLastView;
	/**
	 * Set once by initScreenWH with the axes swapped: mScreenW holds the display height and
	 * mScreenH its width, and the sizing code uses them in that sense.
	 */
	private int mScreenW, mScreenH;
	private InterstitialAd interstitialAd;
	/**
	 * True from onStop until the next onResume; while set, completion does not advance to the next
	 * track and surfaceCreated does not start one.
	 */
	private boolean isOnStop;

	@Override
	protected void onStop() {
		isOnStop = true;
		super.onStop();
	}

	@Override
	protected void onResume() {
		isOnStop = false;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initScreenWH();
		// The interstitial is always created, so onBackPressed and dismissal can use it, but it is
		// only loaded when the ad flag is on.
		interstitialAd = new InterstitialAd(VideoPlayerActivity.this,
				Brivero_Const.FB_INTERSTITIAL_AD_PUB_ID);

		if (Brivero_Const.isActive_adMob) {
			try {
				interstitialAd.setAdListener(new InterstitialAdListener() {
					@Override
					public void onLoggingImpression(Ad ad) {

					}

					@Override
					public void onInterstitialDisplayed(Ad ad) {

					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Dismissing the ad closes the player, so the ad stands in the way of
						// leaving; another ad is requested afterwards.
						VideoPlayerActivity.this.finish();
						interstitialAd.loadAd();
					}

					@Override
					public void onError(Ad ad, AdError adError) {

					}

					@Override
					public void onAdLoaded(Ad ad) {

					}

					@Override
					public void onAdClicked(Ad ad) {

					}
				});

				interstitialAd.loadAd();
			} catch (Exception e) {
			}

		}

		mFromLastView = getIntent()
				.getBooleanExtra(Constant.EXTRA_FROM_LAST_VIEW, false);

		mVideosList = getIntent().getParcelableArrayListExtra(
				Constant.EXTRA_VIDEOS);

		mPosition = getIntent().getIntExtra(Constant.EXTRA_POSITION, 0);

		// rotate the list so that the selected video comes first
		if (mVideosList.size() > 1) {

			// Example: with five videos and position 2, subOne holds items 2–4 and subTwo items
			// 0–1, so the new list is 2,3,4,0,1. Both sublists are copied into a fresh list before
			// the field is replaced.
			List<Track> subOne = mVideosList.subList(mPosition,
					mVideosList.size());
			List<Track> subTwo = mVideosList.subList(0, mPosition);

			mVideosList = new ArrayList<Track>();
			mVideosList.addAll(subOne);
			mVideosList.addAll(subTwo);
		}

		// The chosen video is now first, and the strip adapter is built from the rotated list, so
		// strip positions equal list indices.
		mPosition = 0;

		setContentView(R.layout.activity_video_player);

		videoSurface = (SurfaceView) findViewById(R.id.videoSurface);

		mHorListView = (HorizontalListView) findViewById(R.id.hlv);
		mAdapter = new TracksListVideoAdapter(this, mVideosList);
		mHorListView.setAdapter(mAdapter);

		mHorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				mPosition = position;
				mCurrentTrack = mVideosList.get(mPosition);
				stopPlay();
				initPlayer(mCurrentTrack);

				// hide playlist
				mHorListView.setVisibility(View.GONE);

				// update adapter
				updateAdapter();

			}
		});

		mHorListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Track item = mVideosList.get(position);
				showMenu(item);
				return true;
			}
		});

		mVideoHolder = videoSurface.getHolder();

		mVideoHolder.addCallback(this);

		// Only the track is chosen here; playback waits until surfaceCreated provides a display.
		mCurrentTrack = mVideosList.get(mPosition);

		mMediaPlayer = new MediaPlayer();

		// Turn next video
		if (BaseActivity.isSwitchNextVideo) {
			// The choice is made once at creation; while looping is on, MediaPlayer does not
			// report completion, so repeat suspends auto-advance.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (!isOnStop)
						nextTrack();
				}
			});
		}
	}

	private void updateAdapter() {
		// Tells the strip which item to mark as current, then redraws it.
		mAdapter.setPosition(mPosition);
		mAdapter.notifyDataSetChanged();
	}

	private void initScreenWH() {
		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		mScreenW = size.y;
		mScreenH = size.x;
	}

	@Override
	public void onBackPressed() {
		// Back first hides the controller and strip, then the strip alone, and only when neither
		// is showing does it leave, showing the ad if one has loaded.
		if (mController != null && mController.isShowing()) {
			mController.hide();
			mHorListView.setVisibility(View.GONE);
		}

		else if (mHorListView.getVisibility() == View.VISIBLE) {
			mHorListView.setVisibility(View.GONE);
		}

		else {

			if (interstitialAd != null) {
				if (interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				} else {
					super.onBackPressed();
					this.finish();
				}
			} else {
				super.onBackPressed();
				this.finish();
			}

		}
	}

	private void initOrientation(Track currentTrack) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The album id is read as "width_height": "1920_1080" requests landscape and
			// "720_1280" portrait. Equal sides or a non-positive side leave the orientation as it
			// is, a malformed value falls back to landscape, and an empty value or API below 16
			// gets portrait.
			String wh = currentTrack.getAlbumId();
			if (!TextUtils.isEmpty(wh)) {
				try {
					String[] split = wh.split("_");
					int w = Integer.valueOf(split[0]);
					int h = Integer.valueOf(split[1]);

					if (w > 0 && h > 0) {
						if (w > h)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						else if (h > w)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void initPlayer(Track currentTrack) {
		initOrientation(currentTrack);
		// A new controller is built for each track; onPrepared attaches it to this activity.
		mController = new VideoControllerView(VideoPlayerActivity.this,
				currentTrack);

		try {
			String path = currentTrack.getPath();

			if (!TextUtils.isEmpty(path)) {
				File f = new File(path);

				// A missing file closes the whole player instead of moving on to the next track.
				if (f == null || !f.exists()) {
					Toast.makeText(VideoPlayerActivity.this,
							R.string.file_not_found, Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}

				mMediaPlayer.setDataSource(path);
				// prepare blocks until the file is ready, and the OnPreparedListener set in
				// surfaceCreated handles sizing and starting.
				mMediaPlayer.prepare();
			} else {
				Toast.makeText(VideoPlayerActivity.this,
						R.string.file_not_found, Toast.LENGTH_SHORT).show();
				finish();
				return;

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					VideoPlayerActivity.this,
					getString(R.string.cannot_play_video) + "\n"
							+ mCurrentTrack.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		VideoControllerView lastController = mController;
		if (mController != null) {
			// A touch shows the controller once initPlayer has created one; returning false leaves
			// the event unconsumed.
			mController.show();
		} else if (lastController != null && lastController.isShowing()) {
			lastController.hide();
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Reset returns the player to idle, which setDataSource in initPlayer requires,
			// including when the surface is created again after the activity returns.
			mMediaPlayer.reset();
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (!isOnStop)
				initPlayer(mCurrentTrack);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					VideoPlayerActivity.this,
					getString(R.string.cannot_play_video) + "\n"
							+ mCurrentTrack.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// The controller drives playback through this activity's MediaPlayerControl methods.
		mController.setMediaPlayer(this);
		mController.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));

		// Get the size of the video
		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();
		int orientation = getScreenOrientation();

		ViewGroup.LayoutParams vLP = videoSurface.getLayoutParams();
		// portrait
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Example on a 1080x1920 portrait screen, so mScreenW=1920 and mScreenH=1080: a
			// 2560x1080 video has vidpro 2.37 > screenpro 1.78, so width=1920 and
			// height=(int)(1920/2.37)/1.5=540. A video with vidpro at most screenpro gets width
			// 1080 and height 1920.
			float vidpro = (float) videoWidth / (float) videoHeight;
			float screenpro = (float) mScreenW / (float) mScreenH;

			if (vidpro > screenpro) {
				vLP.width = mScreenW;
				vLP.height = (int) ((int) (mScreenW / vidpro) / 1.5);
			} else {
				vLP.width = mScreenH;
				vLP.height = mScreenW;
			}
		}

		// landscape
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Example on a 1920x1080 landscape screen, so mScreenW=1080 and mScreenH=1920: a
			// 1920x1080 video has ratio 0.5625, 1920 > (int)(1080*0.5625)=607, so the surface
			// becomes 1080x607.
			double aspectRatio = (double) videoHeight / (double) videoWidth;
			int newWidth, newHeight;
			if (this.mScreenH > (int) (mScreenW * aspectRatio)) {
				newWidth = mScreenW;
				newHeight = (int) (mScreenW * aspectRatio);
			} else {
				newWidth = (int) (mScreenH / aspectRatio);
				newHeight = mScreenH;
			}
			vLP.width = newWidth;
			vLP.height = newHeight;
		}

		mMediaPlayer.start();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		// Files are local, so no buffering progress is reported.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public void seekTo(int i) {
		mMediaPlayer.seekTo(i);
	}

	@Override
	public void start() {
		mMediaPlayer.start();
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {

	}

	@Override
	public void setVolume(int progress) {
		// Maps the controller's 0–100 range onto MediaPlayer's 0.0–1.0, applied to both channels;
		// for example, 50 gives 0.5.
		float volume = (float) (progress / 100.0);
		mMediaPlayer.setVolume(volume, volume);
	}

	private void stopPlay() {
		// stop is only valid on a started or paused player, so it is guarded; reset always runs so
		// the player is idle and can accept a new data source.
		if (mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
		mMediaPlayer.reset();
	}

	@Override
	public void nextTrack() {
		// Requests a new ad on each skip. Past the last track the activity closes, leaving
		// mPosition at size.
		if (Brivero_Const.isActive_adMob)
			interstitialAd.loadAd();
		mPosition++;
		if (mPosition < mVideosList.size()) {
			stopPlay();
			mCurrentTrack = mVideosList.get(mPosition);
			initPlayer(mCurrentTrack);
			updateAdapter();
		} else {
			stopPlay();
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		stopPlay();
		// After release the player cannot be used, so this must be the last call on it.
		mMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void prevTrack() {
		if (Brivero_Const.isActive_adMob)
			interstitialAd.loadAd();
		// Moving back from index 0 closes the activity instead of wrapping to the end.
		mPosition--;
		if (mPosition >= 0) {
			stopPlay();
			mCurrentTrack = mVideosList.get(mPosition);
			initPlayer(mCurrentTrack);
			updateAdapter();
		} else {
			stopPlay();
			this.finish();
		}
	}

	@Override
	public void showPlaylist() {
		if (mHorListView.getVisibility() == View.VISIBLE)
			mHorListView.setVisibility(View.GONE);

		else
			mHorListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setRepeat(ImageView v) {
		// Toggles looping on the current player and swaps the button icon to match.
		isRepeat = !isRepeat;
		if (isRepeat) {
			v.setImageResource(R.drawable.menu_repeate_hover);
		}

		else {
			v.setImageResource(R.drawable.menu_nopeate);
		}

		// set repeat
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(isRepeat);
		}

	}

	@Override
	public void showMenu(Track track) {
		// Sets the track's type to "max" before handing it to MenuActivity, marked as coming from
		// the player and not from favorites.
		track.setType("max");
		startActivity(new Intent(this, MenuActivity.class)
				.putExtra(Constant.EXTRA_TRACK, track)
				.putExtra(Constant.EXTRA_IS_FAVORITE, false)
				.putExtra(Constant.EXTRA_IS_FROM_PLAYER, true));
	}

	@Override
	public void rotateScreen(ImageView v) {
		// Flips the requested orientation based on the current configuration, not on the last
		// request.
		int orientation = getScreenOrientation();

		// portait -> landscape
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void toggleScreen(ImageView v) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Get the size of the video
		int videoWidth = mMediaPlayer.getVideoWidth();
		int videoHeight = mMediaPlayer.getVideoHeight();

		int orientation = getScreenOrientation();

		ViewGroup.LayoutParams vLP = videoSurface.getLayoutParams();

		// portrait
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			float vidpro = (float) videoWidth / (float) videoHeight;
			float screenpro = (float) mScreenW / (float) mScreenH;

			if (vidpro > screenpro) {
				vLP.width = mScreenW;
				vLP.height = (int) ((int) (mScreenW / vidpro) / 1.5);
			} else {
				vLP.width = mScreenH;
				vLP.height = mScreenW;
			}
		}

		// landscape
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			double aspectRatio = (double) videoHeight / (double) videoWidth;
			int newWidth, newHeight;
			if (this.mScreenH > (int) (mScreenW * aspectRatio)) {
				newWidth = mScreenW;
				newHeight = (int) (mScreenW * aspectRatio);
			} else {
				newWidth = (int) (mScreenH / aspectRatio);
				newHeight = mScreenH;
			}
			vLP.width = newWidth;
			vLP.height = newHeight;

		}
	}

	private int getScreenOrientation() {
		int orientation = getResources().getConfiguration().orientation;
		return orientation;
	}

	@Override
	public void unzoom() {

	}

	private void zoom(ViewGroup.LayoutParams lp, int w, int h) {

		// Grows the width by h and the height by w only while both still fit in mScreenW and
		// mScreenH, so one call can push past those bounds.
		if (lp.width <= mScreenW && lp.height <= mScreenH) {
			lp.width = lp.width + h;
			lp.height = lp.height + w;
		}

	}

	@Override
	public void zoom() {

	}

	@Override
	public void prevStep() {
		// Seeks 10,000 ms back from the current position; near the start the target is negative
		// and is left to MediaPlayer to handle.
		mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() - 10 * 1000);
	}

	@Override
	public void nextStep() {
		// Seeks 10,000 ms forward; a target past the end is left to MediaPlayer to handle.
		mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + 10 * 1000);
	}
}
