/*
 * Finds sockets whose stored clock has drifted from the phone's clock, or whose time zone or DST
 * flag differs from the phone's, and asks the user through a popup whether to sync them.
 * checkSyncClock runs getGateways off the UI thread. getGateways fills syncClockMap with a state
 * for each uid and returns the matching gateways; the popup appears only when that list is
 * non-empty. Choosing yes calls syncClock, which either sends a clock sync (state 0) or first
 * sends a zone-changing table command (state 2); a successful zone change posts message 4 so the
 * clock sync follows it. Each CsAction and TmAction callback writes its outcome into syncClockMap
 * and calls checkFinish, which waits until no uid is outstanding before it closes the dialog and
 * shows a summary toast.
 */
package com.zenlavex.irhost.control;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.core.TableManager;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.DateUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.irhost.util.TableUtil;
import com.zenlavex.irhost.util.TimeZoneUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncClock implements View.OnClickListener {
    private static final String TAG = "SyncClock";
    /**
     * checkFinish holds this lock for the whole scan and report, so two result callbacks cannot
     * both evaluate syncClockMap at the same time.
     */
    private static final String LOCK = "syncLock";
    private Context context;
    private PopupWindow syncPopop;
    /**
     * The phone's zone and DST flag are compared with each gateway's values and written into
     * gateways whose values differ.
     */
    private int phoneTimeZone;
    private int DST;

    /**
     * Holds one state per uid. 0 means a clock sync is needed and 2 means the zone must be changed
     * first. 4 means the zone was changed and a clock sync was sent, 1 means the clock sync
     * succeeded, -1 means it failed, and 3 means the zone change failed.
     */
    private Map<String, Integer> syncClockMap;
    private Dialog progDialog;
    /**
     * Assigned by the background task in checkSyncClock and read later by syncClock; CsAction
     * removes a gateway from it when its clock sync succeeds.
     */
    private List<Gateway> gateways;
    private static String cUid;
    /**
     * Messages 1 and 5 only log, 2 dismisses the progress dialog and 3 closes the popup. Message 4
     * starts the clock sync for the uid in msg.obj once its zone change has succeeded.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String uid;
            switch (msg.what) {
                case 1:
                case 5:
                    LogUtil.d(TAG, "handleMessage()-gateways[" + gateways + "]");
                    break;
                case 2:
                    MyDialog.dismiss(progDialog);
                    break;
                case 3:
                    PopupWindowUtil.disPopup(syncPopop);
                    break;
                case 4:
                    uid = (String) msg.obj;
                    if (uid != null) {
                        // Passing false means that if the connection drops during this second
                        // step, failure code -24 is reported instead of a reconnect attempt.
                        new CsAction(uid).syncClock(context, uid, false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The caller's handler, stored by checkSyncClock. It receives 36 when the popup is shown, 37
     * when nothing needs syncing, 38 after every device succeeds and 39 when the user declines.
     * Whether it is null also decides whether getGateways filters on newFlag.
     */
    private Handler handler;

    public SyncClock(Context ctx) {
        this.context = ctx;
        if (syncClockMap != null) {
            syncClockMap.clear();
        } else {
            syncClockMap = new HashMap<String, Integer>();
        }
        // 获取手机时区
        phoneTimeZone = TimeZoneUtil.getTimeZoneInt(ctx);
        DST = TimeZoneUtil.getDST(ctx);
        // When TimeZoneUtil reports -13, the zone is read instead from the map of the default zone
        // id.
        if (phoneTimeZone == -13) {
            String id = DateUtil.getTimeZoneIdDefault();
            Map<String, Integer> timeZoneMap = DateUtil.getTimeZoneMapById(id);
            phoneTimeZone = timeZoneMap.get("tzInteger");
            int timeZonedecimal = timeZoneMap.get("tzdecimal");
            // A zone with a nonzero fractional part, such as a half-hour offset, sets DST to 3,
            // which is the combined DST and half-zone flag.
            if (timeZonedecimal != 0) {
                DST = 3;
            }
        }
        LogUtil.d(TAG, "SyncClock()" + " - 当前app时区为:" + phoneTimeZone + "夏令时和半个时区混合标志为" + DST);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.yes_btn:
                // The dialog is created once and reused; if it is already visible it is dismissed
                // and then shown again.
                if (progDialog == null) {
                    progDialog = MyDialog.getMyDialog(context);
                } else if (progDialog.isShowing()) {
                    progDialog.dismiss();
                }
                MyDialog.show(context, progDialog);
                // 手机时间同步到插座
                syncClock();
                if (syncClockMap.size() < 1) {
                    LogUtil.e(TAG, "onClick()-没有设备需要时钟同步");
                }
                break;
            case R.id.no_btn:
                // Declining sends nothing to the sockets and tells the caller with message 39.
                PopupWindowUtil.disPopup(syncPopop);
                if (handler != null) {
                    handler.sendEmptyMessage(39);
                }
                break;
        }
    }

    /**
     * 在后台查找需要时钟同步的插座，有则显示同步提示，否则通知同步检查结束。
     */
    public void checkSyncClock(Handler handler) {
        // The handler must be stored before the task starts, because getGateways reads it on the
        // background thread to decide whether only new sockets are checked.
        this.handler = handler;
        new AsyncTask<Void, Void, List<Gateway>>() {
            protected List<Gateway> doInBackground(Void... args) {
                gateways = getGateways();
                return gateways;
            }

            protected void onPostExecute(List<Gateway> result) {
                LogUtil.d(TAG, "checkSyncClock()-result[" + result + "]");
                // A null result, which occurs when Global.statusMap is absent, is treated the same
                // as an empty list.
                if (result != null && result.size() > 0) {
                    if (handler != null) {
                        handler.sendEmptyMessage(36);
                    }
                    showSyncClockView();
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(37);
                    }
                }
            }
        }.execute();
    }

    /**
     * 同步时钟提醒显示。
     */
    private void showSyncClockView() {
        // 关闭弹出窗
        PopupWindowUtil.disPopup(syncPopop);
        View syncView = LayoutInflater.from(context).inflate(
                R.layout.sync_clock_popup, null);
        syncView.findViewById(R.id.yes_btn).setOnClickListener(this);
        syncView.findViewById(R.id.no_btn).setOnClickListener(this);
        // Both -1 arguments are MATCH_PARENT, so the popup covers the whole window.
        syncPopop = new PopupWindow(syncView, -1,
                -1);
        PopupWindowUtil.initPopup(syncPopop, context.getResources()
                .getDrawable(R.color.bg_common_popup),
                2);
        LogUtil.d(TAG, "showSyncClockView()");
        try {
            // Any exception from showing the popup, for example while the window is not attached,
            // is printed instead of propagating.
            syncPopop.showAtLocation(syncView, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对需要同步的插座发送同步时钟命令，时区或夏令时不一致的先修改时区再同步时钟。
     */
    private void syncClock() {
        // Without a usable network, only the progress dialog is dismissed; no command is sent and
        // syncClockMap is not changed.
        if (NetUtil.checkNet(context) != 1) {
            mHandler.sendEmptyMessage(2);
        } else {
            // 长链接同步。
            LogUtil.e(TAG, "syncClock()-gateways[" + gateways + "]");
            if (gateways != null && gateways.size() > 0) {
                if (gateways.size() > 0) {
                    LogUtil.d(TAG, "需要时钟同步");
                    LogUtil.e(TAG, "syncClock() - syncClockMap = " + syncClockMap);
                    for (Gateway sGateway : gateways) {
                        cUid = sGateway.getUid();
                        // getGateways stores only 0 or 2 for the uids it returns, so exactly one
                        // branch below runs for each gateway.
                        int type = syncClockMap.get(cUid);
                        LogUtil.e(TAG, "syncClock() - type = " + type);
                        if (type == 0) {
                            // 插座时间和手机时间相差过大，则同步时间
                            new CsAction(cUid).syncClock(context, cUid, true);
                        } else if (type == 2) {
                            // 插座时区或夏令时不一致，先同步时区。
                            sGateway.setTimeZone(phoneTimeZone);
                            sGateway.setDST(DST);
                            LogUtil.w(TAG, "syncClock()-[" + cUid
                                    + "]插座时区不一样，先同步时区再修改时间gateway =" + sGateway);
                            TableManager tm = new TableManager();
                            String tableName = TableUtil
                                    .getTableNameByTableNo(4);
                            try {
                                byte[] tmCmd = tm.getModifyTableCmd(
                                        1, sGateway, tableName);
                                LogUtil.e(TAG, "syncClock() - tmCmd = " + tmCmd);
                                new TmAction(cUid).modify(context, cUid, tmCmd,
                                        true);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    LogUtil.i(TAG, "init() - 时间一致，不需要时钟同步");
                }
            } else {
                // With no gateways to sync, the dialog and popup are closed and the success toast
                // is shown.
                LogUtil.e(TAG, "syncClock()-无网关对象可时钟同步。");
                mHandler.sendEmptyMessage(1);
                mHandler.sendEmptyMessage(2);
                mHandler.sendEmptyMessage(3);
                ToastUtil.show(context, mHandler,
                        R.string.clock_synchronization_success,
                        0);
            }
        }
    }

    /**
     * 获取需要同步的插座对象list。
     *
     * @return
     */
    private List<Gateway> getGateways() {
        // The status map decides which uids are considered at all; without it there is nothing to
        // check.
        Map<String, Integer> statusMap = Global.statusMap;
        if (statusMap == null) {
            return null;
        }
        LogUtil.d(TAG, "getGateways()-statusMap[" + statusMap + "]");
        ArrayList<Gateway> ghList = new ArrayList<Gateway>();
        GatewayDao gDao = new GatewayDao(context);
        List<Gateway> gateways = gDao.queryallGateways();
        LogUtil.d(TAG, "getGateways()-所有网关对象:" + gateways);
        for (Gateway gData : gateways) {
            String uid = gData.getUid();

            int model = SocketModelCahce.getModel(context, uid);
            LogUtil.i(TAG, "[" + uid + "]插座model[" + model + "]");

            try {
                // A gateway qualifies only if statusMap lists its uid and its cached model is 1.
                if (statusMap.containsKey(uid) && model == 1) {
                    // With no caller handler, every qualifying gateway is checked; with one, only
                    // gateways whose newFlag is 1 are checked.
                    if (handler == null
                            || gData.getNewFlag() == 1) {
                        int status = statusMap.get(uid);

                        long time = gData.getTime();

                        // 转成linux时间。
                        time = time - 2208988800L;
                        // Only statuses 3 and 4 are examined; a gateway with any other status is
                        // never added.
                        if (status == 3
                                || status == 4) {
                            // 当前手机linux时间
                            long curTime = System.currentTimeMillis() / 1000L;
                            LogUtil.w(TAG, "[" + uid + "]socketTime[" + time
                                    + "],curTime[" + curTime + "]");

                            // Example: a stored time of 2208990000 converts to 1200; if the phone
                            // reads 1600, the gap of 400 exceeds 300 seconds, so the gateway is
                            // queued.
                            if (Math.abs(time - curTime) > 300L) {
                                // 大于间隔时间，则时钟同步
                                LogUtil.w(TAG, "syncClock()-[" + uid
                                        + "]插座时间偏差超过5min");

                                // Matching zone and DST need only a clock sync (0). Otherwise the
                                // zone is changed first (2), and that change then leads to a clock
                                // sync.
                                if (gData.getTimeZone() == phoneTimeZone
                                        && gData.getDST() == DST) {
                                    // 插座时间偏差超过 ，则时钟同步，并且时区和夏令时也一样
                                    syncClockMap.put(uid, 0);
                                } else {
                                    LogUtil.w(TAG, "init() - [" + uid
                                            + "]插座时区或夏令时不一样，先同步时区或夏令时再修改时间");
                                    syncClockMap.put(uid,
                                            2);
                                }
                                ghList.add(gData);
                            } else {
                                // 时间偏差没有超过，但时区或夏令时不一样的话，也重新同步一下时区。
                                if (gData.getTimeZone() != phoneTimeZone
                                        || gData.getDST() != DST) {
                                    LogUtil.w(TAG, "init() - [" + uid
                                            + "]插座时区或夏令时不一样，同步时区或夏令时");
                                    syncClockMap.put(uid,
                                            2);
                                    ghList.add(gData);
                                }
                            }
                        }
                    } else {
                        LogUtil.w(TAG, "[" + uid + "]插座不是新插座");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ghList;
    }

    /**
     * 判断是否结束时钟同步，同步完成，则关闭进度对话框，并提示结果。
     */
    private void checkFinish() {
        synchronized (LOCK) {
            // 检查是否都已经同步完成
            boolean isEnd = true;
            int durationResult;
            String tUid;
            int successCount = 0;
            // The loop stops at the first outstanding uid, so successCount is only complete when
            // isEnd stays true.
            for (Map.Entry<String, Integer> entry : syncClockMap.entrySet()) {
                durationResult = entry.getValue();
                tUid = entry.getKey();
                // Only states 0, 2 and 4 count as outstanding. States 3 and -1 count as finished,
                // and only 1 counts as a success.
                if (durationResult == 0
                        || durationResult == 2
                        || durationResult == 4) {
                    isEnd = false;
                    break;
                } else if (durationResult == 1) {
                    // 成功

                    LogUtil.w(TAG, "checkFinish()-uid[" + tUid + "],result["
                            + durationResult + "]");
                    successCount++;
                }
            }
            LogUtil.e(TAG, "checkFinish()-是否已经结束时钟同步[" + isEnd
                    + "],syncClockMap[" + syncClockMap + "]");
            if (isEnd) {
                mHandler.sendEmptyMessageDelayed(2,
                        50L);
                // allCount includes failed entries in states 3 and -1, so any failure makes
                // successCount smaller than allCount.
                int allCount = syncClockMap.size();
                LogUtil.d(TAG, "checkFinish()-时钟同步结束,共[" + allCount + "]个设备，成功["
                        + successCount + "]个。");
                // Example: {a:1, b:3} gives 2 entries and 1 success, so the partial-failure toast
                // is shown. {a:-1} gives 0 successes, so the all-failed toast is shown.
                if (successCount == allCount) {
                    LogUtil.i(TAG, "checkFinish()-所有设备都时钟同步成功");
                    mHandler.sendEmptyMessageDelayed(3,
                            50L);
                    ToastUtil
                            .show(context, mHandler,
                                    R.string.clock_synchronization_success,
                                    1);
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(
                                38,
                                50L);
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(
                            5, 50L);
                    int resId = successCount == 0 ? R.string.clock_synchronization_all_fail
                            : R.string.clock_synchronization_some_fail;
                    ToastUtil.show(context, mHandler, resId,
                            1);
                }
            }
        }
    }

    /**
     * Binds a table-modify result to one uid. On success it saves the phone's zone and DST to the
     * database and queues the clock sync through message 4.
     */
    private class TmAction extends TmControl {
        private String uid;

        public TmAction(String uid) {
            this.uid = uid;
        }

        @Override
        public void tmResult(String tmUid, int result) {
            LogUtil.d(TAG, "tmResult()-tmUid[" + tmUid + "],result[" + result
                    + "]");
            // Results for other uids are ignored, because several TmAction instances can be
            // running at once.
            if (tmUid != null && tmUid.equals(uid)) {
                if (result == 0) {
                    // 插座时间不一致，先同步时区再修改时间，已经修改了插座时区之后，要改数据库时区,根据uid查找数据库
                    GatewayDao gDao = new GatewayDao(context);
                    Gateway gData = gDao.queryGatewayByUid(tmUid);
                    gData.setDST(DST);
                    gData.setTimeZone(phoneTimeZone);
                    LogUtil.d(TAG, "TmAction - tmResult()-uid[" + tmUid
                            + "],result[" + result + "]");
                    gDao.updGateway(gData);

                    // 时区修改成功后再同步时钟
                    Message message = SyncClock.this.mHandler.obtainMessage();
                    message.obj = uid;
                    message.what = 4;
                    SyncClock.this.mHandler.sendMessage(message);
                    // State 4 keeps checkFinish from ending the run while the queued clock sync is
                    // still pending.
                    syncClockMap.put(tmUid, 4);
                } else {
                    syncClockMap.put(tmUid, 3);
                }
                checkFinish();
            }
        }
    }

    /**
     * Binds a clock-sync result to one uid. On success it stores the phone's time as the gateway's
     * time and drops the gateway from the pending list; on failure it marks the uid -1.
     */
    private class CsAction extends SyncClockControl {
        private String uid;

        public CsAction(String uid) {
            this.uid = uid;
        }

        @Override
        public void csResult(String csUid, int result) {
            LogUtil.d(TAG, "csResult()-csUid[" + csUid + "],result[" + result
                    + "]");
            if (csUid != null && csUid.equals(uid)) {
                if (result == 0) {
                    // 同步时间成功，将数据库时间改为手机时间
                    GatewayDao gDao = new GatewayDao(context);
                    long linuxTime = System.currentTimeMillis() / 1000L;
                    // Converts back to the device's seconds count. For example, a linuxTime of
                    // 1000 is stored as 2208989800.
                    long gatewayTime = linuxTime + 2208988800L;
                    gDao.updTime(csUid, gatewayTime);
                    int count = gateways.size();
                    Gateway gData;
                    for (int i = 0; i < count; i++) {
                        gData = gateways.get(i);
                        if (csUid.equals(gData.getUid())) {
                            // The loop breaks right after the removal, so the shifted indexes are
                            // never read.
                            gateways.remove(i);
                            break;
                        }
                    }
                    syncClockMap.put(csUid, 1);
                } else {
                    syncClockMap.put(csUid, -1);
                }
                checkFinish();
            }
        }
    }
}
