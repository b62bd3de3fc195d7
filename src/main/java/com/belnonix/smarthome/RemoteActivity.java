package com.belnonix.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 *
 * Class definition for the remote activity.
 *
 */
public class RemoteActivity extends Activity
{
	/**
	 * devices and deviceTimers are handed to adapters in onCreate. They are final and refilled in
	 * place, because a new list would not be seen by those adapters.
	 */
	final List<RemoteDevice> devices = new ArrayList<RemoteDevice>();
	final List<Timer> timers = new ArrayList<Timer>();
	/**
	 * Holds only the selected device's timers, rebuilt by refreshTimerList and shown by
	 * timerItemAdapter.
	 */
	final List<Timer> deviceTimers = new ArrayList<Timer>();
	final SwitchCommand onTimer = new SwitchCommand(this);
	final SwitchCommand offTimer = new SwitchCommand(this);

	private SwitchListAdapter setAdapter = null;
	private RenameAdapter renameAdapter = null;
	private DimmerAdapter dimmerAdapter = null;
	private TimerAdapter timerAdapter = null;

	TimerItemAdapter timerItemAdapter = null;
	Context context = null;
	SharedPreferences preferences = null;
	ProgressBar progressBar = null;
	ProgressBar timerProgressBar = null;
	ListView deviceList = null;

	private ListView timerList = null;
	private Button setButton = null;
	private Button renameButton = null;
	private Button dimmerButton = null;
	private Button timerButton = null;
	private ImageView timerAddButton = null;
	ImageView timerPowerIcon = null;

	private ImageView onSunIcon = null;
	private ImageView onMonIcon = null;
	private ImageView onTueIcon = null;
	private ImageView onWedIcon = null;
	private ImageView onThuIcon = null;
	private ImageView onFriIcon = null;
	private ImageView onSatIcon = null;
	ImageView onSetIcon = null;

	private ImageView offSunIcon = null;
	private ImageView offMonIcon = null;
	private ImageView offTueIcon = null;
	private ImageView offWedIcon = null;
	private ImageView offThuIcon = null;
	private ImageView offFriIcon = null;
	private ImageView offSatIcon = null;
	ImageView offSetIcon = null;

	private TextView onDayAllView = null;
	TextView onTimeText = null;
	private TextView offDayAllView = null;
	TextView offTimeText = null;
	private View setTabIndicator = null;
	private View renameTabIndicator = null;
	private View dimmerTabIndicator = null;
	private View timerTabIndicator = null;
	private View timerView = null;
	private View timerAddView = null;

	AlertDialog timerDialog = null;
	private AlertDialog timerAddDialog = null;

	String uid = null;
	String password = null;
	/**
	 * 1 is the set tab. onResume reloads devices only while this is 1.
	 */
	int currentTab = 1;
	/**
	 * Position in devices of the device being edited. It is read by refreshTimerList and copied
	 * into both timers by resetTimerForms.
	 */
	int selectedIndex = 0;
	boolean editingTimer = false;

	/**
	 * Binds all buttons to their respective listeners.
	 */
	private void bindButtons()
	{
		findViewById(R.id.remote_back).setOnClickListener(new RemoteBackClickListener(this));
		findViewById(R.id.remote_add).setOnClickListener(new RemoteAddClickListener(this));
		setButton.setOnClickListener(new RemoteSetTabListener(this));
		renameButton.setOnClickListener(new RemoteRenameTabListener(this));
		dimmerButton.setOnClickListener(new RemoteDimmerTabListener(this));
		timerButton.setOnClickListener(new RemoteTimerTabListener(this));
	}

