/*
 * Shows a drop-down list of company names under a given view and reports the row the user taps.
 * The window and list adapter are created lazily on the first showPopup. Later calls reuse them
 * and only swap the data through CompanyAdapter.setData. A tap dismisses the popup and passes the
 * row's content description and position to onChoiceCompany, which is empty here and meant to be
 * overridden.
 */
package com.zenlavex.irhost.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlavex.irhost.adapter.CompanyAdapter;
import com.zenlavex.irhost.util.PhoneUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;

public abstract class CompanyPopup implements AdapterView.OnItemClickListener {
    private static final String TAG = "CompanyPopup";
    private PopupWindow popup;
    private Activity context;
    private View view;
    private CompanyAdapter companyAdapter;

    public CompanyPopup(Activity context) {
        this.context = context;
    }

    public void dismiss() {
        PopupWindowUtil.disPopup(popup);
    }

    /**
     * init must run before refreshList, because refreshList reads view. The list is filled after
     * showAsDropDown, so the new names appear in an already visible window.
     */
    public void showPopup(View topView, String[] companys) {
        if (popup == null) {
            init();
        }
        dismiss();
        popup.showAsDropDown(topView, 0, 0);
        refreshList(companys);
    }

    public boolean isShowing() {
        return (popup != null) && popup.isShowing();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // Concatenating with an empty string turns a null content description into the text "null"
        // instead of null.
        String company = view.getContentDescription() + "";
        onChoiceCompany(company, position);
    }

    public void onChoiceCompany(String company, int companyPos) {
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.company_lv, null);
        int[] piex = PhoneUtil.getScreenPixels(context);
        // The width is the first value from PhoneUtil.getScreenPixels, and the height is
        // MATCH_PARENT.
        popup = new PopupWindow(view, piex[0], -1);
        PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.tran_bg), 0);
    }

    /**
     * Precondition: showPopup must have run once, because view is null before init. The adapter
     * and item listener are attached only on the first call.
     */
    public void refreshList(String[] companys) {
        if (companyAdapter == null) {
            companyAdapter = new CompanyAdapter(context, companys);
            ListView company_lv = (ListView) view.findViewById(R.id.company_lv);
            company_lv.setAdapter(companyAdapter);
            company_lv.setOnItemClickListener(this);
        } else {
            companyAdapter.setData(companys);
        }

    }
}
