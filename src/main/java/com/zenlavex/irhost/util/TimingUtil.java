/*
 * Declares the class TimingUtil, which has no members.
 */
package com.zenlavex.irhost.util;

public class TimingUtil {
}
