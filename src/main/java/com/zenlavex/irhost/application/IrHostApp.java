/*
 * Holds app-wide state in plain fields with getters and setters: the current device uid, action,
 * table number and record, the session id, network status, and several flags. onCreate installs a
 * crash handler before anything else runs, and onTerminate stops the MinaService background
 * service. The session id is the only value that reaches persistent storage, through
 * SessionIdCache. It is read lazily on first use and written through on every set. Apart from
 * getInstance, none of the accessors are synchronized.
 */
package com.zenlavex.irhost.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.irhost.bo.Table;
import com.zenlavex.irhost.data.SessionIdCache;
import com.zenlavex.irhost.mina.MinaService;

import java.util.Map;

public class IrHostApp extends Application {

    private static final String TAG = "IrHostApp";

    /**
     * 设备ID
     */
    private String currentUid;

    /**
     * 当前操作
     */
    private int currentAciton;

    /**
     * 表TABLE操作号
     */
    private int currentTableNo;

    /**
     * 当前处理事件
     */
    private Table currentTable;


    /**
     * 是否退出程序
     */
    private boolean exitApp;

    /**
     * Zero means not yet loaded. See getSessionId.
     */
    private int sessionId;

    private int netStatus;//当前网络状态

    /**
     * The setter stores the caller's map reference and the getter returns that same reference, so
     * edits made through either side change the shared map.
     */
    private Map<String, Integer> hasRtSockets_map;

    private int activityFlag;
    
    private boolean isDoubleBack;

    /**
     * 输入类型
     */
    private int inputType;

    /**
     * 同步类型
     */
    private int syncType;

    private int reconnectType;

    private static IrHostApp instance;
    /**
     * A public static flag that any code can read or write directly, without going through
     * getInstance.
     */
    public static boolean isEnter;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     * Synchronization keeps two threads calling at the same time from each building one.
     */
    public static synchronized IrHostApp getInstance() {
        if (instance == null) {
            instance = new IrHostApp();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    
        //异常监听
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Registers the handler with the application context early, so failures raised after
        // startup reach it.
        crashHandler.setCustomCrashHanler(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops MinaService here so the service does not outlive the application object when
        // onTerminate is delivered.
        Intent intent = new Intent(this, MinaService.class);
        stopService(intent);
    }

    public int getActivityFlag() {
        return activityFlag;
    }

    public void setActivityFlag(int activityFlag) {
        this.activityFlag = activityFlag;
    }

    public String getCurrentUid() {
        return currentUid;
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    public int getCurrentAciton() {
        return currentAciton;
    }

    public void setCurrentAciton(int currentAciton) {
        this.currentAciton = currentAciton;
    }


    public int getCurrentTableNo() {
        return currentTableNo;
    }

    public void setCurrentTableNo(int currentTableNo) {
        this.currentTableNo = currentTableNo;
    }

    public Table getCurrentTable() {
        return currentTable;
    }

    public void setCurrentTable(Table currentTable) {
        this.currentTable = currentTable;
    }

    public boolean isExitApp() {
        return exitApp;
    }

    public void setExitApp(boolean exitApp) {
        this.exitApp = exitApp;
    }

    /**
     * Treats 0 as "not loaded" and fills the field from SessionIdCache on the first call. If the
     * cache also yields 0, every later call reads the cache again until a non-zero id is stored.
     */
    public int getSessionId(Context context) {
        if (sessionId == 0) {
            sessionId = SessionIdCache.getSessionId(context);
        }
        return sessionId;
    }

    /**
     * Updates the in-memory value and persists it, so a later getSessionId call after a restart
     * finds the same id through SessionIdCache.
     */
    public void setSessionId(Context ctx,int sessionId) {
        this.sessionId = sessionId;
        SessionIdCache.saveSessionId(ctx,sessionId);
    }

    public int getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }

    public Map<String, Integer> getHasRtSockets_map() {
        return hasRtSockets_map;
    }

    public void setHasRtSockets_map(Map<String, Integer> hasRtSockets_map) {
        this.hasRtSockets_map = hasRtSockets_map;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }


    public int getReconnectType() {
        return reconnectType;
    }

    public void setReconnectType(int reconnectType) {
        this.reconnectType = reconnectType;
    }

    public boolean isDoubleBack() {
        return isDoubleBack;
    }

    public void setDoubleBack(boolean doubleBack) {
        isDoubleBack = doubleBack;
    }
}
