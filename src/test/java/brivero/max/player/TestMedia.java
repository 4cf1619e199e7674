package brivero.max.player;

import android.content.ContentProviderClient;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.android.providers.media.MediaScanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Videos for the tests: real files, what the host's decoder says of them, and the media provider filled from them */
public class TestMedia {

	/** Writes a video file of the given size and tells the host's decoder its duration and picture size */
	public static File video(File dir, String name, int bytes, int durationMs, int width, int height) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The file is all zero bytes; only its length matters, as the decoder's answers come
			// from the registered metadata.
			out.write(new byte[bytes]);
		}
		String path = file.getAbsolutePath();
		// The metadata is keyed by absolute path, so the app has to open the file by that same
		// path.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
		// The 0 is the player's preparation delay, so prepare completes at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return file;
	}

	/** Registers the media provider stand-in and fills it from the folder, as the device's scanner would */
	public static int scan(File dir) {
		ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		// The provider is registered only when the resolver doesn't already reach a MediaProvider,
		// so repeated scans add to the same one.
		if (client == null || !(client.getLocalContentProvider() instanceof MediaProvider)) {
			Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		}
		return MediaScanner.scan(RuntimeEnvironment.getApplication(), dir);
	}

	/** Runs the main looper until the condition holds: the app does its database work on threads of its own */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock limit of 5 s, so a condition that never holds fails the test instead of
		// hanging it.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Idling first runs callbacks that background threads posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 5 s");
			}
			// The short sleep lets the app's own threads make progress between checks.
			Thread.sleep(10);
		}
	}
}
