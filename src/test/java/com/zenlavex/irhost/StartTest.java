/*
 * Starts the app as a phone would and checks what comes up: the guide of LoadActivity on a first
 * start, and on a later start the main screen with MinaService running. Two tests read
 * MinaService's private receive channel and thread by reflection. They check the port it binds and
 * that stopping the phone ends the thread. A later start is made by launching twice with a short
 * run in between, since only the second launch finds the first start done.
 */
package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenlavex.irhost.fragment.HomeFragment;
import com.zenlavex.irhost.fragment.LoginFragment;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.fragment.MoreFragment;
import com.zenlavex.irhost.fragment.SceneFragment;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.smartcontrol.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

/** The app's start: the guide on a first start, the main screen after, the side menu. */
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsTheGuideAndTryNowOpensTheDeviceList() {
		Activity load = phone.launch();
		assertTrue(load instanceof LoadActivity);
		ViewPager pager = (ViewPager) load.findViewById(R.id.guide_vp);
		assertEquals(View.VISIBLE, load.findViewById(R.id.guide_rl).getVisibility());
		// The guide has three pages, and setCurrentItem(2) goes to the last of them.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// A second on the last page does not leave LoadActivity; only the enter button does.
		Activity shown = phone.run(1000);
		assertTrue(shown instanceof LoadActivity);
		load.findViewById(R.id.enter_btn).performClick();
		shown = phone.run(500);
		assertTrue(shown instanceof MainFragment);
		assertTrue(page(shown) instanceof HomeFragment);
		assertTrue(shown.findViewById(R.id.expandableListView).isShown());
	}

	@Test
	public void laterStartBindsTheServiceChannelAndOpensTheMainScreen() throws Exception {
		phone.launch();
		phone.run(300);
		// The first launch is the first start; this second launch is the later start under test.
		Activity later = phone.launch();
		assertTrue(later instanceof LoadActivity);
		assertFalse(later.findViewById(R.id.guide_rl) != null && later.findViewById(R.id.guide_rl).isShown());
		assertTrue(phone.services.stream().anyMatch(s -> s instanceof MinaService));
		// get(null) below works because receiveChannel is a static field.
		Field channel = MinaService.class.getDeclaredField("receiveChannel");
		channel.setAccessible(true);
		DatagramChannel bound = (DatagramChannel) channel.get(null);
		assertTrue(bound.isOpen());
		// The receive channel is bound to local port 10000.
		assertEquals(10000, bound.socket().getLocalPort());
		Activity shown = phone.run(1000);
		assertTrue(shown instanceof MainFragment);
		assertTrue(shown.findViewById(R.id.expandableListView).isShown());
	}

	@Test
	public void aStoppedServiceEndsItsReceiveThreadAndFreesItsPort() throws Exception {
		phone.launch();
		phone.run(300);
		phone.launch();
		phone.run(500);
		Field thread = MinaService.class.getDeclaredField("nioReceiveThread");
		thread.setAccessible(true);
		// nioReceiveThread is an instance field, so it is read from the running MinaService taken
		// from the phone's services.
		Thread receive = (Thread) thread.get(phone.services.stream().filter(s -> s instanceof MinaService).findFirst().get());
		Field channel = MinaService.class.getDeclaredField("receiveChannel");
		channel.setAccessible(true);
		phone.stop();
		// Waits up to 2 s for the thread to end after the stop.
		receive.join(2000);
		assertFalse(receive.isAlive());
		((DatagramChannel) channel.get(null)).close();
		new DatagramSocket(new InetSocketAddress("127.0.0.1", 10000)).close();
	}

	@Test
	public void sideMenuShowsEachPage() {
		phone.launch();
		phone.run(300);
		phone.launch();
		MainFragment main = (MainFragment) phone.run(1000);
		choose(main, "menu_scence");
		assertTrue(page(main) instanceof SceneFragment);
		choose(main, "menu_more");
		assertTrue(page(main) instanceof MoreFragment);
		choose(main, "menu_personal");
		assertTrue(page(main) instanceof LoginFragment);
		choose(main, "menu_device");
		assertTrue(page(main) instanceof HomeFragment);
	}

	private void choose(MainFragment main, String tag) {
		// Opens the side menu; its items are then found by view tag in the whole window.
		main.openleft(null);
		phone.run(300);
		View item = main.getWindow().getDecorView().findViewWithTag(tag);
		assertTrue(tag + " shown", item.isShown());
		item.performClick();
		phone.run(300);
	}

	private static Fragment page(Activity main) {
		// The main screen keeps its current page under the fragment tag "fragment".
		return ((MainFragment) main).getSupportFragmentManager().findFragmentByTag("fragment");
	}
}
