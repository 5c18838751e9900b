/*
 * Holds the state shared by the backup operations: one HTTP client, the context its requests
 * belong to, and a cancel flag that is checked before each result is reported.
 */
package com.zenlavex.irhost.control;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class BaseBackupAndRecovery {
	protected static final int TIMEOUT = 15000;
	protected AsyncHttpClient client;
	protected Context context;
	protected boolean isCalcled = false;
	public void cancel(){
		isCalcled = true;
		if(client != null){
			client.cancelRequests(context,true);
			client = null;
		}
	}
}
