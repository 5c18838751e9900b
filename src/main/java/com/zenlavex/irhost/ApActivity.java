/*
 * Sets up a target device on a Wi-Fi network: the user picks an SSID and enters a password, and
 * APConnect then runs the connect-and-configure steps. WifiHelper's singleton refreshes the
 * network list between onResume and onPause. Its listener feeds one AccessPointAdapter, which the
 * chooser popup shares. During configuration a progress dialog stays up and APConnect callbacks
 * write each step to the status line. A failure callback stores its message in mEndStatus and
 * closes the dialog. A success callback starts SearchDevices, and a found device sends a "to_home"
 * broadcast and finishes this screen.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.ap.APConnect;
import com.zenlavex.irhost.ap.AccessPointAdapter;
import com.zenlavex.irhost.ap.WifiHelper;
import com.zenlavex.irhost.ap.util.ApUtil;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.control.SearchDevices;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ap
 */
public class ApActivity extends Activity implements View.OnClickListener {

    public static final String TAG = ApActivity.class.getSimpleName();

    private Context mContext;

    private WifiManager mWifiManager;

    private EditText mPasswordEditText;
    private Button mChooseButton;
    private Button mOkButton;
    private Button mCancelButton;
    private CheckBox mShowPasswordCheckBox;
    private TextView mConfigStatus_tv;

    private PopupWindow wifilessPopup;
    private AccessPointAdapter mAccessPointAdapter;
    /**
     * SSID currently chosen, without surrounding quotes; it starts as the connected network or the
     * saved setting and changes when the chooser is confirmed.
     */
    private String mShowingSSID;

