/*
 * Fetches the account's list of saved backups from the server on a worker thread and reports it
 * through onRecoveryResult. getBackUpList posts type, version, credentials and session id as form
 * fields. It parses the reply's "Backup" object into RecoveryInfo entries and maps HTTP, parse and
 * input failures to error codes. Every result passes through returnResult, so once cancel() from
 * the base class sets the shared flag, no further callback is delivered.
 */
package com.zenlavex.irhost.control;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.zenlavex.irhost.constants.WUrl;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.irhost.data.RecoveryInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BackUpList extends BaseBackupAndRecovery {
	/**
	 * A null context, name or password reports -1 at once on the caller's thread, and no request
	 * is made.
	 */
	public void getBackUpList(final Context context, final int type, final int version, final int sessionId, final String name, final String password){
		if(context != null && name != null && password != null){
			this.context = context;
			// Resetting the flag lets an instance that was cancelled before be used for a new
			// request.
			isCalcled = false;
			new Thread(){
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					try {
						params.put("Type", type);
						params.put("Version", version);
						params.put("Name", name);
						params.put("Password", password);
						params.put("sessionId", sessionId);
						// The flag is checked again inside the thread because cancel() may have
						// run between start() and this point.
						if(!isCalcled && context != null){
							// The client is stored in the shared field so that cancel() can abort
							// this request.
							client = new AsyncHttpClient();
							client.setTimeout(TIMEOUT);
							client.setURLEncodingEnabled(true);
							client.post(WUrl.URL_OBTAIN_BACKUPS, params, new AsyncHttpResponseHandler() {
								
								@Override
								public void onSuccess(String content) {
									if(!isCalcled){
										try {
											// The reply should look like
											// {"Backup":{"errorcode":0,"backupList":[{"id":..,"backupname":..,"time":..}]}},
											// and any missing key throws JSONException, which is
											// reported as -28.
											JSONObject json = new JSONObject(content).getJSONObject("Backup");
											int errorCode = json.getInt("errorcode");
											if(errorCode == 0){
												JSONArray jsonArray = json.getJSONArray("backupList");
												if(jsonArray != null){
							        				ArrayList<RecoveryInfo> datas = new ArrayList<RecoveryInfo>();
							        						for(int i = 0; i < jsonArray.length(); i++){
							        							RecoveryInfo info = new RecoveryInfo();
							        							JSONObject jo = jsonArray.getJSONObject(i);
																info.Id = jo.getInt("id");
																info.Label = jo.getString("backupname");
																info.Time = jo.getString("time");
																datas.add(info);
							        						}						        				
							        				if(datas != null)
								        				returnResult(0, datas);
							        				// This return keeps control from falling through to
							        				// the null-list result below; an empty array still
							        				// yields code 0 with an empty list.
							        				return;
												}
												returnResult(errorCode, null);
											}else{
												returnResult(errorCode, null);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											returnResult(-28, null);
										} catch(Exception e){
											e.printStackTrace();
											// Any other runtime failure while reading the reply is
											// reported with the same -28 code.
											returnResult(-28, null);
										}
									}
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									if(!isCalcled){
										// A status code of 0 is mapped to 1 so that the callback
										// always gets a nonzero failure code; a status such as 500
										// passes through unchanged.
										int result = statusCode == 0 ? 1 :
					        				statusCode;
										returnResult(result, null);
									}
								}
							});
						}
					} catch (Exception e1) {
						// Exceptions here are only logged, and no callback is delivered for them.
						e1.printStackTrace();
					}
				};
			}.start();
		}else{
			returnResult(-1, null);
		}
	}
	
	/**
	 * Every result goes through this gate, which drops it once cancel() has set the flag.
	 */
	private void returnResult(int errorCode, ArrayList<RecoveryInfo> datas){
		if(!isCalcled)
			onRecoveryResult(errorCode, datas);
	}
	
	/**
	 * On success errorCode is 0 and datas holds the list; on every other path datas is null.
	 */
	public abstract void onRecoveryResult(int errorCode, ArrayList<RecoveryInfo> datas);
}
