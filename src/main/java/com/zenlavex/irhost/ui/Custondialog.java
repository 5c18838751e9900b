/*
 * Shows a full-screen popup with three choices: no_tv calls onSingle, yes_tv calls onCombine, and
 * delete_tv calls onDelete. delete_tv appears only when IS_ADD is false. Each tap handler
 * dismisses the popup before calling its hook, so overrides run after the popup has closed.
 * getObject and setObject carry a caller's value that the popup code never reads.
 */
package com.zenlavex.irhost.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;

public class Custondialog {
    private PopupWindow popup;
    private Object object;

    /**
     * A new view and window are built on every call, and the popup field is overwritten at the
     * end.
     */
    public void show(Context context, boolean IS_ADD) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custon_popup, null);

        view.findViewById(R.id.no_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowUtil.disPopup(popup);
                onSingle();
            }
        });
        view.findViewById(R.id.yes_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowUtil.disPopup(popup);
                onCombine();
            }
        });
        // In add mode the delete label is GONE and has no click handler. Otherwise it is shown and
        // wired to onDelete.
        if (IS_ADD) {
            view.findViewById(R.id.delete_tv).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.delete_tv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupWindowUtil.disPopup(popup);
                    onDelete();
                }
            });
        }
        popup = new PopupWindow(view, -1, -1);
        PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.black_bg), 1);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * The default is to dismiss again. The tap handler has already dismissed the popup, so this
     * matters only when onSingle is called directly.
     */
    public void onSingle() {
        PopupWindowUtil.disPopup(popup);
    }

    /**
     * Empty hooks, meant to be overridden. They run after the popup has been dismissed.
     */
    public void onCombine() {
    }

    public void onDelete() {
    }
}
