/*
 * Runs the main screen together with the pressure service under Robolectric, with sensor readings
 * pushed in through AppTest helpers. The tests check the text shown per reading under each
 * altitude method and the ongoing notification. They also cover the first recorded reading and
 * chart reload, and the close path that stops the service with no restart. Two more cases are the
 * restart of both services when the guardian is destroyed without a close, and the message shown
 * when no pressure sensor exists.
 */
package org.lk.barometer.service;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.alberen.fishing.AppTest;
import com.alberen.fishing.MainActivity;
import com.alberen.fishing.R;

import java.util.List;

import org.junit.Test;
import org.lk.barometer.entity.Pressure;
import org.lk.barometer.utils.Contanst;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PressureServiceTest extends AppTest {

	private MainActivity start() {
		// The sensor is added before the activity is built; without it the screen shows the
		// warning checked in the last test.
		addPressureSensor();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void eachReadingShowsPressureChangeAndAltitudeAndTheNotification() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Offset 0.5 turns the raw 1012.5 into a shown 1012.00, and the reference 1000 gives a
		// change of +12.00; method 1 computes altitude with getHeight.
		shared.setSubsPressure(0.5f);
		shared.setCZPressure(1000f);
		shared.setHeightMethod(1);
		MainActivity activity = start();
		ServiceController<PressureService> service = startServices();

		sendReading(1012.5f);
		assertEquals("气压：1012.00hPa", text(activity.getWindow().getDecorView(), R.id.text_pressure));
		assertEquals("气压变化：+12.00hPa", text(activity.getWindow().getDecorView(), R.id.text_pre_change));
		assertEquals("海拔：" + Contanst.getHeight(1012f) + "m", text(activity.getWindow().getDecorView(), R.id.text_height));
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The notification shows the raw reading without the offset.
		assertEquals("当前气压:1012.50hPa", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

		shared.setHeightMethod(2);
		// A reference of 1020, above the shown 1012, gives a change of -8.00, and method 2
		// switches altitude to getHeight2.
		shared.setCZPressure(1020f);
		sendReading(1012.5f);
		assertEquals("气压变化：-8.00hPa", text(activity.getWindow().getDecorView(), R.id.text_pre_change));
		assertEquals("海拔：" + Contanst.getHeight2(1012f) + "m", text(activity.getWindow().getDecorView(), R.id.text_height));

		// Method 0 takes altitude from a GPS fix, which is why the location permission and the
		// enabled provider were set up first.
		shared.setHeightMethod(0);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setAltitude(123);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		idle();
		assertEquals("海拔：123m", text(activity.getWindow().getDecorView(), R.id.text_height));
		// Destroying the service must unregister its location listener.
		service.destroy();
		assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void theFirstTickRecordsTheReadingSetsTheBaselineAndReloadsTheChart() throws Exception {
		MainActivity activity = start();
		startServices();
		sendReading(1012.5f);
		// Polls until the reading is stored and the chart's private pressures list has been
		// filled.
		await(() -> helper.selectPressures(0).size() == 1 && !ReflectionHelpers.<List<?>>getField(activity.findViewById(R.id.line), "pressures").isEmpty());
		Pressure recorded = helper.selectPressures(0).get(0);
		assertEquals(1012.5f, recorded.getValue(), 0);
		// A single reading stays in the cache, as file type 1, and also becomes the first pressure
		// and first time.
		assertEquals(1, recorded.getFileType());
		assertEquals(1012.5f, shared.getFirstPressure(), 0);
		assertEquals(recorded.getTime(), shared.getFirstTime());
	}

	@Test
	public void closeFromTheMenuStopsRecordingAndNoRestartFollows() {
		MainActivity activity = start();
		ServiceController<PressureService> service = startServices();
		// The close button is reached through the settings view, so that view is opened first.
		activity.findViewById(R.id.user_setting).performClick();
		idle();
		activity.findViewById(R.id.bt_close).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(shared.isClose());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The static field stpe is cleared and notifications are gone; after the destroy, no
		// service start is queued because close was set.
		assertNull(ReflectionHelpers.getStaticField(PressureService.class, "stpe"));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		service.destroy();
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aServiceDestroyedWithoutACloseStartsBothAgain() {
		// Destroying the guardian alone, with close never set, queues a start of the pressure
		// service and then one of the guardian.
		Robolectric.buildService(GuardianService.class).create().destroy();
		idle();
		assertEquals(PressureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(GuardianService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withoutAPressureSensorTheScreenSaysSo() {
		Robolectric.buildActivity(MainActivity.class).setup();
		startServices();
		assertEquals("你的手机没有气压传感器，暂时无法使用该软件！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
