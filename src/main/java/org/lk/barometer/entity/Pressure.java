/*
 * Holds one barometer reading (time in milliseconds, pressure, altitude, a row id and an integer
 * fileType) together with static formatters used for display. setValue and setAltitude round
 * through df to two decimals before storing. The three-argument constructor stores its arguments
 * without rounding. toString shows only the hour and minute and the pressure to two decimals.
 */
package org.lk.barometer.entity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Pressure {
    /**
     * These shared formatters use the default locale and time zone; df always writes a point, so
     * Float.parseFloat reads back what it formats.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
    public static SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd HH:mm");
    /**
     * The pattern prints at least one integer digit and exactly two fraction digits, so 0.5f
     * becomes "0.50".
     */
    public static DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
    private int id;
    private long time;
    private float value;
    private float altitude;//海拔
    private int fileType;


    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public Pressure(){}

    public Pressure(long time, float pressure, float altitude) {
        this.time = time;
        this.value = pressure;
        this.altitude = altitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public float getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public void setValue(float value) {
        // Rounds by way of text: 1013.256f formats as "1013.26", which is then parsed back and
        // stored.
        String news = df.format(value);
        this.value = Float.parseFloat(news);

    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        String news = df.format(altitude);
        this.altitude = Float.parseFloat(news);
    }

    @Override
    public String toString() {
        // The time goes through sdf, so the date is dropped and only HH:mm in the default time
        // zone is shown.
        return "time="+sdf.format(time) + "\tpres=" + df.format(value) + "hPa\n";
    }
}
