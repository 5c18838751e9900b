/*
 * Shows a full-screen popup for infrared learning and searching, whose message and layout
 * visibility depend on one of seven integer type constants. The constructor inflates the layout
 * and builds the PopupWindow once. showPopup then dismisses, applies setType and shows the popup
 * centred. The current type lives in one field, read at event time: the yes button passes it to
 * the subclass's confirm, and the dismiss listener calls onClosePopup only for ASK_LEARN_TYPE and
 * LEARENING_TYPE. setType can switch state while the popup is open, and setTime rewrites the
 * message with a two-digit seconds count.
 */
package com.zenlavex.irhost.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;


public abstract class IrLearnPopup {
	
	/**
	 * Codes accepted by showPopup and setType; any other value falls to the default branches and
	 * leaves visibility and text as they were.
	 */
	public static final int LEARENED_TYPE = 0;
	public static final int LEARENING_TYPE = 1;
	public static final int SEARCHING_TYPE = 2;
	public static final int SEARCH_SUCCESS_TYPE = 3;
	public static final int SEARCH_FAIL_TYPE = 4;
	public static final int RESEARCH_TYPE = 5;
	public static final int ASK_LEARN_TYPE = 6;
	private static final String TAG = "IrLearnPopup";
	
	private LinearLayout ll1;
	private LinearLayout ll2;
	
	private TextView message_tv;
	private TextView yes_tv,no_tv;
	private PopupWindow popup;
	
	/**
	 * Last type applied; read when a button is tapped or the popup closes, not when the listeners
	 * are created.
	 */
	private int type;
	
	private Activity context;
	private View view;

	
	/**
	 * init runs here, so the popup and every view reference exist before any show, setType or
	 * setTime call.
	 */
	public IrLearnPopup(Activity context){
		this.context = context;
		init();
	}
	/**
	 * Receives the current type when the yes button is tapped; nothing here dismisses the popup,
	 * so implementations decide whether it closes.
	 */
	public abstract void confirm(int type);
	
	public void dismiss(){
		PopupWindowUtil.disPopup(popup);
	}
	
	public void showPopup(int type){
		// Assigned before dismiss, so a dismiss listener that runs during that call already sees
		// the new type.
		this.type = type;
		dismiss();
		setType(type);
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		
		// The listener is replaced on every showPopup call.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener () {
			
			@Override
			public void onDismiss() {
				// the type may have changed via setType while the popup was open
				int type = IrLearnPopup.this.type;
				// Closing in any other state, e.g. SEARCH_FAIL_TYPE, calls nothing.
				if(type == ASK_LEARN_TYPE ||type == LEARENING_TYPE){
					onClosePopup(type);
				}
			}
		});
	}
	
	/**
	 * Order is visibility, then the animation hook, then the message text.
	 */
	public void setType(int type){
		this.type = type;
		viewVisible(type);
		iconView(type);
		setContent(type);
	}
	
	public boolean isShowing(){
		return popup!= null && popup.isShowing(); 
	}
	
	/**
	 * The seconds are padded to two digits before formatting ir_learn_msg2, e.g. 7 becomes "07"
	 * while 15 stays "15"; nothing happens if the message view is missing.
	 */
	public void setTime(Context context,int second){
		if(message_tv != null){
			String message = context.getString(R.string.ir_learn_msg2);
			String sec = second+"";
			if(second<10){
				sec = "0"+sec;
			}
			message = String.format(message, sec);
			message_tv.setText(message);
		}
	}

	/**
	 * Empty hook for subclasses, called by the dismiss listener.
	 */
	public void onClosePopup(int type){
		
	}
	
	/**
	 * Empty hook for subclasses, run by iconView for SEARCHING_TYPE and RESEARCH_TYPE.
	 */
	public void startAnim(){
		
	}
	
	private void init(){
		view = LayoutInflater.from(context).inflate(R.layout.irlearn_popup, null);
		ll1 = (LinearLayout) view.findViewById(R.id.ll1);
		ll2 = (LinearLayout) view.findViewById(R.id.ll2);
		message_tv = (TextView) view.findViewById(R.id.content_tv);
		yes_tv = (TextView) view.findViewById(R.id.yes_tv);
		no_tv = (TextView) view.findViewById(R.id.no_tv);
		// Closing through this icon still runs the dismiss listener set in showPopup.
		view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PopupWindowUtil.disPopup(popup);
			}
		});
		yes_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirm(type);
			}
		});
		no_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// Full-screen size in both directions.
		popup = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.black_bg), 1);
	}
	
	/**
	 * INVISIBLE keeps ll1's space in the layout while GONE removes it; SEARCH_SUCCESS_TYPE leaves
	 * both as the previous type set them, and SEARCH_FAIL_TYPE is the only case that shows ll2.
	 */
	public void viewVisible(int type){
		if(ll1==null || ll2==null)
			return;
		switch (type) {
		case LEARENED_TYPE:
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			break;
		case LEARENING_TYPE:
			ll1.setVisibility(View.INVISIBLE);
			ll2.setVisibility(View.GONE);
			break;
		case SEARCHING_TYPE:
		case RESEARCH_TYPE:
			ll1.setVisibility(View.INVISIBLE);
			ll2.setVisibility(View.GONE);
			break;
		case SEARCH_SUCCESS_TYPE:
			break;
		case SEARCH_FAIL_TYPE:
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.VISIBLE);
			break;
		case ASK_LEARN_TYPE:
			ll1.setVisibility(View.INVISIBLE);
			ll2.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void setContent(int type){
		switch (type) {
		case LEARENED_TYPE:
			message_tv.setText(R.string.ir_learn_msg1);
			break;
		case LEARENING_TYPE:
			// The learning message starts from 15 seconds, later replaced through setTime.
			String content = String.format(context.getString(R.string.ir_learn_msg2), 15);
			message_tv.setText(content);
			break;
		case SEARCHING_TYPE:
			message_tv.setText(R.string.ir_checking);
			break;
		case SEARCH_SUCCESS_TYPE:
			message_tv.setText(R.string.ir_check_success);
			break;
		case SEARCH_FAIL_TYPE:
			message_tv.setText(R.string.ir_check_fail);
			break;
		case RESEARCH_TYPE:
			message_tv.setText(R.string.ir_checking_);
			break;
		case ASK_LEARN_TYPE:
			message_tv.setText(R.string.ir_ask_learn);
			break;
		default:
			break;
		} 
	}
	
	/**
	 * Only the two search types trigger startAnim; other types do nothing here.
	 */
	private void iconView(int type){
		switch (type) {
		case SEARCHING_TYPE:
		case RESEARCH_TYPE:
			startAnim();
			break;
		}
	}

}
