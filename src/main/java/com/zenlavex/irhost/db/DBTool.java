/*
 * Deletes all rows from four tables looked up through TableUtil.getTableNameByTableNo and from
 * five named tables. It does this inside one write transaction under DBHelper.LOCK, and the tables
 * themselves remain.
 */
package com.zenlavex.irhost.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.irhost.util.TableUtil;

public class DBTool{
	
	private DBHelper helper = null;

	
	public DBTool(Context context) {
		super();
		this.helper = DBHelper.GetInstance(context);
	}
	
	public void clearDB(){
		if(helper == null){
			return;
		}
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				 db.delete(TableUtil.getTableNameByTableNo(4), null, null); 
				 db.delete(TableUtil.getTableNameByTableNo(6), null, null); 
				 db.delete(TableUtil.getTableNameByTableNo(1), null, null); 
				 db.delete(TableUtil.getTableNameByTableNo(3), null, null); 
				 db.delete("irLearn", null, null); 
				 db.delete("scene", null, null); 
				 db.delete("scenebind", null, null);
				
				 db.delete("customInfrared", null, null); 
				 db.delete("customInfraredAction", null, null); 
				
				// The transaction is marked successful only after every delete has returned, so
				// the deletes commit together. The finally block still closes the database when
				// one of them throws.
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
