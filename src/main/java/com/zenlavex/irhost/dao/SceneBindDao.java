/*
 * Stores which devices and commands each scene runs, in the scenebind table. Reads go through
 * query, which receives the whole tail of the statement including any order by, so each caller
 * picks its own sort. Writes that add rows go through save, which in one transaction optionally
 * clears a scene and then replaces each bind by scenebindIndex. Updates and single deletes are one
 * statement each through helper.exec. insSceneBind is the only method that assigns an index,
 * taking it from obtainSceneBindIndex.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 场景绑定的设备(scenebind表)数据库操作的类。一条绑定由scenebindIndex确定。
 * Every method holds DBHelper.LOCK.
 */
public class SceneBindDao {

	private DBHelper helper;

	public SceneBindDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 查询场景绑定的设备
	 *
	 * @param byDelay true 按执行顺序(延时)排列，false 按添加顺序排列
	 */
	public List<SceneBind> selSceneBinds(int sceneIndex, boolean byDelay) {
		// For scene 3 with byDelay true, the tail is " where sceneIndex = ? order by delay,
		// scenebindIndex", so binds with equal delay stay in index order. With false it ends in
		// "order by scenebindIndex" only.
		return query(" where sceneIndex = ? order by " + (byDelay ? "delay, " : "") + "scenebindIndex",
				sceneIndex + "");
	}

	/**
	 * 按uid查询场景绑定的网关(插座)，没有时返回null
	 */
	public SceneBind selSceneBind(int sceneIndex, String uid) {
		// No order by is passed, so if several rows match, the one returned is whichever SQLite
		// yields first.
		List<SceneBind> binds = query(" where sceneIndex = ? and uid = ?", sceneIndex + "", uid);
		return binds.size() > 0 ? binds.get(0) : null;
	}

	/**
	 * 按设备索引查询场景绑定的设备，没有时返回null
	 */
	public SceneBind selSceneBind(int sceneIndex, int deviceIndex) {
		// Overload resolution picks this method for an int second argument and the uid version for
		// a String.
		List<SceneBind> binds = query(" where sceneIndex = ? and deviceIndex = ?", sceneIndex + "",
				deviceIndex + "");
		return binds.size() > 0 ? binds.get(0) : null;
	}

	/**
	 * 查询所有的场景绑定
	 */
	public List<SceneBind> selAllSceneBinds() {
		return query(" order by scenebindIndex");
	}

	/**
	 * 获取一个可用的绑定索引(大于0)
	 */
	public int obtainSceneBindIndex() {
		return helper.nextIndex("scenebindIndex", "scenebind");
	}

	/**
	 * 添加绑定：索引不大于0时取一个新索引；已有同一索引的绑定被替换
	 */
	public void insSceneBind(SceneBind sceneBind) {
		// The passed object is changed in place, so the caller sees the stored index. If nextIndex
		// returns 5 for a bind holding 0, the bind is saved under 5 and keeps 5 afterwards.
		if (sceneBind.getScenebindIndex() <= 0) {
			sceneBind.setScenebindIndex(obtainSceneBindIndex());
		}
		save(null, null, Arrays.asList(sceneBind));
	}

	/**
	 * 在一个事务里添加绑定
	 */
	public void insSceneBinds(List<SceneBind> sceneBinds) {
		// No index is assigned here. Each bind must already carry the scenebindIndex it should be
		// stored under.
		save(null, null, sceneBinds);
	}

	/**
	 * 用sceneBinds替换场景原有的绑定；sceneBinds为null时不做任何事
	 */
	public void restoreSceneBind(int sceneIndex, List<SceneBind> sceneBinds) {
		if (sceneBinds != null) {
			// The scene is cleared first, so binds missing from the list are dropped, and an empty
			// list leaves the scene with no binds.
			save("delete from scenebind where sceneIndex = ?", new Object[] { sceneIndex }, sceneBinds);
		}
	}

	/**
	 * 修改绑定的设备和命令(延时不变，由updSceneBind(int, int)修改)
	 */
	public void updSceneBind(SceneBind b) {
		// delay is not in the set list, so it keeps its stored value.
		helper.exec("update scenebind set sceneIndex = ?, deviceIndex = ?, deviceName = ?, command = ?, rfid = ?, "
				+ "uid = ? where scenebindIndex = ?", b.getSceneIndex(), b.getDeviceIndex(), b.getDeviceName(),
				b.getCommand(), b.getRfid(), b.getUid(), b.getScenebindIndex());
	}

	/**
	 * 修改绑定的延时(秒)
	 */
	public void updSceneBind(int scenebindIndex, int delay) {
		helper.exec("update scenebind set delay = ? where scenebindIndex = ?", delay, scenebindIndex);
	}

	/**
	 * 删除一条绑定
	 */
	public void delSceneBindByScenebindIndex(int scenebindIndex) {
		helper.exec("delete from scenebind where scenebindIndex = ?", scenebindIndex);
	}

	/**
	 * In one transaction: runs delSql (when not null), then writes each bind in place of any row
	 * with the same scenebindIndex.
	 */
	private void save(String delSql, Object[] delArgs, List<SceneBind> sceneBinds) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				try {
					if (delSql != null) {
						db.execSQL(delSql, delArgs);
					}
					for (SceneBind b : sceneBinds) {
						// Deleting by scenebindIndex before each insert turns the write into a
						// replace. A later bind in the list with the same index overwrites an
						// earlier one.
						db.execSQL("delete from scenebind where scenebindIndex = ?",
								new Object[] { b.getScenebindIndex() });
						ContentValues values = new ContentValues();
						values.put("scenebindIndex", b.getScenebindIndex());
						values.put("sceneIndex", b.getSceneIndex());
						values.put("deviceIndex", b.getDeviceIndex());
						values.put("deviceName", b.getDeviceName());
						values.put("command", b.getCommand());
						values.put("delay", b.getDelay());
						values.put("rfid", b.getRfid());
						values.put("uid", b.getUid());
						db.insert("scenebind", null, values);
					}
					// Commits the scene delete and all binds together. An exception before this
					// point undoes all of them.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				// The exception is printed and not rethrown, so callers get no failure signal.
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/** tail is fixed text; the values come in args. */
	private List<SceneBind> query(String tail, String... args) {
		synchronized (DBHelper.LOCK) {
			List<SceneBind> binds = new ArrayList<SceneBind>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				// tail is appended as is, so any ordering must already be part of it.
				c = db.rawQuery("select * from scenebind" + tail, args);
				while (c.moveToNext()) {
					SceneBind b = new SceneBind();
					b.setScenebindIndex(c.getInt(c.getColumnIndex("scenebindIndex")));
					b.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
					b.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
					b.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
					b.setCommand(c.getString(c.getColumnIndex("command")));
					b.setDelay(c.getInt(c.getColumnIndex("delay")));
					b.setRfid(c.getInt(c.getColumnIndex("rfid")));
					b.setUid(c.getString(c.getColumnIndex("uid")));
					binds.add(b);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			// An empty list means either no rows or a failed read.
			return binds;
		}
	}
}
