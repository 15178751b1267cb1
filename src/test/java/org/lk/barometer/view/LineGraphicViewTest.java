/*
 * Builds the main screen over forty readings a minute apart that end at a local midnight, draws
 * the chart once onto a bitmap, and checks its private fields by reflection. Points, extremes and
 * average come from the recorded values. A one-finger drag sets the scroll offset and the date
 * label. A pinch or the plus and minus buttons move the interval position, which thins the points.
 */
package org.lk.barometer.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.alberen.fishing.AppTest;
import com.alberen.fishing.MainActivity;
import com.alberen.fishing.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.lk.barometer.entity.Pressure;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

public class LineGraphicViewTest extends AppTest {
	private MainActivity activity;
	private LineGraphicView line;

	/** A local midnight within the readings, so the chart spans two dates. */
	private long midnight;

	@Before
	public void showFortyRecordedMinutes() {
		// Finds the start of the day holding T0 plus one day, in the default time zone, by zeroing
		// every field below the day.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(T0 + 86400000L);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		midnight = day.getTimeInMillis();
		float[] values = new float[40];
		for (int i = 0; i < values.length; i++)
			values[i] = 1010f + i * 0.02f;
		// Starting 39 minutes before midnight makes the last of the forty readings fall exactly on
		// it.
		record(midnight - 39 * 60000L, values);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		line = (LineGraphicView) activity.findViewById(R.id.line);
		// Draws once onto an offscreen bitmap of the view's size before each test.
		line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private int points() {
		return ReflectionHelpers.<List<?>>getField(line, "datas").size();
	}

	/**
	 * Sends one event with one pointer per x, all at y 100, then idles so queued work runs before
	 * the asserts.
	 */
	private void touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		line.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	@Test
	public void theChartShowsTheRecordsWithMinMaxAndAverage() {
		assertEquals(40, points());
		assertEquals(1010f, (float) ReflectionHelpers.getField(line, "minPres"), 0);
		assertEquals(1010.78f, (float) ReflectionHelpers.getField(line, "maxPres"), 0.001);
		assertEquals(1010.39f, (float) ReflectionHelpers.getField(line, "ave"), 0.001);
	}

	@Test
	public void aDragScrollsTheChartAndShowsTheDateOfItsFirstLabel() {
		touch(MotionEvent.ACTION_DOWN, 200);
		touch(MotionEvent.ACTION_MOVE, 50);
		touch(MotionEvent.ACTION_UP, 50);
		// Moving from x 200 to x 50 scrolls the chart by 150.
		assertEquals(150f, (float) ReflectionHelpers.getField(line, "moveX"), 0);
		// Newest first: the first label drawn is midnight's, those after it the day before.
		assertEquals(Pressure.sdf2.format(midnight), text(activity.getWindow().getDecorView(), R.id.test_time));
	}

	@Test
	public void aPinchChangesTheInterval() {
		// Two fingers 300 apart squeezed onto x 150 step the interval from position 0 to 1 (5
		// minutes), leaving 8 of the 40 points. Spreading them 300 apart again returns to position
		// 0 and all 40.
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_POINTER_2_DOWN, 10, 310);
		touch(MotionEvent.ACTION_MOVE, 150, 150);
		assertEquals(1, shared.getJiangePosition());
		assertEquals(8, points());
		touch(MotionEvent.ACTION_MOVE, 0, 300);
		assertEquals(0, shared.getJiangePosition());
		assertEquals(40, points());
	}

	@Test
	public void plusAndMinusStepTheIntervalWithinItsList() {
		View plus = activity.findViewById(R.id.jia);
		View minus = activity.findViewById(R.id.jian);
		// Minus at position 0 stays at 0, and plus then steps to 1.
		minus.performClick();
		assertEquals(0, shared.getJiangePosition());
		plus.performClick();
		assertEquals(1, shared.getJiangePosition());
		assertEquals(8, points());
		// Four more presses stop at position 4 (60 minutes), leaving one point; one minus goes
		// back to 30 minutes and two points.
		for (int i = 0; i < 4; i++)
			plus.performClick();
		assertEquals(4, shared.getJiangePosition());
		assertEquals(1, points());
		minus.performClick();
		assertEquals(3, shared.getJiangePosition());
		assertEquals(2, points());
	}
}
