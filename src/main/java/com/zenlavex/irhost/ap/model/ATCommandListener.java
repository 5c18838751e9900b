/*
 * Callbacks reporting each AT command session step, from entering command mode to exiting it.
 */
package com.zenlavex.irhost.ap.model;

/**
* AT指令回调
*/
public interface ATCommandListener {

	void onEnterCMDMode(boolean success);

	void onResponse(String result);

	void onReload(boolean success);

	void onReset(boolean success);

	void onExitCMDMode(boolean success, NetworkProtocol np);

	void onSendFile(boolean success);

	void onResponseOfSendFile(String result);

}
