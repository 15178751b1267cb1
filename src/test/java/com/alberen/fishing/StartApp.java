package com.alberen.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as the README says: mvn -B test -Dtest=StartApp. Robolectric's
 * pressure sensor gives a few readings; the screen's texts are printed and its picture is
 * written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		addPressureSensor();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		startServices();
		for (float reading : new float[] { 1012.5f, 1011.8f, 1010.9f }) {
			sendReading(reading);
			System.out.println("reading " + reading + " hPa");
			if (reading == 1012.5f) {
				// The first recording comes a second after the start and sets the baseline.
				await(() -> shared.getFirstPressure() != 0);
			}
		}
		View screen = activity.getWindow().getDecorView();
		for (int id : new int[] { R.id.text_pressure, R.id.text_pre_change, R.id.text_height, R.id.test_time }) {
			System.out.println(text(screen, id));
		}

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
