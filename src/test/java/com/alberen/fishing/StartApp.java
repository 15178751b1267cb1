package com.alberen.fishing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.lk.barometer.service.GuardianService;
import org.lk.barometer.service.PressureService;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as the README says: mvn -B test -Dtest=StartApp. Robolectric's
 * pressure sensor gives a few readings; the screen's texts are printed and its picture is
 * written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		SensorManager sensorManager = (SensorManager) app.getSystemService(SensorManager.class);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sensorManager).addSensor(sensor);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The host's part: Robolectric only records startService, so the started services are
		// built here.
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(PressureService.class, intent).create().startCommand(0, 1);
		intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GuardianService.class, intent).create().startCommand(0, 1);

		for (float reading : new float[] { 1012.5f, 1011.8f, 1010.9f }) {
			shadowOf(sensorManager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { reading }).build());
			idle();
			System.out.println("reading " + reading + " hPa");
			if (reading == 1012.5f) {
				// The first recording comes a second after the start and sets the baseline.
				Thread.sleep(1500);
				idle();
				Thread.sleep(300);
				idle();
			}
		}
		for (int id : new int[] { R.id.text_pressure, R.id.text_pre_change, R.id.text_height, R.id.test_time }) {
			System.out.println(((TextView) activity.findViewById(id)).getText());
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
