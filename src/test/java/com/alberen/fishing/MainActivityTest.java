/*
 * Drives MainActivity through Robolectric: each test builds a fresh activity, opens the settings
 * menu by clicking its icon, picks items, and checks the started activities, the dialogs and the
 * stored data. The helpers open the menu and click one item, idling the main looper after each
 * click so the fragment transactions have run.
 */
package com.alberen.fishing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alberen.fishing.barometer.activity.TableActivity;
import com.alberen.fishing.barometer.fragment.PressureFragment;
import com.alberen.fishing.barometer.fragment.SettingFragment;

import java.util.List;

import org.junit.Test;
import org.lk.barometer.service.GuardianService;
import org.lk.barometer.service.PressureService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Fragment menu(MainActivity activity) {
		// This is null while the menu is closed, so the tests use it to see whether the menu
		// fragment is showing.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fm_setting);
	}

	private static void pick(MainActivity activity, int item) {
		activity.findViewById(R.id.user_setting).performClick();
		idle();
		activity.findViewById(item).performClick();
		idle();
	}

	@Test
	public void startShowsThePressureScreenAndStartsBothServices() {
		MainActivity activity = start();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof PressureFragment);
		assertNotNull(activity.findViewById(R.id.line));
		// Robolectric records started services in order, and the pressure service is started
		// before the guardian service.
		assertEquals(PressureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(GuardianService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void settingsIconSlidesTheMenuInAndOutAndPickingAnItemClosesIt() {
		MainActivity activity = start();
		activity.findViewById(R.id.user_setting).performClick();
		idle();
		assertTrue(menu(activity) instanceof SettingFragment);
		activity.findViewById(R.id.user_setting).performClick();
		idle();
		// A second click on the icon removes the menu fragment again.
		assertNull(menu(activity));

		pick(activity, R.id.bt_table);
		// Picking an item closes the menu as well as opening the item's screen with the left
		// slide-in animation.
		assertNull(menu(activity));
		assertEquals(TableActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.from_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void aboutOpensFromTheMenuAndItsReturnImageClosesIt() {
		MainActivity activity = start();
		pick(activity, R.id.bt_about);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is used to build the About screen, since Robolectric only records
		// the start.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		about.findViewById(R.id.about_return).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void clearHistoryAsksAndOnConfirmRemovesTheRecordsAndTheReference() {
		// Three readings a minute apart from T0, with the reference set to the last one at T0 +
		// 120000.
		record(T0, 1010f, 1010.1f, 1010.2f);
		shared.setFirstPressure(1010f);
		shared.setFirstTime(T0);
		shared.setCZPressure(1010.2f);
		shared.setCZTime(T0 + 120000);
		MainActivity activity = start();

		pick(activity, R.id.bt_clear);
		// The negative button cancels, so the three records and the reference pressure are kept.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, helper.selectPressures(0).size());
		assertEquals(1010.2f, shared.getCZPressure(), 0);

		pick(activity, R.id.bt_clear);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你将清除所有历史记录，清除后将无法恢复！", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(helper.selectPressures(0).isEmpty());
		// Confirming also deletes the cache file and resets the reference to 0, and the pressure
		// line view's drawn list, read by reflection, ends up empty.
		assertFalse(app.getFileStreamPath("cache_barometer").exists());
		assertEquals(0, shared.getCZPressure(), 0);
		assertEquals(0, shared.getCZTime());
		List<?> drawn = ReflectionHelpers.getField(activity.findViewById(R.id.line), "pressures");
		assertTrue(drawn.isEmpty());
	}

	@Test
	public void cameraIconOpensTheCameraScreen() {
		MainActivity activity = start();
		activity.findViewById(R.id.camera).performClick();
		assertEquals("com.alberen.fishing.camera.CameraActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
