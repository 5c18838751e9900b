/*
 * Builds the More page: each row opens an activity, the title-bar button opens the side menu of
 * the hosting MainFragment, and a shared touch listener stops a row's click when the finger moved
 * 20 px or more between press and release. The stored positions lastX, lastY, originalX and
 * originalY are shared by all rows.
 */
package com.zenlavex.irhost.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlavex.irhost.AboutActivity;
import com.zenlavex.irhost.ApActivity;
import com.zenlavex.irhost.FAQActivity;
import com.zenlavex.irhost.GuideActivity;
import com.zenlavex.irhost.TimeZoneActivity;
import com.zenlavex.irhost.UserGuideActivity;
import com.zenlavex.irhost.residemenu.ResideMenu;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.smartcontrol.R;

public class MoreFragment extends Fragment implements View.OnClickListener,View.OnTouchListener {

	private Context context;
	private View parentView;
	private LinearLayout about, faq, s20, allone, kelper, userindex,more_timezone;
	private ResideMenu resideMenu;
	private static final String TAG = "MoreFragment";
	
	private int lastX = 0;
	private int lastY = 0;
	private int originalX = 0;
	private int originalY = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.more_layout, container, false);
		context = getActivity();
		setUpViews();
		init();
		return parentView;
	}

	private void setUpViews() {
		// The cast requires the fragment to be hosted by MainFragment; any other activity throws
		// ClassCastException here.
		MainFragment parentActivity = (MainFragment) getActivity();
		resideMenu = parentActivity.getResideMenu();
	}

	private void init() {
		about = (LinearLayout) parentView.findViewById(R.id.more_about);
		faq = (LinearLayout) parentView.findViewById(R.id.more_faq);
		userindex = (LinearLayout) parentView.findViewById(R.id.more_userindex);
		s20 = (LinearLayout) parentView.findViewById(R.id.more_s20);
		allone = (LinearLayout) parentView.findViewById(R.id.more_allone);
		kelper = (LinearLayout) parentView.findViewById(R.id.more_kelper);
		more_timezone = (LinearLayout) parentView.findViewById(R.id.more_timezone);

		about.setOnClickListener(this);
		faq.setOnClickListener(this);
		userindex.setOnClickListener(this);
		s20.setOnClickListener(this);
		allone.setOnClickListener(this);
		more_timezone.setOnClickListener(this);

		// guide_ll gets a click listener but not the touch listener, so drags are not filtered on
		// it; kelper gets neither listener.
		parentView.findViewById(R.id.guide_ll).setOnClickListener(this);
		about.setOnTouchListener(this);
		faq.setOnTouchListener(this);
		userindex.setOnTouchListener(this);
		s20.setOnTouchListener(this);
		allone.setOnTouchListener(this);
		more_timezone.setOnTouchListener(this);
		
		
		parentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(  
	              new View.OnClickListener() {  
	                  @Override  
	                  public void onClick(View view) {  
	                      resideMenu.openMenu(0);  
	                  }  
	              });  
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by reference; s20 and allone both open ApActivity.
		if (v == about) {
			Intent about = new Intent(context, AboutActivity.class);
			startActivity(about);
		} else if (v == faq) {
			Intent faq = new Intent(context, FAQActivity.class);
			startActivity(faq);
		} else if (v == userindex) {
			Intent index = new Intent(context, UserGuideActivity.class);
			startActivity(index);
		} else if (v == s20 || v == allone) {
			Intent acc = new Intent(context, ApActivity.class);
			startActivity(acc);
		} else if (v == kelper) {

		} 
		else if (v == more_timezone) {
			Intent intent = new Intent(getActivity(), TimeZoneActivity.class);
			startActivity(intent);
		}else if (v.getId() == R.id.guide_ll) {// 应用指南
			startActivity(new Intent(getActivity(), GuideActivity.class));

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_UP consumes it, so the row's own onTouchEvent never sees the
		// release and no click fires; false lets the click through.
		boolean result = false;
		int action = event.getAction();// 获取事件类型
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 按下View
			LogUtil.d(TAG, "onTouch() - ACTION_DOWN");
			// The press position is stored twice: original stays fixed for the gesture, while last
			// is moved by ACTION_MOVE.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			originalX = (int) event.getRawX();
			originalY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:// 抬起View
			LogUtil.d(TAG, "onTouch() - ACTION_UP");
			// Uses the last MOVE position, not the UP position. Example: down at (100, 200) and
			// last move at (112, 216) give dx 12 and dy 16, so distance = sqrt(144 + 256) = 20;
			// that is not under 20, so the click is cancelled. With no MOVE events, last equals
			// original and the distance is 0.
			double distance = Math.sqrt(Math.abs(originalX - lastX) * Math.abs(originalX - lastX) + Math.abs(originalY - lastY) * Math.abs(originalY - lastY));
			LogUtil.d(TAG, "onTouch() - distance=" + distance);
			if (distance < 20.0) {
				result = false;
			} else {
				result = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:// 滑动View
			LogUtil.d(TAG, "onTouch() - ACTION_MOVE");
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		// A cancel leaves result false and the stored positions unchanged.
		case MotionEvent.ACTION_CANCEL:// 取消View
			LogUtil.d(TAG, "onTouch() - ACTION_CANCEL");
			break;
		}
		return result;
	}

}
