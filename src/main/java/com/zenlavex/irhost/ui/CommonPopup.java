/*
 * Builds one full-screen message popup in the constructor and reuses it for every showPopup call.
 * showPopup dismisses any current display, replaces the text and shows the popup again. The single
 * button closes it, and setBtnName and setMessage can relabel the popup between shows.
 */
package com.zenlavex.irhost.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;

public class CommonPopup {
    private PopupWindow popup;
    private View view;
    private Activity context;
    private Button close_btn;
    private TextView message_tv;

    /**
     * init runs here, so popup, view and the text fields exist before any other method is called.
     */
    public CommonPopup(Activity context) {
        this.context = context;
        init();
    }

    public void dismiss() {
        PopupWindowUtil.disPopup(popup);
    }

    /**
     * The message is set before showing, so the old text never flashes. The listener set below
     * replaces any earlier one with a listener that does nothing.
     */
    public void showPopup(int icon, int message) {
        dismiss();
        setMessage(message);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    public boolean isShowing() {
        return (popup != null) && popup.isShowing();
    }

    /**
     * The layout's close_iv element is treated as a Button. Tapping it dismisses the popup but
     * leaves it ready to be shown again.
     */
    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.down_infrared_popup, null);
        message_tv = (TextView) view.findViewById(R.id.content_tv);
        close_btn = (Button) view.findViewById(R.id.close_iv);
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowUtil.disPopup(popup);
            }
        });

        popup = new PopupWindow(view, -1, -1);
        PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.black_bg), 1);
    }

    public void setMessage(int message) {
        // These null checks pass only if the layout lacks the id, because init has already run.
        if (message_tv != null) {
            message_tv.setText(message);
        }
    }

    public void setBtnName(int name) {
        if (close_btn != null) {
            close_btn.setText(name);
        }

    }
}
