/*
 * Reads and writes the custom infrared keys of a device in the customInfrared table. Every read
 * goes through query, which always sorts by rowid. The single-row lookups take the first element
 * of its list, or null. Inserts run in one transaction, and the update and delete are single
 * statements through helper.exec. Lookups and deletion find a key by uid, deviceIndex and cmd, but
 * the update locates its row by customInfraredIndex, which lets it change cmd.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义红外按键(customInfrared表)数据库操作的类。一个按键由uid、设备索引和cmd确定；
 * tag 0 为自定义单键，1 为组合键。Every method holds DBHelper.LOCK.
 */
public class CustomInfraredDao {

	private DBHelper helper;

	public CustomInfraredDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 查询所有的自定义按键
	 */
	public List<CustomInfrared> selAllCustomInfrareds() {
		return query("");
	}

	/**
	 * 查询设备的自定义按键
	 */
	public List<CustomInfrared> selCustomInfrareds(String uid, int deviceIndex) {
		return query(" where uid = ? and deviceIndex = ?", uid, deviceIndex + "");
	}

	/**
	 * 查询设备的自定义单键(tag 0)
	 */
	public List<CustomInfrared> selCustomSingleInfrareds(String uid, int deviceIndex) {
		// tag is compared to a literal, so only uid and deviceIndex need binding.
		return query(" where uid = ? and deviceIndex = ? and tag = 0", uid, deviceIndex + "");
	}

	/**
	 * 查询一个自定义按键，没有时返回null
	 */
	public CustomInfrared selCustomInfrared(String uid, int deviceIndex, String cmd) {
		List<CustomInfrared> list = query(" where uid = ? and deviceIndex = ? and cmd = ?", uid,
				deviceIndex + "", cmd);
		// If more than one row matches, the one added first is returned because query sorts by
		// rowid.
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 自定义按键的名字，没有时返回null
	 */
	public String selCustonName(String uid, int deviceIndex, String cmd) {
		CustomInfrared customInfrared = selCustomInfrared(uid, deviceIndex, cmd);
		// A stored null name and a missing key both yield null.
		return customInfrared == null ? null : customInfrared.getName();
	}

	/**
	 * 添加自定义按键
	 */
	public void insCustominfrared(CustomInfrared customInfrared) {
		// Arrays.asList lets a single key share the batch's transaction code.
		insCustominfrareds(Arrays.asList(customInfrared));
	}

	/**
	 * 在一个事务里添加自定义按键
	 */
	public void insCustominfrareds(List<CustomInfrared> customInfrareds) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				// The inner try starts only after beginTransaction succeeds, so endTransaction is
				// called only for a transaction that was actually begun.
				db.beginTransaction();
				try {
					// Each key is inserted as given, with no prior delete of a row with the same
					// uid, deviceIndex and cmd.
					for (CustomInfrared ci : customInfrareds) {
						ContentValues values = new ContentValues();
						values.put("customInfraredIndex", ci.getCustomInfraredIndex());
						values.put("name", ci.getName());
						values.put("deviceIndex", ci.getDeviceIndex());
						values.put("deviceType", ci.getDeviceType());
						values.put("rfid", ci.getRfid());
						values.put("button", ci.getButton());
						values.put("tag", ci.getTag());
						values.put("uid", ci.getUid());
						values.put("cmd", ci.getCmd());
						db.insert("customInfrared", null, values);
					}
					// Without this call, endTransaction rolls back every insert of the batch.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				// The exception is printed and not rethrown, so the caller gets no sign that the
				// batch was dropped.
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * 修改自定义按键的名字、类型标识和cmd
	 */
	public void updCustominfrared(CustomInfrared ci) {
		// CustomInfraredActionDao fetches and deletes actions by cmd. When this changes cmd, those
		// action rows still carry the previous value.
		helper.exec("update customInfrared set name = ?, tag = ?, cmd = ? where uid = ? and deviceIndex = ? "
				+ "and customInfraredIndex = ?", ci.getName(), ci.getTag(), ci.getCmd(), ci.getUid(),
				ci.getDeviceIndex(), ci.getCustomInfraredIndex());
	}

	/**
	 * 删除一个自定义按键(其动作由CustomInfraredActionDao删除)
	 */
	public void delCustomInfrared(String uid, int deviceIndex, String cmd) {
		helper.exec("delete from customInfrared where uid = ? and deviceIndex = ? and cmd = ?", uid,
				deviceIndex, cmd);
	}

	/** where is fixed text; the values come in args. Rows keep the order they were added in. */
	private List<CustomInfrared> query(String where, String... args) {
		synchronized (DBHelper.LOCK) {
			List<CustomInfrared> list = new ArrayList<CustomInfrared>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				// For example, selCustomSingleInfrareds runs "select * from customInfrared where
				// uid = ? and deviceIndex = ? and tag = 0 order by rowid".
				c = db.rawQuery("select * from customInfrared" + where + " order by rowid", args);
				while (c.moveToNext()) {
					CustomInfrared ci = new CustomInfrared();
					ci.setCustomInfraredIndex(c.getInt(c.getColumnIndex("customInfraredIndex")));
					ci.setName(c.getString(c.getColumnIndex("name")));
					ci.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
					ci.setDeviceType(c.getInt(c.getColumnIndex("deviceType")));
					ci.setRfid(c.getInt(c.getColumnIndex("rfid")));
					ci.setButton(c.getInt(c.getColumnIndex("button")));
					ci.setTag(c.getInt(c.getColumnIndex("tag")));
					ci.setUid(c.getString(c.getColumnIndex("uid")));
					ci.setCmd(c.getString(c.getColumnIndex("cmd")));
					list.add(ci);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			// Returned even after an exception, so an empty list can mean a failed read.
			return list;
		}
	}
}
