/*
 * Asks the server to delete one backup by id and reports the outcome through onDeleteResult, which
 * echoes that id. Unlike the other backup operations, delete builds and posts the request on the
 * calling thread. The only result path that checks the cancel flag is onSuccess. isCalcled is not
 * reset here, so once cancel() has run, later calls on this instance send nothing.
 */
package com.zenlavex.irhost.control;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.zenlavex.irhost.constants.WUrl;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BackupDelete extends BaseBackupAndRecovery {
	private static final String TAG = BackupDelete.class.getSimpleName();
	private int id;
	public void delete(final Context context, final int id, final String name, final String password, final int sessionId){
		if(context != null && name != null && password != null){
			this.context = context;
			// The id is kept in a field so that every result path, including early input errors,
			// reports which backup it concerned.
			this.id = id;
			RequestParams params = new RequestParams();
			try {
				params.put("Name", name);
				params.put("Password",password);
				params.put("sessionId", sessionId);
				params.put("Id",""+id);
				if(!isCalcled && context != null){
					client = new AsyncHttpClient(); 
					client.setURLEncodingEnabled(true);
					client.setTimeout(TIMEOUT);
					client.post(WUrl.URL_DELETE, params, new AsyncHttpResponseHandler() {
						
						@Override
	    				public void onSuccess(String content) {
	    					if(!isCalcled){
	    						try {
									JSONObject json = new JSONObject(content).getJSONObject("Backup");
									int errorCode = json.getInt("errorcode");
									// For a nonzero errorcode the reply must also carry
									// errorMessage; if it is missing, the result becomes -28.
									if(errorCode != 0){
										json.getString("errorMessage");
									}
									returnResult(errorCode);
								} catch (JSONException e) {
									e.printStackTrace();
									returnResult(-28);
								} 
	    					}
	    				}
	    				
	    				@Override
	    				public void onFailure(int statusCode, Header[] headers,
	    						byte[] responseBody, Throwable error) {
	    					// A status of 0 is reported as 1, and any other status passes through
	    					// as is.
	    					int result = statusCode == 0? 1 :
	        					statusCode;
	    					returnResult(result);
	    				}
	    			});
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// Exceptions while building the request report 2, while invalid input reports 1
				// below.
				returnResult(2);
			} 
		}else{
			returnResult(1);
		}
	}
	
	private void returnResult(int result){
		onDeleteResult(id, result);
	}
	
	public abstract void onDeleteResult(int id,int result);
}
