/*
 * Wraps two private preference stores behind one process-wide instance: "setting" holds user
 * choices (height, height method, recording interval, chart span and a stored pressure), and
 * "last_insert" holds the recording state that the pressure service reads and writes around each
 * stored reading. Every setter commits at once, so a get right after a set sees the new value.
 * When a key is absent, the getters return a default, usually 0. The two CZ getters go one step
 * further and fall back to the first-start values. Callers get the instance through newShared,
 * since the constructor is private.
 */
package org.lk.barometer.dataio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {
    /**
     * Both stores are opened once, in the constructor, and are kept for the life of the instance.
     */
    private SharedPreferences setting, last_insert;
    /**
     * Created lazily and shared by every caller in the process.
     */
    private static SharedUtil sharedUtil;

    private SharedUtil(Context applicationContext) {
        setting = applicationContext.getSharedPreferences("setting", Activity.MODE_PRIVATE);
        last_insert = applicationContext.getSharedPreferences("last_insert", Activity.MODE_PRIVATE);
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists. The
     * inner test, under the class lock, keeps two threads that both saw null from each building
     * one. Only the first caller's context opens the stores; contexts passed on later calls are
     * ignored.
     */
    public static SharedUtil newShared(Context applicationContext) {
        if (sharedUtil == null) {
            synchronized (SharedUtil.class) {
                if (sharedUtil == null)
                    sharedUtil = new SharedUtil(applicationContext);
            }
        }
        return sharedUtil;
    }

    //上次插入的时刻
    public void setLastTime(long time) {
        last_insert.edit().putLong("last_insert_time", time).commit();
    }

    //上次的气压
    public void setLastPressure(float pressure) {
        last_insert.edit().putFloat("last_insert_pressure", pressure).commit();
    }

    //上次的海拔
    public void setLastAltitude(float altitude) {
        last_insert.edit().putFloat("last_insert_altitude", altitude).commit();
    }

    //是否上次已经插入
    public void setLastInsert(boolean isLast) {
        last_insert.edit().putBoolean("islast", isLast).commit();
    }

    /**
     * Returns false when the flag was never written.
     */
    public boolean isLast() {
        return last_insert.getBoolean("islast", false);
    }

    //获取最后一次插入时间
    public long getLastTime() {
        // A value of 0 means no insert has been recorded yet. PressureService reads 0 as a reason
        // to schedule the first insert almost at once.
        return last_insert.getLong("last_insert_time", 0);
    }

    //第一次启动时的气压
    public float getFirstPressure() {
        return last_insert.getFloat("first_pressure", 0);
    }

    //第一次启动时的气压
    public void setFirstPressure(float pressure) {
        last_insert.edit().putFloat("first_pressure", pressure).commit();
    }

    //第一次启动时的时间
    public long getFirstTime() {
        return last_insert.getLong("first_time", 0);
    }

    //第一次启动时的时间
    public void setFirstTime(long first_time) {
        last_insert.edit().putLong("first_time", first_time).commit();
    }

    /**
     * A stored 0 counts as unset and falls back to the first-start pressure. For example, with
     * cz_pressure never written and first_pressure at 1013.2, this returns 1013.2. A reference of
     * exactly 0 can therefore never be returned from its own key.
     */
    public float getCZPressure() {
        float cz = last_insert.getFloat("cz_pressure", 0);
        if (cz == 0)
            cz = getFirstPressure();
        return cz;
    }

    //创建折线图时的气压
    public void setCZPressure(float pressure) {
        last_insert.edit().putFloat("cz_pressure", pressure).commit();
    }

    /**
     * Uses the same fallback as getCZPressure: a cz_time of 0 yields first_time.
     */
    public long getCZTime() {
        long cz = last_insert.getLong("cz_time", 0);
        if (cz == 0)
            cz = getFirstTime();
        return cz;
    }

    //创建折线图的时刻
    public void setCZTime(long time) {
        last_insert.edit().putLong("cz_time", time).commit();
    }

    //上次的气压
    public float getLastPressure() {
        return last_insert.getFloat("last_insert_pressure", 0);
    }

    //上次的海拔
    public float getLastAltitude() {
        return last_insert.getFloat("last_insert_altitude", 0);
    }

    /**
     * True only after a close was requested. Both services and the restart receiver check this
     * flag before asking for or doing a restart.
     */
    public boolean isClose() {
        return last_insert.getBoolean("is_close", false);
    }

    public void setClose(boolean close) {
        last_insert.edit().putBoolean("is_close", close).commit();
    }


    /**
     * Defaults differ per key: 0 here and for the method and positions, 1 for jiange and 12 for
     * xianshi.
     */
    public int getHeight() {
        return setting.getInt("height", 0);
    }

    public int getHeightMethod() {
        return setting.getInt("height_method", 0);
    }

    /**
     * Returns the mapped value written by setJiange, not the selector position; that position is
     * kept separately under jiange_position.
     */
    public int getJiange() {
        return setting.getInt("jiange", 1);
    }

    public int getXianshi() {
        return setting.getInt("xianshi", 12);
    }

    public int getJiangePosition() {
        return setting.getInt("jiange_position", 0);
    }

    public int getXinashiPosition() {
        return setting.getInt("xianshi_position", 0);
    }

    /**
     * Returns 0 until setSubsPressure has stored a value.
     */
    public float getSubsPressure() {
        return setting.getFloat("subs_pressure", 0);
    }

    public void setSubsPressure(float subsPressure) {
        SharedPreferences.Editor editor = setting.edit();
        editor.putFloat("subs_pressure", subsPressure);
        editor.commit();
    }

    public void setHeight(int height) {
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("height", height);
        editor.commit();

    }

    public void setHeightMethod(int type) {
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("height_method", type);
        editor.commit();
    }

    //记录间隔，单位：分钟
    public void setJiange(int position) {
        // Maps a position index to a number of minutes: 0→1, 1→5, 2→10, 3→30, 4→60. Any other
        // index, negative ones included, stores 1, and the raw position is still saved as given.
        // For example, position 3 writes jiange=30 and jiange_position=3.
        int time;
        switch (position) {
            case 0:
                time = 1;
                break;
            case 1:
                time = 5;
                break;
            case 2:
                time = 10;
                break;
            case 3:
                time = 30;
                break;
            case 4:
                time = 60;
                break;
            default:
                time = 1;
                break;
        }
        // Both keys go through one editor and one commit, so the value and its position are
        // written together.
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("jiange", time);
        editor.putInt("jiange_position", position);
        editor.commit();

    }

    //图表显示时长，单位：小时
    public void setXianshi(int position) {
        // Maps a position index to a number of hours: 0→12, 1→24, 2→48, 3→76. Any other index
        // stores 12, and the position itself is stored unchanged.
        int hour;
        switch (position) {
            case 0:
                hour = 12;
                break;
            case 1:
                hour = 24;
                break;
            case 2:
                hour = 48;
                break;
            case 3:
                hour = 76;
                break;
            default:
                hour = 12;
                break;
        }
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("xianshi", hour);
        editor.putInt("xianshi_position", position);
        editor.commit();

    }
}
