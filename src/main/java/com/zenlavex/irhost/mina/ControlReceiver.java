/*
 * Routes broadcast intents to infrared runs and tracks which runs are still pending. onReceive
 * reads the extras. A positive sceneIndex starts a SceneControl; otherwise a positive deviceIndex
 * starts a CustomInfraredControl for uid and cmd. Each run stays in a static map until its result
 * callback removes it. When a map becomes empty and IrHostApp reports isDoubleBack, doExit
 * broadcasts the shutdown requests.
 */
package com.zenlavex.irhost.mina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.control.BaseSceneControl;
import com.zenlavex.irhost.control.CustomInfraredControl;
import com.zenlavex.irhost.control.SceneControl;
import com.zenlavex.irhost.util.BroadcastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ControlReceiver extends BroadcastReceiver {

	private static final String TAG = "ControlReceiver";
	/**
	 * Static, so pending scenes are shared across every ControlReceiver instance; it is keyed by
	 * scene index, so starting the same scene again replaces the earlier entry.
	 */
	private static Map<Integer, SceneControl> sceneMap = new HashMap<Integer, SceneControl>();
	/**
	 * Entries are added under cmd and removed under the flag that onControlResult reports, so an
	 * entry leaves the map only when those two strings match.
	 */
	private static Map<String, BaseSceneControl> controlMap = new HashMap<String, BaseSceneControl>();

	public ControlReceiver() {
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		int sceneIndex = intent.getIntExtra("sceneIndex", -1);
		String uid = intent.getStringExtra("uid");
		int deviceIndex = intent.getIntExtra("deviceIndex", -1);
		String cmd = intent.getStringExtra("cmd");
		boolean isToast = intent.getBooleanExtra("toast", false);
		// sceneIndex wins when both indexes are positive; a missing extra defaults to -1 and skips
		// its branch, so an intent with neither index does nothing.
		if(sceneIndex > 0){
			sceneControl(context,sceneIndex,isToast);
		} else if (deviceIndex > 0) {
			customInfraredControl(context, uid, deviceIndex, cmd, isToast);
		}

	}

	private void sceneControl(final Context context, final int sceneIndex, final boolean isToast) {
		SceneControl control = new SceneControl() {

			@Override
			public void sceneResult(int sceneIndex, Map<Integer, Integer> linkMap) {
				super.sceneResult(sceneIndex, linkMap);
				if (sceneMap != null) {
					sceneMap.remove(sceneIndex);
					if (sceneMap.size() == 0&&IrHostApp.getInstance().isDoubleBack()) {
						doExit(context);
					}
				}
			}
		};
		control.start(context, sceneIndex, isToast);
		// Put after start; the entry stays until sceneResult removes it by the index that the
		// control reports.
		sceneMap.put(sceneIndex, control);
	}
	
	private void customInfraredControl(final Context context, final String uid, final int deviceIndex, final String cmd, final boolean isToast) {
		// Without a context or uid nothing is started or tracked.
		if(context==null||uid==null){return;}
		CustomInfraredControl control = new CustomInfraredControl(){
			@Override
			public void onControlResult(String flag, Map<Integer, Integer> resultMap) {
				super.onControlResult(flag, resultMap);
				if (controlMap != null) {
					controlMap.remove(flag);
					if (controlMap.size() == 0&&IrHostApp.getInstance().isDoubleBack()) {
						doExit(context);
					}
				}
			}
		};
		control.start(context, uid, deviceIndex, cmd, isToast);
		controlMap.put(cmd, control);
	}

	/**
	 * True if any tracked SceneControl reports sceneIsRunning; scenes already removed by
	 * sceneResult don't count, and an empty map gives false.
	 */
	public static boolean scenesIsRunning() {
		boolean result = false;
		if(sceneMap!=null){
			Set<Entry<Integer, SceneControl>> set = sceneMap.entrySet();
			for(Entry<Integer, SceneControl> entry : set){
				SceneControl sceneControl = entry.getValue();
				if(sceneControl!=null&&sceneControl.sceneIsRunning()){
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Sends flag 258 under the "Load" action and EXIT_APP_FLAG under "MinaService", the action
	 * MinaService registers mReceiver under, which answers by exiting the app.
	 */
	private void doExit(Context context){
		Intent intent = new Intent("Load");
		intent.putExtra("flag", 258);
		BroadcastUtil.sendBroadcast(context,intent);
		Intent intentMina = new Intent("MinaService");
		intentMina.putExtra("flag", MinaService.EXIT_APP_FLAG);
		BroadcastUtil.sendBroadcast(context,intentMina);
	}
	
}
