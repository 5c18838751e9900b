/*
 * Singleton SQLiteOpenHelper for irhost.db at schema version 10. onCreate builds the full version
 * 10 schema for a new file, and onUpgrade brings older files forward through addVersion10. That
 * method adds each column only after checking it is missing, then rebuilds the gateway table.
 * getReadDb and getWriteDb retry opening the database. exec and nextIndex each run one statement
 * under the LOCK string, which other classes also synchronise on, and close the database
 * afterwards, so the next call reopens it.
 */
package com.zenlavex.irhost.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlavex.irhost.util.LogUtil;

public class DBHelper extends SQLiteOpenHelper {

    /** 需要给数据库加锁 */
    public final static String LOCK = "lock";
    /**
     * DBBackup also reads this to locate the file through getDatabasePath.
     */
    public static final String DATABASE_NAME = "irhost.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
     * the branch for 7 to 9 also requires newVersion to be exactly 10.
     */
    private static final int DATABASE_VERSION = 10;
    private static String TAG = "DBHelder";
    /**
     * Shared instance handed out by GetInstance.
     */
    private static DBHelper helper = null;

    /**
     * Creates the helper on the first call and keeps the context passed then; later calls return
     * the same object whatever context they pass.
     */
    public static DBHelper GetInstance(Context context) {

        if (helper == null) {
            helper = new DBHelper(context);
        }
        return helper;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when no database file exists, so a fresh install gets these tables directly at
     * version 10 and never runs addVersion10. The gateway definition here must match the one
     * addVersion10 recreates for both paths to end with the same table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "onCreate()-创建数据库表");
        db.execSQL("create table version (tableNo integer, tableVersion integer, rfid integer,uid text );");

        db.execSQL("create table timing (timingNo integer ,name text ,value integer ,year integer ,month integer ,"
                + "day integer ,hour integer ,minute integer ,second integer ,week integer, deviceIndex integer, "
                + "activeFlag integer, taskType integer, command text, data integer, ir blob, rfid integer,uid text );");

        // gateway has no icontype column here, matching the table that addVersion10 rebuilds.
        db.execSQL("create table if not exists  gateway (gatewayIndex integer ,versionID text ,uid text primary key not null , "
                + "localPassword text, remotePassword text ,name text ,operateType integer ,hardwVersion integer ,"
                + "firmwareVersion integer, CC3000FirmwareVersion text ,staticServerPort integer ,staticServerIP text ,"
                + "domainServerPort integer ,domainName text ,localStaticIP text ,localGateway text ,localNetMask text ,"
                + "DST integer ,discoverMode integer, timeZoneSet integer, timeZone integer, countdownType integer, "
                + "command integer, second integer, model text, udpIp text,  udpPort integer,  time long,  status integer,  "
                + "newFlag integer,  rfid integer);");

        // Unlike gateway, device keeps icontype on a fresh install.
        db.execSQL("create table device (deviceIndex integer, deviceName text , deviceType integer ,RFKey integer, "
                + "value integer ,rfid integer,model text, icontype integer, standardIRFlag integer,filename text, uid text );");

        // turn, turnStatus and previousStatus here are the columns that the upgrade paths add to
        // older irLearn tables.
        db.execSQL("create table irLearn (irIndex integer, deviceIndex integer, command text , length integer ,ir blob, "
                + "rfid integer,turn integer,turnStatus integer,previousStatus integer,uid text );");

        // Creates both customInfrared and customInfraredAction, already with their cmd columns.
        createCustomInfrared(db);

        db.execSQL("create table scene (sceneIndex integer ,sceneName text  ,picId integer );");

        db.execSQL("create table scenebind (scenebindIndex integer ,sceneIndex integer ,deviceIndex integer ,"
                + "deviceName text , command text ,delay integer ,rfid integer ,uid text );");

        // uid is the primary key, so each uid has at most one countdown row.
        db.execSQL("create table countdown (uid text  primary key not null , operation integer, command integer ,"
                + "second integer, rfid integer,startTime long );");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Exactly one branch runs per upgrade. Upgrades from 6 or below also finish with
        // addVersion10, so the gateway rebuild and the previousStatus column are applied from
        // every older version.
        LogUtil.e(TAG, "onUpgrade()-oldVersion:" + oldVersion + ",newVersion:" + newVersion);

