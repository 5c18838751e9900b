/*
 * Shows a full-screen confirm popup with a message, yes and no labels and a close icon. There are
 * two show overloads: one takes strings and an Activity, the other takes resource ids and a
 * Context. The yes label calls confirm without dismissing, so an override must call dismiss to
 * close the popup. The no label dismisses and then calls cancle, while the close icon only
 * dismisses. arg1 and arg2 carry two caller values, such as the item being deleted, that the popup
 * code never reads.
 */
package com.zenlavex.irhost.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;

public class DeletePopup {
    private PopupWindow popup;
    private int arg1;
    private int arg2;

    public void showPopup(Activity context, String message, String yes, String no) {
        // Close any earlier popup before the popup field is replaced below.
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.delete_popup, null);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        content_tv.setText(message);
        TextView yes_tv = (TextView) view.findViewById(R.id.yes_tv);
        yes_tv.setText(yes);
        TextView no_tv = (TextView) view.findViewById(R.id.no_tv);
        no_tv.setText(no);

        // Wires the close icon to a plain dismiss, without calling cancle.
        closePopup((ImageView) view.findViewById(R.id.close_iv));
        view.findViewById(R.id.yes_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirm is empty here, and the popup stays open unless the override closes it.
                confirm();
            }
        });
        view.findViewById(R.id.no_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before cancle, so an override of cancle runs after the window has
                // closed. The default cancle dismisses a second time.
                dismiss();
                cancle();
            }
        });
        popup = new PopupWindow(view, -1, -1);
        PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.black_bg), 1);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        PopupWindowUtil.disPopup(popup);
    }

    /**
     * This overload takes resource ids instead of strings and needs only a Context.
     */
    public void showPopup(Context context, int message, int yes, int no) {
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.delete_popup, null);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        content_tv.setText(message);
        TextView yes_tv = (TextView) view.findViewById(R.id.yes_tv);
        yes_tv.setText(yes);
        TextView no_tv = (TextView) view.findViewById(R.id.no_tv);
        no_tv.setText(no);

        closePopup((ImageView) view.findViewById(R.id.close_iv));
        view.findViewById(R.id.yes_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        view.findViewById(R.id.no_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                cancle();
            }
        });
        popup = new PopupWindow(view, -1, -1);
        PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.black_bg), 1);
        // Any exception thrown while showing, such as a window that cannot be attached, is
        // printed, and the method returns with no popup visible.
        try {
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null image view is ignored, so a layout without close_iv still works.
     */
    public void closePopup(ImageView close_iv) {
        if (close_iv != null) {
            close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     * This is false before the first show and after a dismissal.
     */
    public boolean isShowing() {
        return (popup != null) && popup.isShowing();
    }

    /**
     * Hook for the no label. By default it only dismisses again.
     */
    public void cancle() {
        dismiss();
    }

    /**
     * Hook for the yes label. It must call dismiss itself to close the popup.
     */
    public void confirm() {
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }
}
