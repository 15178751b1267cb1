/*
 * Tests the settings screen: each test stores choices in SharedUtil, opens the screen with the GPS
 * provider on or off, and checks the spinners, the shown pressure, and what saving, cancelling and
 * the edit button store or start. Raw pressure arrives as a broadcast carrying a pressure extra.
 */
package com.alberen.fishing.barometer.activity;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import com.alberen.fishing.AppTest;
import com.alberen.fishing.R;
import com.alberen.fishing.TimeSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {

	private SettingActivity open(boolean gpsOn) {
		// This is set before the activity is built, since the GPS check runs when the screen
		// opens.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		idle();
		return activity;
	}

	private static Spinner spinner(SettingActivity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	private void sendRawPressure(float hPa) {
		app.sendBroadcast(new Intent("org.lk.barometer.weather.service_changed").putExtra("pressure", hPa));
		idle();
	}

	@Test
	public void savingStoresTheChoicesAndTheCalibrationAndAsksForARedraw() {
		shared.setJiange(2);
		shared.setXianshi(1);
		shared.setHeightMethod(2);
		shared.setSubsPressure(1f);
		SettingActivity activity = open(true);
		assertEquals(2, spinner(activity, R.id.spinner_jg).getSelectedItemPosition());
		assertEquals(1, spinner(activity, R.id.spinner_xs).getSelectedItemPosition());
		assertEquals(2, spinner(activity, R.id.spinner_hb).getSelectedItemPosition());

		sendRawPressure(1012f);
		// The shown pressure is the raw reading less the stored SubsPressure value: 1012 - 1 =
		// 1011.00.
		assertEquals("当前气压：1011.00hPa", text(activity.getWindow().getDecorView(), R.id.text_now_pressure));
		spinner(activity, R.id.spinner_jg).setSelection(3);
		spinner(activity, R.id.spinner_xs).setSelection(2);
		spinner(activity, R.id.spinner_hb).setSelection(1);
		((EditText) activity.findViewById(R.id.edit_pressure)).setText("1010.5");
		activity.findViewById(R.id.bt_qd).performClick();

		assertEquals(30, shared.getJiange());
		assertEquals(48, shared.getXianshi());
		assertEquals(1, shared.getHeightMethod());
		// The new SubsPressure is the last raw reading less the entered value: 1012 - 1010.5 =
		// 1.5.
		assertEquals(1.5f, shared.getSubsPressure(), 0.001);
		// Index 0 is the test's own raw-pressure broadcast, so the reset request is the second
		// one.
		assertEquals("org.lk.barometer.weather.service_reset", shadowOf(app).getBroadcastIntents().get(1).getAction());
		assertTrue(activity.isFinishing());
		sendRawPressure(1012f);
		// A later reading is shown with the new value: 1012 - 1.5 = 1010.50.
		assertEquals("当前气压：1010.50hPa", text(activity.getWindow().getDecorView(), R.id.text_now_pressure));
	}

	@Test
	public void cancelReturnANonNumberAndSavingBeforeAReadingChangeNothing() {
		shared.setSubsPressure(1f);
		for (int button : new int[] { R.id.bt_qx, R.id.setting_return, R.id.bt_qd }) {
			SettingActivity activity = open(true);
			spinner(activity, R.id.spinner_jg).setSelection(4);
			((EditText) activity.findViewById(R.id.edit_pressure)).setText("abc");
			activity.findViewById(button).performClick();
			assertTrue(activity.isFinishing());
			assertEquals(1f, shared.getSubsPressure(), 0);
			// Saving may store the chosen spinner position, so the interval is checked only for
			// cancel and return.
			if (button != R.id.bt_qd)
				assertEquals(1, shared.getJiange());
		}
		// With no raw reading received, even a valid number leaves SubsPressure at 1.
		SettingActivity activity = open(true);
		((EditText) activity.findViewById(R.id.edit_pressure)).setText("1010.5");
		activity.findViewById(R.id.bt_qd).performClick();
		assertEquals(1f, shared.getSubsPressure(), 0);
	}

	@Test
	public void theGpsMethodWithGpsOffOpensTheLocationSettings() {
		SettingActivity activity = open(true);
		// With GPS on, opening the screen starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity = open(false);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void editOpensTheReferenceTimeScreen() {
		SettingActivity activity = open(true);
		activity.findViewById(R.id.bt_edit).performClick();
		assertEquals(TimeSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
