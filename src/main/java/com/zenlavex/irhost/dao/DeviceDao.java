/*
 * Reads and writes the SQLite `device` table (plus the related `gateway`, `scenebind`, `irLearn`,
 * `timing`, `customInfrared` and `customInfraredAction` tables) through the shared DBHelper. Each
 * database method runs inside a lock shared by every instance, gets a database from the helper,
 * builds `Device` objects or runs statements, and closes the database and cursor in `finally`.
 * Errors are caught and printed, so queries return whatever they collected so far (an empty list
 * or null), and writes fail silently. `queryAllDevices` also refills three static lists on
 * HomeFragment as a side effect. `obtainDeviceIndex` produces time-based indexes that callers
 * store with `insDevice` or `insDevices`.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.db.DBHelper;
import com.zenlavex.irhost.fragment.HomeFragment;
import com.zenlavex.irhost.util.AppTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备数据库操作的类
 *
 */
public class DeviceDao {

	/**
	 * Taken from DBHelper.GetInstance; each method asks it for a read or write database and closes
	 * that database when done.
	 */
	private DBHelper helper;
	private final String TAG = DeviceDao.class.getSimpleName();
	/**
	 * Static, so one monitor serves every DeviceDao instance: the database methods synchronize on
	 * it and therefore run one at a time across the app's DAO objects.
	 */
	private final static String lockString = "lock";

