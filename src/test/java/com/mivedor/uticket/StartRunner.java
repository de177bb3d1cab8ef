/*
 * Boots the app from its launcher screen under Robolectric with native graphics, waits until the
 * app reaches the login screen by itself, then prints that screen's texts and renders its decor
 * view into a PNG file. The AppRun object carries the whole run, and its calls come in order:
 * launch, follow, settle, then close at the end.
 */
package com.mivedor.uticket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivedor.uticket.ui.act.ActIntro;
import com.mivedor.uticket.ui.act.login.ActLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the server stand-in, then the app (MyApp) and its launcher
 * ActIntro under Robolectric, follows what the app does by itself, prints the texts of the screen
 * that shows and writes it as target/start-screen.png. It proves the start; the screens have tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
	@Test
	public void start() throws Exception {
		AppRun run = new AppRun();
		run.launch(ActIntro.class, null);
		Activity screen = run.follow(ActLogin.class);
		run.settle(500);
		View root = screen.getWindow().getDecorView();
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
		for (String t : AppRun.texts(root))
			System.out.println(t);
		// Math.max keeps the bitmap at least 1×1 pixel, because createBitmap refuses a zero width
		// or height, which a view that was never laid out would report.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
		run.close();
	}
}
