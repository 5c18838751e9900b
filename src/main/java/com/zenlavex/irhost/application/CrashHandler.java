package com.zenlavex.irhost.application;

import android.content.Context;
import android.content.Intent;

import com.zenlavex.irhost.CrashActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常处理: an uncaught exception on any thread opens CrashActivity with the stack trace
 * (extra "error") in a new task, then ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		Intent intent = new Intent(context, CrashActivity.class);
		intent.putExtra("error", writer.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
