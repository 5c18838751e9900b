/*
 * Process-wide static state; APBaseModel writes currentBroadcastAction on each doAction.
 */
package com.zenlavex.irhost.ap;

public class ApGlobal {

    public static boolean isExit = false;

    public static String currentBroadcastAction;
}
