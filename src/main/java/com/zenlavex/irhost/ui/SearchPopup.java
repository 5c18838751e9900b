/*
 * Shows a full-screen search popup, but only when NetUtil.checkNet returns 1; otherwise it shows a
 * toast and returns. Each show vibrates, inflates a fresh layout with the retry button hidden,
 * shows the popup and then calls the subclass's runAction. The subclass reports failure through
 * searchFail, which reveals the retry button. Dismissal by any path runs onDismissSearchView,
 * which clears the view references, the handler and the popup.
 */
package com.zenlavex.irhost.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.smartcontrol.R;

public abstract class SearchPopup {
	
	private Context context;
	
	private static final String TAG = "SearchPopup";
	private PopupWindow searchPopup;
	
	private Button reTry_btn;
	private TextView aboutFind;
	
	private static final int SHOW_TRY_AGAIN_BUTTON = 0;
	private static final int START_SEARCH_ANIM = 1;
	private static final int STOP_SEARCH_ANIM = 2;
	
	
	public void show(final Context context,int flag) {
		// This dismiss runs the listener from the previous show, which clears the view references
		// and the handler before new ones are created below.
		if (isShowing())
			searchPopup.dismiss();
		
		// -1 toasts net_not_connect, and any other value except 1 toasts settingNotWifi.
		int	wifFlag = NetUtil.checkNet(context);
		if(wifFlag == -1){
			ToastUtil.showToast(context, R.string.net_not_connect);
			return;
		}else if(wifFlag != 1){
			ToastUtil.showToast(context, R.string.settingNotWifi);
			return;
		}
		VibratorUtil.setVirbrator(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.find_popup, null);
		aboutFind = (TextView)view.findViewById(R.id.aboutFind);
		aboutFind.setText(R.string.lookingForAllSockets);
		reTry_btn = (Button)view.findViewById(R.id.reTry_btn);
		reTry_btn.setText(R.string.tryAgain);
		// Stays hidden until searchFail or a SHOW_TRY_AGAIN_BUTTON message reveals it.
		reTry_btn.setVisibility(View.INVISIBLE);
		 searchPopup = new PopupWindow(view,
				 LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		 PopupWindowUtil.initPopup(searchPopup, context.getResources().getDrawable(R.drawable.black_bg));

			// flag 0 queues the show through view.post; any other flag shows at once.
			if(flag == 0){
				view.post(new Runnable() {
					public void run() {
						// The popup may have been cleared by onDismissSearchView before the posted
						// runnable runs, in which case a new one is built for the same view.
						if(searchPopup!=null){
							searchPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
						}else{
							searchPopup = new PopupWindow(view,
									 LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
							 PopupWindowUtil.initPopup(searchPopup, context.getResources().getDrawable(R.drawable.black_bg));
							if(searchPopup!=null){
								searchPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
							} 
						}
				}
				});
			}else{
				searchPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
			}


			searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					onDismissSearchView();
				}
			});
			
			mHandler.sendEmptyMessage(START_SEARCH_ANIM);
			runAction();
			
}

	/**
	 * The no-argument Handler binds to the looper of the thread creating this object; only
	 * SHOW_TRY_AGAIN_BUTTON changes views, matching searchFail.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Guards against handling a message after onDismissSearchView has cleared the field.
			if(mHandler == null){
				return;
			}
			switch (msg.what) {
			case SHOW_TRY_AGAIN_BUTTON:
				
				if(reTry_btn != null){
					reTry_btn.setVisibility(View.VISIBLE);
					reTry_btn.setText(R.string.tryAgain);
				}
				if(aboutFind != null)
					aboutFind.setText(R.string.findAgain);
				break;

			default:
				break;
			}
		}
		
	};
	
	public abstract void reSearch();
	public abstract void runAction();

	/**
	 * Touches views directly, so it must be called on the thread that owns them.
	 */
	public void searchFail(){
		if(reTry_btn != null){
			reTry_btn.setVisibility(View.VISIBLE);
			reTry_btn.setText(R.string.tryAgain);
		}
		if(aboutFind != null)
			aboutFind.setText(R.string.findAgain);
		
	}
	
	public void dismissSearchView() {
		if (isShowing()) {
			searchPopup.dismiss();
		}
	}

	
	public boolean isShowing() {
		return searchPopup!=null && searchPopup.isShowing();
	}
	
	
	/**
	 * Pending messages are removed before the handler is dropped; dismiss is only called if still
	 * showing, so running from the dismiss listener does not call it again.
	 */
	public void onDismissSearchView() {
		if(aboutFind != null){
			aboutFind.destroyDrawingCache();
			aboutFind = null;
		}
		if(reTry_btn != null){
			reTry_btn.destroyDrawingCache();
			reTry_btn = null;
		}
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(searchPopup != null) {
			if(searchPopup.isShowing())
				searchPopup.dismiss();
			searchPopup = null;
		}
	}

}
