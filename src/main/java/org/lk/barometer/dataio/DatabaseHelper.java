/*
 * Stores pressure readings in two places. New readings are appended to a private tab-separated
 * cache file, and once the file passes 1024 bytes its entries are copied into the pressure_history
 * SQLite table and the file is deleted. Reads merge both sources, marking cached entries with
 * fileType 1 and table rows with fileType 0, and subtract an offset taken from SharedUtil from the
 * values they return. newDatabaseHelper makes one shared instance; close and deleteDababase drop
 * it, so the next call builds a fresh one. Deletions broadcast an update action so that receivers
 * can reload.
 */
package org.lk.barometer.dataio;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.lk.barometer.entity.Pressure;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper helper;
	private SQLiteDatabase rd, wd;
	public static final String DB_NAME = "pressure.db";
	private static final String CACHE_FILE_PATH = "cache_barometer";

	private static final String HISTORY_TABLE_NAME = "pressure_history";

	private static final String ID = "id";
	private static final String MINUTE = "minute";
	private static final String TIME = "time";
	private static final String PRESSURE = "pressure";
	private static final String ALTITUDE = "altitude";
	private static final int VERSION = 1;
    private SharedUtil sharedUtil;
	private Context context;
    /**
     * Formats a time as its minute of the hour, which is stored in the minute column and as the
     * first cache field.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("mm");
	private DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * The public factory reaches this constructor. It chains down to the four-argument
	 * constructor, which keeps the context, and then loads SharedUtil.
	 */
	private DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
		sharedUtil = SharedUtil.newShared(context);
	}

	private DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * Creates the instance with a double check under the class lock; the first caller's context is
	 * kept for the life of the instance.
	 */
	public static DatabaseHelper newDatabaseHelper(Context context) {
		if (helper == null) {
			synchronized (DatabaseHelper.class) {
				if (helper == null) {
					helper = new DatabaseHelper(context, DB_NAME);
				}
			}
		}
		return helper;
	}

	public void createTable(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("upgrade a database");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The minute column holds the minute of the hour of time; onUpgrade makes no schema
		// change.
		String sql = "CREATE TABLE "
				+ HISTORY_TABLE_NAME
				+ "(id INTEGER PRIMARY KEY,time long,minute int,pressure float,altitude float)";
		createTable(db, sql);
	}

	private String createString(Pressure pressure) {
		// Each line holds the minute, time, value and altitude separated by tabs, so a reading at
		// minute 7 starts with "7" and then a tab.
		String result = "" + Integer.parseInt(sdf.format(pressure.getTime())) + "\t"+ pressure.getTime() + "\t" + pressure.getValue()
				+ "\t" + pressure.getAltitude() + "\n";
		return result;
	}

	public void insert(Pressure pressure) {
		// Each reading is corrected against the last stored one before it is cached.
		checkAltitude(pressure);
		try {
			FileOutputStream out = context.openFileOutput(CACHE_FILE_PATH,
					Context.MODE_PRIVATE | Context.MODE_APPEND);
			FileInputStream in = context.openFileInput(CACHE_FILE_PATH);
			byte[] b = createString(pressure).getBytes();
			out.write(b);
			// The new line is written before the size check. Once available() reports more than
			// 1024 bytes, every cached entry is moved to the table and the file is removed.
			// Failures are printed and not rethrown.
			if (in.available() > 1024) {
				insertPressures(selectCache());
				context.deleteFile(CACHE_FILE_PATH);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private long insertPressures(List<Pressure> pressures) {
		long result = 0;
		wd = getWritableDatabase();
		// Walks the list from the end, so the newest-first list from selectCache is inserted
		// oldest first. The result is the row id of the last insert, or 0 for an empty list.
		for (int j = pressures.size() - 1; j >= 0; j--) {
			Pressure pressure = pressures.get(j);
			ContentValues values = new ContentValues();
			values.put(MINUTE, Integer.parseInt(sdf.format(pressure.getTime())));
			values.put(TIME, pressure.getTime());
			values.put(PRESSURE, pressure.getValue());
			values.put(ALTITUDE, pressure.getAltitude());
			result = wd.insert(HISTORY_TABLE_NAME, PRESSURE, values);
		}
		if (wd != null) {
			wd.close();
			wd = null;
		}
		Log.e("LOG", "成功插入" + result + "条");
		return result;
	}

	private List<Pressure> selectCache() {
		List<Pressure> pressures = new ArrayList<Pressure>();
		BufferedReader in = null;
		try {

			in = new BufferedReader(new InputStreamReader(
					context.openFileInput(CACHE_FILE_PATH)));
			String data;
			while ((data = in.readLine()) != null) {
				// Fields are split on runs of tabs. Each entry is put at index 0, so the list
				// comes out in reverse file order, newest first.
				String[] strs = data.split("\t+");
				Pressure pressure = new Pressure();
				pressure.setId(Integer.parseInt(strs[0]));
				pressure.setFileType(1);
				pressure.setTime(Long.parseLong(strs[1]));
				pressure.setValue(Float.parseFloat(strs[2]));
				pressure.setAltitude(Float.parseFloat(strs[3]));
				pressures.add(0, pressure);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pressures;
	}

	private Pressure checkAltitude(Pressure pressure) {
		// The first reading only records a baseline. After that, a value of 0 takes the last
		// pressure, and a jump of more than 0.5 from it, such as 1010.0 to 1010.8, replaces both
		// the value and the altitude with the last ones. The result then becomes the new baseline.
		if (!sharedUtil.isLast()) {
			sharedUtil.setLastAltitude(pressure.getAltitude());
			sharedUtil.setLastPressure(pressure.getValue());
			sharedUtil.setLastInsert(true);
		} else {
			if (pressure.getValue() == 0)
				pressure.setValue(sharedUtil.getLastPressure());
			else {
				float subsValue = pressure.getValue()
						- sharedUtil.getLastPressure();
				if (Math.abs(subsValue) > 0.5) {
					pressure.setAltitude(sharedUtil.getLastAltitude());
					pressure.setValue(sharedUtil.getLastPressure());
				}
			}
			sharedUtil.setLastAltitude(pressure.getAltitude());
			sharedUtil.setLastPressure(pressure.getValue());
		}
		return pressure;
	}

	public Pressure selectPressure(long time) {
		Pressure result = null;
		rd = getReadableDatabase();
		String sql = "SELECT time,pressure FROM " + HISTORY_TABLE_NAME
				+ " WHERE time>" + time;
		Cursor cursor = rd.rawQuery(sql, null);
		// Takes the first row the cursor returns among those later than time.
		if (cursor.moveToFirst()) {
			result = new Pressure();
			result.setFileType(0);
			result.setTime(cursor.getLong(0));
			// Table values have getSubsPressure subtracted, as do those found in the cache below.
			result.setValue((cursor.getFloat(1))
					- SharedUtil.newShared(context).getSubsPressure());
		}
		cursor.close();
		if (rd != null) {
			rd.close();
			rd = null;
		}
		if (result == null) {
			List<Pressure> pressures = selectCache();
			// Scans the newest-first cache from its end, so the earliest cached entry later than
			// time is returned.
			for (int index = pressures.size() - 1; index >= 0; index--) {
					Pressure pressure = pressures.get(index);
					if (time < pressure.getTime()) {
						Pressure pressureTop = new Pressure();
						pressureTop.setTime(pressures.get(index).getTime());
						pressureTop.setValue(pressures.get(index).getValue()
								- SharedUtil.newShared(context).getSubsPressure());
						result = pressureTop;
						break;
					}
			}
		}
		return result;
	}

	public List<Pressure> selectPressures(int sum) {
		rd = getReadableDatabase();
		Pressure result = null;
		List<Pressure> pressures = new ArrayList<Pressure>();
		String sql = "SELECT id,time,pressure,altitude FROM "
				+ HISTORY_TABLE_NAME + " order by time desc";
		Cursor cursor = rd.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			result = new Pressure();
			result.setFileType(0);
			result.setId(cursor.getInt(0));
			result.setTime(cursor.getLong(1));
			result.setValue((cursor.getFloat(2))
					- SharedUtil.newShared(context).getSubsPressure());
			result.setAltitude(cursor.getFloat(3));
			pressures.add(result);
			// Rows come newest first and stop at sum rows; a sum of 0 or less reads every row.
			// Cache entries are then put in front, the offset subtracted as well, and are not
			// counted against sum.
			if (pressures.size() == sum)
				break;
		}
		cursor.close();
		if (rd != null) {
			rd.close();
			rd = null;
		}
		List<Pressure> cache = selectCache();
		float subsPressure = sharedUtil.getSubsPressure();
		for (Pressure pressure : cache)
			pressure.setValue(pressure.getValue() - subsPressure);
		// Cache entries, not yet moved to the table, go in front of the table rows.
		pressures.addAll(0, cache);
		return pressures;
	}

	public void deletePressureByTime(long startTime) {
		wd = getWritableDatabase();
		// Only table rows older than startTime are removed; cached entries are kept.
		String sql = "DELETE FROM " + HISTORY_TABLE_NAME + " WHERE time<"
				+ startTime;
		wd.execSQL(sql);
		wd.close();
		Intent intent = new Intent();
		// Receivers of this action are told that the stored history changed.
		intent.setAction("org.lk.barometer.weather.service_update");
		context.sendBroadcast(intent);
	}

	public void deletePressureById(Pressure pressure) {
		Log.e("LOG", pressure.getId() + "," + pressure.getFileType());
		// A cached entry is deleted by rewriting the file without the line whose time field
		// equals its time; the id, a minute of the hour, repeats every hour. The kept lines are
		// written back with the platform line separator.
		if (pressure.getFileType() == 1) {
			try {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(context
								.openFileInput(CACHE_FILE_PATH)));
				String data;
				List<String> lines = new ArrayList<String>();
				while ((data = br.readLine()) != null) {
					String[] strs = data.split("\t+");
					Log.e("LOG", "" + Integer.parseInt(strs[0]));
					if (Long.parseLong(strs[1]) != pressure.getTime())
						lines.add(data);
				}
				br.close();
				Log.e("LOG", lines.toString());
				context.deleteFile(CACHE_FILE_PATH);
				FileOutputStream out = context.openFileOutput(CACHE_FILE_PATH,
						Context.MODE_PRIVATE | Context.MODE_APPEND);
				for (String line : lines) {
					byte[] b = line.getBytes();
					out.write(b);
					out.write((System.getProperty("line.separator")).getBytes());
				}
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Table rows are removed by their primary key.
			wd = getWritableDatabase();
			String sql = "DELETE FROM " + HISTORY_TABLE_NAME + " WHERE id="
					+ pressure.getId();
			wd.execSQL(sql);
			wd.close();
		}
		Intent intent = new Intent();
		intent.setAction("org.lk.barometer.weather.service_update");
		context.sendBroadcast(intent);
	}

	public synchronized void deleteDababase() {
		// Removes the table, the cache and the baseline flag, then closes, which also clears the
		// shared instance.
		context.deleteDatabase(DB_NAME);
		context.deleteFile(CACHE_FILE_PATH);
		SharedUtil.newShared(context).setLastInsert(false);
		SharedUtil.newShared(context).setLastTime(0);
		this.close();
	}
	@Override
	public synchronized void close() {
		// Clearing the static instance makes the next newDatabaseHelper call build a new helper.
		if (null != helper)
			helper = null;
		super.close();
	}
}
