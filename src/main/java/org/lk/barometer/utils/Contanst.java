/*
 * Holds the broadcast action strings the app uses and converts between pressure and altitude
 * against a sea-level reference of 1013.25.
 */
package org.lk.barometer.utils;

public class Contanst {
	public static final String PRESSURE_SENSOR_HASNOT = "org.lk.barometer.pressure_sensor_has_not";
    public static final String PRESSURE_RESET_TIME = "org.lk.barometer.weather.service_reset_time";
    public static final String PRESSURE_UPDATE = "org.lk.barometer.weather.service_update";
    public static final String PRESSURE_CHANGED = "org.lk.barometer.weather.service_changed";
    public static final String PRESSURE_RESET = "org.lk.barometer.weather.service_reset";
    public static final String ALTITUDE_CHANGED = "org.lk.barometer.altitude_changed";
    public static final String ELITOR_CLOCK = "org.lk.barometer.ELITOR_CLOCK";
    public static final String SERVICE_CLOSE = "org.lk.barometer.SERVICE_CLOSE";
    public static final String DATA_CLEAR = "org.lk.barometer.data.clear";
	public static final String SERVICE_DESTROY = "org.lk.barometer.weather.service_destroy";
	//海平面气压为P0=1013.25hPa He=44330000*[1-(P/P0)^(1/5255)]
	
	public static int getHeight(float p) {
		// At p = 1013.25 the power is 1 and the result is 0; the int cast truncates toward zero.
		return (int)(44330000*(1.0-Math.pow(p/1013.25, 1/5255.0)));
	}
	
	public static int getHeight2(float p) {
		// Logarithmic form with a 7924 scale; e.g. p = 900 gives 7924*ln(1.1258), about 939.
		return (int)(7924*Math.log(1013.25/p));
	}
	
	/**
	 * Inverse of getHeight2 before its truncation: h = 939 gives about 900.
	 */
	public static  float getPressure(float h) {
		return (float)(1013.25/Math.pow(Math.E, h/7924));
	}

	/**
	 * Each argument goes through getPressure, so both are treated as heights.
	 */
	public static float getSubsPressure(float p1,float p2) {
		return getPressure(p1)-getPressure(p2);
	}
	
	/**
	 * Both results are truncated to int before subtracting.
	 */
	public static float getSubsAltitude(float p1,float p2) {
		return getHeight2(p1)-getHeight2(p2);
	}
}
