/*
 * Stand-in for the ConfigStatus of the com.lsd.smartconfig.lib smart-config library, which no
 * registry serves: what SmartConfigActivity.onSuccess reports for a device that took the settings.
 */
package com.lsd.smartconfig.lib;

public class ConfigStatus {
	/** The device's MAC: 12 upper-case hex digits. */
	public String mac;
	/** How many devices have answered in this run, this one included. */
	public int successAmount;
}
