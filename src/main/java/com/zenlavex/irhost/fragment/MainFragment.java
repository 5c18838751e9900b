/*
 * Hosts the screen shown after login: a side menu (ResideMenu) plus one container,
 * R.id.main_fragment, whose fragment is swapped by menu taps and by the to_home, to_personal and
 * to_login broadcasts. onCreate starts a background data-compat job, registers the broadcast
 * receivers, restarts the background service when needed, syncs the clock if loading is done and
 * listens for screen on/off; onDestroy undoes these registrations. The LAN device search builds a
 * popup, starts SearchDevices and reports back through searchDevices.searchResult and mHandler,
 * which share the popup views reTry_btn and aboutFind. A second back press within 1500 ms exits
 * unless a scene is running.
 */
package com.zenlavex.irhost.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.SmartConfigNew;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.broadcast.ScreenBroadcastReceiver;
import com.zenlavex.irhost.control.Load;
import com.zenlavex.irhost.control.SearchDevices;
import com.zenlavex.irhost.control.SyncClock;
import com.zenlavex.irhost.db.CompatDB;
import com.zenlavex.irhost.mina.ControlReceiver;
import com.zenlavex.irhost.residemenu.ResideMenu;
import com.zenlavex.irhost.update.UpdateApkManager;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.ClickUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.UserTool;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.smartcontrol.R;

/**
 * 登录完成,进入开关界面
 */
