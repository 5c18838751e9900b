/*
 * Runs the steps of a scene against gateways, gathers each step's result, then sums them up in a
 * toast. Each SCENE_CTRL_WHAT message carries one step in its Bundle. Commands longer than one
 * character go to IcControl; single-character commands are built into a socket or RF command and
 * sent through DcControl. Each control callback stores its result in resultMap under the step
 * index, and checkResult calls onControlResult only once no entry still holds -1.
 */
package com.zenlavex.irhost.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseSceneControl {
	private static final String TAG = BaseSceneControl.class.getSimpleName();
	protected static final int SCENE_CTRL_WHAT = 1;
	protected static final int IR_DELAY_TIME = 500;
	/**
	 * Keyed by step index; checkResult and onControlResult read -1 as not finished, 0 as success,
	 * and any other value as failure.
	 */
	protected Map<Integer, Integer> resultMap = new HashMap<Integer, Integer>();	//存储执行结果
	/**
	 * Returns as soon as any entry is -1, so {1:0, 2:-1} keeps waiting while {1:0, 2:5} is
	 * reported; an empty map reports nothing.
	 */
	private void checkResult(){
		if(resultMap != null && resultMap.size() > 0){
			Iterator<Map.Entry<Integer, Integer>> iterator = resultMap.entrySet().iterator();
			
			while(iterator.hasNext()){
				Map.Entry<Integer, Integer> entry = iterator.next();
				Integer value = entry.getValue();
				if(value == -1){
					return;
				}else{
					continue;
				}
			}
			onControlResult(cmd, resultMap);
		}
	}
	
	/**
	 * A scene counts as running only while a step message is still queued; steps already handed to
	 * a control do not count.
	 */
	public boolean sceneIsRunning(){
		boolean isRunning = false;
		if(mHandler != null){
			isRunning = mHandler.hasMessages(SCENE_CTRL_WHAT);
		}
		return isRunning;
	}

	protected Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			final int what = msg.what;
			switch(what){
			case SCENE_CTRL_WHAT:	
				Bundle bundle = msg.getData();
				if(bundle != null){
					final int index = bundle.getInt("index", -1);
					final int rfid = bundle.getInt("rfid", -1);
					final int deviceIndex = bundle.getInt("deviceIndex", -1);
					final String uid = bundle.getString("uid");
					final String command = bundle.getString("command");
					// Steps with an index of 0 or less, or with no uid or command, are skipped
					// without storing a result, so a -1 entry under such an index keeps
					// checkResult waiting.
					if(index > 0 && uid != null && command != null){
						if(command.length() > 1){
							IcControl control = new IcControl(){
								public void icResult(String icUid, int result) {
									if(icUid != null && icUid.equals(uid)){
										resultMap.put(index, result);
										checkResult();
									}
								}
							};
							control.control(context, uid, deviceIndex, command, true);
						}else{
							Gateway gateway = new GatewayDao(context).queryGatewayByUid(uid);
							if(gateway != null){
								byte[] data = null;
								int deviceType = -1;
								int sessionId = IrHostApp.getInstance().getSessionId(context);
								// A single non-digit command such as "a" makes valueOf throw
								// NumberFormatException.
								int cmd = Integer.valueOf(command);
								// 0: socket product
								if(AppTool.obtainProduct(gateway.getModel()) == 0){
									data = CmdUtil.getSocketCtrlCmd(uid, cmd, sessionId);
								}else{
									// If no device is found, data stays null and deviceType stays
									// -1, and DcControl is still called with them.
									Device device = new DeviceDao(context).queryDeviceByDeviceIndex(deviceIndex);
									if(device != null){
										deviceType = device.getDeviceType();
										data = CmdUtil.getRfCtrlCmd(uid, sessionId, cmd, device.getRfKey(), rfid);
									}
								}
								DcControl control = new DcControl(){
									public void dcResult(String dcUid, int result) {
										// Only results for this step's gateway are recorded, and
										// they are stored under this step's index.
										if(dcUid != null && dcUid.equals(uid)){
											resultMap.put(index, result);
											checkResult();
										}
									}
								};
								control.control(context, uid, data, true, deviceType);
							}
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Counts 0 results as successes and shows nothing if any entry is still -1. For example, three
	 * entries with two zeros show the partial-failure message, three zeros show full success, and
	 * no zeros show full failure; this runs only when toast is true.
	 */
	public void onControlResult(String cmd, Map<Integer, Integer> resultMap){
		if(toast){
			int successNum = 0;
			Iterator<Map.Entry<Integer, Integer>> iterator = resultMap.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<Integer, Integer> entry = iterator.next();
				Integer value = entry.getValue();
				if(value == -1){
					return;
				}else if(value == 0){
					successNum ++;
				}
			}
			
			if(mHandler != null){
				if(successNum == 0){
					ToastUtil.show(context, mHandler, R.string.scene_ctrl_fail_all, 1);
				}else if(successNum < resultMap.size()){
					ToastUtil.show(context, mHandler, R.string.scene_ctrl_fail_some, 1);
				}else if(successNum == resultMap.size()){
					ToastUtil.show(context, mHandler, R.string.scene_ctrl_success_all, 0);
				}
			}
		}
	}
	
	protected String cmd;
	protected Context context;
	protected boolean toast;
	
	/**
	 * Drops queued steps, so sceneIsRunning then returns false; controls already started still
	 * report into resultMap.
	 */
	public void mRemoveAllMsg(){
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }
	
}
