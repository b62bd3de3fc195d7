/*
 * Handles an uncaught exception by turning its stack trace into text, starting the given activity
 * with that text in an Intent extra named uncaughtException, and then ending the app process.
 */
package com.belnonix.client;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Class<?> activityClass;

	public CrashReportHandler(final Context context, final Class<?> activityClass) {
		this.context = context;
		this.activityClass = activityClass;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		// Report crash
		final StringWriter stackTrace = new StringWriter();
		// The full trace, including any cause chain, is rendered into one string so it can travel
		// as an Intent extra.
		ex.printStackTrace(new PrintWriter(stackTrace));
		final Intent intent = new Intent(context, activityClass);
		intent.putExtra("uncaughtException", "Uncaught Exception: " + stackTrace.toString());
		// The activity is started before the process is killed, because nothing in this handler
		// runs after killProcess and exit.
		context.startActivity(intent);

		// Shutdown app
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