        // Version 6 already has the customInfrared tables, so this branch only adds columns. These
        // ALTER statements are unchecked and throw if a column is already present.
        if (oldVersion == 6) {

            // 网关增加IconType字段
            String gateways = "ALTER TABLE gateway ADD column icontype integer";
            db.execSQL(gateways);
            // 设备增加IconType字段
            String devices = "ALTER TABLE device ADD column icontype integer";
            db.execSQL(devices);

            // IR增加turn字段
            String irLearn = "ALTER TABLE irLearn ADD column turn integer";
            db.execSQL(irLearn);

            // C.I增加cmd tag字段
            String custominfraredCmd = "ALTER TABLE customInfrared ADD column cmd text";
            db.execSQL(custominfraredCmd);

            // Added as text here, while onCreate declares tag as integer.
            String custominfraredTag = "ALTER TABLE customInfrared ADD column tag text";
            db.execSQL(custominfraredTag);

            // CIA 添加字段
            String customInfraredAction = "ALTER TABLE customInfraredAction ADD column cmd text";
            db.execSQL(customInfraredAction);
            // addVersion10 finds the columns added above and skips them, so from version 6 it only
            // rebuilds gateway and adds irLearn.previousStatus.
            addVersion10(db);

        } else if (oldVersion < 6) {
            // 网关增加icontype字段
            String gateway = "ALTER TABLE gateway ADD column icontype integer";
            // Below version 6 neither customInfrared table exists, so both are created with cmd
            // and tag instead of being altered; addVersion10 then finds those columns present.
            db.execSQL(gateway);
            // 设备增加icontype字段
            String device = "ALTER TABLE device ADD column icontype integer";
            db.execSQL(device);
            // IR增加turn、turnStatus字段
            String irLearn = "ALTER TABLE irLearn ADD column turn integer";
            db.execSQL(irLearn);
            String irLearn2 = "ALTER TABLE irLearn ADD column turnStatus integer";
            db.execSQL(irLearn2);
            // 自定义遥控器
            createCustomInfrared(db);
            addVersion10(db);
        } else if ((oldVersion == 7 || oldVersion == 8 || oldVersion == 9) && newVersion == 10) {
            addVersion10(db);
        }

    }

    /**
     * SQLiteOpenHelper already runs onUpgrade inside a transaction, so this begins a nested
     * transaction that joins the enclosing one.
     */
    private void addVersion10(SQLiteDatabase db) {

        db.beginTransaction();
        boolean hasColumnExist = false;
        String custominfraredTag = null;

        // ALTER TABLE ADD COLUMN fails when the column exists, so each add is guarded. This lets
        // the method run after either branch above without repeating their work.
        hasColumnExist = checkColumnExist(db, "gateway", "icontype");
        if (!hasColumnExist) {
            custominfraredTag = "ALTER TABLE gateway ADD column icontype integer";
            db.execSQL(custominfraredTag);
        }

        hasColumnExist = checkColumnExist(db, "device", "icontype");
        if (!hasColumnExist) {
            custominfraredTag = "ALTER TABLE device ADD column icontype integer";
            db.execSQL(custominfraredTag);
        }

        hasColumnExist = checkColumnExist(db, "customInfrared", "cmd");
        if (!hasColumnExist) {
            custominfraredTag = "ALTER TABLE customInfrared ADD column cmd text";
            db.execSQL(custominfraredTag);
        }

        hasColumnExist = checkColumnExist(db, "customInfrared", "tag");
        if (!hasColumnExist) {
            custominfraredTag = "ALTER TABLE customInfrared ADD column tag text";
            db.execSQL(custominfraredTag);
        }

        hasColumnExist = checkColumnExist(db, "customInfraredAction", "cmd");
        if (!hasColumnExist) {
            custominfraredTag = "ALTER TABLE customInfraredAction ADD column cmd text";
            db.execSQL(custominfraredTag);
        }

        // 重建gateway表并迁移旧数据
        String sql = "ALTER TABLE gateway RENAME TO __temp__gateway;";
        // The old gateway table is moved aside so a new one with the onCreate definition can take
        // its name; the rows are then copied across and the old table dropped.
        db.execSQL(sql);
        db.execSQL("create table if not exists  gateway (gatewayIndex integer ,versionID text ,uid text primary key not null , "
                + "localPassword text, remotePassword text ,name text ,operateType integer ,hardwVersion integer ,"
                + "firmwareVersion integer, CC3000FirmwareVersion text ,staticServerPort integer ,staticServerIP text ,"
                + "domainServerPort integer ,domainName text ,localStaticIP text ,localGateway text ,localNetMask text ,"
                + "DST integer ,discoverMode integer, timeZoneSet integer, timeZone integer, countdownType integer, "
                + "command integer, second integer, model text, udpIp text,  udpPort integer,  time long,  status integer,  "
                + "newFlag integer,  rfid integer);");
        // The copy is by position: the 31 selected columns fill the 31 new columns in order, so
        // the old DHCPmode value lands in DST, and icontype, which is not listed, does not carry
        // over. The old table must have every listed column, and its uid values must be unique and
        // non-null to satisfy the new primary key.
        String sql2 = "INSERT INTO gateway SELECT gatewayIndex,versionID,uid,localPassword,remotePassword,name,"
                + "operateType,hardwVersion,firmwareVersion,CC3000FirmwareVersion,staticServerPort,staticServerIP,"
                + "domainServerPort,domainName,localStaticIP,localGateway,localNetMask,DHCPmode,discoverMode,"
                + "timeZoneSet,timeZone, countdownType,command,second,model,udpIp,udpPort,time,status, newFlag,rfid "
                + "FROM __temp__gateway;";
        db.execSQL(sql2);
        String sql3 = "DROP TABLE __temp__gateway;";
        db.execSQL(sql3);
        // Checked after the rebuild because the rebuild leaves irLearn alone. Neither the 6 path
        // nor the below-6 path adds previousStatus, so this is where they gain it.
        hasColumnExist = checkColumnExist(db, "irLearn", "previousStatus");
        if (!hasColumnExist) {
            custominfraredTag = "ALTER TABLE irLearn ADD column previousStatus integer";
            db.execSQL(custominfraredTag);
        }

        // Reached only if every statement above succeeded; the enclosing onUpgrade transaction
        // then commits along with the new version number.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Description: 判断字段是否存在
     *
     * @param db
     * @param tableName table名
     * @param columnName column名
     * @return
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names.
            // getColumnIndex searches those names and returns -1 for an unknown one.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            // A failed query, such as one on a missing table, is logged and reported as false.
            LogUtil.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Tries getReadableDatabase up to three times with a 200 ms pause after each failure,
     * including the last, so it can block about 600 ms before returning null. Callers must handle
     * a null result. An interrupt during a pause is ignored and the loop continues.
     */
    public SQLiteDatabase getReadDb() {
        int index = 0;
        SQLiteDatabase db = null;
        while (index < 3) {
            try {
                db = this.getReadableDatabase();
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                }
                index++;
            }
        }
        return db;
    }

    /**
     * Same retry scheme as getReadDb, applied to getWritableDatabase, printing each failure.
     */
    public SQLiteDatabase getWriteDb() {
        int index = 0;
        SQLiteDatabase db = null;
        while (index < 3) {
            try {
                db = this.getWritableDatabase();
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                }
                index++;
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * These are plain create statements, so the call throws if either table exists. It runs only
     * from onCreate and from the upgrade from below version 6.
     */
    private void createCustomInfrared(SQLiteDatabase db) {
        db.execSQL("create table customInfrared (customInfraredIndex integer , name text , deviceIndex integer, "
                + "deviceType integer, rfid integer,button integer,tag integer,uid text,cmd text);"
        );

        db.execSQL("create table customInfraredAction (customInfraredActionIndex integer, customInfraredIndex integer , "
                + "deviceIndex integer, button integer,command text , cmd text , relay integer,uid text );");
    }

    /**
     * Null-safe for either argument. Closing the database here means the next getReadDb or
     * getWriteDb call reopens it.
     */
    public static void close(SQLiteDatabase db, Cursor c) {

        if (db != null) {
            db.close();
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Runs one write statement with its values as parameters.
     */
    public void exec(String sql, Object... args) {
        // Failures are printed and swallowed, including a null database from getWriteDb, so the
        // caller cannot tell whether the write happened.
        synchronized (LOCK) {
            SQLiteDatabase db = null;
            try {
                db = getWriteDb();
                db.execSQL(sql, args);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(db, null);
            }
        }
    }

    /**
     * A new record index: the largest index in column of table plus one, 1 for an empty table.
     */
    public int nextIndex(String column, String table) {
        synchronized (LOCK) {
            int index = 1;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = getReadDb();
                // column and table are concatenated into the SQL, so they must be plain
                // identifiers supplied by code.
                cursor = db.rawQuery("select max(" + column + ") from " + table, null);
                if (cursor.moveToFirst()) {
                    // max() over an empty table is NULL, which getInt reads as 0, giving 1. A
                    // largest value of 7 gives 8, and Math.max turns a negative largest value such
                    // as -3 into 1.
                    index = Math.max(cursor.getInt(0), 0) + 1;
                }
            } catch (Exception e) {
                // Any failure leaves index at its starting value of 1.
                e.printStackTrace();
            } finally {
                close(db, cursor);
            }
            return index;
        }
    }
}