	/**
	 * Displays the timer editor dialog.
	 * 
	 * @param index Index of the device whose timers are to be displayed.
	 */
	void showTimerEditor(int index)
	{
		// editingTimer and selectedIndex are set before refreshing, because the refresh reads
		// selectedIndex.
		editingTimer = true;
		selectedIndex = index;

		// Refresh the timer list adapter
		refreshTimerList();

		// Show the dialog
		timerDialog.show();
		// getButton only returns the button after show(). Setting this listener replaces the
		// builder's neutral handler, so closing the editor is left to RemotePopupDismissListener.
		timerDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new RemotePopupDismissListener(this));
	}

	/**
	 * Displays the dialog for setting the dimmer level.
	 * 
	 * @param index Index of the device to be dimmed.
	 * @param level Level that the device is currently at.
	 */
	void showDimmerDialog(final int index, int level)
	{
		View view = View.inflate(context, R.layout.dimmer_layout, null);

		// Setup the seek bar
		SeekBar bar = view.findViewById(R.id.dimmer_seek);
		// The seek listener is attached only after setProgress, so the starting icons are drawn
		// here directly.
		updateDimmerIcons(level, view);
		bar.setProgress(level);
		bar.setOnSeekBarChangeListener(new RemoteSeekListener(this, view));

		// Prepare the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view).setCancelable(false);
		builder.setPositiveButton(R.string.ok, new RemoteLevelSendListener(this, index, bar));
		builder.setNegativeButton(R.string.cancel, new RemoteDialogCloseListener(this));
		builder.show();
	}

	/**
	 * Sets the images for the dimmer level icons.
	 * 
	 * @param level Level that is currently set.
	 * @param view View holding the dimmer level icons.
	 */
	void updateDimmerIcons(int level, View view)
	{
		ImageView dimmerState1 = view.findViewById(R.id.dimmer_state_1);
		ImageView dimmerState2 = view.findViewById(R.id.dimmer_state_2);
		ImageView dimmerState3 = view.findViewById(R.id.dimmer_state_3);
		ImageView dimmerState4 = view.findViewById(R.id.dimmer_state_4);
		ImageView dimmerState5 = view.findViewById(R.id.dimmer_state_5);
		ImageView dimmerState6 = view.findViewById(R.id.dimmer_state_6);
		ImageView dimmerState7 = view.findViewById(R.id.dimmer_state_7);
		ImageView dimmerState8 = view.findViewById(R.id.dimmer_state_8);

		// Set all icons to off by default
		dimmerState1.setImageResource(R.drawable.icon_dimmer_1_off);
		dimmerState2.setImageResource(R.drawable.icon_dimmer_2_off);
		dimmerState3.setImageResource(R.drawable.icon_dimmer_3_off);
		dimmerState4.setImageResource(R.drawable.icon_dimmer_4_off);
		dimmerState5.setImageResource(R.drawable.icon_dimmer_5_off);
		dimmerState6.setImageResource(R.drawable.icon_dimmer_6_off);
		dimmerState7.setImageResource(R.drawable.icon_dimmer_7_off);
		dimmerState8.setImageResource(R.drawable.icon_dimmer_8_off);

		// Set the proper icons to be lit
		switch(level)
		{
			// The cases fall through on purpose, so a level lights that icon and every lower one.
			// For example, level 5 lights icons 1 to 5. Level 0, or any value outside 1 to 8,
			// leaves all eight icons off.
			case 8:
				dimmerState8.setImageResource(R.drawable.icon_dimmer_8_on);
			case 7:
				dimmerState7.setImageResource(R.drawable.icon_dimmer_7_on);
			case 6:
				dimmerState6.setImageResource(R.drawable.icon_dimmer_6_on);
			case 5:
				dimmerState5.setImageResource(R.drawable.icon_dimmer_5_on);
			case 4:
				dimmerState4.setImageResource(R.drawable.icon_dimmer_4_on);
			case 3:
				dimmerState3.setImageResource(R.drawable.icon_dimmer_3_on);
			case 2:
				dimmerState2.setImageResource(R.drawable.icon_dimmer_2_on);
			case 1:
				dimmerState1.setImageResource(R.drawable.icon_dimmer_1_on);
				break;
		}
	}

	/**
	 * Displays a dialog for setting a new name to the selected device.
	 * 
	 * @param index Index of the device to be renamed.
	 * @param name Name of the device to be renamed.
	 */
	void showRenameDialog(int index, String name)
	{
		EditText editText = new EditText(context);
		editText.setGravity(Gravity.CENTER);
		editText.setSingleLine(true);
		editText.setBackgroundColor(Color.WHITE);
		editText.setTextColor(Color.BLACK);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		editText.setText(name);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remote_title_rename).setView(editText).setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DeviceRenameListener(this, editText, index));
		builder.setNegativeButton(R.string.cancel, new RemoteCancelDialogListener(this));
		builder.show();
	}

	/**
	 * Toggles a day between on and off.
	 */
	void toggleDay(View view)
	{
		// Weekday mask: 0x01 to 0x20 are Monday to Saturday, 0x40 is Sunday, and 0x80 alone means
		// every day. Turning off the last set day falls back to 0x80. Turning a day on while the
		// mask is 0x80 starts a fresh mask with just that day, so 0x80 is never combined with day
		// bits.
		if(view == onDayAllView)
		{
			// Only set all days to on
			onTimer.weekday = 0x80;
		}
		else if(view == onSunIcon)
		{
			// Toggle the sunday state
			if((onTimer.weekday & 0x40) == 0x40)
				onTimer.weekday = (onTimer.weekday == 0x40) ? 0x80 : onTimer.weekday ^ 0x40;
			else
				onTimer.weekday = (onTimer.weekday == 0x80) ? 0x40 : onTimer.weekday | 0x40;
		}
		else if(view == onMonIcon)
		{
			// Toggle the monday state
			if((onTimer.weekday & 0x01) == 0x01)
				onTimer.weekday = (onTimer.weekday == 0x01) ? 0x80 : onTimer.weekday ^ 0x01;
			else
				onTimer.weekday = (onTimer.weekday != 0x80) ? onTimer.weekday | 0x01 : 0x01;
		}
		else if(view == onTueIcon)
		{
			// Toggle the tuesday state
			if((onTimer.weekday & 0x02) == 0x02)
				onTimer.weekday = (onTimer.weekday == 0x02) ? 0x80 : onTimer.weekday ^ 0x02;
			else
				onTimer.weekday = (onTimer.weekday == 0x80) ? 0x02 : onTimer.weekday | 0x02;
		}
		else if(view == onWedIcon)
		{
			// Toggle the wednesday state
			if((onTimer.weekday & 0x04) == 0x04)
				onTimer.weekday = (onTimer.weekday == 0x04) ? 0x80 : onTimer.weekday ^ 0x04;
			else
				onTimer.weekday = (onTimer.weekday == 0x80) ? 0x04 : onTimer.weekday | 0x04;
		}
		else if(view == onThuIcon)
		{
			// Toggle the thursday state
			if((onTimer.weekday & 0x08) == 0x08)
				onTimer.weekday = (onTimer.weekday == 0x08) ? 0x80 : onTimer.weekday ^ 0x08;
			else
				onTimer.weekday = (onTimer.weekday == 0x80) ? 0x08 : onTimer.weekday | 0x08;
		}
		else if(view == onFriIcon)
		{
			// Toggle the friday state
			if((onTimer.weekday & 0x10) == 0x10)
				onTimer.weekday = (onTimer.weekday == 0x10) ? 0x80 : onTimer.weekday ^ 0x10;
			else
				onTimer.weekday = (onTimer.weekday == 0x80) ? 0x10 : onTimer.weekday | 0x10;
		}
		else if(view == onSatIcon)
		{
			// Toggle the saturday state
			if((onTimer.weekday & 0x20) == 0x20)
				onTimer.weekday = (onTimer.weekday == 0x20) ? 0x80 : onTimer.weekday ^ 0x20;
			else
				onTimer.weekday = (onTimer.weekday == 0x80) ? 0x20 : onTimer.weekday | 0x20;
		}
		else if(view == offDayAllView)
		{
			// Only set all days to on
			offTimer.weekday = 0x80;
		}
		else if(view == offSunIcon)
		{
			// Toggle the sunday state
			if((offTimer.weekday & 0x40) == 0x40)
				offTimer.weekday = (offTimer.weekday == 0x40) ? 0x80 : offTimer.weekday ^ 0x40;
			else
				offTimer.weekday = (offTimer.weekday == 0x80) ? 0x40 : offTimer.weekday | 0x40;
		}
		else if(view == offMonIcon)
		{
			// Toggle the monday state
			if((offTimer.weekday & 0x01) == 0x01)
				offTimer.weekday = (offTimer.weekday == 0x01) ? 0x80 : offTimer.weekday ^ 0x01;
			else
				offTimer.weekday = (offTimer.weekday != 0x80) ? offTimer.weekday | 0x01 : 0x01;
		}
		else if(view == offTueIcon)
		{
			// Toggle the tuesday state
			if((offTimer.weekday & 0x02) == 0x02)
				offTimer.weekday = (offTimer.weekday == 0x02) ? 0x80 : offTimer.weekday ^ 0x02;
			else
				offTimer.weekday = (offTimer.weekday != 0x80) ? offTimer.weekday | 0x02 : 0x02;
		}
		else if(view == offWedIcon)
		{
			// Toggle the wednesday state
			if((offTimer.weekday & 0x04) == 0x04)
				offTimer.weekday = (offTimer.weekday == 0x04) ? 0x80 : offTimer.weekday ^ 0x04;
			else
				offTimer.weekday = (offTimer.weekday != 0x80) ? offTimer.weekday | 0x04 : 0x04;
		}
		else if(view == offThuIcon)
		{
			// Toggle the thursday state
			if((offTimer.weekday & 0x08) == 0x08)
				offTimer.weekday = (offTimer.weekday == 0x08) ? 0x80 : offTimer.weekday ^ 0x08;
			else
				offTimer.weekday = (offTimer.weekday != 0x80) ? offTimer.weekday | 0x08 : 0x08;
		}
		else if(view == offFriIcon)
		{
			// Toggle the friday state
			if((offTimer.weekday & 0x10) == 0x10)
				offTimer.weekday = (offTimer.weekday == 0x10) ? 0x80 : offTimer.weekday ^ 0x10;
			else
				offTimer.weekday = (offTimer.weekday == 0x80) ? 0x10 : offTimer.weekday | 0x10;
		}
		else if(view == offSatIcon)
		{
			// Toggle the saturday state
			if((offTimer.weekday & 0x20) == 0x20)
				offTimer.weekday = (offTimer.weekday == 0x20) ? 0x80 : offTimer.weekday ^ 0x20;
			else
				offTimer.weekday = (offTimer.weekday == 0x80) ? 0x20 : offTimer.weekday | 0x20;
		}

		// Seven day bits set at once (0x7f) collapse to 0x80, so "every day" has one encoding. The
		// labels then tick the all-days row and show the separate day icons as off. Example: 0x3f
		// with Sunday added gives 0x7f, stored as 0x80.
		if(onTimer.weekday == 0x7f)
			onTimer.weekday = 0x80;

		if(offTimer.weekday == 0x7f)
			offTimer.weekday = 0x80;
	}

	/**
	 * Creates all dialogs for the remote activity.
	 */
	private void createDialogs()
	{
		timerAddButton.setOnClickListener(new RemoteTimerAddListener(this));
		timerPowerIcon.setOnClickListener(new RemoteSwitchToggleListener(this));

		RemoteDayToggleListener dayToggleListener = new RemoteDayToggleListener(this);
		RemoteTimeClickListener timeClickListener = new RemoteTimeClickListener(this);
		onDayAllView.setOnClickListener(dayToggleListener);
		onSunIcon.setOnClickListener(dayToggleListener);
		onMonIcon.setOnClickListener(dayToggleListener);
		onTueIcon.setOnClickListener(dayToggleListener);
		onWedIcon.setOnClickListener(dayToggleListener);
		onThuIcon.setOnClickListener(dayToggleListener);
		onFriIcon.setOnClickListener(dayToggleListener);
		onSatIcon.setOnClickListener(dayToggleListener);
		onSetIcon.setOnClickListener(timeClickListener);
		onTimeText.setOnClickListener(timeClickListener);

		offDayAllView.setOnClickListener(dayToggleListener);
		offSunIcon.setOnClickListener(dayToggleListener);
		offMonIcon.setOnClickListener(dayToggleListener);
		offTueIcon.setOnClickListener(dayToggleListener);
		offWedIcon.setOnClickListener(dayToggleListener);
		offThuIcon.setOnClickListener(dayToggleListener);
		offFriIcon.setOnClickListener(dayToggleListener);
		offSatIcon.setOnClickListener(dayToggleListener);
		offSetIcon.setOnClickListener(timeClickListener);
		offTimeText.setOnClickListener(timeClickListener);

		// Setup timer editor dialog.
		AlertDialog.Builder timerBuilder = new AlertDialog.Builder(this);
		timerBuilder.setView(timerView).setCancelable(false);
		timerBuilder.setNeutralButton(R.string.done, new RemoteIgnoreListener(this));
		timerDialog = timerBuilder.create();

		// Setup new timer creator dialog
		AlertDialog.Builder timerAddBuilder = new AlertDialog.Builder(this);
		timerAddBuilder.setView(timerAddView).setCancelable(false);
		timerAddBuilder.setPositiveButton(R.string.ok, new RemoteTimerSaveListener(this));
		timerAddBuilder.setNegativeButton(R.string.cancel, new RemoteDismissListener(this));
		timerAddDialog = timerAddBuilder.create();
	}

	/**
	 * Displays a confirmation for the deletion of a timer.
	 * 
	 * @param position Position in deviceTimers of the timer to be deleted.
	 */
	void confirmDelete(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.timer_query_delete).setCancelable(false);
		// The positive button passes position on. Cancel only closes the dialog.
		builder.setPositiveButton(R.string.delete, new TimerDeleteConfirmListener(this, position));
		builder.setNegativeButton(R.string.cancel, new RemoteDeleteCancelListener(this));
		builder.show();
	}

	/**
	 * Shows a time picker dialog for selecting a time for the timer.
	 * 
	 * @param view Pointer to the on or off label, which determines whether the time set is for ON or OFF.
	 */
	void showTimePicker(View view)
	{
		TimePicker picker = new TimePicker(context);
		picker.setIs24HourView(false);

		// Set the current values to be the last entered values
		if(view == onSetIcon || view == onTimeText)
		{
			// The picker opens at the last time entered for that row. A view that matches neither
			// row keeps the picker's own default.
			picker.setCurrentHour(onTimer.hour);
			picker.setCurrentMinute(onTimer.minute);
		}
		else if(view == offSetIcon || view == offTimeText)
		{
			picker.setCurrentHour(offTimer.hour);
			picker.setCurrentMinute(offTimer.minute);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(picker).setCancelable(false);
		builder.setPositiveButton(R.string.ok, new TimePickerListener(this, view, picker));
		builder.setNegativeButton(R.string.cancel, new RemoteTimeCancelListener(this));
		builder.show();
	}

	/**
	 * Loads the devices from the local settings.
	 * 
	 * @return True if there are any devices, false if the application needs to run the setup again.
	 */
	private boolean loadDevices()
	{
		devices.clear();
		// Timers are dropped together with the devices, so timers never refers to a reloaded
		// device list.
		timers.clear();
		int deviceCount = preferences.getInt("device_count", 0);

		// Add all devices
		for(int index = 0; index < deviceCount; index++)
		{
			RemoteDevice device = new RemoteDevice(this);
			// deviceId is the stored slot number, not the position in devices. Filtered-out slots
			// leave gaps, and the sort below reorders the rest.
			device.deviceId = index;
			// The "device_index@" key fills switchId, which refreshTimerList matches against
			// Timer.switchId. The "device_type@" key fills type, which drives the filter
			// below.
			device.switchId = preferences.getInt("device_index@" + index, 0);
			device.type = preferences.getInt("device_type@" + index, 0);
			device.name = preferences.getString("device_name@" + index, "");
			device.level = 0;
			device.timerCount = 0;
			device.local = false;
			device.on = false;

			// Only add devices with a type from 100 to 199
			if(device.type >= 100 && device.type < 200)
				devices.add(device);
		}

		// Sort the devices
		// The current deviceList adapter must be a BaseAdapter. All four tab adapters wrap this
		// same devices list, so one notify refreshes whichever tab is showing.
		Collections.sort(devices, new DeviceComparator(this));
		((BaseAdapter) deviceList.getAdapter()).notifyDataSetChanged();

		// False when there is no stored device, or when none has a type from 100 to 199.
		// onResume then shows the setup prompt.
		return !devices.isEmpty();
	}

	/**
	 * Displays a setup prompt.
	 */
	private void showSetupPrompt()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.remote_setup).setCancelable(false);
		builder.setPositiveButton(R.string.setup, new RemoteSetupListener(this));
		builder.setNegativeButton(R.string.cancel, new RemoteExitListener(this));
		builder.show();
	}

	/**
	 * Prepares the timer list for editing.
	 */
	private void refreshTimerList()
	{
		// Populate the list of timers for this device
		deviceTimers.clear();
		// selectedIndex must be a valid position in devices, or get() throws.
		RemoteDevice device = devices.get(selectedIndex);
		timerPowerIcon.setImageResource((device.on) ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);

		// Load the timers
		for(Timer timer: timers)
		{
			if(timer.switchId == device.switchId)
			{
				// These Timer objects are shared with timers, so this also changes the entries in
				// timers. Each match is stamped with the device's current list position.
				timer.index = selectedIndex;
				deviceTimers.add(timer);
			}
		}

		// Sort the list
		Collections.sort(deviceTimers, new ScheduleComparator(this));
		timerItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the current timer data.
	 */
	final void resetTimerForms()
	{
		onTimer.index = selectedIndex;
		// Defaults are 12:00 on every day, which the labels show as "12:00 PM".
		onTimer.hour = 12;
		onTimer.minute = 0;
		onTimer.weekday = 0x80;

		offTimer.index = selectedIndex;
		offTimer.hour = 12;
		offTimer.minute = 0;
		offTimer.weekday = 0x80;

		// Reset all the labels
		updateTimerLabels();

		// Display the dialog
		timerAddDialog.show();
	}

	/**
	 * Updates the timer editor labels to match with the current timer data.
	 */
	final void updateTimerLabels()
	{
		// ON row
		onDayAllView.setCompoundDrawablesWithIntrinsicBounds((onTimer.weekday == 0x80) ? R.drawable.icon_check : R.drawable.icon_uncheck, 0, 0, 0);
		onSunIcon.setImageResource(((onTimer.weekday & 0x40) == 0) ? R.drawable.icon_sun_off : R.drawable.icon_sun_on);
		onMonIcon.setImageResource(((onTimer.weekday & 0x01) == 0) ? R.drawable.icon_mon_off : R.drawable.icon_mon_on);
		onTueIcon.setImageResource(((onTimer.weekday & 0x02) == 0) ? R.drawable.icon_tue_off : R.drawable.icon_tue_on);
		onWedIcon.setImageResource(((onTimer.weekday & 0x04) == 0) ? R.drawable.icon_wed_off : R.drawable.icon_wed_on);
		onThuIcon.setImageResource(((onTimer.weekday & 0x08) == 0) ? R.drawable.icon_thu_off : R.drawable.icon_thu_on);
		onFriIcon.setImageResource(((onTimer.weekday & 0x10) == 0) ? R.drawable.icon_fri_off : R.drawable.icon_fri_on);
		onSatIcon.setImageResource(((onTimer.weekday & 0x20) == 0) ? R.drawable.icon_sat_off : R.drawable.icon_sat_on);
		// Turns the 0 to 23 hour into 12-hour form. Hour 0 shows as 12 AM, hour 12 as 12 PM, and
		// hour 13 with minute 5 as "1:05 PM". Locale.ENGLISH keeps the digits ASCII whatever the
		// device locale is.
		onTimeText.setText(String.format(Locale.ENGLISH, "%d:%02d %s", ((onTimer.hour % 12) == 0) ? 12 : onTimer.hour % 12, onTimer.minute, (onTimer.hour / 12 == 0) ? getString(R.string.am) : getString(R.string.pm)));

		// OFF row
		offDayAllView.setCompoundDrawablesWithIntrinsicBounds((offTimer.weekday == 0x80) ? R.drawable.icon_check : R.drawable.icon_uncheck, 0, 0, 0);
		offSunIcon.setImageResource(((offTimer.weekday & 0x40) == 0) ? R.drawable.icon_sun_off : R.drawable.icon_sun_on);
		offMonIcon.setImageResource(((offTimer.weekday & 0x01) == 0) ? R.drawable.icon_mon_off : R.drawable.icon_mon_on);
		offTueIcon.setImageResource(((offTimer.weekday & 0x02) == 0) ? R.drawable.icon_tue_off : R.drawable.icon_tue_on);
		offWedIcon.setImageResource(((offTimer.weekday & 0x04) == 0) ? R.drawable.icon_wed_off : R.drawable.icon_wed_on);
		offThuIcon.setImageResource(((offTimer.weekday & 0x08) == 0) ? R.drawable.icon_thu_off : R.drawable.icon_thu_on);
		offFriIcon.setImageResource(((offTimer.weekday & 0x10) == 0) ? R.drawable.icon_fri_off : R.drawable.icon_fri_on);
		offSatIcon.setImageResource(((offTimer.weekday & 0x20) == 0) ? R.drawable.icon_sat_off : R.drawable.icon_sat_on);
		offTimeText.setText(String.format(Locale.ENGLISH, "%d:%02d %s", ((offTimer.hour % 12) == 0) ? 12 : offTimer.hour % 12, offTimer.minute, (offTimer.hour / 12 == 0) ? getString(R.string.am) : getString(R.string.pm)));
	}

	/**
	 * Opens the device selector.
	 */
	final void openDevices()
	{
		// Going back to tab 1 before launching means onResume reloads devices when DeviceActivity
		// returns.
		currentTab = 1;
		updateTabs();

		// Start device activity
		startActivityForResult(new Intent(context, DeviceActivity.class), 2);
	}

	/**
	 * Highlights the selected tab and shows its list adapter.
	 */
	final void updateTabs()
	{
		// Reset all views
		setButton.setTextColor(Color.BLACK);
		setTabIndicator.setVisibility(View.INVISIBLE);

		renameButton.setTextColor(Color.BLACK);
		renameTabIndicator.setVisibility(View.INVISIBLE);

		dimmerButton.setTextColor(Color.BLACK);
		dimmerTabIndicator.setVisibility(View.INVISIBLE);

		timerButton.setTextColor(Color.BLACK);
		timerTabIndicator.setVisibility(View.INVISIBLE);

		// Show the selected tab
		switch(currentTab)
		{
			// Every tab shares deviceList and swaps in its own adapter. A currentTab outside 1 to
			// 4 leaves no tab highlighted and keeps the previous adapter.
			case 1:
				setButton.setTextColor(Color.BLUE);
				setTabIndicator.setVisibility(View.VISIBLE);
				deviceList.setAdapter(setAdapter);
				setAdapter.notifyDataSetChanged();
				break;

			case 2:
				renameButton.setTextColor(Color.BLUE);
				renameTabIndicator.setVisibility(View.VISIBLE);
				deviceList.setAdapter(renameAdapter);
				renameAdapter.notifyDataSetChanged();
				break;

			case 3:
				dimmerButton.setTextColor(Color.BLUE);
				dimmerTabIndicator.setVisibility(View.VISIBLE);
				deviceList.setAdapter(dimmerAdapter);
				dimmerAdapter.notifyDataSetChanged();
				break;

			case 4:
				timerButton.setTextColor(Color.BLUE);
				timerTabIndicator.setVisibility(View.VISIBLE);
				deviceList.setAdapter(timerAdapter);
				timerAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Back button pressed.
	 */
	@Override
	public void onBackPressed()
	{
		// Back is ignored while either progress bar is visible, so the activity is not closed
		// during a load.
		if(!progressBar.isShown() && !timerProgressBar.isShown())
			finish();
	}

	/**
	 * Callback for the creation of this activity.
	 * 
	 * @param savedInstanceState Bundle that is passed in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views and the rename EditText are built with the application context. Dialog builders
		// use the activity, because a dialog needs a window.
		context = MainApplication.getAppContext();
		setContentView(R.layout.remote_layout);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Map to items in UI
		progressBar = findViewById(R.id.remote_progress);
		deviceList = findViewById(R.id.remote_list);
		setButton = findViewById(R.id.remote_btn_set);
		setTabIndicator = findViewById(R.id.remote_view_set);
		renameButton = findViewById(R.id.remote_btn_rename);
		renameTabIndicator = findViewById(R.id.remote_view_rename);
		dimmerButton = findViewById(R.id.remote_btn_dimmer);
		dimmerTabIndicator = findViewById(R.id.remote_view_dimmer);
		timerButton = findViewById(R.id.remote_btn_timer);
		timerTabIndicator = findViewById(R.id.remote_view_timer);

		// Setup list adapters
		setAdapter = new SwitchListAdapter(this, context, R.layout.remote_set, devices);
		renameAdapter = new RenameAdapter(this, context, R.layout.remote_rename, devices);
		dimmerAdapter = new DimmerAdapter(this, context, R.layout.remote_dimmer, devices);
		timerAdapter = new TimerAdapter(this, context, R.layout.remote_timer, devices);

		// Setup timer view
		timerView = View.inflate(context, R.layout.timer_layout, null);
		timerProgressBar = timerView.findViewById(R.id.timer_progress);
		timerList = timerView.findViewById(R.id.timer_list);
		timerAddButton = timerView.findViewById(R.id.timer_add);
		timerPowerIcon = timerView.findViewById(R.id.timer_timer);
		timerItemAdapter = new TimerItemAdapter(this, context, R.layout.timer_item, deviceTimers);
		timerList.setAdapter(timerItemAdapter);

		// Setup timer add view
		timerAddView = View.inflate(context, R.layout.timer_add, null);
		onDayAllView = timerAddView.findViewById(R.id.timer_add_on_day_all);
		onSunIcon = timerAddView.findViewById(R.id.timer_add_on_day_sun);
		onMonIcon = timerAddView.findViewById(R.id.timer_add_on_day_mon);
		onTueIcon = timerAddView.findViewById(R.id.timer_add_on_day_tue);
		onWedIcon = timerAddView.findViewById(R.id.timer_add_on_day_wed);
		onThuIcon = timerAddView.findViewById(R.id.timer_add_on_day_thu);
		onFriIcon = timerAddView.findViewById(R.id.timer_add_on_day_fri);
		onSatIcon = timerAddView.findViewById(R.id.timer_add_on_day_sat);
		onTimeText = timerAddView.findViewById(R.id.timer_add_on_time);
		onSetIcon = timerAddView.findViewById(R.id.timer_add_on_set);
		offDayAllView = timerAddView.findViewById(R.id.timer_add_off_day_all);
		offSunIcon = timerAddView.findViewById(R.id.timer_add_off_day_sun);
		offMonIcon = timerAddView.findViewById(R.id.timer_add_off_day_mon);
		offTueIcon = timerAddView.findViewById(R.id.timer_add_off_day_tue);
		offWedIcon = timerAddView.findViewById(R.id.timer_add_off_day_wed);
		offThuIcon = timerAddView.findViewById(R.id.timer_add_off_day_thu);
		offFriIcon = timerAddView.findViewById(R.id.timer_add_off_day_fri);
		offSatIcon = timerAddView.findViewById(R.id.timer_add_off_day_sat);
		offTimeText = timerAddView.findViewById(R.id.timer_add_off_time);
		offSetIcon = timerAddView.findViewById(R.id.timer_add_off_set);

		// Bind all buttons and create dialogs
		bindButtons();
		// This must come after every timer view has been found above, because it attaches
		// listeners to those fields.
		createDialogs();

		// Get user and password
		uid = preferences.getString("uid", "");
		password = preferences.getString("password", "");

		// Update timer data
		onTimer.action = 1;		// Action
		// action and on are set only here. resetTimerForms leaves them alone, so onTimer always
		// turns the device on and offTimer always turns it off.
		onTimer.on = true;		// ON
		offTimer.action = 1;	// Action
		offTimer.on = false;	// OFF

		// Update tabs
		updateTabs();
	}

	/**
	 * Reloads the devices when the activity resumes.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Load current devices
		if(currentTab == 1 && !progressBar.isShown())
		{
			// THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks instead of waiting
			// in the default serial queue.
			if(loadDevices())
				new SwitchStatusTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
			else
				showSetupPrompt();
		}
	}
}
