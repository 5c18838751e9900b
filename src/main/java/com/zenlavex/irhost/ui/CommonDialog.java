/*
 * Shows a full-screen message popup whose row of yes and no labels appears only when showBtn is
 * true. The yes label calls onConfirm, which is empty here and meant to be overridden, and the no
 * label closes the popup. Each show closes the previous popup before it replaces the popup field.
 * getObject and setObject carry a caller's value that the popup code never reads.
 */
package com.zenlavex.irhost.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;

public class CommonDialog {
    private PopupWindow popup;
    private Object object;

    public void show(Context context, int iconId, int contentId, int yesId, int noId,boolean showBtn) {
        close();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_popup, null);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        content_tv.setText(contentId);
        LinearLayout btn_ll = (LinearLayout) view.findViewById(R.id.btn_ll);
        // The labels and click handlers are set up only in this branch, so without buttons no tap
        // handler is attached to the popup.
        if (showBtn) {
            btn_ll.setVisibility(View.VISIBLE);
            TextView yes_tv = (TextView) view.findViewById(R.id.yes_tv);
            yes_tv.setText(yesId);
            TextView no_tv = (TextView) view.findViewById(R.id.no_tv);
            no_tv.setText(noId);
            view.findViewById(R.id.no_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
            view.findViewById(R.id.yes_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onConfirm();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty button row's space, so the message sits
            // where it would with buttons.
            btn_ll.setVisibility(View.INVISIBLE);
        }
        // Full screen (MATCH_PARENT both ways), centred over the view itself.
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

    public void close() {
        PopupWindowUtil.disPopup(popup);
    }

    /**
     * Hook for the yes label. The popup stays open unless the override calls close.
     */
    public void onConfirm() {

    }
}
