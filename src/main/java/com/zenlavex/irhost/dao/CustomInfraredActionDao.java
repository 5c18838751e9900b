/*
 * Stores and reads the timed steps of a combination key in the customInfraredAction table. Reads
 * go through query, which appends the caller's where clause and always sorts by
 * customInfraredActionIndex. Bulk writes go through save, which puts an optional delete and all
 * inserts into one transaction. Single-row updates and deletes are passed to helper.exec. Lookups
 * and deleteAll select a key's rows by uid, deviceIndex and cmd, while restore selects the rows it
 * replaces by customInfraredIndex.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.CustomInfraredAction;
import com.zenlavex.irhost.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 组合键动作(customInfraredAction表)数据库操作的类。动作的cmd是所属组合键的cmd，
 * command是要执行的红外命令，relay是执行前的延时(秒)。Every method holds DBHelper.LOCK.
 */
public class CustomInfraredActionDao {

	private DBHelper helper;

	public CustomInfraredActionDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 查询所有的组合键动作
	 */
	public List<CustomInfraredAction> selAllCustomInfraredActions() {
		return query("");
	}

	/**
	 * 按动作索引顺序查询一个组合键的动作
	 */
	public List<CustomInfraredAction> selCustomInfrareds(String uid, int deviceIndex, String cmd) {
		// rawQuery binds only strings, so deviceIndex is passed as text. The full statement
		// becomes "select * from customInfraredAction where uid = ? and deviceIndex = ? and cmd =
		// ? order by customInfraredActionIndex".
		return query(" where uid = ? and deviceIndex = ? and cmd = ?", uid, deviceIndex + "", cmd);
	}

	/**
	 * 添加动作
	 */
	public void insCustominfraredAction(CustomInfraredAction action) {
		// Arrays.asList wraps the single action so it takes the same transactional path as a list
		// insert.
		save(null, null, Arrays.asList(action));
	}

	/**
	 * 在一个事务里添加动作
	 */
	public void insCustominfraredActions(List<CustomInfraredAction> actions) {
		save(null, null, actions);
	}

	/**
	 * 用actions替换组合键原有的动作
	 */
	public void restore(String uid, int deviceIndex, int customInfraredIndex, List<CustomInfraredAction> actions) {
		// The delete and the inserts share one transaction, so an exception thrown before the
		// commit also rolls back the delete, and the key keeps its old actions.
		save("delete from customInfraredAction where uid = ? and deviceIndex = ? and customInfraredIndex = ?",
				new Object[] { uid, deviceIndex, customInfraredIndex }, actions);
	}

	/**
	 * 修改动作的命令和延时
	 */
	public void updCustominfraredAction(CustomInfraredAction a) {
		// Matches on uid, deviceIndex and customInfraredActionIndex only. button, cmd and
		// customInfraredIndex keep their stored values.
		helper.exec("update customInfraredAction set command = ?, relay = ? where uid = ? and deviceIndex = ? "
				+ "and customInfraredActionIndex = ?", a.getCommand(), a.getRelay(), a.getUid(),
				a.getDeviceIndex(), a.getCustomInfraredActionIndex());
	}

	/**
	 * 修改动作的延时
	 */
	public void updRelay(String uid, int deviceIndex, int customInfraredIndex, int customInfraredActionIndex, int relay) {
		// Unlike updCustominfraredAction, this also matches on customInfraredIndex.
		helper.exec("update customInfraredAction set relay = ? where uid = ? and deviceIndex = ? and customInfraredIndex = ? "
				+ "and customInfraredActionIndex = ?", relay, uid, deviceIndex, customInfraredIndex, customInfraredActionIndex);
	}

	/**
	 * 删除一个动作
	 */
	public void delCustomInfraredAction(String uid, int deviceIndex, int customInfraredActionIndex) {
		helper.exec("delete from customInfraredAction where uid = ? and deviceIndex = ? and customInfraredActionIndex = ?",
				uid, deviceIndex, customInfraredActionIndex);
	}

	/**
	 * 删除一个组合键的所有动作
	 */
	public void delCustomInfraredActions(String uid, int deviceIndex, String cmd) {
		// Removes every action whose cmd matches, whatever its customInfraredIndex.
		helper.exec("delete from customInfraredAction where uid = ? and deviceIndex = ? and cmd = ?", uid,
				deviceIndex, cmd);
	}

	/** In one transaction: runs delSql (when not null), then inserts the actions. */
	private void save(String delSql, Object[] delArgs, List<CustomInfraredAction> actions) {
		// The lock is held from opening through the whole transaction to closing, so no other call
		// holding DBHelper.LOCK can run between the delete and the inserts.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				try {
					// A null delSql means a plain insert, and delArgs is then unused.
					if (delSql != null) {
						db.execSQL(delSql, delArgs);
					}
					// Rows are inserted as given, with no delete of an existing row with the same
					// indexes first.
					for (CustomInfraredAction a : actions) {
						ContentValues values = new ContentValues();
						values.put("customInfraredActionIndex", a.getCustomInfraredActionIndex());
						values.put("customInfraredIndex", a.getCustomInfraedIndex());
						values.put("deviceIndex", a.getDeviceIndex());
						values.put("button", a.getButton());
						values.put("command", a.getCommand());
						values.put("cmd", a.getCmd());
						values.put("relay", a.getRelay());
						values.put("uid", a.getUid());
						db.insert("customInfraredAction", null, values);
					}
					// Reached only when every statement ran without throwing. Otherwise
					// endTransaction rolls all of them back.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				// The exception is printed and not rethrown, so a caller cannot tell a failed save
				// from a successful one.
				e.printStackTrace();
			} finally {
				// Runs even when getWriteDb threw, in which case db is still null.
				DBHelper.close(db, null);
			}
		}
	}

	/** where is fixed text; the values come in args. */
	private List<CustomInfraredAction> query(String where, String... args) {
		synchronized (DBHelper.LOCK) {
			List<CustomInfraredAction> list = new ArrayList<CustomInfraredAction>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				// With an empty where, as from selAllCustomInfraredActions, the statement is just
				// "select * from customInfraredAction order by customInfraredActionIndex".
				c = db.rawQuery("select * from customInfraredAction" + where + " order by customInfraredActionIndex",
						args);
				while (c.moveToNext()) {
					CustomInfraredAction a = new CustomInfraredAction();
					// Columns are looked up by name, so the table's column order does not matter.
					a.setCustomInfraredActionIndex(c.getInt(c.getColumnIndex("customInfraredActionIndex")));
					a.setCustomInfraedIndex(c.getInt(c.getColumnIndex("customInfraredIndex")));
					a.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
					a.setButton(c.getInt(c.getColumnIndex("button")));
					a.setCommand(c.getString(c.getColumnIndex("command")));
					a.setCmd(c.getString(c.getColumnIndex("cmd")));
					a.setRelay(c.getInt(c.getColumnIndex("relay")));
					a.setUid(c.getString(c.getColumnIndex("uid")));
					list.add(a);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			// Returned even after an exception, holding whatever rows were read before it. An
			// empty list means either no match or a failed read.
			return list;
		}
	}
}
