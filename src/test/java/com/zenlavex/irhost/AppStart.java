package com.zenlavex.irhost;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's host (README): does the phone's part, starts the app as the launcher does
 * twice (a first start, then a later one), follows the screens it opens for a few seconds, prints
 * the shown screen's texts and writes a screenshot of each to target/.
 * Not a test: run it with mvn test -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		for (int run = 1; run <= 2; run++) {
			phone.launch();
			Activity shown = phone.run(4000);
			System.out.println("== start " + run + ": " + shown.getClass().getSimpleName());
			for (String text : Phone.texts(shown.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
			File png = new File("target/start-" + run + ".png");
			Phone.screenshot(shown, png);
			System.out.println("  screenshot: " + png.getAbsolutePath());
		}
	}
}
