/*
 * Shows a full-screen popup that asks for a backup name, pre-filled with an earlier name. The yes
 * label passes the typed text to onConfirm, and the no label only closes the popup. onConfirm is
 * empty here and is meant to be overridden. getObject and setObject hold any value a caller wants
 * to carry between show and confirm; the popup code never reads it. Each call to show first closes
 * the popup from the previous call and then replaces the popup field.
 */
package com.zenlavex.irhost.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;

public class BackupPopup {
    private PopupWindow popup;
    private Object object;

    public void show(Context context, int iconId, int contentId, int yesId, int noId, String oldBackupName) {
        // Close the window from an earlier show before the popup field is overwritten below, or it
        // would stay on screen with no reference left to dismiss it.
        close();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.backup_popup, null);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        content_tv.setText(contentId);
        final EditText backupName_et = (EditText) view.findViewById(R.id.backupName_et);
        if (oldBackupName != null)
            backupName_et.setText(oldBackupName);
        // Put the cursor after the pre-filled text, for example at 3 for "abc". A null or empty
        // name skips this.
        if ((oldBackupName != null) && (oldBackupName.length() > 0))
            backupName_et.setSelection(oldBackupName.length());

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
                // The text is read at tap time, so edits are included, and it may be an empty
                // string. The popup stays open, so onConfirm must call close if it should
                // disappear.
                String backupName = backupName_et.getText().toString();
                onConfirm(backupName);
            }
        });
        // -1 is MATCH_PARENT for both width and height, so the window covers the screen and the
        // layout is centred in it.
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

    public void onConfirm(String backupName) {

    }
}
