/*
 * Drives one alarm screen whose mode comes from the "activity_mode" preference: 1 is alarm, 2 is
 * emergency, 3 is doorbell, and any other value shows the alert list. onCreate finds the views,
 * attaches adapters and listeners, and reads the connection settings. onResume then loads the
 * first console and its matching remotes from the default shared preferences, offering a setup
 * dialog if either is missing. In mode 1 it then starts AlarmStateQueryTask on the thread pool.
 * The remotes and alerts lists back their adapters, so any change to them has to be followed by
 * notifyDataSetChanged.
 */
package com.belnonix.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnonix.client.NetworkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmActivity extends Activity {

	/**
	 * Holds the console's remotes whose mapped device type equals activityMode, kept sorted by
	 * AlarmComparator; it is the backing list of remoteAdapter.
	 */
	final List<AlarmNameItem> remotes = new ArrayList<AlarmNameItem>();
	/**
	 * Backing list of alertAdapter; nothing in this class fills it.
	 */
	final List<AlarmEntry> alerts = new ArrayList<AlarmEntry>();
	/**
	 * Filled by loadFirstDevice. Its code becomes the preference key prefix read by loadRemotes.
	 */
	final AlarmNameItem console = new AlarmNameItem(this);
	
	AlarmNameAdapter remoteAdapter = null;
	AlarmEntryAdapter alertAdapter = null;
	Context context = null;
	
	SharedPreferences prefs = null;
	ProgressBar progress = null;
	LinearLayout mainLayout = null;
	private LinearLayout setLayout = null;
	private ListView remoteList = null;
	private ListView alertList = null;
	ImageView alarmIcon = null;
	private TextView titleView = null;
	private TextView typeView = null;
	private Button clearButton = null;

	private String deviceIp = null;
	
	String uid = null;
	String password = null;
	int activityMode = 0;
	int currentMode = 0;
	/**
	 * Both flags are volatile, so a write on one thread is visible to reads on another.
	 */
	volatile boolean armed = false;	
	volatile boolean refreshing = false;
	
	private void bindButtons() {

		findViewById(R.id.alarm_back).setOnClickListener(new AlarmBackClickListener(this));
		findViewById(R.id.alarm_view).setOnClickListener(new AlarmShowAlertsListener(this));
		alarmIcon.setOnClickListener(new AlarmToggleClickListener(this));
		clearButton.setOnClickListener(new AlarmClearClickListener(this));
	}
	
	/**
	 * Used by onResume when the console or the remotes are missing. setCancelable(false) means the
	 * dialog closes only through one of its two buttons.
	 */
	private void showSetupDialog(int messageId) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(messageId).setCancelable(false);
		dialog.setPositiveButton(R.string.setup, new AlarmDialogConfirmListener(this));
		dialog.setNegativeButton(R.string.cancel, new AlarmDialogExitListener(this));
		dialog.show();
	}
	
	final void showRenameDialog(int position, String name) {

		// The field is prefilled with the current name, and AlarmRenameDialogListener receives
		// both the field and the list position.
		EditText text = new EditText(context);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setBackgroundColor(Color.WHITE);
		text.setTextColor(Color.BLACK);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setText(name);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.alarm_title_rename).setView(text).setCancelable(false);
		dialog.setPositiveButton(R.string.ok, new AlarmRenameDialogListener(this, text, position));
		dialog.setNegativeButton(R.string.cancel, new AlarmCancelDialogListener(this));
		dialog.show();
	}
	
	// Finds the first stored device of type 0 (the console) and copies it into "console".
	private boolean loadFirstDevice() {
	
		// Devices are stored under keys ending in "@i" for i from 0 to device_count - 1. Because
		// getInt defaults to 0, an entry with no type key counts as a console. The loop stops at
		// the first match, so later consoles are ignored. When nothing matches, console keeps its
		// earlier values and false is returned.
		boolean success = false;
		int count = prefs.getInt("device_count", 0);
		for (int i = 0; i < count; i++) {
			
			int type = prefs.getInt("device_type@" + i, 0);
			if (type != 0) {
				continue;
			}
			console.slot = prefs.getInt("device_index@" + i, 0);
			console.type = 0;
			console.code = prefs.getString("device_id@" + i, "");
			console.name = prefs.getString("device_name@" + i, "");
			success = true;
			break;
		}
		return success;
	}
	
	// Loads the console's remotes whose device type matches the current activity mode.
	private boolean loadRemotes() {

		boolean success = false;
		remotes.clear();
		// For a console code "ab", the keys read are "console@ab@count", "console@ab@type@0",
		// "console@ab@id@0" and so on.
		String base = "console@" + console.code + "@";
		int count = prefs.getInt(base + "count", 0);
		for (int i = 0; i < count; i++) {

			AlarmNameItem remote = new AlarmNameItem(this);
			// slot is the stored index i, not the item's position in the filtered and sorted list.
			remote.slot = i;
			remote.type = prefs.getInt(base + "type@" + i, 0);
			remote.code = prefs.getString(base + "id@" + i, "");
			remote.name = prefs.getString(base + "name@" + i, "");
			// NetworkHelper.getDeviceType maps the stored type to a mode number that is compared
			// with activityMode, so remotes for other screens are skipped.
			if (NetworkHelper.getDeviceType(remote.type) == activityMode) {
				remotes.add(remote);
			}
		}
		Collections.sort(remotes, new AlarmComparator(this));
		// The sort has to finish before notifyDataSetChanged so the list redraws in sorted order.
		remoteAdapter.notifyDataSetChanged();
		if (!remotes.isEmpty()) {
			success = true;
		}
		return success;
	}
	
	final void showClearDialog() {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.alarm_query_clear).setCancelable(false);
		dialog.setPositiveButton(R.string.clear, new AlarmDialogClearListener(this));
		dialog.setNegativeButton(R.string.cancel, new AlarmDialogDismissListener(this));
		dialog.show();
	}
	
	final void openDeviceList() {
	
		// Request code 2; this class does not override onActivityResult.
		startActivityForResult(new Intent(context, DeviceActivity.class), 2);
	}
	
	/**
	 * Only mode 1 shows setLayout. Modes 1 to 3 show mainLayout and hide the clear button. Every
	 * other value shows alertList and the clear button instead.
	 */
	final void updateModeViews() {

		switch (currentMode) {
		case 1:
			titleView.setText(R.string.alarm_title_alarm);
			typeView.setText(R.string.alarm_type_alarm);
			clearButton.setVisibility(View.INVISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			setLayout.setVisibility(View.VISIBLE);
			alertList.setVisibility(View.GONE);
			break;
		case 2:
			titleView.setText(R.string.alarm_title_emergency);
			typeView.setText(R.string.alarm_type_emergency);
			clearButton.setVisibility(View.INVISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			setLayout.setVisibility(View.GONE);
			alertList.setVisibility(View.GONE);
			break;
		case 3:
			titleView.setText(R.string.alarm_title_doorbell);
			typeView.setText(R.string.alarm_type_doorbell);
			clearButton.setVisibility(View.INVISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			setLayout.setVisibility(View.GONE);
			alertList.setVisibility(View.GONE);
			break;
		default:
			titleView.setText(R.string.alarm_title_alert);
			typeView.setText(R.string.empty);
			clearButton.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
			setLayout.setVisibility(View.GONE);
			alertList.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {

		// Back is ignored while the progress bar is visible. From mode 0 it returns to the screen
		// given by activityMode instead of finishing.
		if (!progress.isShown()) {
			if (currentMode == 0) {
				currentMode = activityMode;
				updateModeViews();
			}
			else if (!isFinishing()){
				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		context = MainApplication.getAppContext();
		setContentView(R.layout.alarm_layout);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	
		progress = findViewById(R.id.alarm_progress);
		mainLayout = findViewById(R.id.alarm_main);
		setLayout = findViewById(R.id.alarm_set);
		remoteList = findViewById(R.id.alarm_list);
		alertList = findViewById(R.id.alarm_alert);
		titleView = findViewById(R.id.alarm_title);
		typeView = findViewById(R.id.alarm_type);
		alarmIcon = findViewById(R.id.alarm_alarm);
		clearButton = findViewById(R.id.alarm_clear);

		remoteAdapter = new AlarmNameAdapter(this, context, R.layout.alarm_item, remotes);
		remoteList.setAdapter(remoteAdapter);
		alertAdapter = new AlarmEntryAdapter(this, context, R.layout.alarm_alert, alerts);
		alertList.setAdapter(alertAdapter);
		bindButtons();
		
		deviceIp = prefs.getString("device_ip", "");
		uid = prefs.getString("uid", "");
		password = prefs.getString("password", "");
		activityMode = prefs.getInt("activity_mode", 0);
		// currentMode starts equal to activityMode and only leaves it when other code changes it.
		currentMode = activityMode;
		updateModeViews();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// In mode 0 and while a task shows progress, nothing is reloaded.
		if (currentMode == 0) {
			return;
		}
		if (progress.isShown()) {
			return;
		}
		// The order matters: loadRemotes builds its keys from console.code, which loadFirstDevice
		// fills.
		if (!loadFirstDevice()) {
			showSetupDialog(R.string.alarm_setup_console);
			return;
		}
		if (!loadRemotes()) {
			// A mode outside 1 to 3 returns without a dialog.
			switch (currentMode) {
			case 1:
				showSetupDialog(R.string.alarm_setup_alarm);
				break;
			case 2:
				showSetupDialog(R.string.alarm_setup_emergency);
				break;
			case 3:
				showSetupDialog(R.string.alarm_setup_doorbell);
				break;
			}
			return;
		}
		// Only the alarm screen queries the armed state.
		if (currentMode != 1) {
			return;
		}
		if (progress.isShown()) {
			return;
		}
		new AlarmStateQueryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});
	}
}
