package com.zenlavex.irhost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		phone = new Phone().network(true);
		gateway = new GatewayStandIn();
		gateway.start();
		cloud = new CloudStandIn();
		cloud.add(gateway);
		cloud.start();
	}

	@After
	public void stopPhone() {
		phone.stop();
		cloud.stop();
		gateway.stop();
	}
}
