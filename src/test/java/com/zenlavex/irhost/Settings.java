package com.zenlavex.irhost;

import java.io.IOException;

import standin.CloudStandIn;
import standin.HttpStandIn;

/**
 * The settings of the outside addresses (README), pointed at this machine: the cloud at its
 * stand-in's address, the HTTP services at the HTTP stand-in that this JVM starts once.
 */
public final class Settings {

	private Settings() {
	}

	public static void pointAtThisMachine() {
		String http;
		try {
			http = HttpStandIn.shared().url();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("irhost.cloud", CloudStandIn.HOST);
		System.setProperty("irhost.backup", http);
		System.setProperty("irhost.ircode", http);
		System.setProperty("irhost.update", http);
		System.setProperty("irhost.crash", http);
	}
}
