package com.alberen.fishing;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.lk.barometer.dataio.DatabaseHelper;
import org.lk.barometer.dataio.SharedUtil;
import org.lk.barometer.entity.Pressure;
import org.lk.barometer.service.GuardianService;
import org.lk.barometer.service.PressureService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Each test has a new application, so the shared instances that the app
 * keeps in static fields are dropped before it, and the recording ticks stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** A minute-aligned time in the past, 2024-01-02 00:00 UTC. */
	protected static final long T0 = 1704153600000L;

	protected Application app;
	protected SharedUtil shared;
	protected DatabaseHelper helper;
	protected Sensor sensor;

	@Before
	public void dropSharedInstances() {
		ReflectionHelpers.setStaticField(SharedUtil.class, "sharedUtil", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "helper", null);
		app = RuntimeEnvironment.getApplication();
		shared = SharedUtil.newShared(app);
		helper = DatabaseHelper.newDatabaseHelper(app);
	}

	@After
	public void stopRecording() {
		ScheduledThreadPoolExecutor ticks = ReflectionHelpers.getStaticField(PressureService.class, "stpe");
		if (ticks != null)
			ticks.shutdownNow();
		DatabaseHelper.newDatabaseHelper(app).close();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work that other threads post. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 50 && !condition.call(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(condition.call());
	}

	protected void addPressureSensor() {
		sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(sensor);
	}

	protected void sendReading(float hPa) {
		shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { hPa }).build());
		idle();
	}

	/**
	 * The host's part: Robolectric only records startService, so the services that the app
	 * started are built here.
	 */
	protected ServiceController<PressureService> startServices() {
		Intent pressure = shadowOf(app).getNextStartedService();
		Intent guardian = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GuardianService.class, guardian).create().startCommand(0, 1);
		ServiceController<PressureService> service = Robolectric.buildService(PressureService.class, pressure).create();
		service.startCommand(0, 1);
		idle();
		return service;
	}

	/** Stores readings a minute apart from the given time, as the service does. */
	protected void record(long from, float... values) {
		for (int i = 0; i < values.length; i++)
			helper.insert(new Pressure(from + i * 60000L, values[i], 10f));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
