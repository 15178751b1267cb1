package com.alberen.fishing;

import android.content.Intent;

import com.alberen.fishing.barometer.fragment.PressureFragment;

import org.junit.Test;
import org.lk.barometer.service.GuardianService;
import org.lk.barometer.service.PressureService;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsPressureScreenAndStartsBothServices() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof PressureFragment);
		assertNotNull(activity.findViewById(R.id.line));
		Intent first = shadowOf(app).getNextStartedService();
		Intent second = shadowOf(app).getNextStartedService();
		assertEquals(PressureService.class.getName(), first.getComponent().getClassName());
		assertEquals(GuardianService.class.getName(), second.getComponent().getClassName());
	}
}
