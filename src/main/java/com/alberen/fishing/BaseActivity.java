package com.alberen.fishing;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens: a support FragmentActivity, so screens can hold support fragments.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Finds a view of the content set by setContentView.
	 */
	protected View generateFindViewById(int id) {
		return findViewById(id);
	}
}
