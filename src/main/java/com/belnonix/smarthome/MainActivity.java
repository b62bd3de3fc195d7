/*
 * Runs the main menu. onCreate installs CrashReportHandler as the default uncaught-exception
 * handler, keeps the stored registration id in line with FirebaseInstanceId.a().c(), and binds the
 * menu items. Each onResume rereads device_ip and asks for missing permissions first. Until a
 * child started with request code 1 has returned, it either offers initial setup (no IP) or posts
 * MainShowStatusRunnable after 2 s. After such a return it either backs out (IP still empty) or
 * swaps the landing image for the menu container.
 */
package com.belnonix.smarthome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belnonix.client.CrashReportHandler;
import com.google.firebase.iid.FirebaseInstanceId;

public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	Context context = null;
	SharedPreferences prefs = null;
	
	private ProgressBar progress = null;
	LinearLayout container = null;
	ImageView landing = null;

	private String deviceIp = "";
	/**
	 * Set when any child started with request code 1 returns; never cleared in this class.
	 */
	private boolean resultReceived = false;
	
	private void bindMenuItems() {

		findViewById(R.id.main_setup).setOnClickListener(new MainSetupClickListener(this));
		findViewById(R.id.main_alarm).setOnClickListener(new MainAlarmClickListener(this));
		findViewById(R.id.main_emergency).setOnClickListener(new MainEmergencyClickListener(this));
		findViewById(R.id.main_doorbell).setOnClickListener(new MainDoorbellClickListener(this));
		findViewById(R.id.main_remote).setOnClickListener(new MainRemoteClickListener(this));
		findViewById(R.id.main_camera).setOnClickListener(new MainCameraClickListener(this));
	}
	
	final void openAlarmMode(int mode) {

		// commit() writes synchronously, so the mode is stored before AlarmActivity reads it in
		// onCreate.
		prefs.edit().putInt("activity_mode", mode).commit();
		startActivityForResult(new Intent(context, AlarmActivity.class), 1);
	}
	
	// Requests storage first, then location; returns true only when both are granted.
	private boolean checkPermissions() {
		
		// Below Android M, permissions are granted at install, so this returns true. On newer
		// systems each call requests at most one group, storage before location, and returns
		// false. The next group is checked on a later onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
				return false;
			}
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
				return false;
			}
		}
		return true;
	}

	private void showInitDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.main_init_title).setMessage(R.string.main_init_message).setCancelable(false);
		dialog.setNegativeButton(R.string.cancel, new MainExitDialogListener(this));
		dialog.setPositiveButton(R.string.setup, new MainSetupDialogListener(this));
		dialog.show();
	}
	
	final void showSetupMenu() {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.main_setup_title).setCancelable(false);
		dialog.setItems(R.array.main_setup_array, new MainDialogClickListener(this));
		dialog.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
		dialog.show();
	}
	
	final void openNetwork() {
		startActivityForResult(new Intent(context, NetworkActivity.class), 1);
	}
	
	final void openDevices() {
		startActivityForResult(new Intent(context, DeviceActivity.class), 1);
	}
	
	final void openRemote() {
		startActivityForResult(new Intent(context, RemoteActivity.class), 1);
	}
	
	final void openMonitor() {
		startActivityForResult(new Intent(context, MonitorActivity.class), 1);
	}
	
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {

		switch (requestCode) {
		case 2:
			// An empty result, such as a cancelled request, also fails the length check and
			// finishes the activity. Other request codes are ignored.
			if (results == null || results.length != 1 || results[0] != PackageManager.PERMISSION_GRANTED) {
				finish();
			}
			break;
		case 3:
			if (results == null || results.length != 2 || results[0] != PackageManager.PERMISSION_GRANTED
				|| results[1] != PackageManager.PERMISSION_GRANTED) {
				finish();
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode and data are ignored; any return from a code-1 child sets the flag.
		switch (requestCode) {
		case 1:
			resultReceived = true;
			break;
		}
	}
	
	@Override
	public void onBackPressed() {

		// onResume also calls this, so the same guard applies there.
		if (progress.isShown() || isFinishing()) {
			return;
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, MainActivity.class));
		context = MainApplication.getAppContext();
		setContentView(R.layout.main_layout);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		progress = findViewById(R.id.main_progress);
		landing = findViewById(R.id.main_landing);
		container = findViewById(R.id.main_container);
		
		// A separate private preferences file named "MainApplication" (the class's simple name),
		// not the default preferences the other screens use.
		SharedPreferences preferences = getSharedPreferences(MainApplication.class.getSimpleName(), MODE_PRIVATE);
		String token = FirebaseInstanceId.a().c();
		// The id is written only when it differs from the stored one, and token_updated is then
		// set to true. A null or empty value removes the stored id instead.
		if (token != null && !token.isEmpty()) {
			if (!token.equals(preferences.getString("registration_id", ""))) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("registration_id", token);
				editor.putBoolean("token_updated", true);
				editor.commit();
			}
		}
		else {
			preferences.edit().remove("registration_id").commit();
		}
		bindMenuItems();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		deviceIp = prefs.getString("device_ip", "");
		if (!checkPermissions()) {
			return;
		}
		if (!resultReceived) {
			if (deviceIp.isEmpty()) {
				showInitDialog();
			}
			else {
				// The status runnable runs 2000 ms later on the progress bar's handler.
				progress.postDelayed(new MainShowStatusRunnable(this), 2000);
			}
			return;
		}
		// Reached only after a child has returned; with no IP saved by then, the app leaves
		// through onBackPressed.
		if (deviceIp.isEmpty()) {
			onBackPressed();
		}
		else {
			landing.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
		}
	}
}
