/*
 * Tracks a version number per gateway uid and table number in the version table. Reads go through
 * query, sorted by tableNo. queryVersion turns a miss into a new Version carrying the requested
 * uid and tableNo, so callers never test for null. insVersions replaces rows by key inside one
 * transaction, while updVersion changes only tableVersion and falls back to an insert when no row
 * matched.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.Version;
import com.zenlavex.irhost.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关各表版本号(version表)数据库操作的类。一条记录由uid和tableNo确定。
 * Every method holds DBHelper.LOCK.
 */
public class VersionDao {

	private DBHelper helper;

	public VersionDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 查询网关某个表的版本；没有记录时返回版本为0的Version(不为null)
	 */
	public Version queryVersion(String uid, int tableNo) {
		List<Version> versions = query(" where uid = ? and tableNo = ?", uid, tableNo + "");
		if (versions.size() > 0) {
			return versions.get(0);
		}
		// The object is not written to the table, and its rfid is not set.
		Version version = new Version();
		version.setUid(uid);
		version.setTableNo(tableNo);
		return version;
	}

	/**
	 * 查询网关所有表的版本
	 */
	public List<Version> queryVerionByUid(String uid) {
		return query(" where uid = ?", uid);
	}

	/**
	 * 查询所有的版本记录
	 */
	public List<Version> queryAllVerion() {
		return query("");
	}

	/**
	 * 在一个事务里添加版本记录，已有的同一uid和表号的记录被替换
	 */
	public void insVersions(List<Version> versions) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				try {
					for (Version v : versions) {
						// A per-item delete means a repeated uid and tableNo within one list
						// leaves only the last version.
						db.execSQL("delete from version where uid = ? and tableNo = ?",
								new Object[] { v.getUid(), v.getTableNo() });
						ContentValues values = new ContentValues();
						values.put("tableNo", v.getTableNo());
						values.put("tableVersion", v.getTableVersion());
						values.put("rfid", v.getRfid());
						values.put("uid", v.getUid());
						db.insert("version", null, values);
					}
					// Commits all deletes and inserts together. An exception before this point
					// undoes all of them.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * 修改网关某个表的版本，没有记录时添加一条
	 */
	public void updVersion(String uid, int tableNo, int tableVersion) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				// No transaction wraps the update and the insert. Callers that hold DBHelper.LOCK
				// still cannot run between them.
				db = helper.getWriteDb();
				ContentValues values = new ContentValues();
				values.put("tableVersion", tableVersion);
				// update returns the number of rows changed, and 0 means no row exists for this
				// uid and tableNo. The same values, already holding tableVersion, then get the key
				// columns added and are inserted.
				if (db.update("version", values, "uid = ? and tableNo = ?", new String[] { uid, tableNo + "" }) == 0) {
					values.put("tableNo", tableNo);
					values.put("uid", uid);
					// rfid is not among the values, so this call gives the new row no rfid.
					db.insert("version", null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/** where is fixed text; the values come in args. */
	private List<Version> query(String where, String... args) {
		synchronized (DBHelper.LOCK) {
			List<Version> versions = new ArrayList<Version>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				c = db.rawQuery("select * from version" + where + " order by tableNo", args);
				while (c.moveToNext()) {
					Version v = new Version();
					v.setTableNo(c.getInt(c.getColumnIndex("tableNo")));
					v.setTableVersion(c.getInt(c.getColumnIndex("tableVersion")));
					v.setRfid(c.getInt(c.getColumnIndex("rfid")));
					v.setUid(c.getString(c.getColumnIndex("uid")));
					versions.add(v);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			// An empty list means either no records or a failed read.
			return versions;
		}
	}
}
