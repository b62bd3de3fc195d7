/*
 * Shows a live camera stream on a TextureView. onCreate binds the views, reads uid, password and
 * display_format, fixes the stream name and hides the controls after 10 s. onResume starts
 * MonitorStreamInfoTask and a watchdog thread running run(). startStreaming shows progress and
 * starts MonitorStreamThread. The package-visible fields such as streamer, waitingStream flags and
 * sizes are shared with those helper classes. onPause interrupts the watchdog and, the first time
 * only, starts MonitorStopRunnable; after that stopped blocks any restart, so one instance streams
 * at most once.
 */
package com.belnonix.smarthome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnonix.client.RecordingStorage;
import com.belnonix.client.StreamSession;
import com.belnonix.client.TutkSession;

public class MonitorActivity extends Activity implements TextureView.SurfaceTextureListener, Runnable {

	private static int idCounter = 0;
	
	/**
	 * 0 stretches to the screen and 1 fits with the aspect ratio kept; the stored "display_format"
	 * preference overrides this default.
	 */
	int displayFormat = 1;
	
	int videoWidth = 640;
	int videoHeight = 480;
	int sampleRate = 16000;
	/**
	 * Both start as empty arrays rather than null.
	 */
	byte[] sps = new byte[0];
	byte[] pps = new byte[0];
	
	Context context = null;
	SharedPreferences prefs = null;

	ProgressBar progress = null;
	TextureView videoView = null;
	LinearLayout upperMenu = null;
	LinearLayout lowerMenu = null;
	private ImageView backButton = null;
	private ImageView syncButton = null;
	ImageView remoteRecordIcon = null;
	private ImageView remoteSnapshotIcon = null;
	private ImageView localRecordIcon = null;
	private ImageView localSnapshotIcon = null;
	private ImageView screenIcon = null;
	private TextView modeText = null;

	StreamSession streamer = null;
	private Thread worker = null;
	Runnable timeoutTask = null;
	
	String uid = null;
	String password = null;
	String streamName = null;
	
	boolean controlsShown = true;
	/**
	 * Consumed by the next onSurfaceTextureUpdated, which clears it before saving one frame.
	 */
	boolean snapshotPending = false;
	boolean localRecording = false;
	boolean remoteRecording = false;
	private boolean waitingStream = false;
	boolean streamStarted = false;
	boolean streamError = false;
	
	/**
	 * Only ever set to true, in onPause. After that, onResume starts nothing and run() exits.
	 */
	private boolean stopped = false;
	
	private void bindListeners() {
		
		videoView.setOnClickListener(new MonitorShowControlsListener(this));
		backButton.setOnClickListener(new MonitorBackClickListener(this));
		syncButton.setOnClickListener(new MonitorClockSyncClickListener(this));
		remoteRecordIcon.setOnClickListener(new MonitorRemoteRecordClickListener(this));
		remoteSnapshotIcon.setOnClickListener(new MonitorRemoteSnapshotClickListener(this));
		localRecordIcon.setOnClickListener(new MonitorLocalRecordClickListener(this));
		localSnapshotIcon.setOnClickListener(new MonitorLocalSnapshotClickListener(this));
		screenIcon.setOnClickListener(new MonitorFormatToggleListener(this));
	}
	
	private void startStopThread() {

		new Thread(new MonitorStopRunnable(this)).start();
	}
	
	final void startStreaming() {

		progress.setVisibility(View.VISIBLE);
		if (remoteRecording) {
			remoteRecordIcon.setImageResource(R.drawable.icon_remote_video_on);
		}
		// Set before the thread starts so the watchdog begins its 10 s start timeout.
		waitingStream = true;
		new MonitorStreamThread(this).start();
	}
	
