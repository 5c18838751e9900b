/*
 * A list row for one scene, showing its icon and name, with a slide-in menu of add, edit and
 * delete buttons. Touch handling works from the down point: a leftward drag over 30 px opens the
 * menu, and a touch while the menu is open closes it. A short tap runs the scene by vibrating and
 * broadcasting a "control" intent with the scene index, but only if the network check passes. Menu
 * slides last 500 ms, and a delayed handler message records their end. Add and edit start
 * SceneActivity, with edit passing the scene. Delete asks for confirmation in a popup, removes the
 * scene from the database on a background task, then broadcasts "refush".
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.SceneActivity;
import com.zenlavex.irhost.bo.Scene;
import com.zenlavex.irhost.dao.SceneDao;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.SceneUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.smartcontrol.R;

public class ScenceLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "GroupLayout";
    private float eventX;
    private float eventY;

    private Context context;
    private Scene scene;

    private TextView name;
    private ImageView icon;
    private ImageView bt;

    private Button add, edit, delete;
    private LinearLayout group_menu;
    private final int CLOSE_MENU = 100;
    private final int OPEN_MENU = 101;
    /**
     * Cleared during a slide. It is restored by the handler when the slide ends, or at once by a
     * button press or by setScene.
     */
    private boolean ANIM_IS_OK = true;
    private boolean MENU_ISOPEN = false;
    private Handler handler;
    private Dialog progDialog;
    private DeletePopup deletepopup;

    public ScenceLayout(Context context, Scene scene) {
        super(context);
        this.context = context;
        this.scene = scene;

        // Inflating with this view as root attaches the layout directly, so the ids below are
        // found among this view's children.
        LayoutInflater.from(context).inflate(R.layout.grouplayout2, this);
        name = (TextView) findViewById(R.id.group_name);
        icon = (ImageView) findViewById(R.id.group_icon);
        bt = (ImageView) findViewById(R.id.group_arrow);

        add = (Button) findViewById(R.id.group_add);
        edit = (Button) findViewById(R.id.group_edit);
        delete = (Button) findViewById(R.id.group_delete);
        group_menu = (LinearLayout) findViewById(R.id.group_menu);

        // The arrow image is hidden for scene rows.
        bt.setVisibility(View.GONE);

        progDialog = MyDialog.getMyDialog(context);
        setScene(scene);

        add.setOnClickListener(this);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CLOSE_MENU) {
                    group_menu.setVisibility(View.GONE);
                    ANIM_IS_OK = true;
                    MENU_ISOPEN = false;
                } else if (msg.what == OPEN_MENU) {
                    ANIM_IS_OK = true;
                    MENU_ISOPEN = true;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        group_menu.setVisibility(View.GONE);
        ANIM_IS_OK = true;
        MENU_ISOPEN = false;
        if (v == add) {
            // Add starts SceneActivity with no extras, while edit passes the current scene under
            // "scene".
            Intent intent = new Intent(context, SceneActivity.class);
            context.startActivity(intent);
        } else if (v == edit) {
            Intent intent = new Intent(context, SceneActivity.class);
            intent.putExtra("scene", scene);
            context.startActivity(intent);
        } else if (v == delete) {
            deleteScene();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.e(TAG, "onTouchEvent()-getX:" + event.getX() + ",getAction:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventX = event.getX();
                eventY = event.getY();
                if (MENU_ISOPEN) {
                    close_menu();
                }
                // Returning true claims the gesture so that the move and up events follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float moveX = eventX - event.getX();
                // Leftward travel of more than 30 px opens the menu and consumes the event; for
                // example, a down at 200 and a move to 160 gives 40.
                if (moveX > 30) {
                    open_menu();
                    return true;
                }
                break;
            // A cancelled gesture falls through to the up handling, so it can also run the scene
            // if it travelled under 20 px.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int moveX1 = (int) Math.abs(eventX - event.getX());
                int moveY1 = (int) Math.abs(eventY - event.getY());
                LogUtil.d(TAG, "onTouchEvent(ACTION_CANCEL || ACTION_UP)-dx:" + moveX1);
                // A tap needs under 20 px of travel on both axes and a closed menu, for example 12
                // px and 5 px.
                if (moveX1 < 20 && moveY1 < 20 && !MENU_ISOPEN) {
                    int result = NetUtil.checkNet(context);
                    // When checkNet returns -1, the not-connected toast is shown and the event is
                    // consumed without vibrating or broadcasting.
                    if (result == -1) {
                        ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
                        return true;
                    }
                    VibratorUtil.setVirbrator(context);
                    Intent intent = new Intent("control");
                    intent.putExtra("sceneIndex", scene.getSceneIndex());
                    intent.putExtra("toast", true);
                    BroadcastUtil.sendBroadcast(context, intent);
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
    public void setScene(Scene scene) {
        this.scene = scene;
        // Binding a scene also resets the menu flags, so the row starts closed and ready to
        // animate.
        ANIM_IS_OK = true;
        MENU_ISOPEN = false;
        int picId = scene.getPicId();
        // The stored picture id is mapped through SceneUtil to the drawable that is shown.
        picId = SceneUtil.getScenePicId(picId);
        icon.setImageResource(picId);
        name.setText(scene.getSceneName());

    }

    private void open_menu() {
        if (!MENU_ISOPEN && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            group_menu.setVisibility(View.VISIBLE);
            TranslateAnimation animation_translate1 = new TranslateAnimation(400, -10, 0, 0);
            animation_translate1.setDuration(500);
            group_menu.startAnimation(animation_translate1);
            handler.sendEmptyMessageDelayed(OPEN_MENU, 500);
        }
    }

    private void close_menu() {
        if (MENU_ISOPEN && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            TranslateAnimation animation_translate1 = new TranslateAnimation(0, 400, 0, 0);
            animation_translate1.setDuration(500);
            group_menu.startAnimation(animation_translate1);
            handler.sendEmptyMessageDelayed(CLOSE_MENU, 500);
        }
    }

    private void deleteScene() {
        final SceneDao sceneDao = new SceneDao(context);
        // The scene is looked up by its index first, and the confirmation popup is shown only when
        // that lookup returns a row.
        Scene mScene = sceneDao.selSceneBySceneNo(scene.getSceneIndex());
        // The popup is built once and reused. Its confirm reads the scene field when pressed, so
        // it deletes the row's current scene, using the DAO created on the first call.
        if (deletepopup == null) {
            deletepopup = new DeletePopup() {

                @Override
                public void confirm() {
                    VibratorUtil.setVirbrator(context);
                    MyDialog.show(context, progDialog);
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // The database delete runs off the UI thread; the dialog, popup and
                            // toast are handled in onPostExecute on the UI thread.
                            sceneDao.delSceneBySceneNo(scene.getSceneIndex());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            MyDialog.dismiss(progDialog);
                            deletepopup.dismiss();
                            ToastUtil.show(context, R.string.scene_delete_success,
                                    Toast.LENGTH_LONG);
                            // Listeners for "refush" are told to reload once the delete is done.
                            Intent intent = new Intent("refush");
                            BroadcastUtil.sendBroadcast(context, intent);
                        }

                    }.execute();
                }
            };
        }
        if (mScene != null) {
            deletepopup.showPopup(context, R.string.delete_scene_about,
                    R.string.confirm, R.string.cancle);
        }
    }

}
