/*
 * Lists the timing entries stored for one device and opens AddTimingActivity to add another. The
 * list is read from TimingDao in a background AsyncTask on each resume and whenever a broadcast
 * registered under RF arrives. The receiver is registered in onResume and unregistered in onPause,
 * so broadcasts reload the list only while the screen is in front. The first load creates the
 * TimingAdapter; later loads hand it new data.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zenlavex.irhost.adapter.TimingAdapter;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Timing;
import com.zenlavex.irhost.dao.TimingDao;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * 电器定时
 */
public class TimingActivity extends Activity {

    private static final String TAG = TimingActivity.class.getSimpleName();
    /**
     * Name passed to BroadcastUtil when registering rfReceiver; a matching broadcast reloads the
     * list.
     */
    public static final String RF = "refush";// 刷新定时列表广播
    private static final int DISMISS_DIALOG_WHAT = 1;
    private static final int QUERY_COUNTDOWN_WHAT = 4;
    private Context context;
    private List<Timing> timings;
    private TimingAdapter timingAdapter;
    private Device device;
    private Dialog progDialog;
    private ListView tinimgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timing_layout);
        context = this;
        // The Device extra is required: its uid and index select the timings, and it is passed on
        // to AddTimingActivity.
        device = (Device) getIntent().getSerializableExtra("device");
        init();
    }

    private void init() {
        tinimgList=(ListView) findViewById(R.id.device_timing_lv);
        progDialog = MyDialog.getMyDialog(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_DIALOG_WHAT:
                    MyDialog.dismiss(progDialog);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.sendEmptyMessageDelayed(QUERY_COUNTDOWN_WHAT, 500);
        BroadcastUtil.recBroadcast(rfReceiver, context, RF);
        refreshTimingList();
    }

    @Override
    public void onPause() {
        super.onPause();
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
    }

    // 刷新定时列表广播
    private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            refreshTimingList();
        }
    };

    public void back(View v) {
        finish();
    }

    public void add(View v) {
        // Counts the device's timings off the main thread before allowing an add.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... arg0) {
                // The count uses the uid only, while the list filters by both uid and device
                // index.
                return new TimingDao(context).queryTimingNum(device.getUid());
            }

            @Override
            protected void onPostExecute(Integer num) {
                // Ten or more existing entries refuse the add, with timingMax for product type 0
                // and timingMax_allone otherwise. A null count is treated as under the limit.
                if (num != null && num.intValue() >= 10) {
                    int proType = AppTool.obtainProduct(device.getModel());
                    ToastUtil.show(context,
                            proType == 0 ? R.string.timingMax : R.string.timingMax_allone, 1);
                } else {
                    Intent intent = new Intent(context, AddTimingActivity.class);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
            }

        }.execute();
    }

    private void refreshTimingList() {
        // The query runs in the background and also stores its result in the timings field;
        // onPostExecute then updates the list on the main thread.
        new AsyncTask<Void, Void, List<Timing>>() {
            @Override
            protected List<Timing> doInBackground(Void... params) {
                timings = new TimingDao(context).queryAllTimings(device.getUid(), device.getDeviceIndex());
                return timings;
            }

            @Override
            protected void onPostExecute(List<Timing> timings) {
                LogUtil.d(TAG, "refreshTimingList()-timings:" + timings);
                // Skips the update when the activity is finishing, since the result can arrive
                // after it has been closed.
                if (!TimingActivity.this.isFinishing()) {
                    // The adapter is created on the first load; later loads only replace its data.
                    if (timingAdapter == null) {
                        timingAdapter = new TimingAdapter(TimingActivity.this, timings, device);
                        tinimgList = (ListView) findViewById(R.id.device_timing_lv);
                        tinimgList.setAdapter(timingAdapter);
                    } else {
                        timingAdapter.setData(timings);
                    }
                }
            }

        }.execute();
    }

}