	// Format 0 stretches the video over the whole screen, format 1 fits it with its aspect ratio kept.
	final void applyDisplayFormat() {
		
		// Example for format 1 with a 1080x1920 screen and 640x480 video: scale is min(1.6875,
		// 4.0) = 1.6875, dest is 1080x810, and the offset moves it down by 960 - 405 = 555.
		// setRectToRect then maps the full-screen rect onto that centred rect. Format 0 maps the
		// rect onto itself. Any other value returns with the transform and icon unchanged.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point size = new Point(0, 0);
		windowManager.getDefaultDisplay().getSize(size);
		
		RectF preferred = new RectF(0, 0, size.x, size.y);
		RectF dest = null;
		switch (displayFormat) {
			case 0:
				dest = new RectF(0, 0, size.x, size.y);
				screenIcon.setImageResource(R.drawable.icon_screen_scale);
				break;
			case 1:
				float scale = Math.min((float) size.x / videoWidth, (float) size.y / videoHeight);
				dest = new RectF(0, 0, videoWidth * scale, videoHeight * scale);
				dest.offset(preferred.centerX() - dest.centerX(), preferred.centerY() - dest.centerY());
				screenIcon.setImageResource(R.drawable.icon_screen_fit);
				break;
			default:
				return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(preferred, dest, Matrix.ScaleToFit.FILL);
		videoView.setTransform(matrix);
	}
	
	/**
	 * The class lock makes concurrent calls get distinct values; the first call returns 1.
	 */
	public static synchronized int nextId() {
		return ++idCounter;
	}
	
	public void showToast(final int messageId) {

		// Posted to the UI thread, so the watchdog thread can call it.
		runOnUiThread(new MonitorToastRunnable(this, messageId));
	}
	
	@Override
	public void onBackPressed() {

		if (!progress.isShown() && !isFinishing()) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = MainApplication.getAppContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.monitor_layout);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		progress = findViewById(R.id.monitor_progress);
		videoView = findViewById(R.id.monitor_image);
		upperMenu = findViewById(R.id.monitor_upper_menu);
		lowerMenu = findViewById(R.id.monitor_lower_menu);
		backButton = findViewById(R.id.monitor_back);
		syncButton = findViewById(R.id.monitor_sync);
		remoteRecordIcon = findViewById(R.id.monitor_remote_record);
		remoteSnapshotIcon = findViewById(R.id.monitor_remote_snapshot);
		localRecordIcon = findViewById(R.id.monitor_local_record);
		localSnapshotIcon = findViewById(R.id.monitor_local_snapshot);
		screenIcon = findViewById(R.id.monitor_screen);
		modeText = findViewById(R.id.monitor_mode);
		
		videoView.setSurfaceTextureListener(this);
		timeoutTask = new MonitorHideControlsRunnable(this);
		bindListeners();
		
		uid = prefs.getString("uid", "");
		password = prefs.getString("password", "");
		streamName = "stream4";
		displayFormat = prefs.getInt("display_format", displayFormat);
		applyDisplayFormat();
		videoView.postDelayed(timeoutTask, 10000);
	}
	
	@Override
	protected void onPause() {

		super.onPause();

		// SystemClock.sleep keeps the interrupt status, so run() sees it at its next check and
		// exits within about 500 ms.
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		// The guard makes the stop runnable start only on the first pause.
		if (!stopped) {
			stopped = true;
			startStopThread();
		}
	}
	
	@Override
	protected void onResume() {

		super.onResume();															
		// Once stopped is set, a resume starts neither the info task nor a watchdog.
		if (!stopped) {
			new MonitorStreamInfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});
			// Prevents a second watchdog when one is still referenced.
			if (worker == null) {
				worker = new Thread(this);
				worker.start();
			}
		}
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		return true;
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

		// The frame is captured at the video's resolution, not the view's. A null bitmap or a
		// failed save shows an error toast.
		if (snapshotPending) {
			snapshotPending = false;
			Bitmap bitmap = videoView.getBitmap(videoWidth, videoHeight);
			if (bitmap == null || !RecordingStorage.saveSnapshot(bitmap)) {
				showToast(R.string.save_file_error);
			}
		}
	}
	
	// Watches the stream: waits up to 10 s for it to start, then sends a keep-alive every 10 s
	// and reports an error once the stream stops.
	@Override
	public void run() {

		// keepAliveTime is when the last keep-alive was sent. waitTime is when start waiting began,
		// and 0 means not yet.
		long keepAliveTime = 0;
		// The loop polls every 500 ms. Because waitTime is taken on the first poll that finds no
		// data, the timeout fires about 10.5 s after waiting starts. It ends on interrupt, on
		// stop, after the timeout, or when the streamer reports it has stopped.
		long waitTime = 0;
		while (true) {
			if (Thread.interrupted() || stopped) {
				break;
			}
			SystemClock.sleep(500);
			if (waitingStream) {
				// The stream counts as started once the streamer reports data sent.
				if (streamer != null && streamer.isDataSent()) {
					waitingStream = false;
					streamStarted = true;
					keepAliveTime = SystemClock.elapsedRealtime();
				}
				else if (waitTime == 0) {
					waitTime = SystemClock.elapsedRealtime();
				}
				else if (SystemClock.elapsedRealtime() - waitTime > 10000) {
					showToast(R.string.monitor_streaming_error);
					break;
				}
			}
			else {
				// Example: with the stream started at time t, keep-alives go out on the first poll
				// after t + 10 s, then again more than 10 s after each one.
				if (streamStarted && ((SystemClock.elapsedRealtime() - keepAliveTime) > 10000)) {
					keepAliveTime = SystemClock.elapsedRealtime();
					byte[] sendBytes = "\"dummy_command\":\"\"".getBytes();
					TutkSession.writeReliable(sendBytes, sendBytes.length);
				}
				// The stopped check keeps a stream ended by onPause from being reported as an
				// error.
				if (streamer != null && streamer.isStopped() && !stopped) {
					streamError = true;
					showToast(R.string.monitor_streaming_error);
					break;
				}
			}
		}
	}

	public void onStreamEvent(int sentFrames, int sentBytes, int droppedFrames, int discardedFrames) {

	}

	/**
	 * Updates the flag, the streamer if one exists, and the icon together, so the three stay in
	 * step.
	 */
	public void setLocalRecording(boolean isRecording) {

		localRecording = isRecording;
		if (streamer != null) {
			streamer.setRecording(isRecording);
		}
		localRecordIcon.setImageResource(isRecording ? R.drawable.icon_local_video_on : R.drawable.icon_local_video_off);
	}
}
