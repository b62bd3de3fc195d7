/*
 * Keeps process-wide static references set in onCreate: the application context that the
 * activities read through getAppContext, and a data directory named after the package under
 * external storage, created if missing; both getters return null before onCreate runs.
 */
package com.belnonix.smarthome;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class MainApplication extends Application {

	private static Context appContext = null;
	private static File externalFilesDir = null;
	private static File appDataDir = null;

	public static Context getAppContext() {
		return appContext;
	}
	
	public static File getAppDataDir() {
		return appDataDir;
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		appContext = getApplicationContext();
		externalFilesDir = getExternalFilesDir(null);
		appDataDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
		if (!appDataDir.exists()) {
			appDataDir.mkdirs();
		}
	}
}