    private APConnect mApConnect;
    private Dialog proDialog;
    /** The status line that the next dismissal leaves shown: the timeout or error text, else empty. */
    private String mEndStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ap);
        setProgressBarIndeterminateVisibility(true);
        mContext = this;
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The scan finishes asynchronously, so the isEmptyPwd call below reads whatever scan
        // results the system already holds.
        mWifiManager.startScan();

        setupViews();
        String curSSID = ApUtil.getSettingApSSID(this);
        // A network the device is connected to overrides the saved SSID; with no connection the
        // saved one, possibly empty, is used.
        if (getCurrentSSID() != null) {
            curSSID = getCurrentSSID();
        }
        mShowingSSID = curSSID;

        if (!StringUtil.isEmpty(mShowingSSID)) {
            // WifiInfo.getSSID usually returns the name inside double quotes, so the name is
            // passed through removeDoubleQuotes before it is shown and compared.
            mShowingSSID = ApUtil.removeDoubleQuotes(mShowingSSID);
            mChooseButton.setText(mShowingSSID);
        }
        WifiHelper.getInstance(this).setOnWifiRefreshListener(new WifiHelper.OnWifiRefreshListener() {
            @Override
            public void onWifiRefresh(List<WifiHelper.Wifi> wifis) {
                // The adapter is created by the first refresh callback, or earlier by showWifiListView.
                // Later refreshes update it in place and keep the selection.
                if (mAccessPointAdapter == null) {
                    mAccessPointAdapter = new AccessPointAdapter(
                            ApActivity.this, wifis, mShowingSSID);
                } else {
                    mAccessPointAdapter.refreshWifis(wifis);
                }
            }
        });
        // Compares the unquoted name against ScanResult.SSID; when no scan result matches, the
        // network is treated as secured and the password field stays enabled.
        setPwdEnable(isEmptyPwd(mShowingSSID));

        proDialog = MyDialog.getMyDialog(this);
        // Every dismissal, including those from the timeout and error callbacks and onDestroy,
        // cancels the connection; the status line then shows the timeout or error text, or is cleared.
        proDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mApConnect.cancel();
                mConfigStatus_tv.setText(mEndStatus);
                mEndStatus = "";
            }
        });
    }

    /**
     * Only the first scan result with an equal SSID decides; it counts as open only when
     * WifiHelper.getSecurity returns 0, and a null ssid matches nothing and gives false.
     */
    private boolean isEmptyPwd(String ssid) {
        boolean isEmpty = false;
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.equals(ssid)) {
                isEmpty = WifiHelper.getSecurity(scanResult) == 0;
                break;
            }
        }
        return isEmpty;
    }

    private String getCurrentSSID() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        String ssid = null;
        // A network id of -1 means no configured network is connected, so null is returned and the
        // saved SSID is used.
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }

    /**
     * Set the password edittext is enable to input.
     *
     * @param isEmptyPwd isEmptyPwd.
     */
    private void setPwdEnable(boolean isEmptyPwd) {
        // An open network clears and disables the password field and enables OK at once. A secured
        // one enables OK only while the field has text.
        if (isEmptyPwd) {
            mPasswordEditText.setText("");
        }
        mPasswordEditText.setEnabled(!isEmptyPwd);

        mOkButton.setEnabled(isEmptyPwd || mPasswordEditText.getText().length() > 0);
        if (!isEmptyPwd) {
            mPasswordEditText.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IrHostApp.getInstance().setActivityFlag(14);
        // Refreshing runs only while the screen is in the foreground; onPause stops it.
        WifiHelper.getInstance(this).startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WifiHelper.getInstance(this).stopRefresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change relaunches the app's launch activity with CLEAR_TOP rather than
        // rebuilding this screen.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        if (view == mChooseButton) {
            showWifiListView();
        } else if (view == mOkButton) {
            if (StringUtil.isEmpty(mShowingSSID)) {// wifi的名字为空
                // With no SSID chosen, checkNet returning 1 means Wi-Fi is connected, so the user
                // is asked to pick a network; any other value means the network is not Wi-Fi.
                boolean is_wifi = NetUtil.checkNet(this) == 1;
                if (is_wifi) {// 已经连接wifi，但没有选择，选取wifi
                    ToastUtil.show(this, R.string.choose_wifi, 1);
                } else {// 不是wifi
                    ToastUtil.show(this, R.string.net_not_wifi, 1);
                }
                return;
            }
            mShowingSSID = ApUtil.removeDoubleQuotes(mShowingSSID);
            // The dialog goes up before startConnect, so the step callbacks have a visible status
            // line behind it.
            proDialog.show();
            // The anonymous APConnect is created on the first OK tap and reused on later taps; its
            // callbacks write through setStatus, which posts to the UI thread.
            if (mApConnect == null) {
                mApConnect = new APConnect(this) {
                    public void onStartConnectAP(String ssid) {
                        String txt = String.format(mContext.getString(R.string.ap_start_connect), ssid);
                        setStatus(txt);
                    }

                    public void onStartConfig() {
                        setStatus(mContext.getString(R.string.ap_start_config));
                    }

                    ;

                    public void onScanAP() {
                        setStatus(mContext.getString(R.string.ap_scan));
                    }

                    ;

                    public boolean onNotFoundAP() {
                        setStatus(mContext.getString(R.string.ap_scan_fail));
                        // Sets the scan-failed status and returns true to APConnect.
                        return true;
                    }

                    ;

                    public void onConnectedAP(String ssid) {
                        String txt = String.format(mContext.getString(R.string.ap_ap_connected), ssid);
                        setStatus(txt);
                    }

                    ;

                    public void onConfigTimeout() {
                        // mEndStatus must be set before dismiss, because the dismiss listener
                        // copies it into the status line and then resets it.
                        mEndStatus = mContext.getString(R.string.ap_timeout);
                        proDialog.dismiss();
                    }

                    ;

                    // Success keeps the progress dialog open; it closes only when the device
                    // search reports back.
                    public void onConfigSuccess(String uid) {
                        String txt = String.format(mContext.getString(R.string.ap_wifi_connected), uid);
                        setStatus(txt);
                        search();
                    }

                    ;

                    public void onConfigError(int errorCode) {
                        String txt = String.format(mContext.getString(R.string.ap_error), errorCode);
                        mEndStatus = txt;
                        proDialog.dismiss();
                    }

                    ;
                };
            }
            // The password is trimmed, so leading and trailing spaces are not sent; an open
            // network sends an empty string.
            String password = mPasswordEditText.getText().toString().trim();
            mApConnect.startConnect(mShowingSSID, password);

        } else if (view == mCancelButton) {
            finish();
        }
    }

    /**
     * Posting through runOnUiThread lets APConnect and SearchDevices callbacks call this from any
     * thread.
     */
    private void setStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConfigStatus_tv.setText(status);
            }
        });
    }

    private void dismissDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (proDialog != null) {
                    proDialog.dismiss();
                }
            }
        });
    }

    public void back(View v) {
        finish();
    }

    private void search() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LogUtil.e(TAG, "search()-start");
                new SearchDevices() {

                    @Override
                    public void searchResult(int result) {
                        // The dismissal goes through the dialog's dismiss listener with an empty
                        // mEndStatus, so it also cancels APConnect and clears the status line
                        // before the result is shown.
                        dismissDialog();
                        proResult(result);
                        LogUtil.e(TAG, "search()-end");
                    }
                }.search(ApActivity.this);
            }
        });
    }

    private void proResult(final int result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Result 0 is taken as a device found: a toast, then finish, then the "to_home"
                // broadcast with showMenu false. Any other value only shows the failure toast.
                if (result == 0) {
                    ToastUtil.show(mContext, R.string.find_success, 1);
                    finish();
                    Intent intent = new Intent("to_home");
                    intent.putExtra("showMenu", false);
                    BroadcastUtil.sendBroadcast(mContext, intent);
                } else {
                    ToastUtil.show(mContext, R.string.find_fail, 1);
                }
            }
        });
    }

    private void setupViews() {
        mPasswordEditText = (EditText) findViewById(R.id.editText2);
        mChooseButton = (Button) findViewById(R.id.button1);
        mOkButton = (Button) findViewById(R.id.button2);
        mCancelButton = (Button) findViewById(R.id.button3);
        mConfigStatus_tv = (TextView) findViewById(R.id.textView1);
        mShowPasswordCheckBox = (CheckBox) findViewById(R.id.checkBox1);

        if (!StringUtil.isEmpty(mShowingSSID)) {
            mChooseButton.setText(mShowingSSID);
        }

        final TextWatcher passwordTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                boolean hasText = s.toString().length() > 0 ? true : false;
                // Any text in the field enables OK and an empty field disables it.
                mOkButton.setEnabled(hasText);
            }
        };

        mPasswordEditText.addTextChangedListener(passwordTextWatcher);

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPasswordEditText
                            .setSelection(mPasswordEditText.getText().length());
                }
            }
        });
        mShowPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Detaching the watcher during the input-type switch keeps any text events it
                // raises from changing the OK button.
                mPasswordEditText.removeTextChangedListener(passwordTextWatcher);

                // Checked shows the password as plain text; unchecked adds the password variation,
                // which masks the characters.
                int inputType = isChecked ? InputType.TYPE_CLASS_TEXT
                        : InputType.TYPE_CLASS_TEXT
                        // 看不到输入的字符
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                mPasswordEditText.setInputType(inputType);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                mPasswordEditText.setSelection(mPasswordEditText.getText().length());

                mPasswordEditText.addTextChangedListener(passwordTextWatcher);

            }
        });
        mChooseButton.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * 显示wifi列表
     */
    private void showWifiListView() {
        // Refreshing starts here as well, so the list fills while the popup is open.
        WifiHelper.getInstance(this).startRefresh();
        PopupWindowUtil.disPopup(wifilessPopup);
        // If no refresh has come yet, the adapter starts with an empty list; the refresh listener
        // in onCreate fills it later through refreshWifis.
        if (mAccessPointAdapter == null) {
            mAccessPointAdapter = new AccessPointAdapter(
                    ApActivity.this, new ArrayList<WifiHelper.Wifi>(), mShowingSSID);
        }
        // The list opens with the current SSID marked, not a choice left over from a cancelled
        // popup.
        mAccessPointAdapter.setSelectedSSID(mShowingSSID);
        View view = LayoutInflater.from(this).inflate(R.layout.wifiless_list, null);
        ListView lv = (ListView) view.findViewById(R.id.wifiless_lv);
        lv.setAdapter(mAccessPointAdapter);
        TextView choiceWifiConfirm_tv = (TextView) view
                .findViewById(R.id.confirm_tv);
        choiceWifiConfirm_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String ssid = mAccessPointAdapter.getSelectedSSID();

                // Confirming with nothing selected shows a toast and keeps the popup open.
                // Otherwise the button, the password state (from the adapter's isEmptyPwd) and
                // mShowingSSID take the selection and the popup closes.
                if (StringUtil.isEmpty(ssid)) {
                    ToastUtil.show(ApActivity.this, R.string.wifi_no_select, 1);
                } else {
                    mChooseButton.setText(ssid);
                    setPwdEnable(mAccessPointAdapter.isEmptyPwd());
                    PopupWindowUtil.disPopup(wifilessPopup);
                    mShowingSSID = ssid;
                }
            }
        });
        view.findViewById(R.id.cancle_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PopupWindowUtil.disPopup(wifilessPopup);
                    }
                });
        // A new full-screen popup is built on each opening, after any earlier one was closed
        // above.
        wifilessPopup = new PopupWindow(view, -1, -1);
        PopupWindowUtil.initPopup(wifilessPopup, getResources().getDrawable(R.drawable.tran_bg), 1);
        wifilessPopup.showAtLocation(view, 0, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Dismissing runs the dismiss listener, which cancels the connection; cancel and exit are
        // then also called on APConnect directly.
        if (proDialog != null) {
            proDialog.dismiss();
        }
        if (mApConnect != null) {
            mApConnect.cancel();
            mApConnect.exit();
        }
        // WifiHelper is a singleton, so its listener is cleared to stop refresh callbacks from
        // reaching this destroyed activity and its adapter.
        WifiHelper.getInstance(this).setOnWifiRefreshListener(null);
        super.onDestroy();
    }


}
