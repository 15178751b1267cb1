package com.alberen.fishing;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.lk.barometer.dataio.DatabaseHelper;
import org.lk.barometer.dataio.SharedUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts with a new application, so the shared instances
 * that the app keeps in static fields are dropped before and after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void dropSharedInstances() {
		ReflectionHelpers.setStaticField(SharedUtil.class, "sharedUtil", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "helper", null);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void closeDatabase() {
		DatabaseHelper.newDatabaseHelper(app).close();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
