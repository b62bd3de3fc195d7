package com.belnonix.smarthome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceActivity extends Activity {

	final List<DeviceEntry> devices = new ArrayList<DeviceEntry>();
	private Comparator<DeviceEntry> sorter = null;
	private DeviceListAdapter adapter = null;
	Context context = null;
	WifiManager wifi = null;
	SharedPreferences prefs = null;
	
	ProgressBar progress = null;
	private ListView deviceList = null;
	private LinearLayout editLayout = null;
	private Button addButton = null;

	DeviceEntry console = null;
	String gatewayIp = "127.0.0.1";
	
	private void bindButtons() {
	
		findViewById(R.id.device_back).setOnClickListener(new DeviceBackListener(this));
		findViewById(R.id.device_console_add).setOnClickListener(new DeviceConsolePairListener(this));
		findViewById(R.id.device_console_update).setOnClickListener(new DeviceUpdateListener(this));
		findViewById(R.id.device_console_delete).setOnClickListener(new DeviceDeleteClickListener(this));
		findViewById(R.id.device_remote_add).setOnClickListener(new DeviceRemotePairListener(this));
	}
	
	// The console (type 0) is kept apart in "console"; all other devices go into the list.
	final void reloadDevices() {
	
		// console is reset first, so a console removed from the preferences leaves it null after
		// the reload.
		console = null;
		devices.clear();
		int count = prefs.getInt("device_count", 0);
		for (int i = 0; i < count; i++) {

			DeviceEntry entry = new DeviceEntry(this);
			// position is the stored slot i, and index is the separate value stored under
			// "device_index".
			entry.position = i;
			entry.index = prefs.getInt("device_index@" + i, 0);
			entry.type = prefs.getInt("device_type@" + i, 0);
			entry.id = prefs.getString("device_id@" + i, "");
			entry.name = prefs.getString("device_name@" + i, "");
			entry.icon = prefs.getString("device_icon@" + i, "");
			// A missing type key reads as 0 and counts as a console. If several type-0 entries
			// exist, the last one read wins.
			if (entry.type == 0) {
				console = entry;
				continue;
			}
			devices.add(entry);
		}

		Collections.sort(devices, sorter);
		adapter.notifyDataSetChanged();
		// Exactly one of the add button and the edit layout is visible, depending on whether a
		// console was found.
		addButton.setVisibility(console == null ? View.VISIBLE : View.GONE);
		editLayout.setVisibility(console != null ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onBackPressed() {

		if (!progress.isShown()) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = MainApplication.getAppContext();
		setContentView(R.layout.device_layout);
		wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	
		progress = findViewById(R.id.device_progress);
		deviceList = findViewById(R.id.device_list);
		addButton = findViewById(R.id.device_console_add);
		editLayout = findViewById(R.id.device_console_edit);

		adapter = new DeviceListAdapter(this, context, R.layout.device_item, devices);
		deviceList.setAdapter(adapter);
		// The sorter must exist before reloadDevices, which passes it to Collections.sort.
		sorter = new DeviceEntryComparator(this);
		bindButtons();
		reloadDevices();
		new GatewaySearchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});
	}
}
