/*
 * A list row for one recovery entry, showing its label and a slide-in menu with add, edit and
 * delete buttons. onTouchEvent tracks each gesture from its down point: a leftward drag opens the
 * menu, a touch while the menu is open closes it, and a short tap broadcasts a "recovery" intent
 * carrying the entry's id. Opening and closing each run a 500 ms slide animation and post a
 * delayed message to the handler, which updates the menu flags once the slide ends. ANIM_IS_OK
 * blocks a second animation until that message arrives. The menu buttons close the menu at once
 * and broadcast "backup", or "delete" with the id.
 */
package com.zenlavex.irhost.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.irhost.data.RecoveryInfo;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.TableUtil;
import com.zenlavex.smartcontrol.R;

public class RecoveryLayout extends LinearLayout implements View.OnClickListener {
    private static final String TABLENAME = TableUtil.getTableNameByTableNo(3);

    /**
     * Down point of the current gesture in view coordinates; move and up events measure their
     * travel from here.
     */
    private float eventX;
    private float eventY;

    private Context context;
    private RecoveryInfo info;

    private TextView recoveryLabel;
    private Button add, edit, delete;
    private LinearLayout child_menu;
    private final int CLOSE_MENU = 100;
    private final int OPEN_MENU = 101;
    /**
     * False while a slide animation runs and set back by the handler message that ends it, so
     * open_menu and close_menu ignore calls in the meantime.
     */
    private boolean ANIM_IS_OK = true;
    /**
     * True only after the open slide has finished; the touch handler uses it to close the menu
     * instead of opening it, and to suppress taps.
     */
    private boolean MENU_ISOPEN = false;
    private Handler handler;
    private Dialog progDialog;


    public RecoveryLayout(Context context, RecoveryInfo info) {
        super(context);
        this.context = context;
        this.info = info;


        progDialog = MyDialog.getMyDialog(context);

        View myView = LayoutInflater.from(context).inflate(R.layout.recoveryitem,
                null);
        addView(myView);

        recoveryLabel = (TextView) findViewById(R.id.label_tv);
        add = (Button) findViewById(R.id.recovery_add);
        edit = (Button) findViewById(R.id.recovery_edit);
        delete = (Button) findViewById(R.id.recovery_delete);
        child_menu = (LinearLayout) findViewById(R.id.recovery_menu);

        add.setOnClickListener(this);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);

        setRecovery(info);

        // Bound to the looper of the thread that builds the row; it receives the OPEN_MENU and
        // CLOSE_MENU messages posted 500 ms after a slide starts, matching the animation length.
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
                // Returning true claims the gesture, so the later move and up events reach this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left. A down at x=200 and a move to x=160 gives
                // 40, which is over the 30 px threshold, so the menu opens. Moving right gives a
                // negative value and never opens it.
                float moveX = eventX - event.getX();
                if (moveX > 30) {
                    open_menu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs under 20 px of travel on both axes, e.g. 10 and 8. A cancelled touch
                // never fires. Nothing fires while the menu is open.
                int moveX1 = (int) Math.abs(eventX - event.getX());
                int moveY1 = (int) Math.abs(eventY - event.getY());
                if (!MENU_ISOPEN && moveX1 < 20 && moveY1 < 20) {
                    Intent intent = new Intent("recovery");
                    intent.putExtra("id", info.Id);
                    BroadcastUtil.sendBroadcast(context, intent);
                }
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * 设置恢复项
     *
     * @param info
     */
    public void setRecovery(RecoveryInfo info) {
        this.info = info;
        recoveryLabel.setText(info.Label);

    }

    private void open_menu() {
        if (!MENU_ISOPEN && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            child_menu.setVisibility(View.VISIBLE);
            // Slides the menu in from 400 px to the right to 10 px left of its place; it is made
            // visible first so the slide can be seen.
            TranslateAnimation animation_translate1 = new TranslateAnimation(400, -10, 0, 0);
            animation_translate1.setDuration(500);
            child_menu.startAnimation(animation_translate1);
            handler.sendEmptyMessageDelayed(OPEN_MENU, 500);
        }
    }

    private void close_menu() {
        if (MENU_ISOPEN && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            // The menu stays visible while it slides 400 px to the right and is hidden only when
            // CLOSE_MENU arrives.
            TranslateAnimation animation_translate1 = new TranslateAnimation(0, 400, 0, 0);
            animation_translate1.setDuration(500);
            child_menu.startAnimation(animation_translate1);
            handler.sendEmptyMessageDelayed(CLOSE_MENU, 500);
        }
    }


    @Override
    public void onClick(View v) {
        // Any button press hides the menu at once and resets both flags without animating.
        child_menu.setVisibility(View.GONE);
        ANIM_IS_OK = true;
        MENU_ISOPEN = false;
        if (v == add) {
            Intent intent = new Intent("backup");
            BroadcastUtil.sendBroadcast(context, intent);
        } else if (v == edit) {

        } else if (v == delete) {
            Intent intent = new Intent("delete");
            intent.putExtra("id", info.Id);
            BroadcastUtil.sendBroadcast(context, intent);
        }
    }
}
