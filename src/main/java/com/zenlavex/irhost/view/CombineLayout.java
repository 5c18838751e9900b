/*
 * Shows one step of a combined IR key sequence as a row with the step's command name, an editable
 * delay, and a delete menu that slides in on a leftward drag. A delay edit is checked on the UI
 * thread 200 ms after composing ends. An accepted value is written to the database on a separate
 * thread and set on the step in memory. Delete runs the database removal in an AsyncTask behind
 * progDialog and then broadcasts "refush". A tap on the row opens the chooser screen for the
 * device's type. The slide state is kept in MENU_ISOPEN and ANIM_IS_OK, which the delayed handler
 * messages update once each 500 ms animation has finished.
 */
package com.zenlavex.irhost.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.ChooseDVDActivity;
import com.zenlavex.irhost.ChooseIFActivity;
import com.zenlavex.irhost.ChooseSTBActivity;
import com.zenlavex.irhost.ChooseTVActivity;
import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.CustomInfraredAction;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.CustomInfraredActionDao;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.irhost.util.TableUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.smartcontrol.R;

public class CombineLayout extends LinearLayout implements View.OnClickListener {
    private float eventX, eventY;
    private Context context;
    private Device device;
    /**
     * The step this row shows. Its relay value is updated in memory when a new delay is accepted.
     */
    private CustomInfraredAction custon;
    private boolean ANIM_IS_OK = true;
    private boolean MENU_ISOPEN = false;
    private final int CLOSE_MENU = 100;
    private final int OPEN_MENU = 101;
    private static final String TABLENAME = TableUtil.getTableNameByTableNo(3);
    /**
     * Command key that chooseAction uses to look up the CustomInfrared record passed to the
     * chooser.
     */
    private String command;
    private Dialog progDialog;

    private TextView actionname;
    private NameEditText actiondelay;
    private Button delete;//定义子菜单按钮
    private LinearLayout child_menu;
    private CustomInfraredActionDao custonDao;

    /**
     * Finishes the slide animations 500 ms after they start, and dismisses progDialog on what 40.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CLOSE_MENU) {
                child_menu.setVisibility(View.GONE);
                ANIM_IS_OK = true;
                MENU_ISOPEN = false;
            } else if (msg.what == OPEN_MENU) {
                ANIM_IS_OK = true;
                MENU_ISOPEN = true;
            } else if (msg.what == 40) {
                MyDialog.dismiss(progDialog);
            }
        }
    };

    public CombineLayout(Context context, CustomInfraredAction custon, String command, Device device) {
        super(context);
        this.context = context;
        this.device = device;
        this.custon = custon;
        this.command = command;
        progDialog = MyDialog.getMyDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.custoncombine_item, null);
        addView(myView);
        custonDao = new CustomInfraredActionDao(context);
        actionname = (TextView) findViewById(R.id.name_tv);
        actiondelay = (NameEditText) findViewById(R.id.delay_et);
        delete = (Button) findViewById(R.id.delete_iv);
        child_menu = (LinearLayout) findViewById(R.id.scene_menu);
        delete.setOnClickListener(this);
        setCuston(custon);
    }

    private void setCuston(CustomInfraredAction custon) {
        this.custon = custon;
        // The label is resolved through CommandUtil from the device's uid and index plus the
        // step's command, not stored on the step.
        actionname.setText(CommandUtil.getCommandName(context, device.getUid(), device.getDeviceIndex(),
                custon.getCommand()));
        actiondelay.setText(new StringBuilder().append(custon.getRelay()).toString());
        // Each call attaches a new listener that remembers the current delay as the value to
        // restore after bad input.
        actiondelay.setOnFinishComposingListener(new ClearFocesListener(actiondelay, custon.getRelay()));

    }

    /**
     * Validates and saves a delay edit. finishComposing replaces any pending message with one due
     * in 200 ms, so several finishes in quick succession lead to a single check.
     */
    private class ClearFocesListener implements NameEditText.OnFinishComposingListener {
        private EditText editText;
        private int oldDelayTime;
        public ClearFocesListener(EditText editText, int oldDelayTime){
            this.editText = editText;
            this.oldDelayTime = oldDelayTime;
        }

        private Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (editText != null && custonDao != null){
                    String delayStr = editText.getText().toString();
                    // Empty input is treated as 0 and shown as 0, then saved like any other value.
                    if (delayStr == null || delayStr.length() == 0){
                        delayStr = "0";
                        editText.setText(delayStr);
                    }
                    int delay;
                    // Text that is not an int, for example "12a" or a number beyond int range,
                    // restores the previous delay and shows the toast naming 200 as the limit.
                    try {
                        delay = Integer.valueOf(delayStr.trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        editText.setText(new StringBuilder().append(oldDelayTime).toString());
                        String toastStr = context.getString(R.string.scenebind_delay_too_long, 200);
                        ToastUtil.show(context,toastStr,Toast.LENGTH_LONG);
                        return;
                    }
                    final int delayTime = delay;
                    // Any parsed value of 200 or less is accepted. For example, 150 is saved,
                    // while 250 restores the previous value and shows the toast.
                    if (delayTime <= 200){
                        // The database write runs off the UI thread. oldDelayTime changes only
                        // when that thread runs, while the in-memory relay on custon is set at
                        // once.
                        new Thread(){
                            public void run() {
                                oldDelayTime = delayTime;
                                custonDao.updRelay(custon.getUid(), custon.getDeviceIndex(), custon.getCustomInfraedIndex(), custon.getCustomInfraredActionIndex(), delayTime);
                            };
                        }.start();
                        custon.setRelay(delay);
                    }else {
                        editText.setText(new StringBuilder().append(oldDelayTime).toString());
                        String toastStr = context.getString(R.string.scenebind_delay_too_long, 200);
                        ToastUtil.show(context,toastStr,Toast.LENGTH_LONG);
                    }
                }
            }
        };

