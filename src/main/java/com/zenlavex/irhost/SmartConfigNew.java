/*
 * Runs the Wi-Fi smart-configuration screen: it reads the current SSID and checks the scan results
 * to decide whether a password is needed, and it enables the connect button to match. Pressing
 * connect prepares a ConfigPopup and calls doConnect from the base activity. A handler counts down
 * from 60 seconds, one tick per second. A successful configuration (onSuccess) or a countdown
 * reaching zero starts a device search through Search. Search reports its result on the UI thread:
 * success dismisses the popup and starts a clock sync, and failure offers a retry. The popup, the
 * countdown value, isConfigSuccess and deviceCountMode are shared between the handler, the popup
 * listener and the base-activity callbacks. The popup must exist (through getConfigPopup) before
 * any handler message or callback touches it.
 */
package com.zenlavex.irhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lsd.smartconfig.lib.ConfigStatus;
import com.lsd.smartconfig.lib.SmartConfigActivity;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.constants.Constant;
import com.zenlavex.irhost.control.SearchDevices;
import com.zenlavex.irhost.control.SyncClock;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.ui.ConfigPopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * Fills in the base activity's hooks (renderView, onShowConfigDialog, onSuccess,
 * onSingleConfigTimeout and the message hooks). It relies on the base for doConnect, stopCallback
 * and the connectBtn, ssidEt, pwdEt, showPwd, deviceCountGroup and deviceCountMode fields, none of
 * which are declared here.
 */
public class SmartConfigNew extends SmartConfigActivity {
    private static final String TAG = "SmartConfigNew";
	/**
	 * Same object as this; inner classes use it to reach the inherited deviceCountMode.
	 */
	private SmartConfigNew activity = this;
	private IrHostApp irHostApp;
	private ConfigPopup mConfigPopup;
	private GatewayDao gatewayDao;
	private Context context;
	private Search search;
	/**
	 * Set true in onSuccess and reset to false before every new configuration attempt;
	 * SHOW_TRY_AGAIN_BUTTON reads it to choose between the re-search and the re-config retry
	 * views.
	 */
	private boolean isConfigSuccess = false;
	private static final int PROGRESS_MSG = 251;
	private static final int NET_NOT_CONNECTED = 250;
	/**
	 * The countdown starts at 60 and drops by one each second, so a full run lasts about 60
	 * seconds before searchAfterConfig runs.
	 */
	private static final int maxProgress = 60;
	/**
	 * onSingleConfigTimeout re-sends only while more than this many seconds remain.
	 */
	private static final int LASTTIME = 5;
	private int progressCurrentValue = maxProgress;

	private static final int SHOW_TRY_AGAIN_BUTTON = 7;

	/**
	 * Sent with a delay but handleMessage has no branch for it, so its only effect is as a pending
	 * marker that ConfigReceiver checks to throttle refreshWifi.
	 */
	private static final int WIFI_NO_PASSWORD = -2;

