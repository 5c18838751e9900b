/*
 * Maps numeric control-failure codes to user toasts and prepares command buffers before sending.
 * Both toast methods follow the same order. They drop the call if context, handler or uid is null,
 * answer a few fixed codes, and check the network. Then they either resolve timeout-like codes on
 * a worker thread from the gateway's stored status, or show a generic failure text with the code
 * appended. updateSessionId copies a command and writes the current session id into it, falling
 * back to SessionIdCache when the application holds 0.
 */
package com.zenlavex.irhost.control;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SessionIdCache;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.smartcontrol.R;

public class ControlTools {

	private static final String TAG = "ControlTools";

	/**
	 * DC控制失败吐司
	 */
	public static void dcErrorToastUtil(final Context context, final Handler mHandler, final String uid, final int result) {
		if (context == null || mHandler == null || uid == null) {
			return;
		}
		
		// Codes 12 and 8 are answered before the network check, so they get their own message even
		// when the phone has no connection.
		if (result == 12) {
			ToastUtil.show(context, mHandler, R.string.ctrl_fail_not_login, Toast.LENGTH_LONG);
			return;
		} else if (result == 8) {
			ToastUtil.show(context, mHandler, R.string.offline, Toast.LENGTH_LONG);
			return;
		}
		if (NetUtil.checkNet(context) == -1) {// “没有连接到以太网”。
			ToastUtil.show(context, mHandler, R.string.net_not_connect, Toast.LENGTH_LONG);
			return;
		}
		// Generic text for any other code: for example, result 5 gives the ctrl_fail string
		// followed by "[5]".
		String ctrlFail = new StringBuilder().append(context.getString(R.string.ctrl_fail)).append("[").append(result).append("]").toString();
		if (result == -14 || result == -12 || result == -13 || result == -15 || result == 8) {
			// The gateway lookup runs on a new thread so the database read stays off the caller's
			// thread, and ToastUtil is handed mHandler to show the message. A stored status of 2
			// is the value DcControl writes when a gateway answers 8.
			new Thread() {
				public void run() {
					GatewayDao gatewayDao = new GatewayDao(context);
					int status = gatewayDao.queryStatusByUid(uid);
					if (status == 2) {
						ToastUtil.show(context, mHandler, R.string.offline, Toast.LENGTH_LONG);
					} else {
						ToastUtil.show(context, mHandler, R.string.timeout, Toast.LENGTH_LONG);
					}
				}
			}.start();
		} else {
			ToastUtil.show(context, mHandler, ctrlFail, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * TM控制失败吐司
	 */
	public static void tmErrorToastUtil(final Context context, final Handler mHandler, final String uid, final int result) {
		if (context == null || mHandler == null || uid == null) {
			return;
		}
		
		if (result == 8) {
			ToastUtil.show(context, mHandler, R.string.offline, Toast.LENGTH_LONG);
			return;
		}
		if (NetUtil.checkNet(context) == -1) {// “没有连接到以太网”。
			ToastUtil.show(context, mHandler, R.string.net_not_connect, Toast.LENGTH_LONG);
			return;
		}
		String ctrlFail = new StringBuilder().append(context.getString(R.string.operationFailed)).append("[").append(result).append("]").toString();
		if (result == -19 || result == -12 || result == -13 || result == -15 || result == 8) {
			new Thread() {
				public void run() {
					GatewayDao gatewayDao = new GatewayDao(context);
					int status = gatewayDao.queryStatusByUid(uid);
					// Status 2 gives the offline text; otherwise any socket model other than 1
					// gets the settingNotWifi hint instead of the plain timeout.
					if (status == 2) {
						ToastUtil.show(context, mHandler, R.string.offline, Toast.LENGTH_LONG);
					} else if (SocketModelCahce.getModel(context, uid) != 1) {
						ToastUtil.show(context, mHandler, R.string.settingNotWifi, Toast.LENGTH_LONG);
					} else {
						ToastUtil.show(context, mHandler, R.string.timeout, Toast.LENGTH_LONG);
					}
				}
			}.start();
		} else {
			ToastUtil.show(context, mHandler, ctrlFail, Toast.LENGTH_LONG);
		}
	}
	
	public static int getRandomId() {
		// Math.random() is in [0, 1), so the product stays below 65534 and the cast yields 1
		// through 65534 inclusive, never 0.
		int randomId = (int) (Math.random() * 65534 + 1);
		return randomId;
	}
	
	/**
	 * 更换最新的sessionId到指定字节命名的第18-21个字节.
	 * @param context
	 * @param cmd
	 * @return 返回重新生成的buf.
	 */
	public static byte[] updateSessionId(Context context, byte[] cmd) {
		// The copy writes indices 18 to 21, so anything shorter than 22 bytes is refused with
		// null.
		if (cmd == null || cmd.length <= 0 || cmd.length < 22) {
			return null;
		}
		int len = cmd.length;
		byte[] buf = new byte[len];
		int sessionId = IrHostApp.getInstance().getSessionId(context);
		if (sessionId == 0) { // 为0时，从缓存中获取
			sessionId = SessionIdCache.getSessionId(context);
		}
		if (sessionId >= 0) {
			byte[] data = Tools.itoReverseb(sessionId, 4);
			// Every byte is copied from cmd except the four at 18–21, which take data[0] to
			// data[3] in order; cmd itself is not modified.
			for (int i = 0; i < len; i++) {
				if (i >= 18 && i <= 21) {
					buf[i] = data[i - 18];
				} else {
					buf[i] = cmd[i];
				}
			}
		}
		return buf;
	}
}
