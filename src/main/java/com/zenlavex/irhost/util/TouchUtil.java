/*
 * Maps touch action codes 0 to 3 to DOWN, UP, MOVE and CANCEL; any other code gives null.
 */
package com.zenlavex.irhost.util;

public class TouchUtil {

	public static String getAction(int actionIn) {
		String action = null;
		switch (actionIn) {
		case 0:
			action = "DOWN";
			break;
		case 1:
			action = "UP";
			break;
		case 2:
			action = "MOVE";
			break;
		case 3:
			action = "CANCEL";
			break;
		}
		return action;
	}
}