	public DeviceDao(Context context) {
		// Only stores the helper; no database is opened until a method is called.
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 查询所有的设备/网关
	 *
	 */
	public List<Device> queryAllDevices() {

		// Builds the home list in two passes inside one transaction: gateways first, then the
		// devices that hang under infrared gateways. The result is also left in HomeFragment's
		// static lists.
		synchronized (lockString) {

			List<Device> devices = new ArrayList<Device>();
			Cursor cursor = null;
			SQLiteDatabase db = null;

			try {
				db = helper.getReadDb();
				db.beginTransaction();
				String sql_gw = "select uid,status,rfid,name,model from gateway";
				// The three static lists are replaced before any row is read. If a later step
				// throws, they stay partly filled and the returned list is empty.
				HomeFragment.socketDevices = new ArrayList<Device>();
				HomeFragment.irDevices = new ArrayList<Device>();
				HomeFragment.devices = new ArrayList<Device>();
				// Used only as a set of the uids of infrared gateways (those with a nonzero
				// product code); the second pass filters against it.
				Map<String, String> gatewayUidMap=new HashMap<String, String>();
				cursor = db.rawQuery(sql_gw, null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String gatewayDescription = cursor.getString(cursor
							.getColumnIndex("name"));
					String model=cursor.getString(cursor.getColumnIndex("model"));
					int status = cursor
							.getInt(cursor.getColumnIndex("status"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					Device d = new Device();
					// A gateway row becomes a Device with index 0 and RF key 0, since the gateway
					// table has no such columns.
					d.setDeviceIndex(0);
					d.setName(gatewayDescription);
					d.setUid(uid);
					d.setValue(status);
					d.setRfid(rfid);
					d.setModel(model);
					// The model string decides the category. For example, a model that
					// obtainProduct maps to 0 becomes type -1 and goes to socketDevices; any
					// nonzero code becomes type 255, goes to irDevices and is remembered in
					// gatewayUidMap.
					int devtype=AppTool.obtainProduct(model);
					if(devtype!=0){
						d.setDeviceType(255);
					}else{
						d.setDeviceType(-1);
					}
					d.setRfKey(0);
					if(devtype==0){
						HomeFragment.socketDevices.add(d);
					}else{
						HomeFragment.irDevices.add(d);
						gatewayUidMap.put(uid, uid);
					}
				}
				String sql_device = "select * from device order by deviceType";
				// The gateway cursor is closed before the variable is reused, because the finally
				// block only closes whichever cursor the variable last held.
				cursor.close();
				cursor = db.rawQuery(sql_device, null);
				while (cursor.moveToNext()) {
					String model=cursor.getString(cursor.getColumnIndex("model"));
					int deviceIndex = cursor.getInt(cursor
							.getColumnIndex("deviceIndex"));
					int deviceType = cursor.getInt(cursor
							.getColumnIndex("deviceType"));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String name = cursor.getString(cursor
							.getColumnIndex("deviceName"));
					int value = cursor.getInt(cursor.getColumnIndex("value"));
					int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int icontype = cursor.getInt(cursor
							.getColumnIndex("icontype"));
					String filename = cursor.getString(cursor
							.getColumnIndex("filename"));
					int standardIRFlag = cursor.getInt(cursor
							.getColumnIndex("standardIRFlag"));
					// Device rows whose uid belongs to a socket gateway, or to no gateway row at
					// all, are skipped, so only children of infrared gateways reach
					// HomeFragment.devices.
					if(!gatewayUidMap.containsKey(uid)){
							continue;
					}
					Device d = new Device();
					d.setDeviceIndex(deviceIndex);
					d.setName(name);
					d.setUid(uid);
					d.setValue(value);
					d.setRfid(rfid);
					d.setModel(model);
					d.setDeviceType(deviceType);
					d.setRfKey(RFKey);
					d.setFilename(filename);
					d.setStandardIRFlag(standardIRFlag);
					d.seticonType(icontype);
					HomeFragment.devices.add(d);
				}
				// Commits the read-only transaction that grouped both queries into one consistent
				// snapshot.
				db.setTransactionSuccessful();
				db.endTransaction();
				// The combined result is ordered as socket gateways, then child devices sorted by
				// deviceType, then infrared gateways.
				devices.addAll(HomeFragment.socketDevices);
				devices.addAll(HomeFragment.devices);
				devices.addAll(HomeFragment.irDevices);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return devices;
		}
	}

	/**
	 * 通过网关的uid查询该网关下面的所有设备
	 *
	 */
	public List<Device> queryDevices(String uid) {

		// Returns the devices under one gateway, sorted by deviceType. An unknown uid or a
		// database error gives an empty list.
		synchronized (lockString) {

			List<Device> devices = new ArrayList<Device>();
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = helper.getReadDb();
				// 将网关下面的设备按照设备类型排序
				String sql = "select * from device where uid = ? order by deviceType";
				cursor = db.rawQuery(sql, new String[]{uid});
				while (cursor.moveToNext()) {
					String model=cursor.getString(cursor.getColumnIndex("model"));
					int deviceIndex = cursor.getInt(cursor
							.getColumnIndex("deviceIndex"));
					int deviceType = cursor.getInt(cursor
							.getColumnIndex("deviceType"));
					String name = cursor.getString(cursor
							.getColumnIndex("deviceName"));
					int value = cursor.getInt(cursor.getColumnIndex("value"));
					int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int icontype = cursor.getInt(cursor
							.getColumnIndex("icontype"));
					String filename = cursor.getString(cursor
							.getColumnIndex("filename"));

					int standardIRFlag = cursor.getInt(cursor
							.getColumnIndex("standardIRFlag"));

					Device d = new Device();
					d.setDeviceIndex(deviceIndex);
					d.setName(name);
					// The uid comes from the parameter rather than the cursor; this matches the
					// stored value because the query filters on it.
					d.setUid(uid);
					d.setValue(value);
					d.setRfid(rfid);
					d.setModel(model);
					d.setDeviceType(deviceType);
					d.setRfKey(RFKey);
					d.setFilename(filename);
					d.setStandardIRFlag(standardIRFlag);
					d.seticonType(icontype);
					devices.add(d);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}

			return devices;
		}
	}

	/**
	 * 通过是否是标准红外库标识查询所有的设备
	 *
	 * @param standardIRFlag 标准红外库标识
	 */
	public List<Device> queryDevices(int standardIRFlag) {

		// Returns every device, across all gateways, whose standardIRFlag equals the argument. The
		// int is passed as a string bind argument.
		synchronized (lockString) {

			List<Device> devices = new ArrayList<Device>();
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = helper.getReadDb();
				String sql = "select * from device where standardIRFlag = ?";
				cursor = db.rawQuery(sql, new String[]{standardIRFlag+""});
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String model=cursor.getString(cursor.getColumnIndex("model"));
					int deviceIndex = cursor.getInt(cursor
							.getColumnIndex("deviceIndex"));
					int deviceType = cursor.getInt(cursor
							.getColumnIndex("deviceType"));
					String name = cursor.getString(cursor
							.getColumnIndex("deviceName"));
					int value = cursor.getInt(cursor.getColumnIndex("value"));
					int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int icontype = cursor.getInt(cursor
							.getColumnIndex("icontype"));
					String filename = cursor.getString(cursor
							.getColumnIndex("filename"));

					Device d = new Device();
					d.setDeviceIndex(deviceIndex);
					d.setName(name);
					d.setUid(uid);
					d.setValue(value);
					d.setRfid(rfid);
					d.setModel(model);
					d.setDeviceType(deviceType);
					d.setRfKey(RFKey);
					d.setFilename(filename);
					// The flag is copied from the argument instead of being read from the row; the
					// WHERE clause makes the two equal.
					d.setStandardIRFlag(standardIRFlag);
					d.seticonType(icontype);
					devices.add(d);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}

			return devices;
		}
	}

	/**
	 * 查询所有的设备
	 *
	 */
	public List<Device> queryDevices() {

		// Unlike queryAllDevices, this returns every device row without ordering and without
		// checking that its gateway exists or is an infrared gateway.
		synchronized (lockString) {

			List<Device> devices = new ArrayList<Device>();
			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = helper.getReadDb();
				String sql = "select * from device ";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String model=cursor.getString(cursor.getColumnIndex("model"));
					int deviceIndex = cursor.getInt(cursor
							.getColumnIndex("deviceIndex"));
					int deviceType = cursor.getInt(cursor
							.getColumnIndex("deviceType"));
					String name = cursor.getString(cursor
							.getColumnIndex("deviceName"));
					int value = cursor.getInt(cursor.getColumnIndex("value"));
					int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int icontype = cursor.getInt(cursor
							.getColumnIndex("icontype"));
					String filename = cursor.getString(cursor
							.getColumnIndex("filename"));

					int standardIRFlag = cursor.getInt(cursor
							.getColumnIndex("standardIRFlag"));

					Device d = new Device();
					d.setDeviceIndex(deviceIndex);
					d.setName(name);
					d.setUid(uid);
					d.setValue(value);
					d.setRfid(rfid);
					d.setModel(model);
					d.setDeviceType(deviceType);
					d.setRfKey(RFKey);
					d.setFilename(filename);
					d.setStandardIRFlag(standardIRFlag);
					d.seticonType(icontype);
					devices.add(d);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}

			return devices;
		}
	}

	/**
	 * 查询设备所占用的所有rfkey
	 *
	 */
	public List<Integer> queryAllRfKeyByUid(String uid) {

		// Lists the RF keys used by devices under one gateway in ascending order. Rows that share
		// a key each add an entry, so duplicates stay in the list.
		synchronized (lockString) {

			List<Integer> rfkeys = new ArrayList<Integer>();
			SQLiteDatabase database = null;
			Cursor cursor = null;

			try {
				database = helper.getReadDb();
				String sql = "select RFKey from device where uid = ? order by RFKey";
				cursor = database.rawQuery(sql, new String[]{uid});
				while (cursor.moveToNext()) {
					int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
					rfkeys.add(RFKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(database, cursor);
			}

			return rfkeys;
		}
	}

	/**
	 * 通过设备索引查询设备
	 *
	 * @param deviceIndex 设备索引
	 * @return 设备
	 */
	public Device queryDeviceByDeviceIndex(int deviceIndex) {

		// The index is concatenated straight into the SQL. If several rows match, the loop
		// overwrites d each time and the last row wins. It returns null when nothing matches or an
		// error occurs.
		synchronized (lockString) {

			SQLiteDatabase db = null;
			Cursor cursor = null;
			Device d = null;

			try {
				db = helper.getReadDb();
				String sql = "select * from device where deviceIndex = "
						+ deviceIndex;
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					String model=cursor.getString(cursor.getColumnIndex("model"));
					int deviceType = cursor.getInt(cursor
							.getColumnIndex("deviceType"));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String name = cursor.getString(cursor
							.getColumnIndex("deviceName"));
					int value = cursor.getInt(cursor.getColumnIndex("value"));
					int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int icontype = cursor.getInt(cursor
							.getColumnIndex("icontype"));
					String filename = cursor.getString(cursor
							.getColumnIndex("filename"));
					int standardIRFlag = cursor.getInt(cursor
							.getColumnIndex("standardIRFlag"));

					d = new Device();
					d.setDeviceIndex(deviceIndex);
					d.setName(name);
					d.setUid(uid);
					d.setValue(value);
					d.setRfid(rfid);
					d.setModel(model);
					d.setDeviceType(deviceType);
					d.setRfKey(RFKey);
					d.setFilename(filename);
					d.setStandardIRFlag(standardIRFlag);
					d.seticonType(icontype);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return d;
		}
	}

	/**
	 * 查询设备
	 *
	 * @param uid         网关uid
	 * @param deviceIndex 设备索引
	 * @return 设备
	 */
	public Device queryDevice(String uid, int deviceIndex) {

		// Same lookup as queryDeviceByDeviceIndex but restricted to one gateway uid, which is
		// bound as a parameter. The last matching row wins, and null means no match.
		synchronized (lockString) {

			SQLiteDatabase db = null;
			Cursor cursor = null;
			Device d = null;

			try {
				db = helper.getReadDb();
				String sql = "select * from device where uid = ? and deviceIndex = "
						+ deviceIndex;
				cursor = db.rawQuery(sql, new String[]{uid});
				while (cursor.moveToNext()) {
					String model=cursor.getString(cursor.getColumnIndex("model"));
					int deviceType = cursor.getInt(cursor
							.getColumnIndex("deviceType"));
					String name = cursor.getString(cursor
							.getColumnIndex("deviceName"));
					int value = cursor.getInt(cursor.getColumnIndex("value"));
					int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int icontype = cursor.getInt(cursor
							.getColumnIndex("icontype"));
					String filename = cursor.getString(cursor
							.getColumnIndex("filename"));
					int standardIRFlag = cursor.getInt(cursor
							.getColumnIndex("standardIRFlag"));

					d = new Device();
					d.setDeviceIndex(deviceIndex);
					d.setName(name);
					d.setUid(uid);
					d.setValue(value);
					d.setRfid(rfid);
					d.setModel(model);
					d.setDeviceType(deviceType);
					d.setRfKey(RFKey);
					d.setFilename(filename);
					d.setStandardIRFlag(standardIRFlag);
					d.seticonType(icontype);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return d;
		}
	}

	/**
	 * 以当前时间(秒)获取一个可用的设备索引
	 *
	 */
	public int obtainDeviceIndex() {

		// Uses the current Unix time in seconds, cast to int, as the candidate index. It checks
		// the candidate against the table up to 10 times.
		synchronized (lockString) {

			int index = (int) (System.currentTimeMillis() / 1000);

			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = helper.getReadDb();
				db.beginTransaction();
				String sql;
				// On each collision the thread sleeps one second and takes a new timestamp. For
				// example, if 1700000000 is taken, the next candidate is about 1700000001. The
				// shared lock is held while sleeping, so other DAO calls wait up to about ten
				// seconds. If all 10 checks collide, the last candidate is returned without being
				// checked again.
				for (int i = 0; i < 10; i++) {
					sql = "select * from device where deviceIndex = " + index;
					cursor = db.rawQuery(sql, null);
					if (cursor.moveToFirst()) {
						// 该索引已存在,则等待重新获取索引
						Thread.sleep(1000);
						index = (int) (System.currentTimeMillis() / 1000);
						cursor.close();
						// The cursor is nulled after closing so the finally block does not close
						// it a second time.
						cursor = null;
					} else {
						cursor.close();
						cursor = null;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					// The read transaction is committed and the database closed directly here,
					// rather than through DBHelper.close, because the transaction has to end
					// first.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			return index;
		}
	}

	/**
	 * 添加设备
	 *
	 * @param d 设备
	 */
	public void insDevice(Device d) {

		// A null device is ignored. This single insert does not write standardIRFlag or filename,
		// unlike insDevices, so those columns are left unset here.
		synchronized (lockString) {
			if (d != null) {
				SQLiteDatabase db = null;
				try {
					db = helper.getWriteDb();
					ContentValues values = new ContentValues();
					values.put("deviceIndex", d.getDeviceIndex());
					values.put("deviceName", d.getName());
					values.put("deviceType", d.getDeviceType());
					values.put("RFKey", d.getRfKey());
					values.put("value", d.getValue());
					values.put("uid", d.getUid());
					values.put("rfid", d.getRfid());
					values.put("model", d.getModel());
					values.put("icontype", d.geticonType());
					db.insert("device", null, values);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}
	}

	/**
	 * 添加设备
	 *
	 * @param devices 设备集合
	 */
	public void insDevices(List<Device> devices) {

		// A null or empty list returns at once without taking the lock. Otherwise every row is
		// inserted in one transaction, so they are committed together.
		if (devices != null && devices.size() > 0) {
			synchronized (lockString) {
				SQLiteDatabase db = null;
				try {
					db = helper.getWriteDb();
					// 开启一个事务
					db.beginTransaction();
					for (Device d : devices) {
						ContentValues values = new ContentValues();
						values.put("deviceIndex", d.getDeviceIndex());
						values.put("deviceName", d.getName());
						values.put("deviceType", d.getDeviceType());
						values.put("RFKey", d.getRfKey());
						values.put("value", d.getValue());
						values.put("uid", d.getUid());
						values.put("rfid", d.getRfid());
						values.put("model", d.getModel());
						values.put("standardIRFlag", d.getStandardIRFlag());
						values.put("filename", d.getFilename());
						values.put("icontype", d.geticonType());
						// SQLiteDatabase.insert reports a failed row by returning -1 rather than
						// throwing, so the loop continues and the other rows are still committed.
						db.insert("device", null, values);
					}
					// 设置事务标志为成功，当结束事务时就会提交事务
					db.setTransactionSuccessful();
					// 结束事务
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}
	}

	/**
	 * Has an empty body; calling it does nothing.
	 */
	public void initDevice(Context context) {
	}

	/**
	 * 通过网关的uid更新下面所有设备的名称
	 *
	 */
	public void updDeviceName(String uid, String deviceName) {
		// Renames every device under the gateway, and the matching scenebind rows, in one
		// transaction so the two tables are updated together.
		synchronized (lockString) {

			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = helper.getWriteDb();
				db.beginTransaction();

				// 修改设备表中的名称
				String sql = "update device set deviceName = ? where uid = ?";
				db.execSQL(sql, new String[] { deviceName, uid });

				// 修改场景绑定表中的名称
				sql = "update scenebind set deviceName = ? where uid = ?";
				db.execSQL(sql, new String[] { deviceName, uid });

				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}

	/**
	 * 修改设备状态
	 *
	 * @param uid   网关uid
	 * @param value 设备状态
	 */
	public void updDeviceStatus(String uid, int value) {

		// Sets the same value on every device row under the gateway uid, as a single statement
		// outside any transaction.
		synchronized (lockString) {

			SQLiteDatabase db = null;
			Cursor cursor = null;

			try {
				db = helper.getWriteDb();

				// 修改设备表中的状态
				String sql = "update device set value = ? where uid = ?";
				db.execSQL(sql, new Object[]{value, uid});

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}

	/**
	 * 通过网关的uid和设备索引更新设备的名称
	 *
	 */
	public void updDeviceName(String uid, int deviceIndex, String devicename) {
		// Renames only the one device matching both uid and index. Unlike the two-argument
		// overload, scenebind rows keep their old name.
		synchronized (lockString) {

			SQLiteDatabase database = null;
			Cursor cursor = null;
			boolean cursorNotNull = false;

			try {
				database = helper.getWriteDb();
				String sql = "update device set deviceName = ? where uid = ? and deviceIndex = "
						+ deviceIndex;
				database.execSQL(sql, new Object[]{devicename, uid});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursorNotNull) {
					cursor.close();
				}
				if (database != null) {
					database.close();
				}
			}
		}
	}

	/**
	 * 通过网关的uid和设备索引修改设备的图标类型
	 *
	 */
	public void updDeviceIcon(String uid, int deviceIndex, int icon) {
		// The icon number is written into the statement text as a quoted literal; only the uid is
		// bound as a parameter.
		synchronized (lockString) {

			SQLiteDatabase database = null;
			Cursor cursor = null;
			boolean cursorNotNull = false;

			try {
				database = helper.getWriteDb();
				String sql = "update device set icontype = '" + icon
						+ "' where uid = ? and deviceIndex = "
						+ deviceIndex;
				database.execSQL(sql, new Object[]{uid});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursorNotNull) {
					cursor.close();
				}
				if (database != null) {
					database.close();
				}
			}
		}
	}

	/**
	 * 通过网关的uid和设备索引修改设备的红外文件名及标准红外库标识
	 *
	 */
	public void updFileName(String uid, int deviceIndex, String newfilename,
							int standardIRFlag) {
		// Updates the infrared file name and the standard-library flag together for one device,
		// using ContentValues. The index is turned into a string for the WHERE arguments.
		synchronized (lockString) {

			SQLiteDatabase database = null;
			Cursor cursor = null;

			try {
				database = helper.getWriteDb();
				ContentValues values = new ContentValues();
				values.put("standardIRFlag", standardIRFlag);
				values.put("filename", newfilename);
				String clause = "uid=? and deviceIndex=?";
				String[] params = new String[]{uid, deviceIndex + ""};
				database.update("device", values, clause, params);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(database, cursor);
			}
		}
	}

	/**
	 * 通过网关的uid和设备索引删除网关下面的某一个设备
	 *
	 */
	public void delDevice(String uid, int deviceIndex) {

		// Removes the device and its rows in irLearn, timing, customInfrared and
		// customInfraredAction, all matched by uid and index, inside one transaction.
		synchronized (lockString) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				String sql1 = "delete from device where uid = ? and deviceIndex = ?";
				db.execSQL(sql1, new Object[]{uid, deviceIndex});
				String sql2 = "delete from irLearn where uid = ? and deviceIndex = ? ";
				db.execSQL(sql2, new Object[]{uid, deviceIndex});
				String sql3 = "delete from timing where uid = ? and deviceIndex = ? ";
				db.execSQL(sql3, new Object[]{uid, deviceIndex});
				// Scene bindings are matched by deviceIndex alone, so a binding under a different
				// gateway with the same index is deleted too.
				String sql4 = "delete from scenebind where deviceIndex = ?";
				db.execSQL(sql4, new Object[]{deviceIndex});
				String sql5 = "delete from customInfrared where uid = ? and deviceIndex = ?";
				db.execSQL(sql5, new Object[]{uid, deviceIndex});
				String sql6 = "delete from customInfraredAction where uid = ?and deviceIndex = ?";
				db.execSQL(sql6, new Object[]{uid, deviceIndex});
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
