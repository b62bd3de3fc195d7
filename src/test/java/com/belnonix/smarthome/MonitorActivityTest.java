/*
 * Robolectric tests of MonitorActivity, the camera screen, streaming from the camera of a Gateway
 * started on this machine. A ShadowMediaCodec decoder for video/avc records each queued input
 * buffer in decoded, so tests can wait for frames and compare them with recordings. DeviceClock
 * makes SystemClock.sleep take real time and move the paused clock, so background stream code runs
 * at device pace. setUp gives videoView a surface before start and resume, then waits until the
 * stream has started. The tests cover pausing, local recording with file rotation, snapshots,
 * missing storage, remote recording, clock sync and the display format.
 */
package com.belnonix.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.belnonix.client.Mp4WriterTest;
import com.belnonix.client.TutkSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import gateway.Gateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The camera screen, streaming from the gateway stand-in's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorActivityTest.DeviceClock.class)
public class MonitorActivityTest {
    /** SystemClock.sleep waits as on a device, so the stream watchdog gives the stream real time to start. */
    @Implements(SystemClock.class)
    public static class DeviceClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                // The real sleep lets the gateway and stream threads run; advanceBy then moves the
                // paused clock by the same amount, which it would not do by itself.
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the sleeping thread can still see it.
                Thread.currentThread().interrupt();
            }
            advanceBy(Duration.ofMillis(ms));
        }
    }

    private final Gateway gateway = new Gateway();
    /** What reached the decoder, a queued buffer each. */
    private final List<byte[]> decoded = Collections.synchronizedList(new ArrayList<>());
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<MonitorActivity> controller;
    private MonitorActivity activity;

    @Before
    public void setUp() throws IOException {
        gateway.settings.put("uid", "BNX0123456789ABCDEFG");
        gateway.settings.put("password", "camera99");
        gateway.start();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 16, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            // Copies the buffer's remaining bytes, so each entry is exactly what was queued.
            decoded.add(b);
        }));
        PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext()).edit().putBoolean("with_camera", true)
                .putString("uid", "BNX0123456789ABCDEFG").putString("password", "camera99").commit();
        controller = Robolectric.buildActivity(MonitorActivity.class).create();
        activity = controller.get();
        // the host's display: the surface the decoder renders to
        activity.videoView.setSurfaceTexture(new SurfaceTexture(0));
        controller.start().resume().visible();
        TestUtil.waitFor(() -> activity.streamStarted && !activity.progress.isShown());
    }

    @After
    public void tearDown() {
        // Tests that paused already are skipped; the others are paused here and waited on until
        // the activity finishes.
        if (!activity.isFinishing()) {
            controller.pause();
            TestUtil.waitFor(activity::isFinishing);
        }
        gateway.stop();
        // remoteRecordClockSyncAndDisplayFormat changes the default time zone, so it is restored
        // here.
        TimeZone.setDefault(zone);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits until count more frames have reached the decoder. */
    private void frames(int count) {
        // The count is read first and the wait is for count more than that, so frames decoded
        // earlier don't count.
        int n = decoded.size();
        TestUtil.waitFor(() -> decoded.size() >= n + count);
    }

    private static File[] files(String suffix) {
        File[] files = MainApplication.getAppDataDir().listFiles((dir, name) -> name.endsWith(suffix));
        // Sorting by name keeps the file order the same from one call to the next.
        Arrays.sort(files);
        return files;
    }

    @Test
    public void streamReachesDecoderAndPauseStops() {
        frames(6);
        // the parameter sets from the camera's stream4 answer, then frames from a key frame on
        assertEquals(0x67, decoded.get(0)[4]);
        assertEquals(0x68, decoded.get(1)[4]);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65}, Arrays.copyOf(decoded.get(2), 5));
        assertTrue(TutkSession.isSessionAlive());

        controller.pause();
        TestUtil.waitFor(activity::isFinishing);
        assertTrue(activity.streamer.isStopped());
        // stop_command reached the camera
        assertNull(gateway.camera.nextFrame());
    }

    @Test
    public void localRecordingRotatesAndSnapshotIsJpeg() throws IOException {
        click(R.id.monitor_local_record);
        assertEquals(R.drawable.icon_local_video_on, icon(R.id.monitor_local_record));
        // Recording opens one .mp4 file at once.
        TestUtil.waitFor(() -> files(".mp4").length == 1);
        frames(10);
        // ten minutes on, the next key frame starts a new file
        ShadowPausedSystemClock.advanceBy(Duration.ofMinutes(10));
        TestUtil.waitFor(() -> files(".mp4").length == 2);
        frames(5);
        click(R.id.monitor_local_record);
        frames(2);

        // every frame decoded while recording, in order, each file from a key frame
        List<byte[]> samples = Mp4WriterTest.samples(files(".mp4")[0]);
        List<byte[]> second = Mp4WriterTest.samples(files(".mp4")[1]);
        // The second file's first sample is a key frame, with the same byte 4 as decoded.get(2).
        assertEquals(0x65, second.get(0)[4]);
        samples.addAll(second);
        int first = 0;
        // Recording began partway through the stream, so the decoded buffer matching the first
        // sample is found first.
        while (!Arrays.equals(decoded.get(first), samples.get(0))) {
            first++;
        }
        // At least the 10 and 5 frames waited for during recording must be in the files.
        assertTrue(samples.size() > 15);
        for (int i = 0; i < samples.size(); i++) {
            // Each sample must equal the next decoded buffer, so no frame is lost, repeated or
            // reordered across the two files.
            assertArrayEquals(decoded.get(first + i), samples.get(i));
        }

        click(R.id.monitor_local_snapshot);
        // the display shows the next frame
        activity.onSurfaceTextureUpdated(activity.videoView.getSurfaceTexture());
        byte[] jpeg = Files.readAllBytes(files(".jpg")[0].toPath());
        // The file must start with the JPEG start marker.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
    }

    @Test
    public void recordingWithoutStorageStops() {
        // Deleting the app data directory, which must succeed, leaves recording nowhere to write.
        assertTrue(MainApplication.getAppDataDir().delete());
        click(R.id.monitor_local_record);
        // The toast comes from background work, so the test waits for it.
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.save_file_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.localRecording);
        assertEquals(R.drawable.icon_local_video_off, icon(R.id.monitor_local_record));
    }

    @Test
    public void remoteRecordClockSyncAndDisplayFormat() {
        click(R.id.monitor_remote_record);
        TestUtil.waitFor(() -> !activity.progress.isShown());
        assertTrue(gateway.camera.record);
        assertEquals(R.drawable.icon_remote_video_on, icon(R.id.monitor_remote_record));
        click(R.id.monitor_remote_record);
        TestUtil.waitFor(() -> !activity.progress.isShown());
        assertFalse(gateway.camera.record);
        assertEquals(R.drawable.icon_remote_video_off, icon(R.id.monitor_remote_record));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        click(R.id.monitor_sync);
        TestUtil.waitFor(() -> !activity.progress.isShown());
        // Asia/Kolkata is UTC+5:30, so the camera gets 5 × 60 + 30 = 330 minutes.
        assertEquals(330, gateway.camera.clockOffset);
        assertEquals(activity.getString(R.string.monitor_sync_clock), ShadowToast.getTextOfLatestToast());

        click(R.id.monitor_screen);
        // The default of 1 passed to getInt means 0 can only come from the click writing it.
        assertEquals(0, activity.prefs.getInt("display_format", 1));
        assertEquals(R.drawable.icon_screen_scale, icon(R.id.monitor_screen));
    }
}
