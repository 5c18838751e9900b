/*
 * Static values shared app-wide: two version numbers and the download folder.
 */
package com.zenlavex.irhost.update;

public class Global {
	public static int localVersion = 0;
	public static int serverVersion = 0;
	
	public static String downloadDir = "/wiwo/download/";
}
