/*
 * Discovers gateways in three stages: a query for gateways, a login to each one, and a read of
 * table 1 from each gateway that logged in. resultMap tracks each uid's stage as -1 pending, 1
 * logged in, 2 or 3 login failed, 4 read succeeded, or 5 or 6 read failed. finishCount grows by
 * one for each failed login or returned read. When it reaches totalCount, checkFinish deletes the
 * gateways that did not succeed and reports 0 if any reached 4, otherwise -17. stopSearch makes
 * later callbacks return without acting, and subclasses receive the outcome through searchResult.
 */
package com.zenlavex.irhost.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class SearchDevices {
	private static final String TAG = "SearchDevices";
	/**
	 * Handles no messages and is used only to post login and read runnables onto its Looper
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 发现设备过程中记录每个网关（uid）的状态：-1未完成，4成功，其余为失败
	 */
	private Map<String, Integer> resultMap;
	private Context context;
	private int finishCount = 0;
	private int totalCount;
	private boolean isSearchSuccess = false;
	private QaAction qaAction;
	
	private boolean isStop = false;

	/**
	 * Resets the stop flag, the counters and the previous results, and cancels any query still
	 * running before starting a new one.
	 */
	public void search(Context context) {
		this.context = context;
		isStop = false; 
		isSearchSuccess = false;
		finishCount = 0;
		if (resultMap != null) {
			resultMap.clear();
		}
		if (qaAction != null) {
			qaAction.cancel();
		}
		LogUtil.e(TAG, "search()-start qa");
		qaAction = new QaAction();
		qaAction.query(context, "searchSocket", 3);// 查询网关
	}
	
	/**
	 * Callbacks that arrive after this point return early, and gateways that have not succeeded
	 * yet are deleted immediately.
	 */
	public void stopSearch(){
		isStop = true;
		clearFailedSocket();
	}

	/**
	 * 检查是否完成发现设备 若未完成不做动作 若完成： 1.查询设备信息完成，清空无效数据 2.查询设备信息失败，删除所有新添加的数据
	 */
	private void checkFinish() {
		// For example, with 3 gateways, one failed login plus two returned reads bring finishCount
		// to 3 and end the search.
		if (finishCount >= totalCount) {
			new Thread() {
				public void run() {
					// clearFailedSocket must run first, because it is what sets isSearchSuccess
					// from the entries with value 4.
					clearFailedSocket();
					searchResult(isSearchSuccess ? 0 : -17);
				}
			}.start();
		}
	}

	private void clearFailedSocket() {
		// 清空无效数据
		LogUtil.d(TAG, "clearFailedSocket()");
		if (qaAction != null) {
			qaAction.cancel();
		}
		GatewayDao gatewayDao = new GatewayDao(context);
		// Without any recorded results, all newly added gateways are removed, because no login
		// ever confirmed them.
		if (resultMap != null && resultMap.size() != 0) {
			List<String> uids = new ArrayList<String>();
			Set<Entry<String, Integer>> results = resultMap.entrySet();
			for (Entry<String, Integer> entry : results) {
				String uid = entry.getKey();
				if (entry.getValue() == 4) {
					isSearchSuccess = true;
				} else {
					uids.add(uid);
				}
			}
			gatewayDao.delGateways(uids);
		} else {
			gatewayDao.delNewGateway();
		}
	}

	private class QaAction extends QaControl {

		@Override
		public void qaResult(List<Gateway> gateways) {
			LogUtil.e(TAG, "search()-end qa");
			if(isStop){
				return ;
			}
			// A null list reports -3 and an empty list reports -16, and neither case starts any
			// logins.
			if (gateways == null) {
				searchResult(-3);
			} else if (gateways.size() <= 0) {
				searchResult(-16);
				totalCount = 0;
			} else {
				totalCount = gateways.size();
				resultMap = new HashMap<String, Integer>();
				mHandler.sendEmptyMessage(0);
				GatewayDao gatewayDao = new GatewayDao(context);
				// Gateways are stored before the logins, so any that later fail can be deleted by
				// uid in clearFailedSocket.
				gatewayDao.initData(context, gateways);
				for (Gateway gateway : gateways) {
					final String uid = gateway.getUid();
					resultMap.put(uid, -1);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							new ClAction(context, "searchSocket").login(uid);// 登录每个网关
						}
					});
				}
			}
		}
	}

	private class ClAction extends ClControl {
		public ClAction(Context context, String destination) {
			super(context, destination);
		}

		@Override
		public void clResult(String uid, int result) {
			if(isStop){
				return ;
			}
			LogUtil.d(TAG, "clResult()-uid:" + uid + ",result:" + result);
			if (uid == null || uid.length() <= 0) {
				return;
			}
			if (result == 0) {
				resultMap.put(uid, 1);
				// Only table 1 is read after a successful login.
				final int[] tableNos = new int[]{1};
				// 登录成功，查询主表
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						new RtAction().read(context, tableNos, uid, "searchSocket");
					}
				});
			} else { 
				// 登录失败，计入完成数并记录失败状态
				finishCount++;
				// A login result of -13 is stored as 2 and any other failure as 3, and both count
				// toward finishing the search.
				resultMap.put(uid, result == -13 ? 2 : 3);
				checkFinish();
			}
		}
	}

	private class RtAction extends RtControl {
		@Override
		public void rtResult(String uid, int result) {
			if(isStop){
				return ;
			}
			if (uid == null || uid.length() <= 0) {
				return;
			}
			finishCount++;
			// A read result of 0xff counts as success and is also published to Global.statusMap. A
			// result of 11 is stored as 5 and any other result as 6.
			if (result == 0xff) {
				resultMap.put(uid, 4);
				Global.statusMap.put(uid, 4);
			} else if (result == 11) {
				resultMap.put(uid, 5);
			} else {
				resultMap.put(uid, 6);
			}
			checkFinish();
		}
	}

	/**
	 * 返回查找结果
	 * 
	 * @param result
	 */
	public abstract void searchResult(int result);
}
