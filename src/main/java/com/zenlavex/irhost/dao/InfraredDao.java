/*
 * Keeps learned or downloaded infrared codes in the irLearn table, one row per uid, deviceIndex
 * and command. Reads pass through query, sorted by irIndex. queryInfrared returns the first match
 * or null, and isLearned tests that result. insInfrareds deletes any row with the same key before
 * each insert, all inside one transaction. obtainIndex hands out irIndex values through
 * helper.nextIndex.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 学习/下载的红外码(irLearn表)数据库操作的类。一个红外码由uid、设备索引和命令确定。
 * Every method holds DBHelper.LOCK, the same monitor as DeviceDao and GatewayDao.
 */
public class InfraredDao {

	private DBHelper helper;

	public InfraredDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 查询所有的红外码
	 */
	public List<Infrared> queryAllInfrared() {
		return query("");
	}

	/**
	 * 查询设备的所有红外码
	 */
	public List<Infrared> queryInfrareds(String uid, int deviceIndex) {
		// deviceIndex is turned into text because rawQuery binds only strings.
		return query(" where uid = ? and deviceIndex = ?", uid, deviceIndex + "");
	}

	/**
	 * 查询设备某个命令的红外码，没有时返回null
	 */
	public Infrared queryInfrared(String uid, int deviceIndex, String command) {
		List<Infrared> infrareds = query(" where uid = ? and deviceIndex = ? and command = ?",
				uid, deviceIndex + "", command);
		// Every insert in this class first deletes the same key, so when all writes go through it
		// there is at most one row to return.
		return infrareds.size() > 0 ? infrareds.get(0) : null;
	}

	/**
	 * 命令是否已学习
	 */
	public boolean isLearned(String uid, int deviceIndex, String command) {
		// Only the presence of a row is tested. The stored ir bytes and length are not checked.
		return queryInfrared(uid, deviceIndex, command) != null;
	}

	/**
	 * 获取一个可用的红外索引(大于0)
	 */
	public int obtainIndex() {
		return helper.nextIndex("irIndex", "irLearn");
	}

	/**
	 * 添加红外码
	 */
	public void insInfrared(Infrared infrared) {
		insInfrareds(Arrays.asList(infrared));
	}

	/**
	 * 在一个事务里添加红外码，已有的同一uid、设备索引和命令的红外码被替换
	 */
	public void insInfrareds(List<Infrared> infrareds) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				try {
					for (Infrared ir : infrareds) {
						// The delete runs per item, so if the list holds two codes for the same
						// key, the later one is kept.
						db.execSQL("delete from irLearn where uid = ? and deviceIndex = ? and command = ?",
								new Object[] { ir.getUid(), ir.getDeviceIndex(), ir.getCommand() });
						ContentValues values = new ContentValues();
						// irIndex is written as carried by the object. Nothing in this method
						// assigns it.
						values.put("irIndex", ir.getIrIndex());
						values.put("deviceIndex", ir.getDeviceIndex());
						values.put("command", ir.getCommand());
						values.put("length", ir.getLength());
						// ir is stored as a blob. length is a separate column and is not derived
						// from ir here.
						values.put("ir", ir.getIr());
						values.put("rfid", ir.getRfid());
						values.put("turn", ir.getTurn());
						values.put("turnStatus", ir.getTurnStatus());
						values.put("previousStatus", ir.getPreviousStatus());
						values.put("uid", ir.getUid());
						db.insert("irLearn", null, values);
					}
					// Commits the deletes and inserts of the whole list together. An exception
					// before this point undoes all of them.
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
	 * 删除设备某个命令的红外码
	 */
	public void delInfrared(String uid, int deviceIndex, String command) {
		helper.exec("delete from irLearn where uid = ? and deviceIndex = ? and command = ?", uid, deviceIndex, command);
	}

	/** where is fixed text; the values come in args. */
	private List<Infrared> query(String where, String... args) {
		synchronized (DBHelper.LOCK) {
			List<Infrared> infrareds = new ArrayList<Infrared>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				// queryInfrareds, for example, runs "select * from irLearn where uid = ? and
				// deviceIndex = ? order by irIndex".
				c = db.rawQuery("select * from irLearn" + where + " order by irIndex", args);
				while (c.moveToNext()) {
					Infrared ir = new Infrared();
					ir.setIrIndex(c.getInt(c.getColumnIndex("irIndex")));
					ir.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
					ir.setCommand(c.getString(c.getColumnIndex("command")));
					ir.setLength(c.getInt(c.getColumnIndex("length")));
					ir.setIr(c.getBlob(c.getColumnIndex("ir")));
					ir.setRfid(c.getInt(c.getColumnIndex("rfid")));
					ir.setTurn(c.getInt(c.getColumnIndex("turn")));
					ir.setTurnStatus(c.getInt(c.getColumnIndex("turnStatus")));
					ir.setPreviousStatus(c.getInt(c.getColumnIndex("previousStatus")));
					ir.setUid(c.getString(c.getColumnIndex("uid")));
					infrareds.add(ir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			// An empty list means either no rows or a failed read.
			return infrareds;
		}
	}
}
