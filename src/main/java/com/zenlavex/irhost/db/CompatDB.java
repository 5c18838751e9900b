/*
 * Backfills the cmd column of customInfrared rows whose cmd is null, deriving each value from the
 * row's deviceType and button through CommandUtil.compatCommand. compatCustomInfrared holds
 * DBHelper.LOCK and one write transaction while it scans those rows. It maps each row through
 * selCustomInfrared and writes the derived value into both the customInfrared row and the
 * customInfraredAction rows with the same uid, deviceIndex, customInfraredIndex and button. Rows
 * for which compatCommand returns null keep their null cmd.
 */
package com.zenlavex.irhost.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.irhost.util.LogUtil;

public class CompatDB {

	private final static String TAG = CompatDB.class.getSimpleName();
	private DBHelper helper;

	public CompatDB(Context context) {
		this.helper = DBHelper.GetInstance(context);
	}

	public void compatCustomInfrared() {

		// Holding the shared lock keeps other DBHelper.LOCK users from opening or closing the
		// database while this cursor and transaction are open.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getWriteDb();
				if (db != null) {
					db.beginTransaction();

					c = db.rawQuery(
							"select * from customInfrared where cmd is null",
							null);
					while (c.moveToNext()) {
						CustomInfrared customInfrared = selCustomInfrared(c);
						LogUtil.d(TAG, "compatCustomInfrared()-customInfrared:" +customInfrared);
						if (customInfrared != null) {
							int button = customInfrared.getButton();
							int deviceType = customInfrared.getDeviceType();
							String compatCmd = CommandUtil.compatCommand(
									deviceType, button);
							// Rows that get a value are also marked with tag 1. A null from
							// compatCommand leaves the row unchanged, so the same row is selected
							// again on the next run.
							if (compatCmd != null
									&& customInfrared.getCmd() == null) {

								String uid = customInfrared.getUid();
								int deviceIndex = customInfrared
										.getDeviceIndex();
								int customInfraredIndex = customInfrared
										.getCustomInfraredIndex();

								// Only uid is bound as a parameter; the two indexes are ints
								// concatenated into the statement text.
								String sql = "update " + "customInfrared"
										+ " set " + "cmd" + " = ?"
										+ " ," + "tag" + " =  1"
										+ " where " + "uid" + " = ?"
										+ " and " + "deviceIndex" + " = "
										+ deviceIndex + " and "
										+ "customInfraredIndex" + " = "
										+ customInfraredIndex;
								db.execSQL(sql, new Object[] { compatCmd, uid });

								// Action rows are also matched on button, so only the action for
								// this button receives the command, and their tag column is not
								// touched.
								sql = "update " + "customInfraredAction"
										+ " set " + "cmd" + " = ?"
										+ " where " + "uid" + " = ?"
										+ " and " + "deviceIndex" + " = "
										+ deviceIndex + " and "
										+ "customInfraredIndex" + " = "
										+ customInfraredIndex + " and "
										+ "button" + " = " + button;

								db.execSQL(sql, new Object[] { compatCmd, uid });
							}
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					// DBHelper.close closes the database before the cursor; both were opened here
					// and belong to this method.
					DBHelper.close(db, c);
				}
			}
		}
	}

	/**
	 * Returns null only for a null cursor. Otherwise it reads the current row by column name, so
	 * the table must already have the cmd and tag columns that DBHelper creates or adds on
	 * upgrade.
	 */
	private CustomInfrared selCustomInfrared(Cursor c) {
		CustomInfrared customInfraredOut = null;

		if (c == null) {
			return customInfraredOut;
		}
		int customInfraredIndex = c.getInt(c
				.getColumnIndex("customInfraredIndex"));
		String name = c.getString(c.getColumnIndex("name"));
		int deviceIndex = c.getInt(c
				.getColumnIndex("deviceIndex"));
		int deviceType = c.getInt(c
				.getColumnIndex("deviceType"));
		String uid = c.getString(c.getColumnIndex("uid"));
		int button = c.getInt(c.getColumnIndex("button"));
		int rfid = c.getInt(c.getColumnIndex("rfid"));
		String cmd = c.getString(c.getColumnIndex("cmd"));
		if (cmd == null) {
			LogUtil.w(TAG, "selCustomInfrared()-cmd is null");
		}
		// tag is read with getInt even though the upgrade path adds it as a text column; a null
		// tag reads as 0.
		int tag = c.getInt(c.getColumnIndex("tag"));
		customInfraredOut = new CustomInfrared();
		customInfraredOut.setCustomInfraredIndex(customInfraredIndex);
		customInfraredOut.setName(name);
		customInfraredOut.setDeviceType(deviceType);
		customInfraredOut.setRfid(rfid);
		customInfraredOut.setButton(button);
		customInfraredOut.setUid(uid);
		customInfraredOut.setDeviceIndex(deviceIndex);
		customInfraredOut.setCmd(cmd);
		customInfraredOut.setTag(tag);
		return customInfraredOut;
	}

}
