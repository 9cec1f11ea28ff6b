/*
 * Launches the app through AppHarness on a 360x640 dp xhdpi screen with native graphics. It waits
 * until 2 s pass with nothing busy, then prints the action bar title and the shown texts. Last, it
 * draws the decor view into an ARGB bitmap and writes it as a PNG under target.
 */
package com.dalsanex.boxtop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, prints the texts the main screen shows and saves a screenshot as
 * target/screenshot.png. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppHarness.launch();
		// The condition never holds, so this waits for 2 s of quiet, longer than the 400 ms that
		// launch uses, giving late work more time.
		AppHarness.waitFor(() -> false, 2000);
		View root = activity.getWindow().getDecorView().getRootView();
		System.out.println("---- screen: " + activity.getSupportActionBar().getTitle());
		for (String text : AppHarness.texts(root)) {
			System.out.println(text);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or the stream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- screenshot: target/screenshot.png");
		// Stopped here because no teardown method does it.
		AppHarness.stopServer();
	}
}
