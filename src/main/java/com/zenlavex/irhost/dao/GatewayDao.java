/*
 * Keeps the SQLite gateway table, one row per module keyed by uid, and carries some changes into
 * the device, version, timing, scenebind and infrared tables that share that uid. Nearly every
 * method takes a database handle from the shared helper, does its work inside synchronized("lock")
 * and releases the handle in finally, so the calls do not have to follow one another in any fixed
 * order. Rows created through initData or the seven-argument updGateway get newFlag 1.
 * queryAllNewGateways lists them, updNewFlag and updAllNewFlags clear the marker, and
 * delNewGateway drops the rows that still carry it. Status writes also copy the value into
 * device.value for the same uid, and most int-returning writers answer 0 for success and 1
 * otherwise.
 */
package com.zenlavex.irhost.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.bo.UidName;
import com.zenlavex.irhost.db.DBHelper;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GatewayDao {
	/**
	 * The constructor sets this once, and every method draws its read or write database from it
	 * instead of holding a database open between calls.
	 */
	private DBHelper helper;
	/**
	 * Only initData logs under this tag, when it skips creating default devices.
	 */
	private final String TAG = "GatewayDao";

	/**
	 * Only stores the helper, so building one of these opens no database.
	 */
	public GatewayDao(Context context) {
		super();
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 插入模块
	 * 
	 * @param gateway
	 */
	public int insGateway(Gateway gateway) {
		// 1 means failure. It turns into 0 only after insert hands back a non-negative row id, so
		// an exception anywhere in the try leaves 1.
		int flag = 1;
		// Java interns string literals, so every synchronized("lock") block in this class shares
		// one monitor. Any other code that locks on the same literal shares it too, which
		// serialises all database work done here.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				ContentValues cv = new ContentValues();
				cv.put("gatewayIndex", gateway.getGatewayIndex());
				cv.put("versionID", gateway.getVersionID());
				cv.put("uid", gateway.getUid());
				cv.put("localPassword", gateway.getLocalPassword());
				cv.put("remotePassword", gateway.getRemotePassword());
				cv.put("name", gateway.getName());
				cv.put("operateType", gateway.getOperateType());
				cv.put("hardwVersion", gateway.getHardwVersion());
				cv.put("firmwareVersion", gateway.getFirmwareVersion());
				cv.put("CC3000FirmwareVersion",
						gateway.getCC3000FirmwareVersion());
				cv.put("staticServerPort", gateway.getStaticServerPort());
				cv.put("staticServerIP", gateway.getStaticServerIP());
				cv.put("domainServerPort", gateway.getDomainServerPort());
				cv.put("domainName", gateway.getDomainName());
				cv.put("localStaticIP", gateway.getLocalStaticIP());
				cv.put("localGateway", gateway.getLocalGateway());
				cv.put("localNetMask", gateway.getLocalNetMask());
				cv.put("DST", gateway.getDST());
				cv.put("discoverMode", gateway.getDiscoverMode());
				cv.put("timeZoneSet", gateway.getTimeZoneSet());
				cv.put("timeZone", gateway.getTimeZone());
				cv.put("countdownType", gateway.getCountdownType());
				cv.put("command", gateway.getCommand());
				cv.put("second", gateway.getSecond());
				cv.put("model", gateway.getModel());
				// trim is called directly, so a gateway whose udpIp is null throws here before any
				// insert. The catch swallows it, nothing is written and the method returns 1.
				cv.put("udpIp", gateway.getUdpIp().trim());
				cv.put("udpPort", gateway.getUdpPort());
				cv.put("time", gateway.getTime());
				cv.put("status", gateway.getStatus());
				cv.put("newFlag", gateway.getNewFlag());
				cv.put("rfid", gateway.getRfid());
				// Android's insert reports failure as -1 instead of throwing, which is why the
				// sign is checked. The early return still passes through finally, so the database
				// is closed.
				int row = (int) db.insert("gateway", null, cv);
				if (row < 0) {
					return flag;
				} else {
					flag = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return flag;
	}

	/**
	 * 用于插入多个模块
	 * 
	 * @param gateways
	 */
	public int insGateways(List<Gateway> gateways) {
		// 0 is returned only when the loop finishes and the transaction is marked successful. For
		// an empty list that happens at once, and 0 comes back with nothing inserted.
		int flag = 1;
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				// One ContentValues is reused for every gateway. Each pass puts the same 31 keys
				// again, so every field of one row is overwritten by the next gateway and none
				// leaks across.
				ContentValues cv = new ContentValues();
				for (Gateway gateway : gateways) {
					cv.put("gatewayIndex", gateway.getGatewayIndex());
					cv.put("versionID", gateway.getVersionID());
					cv.put("uid", gateway.getUid());
					cv.put("localPassword", gateway.getLocalPassword());
					cv.put("remotePassword", gateway.getRemotePassword());
					cv.put("name", gateway.getName());
					cv.put("operateType", gateway.getOperateType());
					cv.put("hardwVersion", gateway.getHardwVersion());
					cv.put("firmwareVersion", gateway.getFirmwareVersion());
					cv.put("CC3000FirmwareVersion",
							gateway.getCC3000FirmwareVersion());
					cv.put("staticServerPort", gateway.getStaticServerPort());
					cv.put("staticServerIP", gateway.getStaticServerIP());
					cv.put("domainServerPort", gateway.getDomainServerPort());
					cv.put("domainName", gateway.getDomainName());
					cv.put("localStaticIP", gateway.getLocalStaticIP());
					cv.put("localGateway", gateway.getLocalGateway());
					cv.put("localNetMask", gateway.getLocalNetMask());
					cv.put("DST", gateway.getDST());
					cv.put("discoverMode", gateway.getDiscoverMode());
					cv.put("timeZoneSet", gateway.getTimeZoneSet());
					cv.put("timeZone", gateway.getTimeZone());
					cv.put("countdownType", gateway.getCountdownType());
					cv.put("command", gateway.getCommand());
					cv.put("second", gateway.getSecond());
					cv.put("model", gateway.getModel());
					cv.put("udpIp", gateway.getUdpIp().trim());
					cv.put("udpPort", gateway.getUdpPort());
					cv.put("time", gateway.getTime());
					cv.put("status", gateway.getStatus());
					cv.put("newFlag", gateway.getNewFlag());
					cv.put("rfid", gateway.getRfid());
					// The per-row insert result is ignored, so a row that fails to insert without
					// throwing does not change the returned flag.
					db.insert("gateway", null, cv);
				}
				if (db != null) {
					db.setTransactionSuccessful();
					flag = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					// endTransaction is only legal after beginTransaction succeeded. If an
					// exception skipped setTransactionSuccessful, ending the transaction here
					// rolls back every insert of the batch.
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
			}
		}
		return flag;
	}

	/**
	 * 更新模块信息
	 * 
	 * @param gateway
	 */
	public int updGateway(Gateway gateway) {
		// Overwrites a module's configuration fields from the given object but keeps the runtime
		// fields already stored for that uid. Returns 0 only if a row was found and the update
		// touched at least one row.
		int flag = 1;
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cu = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				long newFlag;
				String model;
				String udpIp;
				int udpPort;
				int status;
				long time;
				int rfid;
				// The existing row is read first because model, udpIp, udpPort, time, status,
				// newFlag and rfid are copied from it, not from the argument. If no row matches,
				// nothing is written and 1 is returned.
				cu = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(gateway.getUid()) });
				if (cu.moveToFirst()) {
					// For example, an argument carrying status 0 over a stored row with status 1
					// still writes 1. Only the fields from gatewayIndex through second take the
					// argument's values.
					model = cu.getString(cu.getColumnIndex("model"));
					udpIp = cu.getString(cu.getColumnIndex("udpIp"));
					udpPort = cu.getInt(cu.getColumnIndex("udpPort"));
					time = cu.getLong(cu.getColumnIndex("time"));
					status = cu.getInt(cu.getColumnIndex("status"));
					newFlag = cu.getLong(cu.getColumnIndex("newFlag"));
					rfid = cu.getInt(cu.getColumnIndex("rfid"));
					ContentValues cv = new ContentValues();
					cv.put("gatewayIndex", gateway.getGatewayIndex());
					cv.put("versionID", gateway.getVersionID());
					cv.put("uid", gateway.getUid());
					cv.put("localPassword", gateway.getLocalPassword());
					cv.put("remotePassword", gateway.getRemotePassword());
					cv.put("name", gateway.getName());
					cv.put("operateType", gateway.getOperateType());
					cv.put("hardwVersion", gateway.getHardwVersion());
					cv.put("firmwareVersion", gateway.getFirmwareVersion());
					cv.put("CC3000FirmwareVersion",
							gateway.getCC3000FirmwareVersion());
					cv.put("staticServerPort", gateway.getStaticServerPort());
					cv.put("staticServerIP", gateway.getStaticServerIP());
					cv.put("domainServerPort", gateway.getDomainServerPort());
					cv.put("domainName", gateway.getDomainName());
					cv.put("localStaticIP", gateway.getLocalStaticIP());
					cv.put("localGateway", gateway.getLocalGateway());
					cv.put("localNetMask", gateway.getLocalNetMask());
					cv.put("DST", gateway.getDST());
					cv.put("discoverMode", gateway.getDiscoverMode());
					cv.put("timeZoneSet", gateway.getTimeZoneSet());
					cv.put("timeZone", gateway.getTimeZone());
					cv.put("countdownType", gateway.getCountdownType());
					cv.put("command", gateway.getCommand());
					cv.put("second", gateway.getSecond());
					cv.put("model", model);
					// The stored udpIp is trimmed again. A null stored value throws here, the
					// catch swallows it and 1 is returned.
					cv.put("udpIp", udpIp.trim());
					cv.put("udpPort", udpPort);
					cv.put("time", time);
					cv.put("status", status);
					cv.put("newFlag", newFlag);
					cv.put("rfid", rfid);
					String where = "uid=?";
					String[] whereValue = { gateway.getUid() };
					long row = db.update("gateway", cv, where, whereValue);
					// update returns the count of changed rows, so 0 means the uid vanished
					// between the select and the update.
					if (row <= 0) {
						return flag;
					} else {
						flag = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cu != null) {
					cu.close();
				}
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
		return flag;
	}

	/**
	 * Records a discovered module. If the uid exists, its password, model, time, status and
	 * address are refreshed and the stored newFlag is returned. If it is new, a row is inserted
	 * with newFlag 1 and the returned value is the rfid chosen for it.
	 */
	public int updGateway(String uid, String localPassword, String model,
			long time, int status, String ip, int port) {
		synchronized ("lock") {
			// The variable has two jobs. In the update branch it holds the row's stored newFlag,
			// and in the insert branch it holds the candidate rfid, which is what the caller
			// receives.
			int newFlag = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					newFlag = cursor.getInt(cursor.getColumnIndex("newFlag"));
					// time, status, port and newFlag are numbers concatenated into the SQL, while
					// the strings go in as bound parameters. Writing newFlag back unchanged keeps
					// an existing row's new or old marker as it was.
					String sql = "update gateway set localPassword = ? ,model = ? ,time =  "
							+ time + " ,status =  " + status
							+ " ,udpIp = ? ,udpPort = " + port
							+ " ,newFlag = " + newFlag + " where uid = ?";
					// The model and ip bind values get one space put in front, while the insert
					// branch below stores model as given and ip trimmed, so the two paths leave
					// different text in those columns.
					db.execSQL(sql, new Object[] { localPassword, " " + model,
							" " + ip, uid });
				} else {
					// 新插入的模块返回其rfid
					for (int i = 0; i < 100; i++) {
						newFlag = Tools.obtainRfid();
						String rfidSql = "select * from gateway  where rfid = "
								+ newFlag;
						Cursor rfidCursor = db.rawQuery(rfidSql, null);
						if (!rfidCursor.moveToFirst()) {
							rfidCursor.close();
							break;
						} else {
							rfidCursor.close();
						}
					}
					// Only the address, password, model, time, status and rfid columns are set.
					// The configuration columns are left to the table's own defaults until a full
					// update fills them.
					ContentValues cv = new ContentValues();
					cv.put("uid", uid);
					cv.put("localPassword", localPassword);
					cv.put("model", model);
					cv.put("udpIp", ip.trim());
					cv.put("udpPort", port);
					cv.put("time", time);
					cv.put("status", status);
					cv.put("newFlag", 1);
					cv.put("rfid", newFlag);
					db.insert("gateway", null, cv);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				DBHelper.close(db, cursor);
			}
			// Because of the two uses of newFlag, a caller that gets 0 or 1 usually has an
			// existing row, and a larger value is a fresh rfid. That still depends on the range
			// Tools.obtainRfid returns.
			return newFlag;
		}
	}

	/**
	 * Nothing checks that the uid exists, so an unknown uid just updates no rows. The model again
	 * gets a leading space, as in the seven-argument variant.
	 */
	public void updGateway(String uid, String localPassword, String model,
			long time) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set localPassword = ? ,model = ? ,time =  "
						+ time + " where uid = ?";
				db.execSQL(sql, new Object[] { localPassword, " " + model, uid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}

	/**
	 * Changes only the name column. A uid with no row updates nothing and reports nothing.
	 */
	public void updGatewayName(String uid, String name) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set name = ? where uid = ?";
				db.execSQL(sql, new Object[] { name, uid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}

	/**
	 * Returns 0 only when a row with the uid already existed. discoverMode and operateType are
	 * concatenated as integers, and name and uid are bound.
	 */
	public int updGateway(String uid, String name, int discoverMode,
			int operateType) {
		int flag = 1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getWriteDb();
			cursor = db.rawQuery("select * from gateway where uid = ?",
					new String[] { String.valueOf(uid) });
			// getCount on the select decides whether to update, so a missing uid returns 1 without
			// running the update.
			if (cursor.getCount() > 0) {
				String sql = "update gateway set name = ? ,discoverMode = "
						+ discoverMode + " ,operateType = " + operateType
						+ " where uid = ?";
				db.execSQL(sql, new Object[] { name, uid });
				flag = 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * Writes remotePassword only, leaving localPassword as it was. Returns 1 when the uid has no
	 * row.
	 */
	public int updPassword(String uid, String newPassword) {
		synchronized ("lock") {
			int flag = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.getCount() > 0) {
					String sql = "update gateway set remotePassword = ? where uid = ?";
					db.execSQL(sql, new Object[] { newPassword, uid });
					flag = 0;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 更新模块的状态
	 * 
	 * @param uid
	 * @param status
	 */
	public int updStatus(String uid, int status) {
		// Sets the gateway's status and copies the same value into device.value for every device
		// with that uid. Returns -1 if no database handle was obtained, 0 on success and 1 on an
		// SQL error.
		synchronized ("lock") {
			int flag = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				if (db == null) {
					return -1;
				}
				// Both updates run in one transaction so the gateway status and its devices'
				// values change together.
				db.beginTransaction();
				String sql = "update gateway set status = " + status
						+ " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
				String sql1 = "update device set value = " + status
						+ " where uid = ?";
				db.execSQL(sql1, new Object[] { uid });
				flag = 0;
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 更新倒计时信息
	 * 
	 * @param uid
	 * @param countdownType
	 * @param command
	 * @param second
	 */
	public int updCountdown(String uid, int countdownType, int command,
			int second) {
		// Stores the three countdown fields in one statement, all concatenated as integers. Same
		// return codes as updStatus: -1 without a database, 0 on success, 1 on an SQL error.
		synchronized ("lock") {
			int flag = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				if (db == null) {
					return -1;
				}
				String sql = "update gateway set countdownType = "
						+ countdownType + ", command = " + command
						+ ", second = " + second + " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
				flag = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 多个模块的离线功能
	 * 
	 * @param uids_list
	 * @param offline
	 */
	public void updOffLine(List<String> uids_list, int offline) {
		// For each uid, writes the given status into gateway.status and device.value inside a
		// single transaction, so a long list is committed once rather than statement by statement.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				for (String uid : uids_list) {
					String sql = "update gateway set status = " + offline
							+ " where uid = ?";
					db.execSQL(sql, new Object[] { uid });
					String sql1 = "update device set value = " + offline
							+ " where uid = ?";
					db.execSQL(sql1, new Object[] { uid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 更新时区
	 * 
	 * @param tzSockets
	 * @param timeZone
	 */
	public void updTimeZones(List<Gateway> tzSockets, int timeZone) {
		// Only each gateway's uid is read. Every listed module gets the same timeZone value,
		// whatever the objects themselves hold.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				for (Gateway gateway : tzSockets) {
					String uid = gateway.getUid();
					String sql = "update gateway set timeZone = " + timeZone
							+ " where uid = ?";
					db.execSQL(sql, new Object[] { uid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 更新时区
	 * 
	 * @param uid
	 * @param timeZone
	 */
	public void updTimeZone(String uid, int timeZone) {
		// Single-module form of updTimeZones, run without a transaction.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set timeZone = " + timeZone
						+ " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 更新时间
	 * 
	 * @param uid
	 * @param time
	 */
	public void updTime(String uid, long time) {
		// Writes the time column only. The long value is concatenated into the SQL as a number.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set time = " + time
						+ " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * //更新用户的所有模块的状态
	 * 
	 * @param status
	 * @return 0成功 1异常
	 */
	public int updAllStatus(int status) {
		// The statement has no where clause, so every gateway row takes the status. Unlike
		// updStatus, device.value is left as it was.
		synchronized ("lock") {
			int flag = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set status = " + status;
				db.execSQL(sql);
				flag = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 更新newFlag
	 * 
	 * @param uid
	 * @param newFlag
	 */
	public int updNewFlag(String uid, int newFlag) {
		// Returns 1 without writing when the uid has no row, and 0 after updating its newFlag.
		synchronized ("lock") {
			int flag = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.getCount() > 0) {
					String sql = "update gateway set newFlag = " + newFlag
							+ " where uid = ?";
					db.execSQL(sql, new Object[] { uid });
					flag = 0;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 更新所有的newFlag
	 * 
	 * @return
	 */
	public int updAllNewFlags() {
		// Clears the new marker on every row. Afterwards queryAllNewGateways(1) returns an empty
		// list and delNewGateway removes nothing.
		synchronized ("lock") {
			int flag = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set newFlag = 0";
				db.execSQL(sql);
				flag = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return flag;
		}
	}

	/**
	 * 删除模块的所有信息
	 * 
	 * @param uid
	 */
	public int delGatewayByUid(String uid) {
		// Removes the module and everything that shares its uid across eight tables in one
		// transaction. 0 is returned only after all eight deletes ran.
		synchronized ("lock") {
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				String sql1 = "delete from gateway where uid = ?";
				String[] params1 = { uid };
				db.execSQL(sql1, params1);

				String sql = "delete from device where uid = ?";
				String params[] = { uid };
				db.execSQL(sql, params);

				String sql2 = "delete from timing where uid = ?";
				String[] params2 = { uid };
				db.execSQL(sql2, params2);

				String sql3 = "delete from version where uid = ?";
				String[] params3 = { uid };
				db.execSQL(sql3, params3);

				String sql5 = "delete from scenebind where uid = ?";
				String[] params5 = { uid };
				db.execSQL(sql5, params5);

				String sql6 = "delete from irLearn where uid = ?";
				String[] params6 = { uid };
				db.execSQL(sql6, params6);

				String sql7 = "delete from customInfrared where uid = ?";
				String[] params7 = { uid };
				db.execSQL(sql7, params7);

				String sql8 = "delete from customInfraredAction where uid = ?";
				String[] params8 = { uid };
				db.execSQL(sql8, params8);

				result = 0;
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (SQLException e) {
				result = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return result;
		}
	}

	/**
	 * 删除所有旧的数据
	 * 
	 * @param uid
	 */
	public int delOldData(String uid) {
		// Runs the same eight deletes as delGatewayByUid, in the same order and inside one
		// transaction.
		synchronized ("lock") {
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				String sql1 = "delete from gateway where uid = ?";
				String[] params1 = { uid };
				db.execSQL(sql1, params1);

				String sql = "delete from device where uid = ?";
				String params[] = { uid };
				db.execSQL(sql, params);

				String sql2 = "delete from timing where uid = ?";
				String[] params2 = { uid };
				db.execSQL(sql2, params2);

				String sql3 = "delete from version where uid = ?";
				String[] params3 = { uid };
				db.execSQL(sql3, params3);

				String sql5 = "delete from scenebind where uid = ?";
				String[] params5 = { uid };
				db.execSQL(sql5, params5);

				String sql6 = "delete from irLearn where uid = ?";
				String[] params6 = { uid };
				db.execSQL(sql6, params6);

				String sql7 = "delete from customInfrared where uid = ?";
				String[] params7 = { uid };
				db.execSQL(sql7, params7);

				String sql8 = "delete from customInfraredAction where uid = ?";
				String[] params8 = { uid };
				db.execSQL(sql8, params8);

				result = 0;
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (SQLException e) {
				result = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return result;
		}
	}

	/**
	 * 删除多个模块的信息
	 * 
	 * @param uids_list
	 */
	public void delGateways(List<String> uids_list) {
		// Clears only the gateway, device, timing and version rows for each uid. scenebind and the
		// infrared tables keep their rows, unlike delGatewayByUid.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				for (String uid : uids_list) {
					String sql1 = "delete from gateway where uid = ?";
					db.execSQL(sql1, new Object[] { uid });

					String sql2 = "delete from device where uid = ?";
					db.execSQL(sql2, new Object[] { uid });

					String sql3 = "delete from timing where uid = ?";
					db.execSQL(sql3, new Object[] { uid });

					String sql4 = "delete from version where uid = ?";
					db.execSQL(sql4, new Object[] { uid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * Removes every gateway row still marked new, meaning a row created by initData or the insert
	 * branch of the seven-argument updGateway and not yet cleared.
	 */
	public void delNewGateway() {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null) {
					db.execSQL("delete from gateway where newFlag = ?",
							new Object[] { 1 });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 查询全部的模块
	 * 
	 * @return
	 */
	public List<Gateway> queryallGateways() {
		// Builds one Gateway per row in table order. If an exception occurs, the list holds the
		// rows read so far instead of being empty.
		synchronized ("lock") {
			List<Gateway> outletsList = new ArrayList<Gateway>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				String sql = "select * from gateway";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					Gateway gateway = new Gateway();
					gateway.setGatewayIndex(cursor.getInt(cursor
							.getColumnIndex("gatewayIndex")));
					gateway.setVersionID(cursor.getInt(cursor
							.getColumnIndex("versionID")));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					gateway.setUid(uid);
					gateway.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					gateway.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					gateway.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					gateway.setOperateType(cursor.getInt(cursor
							.getColumnIndex("operateType")));
					gateway.setHardwVersion(cursor.getInt(cursor
							.getColumnIndex("hardwVersion")));
					gateway.setFirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("firmwareVersion")));
					gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("CC3000FirmwareVersion")));
					gateway.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					gateway.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					gateway.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					gateway.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					gateway.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					gateway.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					gateway.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					gateway.setDST(cursor.getInt(cursor.getColumnIndex("DST")));
					gateway.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					gateway.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					gateway.setTimeZone(cursor.getInt(cursor
							.getColumnIndex("timeZone")));
					gateway.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					gateway.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					gateway.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					gateway.setModel(cursor.getString(cursor
							.getColumnIndex("model")));
					String ip = cursor.getString(cursor.getColumnIndex("udpIp"));
					// A row with no stored address falls back to the address MinaService.ipsMap
					// holds for that uid. If the map has none, udpIp ends up null.
					if (ip == null || ip.length() <= 0) {
						try {
							ip = MinaService.ipsMap.get(uid);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					gateway.setUdpIp(ip);
					// The port always comes from MinaService.udpPort, not from the row's udpPort
					// column, so every gateway in this list reports the same port.
					gateway.setUdpPort(MinaService.udpPort);
					gateway.setTime(cursor.getLong(cursor
							.getColumnIndex("time")));
					gateway.setStatus(cursor.getInt(cursor
							.getColumnIndex("status")));
					gateway.setNewFlag(cursor.getInt(cursor
							.getColumnIndex("newFlag")));
					gateway.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					outletsList.add(gateway);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return outletsList;
		}
	}

	/**
	 * 查询所有的用户和名称
	 * 
	 * @param type
	 *            0 查询全部模块的uid和name，其他值按产品类型筛选
	 * 
	 * @return
	 */
	public List<UidName> queryallUidName(int type) {
		// Filters rows by the product code AppTool.obtainProduct derives from each model. Type 0
		// keeps all rows, 1 keeps code 0, 2 and 4 both keep code 1, and 3 keeps code 2.
		synchronized ("lock") {
			List<UidName> outletsList = new ArrayList<UidName>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				String sql = "select uid,name,model,rfid from gateway";
				cursor = db.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					String model = cursor.getString(cursor
							.getColumnIndex("model"));
					int pro = AppTool.obtainProduct(model);
					// For example, a model that yields code 1 is returned for type 0, 2 or 4 and
					// left out for types 1 and 3. Any type outside 0 to 4 returns an empty list.
					if ((type == 0)
							|| (type == 1 && pro == 0)
							|| (type == 2 && pro == 1)
							|| (type == 3 && pro == 2)
							|| (type == 4 && pro == 1)) {
						UidName uidName = new UidName();
						uidName.setUid(cursor.getString(cursor.getColumnIndex("uid")));
						uidName.setName(cursor.getString(cursor.getColumnIndex("name")));
						uidName.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
						uidName.setModel(model);
						outletsList.add(uidName);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return outletsList;
		}
	}

	/**
	 * //查询出所有的uid和model，存在map里面key为uid，value为model
	 * 
	 * @return
	 */
	public Map<String, String> queryAllUidAndModel() {
		// A HashMap keeps one entry per uid, so if two rows share a uid, the model of the later
		// row wins and the iteration order is not the table order.
		synchronized ("lock") {
			Map<String, String> map = new HashMap<String, String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				String sql = "select uid,model from gateway";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String model = cursor.getString(cursor
							.getColumnIndex("model"));
					map.put(uid, model);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return map;
		}
	}

	/**
	 * 查询所有模块的name和Uid
	 * 
	 * @return
	 */
	public Map<String, String> queryAllSocketNameAndUid() {
		// Maps uid to name in the same way. A null uid or name is stored as it is.
		synchronized ("lock") {
			Map<String, String> map = new HashMap<String, String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				String sql = "select uid,name from gateway";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));
					map.put(uid, name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return map;
		}
	}

	/**
	 * 查询所有的uid
	 * 
	 * @return
	 */
	public Map<String, String> queryAllUids() {
		// Uses a map whose keys and values are both the uid, so callers can test membership with
		// containsKey, and duplicate uids collapse to one entry.
		synchronized ("lock") {
			Map<String, String> uids_list = new HashMap<String, String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select uid from gateway", null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					uids_list.put(uid, uid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return uids_list;
		}
	}

	public void queryTimes() {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery(
						"select uid,timeZone,time from gateway", null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					long zone = cursor.getInt(cursor
							.getColumnIndex("timeZone"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}

	/**
	 * 查询用户所有的新模块
	 * 
	 * @param newFlag
	 * @return
	 */
	public List<Gateway> queryAllNewGateways(int newFlag) {
		// newFlag is concatenated into the SQL, so only numeric matching is possible. Unlike
		// queryallGateways, udpIp and udpPort come straight from the columns with no MinaService
		// fallback.
		synchronized ("lock") {
			List<Gateway> outletsList = new ArrayList<Gateway>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				// Takes its handle from getReadableDatabase instead of getReadDb, which the other
				// readers use.
				db = helper.getReadableDatabase();
				String sql = "select * from gateway where newFlag = " + newFlag;
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					Gateway gateway = new Gateway();
					gateway.setGatewayIndex(cursor.getInt(cursor
							.getColumnIndex("gatewayIndex")));
					gateway.setVersionID(cursor.getInt(cursor
							.getColumnIndex("versionID")));
					gateway.setUid(cursor.getString(cursor
							.getColumnIndex("uid")));
					gateway.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					gateway.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					gateway.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					gateway.setOperateType(cursor.getInt(cursor
							.getColumnIndex("operateType")));
					gateway.setHardwVersion(cursor.getInt(cursor
							.getColumnIndex("hardwVersion")));
					gateway.setFirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("firmwareVersion")));
					gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("CC3000FirmwareVersion")));
					gateway.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					gateway.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					gateway.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					gateway.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					gateway.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					gateway.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					gateway.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					gateway.setDST(cursor.getInt(cursor.getColumnIndex("DST")));
					gateway.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					gateway.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					gateway.setTimeZone(cursor.getInt(cursor
							.getColumnIndex("timeZone")));
					gateway.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					gateway.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					gateway.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					gateway.setModel(cursor.getString(cursor
							.getColumnIndex("model")));
					gateway.setUdpIp(cursor.getString(cursor
							.getColumnIndex("udpIp")));
					gateway.setUdpPort(cursor.getInt(cursor
							.getColumnIndex("udpPort")));
					gateway.setTime(cursor.getLong(cursor
							.getColumnIndex("time")));
					gateway.setStatus(cursor.getInt(cursor
							.getColumnIndex("status")));
					gateway.setNewFlag(cursor.getInt(cursor
							.getColumnIndex("newFlag")));
					gateway.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					outletsList.add(gateway);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return outletsList;
		}
	}

	/**
	 * 根据Uid查询模块
	 * 
	 * @param uid
	 * @return
	 */
	public Gateway queryGatewayByUid(String uid) {
		// Returns null when the uid has no row. If several rows share the uid, only the first is
		// mapped, and the port is read from the row itself.
		Gateway gateway = null;
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				String sql = "select * from gateway where uid = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					gateway = new Gateway();
					gateway.setGatewayIndex(cursor.getInt(cursor
							.getColumnIndex("gatewayIndex")));
					gateway.setVersionID(cursor.getInt(cursor
							.getColumnIndex("versionID")));
					gateway.setUid(cursor.getString(cursor
							.getColumnIndex("uid")));
					gateway.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					gateway.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					gateway.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					gateway.setOperateType(cursor.getInt(cursor
							.getColumnIndex("operateType")));
					gateway.setHardwVersion(cursor.getInt(cursor
							.getColumnIndex("hardwVersion")));
					gateway.setFirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("firmwareVersion")));
					gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("CC3000FirmwareVersion")));
					gateway.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					gateway.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					gateway.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					gateway.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					gateway.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					gateway.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					gateway.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					gateway.setDST(cursor.getInt(cursor.getColumnIndex("DST")));
					gateway.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					gateway.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					gateway.setTimeZone(cursor.getInt(cursor
							.getColumnIndex("timeZone")));
					gateway.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					gateway.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					gateway.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					gateway.setModel(cursor.getString(cursor
							.getColumnIndex("model")));
					gateway.setUdpIp(cursor.getString(cursor
							.getColumnIndex("udpIp")));
					gateway.setUdpPort(cursor.getInt(cursor
							.getColumnIndex("udpPort")));
					gateway.setTime(cursor.getLong(cursor
							.getColumnIndex("time")));
					gateway.setStatus(cursor.getInt(cursor
							.getColumnIndex("status")));
					gateway.setNewFlag(cursor.getInt(cursor
							.getColumnIndex("newFlag")));
					gateway.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return gateway;
	}

	/**
	 * 根据uid查询出newFlag
	 * 
	 * @param uid
	 * @return
	 */
	public int queryNewFlagByUid(String uid) {
		// A missing uid and a stored newFlag of 0 both return 0, so callers cannot tell them
		// apart.
		synchronized ("lock") {
			int newFlag = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				String sql = "select newFlag from gateway where uid = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					newFlag = cursor.getInt(cursor.getColumnIndex("newFlag"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return newFlag;
		}
	}

	/**
	 * //查询某个模块的状态
	 * 
	 * @param uid
	 * @return
	 */
	public int queryStatusByUid(String uid) {
		// Returns 0 for a missing uid or a failed query, the same as a stored status of 0.
		synchronized ("lock") {
			int status = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				String sql = "select status from gateway where uid = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					status = cursor.getInt(cursor.getColumnIndex("status"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return status;
		}
	}

	/**
	 * 查询某个模块的发现模式
	 * 
	 * @param uid
	 * @return
	 */
	public int queryDiscoverModeByUid(String uid) {
		// Returns 0 when the uid has no row or the query fails.
		synchronized ("lock") {
			int discoverMode = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				String sql = "select discoverMode from gateway where uid = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					discoverMode = cursor.getInt(cursor
							.getColumnIndex("discoverMode"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return discoverMode;
		}
	}

	/**
	 * Registers a batch of modules in one transaction. For each one it inserts a gateway row
	 * marked new with a fresh rfid, creates its four version rows, and for product codes 1 and 2
	 * adds three default devices. A null or empty list does nothing.
	 */
	public void initData(Context context, List<Gateway> gateways) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			if (gateways != null && gateways.size() > 0) {
				try {
					db = helper.getWriteDb();
					db.beginTransaction();
					// Device indexes start at the current time in whole seconds and go up by one
					// per default device across the whole batch. If the clock gives 1000000, the
					// first gateway's devices get 1000000, 1000001 and 1000002, and the next
					// gateway continues at 1000003.
					int deviceIndexs = (int) (System.currentTimeMillis() / 1000);
					for (Gateway gateway : gateways) {
						String uid = gateway.getUid();
						String model = gateway.getModel();
						int rfid = 0;
						// Same rfid search as the seven-argument updGateway: up to 100 draws,
						// keeping the first rfid no gateway row holds, or the last one drawn if
						// all collide.
						for (int j = 0; j < 100; j++) {
							rfid = Tools.obtainRfid();
							Cursor rfidCursor = db
									.rawQuery(
											"select * from gateway  where rfid = "
													+ rfid, null);
							if (!rfidCursor.moveToFirst()) {
								rfidCursor.close();
								break;
							}
							rfidCursor.close();
						}
						ContentValues values = new ContentValues();
						values.put("uid", uid);
						values.put("localPassword", gateway.getLocalPassword());
						values.put("model", model);
						// A null udpIp throws here. The catch then skips the remaining gateways,
						// but the finally block still ends the transaction and closes the
						// database.
						values.put("udpIp", gateway.getUdpIp().trim());
						// The stored port is MinaService.udpPort, not the gateway's own udpPort.
						values.put("udpPort", MinaService.udpPort);
						values.put("time", gateway.getTime());
						values.put("status", gateway.getStatus());
						values.put("newFlag", 1);
						values.put("rfid", rfid);
						db.insert("gateway", null, values);

						// A version row with tableNo 1 marks the version set as present. If it
						// exists, none of the four rows is added again, which keeps a repeated
						// call from duplicating them.
						Cursor cursor = db.rawQuery(
								"select * from version where uid = ? and tableNo = 1",
								new String[] { String.valueOf(uid) });
						if (!cursor.moveToFirst()) {
							ContentValues initialValues = new ContentValues();
							// The ContentValues is reused, and each pass overwrites tableNo. The
							// result is rows with tableNo 1, 2, 3 and 4, each with tableVersion 0
							// and the gateway's uid and rfid.
							for (int i = 0; i < 4; i++) {
								initialValues.put("tableNo", i + 1);
								initialValues.put("tableVersion", 0);
								initialValues.put("uid", uid);
								initialValues.put("rfid", rfid);
								db.insert("version", null, initialValues);
							}
						}
						cursor.close();

						// 查询是否有默认的设备
						int pro = AppTool.obtainProduct(model);
						// Only product codes 1 and 2 get default devices. Other models get the
						// gateway and version rows alone.
						if (pro == 1 || pro == 2) {
							Cursor devicecursor = db.rawQuery(
									"select * from device where uid = ?",
									new String[] { String.valueOf(uid) });
							// 电视,空调,机顶盒
							if (devicecursor.moveToFirst()) {// 此时查询到了至少一个设备
								LogUtil.w(TAG,
										"initData()-Device table has exist ir devices.");
							} else {
								// Inserts three devices of types 6, 5 and 18, named from string
								// resources, each with RFKey and value 0. The ContentValues is
								// refilled for each one, so every key is overwritten before the
								// next insert.
								ContentValues initDeviceCV = new ContentValues();
								initDeviceCV.put("deviceIndex", deviceIndexs++);
								initDeviceCV.put("deviceName",
										context.getString(R.string.new_tv));
								initDeviceCV.put("deviceType", 6);
								initDeviceCV.put("RFKey", 0);
								initDeviceCV.put("value", 0);
								initDeviceCV.put("uid", uid);
								initDeviceCV.put("rfid", rfid);
								initDeviceCV.put("model", model);
								db.insert("device", null, initDeviceCV);

								initDeviceCV.put("deviceIndex", deviceIndexs++);
								initDeviceCV.put("deviceName",
										context.getString(R.string.new_air));
								initDeviceCV.put("deviceType", 5);
								initDeviceCV.put("RFKey", 0);
								initDeviceCV.put("value", 0);
								initDeviceCV.put("uid", uid);
								initDeviceCV.put("rfid", rfid);
								initDeviceCV.put("model", model);
								db.insert("device", null, initDeviceCV);

								initDeviceCV.put("deviceIndex", deviceIndexs++);
								initDeviceCV.put("deviceName",
										context.getString(R.string.new_stb));
								initDeviceCV.put("deviceType", 18);
								initDeviceCV.put("RFKey", 0);
								initDeviceCV.put("value", 0);
								initDeviceCV.put("uid", uid);
								initDeviceCV.put("rfid", rfid);
								initDeviceCV.put("model", model);
								db.insert("device", null, initDeviceCV);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
					}
				}
			}
		}
	}
}
