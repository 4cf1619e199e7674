/*
 * Controller overlay for the video player. It inflates the control layout, forwards button, seek
 * and volume input to a MediaPlayerControl, and shows the player's position, duration and play
 * state. Callers must give the player through setMediaPlayer before any input or show, since every
 * listener and updateProgress call into it, and then attach the view with setAnchorView. show
 * starts a once-a-second refresh that stops itself when the view is hidden or playback stops.
 */
package brivero.max.player.player_video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import brivero.max.player.R;
import brivero.max.player.app.MyApp;
import brivero.max.player.model.Track;
import brivero.max.player.utils.MyUtils;

/**
 * The player's controls, laid over the anchor view: play/pause, seek, steps, tracks, repeat, playlist, menu, rotate, volume
 */
public class VideoControllerView extends FrameLayout {

	/**
	 * What the controller asks of the player. Positions and durations are in milliseconds, as
	 * updateProgress divides them by 1000 for the time labels.
	 */
	public interface MediaPlayerControl {
		boolean canPause();
		boolean canSeekBackward();
		boolean canSeekForward();
		int getBufferPercentage();
		int getCurrentPosition();
		int getDuration();
		boolean isPlaying();
		void pause();
		void seekTo(int pos);
		void start();
		boolean isFullScreen();
		void toggleFullScreen();
		void setVolume(int progress);
		void nextTrack();
		void prevTrack();
		void showPlaylist();
		void setRepeat(ImageView v);
		void showMenu(Track track);
		void rotateScreen(ImageView v);
		void toggleScreen(ImageView v);
		void unzoom();
		void zoom();
		void prevStep();
		void nextStep();
	}

	private MediaPlayerControl mPlayer;
	private Track mTrack;
	private ViewGroup mAnchor;
	private ImageButton mPauseButton;
	private SeekBar mProgress, mVolume;
	private TextView mCurrentTime, mEndTime;

	// refreshes the time while playing and shown
	private Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			// Not reposted when hidden or paused; show posts it again.
			if (isShown() && mPlayer.isPlaying()) {
				updateProgress();
				postDelayed(this, 1000);
			}
		}
	};

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.pause || id == R.id.rew || id == R.id.ffwd) {
				if (id == R.id.rew)
					mPlayer.prevStep();
				else if (id == R.id.ffwd)
					mPlayer.nextStep();
				else if (mPlayer.isPlaying())
					mPlayer.pause();
				else
					mPlayer.start();
				// After play, pause or a step, the button icon and the times are refreshed and the
				// refresh loop restarts.
				show();
			} else if (id == R.id.prev)
				mPlayer.prevTrack();
			else if (id == R.id.next)
				mPlayer.nextTrack();
			else if (id == R.id.repeat)
				mPlayer.setRepeat((ImageView) v);
			else if (id == R.id.playlist)
				mPlayer.showPlaylist();
			else if (id == R.id.menu)
				mPlayer.showMenu(mTrack);
			else if (id == R.id.rotate)
				mPlayer.rotateScreen((ImageView) v);
		}
	};

	public VideoControllerView(Context context, Track track) {
		super(context);
		mTrack = track;
		LayoutInflater.from(context).inflate(R.layout.media_controller, this);
		// Hidden until show, or until setAnchorView takes over the state of a visible controller.
		setVisibility(GONE);

		for (int id : new int[] { R.id.pause, R.id.rew, R.id.ffwd, R.id.prev, R.id.next,
				R.id.repeat, R.id.playlist, R.id.menu, R.id.rotate })
			findViewById(id).setOnClickListener(mClickListener);

		mPauseButton = (ImageButton) findViewById(R.id.pause);
		mCurrentTime = (TextView) findViewById(R.id.time_current);
		mEndTime = (TextView) findViewById(R.id.time);

		mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags seek. updateProgress sets the progress itself, and without this check
				// each refresh would seek the player to where it already is.
				if (fromUser) {
					mPlayer.seekTo(progress);
					updateProgress();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		mVolume = (SeekBar) findViewById(R.id.volume);
		// Set before the listener is attached, so restoring the saved volume does not call into
		// mPlayer, which is still null here.
		mVolume.setProgress(MyApp.getInstance().getPlayerVolumeVideo());
		mVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mPlayer.setVolume(progress);
				MyApp.getInstance().setPlayerVolumeVideo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		// Applies the slider's volume to the new player at once.
		mPlayer.setVolume(mVolume.getProgress());
	}

	/** Puts the controls over the view, in place of the previous track's, shown if those were */
	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
		// Walks backwards so that removing a child does not shift the indices still to visit.
		for (int i = view.getChildCount() - 1; i >= 0; i--) {
			View old = view.getChildAt(i);
			if (old instanceof VideoControllerView) {
				setVisibility(old.getVisibility());
				view.removeViewAt(i);
			}
		}
		view.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// A controller that inherited VISIBLE is shown again, so its times and its refresh start
		// for the new player.
		if (isShowing())
			show();
	}

	public void show() {
		if (mAnchor == null)
			return;
		setVisibility(VISIBLE);
		updateProgress();
		// Removed first so that repeated calls keep one refresh chain rather than one per call.
		removeCallbacks(mShowProgress);
		postDelayed(mShowProgress, 1000);
	}

	public void hide() {
		setVisibility(GONE);
		removeCallbacks(mShowProgress);
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	private void updateProgress() {
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		mProgress.setMax(duration);
		mProgress.setProgress(position);
		// Times are shown in whole seconds: 83500 ms gives 83 passed to secondsToString.
		mCurrentTime.setText(MyUtils.secondsToString(position / 1000));
		mEndTime.setText(MyUtils.secondsToString(duration / 1000));
		mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}
}
