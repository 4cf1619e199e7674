/*
 * Starts the app in Robolectric as the launcher would, after filling the media provider from the
 * folder named by -Dvideos, which defaults to "videos". It lets the app settle for about one
 * second, prints the titles shown in the first screen's grid, and saves the screen as a PNG to the
 * path in -Dscreenshot. NATIVE graphics mode is set so that drawing the view produces real pixels.
 */
package brivero.max.player;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the app started in Robolectric as Android starts it, the media
 * provider stand-in filled from the folder named by -Dvideos; prints the titles of the first screen
 * and writes a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A relative path is resolved against the working directory.
		File folder = new File(System.getProperty("videos", "videos"));
		System.out.println("Videos found in " + folder.getAbsolutePath() + ": " + TestMedia.scan(folder));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Fifty rounds of 20 ms looper time plus 20 ms real sleep give about 1 s, so both posted
		// main-thread work and the app's background loading can finish.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		AbsListView grid = (AbsListView) activity.findViewById(R.id.grid);
		System.out.println("The first screen lists:");
		// The null check lets the run go on to the screenshot when the first screen has no grid.
		for (int i = 0; grid != null && i < grid.getCount(); i++) {
			Cursor cursor = (Cursor) grid.getItemAtPosition(i);
			System.out.println("  " + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap throws for a zero width or height, so this relies on the decor view having
		// been laid out during setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screenshot", "target/first-screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png);
	}
}
