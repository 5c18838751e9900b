/*
 * Manages scenes in the scene table: index allocation, insert, rename, lookup and removal. Reads
 * share query, sorted by sceneIndex, and selSceneBySceneNo returns the first hit or null.
 * insScenes adds rows in one transaction. delSceneBySceneNo removes a scene together with its rows
 * in the scenebind table, under DBHelper.LOCK, which SceneBindDao also holds.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.Scene;
import com.zenlavex.irhost.db.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 场景(scene表)数据库操作的类。Every method holds DBHelper.LOCK.
 */
public class SceneDao {

	private DBHelper helper;

	public SceneDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 获取一个可用的场景索引(大于0)
	 */
	public int obtainSceneIndex() {
		// insScenes writes sceneIndex exactly as carried by each Scene. This method is the source
		// of a fresh value before insScene.
		return helper.nextIndex("sceneIndex", "scene");
	}

	/**
	 * 添加场景
	 */
	public void insScene(Scene scene) {
		insScenes(Arrays.asList(scene));
	}

	/**
	 * 在一个事务里添加场景
	 */
	public void insScenes(List<Scene> scenes) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				try {
					// Each scene is inserted as given, with no delete of an existing row with the
					// same sceneIndex first.
					for (Scene scene : scenes) {
						ContentValues values = new ContentValues();
						values.put("sceneIndex", scene.getSceneIndex());
						values.put("sceneName", scene.getSceneName());
						values.put("picId", scene.getPicId());
						db.insert("scene", null, values);
					}
					// Without this call, endTransaction rolls back every insert of the batch.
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
	 * 修改场景的名字和图标
	 */
	public void updScene(int sceneIndex, String sceneName, int picId) {
		helper.exec("update scene set sceneName = ?, picId = ? where sceneIndex = ?", sceneName, picId, sceneIndex);
	}

	/**
	 * 删除场景及其绑定的设备
	 */
	public void delSceneBySceneNo(int sceneIndex) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				try {
					// Both deletes commit or roll back together, so within this call a scene is
					// never removed while its binds remain, or the reverse.
					db.execSQL("delete from scene where sceneIndex = ?", new Object[] { sceneIndex });
					db.execSQL("delete from scenebind where sceneIndex = ?", new Object[] { sceneIndex });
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
	 * 查询场景，没有时返回null
	 */
	public Scene selSceneBySceneNo(int sceneIndex) {
		// sceneIndex is passed as text because rawQuery binds only strings.
		List<Scene> scenes = query(" where sceneIndex = ?", sceneIndex + "");
		return scenes.size() > 0 ? scenes.get(0) : null;
	}

	/**
	 * 按索引顺序查询所有的场景
	 */
	public List<Scene> selAllScene() {
		return query("");
	}

	/** where is fixed text; the values come in args. */
	private List<Scene> query(String where, String... args) {
		synchronized (DBHelper.LOCK) {
			List<Scene> scenes = new ArrayList<Scene>();
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				// With an empty where, as from selAllScene, the statement is "select * from scene
				// order by sceneIndex".
				c = db.rawQuery("select * from scene" + where + " order by sceneIndex", args);
				while (c.moveToNext()) {
					Scene scene = new Scene();
					scene.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
					scene.setSceneName(c.getString(c.getColumnIndex("sceneName")));
					scene.setPicId(c.getInt(c.getColumnIndex("picId")));
					scenes.add(scene);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			// An empty list means either no scenes or a failed read.
			return scenes;
		}
	}
}
