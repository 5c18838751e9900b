/*
 * Uploads a new backup of the account's data to the server on a worker thread and reports the
 * outcome through onBackupResult(id, result). startBackup first serializes the data with
 * JsonTool.toJson and rejects a failed serialization, or text that StringUtil.checkInvalidCharsSQL
 * flags, before any network call. It then posts the credentials, session id, backup name and data.
 * The server's id for the new backup is reported only on success; every other path reports id 0
 * with an error code, and returnResult suppresses callbacks after cancel().
 */
package com.zenlavex.irhost.control;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.zenlavex.irhost.constants.WUrl;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.irhost.json.JsonTool;
import com.zenlavex.irhost.util.StringUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Backup extends BaseBackupAndRecovery {
	private static final String TAG = Backup.class.getSimpleName();
	/**
	 * A null context, name or password reports result 1 at once on the calling thread.
	 */
	public void startBackup(final Context context, final String name, final String password, final int sessionId, final String backupName) throws Exception{
		if(context != null && name != null && password != null){
			this.context = context;
			isCalcled = false;
			new Thread(){
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					try {
						params.put("Name", name);
				        params.put("Password", password);
				        params.put("sessionId", sessionId);
				        params.put("backupname", backupName);
				        
				        String data = JsonTool.toJson(context, name, password, sessionId, backupName);
						// A "-1" from toJson is reported as result 3 and flagged data as result 4,
						// and both stop before any request is sent.
						if("-1".equals(data)){
							returnResult(0, 3);
							return;
		        		}else{
		        			int ret = StringUtil.checkInvalidCharsSQL(data);
		        			if(ret == 1){
		        				returnResult(0, 4);
								return;
		        			}
		        		}
						params.put("Data", data);
				        
				        // Cancellation is checked again after the serialization step, which runs
				        // before any request is made.
				        if(!isCalcled && context != null){

			        		client = new AsyncHttpClient();
			        		client.setTimeout(TIMEOUT);
			        		client.setURLEncodingEnabled(true);
			        		client.post(WUrl.URL_BACKUP, params, new AsyncHttpResponseHandler() {
			        			
			        			@Override
			    				public void onFailure(int statusCode, Header[] headers,
			    						byte[] responseBody, Throwable error) {
			    					if(!isCalcled){
			    						// A status of 0 becomes 1 so that the failure result is
			    						// never 0, which is the success code.
			    						int result = statusCode == 0 ? 1 :
			    	        				statusCode;
			    						returnResult(0, result);
			    					}
			    				}

			    				@Override
			    				public void onSuccess(String content) {
			    					if(!isCalcled){
			    						try {
											// A nonzero errorcode requires an errorMessage string;
											// its value is discarded, but if the key is missing it
											// throws, and the result becomes -28 instead of the
											// server's code.
											JSONObject json = new JSONObject(content).getJSONObject("Backup");
											int errorCode = json.getInt("errorcode");
											if(errorCode == 0){
												int id = json.getInt("id");
												// id is the server's id for the new backup, and the
												// result is 0.
												returnResult(id, errorCode);
											}else{
												json.getString("errorMessage");
												returnResult(0, errorCode);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											returnResult(0, -28);
										} 
			    					}
			    				}
			        		});
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						// Any failure while building the request, including encoding errors,
						// reports result 1.
						returnResult(0, 1);
					}catch (Exception e1) {
						e1.printStackTrace();
						returnResult(0, 1);
					} 
				};
			}.start();
		}else{
			returnResult(0, 1);
		}
	}
	
	private void returnResult(int id, int result){
		if(!isCalcled)
			onBackupResult(id, result);
	}
	
	/**
	 * id is meaningful only when result is 0.
	 */
	public abstract void onBackupResult(int id, int result);
}
