package com.zenlavex.irhost;

import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.zenlavex.irhost.ap.ApWifiHelper;
import com.zenlavex.irhost.ap.NetChangeReceiver;
import com.zenlavex.irhost.ap.WifiHelper;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.db.DBHelper;
import com.zenlavex.irhost.mina.MinaService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.DatagramChannel;
import java.util.List;
import java.util.TimeZone;

import standin.CloudStandIn;
import standin.GatewayStandIn;

/**
 * Base of the app's tests: the settings point every outside address at this machine before any
 * app class reads them; each test gets the phone's Wi-Fi (127.0.0.2/32), a gateway stand-in and
 * the cloud stand-in, stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static {
		Settings.pointAtThisMachine();
	}

	protected Phone phone;
	protected GatewayStandIn gateway;
	protected CloudStandIn cloud;

	@Before
	public void setUpPhone() throws Exception {
		newProcess();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the phone's zone: the gateway stand-in's
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock: today, not 1970
		phone = new Phone().network(true);
		gateway = new GatewayStandIn();
		gateway.start();
		cloud = new CloudStandIn();
		cloud.add(gateway);
		cloud.start();
	}

	/**
	 * Each test is a new app process: the singletons that an earlier test left (they hold its
	 * context, receivers and database) are dropped, as a new process has none.
	 */
	private static void newProcess() throws Exception {
		for (Class<?> c : List.of(IrHostApp.class, DBHelper.class, LocalBroadcastManager.class, ApWifiHelper.class,
				NetChangeReceiver.class, WifiHelper.class)) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Global.statusMap.clear();
	}

	/** The process ends with the test: its receive threads end and its UDP channel lets port 10000 go. */
	@After
	public void stopPhone() throws Exception {
		IrHostApp.getInstance().setExitApp(true);
		phone.stop();
		Field channel = MinaService.class.getDeclaredField("receiveChannel");
		channel.setAccessible(true);
		if (channel.get(null) != null) {
			((DatagramChannel) channel.get(null)).close();
		}
		cloud.stop();
		gateway.stop();
	}
}
