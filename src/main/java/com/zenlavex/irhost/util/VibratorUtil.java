/*
 * Vibrates the device through the system vibrator service, for 40 milliseconds by default or for a
 * given number of milliseconds.
 */
package com.zenlavex.irhost.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    public static void setVirbrator(Context context) {
        Vibrator vibrato = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrato.vibrate(40);
    }

    public static void setVirbrator(Context context, long time) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

}
