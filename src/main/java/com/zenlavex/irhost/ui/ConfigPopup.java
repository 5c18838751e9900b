/*
 * Builds one full-screen popup in the constructor and drives it through setters while a
 * configuration runs. ts1 shows a status line, ts2 shows a countdown or a Wi-Fi tip, and ts3 is a
 * retry button. The popup also has a FAQ link and a close button. Once show has set its dismiss
 * listener, any dismissal clears the background and calls the listener's onCancel. A tap on ts3
 * calls onReSearch or onReConfig, chosen by the flag set through setConfigStatus(boolean). The
 * background uses bg_common_popup while shown and is set to transparent on dismissal.
 */
package com.zenlavex.irhost.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenlavex.irhost.FAQActivity;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;

/**
 * 描述：Wi-Fi配置时显示的自定义对话框。
 */
public class ConfigPopup implements ViewSwitcher.ViewFactory {
    private PopupWindow popup;
    private View view;
    private Activity context;
    private TextSwitcher ts1;
    private TextSwitcher ts2;
    private TextView tv;
    private TextSwitcher ts3;
    private ConfigPopupListener mConfigPopupListener;
    private Resources res;
    /**
     * Chooses the ts3 tap callback. It is false by default, so taps call onReConfig until
     * setConfigStatus(true) is called.
     */
    private boolean isConfigSuccess;

    public ConfigPopup(Activity context) {
        this.context = context;
        res = this.context.getResources();
        init();
    }

    /**
     * The view background is cleared here as well as in the dismiss listener, so the result is the
     * same before the first show has set that listener.
     */
    public void dismiss() {
        if (view != null){
            view.setBackgroundDrawable(res.getDrawable(R.color.transparent));
        }
        PopupWindowUtil.disPopup(popup);
    }

    public void show(){
        // Hide the soft keyboard of whatever view has focus so that it is closed before the
        // overlay appears.
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = context.getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // If the popup is already showing and a listener set by an earlier show is present,
        // dismissing it here also reports onCancel before the popup is shown again.
        if (isShowing()){
            dismiss();
        }
        view.setBackgroundDrawable(res.getDrawable(R.color.bg_common_popup));
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        // This listener is set on every show and replaces the previous one. It fires for the close
        // button, for dismiss() and for any other dismissal of the window.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setBackgroundDrawable(res.getDrawable(R.color.transparent));
                if (mConfigPopupListener != null){
                    mConfigPopupListener.onCancel();
                }
            }
        });
    }

    public boolean isShowing() {
        return (popup != null) && popup.isShowing();
    }
    /**
     * 设置配置状态的内容
     * @param status 状态内容
     */
    public void setConfigStatus(String status){
        ts1.setText(status);
    }

    /**
     * For example, 30 becomes "30 s". TextSwitcher.setText shows the new view at once, so
     * getCurrentView returns the view that was just filled, and it is centred.
     */
    public void setCountdownTime(int time){
        ts2.setText(time + " s");
        ((TextView)ts2.getCurrentView()).setGravity(Gravity.CENTER);

    }

    /**
     * Uses the same ts2 as the countdown but aligns the tip left, centred vertically, on the view
     * just shown.
     */
    public void setWiFiTip(){
        String text = res.getString(R.string.config_check_wifi);
        ts2.setText(text);
        ((TextView)ts2.getCurrentView()).setGravity(Gravity.CENTER_VERTICAL);
    }

    public void showCountdownView(boolean isShow){
        ts2.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showTip2(boolean isShow){
        tv.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The colour is applied again on the newly current view, because ts3 alternates between two
     * views made by its factory.
     */
    public void setReConfigText(){
        ts3.setText(res.getString(R.string.config_again));
        TextView tv = (TextView)ts3.getCurrentView();
        tv.setTextColor(res.getColor(R.drawable.font_blue_white_selector));
    }
    public void setReSearchText(){
        ts3.setText(res.getString(R.string.tryAgain));
        TextView tv = (TextView)ts3.getCurrentView();
        tv.setTextColor(res.getColor(R.drawable.font_blue_white_selector));
    }
    public void showReDoView(boolean isShow){
        ts3.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Every switcher gets its factory here in the constructor. TextSwitcher needs a factory before
     * setText, so the setters work only after this has run.
     */
    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.config_popup, null);
        ts1 = (TextSwitcher) view.findViewById(R.id.ts1);
        ts1.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView t = new TextView(context);
                t.setGravity(Gravity.CENTER);
                t.setTextSize(16);
                t.setTextColor(res.getColor(R.color.black));
                return t;
            }
        });
        ts2 = (TextSwitcher) view.findViewById(R.id.ts2);
        ts3 = (TextSwitcher) view.findViewById(R.id.ts3);
        // ts2 uses this class's own makeView, while ts1 and ts3 use inline factories.
        ts2.setFactory(this);
        ts3.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView t = new TextView(context);
                t.setGravity(Gravity.CENTER);
                t.setBackgroundDrawable(res.getDrawable(R.drawable.button_selector));
                t.setTextSize(20);
                t.setTextColor(res.getColor(R.drawable.font_blue_white_selector));
                return t;
            }
        });

        setSwitchAnim(ts1);
        setSwitchAnim(ts2);
        setSwitchAnim(ts3);

        tv = (TextView) view.findViewById(R.id.tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the FAQ screen without closing the popup.
                context.startActivity(new Intent(context, FAQActivity.class));
            }
        });

        ts3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConfigPopupListener != null){
                    if (isConfigSuccess){
                        mConfigPopupListener.onReSearch();
                    }else {
                        mConfigPopupListener.onReConfig();
                    }
                }
            }
        });

        view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        popup = new PopupWindow(view, -1, -1);
        // The popup gets the same colour as the one applied to the view while it is shown.
        PopupWindowUtil.initPopup(popup, res.getDrawable(R.color.bg_common_popup), 2);
    }

    /**
     * New text slides in from the right while the old text slides out to the left. A null switcher
     * is skipped.
     */
    private void setSwitchAnim(TextSwitcher ts) {
        if (ts != null) {
            ts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.text_slide_in_right));
            ts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.text_slide_out_left));
        }
    }

    /**
     * This is an overload of the String setter. It only sets the ts3 callback flag and changes
     * nothing on screen.
     */
    public void setConfigStatus(boolean isSuccess){
        isConfigSuccess = isSuccess;
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(16);
        tv.setTextColor(res.getColor(R.color.black));
        return tv;
    }

    public void setConfigPopupListener(ConfigPopupListener configPopupListener) {
        mConfigPopupListener = configPopupListener;
    }

    /**
     * The callbacks come from the click and dismiss handlers above, so they run on the UI thread.
     */
    public interface ConfigPopupListener{
        /**
         * 取消配置
         */
        void onCancel();

        /**
         * 重新配置
         */
        void onReConfig();

        /**
         * 重新搜索
         */
        void onReSearch();
    }
}
