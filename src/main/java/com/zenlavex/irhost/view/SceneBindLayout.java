/*
 * A list row for one device action bound to a scene, showing the device name, the command's
 * display name and an editable delay. Touch handling works from the down point: a leftward drag
 * opens a slide-in menu with delete and edit, and a touch while the menu is open closes it. A
 * short tap opens SceneChoiceDeviceListActivity for this binding, just as the edit button does.
 * Delete confirms through a popup and removes the binding on a background task before broadcasting
 * "refush". Delay edits go through ClearFocesListener, which waits 200 ms after composing ends,
 * validates the number and saves it to the database on a separate thread.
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

import com.zenlavex.irhost.SceneChoiceDeviceListActivity;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.irhost.util.TableUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.smartcontrol.R;

public class SceneBindLayout extends LinearLayout implements View.OnClickListener {
    private static final String TABLENAME = TableUtil.getTableNameByTableNo(3);

    private float eventX;
    private float eventY;

    private Context context;
    private SceneBind scene;

    private TextView scencename, scenceaction;
    /**
     * The delay input. Its content description carries the binding index, so the save step can
     * find the row.
     */
    private NameEditText scencedelay;

    private Button delete, edit;
    private LinearLayout child_menu;
    private final int CLOSE_MENU = 100;
    private final int OPEN_MENU = 101;
    /**
     * Cleared while a slide runs; the handler sets it back when the 500 ms animation ends.
     */
    private boolean ANIM_IS_OK = true;
    private boolean MENU_ISOPEN = false;
    private Handler handler;
    private Dialog progDialog;
    private DeletePopup deletepopup;
    /**
     * Shared with ClearFocesListener, which uses it to save delay changes.
     */
    private SceneBindDao sceneBindDao;


    public SceneBindLayout(Context context, SceneBind scene) {
        super(context);
        this.context = context;
        this.scene = scene;

        progDialog = MyDialog.getMyDialog(context);

        View myView = LayoutInflater.from(context).inflate(R.layout.scenebind_item,
                null);
        addView(myView);

        sceneBindDao = new SceneBindDao(context);

        scencename = (TextView) findViewById(R.id.name_tv);
        scenceaction = (TextView) findViewById(R.id.action_tv);
        scencedelay = (NameEditText) findViewById(R.id.delay_et);
        delete = (Button) findViewById(R.id.delete_iv);
        edit = (Button) findViewById(R.id.edit_iv);
        child_menu = (LinearLayout) findViewById(R.id.scene_menu);

        delete.setOnClickListener(this);
        edit.setOnClickListener(this);

        setScenBind(scene);

        // Receives the end-of-slide messages that open_menu and close_menu post after 500 ms.
        handler = new Handler() {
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
    }


    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventX = event.getX();
                eventY = event.getY();
                if (MENU_ISOPEN) {
                    close_menu();
                }
                // Claiming the down event keeps the move and up events coming to this row.
                return true;
            case MotionEvent.ACTION_MOVE:
                float moveX = eventX - event.getX();
                // A drag of more than 30 px to the left opens the menu; for example, from 200 to
                // 165 gives 35.
                if (moveX > 30) {
                    open_menu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // A tap is under 20 px on both axes with the menu closed. A cancelled touch never
                // fires.
                int moveX1 = (int) Math.abs(eventX - event.getX());
                int moveY1 = (int) Math.abs(eventY - event.getY());
                if (!MENU_ISOPEN && moveX1 < 20 && moveY1 < 20) {
                    // The tap and the edit button open the same screen with the same scene and
                    // binding indexes.
                    Intent intent = new Intent(context, SceneChoiceDeviceListActivity.class);
                    intent.putExtra("sceneIndex", scene.getSceneIndex());
                    intent.putExtra("scenebindIndex", scene.getScenebindIndex());
                    context.startActivity(intent);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置情景
     *
     * @param scene
     */
    public void setScenBind(SceneBind scene) {
        this.scene = scene;
        scencename.setText(scene.getDeviceName());
        String commandief = scene.getCommand();
        // The command string is turned into a display name using the binding's uid and device
        // index.
        scenceaction.setText(
                CommandUtil.getCommandName(context, scene.getUid(), scene.getDeviceIndex(),
                        commandief));
        String delayTime = String.valueOf(scene.getDelay());
        scencedelay.setText(delayTime);
        // Places the cursor after the last digit of the delay.
        scencedelay.setSelection(delayTime.length());
        // The binding index is stored here as text and parsed back with Integer.valueOf when a new
        // delay is saved.
        scencedelay.setContentDescription(String.valueOf(scene.getScenebindIndex()));
        // Each call installs a fresh listener whose fallback value is this binding's delay.
        scencedelay.setOnFinishComposingListener(
                new ClearFocesListener(scencedelay, scene.getDelay()));
    }

    private void open_menu() {
        if (!MENU_ISOPEN && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            child_menu.setVisibility(View.VISIBLE);
            // Slides the menu in from 400 px to the right to 10 px left of its place over 500 ms;
            // OPEN_MENU follows after the same delay.
            TranslateAnimation animation_translate1 = new TranslateAnimation(400, -10, 0, 0);
            animation_translate1.setDuration(500);
            child_menu.startAnimation(animation_translate1);
            handler.sendEmptyMessageDelayed(OPEN_MENU, 500);
        }
    }

    private void close_menu() {
        if (MENU_ISOPEN && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            // The menu slides out while still visible and is hidden only when CLOSE_MENU arrives.
            TranslateAnimation animation_translate1 = new TranslateAnimation(0, 400, 0, 0);
            animation_translate1.setDuration(500);
            child_menu.startAnimation(animation_translate1);
            handler.sendEmptyMessageDelayed(CLOSE_MENU, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Any button hides the menu at once and resets both flags without animating.
        child_menu.setVisibility(View.GONE);
        ANIM_IS_OK = true;
        MENU_ISOPEN = false;
        if (v == delete) {
            // The popup is built once and reused; its confirm reads the scene field when pressed,
            // so it always acts on the current binding.
            if (deletepopup == null) {
                deletepopup = new DeletePopup() {

                    @Override
                    public void confirm() {
                        VibratorUtil.setVirbrator(context);
                        MyDialog.show(context, progDialog);
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                // The delete runs off the UI thread. onPostExecute then closes the
                                // dialog and popup and broadcasts "refush" so that lists reload.
                                SceneBindDao sceneBindDao = new SceneBindDao(context);
                                sceneBindDao.delSceneBindByScenebindIndex(scene.getScenebindIndex());

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                dismiss();
                                MyDialog.dismiss(progDialog);
                                Intent intent = new Intent("refush");
                                BroadcastUtil.sendBroadcast(context, intent);
                                deletepopup.dismiss();
                            }

                        }.execute();
                    }
                };
            }
            deletepopup.showPopup(context, R.string.delete_scene_device_about,
                    R.string.confirm, R.string.cancle);
        } else if (v == edit) {
            Intent intent = new Intent(context, SceneChoiceDeviceListActivity.class);
            intent.putExtra("sceneIndex", scene.getSceneIndex());
            intent.putExtra("scenebindIndex", scene.getScenebindIndex());
            context.startActivity(intent);
        }
    }


    /** 延迟时间输入框-输入完成监听 **/
    private class ClearFocesListener implements NameEditText.OnFinishComposingListener {
        /**
         * The value written back into the field when an entry is rejected. It becomes each
         * accepted delay once that delay's save thread starts.
         */
        private int oldDelayTime;
        // 输入完成后延迟处理并保存延迟时间
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the thread that created the listener, 200 ms after the last
                // finishComposing call.
                if (editText != null && sceneBindDao != null) {
                    String sceneDelay = editText.getText().toString();
                    // An empty field counts as 0 and is written back, so clearing the field saves
                    // a zero delay.
                    if (sceneDelay == null || sceneDelay.length() == 0) {
                        sceneDelay = "0";
                        editText.setText(sceneDelay);
                    }
                    int delayTime = 0;
                    try {
                        // Text that is not an integer, or that does not fit an int such as
                        // 99999999999, throws here. The old value is then restored and the 200
                        // limit toast is shown.
                        delayTime = Integer.valueOf(sceneDelay.trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        editText.setText(String.valueOf(oldDelayTime));
                        int delayMax = 200;
                        String toast2 = context.getString(R.string.scenebind_delay_too_long,
                                delayMax);
                        ToastUtil.show(context, toast2, Toast.LENGTH_LONG);
                        return;
                    }
                    // Only an upper bound is checked. For example, 150 is saved, while 250
                    // restores the previous value and shows the same toast.
                    if (delayTime <= 200) {
                        final int delayTime1 = delayTime;
                        // The database update runs on a plain thread; the binding index comes from
                        // the field's content description.
                        new Thread() {

                            @Override
                            public void run() {
                                oldDelayTime = delayTime1;
                                int sceneBindIndex = Integer
                                        .valueOf("" + editText.getContentDescription());
                                sceneBindDao.updSceneBind(sceneBindIndex, delayTime1);

                            }

                        }.start();
                        // The in-memory binding takes the new delay right away, without waiting
                        // for the background save.
                        scene.setDelay(delayTime);
                    } else {
                        editText.setText(String.valueOf(oldDelayTime));
                        int delayMax = 200;
                        String toast2 = context.getString(R.string.scenebind_delay_too_long,
                                delayMax);
                        ToastUtil.show(context, toast2, Toast.LENGTH_LONG);
                    }
                }
            }
        };
        private EditText editText;

        /**
         * @param editText         输入框
         */
        public ClearFocesListener(EditText editText, int oldDelayTime) {
            this.editText = editText;
            this.oldDelayTime = oldDelayTime;

        }

        @Override
        public void finishComposing() {
            if (editText != null) {
                // Removing the pending message first means repeated finish calls within 200 ms
                // lead to a single save, 200 ms after the last call.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 200);
                // Focus is cleared right after scheduling; the save reads the field text when the
                // message runs.
                editText.clearFocus();
            }
        }
    }

}