        @Override
        public void finishComposing() {
            if (editText != null) {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 200);
                // Focus is cleared immediately; the validation happens 200 ms later.
                editText.clearFocus();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view. A down
            // while the menu is open begins the close slide.
            case MotionEvent.ACTION_DOWN:
                eventX = event.getX();
                eventY = event.getY();
                if (MENU_ISOPEN) {
                    close_menu();// 关闭菜单
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // More than 30 px of leftward drag from the down point opens the menu; rightward
                // drags never do.
                if ((eventX - event.getX()) > 30) {
                    open_menu();// 开启菜单
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                int disX = (int) Math.abs(eventX - event.getX());
                int disY = (int) Math.abs(eventY - event.getY());
                // A release that has moved under 20 px on both axes opens the chooser, and only
                // while the menu counts as closed. For example, down at (100,50) and up at
                // (110,60) gives 10 and 10, which is a tap.
                if (!MENU_ISOPEN) {
                    if (disX < 20 && disY < 20) {// 允许有稍微的偏移,将TOUCHMOVE当做点击事件，进入操作界面
                        chooseAction();
                    }
                }

        }
        return super.onTouchEvent(event);
    }

    /**
     * 打开menu
     */
    private void open_menu() {
        // Runs only when the menu is closed and no slide is running, so repeated move events start
        // one animation.
        if (!MENU_ISOPEN && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            child_menu.setVisibility(LinearLayout.VISIBLE);
            // Slides in from 400 px right to 10 px left of the menu's place over 500 ms; OPEN_MENU
            // follows at the same 500 ms.
            TranslateAnimation animation_translate1 = new TranslateAnimation(
                    400, -10, 0, 0);
            animation_translate1.setDuration(500);
            child_menu.startAnimation(animation_translate1);
            handler.sendEmptyMessageDelayed(OPEN_MENU, 500);
        }
    }

    /**
     * 关闭menu
     */
    private void close_menu() {
        // Slides out 400 px to the right. The menu stays VISIBLE until CLOSE_MENU hides it 500 ms
        // later.
        if (MENU_ISOPEN && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            TranslateAnimation animation_translate1 = new TranslateAnimation(0,
                    400, 0, 0);
            animation_translate1.setDuration(500);
            child_menu.startAnimation(animation_translate1);
            handler.sendEmptyMessageDelayed(CLOSE_MENU, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // 菜单全部归位
        child_menu.setVisibility(View.GONE);
        // Any click resets the menu flags instantly, with no slide animation.
        ANIM_IS_OK = true;
        MENU_ISOPEN = false;
        if (v == delete) {
            // The confirm popup is created on the first delete click and reused on later ones.
            if (deletepopup == null){
                deletepopup = new DeletePopup() {
                    @Override
                    public void confirm() {
                        VibratorUtil.setVirbrator(context);
                        MyDialog.show(context, progDialog);
                        // Vibrates and shows the progress dialog, then deletes the step by uid,
                        // device index and action index off the UI thread.
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                CustomInfraredActionDao customInfraredActionDao = new CustomInfraredActionDao(context);
                                customInfraredActionDao.delCustomInfraredAction(custon.getUid(), custon.getDeviceIndex(), custon.getCustomInfraredActionIndex());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                dismiss();
                                MyDialog.dismiss(progDialog);
                                Intent intent = new Intent("refush");
                                BroadcastUtil.sendBroadcast(context, intent);
                                deletepopup.dismiss();
                            }
                        };
                        asyncTask.execute();
                    }
                };
            }
            deletepopup.showPopup(context, R.string.delete_scene_device_about, R.string.confirm, R.string.cancle);
        }
    }

    /**
     * 删除组合按键动作确认弹窗
     */
    DeletePopup deletepopup ;


    /**
     * Only types 6, 18, 19 and 16 have a chooser screen; for any other type a tap does nothing.
     * The chooser receives the device, the CustomInfrared record matching command, and choosetype
     * 2.
     */
    private void chooseAction() {
        Intent intent = null;
        switch (device.getDeviceType()) {
            case 6:
                intent = new Intent(context, ChooseTVActivity.class);
                break;
            case 18:
                intent = new Intent(context, ChooseSTBActivity.class);
                break;
            case 19:
                intent = new Intent(context, ChooseDVDActivity.class);
                break;
            case 16:
                intent = new Intent(context, ChooseIFActivity.class);
                break;
        }
        if (intent != null) {
            CustomInfraredDao custonDao = new CustomInfraredDao(context);
            CustomInfrared custon = custonDao.selCustomInfrared(device.getUid(), device.getDeviceIndex(), command);
            intent.putExtra("device", device);
            intent.putExtra("custon", custon);
            intent.putExtra("choosetype", 2);
            context.startActivity(intent);
        }
    }

}