	private static final int WIFI_NO_PASSWORD_TIME = 2500; // 2.5s
	
	
	private ConfigReceiver configReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, MinaService.class));
		System.gc();
		irHostApp = IrHostApp.getInstance();
		irHostApp.setActivityFlag(7);
		context = SmartConfigNew.this;
		
		if(configReceiver != null) {
			BroadcastUtil.unregisterBroadcast(configReceiver, context);
			configReceiver = null;
		}
		configReceiver = new ConfigReceiver();
		// Listens on Constant.config_action; onDestroy unregisters it.
		BroadcastUtil.recBroadcast(configReceiver, context, Constant.config_action);
		search = new Search();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		irHostApp.setActivityFlag(7);
		// Re-reads the SSID on every resume, because the phone may have joined another network
		// while this screen was paused.
		refreshWifi();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Instead of rebuilding this screen, a configuration change relaunches the app's launch
		// activity with CLEAR_TOP.
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	
	
	public void save(View v) {
		startActivity(new Intent(this, ApActivity.class));
	}
	
	public void back(View v) {
		finish();
	}
	
	
    private void searchAfterConfig() {
    	// Reached when the countdown hits zero, so the search starts even without an onSuccess
    	// report.
    	mConfigPopup.setConfigStatus(context.getString(R.string.lookingForAllSockets));
        search.search(context);
	}
    
	public void faq(View v) {
		startActivity(new Intent(context, FAQActivity.class));
	}
	
    /**
     * 检查Wifi是否有密码
     * @return true则要求输入wifi密码
     */
    private boolean checkWifiPwd() {
        // Defaults to true, so a password is asked for when the SSID is not found in the scan
        // results or when anything throws (for example a null SSID or null scan list).
        boolean needPwd = true;
    	try {
    		WifiManager mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = mWifiManager.getConnectionInfo(); 
        	String mSsid = wifiInfo.getSSID();
        	// getSSID may return the name in quotes; for example "\"Home\"" (length 6) becomes
        	// Home so that it matches ScanResult.SSID.
        	if (mSsid != null && mSsid.length() >= 2) {
        		int len = mSsid.length();
        		String firstWord = mSsid.substring(0, 1);
        		String endWord = mSsid.substring(len - 1);
        		if ("\"".equals(firstWord) && "\"".equals(endWord)) {
        			mSsid = mSsid.substring(1, len - 1);
        		}
        	}
        	List<ScanResult> results = mWifiManager.getScanResults();
    		// The first scan result with the same SSID decides; the network counts as open only
    		// when getSecurity gives 0.
    		for(ScanResult scanResult : results) {
    			String ssid = scanResult.SSID;
    			int pwdType = getSecurity(scanResult);
    			if (mSsid.equals(ssid)) {
    				if (pwdType == 0) {
    					needPwd = false;
    				} else {
    					needPwd = true;
    				}
    				break;
    			}
    		}
    	} catch (Exception e) {
	       e.printStackTrace();
    	}
    	
    	return needPwd;
    }
    
    /**
     * Order matters: capabilities containing both WEP and PSK return 3. The method returns 0 only
     * when none of WEP, PSK or EAP appear.
     */
    private static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return 3;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 1;
        }
        return 0;
    }
    
    private void setPwdHint(boolean needPwd) {
    	if (pwdEt != null) {
    		pwdEt.setHint(needPwd ? R.string.wifi_pwd_hide : R.string.wifi_pwd_none_hide);
    	}
    }
    
    private void refreshWifi() {
    	// Does nothing without a non-empty SSID; a new NetUtil is built for each of the three
    	// calls.
    	if(ssidEt != null && getWiFiManagerInstance().getCurrentSSID() != null   
    	            && getWiFiManagerInstance().getCurrentSSID().length() > 0) {   
    				ssidEt.setText(getWiFiManagerInstance().getCurrentSSID());   
    				// The password check runs in the background because checkWifiPwd queries
    				// WifiManager scan results.
    				new AsyncTask<Void, Void, Boolean>() {
    					
    					@Override
    					protected Boolean doInBackground(Void... params) {
    						return checkWifiPwd();
    					}
    					
    					@Override
    					protected void onPostExecute(Boolean result) {
    						if (result != null) {
    							// On an open network any typed password is cleared, so
    							// initActionEnable(false) can enable the button.
    							if (!result) {
    								pwdEt.setText(null);
    							}
    							setPwdHint(result);
    							initActionEnable(result);
    						}
    					}
    					
    				}.execute();
        }
    }
    

	/**
	 * Enables connect only when the password matches the need: a secured network with a non-empty
	 * password, or an open network with an empty one. For example, enable false with "abc" typed
	 * gives a disabled button. The field is editable only when a password is needed.
	 */
	private void initActionEnable(boolean enable) {
		String mPwd = pwdEt.getText().toString();
		if (enable) {
			connectBtn.setEnabled(mPwd != null && mPwd.length() > 0);
		} else {
			connectBtn.setEnabled(mPwd == null || mPwd.length() <= 0);
		}
		
		pwdEt.setEnabled(enable);
	}
    
    /**
     * isReSearch is true from the popup's onReSearch and false from message 100 after a successful
     * configuration, which shows connect_success.
     */
    private void startSearch(boolean isReSearch) {
    	try {
			// Any exception from stopCallback is swallowed so the search still starts.
			stopCallback();
		} catch (Exception e) {
		}
        // Removing the pending tick stops the countdown from reaching zero and calling
        // searchAfterConfig a second time.
        mHandler.removeMessages(PROGRESS_MSG);
        mConfigPopup.setConfigStatus(context.getString(isReSearch ? R.string.lookingForAllSockets : R.string.connect_success));
        mConfigPopup.showCountdownView(false);
        mConfigPopup.showTip2(false);
        mConfigPopup.showReDoView(false);
        search.search(context);

    }

	private NetUtil getWiFiManagerInstance() {
		return new NetUtil(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Configuration callbacks stop whenever the screen leaves the foreground; a failure
			// there is ignored.
			stopCallback();
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(configReceiver, context);
		// Nulling search after stopping it keeps onCancel from stopping it again.
		if(search != null) {
			search.stopSearch();
			search = null;
        }
		System.gc();
		
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the thread that builds the activity.
	 * It is also handed to SyncClock.checkSyncClock, which can post to it.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops every message once the activity is finishing, since the popup and views may be
			// gone.
			if (mHandler == null || isFinishing()) {
				return;
			}
			
			int what = msg.what;
			if (what == 100) {
				// search for devices
				startSearch(false);
			} else if(what == 101) {
				// connection failed
				mHandler.removeMessages(PROGRESS_MSG);
                mConfigPopup.setConfigStatus(context.getString(R.string.config_fail));
				mConfigPopup.showCountdownView(false);
				mConfigPopup.dismiss();
				ToastUtil.showToast(context, R.string.config_fail);
			} else if(what == 102) {
				// connection timed out
				mHandler.removeMessages(PROGRESS_MSG);
                mConfigPopup.setConfigStatus(context.getString(R.string.connect_timeout));
				mConfigPopup.showCountdownView(false);
				mConfigPopup.showReDoView(true);
                mConfigPopup.setReConfigText();
				ToastUtil.showToast(context, R.string.connect_timeout);
			} else if(what == PROGRESS_MSG) {
				if (mConfigPopup.isShowing()) {
					// Each tick shows the value, then re-posts itself after 1000 ms; removing
					// first keeps a single pending tick. Starting at 60, the 61st tick finds 0,
					// hides the countdown and searches.
					if (progressCurrentValue > 0) {
						progressCurrentValue --;
						mConfigPopup.showCountdownView(true);
						mConfigPopup.setCountdownTime(progressCurrentValue);
						mHandler.removeMessages(PROGRESS_MSG);
						mHandler.sendEmptyMessageDelayed(PROGRESS_MSG, 1000);
					} else {
						mConfigPopup.showCountdownView(false);
						searchAfterConfig();
					}
				} else if (mHandler != null) {
                    // Once the popup is closed, every pending message is cleared, including a
                    // delayed 100 that would start a search.
                    mHandler.removeCallbacksAndMessages(null);
                }
				
			} else if(what == NET_NOT_CONNECTED) {
					mConfigPopup.dismiss();
					ToastUtil.showToast(context, R.string.net_not_connect);
			} else if (what == 37 
					|| what == 38
					|| what == 39) {
				back(null);
			} else if (what == SHOW_TRY_AGAIN_BUTTON) {
				mConfigPopup.showReDoView(true);
				mConfigPopup.showCountdownView(false);
				// After a successful configuration the search failed, so only a re-search is
				// offered; otherwise the configuration itself failed and a Wi-Fi tip with
				// re-config is shown.
				if (isConfigSuccess) {
					mConfigPopup.setConfigStatus(context.getString(R.string.findAgain));
					mConfigPopup.setReSearchText();
				} else {
					mConfigPopup.showTip2(true);
					mConfigPopup.showCountdownView(true);
					mConfigPopup.setWiFiTip();
					mConfigPopup.setConfigStatus(context.getString(R.string.config_fail));
					mConfigPopup.setReConfigText();
				}
			}
		}
	};
	
	private class ConfigReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which matches neither branch.
			int flag = intent.getIntExtra("flag", -1);
			if(flag == 254) {
				// While a WIFI_NO_PASSWORD marker is pending (2.5 s), further 254 broadcasts do
				// not refresh again.
				if (!mHandler.hasMessages(WIFI_NO_PASSWORD)) {
					mHandler.sendEmptyMessageDelayed(WIFI_NO_PASSWORD, WIFI_NO_PASSWORD_TIME);
					refreshWifi();
				}
			} else if(flag == 258) {
				back(null);
			}
		}
	}

	/**
	 * Builds the popup and attaches its listener once; every later caller reuses the same
	 * instance.
	 */
	private synchronized ConfigPopup getConfigPopup() {
		if (mConfigPopup == null) {
			mConfigPopup = new ConfigPopup(this);
			mConfigPopup.setConfigPopupListener(new ConfigPopup.ConfigPopupListener() {
	            /**
	             * 查找不到设备，重新搜索回调
	             */
	            @Override
	            public void onReSearch() {
	            	LogUtil.d(TAG, "onReSearch()");
	            	startSearch(true);
	            }
	            /**
	             * 智能配置失败，重试回调
	             */
	            @Override
	            public void onReConfig() {
	            	LogUtil.d(TAG, "onReConfig()");
	            	// Any checkNet result other than 1 shows the not-connected message instead of
	            	// retrying.
	            	if (NetUtil.checkNet(context) != 1) {
	        			onShowWifiNotConnectedMsg();
	        		} else {
                        mConfigPopup.setConfigStatus(context.getString(R.string.configAbout));
				        mConfigPopup.showReDoView(false);
				        mConfigPopup.showCountdownView(true);
				        mConfigPopup.showTip2(false);
				        // The countdown and success flag are reset, and a tick is posted
				        // immediately so the countdown restarts at once alongside doConnect.
				        progressCurrentValue = maxProgress;
				        isConfigSuccess = false;
				        mHandler.removeMessages(PROGRESS_MSG);
				        mHandler.sendEmptyMessageDelayed(PROGRESS_MSG, 0);
				        doConnect();
	        		}
	            }
	            
	            @Override
	            public void onCancel() {
	            	LogUtil.d(TAG, "onCancel()");
	            	try {
	        			// Cancel stops both the configuration callbacks and any running search,
	        			// ignoring a stopCallback failure.
	        			stopCallback();
	        		} catch (Exception e) {
	        		}
	        		if(search != null) {
	        			search.stopSearch();
	                }
	            }
			});
		}
		return mConfigPopup;
	}
	
	@Override
	protected void onSingleConfigTimeout() {
        if (mConfigPopup.isShowing()) {
            // For example, it re-sends with 6 seconds left but stops at 5, leaving the countdown
            // to end and start the search.
            if (progressCurrentValue > LASTTIME) {
                LogUtil.d(TAG, "onSingleConfigTimeout()");
                doConnect();
            }
        }
	}

	@Override
	protected void onSuccess(ConfigStatus status) {
		LogUtil.d(TAG, "onSuccess()-uid:" + status.mac);
        if (mConfigPopup.isShowing()) {
        	if (gatewayDao == null) {
        		gatewayDao = new GatewayDao(this);
        	}
        	// Deletes stored gateway data keyed by the MAC with a fixed suffix, before the search
        	// finds the device again.
        	gatewayDao.delOldData(status.mac + "202020202020");
			// In single-device mode the search starts 2 s later; removing a pending 100 first
			// means repeated reports postpone one search rather than queue several.
			if (activity.deviceCountMode == 1) {
				isConfigSuccess = true;
				mConfigPopup.setConfigStatus(true);
				if (mHandler != null) {
					mHandler.removeMessages(100);
					mHandler.sendEmptyMessageDelayed(100, 2000);
				}
			} else if (activity.deviceCountMode == -1) {
				// In multi-device mode each report with at least one success sends message 100 at
				// once.
				int successCount = status.successAmount;
				if (successCount > 0) {
					isConfigSuccess = true;
					mConfigPopup.setConfigStatus(true);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(100);
					}
				}
			}
        }
	}

	@Override
	protected void renderView(Bundle savedInstanceState) {
		
		// The base timeout and tip strings are set before the layout is inflated.
		SMART_CONFIG_TIMEOUT = 7000;
		TIP_CONFIGURING_DEVICE = getString(R.string.configAbout);
		TIP_DEVICE_CONFIG_SUCCESS = getString(R.string.connect_success);
		TIP_WIFI_NOT_CONNECTED = getString(R.string.not_wifi);
		setContentView(R.layout.smartconfig);
		
		connectBtn = (Button)findViewById(R.id.startConfig_btn);
		connectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtil.checkNet(context) != 1) {
        			onShowWifiNotConnectedMsg();
        		} else {
					// The popup is prepared here but not shown; show() is called only in
					// onShowConfigDialog.
					mConfigPopup = getConfigPopup();
					mConfigPopup.setConfigStatus(context.getString(R.string.configAbout));
			        mConfigPopup.showCountdownView(true);
			        mConfigPopup.showReDoView(false);
			        isConfigSuccess = false;
			        doConnect();
        		}
			}
		});
		
		ssidEt = (TextView) findViewById(R.id.ssid);
		pwdEt = (EditText) findViewById(R.id.pwd);
		
		TextWatcher passwordTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String mPwd = pwdEt.getText().toString(); 
				// Runs checkWifiPwd on the main thread on each edit, and on an open network it
				// shows the toast on every change.
				if (checkWifiPwd()) {
					connectBtn.setEnabled(mPwd != null && mPwd.length() > 0);
				} else {
					connectBtn.setEnabled(mPwd == null || mPwd.length() <= 0);
					ToastUtil.show(context, R.string.wifi_pwd_none_hide, Toast.LENGTH_LONG);
				}
			}
		};
		pwdEt.addTextChangedListener(passwordTextWatcher);
		
		// Initial password check when the view is built; onResume runs refreshWifi again
		// afterwards.
		new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				return checkWifiPwd();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result != null) {
					setPwdHint(result);
	    			initActionEnable(result);
				}
				
			}
			
		}.execute();
		
		showPwd = (CheckBox)findViewById(R.id.showPwd);
		
		deviceCountGroup = (RadioGroup)findViewById(R.id.deviceCountGroup);
		// Starts in single-device mode; deviceCountSingle sets 1 and any other button sets -1,
		// which onSuccess reads.
		activity.deviceCountMode = 1;
		deviceCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.deviceCountSingle) {
					activity.deviceCountMode = 1;
				} else {
					activity.deviceCountMode = -1;
				}
			}
		});
	}

	@Override
	protected void onDismissConfigDialog() {
		
	}

	@Override
	protected void onShowConfigDialog() {
		mConfigPopup = getConfigPopup();
		if (NetUtil.checkNet(this) == 1) {
			// A popup that is already showing keeps its countdown, so repeated calls do not
			// vibrate or restart the timer.
			if (!mConfigPopup.isShowing()) {
				VibratorUtil.setVirbrator(context);
				mConfigPopup.setConfigStatus(context.getString(R.string.configAbout));
		        mConfigPopup.showReDoView(false);
		        mConfigPopup.showCountdownView(true);
		        mConfigPopup.showTip2(false);
		        progressCurrentValue = maxProgress;
		        mConfigPopup.show();
		        mHandler.removeMessages(PROGRESS_MSG);
		        mHandler.sendEmptyMessageDelayed(PROGRESS_MSG, 0);
			}
		} else {
			// Without Wi-Fi the countdown is stopped and the popup dismissed.
			mHandler.removeMessages(PROGRESS_MSG);
			mConfigPopup.dismiss();
			ToastUtil.show(context, R.string.net_not_wifi, Toast.LENGTH_LONG);
		}
		
	}

	
	@Override
	protected void onShowDeviceConfigSuccessMsg(String msg) {
	}

	@Override
	protected void onShowWifiNotConnectedMsg() {
		ToastUtil.show(this, R.string.net_not_wifi, Toast.LENGTH_LONG);
	}
	
	private class Search extends SearchDevices{
		@Override
		public void searchResult(int result){
			// The result is posted to the UI thread because the popup and toasts must be touched
			// there.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(result == 0){
						mConfigPopup.dismiss();
						ToastUtil.show(context, R.string.find_success, Toast.LENGTH_LONG);
						SyncClock clock = new SyncClock(SmartConfigNew.this);
						// Hands mHandler to SyncClock, whose messages can close the screen through
						// codes 37 to 39.
						clock.checkSyncClock(mHandler);
					} else if(result == -16 
							|| result == -17) {
						// Only -16 and -17 bring up the retry view; any other non-zero result only
						// shows a toast and leaves the popup as it is.
						mHandler.sendEmptyMessage(SHOW_TRY_AGAIN_BUTTON);
						ToastUtil.show(context, R.string.find_fail, Toast.LENGTH_LONG);
					} else {
						ToastUtil.show(context, R.string.find_fail, Toast.LENGTH_LONG);
					}
				}
			});
		}
	}
	
}
