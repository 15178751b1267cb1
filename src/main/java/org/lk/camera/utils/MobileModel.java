/*
 * Device manufacturer string and a Samsung value to compare it with.
 */
package org.lk.camera.utils;

import android.os.Build;

public class MobileModel {

	final public static String MODEL = Build.MANUFACTURER;
	
	final public static String SAMSUNG = "samsung";
}
