/*
 * Lets the user pick a time zone and a daylight-saving flag, then writes that setting to every
 * stored gateway and reports when all gateways have finished. The zone list is parsed from an XML
 * resource, and the current choice is restored from saved preferences. Confirming saves the
 * choice, shows a progress popup and starts a callback chain for each gateway: reconnect, then
 * read table 4, then modify that table with the new DST code and offset, then sync the clock. Each
 * gateway adds one to finishCount exactly when its chain ends, whether by a failed step or by the
 * clock-sync result. When the count equals the number of gateways, the popup is dismissed on the
 * main thread.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlavex.irhost.adapter.TimeZoneAdapter;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.bo.MyTimeZone;
import com.zenlavex.irhost.control.Reconnect;
import com.zenlavex.irhost.control.RtControl;
import com.zenlavex.irhost.control.SyncClockControl;
import com.zenlavex.irhost.control.TmControl;
import com.zenlavex.irhost.core.TableManager;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.data.ReconnectCache;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.DateUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.irhost.util.TableUtil;
import com.zenlavex.irhost.util.TimeZoneUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.WifiUtil;
import com.zenlavex.smartcontrol.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class TimeZoneActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String XMLTAG_TIMEZONE = "timezone";
    private String TAG = "TimeZoneActivity";
    private IrHostApp ia;
    private static int rtsuccessflag = 0;
    private static int rtfailflag = 0;
    private static int tmsuccessflag = 0;
    private static int tmfailflag = 0;
    private static int rcsuccessflag = 0;
    private static int rcfailflag = 0;
    private Context context;
    private Gateway gateway;
    private List<Gateway> gateways;
    private CheckBox daylight_cb;

    private MyTimeZone selectedTimeZone;
    private String tzId;// 时区Id

    private PopupWindow popupWindow;
    List<String> uids = new ArrayList<String>();
    /**
     * Fractional part of the selected offset. The DST mapping below handles only the values 0 and
     * 5. The field is static, so every instance of this screen shares it.
     */
    private static int timeZonedecimal = 0;
    private static int timeZoneInt = 0;
    /**
     * Device DST code built from daylight and timeZonedecimal: 0 and 2 mean daylight saving is on,
     * 1 and 3 mean it is off.
     */
    private int DST = 1;
    /**
     * Name of table number 4, the same table that ReconnectAction reads and ReadTable modifies.
     */
    private static final String TABLENAME = TableUtil.getTableNameByTableNo(4);
    /**
     * 1 when the daylight checkbox is checked, otherwise 0. It is kept in step through the
     * checkbox listener.
     */
    private int daylight = 0;
    private Handler progressReadDataHandler;
    /**
     * Index of the current choice in timezone_list. It is also the list scroll position and is
     * saved to preferences on confirm.
     */
    private int position;// 初始位置
    private ReconnectAction reconnectAction;
    /**
     * Number of gateways whose sync chain has ended. It is compared against gateways.size() in
     * isFinishLoad.
     */
    private int finishCount = 0;

    private TimeZoneAdapter timezoneAdapter;
    private List<MyTimeZone> timezone_list;

    ListView timezone_lView;


    /**
     * Runs on the main thread. Message what 4 is sent from tmResult once the table change is
     * stored; it carries the gateway uid and starts the clock sync for that gateway.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int msgWhat = msg.what;
            // 4: table modified, sync the clock of that gateway
            if (handler != null && msgWhat == 4) {
                String uid = (String) msg.obj;
                if (uid != null) {
                    LogUtil.d(TAG, "CsAction- uid = " + uid);
                    new CsAction(uid).syncClock(context, uid, false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_timezone);
        System.gc();
        ia = IrHostApp.getInstance();
        context = this;


        daylight_cb = (CheckBox) findViewById(R.id.daylight_cb);
        // Because initTimeZoneList and onItemClick set the checkbox from DST, this listener is
        // also how the daylight field picks up the restored or zone-default state.
        daylight_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    daylight = 1;
                } else {
                    daylight = 0;
                }
            }
        });
        initTimeZoneList();
        isFinish = false;
        // Clears the completion state left by an earlier sync, since isFinish is static.
        finishCount = 0;

    }

    /**
     * Builds the list and restores the saved zone id, falling back to a default id. It then
     * selects, scrolls to and loads the offsets of that entry, and sets the checkbox from the
     * saved DST code.
     */
    private void initTimeZoneList() {
        // 获取时区
        timezone_list = getZones();
        tzId = TimeZoneUtil.getTzId(context);
        if (tzId == null || tzId.equals("")) {
            tzId = DateUtil.getTimeZoneIdDefault();
        }
        // If several entries share the id, the last one wins. If none match, position keeps its
        // current value.
        for (int i = 0; i < timezone_list.size(); i++) {
            MyTimeZone timeZoneTemp = timezone_list.get(i);
            if (timeZoneTemp.getId().equals(tzId)) {
                position = i;
            }
        }

        timezoneAdapter = new TimeZoneAdapter(this, timezone_list, tzId);
        if (timezone_lView != null) {
            timezone_lView.destroyDrawingCache();
            timezone_lView = null;
        }
        timezone_lView = (ListView) findViewById(R.id.timezoneList_lv);
        timezone_lView.setVisibility(View.VISIBLE);


        timezone_lView.setAdapter(timezoneAdapter);
        timezone_lView.setOnItemClickListener(this);
        timezone_lView.setSelection(position);

        selectedTimeZone = timezone_list.get(position);
        timeZonedecimal = selectedTimeZone.getTimeZonedecimal();
        timeZoneInt = selectedTimeZone.getTimeZoneInt();
        // DST is read from preferences, and only the values 1 and 3 leave the checkbox unchecked.
        // For example, a saved code of 2 checks the box, and the listener then sets daylight to 1.
        DST = TimeZoneUtil.getDST(context);
        if (tzId == null || tzId.equals("")) {
            DST = 1;
        }
        if (DST == 1 || DST == 3) {
            daylight_cb.setChecked(false);
        } else {
            daylight_cb.setChecked(true);
        }
    }



    /**
     * 获取时区列表
     *
     * @return
     */
    private List<MyTimeZone> getZones() {
        // Returns the zones in resource order. On a parse or read error it logs the error and
        // returns the entries read so far.
        List<MyTimeZone> myData = new ArrayList<MyTimeZone>();
        try {
            XmlResourceParser xrp = null;
            // The value of the string resource R.string.en chooses which zone file is read. Any
            // value other than "en", "cn" or "ru" falls back to the default file.
            String language = this.getResources().getString(R.string.en);

            if (language.equals("en")) {
                xrp = this.getResources().getXml(R.xml.timezones);
            } else if (language.equals("cn")) {
                xrp = this.getResources().getXml(R.xml.timezones_zh);
            } else if (language.equals("ru")) {
                xrp = this.getResources().getXml(R.xml.timezones_ru);
            } else {
                xrp = this.getResources().getXml(R.xml.timezones);
            }
            // Moves to the root start tag. The next() call after this loop steps inside the root.
            while (xrp.next() != XmlResourceParser.START_TAG)
                ;

            xrp.next();
            // Each pass skips to the next child start tag and reads it if it is a timezone
            // element. It then advances past that element's end tag. The loop ends at the root end
            // tag, and reaching the end of the document returns early.
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                while (xrp.getEventType() != XmlResourceParser.START_TAG) {
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        return myData;
                    }
                    xrp.next();
                }
                if (xrp.getName().equals(XMLTAG_TIMEZONE)) {
                    MyTimeZone cTimeZone = new MyTimeZone();
                    // The zone id is taken from the first attribute and the display name from the
                    // element text. nextText leaves the parser on the element's end tag.
                    String id = xrp.getAttributeValue(0);
                    String displayName = xrp.nextText();
                    String timezone = DateUtil.getTimeZoneById(id);
                    // The integer offset, the decimal part of the offset and the default daylight
                    // flag all come from this map, keyed by "tzInteger", "tzdecimal" and
                    // "daylight".
                    Map<String, Integer> timeZoneMap = DateUtil.getTimeZoneMapById(id);
                    int timeZoneInt = timeZoneMap.get("tzInteger");
                    int timeZonedecimal = timeZoneMap.get("tzdecimal");
                    int daylight = timeZoneMap.get("daylight");

                    cTimeZone.setId(id);
                    cTimeZone.setDisplayName(displayName);
                    cTimeZone.setDaylight(daylight);
                    cTimeZone.setTimezone(timezone);
                    cTimeZone.setTimeZoneInt(timeZoneInt);
                    cTimeZone.setTimeZonedecimal(timeZonedecimal);
                    myData.add(cTimeZone);
                }
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                xrp.next();
            }
            xrp.close();
        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, "Ill-formatted timezones.xml file");
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to read timezones.xml file");
        }
        return myData;
    }

    /**
     * Button handler. It resets the counters and blocks the sync when there is no network or when
     * WifiUtil.checkNet reports 2. Otherwise it turns the current choice into a DST code and shows
     * the progress popup. With at least one stored gateway, it saves the choice and starts
     * StartModify.
     */
    public void confirm(View v) {
        rtsuccessflag = 0;
        rtfailflag = 0;
        tmsuccessflag = 0;
        tmfailflag = 0;
        rcsuccessflag = 0;
        rcfailflag = 0;
        isFinish = false;
        finishCount = 0;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        int wifiFlag = WifiUtil.checkNet(context);
        if (wifiFlag == -1) {
            ToastUtil.showToast(context, R.string.net_not_connect);
        } else if (wifiFlag == 2) {
            ToastUtil.showToast(context, R.string.settingNotWifi);
        } else {
            // DST code from the daylight flag and the zone's decimal offset
            if (daylight == 1 && timeZonedecimal == 0) {
                // Example: daylight 1 with decimal 5 gives DST 2, and daylight 0 with decimal 0
                // gives DST 1. Any other decimal value leaves DST at its previous value.
                DST = 0;
            } else if (daylight == 0 && timeZonedecimal == 0) {
                DST = 1;
            } else if (daylight == 1 && timeZonedecimal == 5) {
                DST = 2;
            } else if (daylight == 0 && timeZonedecimal == 5) {
                DST = 3;
            }

            View progress_view = LayoutInflater.from(this).inflate(
                    R.layout.progress_popup, null);
            popupWindow = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(popupWindow, context);
            // 17 is the value of Gravity.CENTER. The popup fills the screen, so it covers the list
            // while the sync runs.
            popupWindow.showAtLocation(progress_view, 17, 0, 0);

            gateways = new GatewayDao(context).queryallGateways();
            if (gateways.isEmpty()) {
                PopupWindowUtil.disPopup(popupWindow);
                ToastUtil.showToast(context, R.string.no_socket_error);
            } else {
                // 保存时区，夏令时，地理位置index
                TimeZoneUtil.saveTzId(context, tzId);
                // Saved before any gateway replies, so the preferences hold the new choice even if
                // some gateways fail.
                TimeZoneUtil.saveDST(context, DST);
                TimeZoneUtil.savePosition(context, position);
                TimeZoneUtil.saveTimeZoneDecimal(context, timeZonedecimal);
                TimeZoneUtil.saveTimeZoneInt(context, timeZoneInt);
                StartModify(gateways);
            }
        }
    }

    /**
     * Calls onDestroy directly so pending handler work is cleared before finish closes the screen.
     */
    public void back(View v) {
        try {
            if (progressReadDataHandler != null) {
                progressReadDataHandler.getLooper().quit();
                progressReadDataHandler = null;
            }
        } catch (Exception e) {}
        onDestroy();
        finish();
    }

    /**
     * 方便查询选择到的时区
     *
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Makes the tapped entry current and loads that zone's own daylight default. The resulting
        // DST code then sets the checkbox, using the same mapping as confirm.
        this.position = position;
        selectedTimeZone = timezone_list.get(position);
        tzId = selectedTimeZone.getId();
        timeZonedecimal = selectedTimeZone.getTimeZonedecimal();
        timeZoneInt = selectedTimeZone.getTimeZoneInt();
        daylight = selectedTimeZone.getDaylight();

        // DST code from the daylight flag and the zone's decimal offset
        if (daylight == 1 && timeZonedecimal == 0) {
            DST = 0;
        } else if (daylight == 0 && timeZonedecimal == 0) {
            DST = 1;
        } else if (daylight == 1 && timeZonedecimal == 5) {
            DST = 2;
        } else if (daylight == 0 && timeZonedecimal == 5) {
            DST = 3;
        }
        // Passes the new id to the adapter so it can mark the selected row.
        timezoneAdapter.refresh(tzId);

        if (DST == 1 || DST == 3) {
            daylight_cb.setChecked(false);
        } else {
            daylight_cb.setChecked(true);
        }
    }

    /**
     * Socket修改时区
     *
     *
     */
    private void StartModify(List<Gateway> gateways) {
        // Starts one reconnect per gateway, each with its own ReconnectAction callback. The
        // results arrive later through reconnectResult.
        if (gateways.size() > 0) {
            int netStatus = NetUtil.checkNet(context);
            if (netStatus == -1) {
                ToastUtil.show(context, handler, R.string.net_not_connect, 1);
            } else {
                String uid;
                for (Gateway gateway : gateways) {
                    uid = gateway.getUid();
                    // Sets the cached reconnect status to -1 before the reconnect request is made.
                    ReconnectCache.setReconnectStatus(context, uid, -1);
                    new ReconnectAction().reconnect(context, uid, true);
                    try {
                        // Blocks the calling thread for 50 ms between requests, so the reconnects
                        // are spaced out.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {

                    }
                }
            }
        }
    }

    /**
     * Public and static, so it outlives this instance. It becomes true once every gateway has
     * reported.
     */
    public static boolean isFinish = false;

    private boolean isFinishLoad() {
        boolean finish = false;
        // Example: with 3 gateways, one failed reconnect and two finished clock syncs bring
        // finishCount to 3, which dismisses the popup.
        if (gateways != null && gateways.size() == finishCount) {
            finish = true;
            isFinish = true;
            // Posted to the handler so the popup and toast are changed on the main thread,
            // whichever thread called addOne.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    PopupWindowUtil.disPopup(popupWindow);
                    ToastUtil.show(context,
                            R.string.timeZone_synchronization_completed, 1);
                }
            });
        }

        return finish;
    }

    /**
     * Synchronized on the activity so that result callbacks arriving together do not lose an
     * increment of finishCount.
     */
    private synchronized void addOne(String uid) {
        finishCount++;
        isFinishLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * First step of each gateway's chain. Any non-zero result ends that gateway's chain here, and
     * 0 moves on to reading table 4.
     */
    private class ReconnectAction extends Reconnect {

        @Override
        public void reconnectResult(final String reconnectUid, final int result) {
            if (result != 0) {
                addOne(reconnectUid);
            }
            // For results -12, -13 and 8, a gateway whose cached model is 2 gets status 2 in the
            // database and has its cached model changed to 1.
            if (result == -12 || result == -13 || result == 8) {

                if (SocketModelCahce.getModel(
                        TimeZoneActivity.this.context, reconnectUid) == 2) {
                    GatewayDao gatewayDao = new GatewayDao(TimeZoneActivity.this.context);
                    gatewayDao.updStatus(reconnectUid, 2);
                    SocketModelCahce.saveModel(TimeZoneActivity.this.context, reconnectUid, 1);
                }
            } else if (result == 0) {
                // Status 3 in the shared map is set after a successful reconnect, and status 4
                // after a successful table read.
                if (Global.statusMap != null) {
                    Global.statusMap.put(reconnectUid, 3);
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        int[] tableNos = new int[]{4};
                        ReadTable readAction = new ReadTable();
                        readAction.read(TimeZoneActivity.this.context, tableNos, reconnectUid, "");
                    }
                });
            }
        }
    }

    /**
     * Second step. It treats results 0 and 255 as success and sends the table change. Any other
     * result ends the gateway's chain.
     */
    private class ReadTable extends RtControl {
        public ReadTable() {

        }

        @Override
        public void rtResult(final String uid, int result) {
            // A null or empty uid returns without counting anything.
            if (uid == null || uid.length() <= 0) {
                return;
            }
            if (result == 255 || result == 0) {
                if (Global.statusMap != null) {
                    Global.statusMap.put(uid, 4);
                    // Both the modify step and the one in tmResult read DST and selectedTimeZone
                    // when they run. They therefore use whatever selection is current at that
                    // moment.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            gateway = new GatewayDao(context).queryGatewayByUid(uid);
                            gateway.setDST(DST);
                            gateway.setTimeZone(selectedTimeZone.getTimeZoneInt());
                            try {
                                TableManager tManager = new TableManager();
                                // Builds the command that writes the changed gateway fields into
                                // table TABLENAME.
                                byte[] tmcmd = tManager.getModifyTableCmd(1, gateway, TABLENAME);
                                TmControl tmAction = new TmControl() {

                                    @Override
                                    public void tmResult(final String tmUid, int result) {
                                        // On success, the gateway row is reloaded, given the same
                                        // DST and offset, and then stored. Only after that is the
                                        // clock sync requested through message 4.
                                        if (result == 0) {

                                            GatewayDao gatewayDao = new GatewayDao(context);
                                            gateway = gatewayDao.queryGatewayByUid(tmUid);
                                            gateway.setDST(DST);
                                            gateway.setTimeZone(selectedTimeZone.getTimeZoneInt());
                                            gatewayDao.updGateway(gateway);
                                            Message message = handler.obtainMessage();
                                            message.obj = tmUid;
                                            message.what = 4;
                                            handler.sendMessage(message);
                                        } else {
                                            // A failed modify counts this gateway as finished, and
                                            // no clock sync is attempted for it.
                                            addOne(tmUid);
                                        }

                                    }
                                };
                                tmAction.modify(context, uid, tmcmd, true);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                addOne(uid);
            }
        }
    }

    /**
     * Last step. It is bound to one uid, and csResult counts only a callback for that uid.
     */
    private class CsAction extends SyncClockControl {

        private String uid;

        public CsAction(String uid) {
            this.uid = uid;
        }

        @Override
        public void csResult(String csUid, int result) {
            // Completion is counted whatever the sync result is.
            if (csUid != null && csUid.equals(uid)) {
                addOne(csUid);
            }
        }
    }

}
