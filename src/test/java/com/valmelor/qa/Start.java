/*
 * Follows the screens until follow() returns null, then lays out the last window at an exact
 * 480×800 and draws it into a bitmap. NATIVE graphics mode makes that draw produce real pixels.
 */
package com.valmelor.qa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.valmelor.qa.Activity.QAHomeActivity;

/**
 * The start runner (README: Start): opens the launcher against the backend stand-in in Robolectric, lets it
 * settle, follows the screen it opens, prints that screen's texts and writes target/start.png of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Activity shown = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		// Each round follows from the newest screen, so a chain of screens is walked to its end.
		for (Activity next = follow(shown); next != null; next = follow(shown)) {
			shown = next;
		}
		View root = shown.getWindow().getDecorView();
		// The window has no display size in Robolectric, so it is measured and laid out explicitly
		// before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// The path is relative to the working directory, and writing fails if its target folder is
		// missing.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + shown.getClass().getName());
		System.out.print(texts(root, new StringBuilder()));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