@SuppressLint({"NewApi", "HandlerLeak"})
public class MainFragment extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * 双击返回时间间隔
     */
    private long exitTime = 0;
    // Static, so it is shared by every instance in the process: it starts true, is cleared by
    // onResume, and while still true makes onCreate restart the background service even if it is
    // already running.
    public static boolean isCleaned = true;
    private MainFragment mContext;
    private PopupWindow searchPopup;
    // Action string that receiver is registered under; with this action, receiver syncs the clock
    // unless the flag is 1 or 258.
    public static final String ME = "Load";
    public static final String TOHOME = "to_home";
    public static final String TOPERSONAL = "to_personal";
    public static final String TOLOGIN = "to_login";
    /**
     * 登录
     */
    public static final int LOGIN = 100;
    /**
     * 切换到开关界面
     */
    public static final int SWITCH_FRAGMENT = 1;
    // Message codes sent to mHandler by the search code.
    private static final int SHOW_TRY_AGAIN_BUTTON = 0;
    private static final int START_SEARCH_ANIM = 1;
    private static final int STOP_SEARCH_ANIM = 2;
    /**
     * 再试一次按钮
     */
    private Button reTry_btn;
    /**
     * 关于查找提示语
     */
    private TextView aboutFind;
    // Created in setUpMenu; touch dispatch, the back key and every fragment switch go through it,
    // so it must exist before changeFragment is first called.
    private ResideMenu resideMenu;

    /**
     * 屏幕关闭广播接收者
     */
    private ScreenBroadcastReceiver screenBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 兼容自定义红外转发器数据
        new Thread() {
            @Override
            public void run() {
                // Runs on a plain thread that is never joined, so the compat work may still be
                // running while the rest of onCreate and the first fragment proceed.
                new CompatDB(MainFragment.this).compatCustomInfrared();
            }
        }.start();
        int contentViewId = R.layout.main;
        View view = LayoutInflater.from(this).inflate(contentViewId, null);
        setContentView(view);

        // 检查升级
        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs from a runnable posted to the content view, so the update check happens on
                // the UI thread after onCreate has returned.
                checkUpdate();
            }
        });

        // Each receiver is bound to one action string; onDestroy unregisters all four.
        BroadcastUtil.recBroadcast(receiver, this, ME);
        BroadcastUtil.recBroadcast(ltreceiver, this, TOHOME);
        BroadcastUtil.recBroadcast(lnreceiver, this, TOPERSONAL);
        BroadcastUtil.recBroadcast(toLoginReceiver, this, TOLOGIN);

        // Sends flag SWITCH_FRAGMENT (1); if this reaches receiver it is ignored there, since
        // receiver skips flag 1.
        BroadcastUtil.sendBroadcast(this, SWITCH_FRAGMENT, "MinaService");


        mContext = this;
        // 显示菜单侧栏
        setUpMenu();
        // 切换至首页
        changeFragment(new HomeFragment());

        // ---------------------------------------
        // 恢复后台service
        // -----------
        if (!AppTool.isMinaServiceRunning(this)) {
            // Restart when the service is not running, or when isCleaned is still true because no
            // onResume has run yet in this process; so the first creation after the process starts
            // always restarts it.
            AppTool.reStart(this);
        } else if (isCleaned) {
            AppTool.reStart(this);
        }

        // -----------------------------------------------------
        // 同步时钟
        // -----------------------------------------------------
        boolean isLoadFinish = Load.isFinish;
        LogUtil.d(TAG, "onCreate()-isLoadFinish:" + isLoadFinish);
        // If loading has not finished, the sync is left to receiver, which calls syncClock when an
        // ME broadcast arrives.
        if (isLoadFinish) {
            syncClock();
        }
        // ------------------------------------------------------
        // 监听系统屏幕界面广播
        // ------------------------------------------------------
        setScreenLockListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the double-back flag that onKeyDown sets when back is pressed twice while a scene
        // is running.
        IrHostApp.getInstance().setDoubleBack(false);
        IrHostApp.getInstance().setExitApp(false);
        // From here on, onCreate restarts the service only if it is not running.
        isCleaned = false;
        LogUtil.d(TAG, "onResume()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered to this activity restarts the whole app instead of
        // adjusting the current screen.
        AppTool.reStartApp(this);
    }

    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
            // Opening the menu broadcasts SWITCH_FRAGMENT tagged "menu"; closing it does nothing.
            BroadcastUtil.sendBroadcast(MainFragment.this, SWITCH_FRAGMENT, "menu");
        }

        @Override
        public void closeMenu() {
        }
    };

    /**
     * 初始化侧栏
     *
     */
    private void setUpMenu() {
        // Must run before changeFragment, which opens and closes this menu.
        resideMenu = new ResideMenu(this); // create menu
        resideMenu.setBackground(R.drawable.menu_background); // set background
        // image
        resideMenu.attachToActivity(this); // attach to the current activity
        // add the callback
        resideMenu.setMenuListener(menuListener);
        // disable direction
        resideMenu.setDirectionDisable(1);
        resideMenu.setversion("v2.0");

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // All touches are routed through the ResideMenu and its result is returned unchanged; this
        // activity adds no touch handling of its own.
        boolean dispatchTouchEvent = resideMenu.dispatchTouchEvent(ev);
        return dispatchTouchEvent;
    }

    @Override
    public void onClick(View view) {
        // Any view using this activity as its click listener just closes the menu.
        resideMenu.closeMenu();
    }

    private void changeFragment(Fragment targetFragment) {
        // replace leaves one fragment, tagged "fragment", in main_fragment.
        // commitAllowingStateLoss lets broadcast receivers switch fragments even after the state
        // has been saved, at the cost that such a switch may not survive a restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
        // Opening and then closing leaves the menu closed after every switch; callers that want it
        // open call openMenu(0) afterwards, as the three navigation receivers do.
        resideMenu.openMenu(0);
        resideMenu.closeMenu();

    }

    // Lets child fragments such as MoreFragment open the shared menu.
    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // exitTime starts at 0, so the first press always passes this test. Example: a press
            // at t shows the toast and sets exitTime = t; a press at t+1000 ms gives 1000, not
            // over 1500, and takes the exit branch; a press at t+2000 shows the toast again.
            // Closing an open menu does not update exitTime.
            if ((System.currentTimeMillis() - exitTime) > 1500) {
                if (resideMenu != null && resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                } else {
                    ToastUtil.showToast(this, R.string.exitToast);
                    exitTime = System.currentTimeMillis();
                }
                return true;
            } else {
                // While a scene is running the app is not exited: the double-back flag is set
                // instead and the key falls through to super.onKeyDown.
                if (!ControlReceiver.scenesIsRunning()) {
                    // exitApp runs off the UI thread; finish is called only after it completes, in
                    // onPostExecute on the UI thread.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            AppTool.exitApp(MainFragment.this);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            MainFragment.this.finish();
                        }
                    }.execute();
                    // Reports the key as not consumed; finishing is left to onPostExecute.
                    return false;
                } else {
                    IrHostApp.getInstance().setDoubleBack(true);

                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag reads as -1. Flag 1 is skipped entirely, flag 258 shuts the app down,
            // and any other flag with action ME syncs the clock.
            String action = intent.getAction();
            int flag = intent.getIntExtra("flag", -1);
            LogUtil.d(TAG, "onReceive()-action:" + action + ",flag:" + flag);
            if (flag != 1) {
                if (flag == 258) {
                    try {
                        // this is the receiver itself, so it stops receiving further broadcasts
                        // before the exit starts.
                        BroadcastUtil.unregisterBroadcast(this, MainFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same exit sequence as the double back press.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            AppTool.exitApp(MainFragment.this);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            MainFragment.this.finish();
                        }
                    }.execute();

                } else if (action != null && action.equals(ME)) {
                    syncClock();
                }
            }
        }
    };

    private BroadcastReceiver ltreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 首页
            changeFragment(new HomeFragment());
            // The menu opens only when the boolean extra showMenu is present and true.
            if (intent.hasExtra("showMenu")
                    && intent.getBooleanExtra("showMenu", false))
                resideMenu.openMenu(0);
        }
    };

    private BroadcastReceiver lnreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Here the menu opens when the int extra "menu" is absent (-1); sending any value
            // keeps it closed after the switch.
            int showMenu = intent.getIntExtra("menu", -1);
            // 个人中心界面
            changeFragment(new PersonalFragment());
            if (showMenu == -1) {
                resideMenu.openMenu(0);
            }
        }
    };

    private BroadcastReceiver toLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same rule as lnreceiver: no "menu" extra means the menu opens after the login screen
            // is shown.
            int showMenu = intent.getIntExtra("menu", -1);
            // 登录界面
            changeFragment(new LoginFragment());
            if (showMenu == -1) {
                resideMenu.openMenu(0);
            }
        }
    };

    /**
     * 同步时钟
     *
     */
    private void syncClock() {
        // Only result 1 is treated as Wi-Fi, per the comment below; any other result skips the
        // sync silently.
        int checkNet = NetUtil.checkNet(this);
        LogUtil.d(TAG, "syncClock()-netStatus:" + checkNet);
        // 仅在WiFi下同步时钟
        if (checkNet == 1) {
            // null is passed as the handler, unlike the sync after a successful search, which
            // passes mHandler.
            new SyncClock(this).checkSyncClock(null);
        }
    }

    /**
     * 设置锁屏监听
     */
    private void setScreenLockListener() {
        // Registered directly on the activity rather than through BroadcastUtil, and removed in
        // onDestroy.
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.content.Intent.ACTION_SCREEN_OFF);
        filter.addAction(android.content.Intent.ACTION_SCREEN_ON);
        registerReceiver(screenBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors are swallowed, for example if the receiver was never registered.
            unregisterReceiver(screenBroadcastReceiver);
        } catch (Exception e) {
        }
        try {
            // receiver may already have unregistered itself on flag 258, so failures here are
            // caught and only logged.
            BroadcastUtil.unregisterBroadcast(receiver, MainFragment.this);
            BroadcastUtil.unregisterBroadcast(ltreceiver, MainFragment.this);
            BroadcastUtil.unregisterBroadcast(lnreceiver, MainFragment.this);
            BroadcastUtil.unregisterBroadcast(toLoginReceiver, MainFragment.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // Callback for SearchDevices.search. Result 0 closes the search popup, shows success and syncs
    // the clock with mHandler; -16 or -17 reveal the retry button; any other value only sends the
    // "refush" refresh broadcast.
    private SearchDevices searchDevices = new SearchDevices() {
        @Override
        public void searchResult(final int result) {
            LogUtil.d(TAG, "searchResult()-result:" + result);
            // The message is sent from the callback's thread; the UI work below goes through
            // runOnUiThread so it runs on the main thread whatever thread delivers the result.
            mHandler.sendEmptyMessage(STOP_SEARCH_ANIM);
            // ----------------------------------------------------
            // 刷新界面
            // ----------------------------------------------------
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent refush = new Intent("refush");
                    BroadcastUtil.sendBroadcast(mContext, refush);
                    if (result == 0) {
                        PopupWindowUtil.disPopup(searchPopup);
                        ToastUtil.show(mContext, R.string.find_success, 1);
                        LogUtil.d(TAG, "searchResult()-result:" + result);
                        SyncClock syncClock = new SyncClock(MainFragment.this);
                        syncClock.checkSyncClock(mHandler);
                        Intent closePopupIntent = new Intent("closepopup");
                        BroadcastUtil.sendBroadcast(mContext, closePopupIntent);
                    } else if (result == -16 || result == -17) {
                        mHandler.sendEmptyMessage(SHOW_TRY_AGAIN_BUTTON);
                    }
                }
            });
        }
    };
    // Built as a field while the activity is constructed on the main thread, so handleMessage runs
    // there and may touch views; it changes views only for SHOW_TRY_AGAIN_BUTTON.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler != null) {
                switch (msg.what) {
                    case SHOW_TRY_AGAIN_BUTTON:
                        // The null checks cover a message arriving before search(int) has ever
                        // built the popup views.
                        if (reTry_btn != null) {
                            reTry_btn.setVisibility(View.VISIBLE);
                            reTry_btn.setText(R.string.tryAgain);
                        }
                        if (aboutFind != null) {
                            aboutFind.setText(R.string.findAgain);
                        }
                        break;
                }
            }
        }
    };

    /**
     * 设备配置
     *
     */
    public void config(View v) {
        // Every click broadcasts closepopup first, even when the tag is not one handled below.
        Intent closePopupIntent = new Intent("closepopup");
        BroadcastUtil.sendBroadcast(mContext, closePopupIntent);
        int checkNet = NetUtil.checkNet(mContext);
        // The clicked view must carry a String tag; a null tag would throw at equals. Only the
        // tags s20 and allone lead anywhere.
        String tag = (String) v.getTag();
        if (tag.equals("s20") || tag.equals("allone")) {
            // Unlike search(int), only -1 and 2 are rejected here, so any other checkNet result,
            // including 1, opens SmartConfigNew.
            if (checkNet == -1) {
                ToastUtil.showToast(mContext, R.string.net_not_connect);
                return;
            } else if (checkNet == 2) {
                ToastUtil.showToast(mContext, R.string.settingNotWifi);
                return;
            }
            startActivity(new Intent(this, SmartConfigNew.class));
        }
    }

    /**
     * 取消局域网搜索
     *
     */
    public void closePopup(View v) {
        // Stops the search directly as well as through the dismiss listener set in search(int).
        PopupWindowUtil.disPopup(searchPopup);
        if (searchDevices != null) {
            searchDevices.stopSearch();
        }
    }

    /**
     * 查找按钮
     *
     */
    public void search(View v) {
        Intent closePopupIntent = new Intent("closepopup");
        BroadcastUtil.sendBroadcast(mContext, closePopupIntent);
        // Fast repeated taps are dropped; a valid tap searches with time 1, which shows the popup
        // at once.
        if (!ClickUtil.isFastDoubleClick()) {
            search(1);
        }
    }

    public void search(int time) {
        // Only result 1 passes: -1 gives the not-connected toast, any other value the not-Wi-Fi
        // toast.
        int isWifiCorrect = NetUtil.checkNet(mContext);
        if (isWifiCorrect == -1) {
            ToastUtil.showToast(mContext, R.string.net_not_connect);
            return;
        } else if (isWifiCorrect != 1) {
            ToastUtil.showToast(mContext, R.string.settingNotWifi);
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.find_popup, null);
        // 将自定义view加入当前的弹窗中
        aboutFind = (TextView) view.findViewById(R.id.aboutFind);
        // aboutFind and reTry_btn are replaced on each call, so mHandler and findConfirm work on
        // the views of the newest popup.
        aboutFind.setText(R.string.lookingForAllSockets);
        reTry_btn = (Button) view.findViewById(R.id.reTry_btn);
        reTry_btn.setText(R.string.tryAgain);
        reTry_btn.setVisibility(View.GONE);
        searchPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        PopupWindowUtil.initPopup(searchPopup, mContext.getResources().getDrawable(R.drawable.black_bg), 2);
        // time 0 delays showing until the posted runnable runs; the popup is rebuilt there, with
        // the two-argument initPopup, only if searchPopup was set to null in between.
        if (time == 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (searchPopup != null) {
                        searchPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                    } else {
                        searchPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        PopupWindowUtil.initPopup(searchPopup, mContext.getResources().getDrawable(R.drawable.black_bg));
                        if (searchPopup != null) {
                            searchPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                        }
                    }
                }
            });
        } else {
            searchPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        // Any dismissal of this popup, including the success path and closePopup, stops the
        // search.
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (searchDevices != null) {
                    searchDevices.stopSearch();
                }
            }
        });
        // --------------------------------------------------
        // 启动震动
        // --------------------------------------------------
        VibratorUtil.setVirbrator(mContext);
        // Vibration and START_SEARCH_ANIM come before the search starts; the result arrives later
        // through searchDevices.searchResult.
        mHandler.sendEmptyMessage(START_SEARCH_ANIM);
        // --------------------------------------------------
        // 启动查找动作
        // --------------------------------------------------
        searchDevices.search(this);
    }

    /**
     * 查找按钮
     */
    public void findConfirm(View v) {
        // Retry inside an open search popup: it reuses aboutFind and reTry_btn from the last
        // search(int) call, so it must not run before one. Any result other than 1 gets a single
        // not_wifi toast.
        int isWifiCorrect = NetUtil.checkNet(mContext);
        if (isWifiCorrect != 1) {
            ToastUtil.showToast(mContext, R.string.not_wifi);
            return;
        }
        // --------------------------------------------------
        // 启动震动
        // --------------------------------------------------
        VibratorUtil.setVirbrator(MainFragment.this);
        mHandler.sendEmptyMessage(START_SEARCH_ANIM);

        // Resets the popup to its searching state before searching again in the same popup.
        aboutFind.setText(R.string.lookingForAllSockets);
        reTry_btn.setVisibility(View.GONE);
        // --------------------------------------------------
        // 启动查找动作
        // --------------------------------------------------
        searchDevices.search(MainFragment.this);
    }

    public void choosemenu(View v) {
        // The tag must be non-null and an unknown tag does nothing. The personal entry closes the
        // menu before switching, and shows PersonalFragment only when UserTool reports a login or
        // auto-login, otherwise LoginFragment.
        String tag = (String) v.getTag();
        if (tag.equals("menu_personal")) {
            resideMenu.closeMenu();
            if (UserTool.isLoginedOrAutoLogin(mContext)) {
                changeFragment(new PersonalFragment());
            } else {
                changeFragment(new LoginFragment());
            }

        } else if (tag.equals("menu_device")) {
            // The other entries switch first, then close the menu.
            changeFragment(new HomeFragment());
            resideMenu.closeMenu();
        } else if (tag.equals("menu_scence")) {
            changeFragment(new SceneFragment());
            resideMenu.closeMenu();
        } else if (tag.equals("menu_more")) {
            changeFragment(new MoreFragment());
            resideMenu.closeMenu();
        }
    }


    /**
     * 进入下拉菜单
     *
     */
    public void openleft(View v) {
        resideMenu.openMenu(0);
    }

    /**
     * 检查升级
     */
    private void checkUpdate() {
        // Called once, from the runnable posted in onCreate.
        LogUtil.d(TAG, "checkUpdate()-检查升级start");
        UpdateApkManager updateApkManager = new UpdateApkManager(this);
        updateApkManager.checkVersionUpdae();
        LogUtil.d(TAG, "checkUpdate()-检查升级end");
    }
}
