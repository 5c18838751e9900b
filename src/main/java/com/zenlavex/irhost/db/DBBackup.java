/*
 * Copies the live database file to backup.db in the same directory, or copies it back over the
 * live file, on an AsyncTask background thread. The first parameter picks the direction. The
 * result is 0 on success, 1 when the copy throws, and null for any other command string.
 */
package com.zenlavex.irhost.db;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBBackup extends AsyncTask<String, Void, Integer> {

	private static final String TAG = "DBBackup";

	public static final String COMMAND_BACKUP = "backupDB";
	public static final String COMMAND_RESTORE = "restroeDB";
	private static final String BACKUP_NAME = "backup.db";

	private Context mContext;

	public DBBackup(Context context) {
		this.mContext = context;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// src 是系统当前使用的数据库位置
		File src = mContext.getDatabasePath(DBHelper.DATABASE_NAME);

		// dst 是备份数据库文件，与数据库文件位于同一目录
		File dst = new File(src.getParent(), BACKUP_NAME);

		// At least one parameter is expected; an empty array or a null command throws here rather
		// than yielding 1.
		String task = params[0];
		Integer resultCode = null;

		if (task.equals(COMMAND_BACKUP)) {
			try {
				dst.createNewFile();
				fileCopy(src, dst);
				resultCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = 1;
			}
		} else if (task.equals(COMMAND_RESTORE)) {
			// 还原数据库 把备份的文件复制到系统当前使用的数据文件位置
			try {
				// A missing backup file makes FileInputStream throw, which yields 1 and leaves the
				// live file as it was.
				fileCopy(dst, src);
				resultCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = 1;
			}
		}

		return resultCode;
	}

	// 备份，还原,文件复制的操作
	private void fileCopy(File src, File dst) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			// The input is opened before the output, so a missing source fails before
			// FileOutputStream truncates the destination.
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();

			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

}
