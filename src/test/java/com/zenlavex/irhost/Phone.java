package com.zenlavex.irhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The phone's part under Robolectric: its network, and the system's part of starting what the app
 * asks for (activities and services), while the app runs on real threads and Robolectric's clock.
 */
public class Phone {

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<?>> activities = new ArrayList<>();
	public final List<Service> services = new ArrayList<>();
	private int startId;

	/** Wi-Fi (or mobile data) as the active network; the phone's address is 127.0.0.2/32. */
	public Phone network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeWiFi");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0200007f; // 127.0.0.2, little-endian as Android keeps it
		dhcp.netmask = 0xffffffff;
		dhcp.gateway = 0x0200007f;
		shadowOf(wm).setDhcpInfo(dhcp);
		return this;
	}

	/** Starts the app as the launcher does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			runningTask(cls);
			ActivityController<?> c = Robolectric.buildActivity(cls, intent).setup();
			activities.add(c);
			return (Activity) c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app run for ms: real time and Robolectric's clock move together; started activities and services start. */
	public Activity run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			startPending();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		startPending();
		Activity top = top();
		if (top != null) {
			runningTask(top.getClass());
		}
		return top;
	}

	/** Lets the app run until done holds, for at most ms of real time: whether it holds. */
	public boolean until(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			run(100);
		}
		return done.getAsBoolean();
	}

	/** The app's task as ActivityManager.getRunningTasks reports it: the activity in front on top. */
	private void runningTask(Class<?> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, top);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	private void startPending() {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				Service running = services.stream().filter(s -> s.getClass() == cls).findFirst().orElse(null);
				if (running != null) { // a running service is not created again: it gets the start
					running.onStartCommand(next, 0, ++startId);
				} else {
					services.add(Robolectric.buildService(cls, next).create().startCommand(0, ++startId).get());
					runningServices();
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName c = next.getComponent();
			if (c != null) {
				start(next);
			}
		}
	}

	/** The running services as ActivityManager.getRunningServices reports them. */
	private void runningServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Service s : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, s.getClass());
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** The activity in front: the last started that has not finished. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = (Activity) activities.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** The texts of the shown text views, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The first view of v's tree (v first, then its children in order) that matches. */
	public static View find(View v, Predicate<View> match) {
		if (match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown text view of v's tree whose text is text, or null. */
	public static View withText(View v, String text) {
		return find(v, w -> w instanceof TextView && w.isShown() && text.contentEquals(((TextView) w).getText()));
	}

	/** The view of a whose android:onClick names handler, or null. */
	public static View withOnClick(Activity a, String handler) {
		return find(a.getWindow().getDecorView(), v -> v.hasOnClickListeners() && handler.equals(onClickName(v)));
	}

	/** The method name of an android:onClick listener (a DeclaredOnClickListener keeps it in mMethodName). */
	private static String onClickName(View v) {
		try {
			Object li = field(View.class, v, "mListenerInfo");
			Object l = field(li.getClass(), li, "mOnClickListener");
			return (String) field(l.getClass(), l, "mMethodName");
		} catch (Exception e) {
			return null;
		}
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The text of the last toast shown, or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : String.join(" ", texts(t.getView()));
	}

	/** Keeps the test JVM alive when the app ends itself with System.exit. */
	static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void checkPermission(java.security.Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Ends what the app started. */
	public void stop() {
		for (Service s : services) {
			s.onDestroy();
		}
		services.clear();
		runningServices();
	}
}
