/*
 * Caches gateway timers in the timing table, one row per uid and timingNo. Every read calls query,
 * sorted by timingNo. The count and the number list are built by loading full rows and reducing
 * them. All writes except the deletes go through insTimings, which in one transaction deletes any
 * row with the same uid and timingNo and then inserts the new one, so insert and update behave
 * alike.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.Timing;
import com.zenlavex.irhost.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 定时(timing表)数据库操作的类，表里是从网关读到或已被网关确认的定时。一个定时由uid和timingNo确定。
 * The table has no cmd or irLen column: cmd reads back as 0 and irLen as the length of ir.
 * Every method holds DBHelper.LOCK.
 */
public class TimingDao {

	private DBHelper helper;

	public TimingDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 网关的定时个数
	 */
	public int queryTimingNum(String uid) {
		// Counts by loading every timer of the gateway as objects, not by a count query.
		return query(" where uid = ?", uid).size();
	}

	/**
	 * 查询设备的定时
	 */
	public List<Timing> queryAllTimings(String uid, int deviceIndex) {
		return query(" where uid = ? and deviceIndex = ?", uid, deviceIndex + "");
	}

	/**
	 * 查询所有的定时
	 */
	public List<Timing> queryAllTiming() {
		return query("");
	}

	/**
	 * 所有已用的定时编号
	 */
	public List<Integer> queryAllTimingNos() {
		List<Integer> timingNos = new ArrayList<Integer>();
		// There is no uid filter, so numbers come from every gateway. The same number appears once
		// per gateway that uses it, in ascending order.
		for (Timing timing : query("")) {
			timingNos.add(timing.getTimingNo());
		}
		return timingNos;
	}

	/**
	 * 查询一个定时，没有时返回null
	 */
	public Timing queryTimingByUidAndTimingNo(String uid, int timingNo) {
		List<Timing> timings = query(" where uid = ? and timingNo = ?", uid, timingNo + "");
		return timings.size() > 0 ? timings.get(0) : null;
	}

	/**
	 * 添加定时，已有的同一uid和编号的定时被替换
	 */
	public void insTiming(Timing timing) {
		insTimings(Arrays.asList(timing));
	}

	/**
	 * 修改定时(以uid和编号为准)
	 */
	public void updTimingByUidAndTimingNo(Timing timing) {
		// This is a full replacement, not a partial update: the row is deleted and reinserted, and
		// every column is rewritten from timing.
		insTimings(Arrays.asList(timing));
	}

	/**
	 * 在一个事务里添加定时，已有的同一uid和编号的定时被替换
	 */
	public void insTimings(List<Timing> timings) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				try {
					for (Timing t : timings) {
						// Because the delete runs per item, a repeated uid and timingNo within one
						// list leaves only the last timer.
						db.execSQL("delete from timing where uid = ? and timingNo = ?",
								new Object[] { t.getUid(), t.getTimingNo() });
						ContentValues values = new ContentValues();
						values.put("timingNo", t.getTimingNo());
						values.put("name", t.getName());
						values.put("value", t.getValue());
						values.put("year", t.getYear());
						values.put("month", t.getMonth());
						values.put("day", t.getDay());
						values.put("hour", t.getHour());
						values.put("minute", t.getMinute());
						values.put("second", t.getSecond());
						values.put("week", t.getWeek());
						values.put("deviceIndex", t.getDeviceIndex());
						values.put("activeFlag", t.getActiveFlag());
						values.put("taskType", t.getTaskType());
						values.put("command", t.getCommand());
						values.put("data", t.getData());
						values.put("ir", t.getIr());
						values.put("rfid", t.getRfid());
						values.put("uid", t.getUid());
						db.insert("timing", null, values);
					}
					// Commits all deletes and inserts of the list together. An exception before
					// this point undoes all of them.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				// The exception is printed and not rethrown, so callers see no failure.
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * 删除网关的一个定时
	 */
	public void delTimingByUid(String uid, int timingNo) {
		helper.exec("delete from timing where uid = ? and timingNo = ?", uid, timingNo);
	}

	/**
	 * 删除网关的所有定时
	 */
	public void delAllTimingsByUid(String uid) {
		// Removes every timer of the gateway, across all its devices.
		helper.exec("delete from timing where uid = ?", uid);
	}

	/** where is fixed text; the values come in args. */
	private List<Timing> query(String where, String... args) {
		synchronized (DBHelper.LOCK) {
			List<Timing> timings = new ArrayList<Timing>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				c = db.rawQuery("select * from timing" + where + " order by timingNo", args);
				while (c.moveToNext()) {
					Timing t = new Timing();
					t.setTimingNo(c.getInt(c.getColumnIndex("timingNo")));
					t.setName(c.getString(c.getColumnIndex("name")));
					t.setValue(c.getInt(c.getColumnIndex("value")));
					t.setYear(c.getInt(c.getColumnIndex("year")));
					t.setMonth(c.getInt(c.getColumnIndex("month")));
					t.setDay(c.getInt(c.getColumnIndex("day")));
					t.setHour(c.getInt(c.getColumnIndex("hour")));
					t.setMinute(c.getInt(c.getColumnIndex("minute")));
					t.setSecond(c.getInt(c.getColumnIndex("second")));
					t.setWeek(c.getInt(c.getColumnIndex("week")));
					t.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
					t.setActiveFlag(c.getInt(c.getColumnIndex("activeFlag")));
					t.setTaskType(c.getInt(c.getColumnIndex("taskType")));
					t.setCommand(c.getString(c.getColumnIndex("command")));
					t.setData(c.getInt(c.getColumnIndex("data")));
					byte[] ir = c.getBlob(c.getColumnIndex("ir"));
					t.setIr(ir);
					// A 24-byte blob gives irLen 24, and a null blob gives 0.
					t.setIrLen(ir == null ? 0 : ir.length);
					t.setRfid(c.getInt(c.getColumnIndex("rfid")));
					t.setUid(c.getString(c.getColumnIndex("uid")));
					timings.add(t);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			// An empty list means either no timers or a failed read.
			return timings;
		}
	}
}
