/*
 * Runs VideoPlayerActivity under Robolectric on three generated videos and checks list navigation,
 * end-of-video handling, the controller, the playlist strip, lifecycle and a missing file. a.mp4
 * and c.mp4 are 640x360 and b.mp4 is 360x640. setUp registers a create listener, so mPlayer always
 * points at the newest MediaPlayer the activity makes, and every shadow player emulates a device's
 * invalid-state errors. Each test begins with start, which builds the activity from the track list
 * and position extras and then sends surfaceCreated as the host would. The helpers tap the screen
 * to show the controller before finding a view, and idle the main looper after each action so
 * posted work runs before the asserts.
 */
package brivero.max.player.player_video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import brivero.max.player.BaseActivity;
import brivero.max.player.MenuActivity;
import brivero.max.player.R;
import brivero.max.player.TestMedia;
import brivero.max.player.app.MyApp;
import brivero.max.player.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	/**
	 * Holds the generated videos; the rule deletes the folder after each test, so every test
	 * starts from fresh files.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * The list order is the position order sent in EXTRA_VIDEOS: index 0 is a.mp4, 1 is b.mp4, 2
	 * is c.mp4.
	 */
	private ArrayList<Track> mTracks = new ArrayList<>();
	/**
	 * Replaced by the create listener each time a player is made, so after next, prev or a restart
	 * it names the newest player, not the first.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Kept so the lifecycle tests can drive pause, stop, restart and destroy on the activity that
	 * start built.
	 */
	private ActivityController<VideoPlayerActivity> mActivity;

	@Before
	public void setUp() throws Exception {
		// a call in a state that the player does not take fails as on a device
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			mPlayer = player;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		// Two landscape files round a portrait one, so moving from b to c must change the
		// requested orientation.
		addVideo("a.mp4", 640, 360);
		addVideo("b.mp4", 360, 640);
		addVideo("c.mp4", 640, 360);
	}

	private void addVideo(String name, int w, int h) throws Exception {
		File file = TestMedia.video(mFolder.getRoot(), name, 2048, 60000, w, h);
		// as BaseFragment.playVideos fills a track from the media provider's row
		Track track = new Track();
		// The id is the track's index as text, "0" to "2", because it is read before the add.
		track.setId("" + mTracks.size());
		track.setTitle(name);
		track.setPath(file.getAbsolutePath());
		track.setAlbumId(w + "_" + h);
		track.setType("max");
		mTracks.add(track);
	}

	/** Starts the player as a click on the list's row at position does, and lets the host create its surface */
	private VideoPlayerActivity start(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putParcelableArrayListExtra("EXTRA_VIDEOS", mTracks)
				.putExtra("EXTRA_POSITION", position);
		// setup() carries the activity through create, start and resume before any surface exists,
		// so surface(true) is sent afterwards.
		mActivity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		surface(true);
		return mActivity.get();
	}

	/** The host creates or destroys the player's surface */
	private void surface(boolean created) {
		SurfaceView surface = mActivity.get().findViewById(R.id.videoSurface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Every callback registered on the fake holder gets the event, the activity's included;
		// the fake holder does not send them by itself.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			if (created)
				callback.surfaceCreated(holder);
			else
				callback.surfaceDestroyed(holder);
		// Runs whatever the callbacks posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String playing() {
		// Fails unless the newest player is STARTED, so a paused or completed player cannot pass
		// as playing.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mPlayer).getState());
		return source();
	}

	/** The title of the video the player was given */
	private String source() {
		// Paths go through DataSource.toDataSource so they compare in the form the shadow stores;
		// the result is null when no track matches, as when the player was never given a source.
		for (Track track : mTracks)
			if (DataSource.toDataSource(track.getPath()).equals(shadowOf(mPlayer).getDataSource()))
				return track.getTitle();
		return null;
	}

	/** A touch on the screen shows the controller; its view in the anchor */
	private View control(VideoPlayerActivity activity, int id) {
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN at (10, 10), with no ACTION_UP, is the tap that shows the controller;
		// it is sent on every lookup so the controller is showing each time.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		View view = activity.findViewById(R.id.videoSurfaceContainer).findViewById(id);
		assertTrue(view.isShown());
		return view;
	}

	private void click(VideoPlayerActivity activity, int id) {
		// performClick returns false when the view has no click listener, so a button left unwired
		// fails here.
		assertTrue(control(activity, id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a bar as a user does, through its accessibility action */
	private void drag(SeekBar bar, int progress) {
		Bundle args = new Bundle();
		// The progress is passed as a float through the set-progress accessibility action, which
		// reports the change to the bar's listener as coming from the user.
		args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, progress);
		assertTrue(bar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, args));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(VideoPlayerActivity activity, int id) {
		return ((TextView) control(activity, id)).getText().toString();
	}

	@Test
	public void playsFromClickedVideoAndMovesAlongTheList() {
		VideoPlayerActivity activity = start(1);
		// b.mp4 is 360x640, so portrait is requested.
		assertEquals("b.mp4", playing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// From b, next goes to c and then wraps past the end to a; prev then wraps back to c and
		// then to b.
		click(activity, R.id.next);
		assertEquals("c.mp4", playing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		click(activity, R.id.next);
		assertEquals("a.mp4", playing());
		click(activity, R.id.prev);
		assertEquals("c.mp4", playing());
		click(activity, R.id.prev);
		assertEquals("b.mp4", playing());
		assertFalse(activity.isFinishing());
		// A third prev, back at b where the test began, closes the activity instead of playing a.
		click(activity, R.id.prev);
		assertTrue(activity.isFinishing());

		// From c, two nexts wrap to a and then b; the third, which would bring c back, closes the
		// activity.
		activity = start(2);
		click(activity, R.id.next);
		click(activity, R.id.next);
		assertEquals("b.mp4", playing());
		click(activity, R.id.next);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void endOfVideoMovesOnOnlyWhenTheSettingIsOnAndNotRepeating() {
		VideoPlayerActivity activity = start(2);
		assertEquals("c.mp4", playing());
		// Repeat sets looping, so waiting 61 s, past the expected 01:00 length, leaves c playing.
		click(activity, R.id.repeat);
		assertTrue(mPlayer.isLooping());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("c.mp4", playing());
		click(activity, R.id.repeat);
		assertFalse(mPlayer.isLooping());
		// With repeat off, the end of c moves on, wrapping to a.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("a.mp4", playing());

		// With the static switch setting off, the video ends in PLAYBACK_COMPLETED, the player
		// keeps c and the activity stays open.
		BaseActivity.isSwitchNextVideo = false;
		activity = start(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(mPlayer).getState());
		assertEquals("c.mp4", source());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void controlsDriveThePlayer() {
		VideoPlayerActivity activity = start(0);
		assertEquals("01:00", text(activity, R.id.time));
		assertEquals("00:00", text(activity, R.id.time_current));

		click(activity, R.id.pause);
		assertFalse(mPlayer.isPlaying());
		click(activity, R.id.pause);
		assertTrue(mPlayer.isPlaying());

		// 30000 is a position in milliseconds, shown as 00:30; ffwd then adds 10 s to give 00:40,
		// and each rew takes 10 s off, so two give 00:20.
		drag((SeekBar) control(activity, R.id.mediacontroller_progress), 30000);
		assertEquals("00:30", text(activity, R.id.time_current));
		click(activity, R.id.ffwd);
		assertEquals("00:40", text(activity, R.id.time_current));
		click(activity, R.id.rew);
		click(activity, R.id.rew);
		assertEquals("00:20", text(activity, R.id.time_current));

		// 40 on the bar becomes 0.4 on the player (40 / 100) and is stored in MyApp.
		drag((SeekBar) control(activity, R.id.volume), 40);
		assertEquals(0.4f, shadowOf(mPlayer).getLeftVolume(), 0.001f);
		assertEquals(40, MyApp.getInstance().getPlayerVolumeVideo());
		// The next player, made for b.mp4, gets the stored 40, and the bar shows it.
		click(activity, R.id.next);
		assertEquals(40, ((SeekBar) control(activity, R.id.volume)).getProgress());
		assertEquals(0.4f, shadowOf(mPlayer).getLeftVolume(), 0.001f);

		// b.mp4 is portrait; rotate switches the request to landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		click(activity, R.id.rotate);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void playlistStripPlaysAndOpensTheMenu() {
		VideoPlayerActivity activity = start(1);
		View strip = activity.findViewById(R.id.hlv);
		assertFalse(strip.isShown());
		click(activity, R.id.playlist);
		assertTrue(strip.isShown());
		shadowOf(Looper.getMainLooper()).idle();

		// A press held 100 ms past the long-press timeout opens MenuActivity for row 1's track,
		// which here is track 2, c.mp4, while b keeps playing.
		touch(strip, 1, ViewConfiguration.getLongPressTimeout() + 100);
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(mTracks.get(2).getPath(), menu.<Track>getParcelableExtra("EXTRA_TRACK").getPath());
		assertEquals("b.mp4", playing());

		// A press of 0 ms is a tap: it plays the row's track and hides the strip.
		touch(strip, 1, 0);
		assertEquals("c.mp4", playing());
		assertFalse(strip.isShown());
	}

	/** Presses the strip's row at index for the time given and lets go */
	private void touch(View strip, int index, long pressMs) {
		View row = ((ViewGroup) strip).getChildAt(index);
		// getLeft and getTop are relative to the strip, so this is the row's centre in the
		// coordinates the strip's events use.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The time between down and up decides between a tap and a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressMs));
		strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// the strip scrolls to the row by re-posting itself until its time is up: run it frame by frame
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// SystemClock.sleep advances Robolectric's clock by 16 ms instead of blocking, so each
		// re-post sees a frame pass; the cap of 100 stops a strip that never goes idle from
		// hanging the test.
		for (int i = 0; i < 100 && !looper.isIdle(); i++) {
			looper.runOneTask();
			SystemClock.sleep(16);
		}
	}

	@Test
	public void backFromTheHomeScreenPlaysAgain() {
		start(1);
		// Going to the home screen: pause and stop, then the host destroys the surface; coming
		// back recreates it, and b must play again with no toast.
		mActivity.pause().stop();
		surface(false);
		mActivity.restart().start().resume();
		surface(true);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("b.mp4", playing());
	}

	@Test
	public void closingReleasesThePlayer() {
		start(0);
		// Destroying the activity must release the player, which the shadow shows as END.
		mActivity.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayer).getState());
	}

	@Test
	public void missingFileShowsItsToastAndCloses() {
		// b's path points at a file that was never created.
		mTracks.get(1).setPath(new File(mFolder.getRoot(), "gone.mp4").getAbsolutePath());
		VideoPlayerActivity activity = start(1);
		assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// the player, given no video, is only released
		shadowOf(mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		mActivity.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayer).getState());
	}
}
