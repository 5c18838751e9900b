/*
 * Downloads an APK on its own thread, reporting progress and results through notification id 0 and
 * a "downloadFlag" int in the "setting" preferences. run prepares a Looper and Handler on this
 * thread, builds the progress notification, and calls downloadUpdateFile to stream the URL from
 * UpdateApkManager.mHashMap into the download folder. It then compares the byte count with the
 * content length and sends a complete or fail message. The handler posts the final notification,
 * writes the flag and quits the looper, so Looper.loop returns and the thread ends. Without
 * mounted external storage, it posts a notification and quits the looper before loop runs.
 */
package com.zenlavex.irhost.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.util.DateUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.smartcontrol.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class ThreadDownLoad extends Thread {

	private Context context;
	private Resources resources;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	/**
	 * Stays -1 until downloadUpdateFile reads the content length, and remains -1 when the server
	 * sends none.
	 */
	private long fileSize = -1;
	private SharedPreferences shared;
	/**
	 * Created in run just before the download; every flag write is committed immediately.
	 */
	private SharedPreferences.Editor editor ;
	
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private String date;
	private Message message;

	/**
	 * Overrides Thread.destroy only to log and record flag 4; nothing here stops the download.
	 */
	public void destroy() {
		
		LogUtil.d("downloadThread", "下载线程被进程强行销毁");
		editor.putInt("downloadFlag", 4);
		editor.commit();
		
	}

	public ThreadDownLoad(Context context) {
		this.context = context;
		this.resources = context.getResources();
	}

	@Override
	public void run() {
		try {
			// Binds the Handler created next to this thread. Messages sent later in run are
			// handled only once Looper.loop is reached, after the download has finished.
			Looper.prepare();
			updateHandler = new Handler() {
				// Every branch ends by quitting the looper, so only the first result message is
				// handled.
				public void handleMessage(Message msg) {
					System.out.println("message------------------------"+message);
					switch (msg.what) {
					case DOWNLOAD_COMPLETE:
						Uri uri = Uri.fromFile(updateFile);
						// ACTION_VIEW with the package-archive type, so tapping the finished
						// notification offers the file for installation.
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri,  
			                    "application/vnd.android.package-archive");  
						updatePendingIntent = PendingIntent.getActivity(context,
								0, installIntent, 0);

						updateNotification.defaults = Notification.DEFAULT_SOUND;
						// setLatestEventInfo replaces the custom progress layout with a standard
						// title and text.
						updateNotification.setLatestEventInfo(context, resources
								.getString(R.string.wiwo_download_success), resources
								.getString(R.string.wiwo_download_success_tip),
								updatePendingIntent);

						// Same id 0 as the progress updates, so this replaces that notification.
						updateNotificationManager.notify(0, updateNotification);
						editor.putInt("downloadFlag", 3);
						editor.commit();
						
						
						break;
					case DOWNLOAD_FAIL:
						updateIntent = new Intent(context, MainFragment.class);
						updatePendingIntent = PendingIntent.getActivity(context,
								0, updateIntent, 0);
						updateNotification.contentIntent = updatePendingIntent;
						updateNotification.setLatestEventInfo(context, resources
								.getString(R.string.wiwo_download_fail), resources
								.getString(R.string.wiwo_download_fail),
								updatePendingIntent);
						updateNotificationManager.notify(0, updateNotification);
						editor.putInt("downloadFlag", 4);
						editor.commit();
						
						break;
					}
					Looper.myLooper().quit();
				}
			};
			Date date = new Date();
			// Date string shown in the notification's time field, both initially and on each
			// progress update.
			this.date = DateUtil.YYYY_MM_DD(date);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if (updateDir == null) {
					updateDir = new File(Environment.getExternalStorageDirectory(),
							Global.downloadDir);
					LogUtil.e("sd卡物理位置", Environment.getExternalStorageDirectory().toString());
				}
				if (updateFile == null) {
					// Computed once per instance; the name comes from mHashMap, e.g. "app" gives
					// app.apk inside downloadDir on external storage.
					updateFile = new File(updateDir.getPath(),UpdateApkManager.mHashMap.get(
						"name") + ".apk");
				}

				updateNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				updateNotification = new Notification();

				updateNotification.contentView = new RemoteViews(context
						.getPackageName(), R.layout.notification_update);
				
				updateIntent = new Intent(context, MainFragment.class);
				updatePendingIntent = PendingIntent.getActivity(context, 0,
						updateIntent, 0);
				
				updateNotification.icon = R.drawable.icon_logo;
				updateNotification.tickerText = resources.getString(R.string.wiwo_start_download);
				
				
				updateNotification.contentView.setTextViewText(R.id.title,
						resources.getString(R.string.wiwo_start_download));
				updateNotification.contentView.setTextViewText(R.id.time, this.date);
				updateNotification.contentView.setTextViewText(R.id.progress, "0%");
				updateNotification.contentView.setProgressBar(R.id.progressBar, 100,
						0, false);
				updateNotification.contentIntent = updatePendingIntent;

				try {
					// Pre-set to complete; switched to fail on a size mismatch or an exception.
					message = updateHandler.obtainMessage();
					message.what = DOWNLOAD_COMPLETE;
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					if (!updateFile.exists()) {
						updateFile.createNewFile();
					}
					
					shared = context.getSharedPreferences(
							"setting", Context.MODE_PRIVATE);
					editor = shared.edit();
					
					// Flag 1 before the transfer, 2 on each progress update, 3 on completion, 4 on
					// failure or destroy.
					editor.putInt("downloadFlag", 1);
					editor.commit();
					long downloadSize = downloadUpdateFile(UpdateApkManager.mHashMap.get("url"),
							updateFile);
					// the download counts as complete only if it matches the server's content length, when one is given
					if (downloadSize == fileSize || (fileSize < 0 && downloadSize > 0
							&& shared.getInt("downloadFlag", 4) != 4))
						updateHandler.sendMessage(message);
					else {
						message.what = DOWNLOAD_FAIL;
						updateHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}

			} else {

				updateNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				updateNotification = new Notification();

				updateNotification.icon = R.drawable.icon_logo;
				updateNotification.tickerText = resources.getString(R.string.sd_unmount_ticket);
				updatePendingIntent = PendingIntent.getActivity(context, 0,
						new Intent(), 0);
				updateNotification.setLatestEventInfo(context, resources
						.getString(R.string.sd_unmount_title), resources
						.getString(R.string.sd_unmount_tip), updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				Looper.myLooper().quit();
				

			}
			Looper.loop();
		} catch (Exception e) {
			// Removes any queued fail message before sending a new one.
			message = updateHandler.obtainMessage();
			message.what = DOWNLOAD_FAIL;
			updateHandler.removeMessages(message.what);
			updateHandler.sendMessage(message);
		}

	}

	private Handler updateHandler;

	/**
	 * Returns the number of bytes written. Errors are not thrown: they write flag 4 and return the
	 * count reached so far, leaving run's size check to report failure.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			 {
		int downloadCount = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			// 10 seconds to connect and 20 seconds between reads.
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength opens the connection itself, so the length and response code are
			// known before the explicit connect.
			updateTotalSize = httpConnection.getContentLength();
			fileSize = updateTotalSize;
			// Only 404 is rejected here; other error statuses surface when getInputStream throws.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			httpConnection.connect();
			is = httpConnection.getInputStream();
			// false truncates any existing file instead of appending.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// refresh the notification only when the percentage has moved on
				if ((downloadCount == 0)
						|| (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
					downloadCount += 1;

					updateNotification.contentView.setTextViewText(R.id.title,
							resources.getString(R.string.wiwo_on_downloading));
					updateNotification.contentView.setTextViewText(R.id.time, date);
					updateNotification.contentView.setTextViewText(R.id.progress,
							(int) (totalSize * 100 / updateTotalSize) + "%");
					// The bar's maximum is the total byte count, and its progress is the bytes
					// written so far.
					updateNotification.contentView.setProgressBar(R.id.progressBar,
							updateTotalSize, (int) totalSize, false);
					updatePendingIntent = PendingIntent.getActivity(context, 0,
							new Intent(), 0);
					updateNotification.contentIntent = updatePendingIntent;
					
					editor.putInt("downloadFlag", 2);
					editor.commit();
					
					updateNotificationManager.notify(0, updateNotification);
				}
			}

		} catch (Exception ex) {
			editor.putInt("downloadFlag", 4);
			editor.commit();
		} finally {
			// The connection and both streams are closed whether or not the loop finished.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return totalSize;
	}

}
