/*
 * Stores the last command sent for each device and index in the "wiwo2" file. It keeps a separate
 * "previous" entry that the command "311004" never overwrites.
 */
package com.zenlavex.irhost.data;

import android.content.Context;
import android.content.SharedPreferences;

public class CommandCache extends BaseCache {
	private static final String TAG = "CommandCache";
	private static final String PREVIOUS = "previous";

	public static void saveCommand(Context context, String deviceId, int index, String command) {
		if (context == null || deviceId == null || command == null) {
			return;
		}
		synchronized (TAG) {
			// Example: device "ab" with index 3 gives the key "ab3" for the current command and
			// "previousab3" for the previous one.
			String key = getKey(deviceId, index, false);
			SharedPreferences.Editor editor = getEditor(context);
			editor.putString(key, command);
			// Only the current entry takes this value, so getPreviousCommand keeps returning the
			// last other command saved for the slot.
			if (!command.equals("311004")) {
				key = getKey(deviceId, index, true);
				editor.putString(key, command);
			}
			editor.commit();
		}
	}

	public static String getPreviousCommand(Context context, String deviceId, int index) {
		String previousCommand = null;
		if (context == null || deviceId == null) {
			return previousCommand;
		}
		String key = getKey(deviceId, index, true);
		// Returns null when nothing was saved for this device and index.
		previousCommand = getSharedPreferences(context).getString(key, null);
		return previousCommand;
	}

	private static String getKey(String deviceId, int index, boolean previous) {
		return previous ? PREVIOUS + deviceId + index : deviceId + index;
	}

	public static synchronized String getCommand(Context context, String deviceId, int index) {
		String command = null;
		if (context == null || deviceId == null) {
			return command;
		}
		String key = getKey(deviceId, index, false);
		command = getSharedPreferences(context).getString(key, null);
		return command;
	}
}
