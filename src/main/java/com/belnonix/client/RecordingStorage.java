/*
 * Creates timestamped MP4 and JPEG files in the app data directory once enough free space is
 * confirmed. An MP4 uses one RandomAccessFile through three calls: createRecordingFile writes the
 * ftyp box and an mdat header, writeChunk appends media bytes, and finishRecording fills in the
 * sizes, adds moov and closes the file.
 */
package com.belnonix.client;

import android.graphics.Bitmap;

import com.belnonix.smarthome.MainApplication;
import com.belnonix.smarthome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RecordingStorage {

    /**
     * Free-space floors in bytes: 100 MiB before a snapshot, 700 MiB before a recording.
     */
    public static final long REC_MIN_SPACE_JPEG = 100 * 1024 * 1024;
    public static final long REC_MIN_SPACE_MP4 = 700 * 1024 * 1024;

    /**
     * Returns an open file with its pointer just past the mdat type, or null when space is short,
     * opening fails or the header write fails. Names have one-second resolution, so a second
     * recording in the same second replaces the first.
     */
    public static RandomAccessFile createRecordingFile() {
        File dir = MainApplication.getAppDataDir();
        if (dir.getFreeSpace() > REC_MIN_SPACE_MP4) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).
                    format(Calendar.getInstance(Locale.ENGLISH).getTime());
            File mp4File = new File(dir, timeStamp + "-L.mp4");
            if (mp4File.exists()) {
                mp4File.delete();
            }
            RandomAccessFile recordFile = null;
            try {
                recordFile = new RandomAccessFile(mp4File, "rw");
            } catch (IOException ex) {
                return recordFile;
            }
            try {
                // Traced layout: "ftyp" at 4, "isom" at 8, the int 512 at 12 and the 12-byte brand
                // list at 16, so the length becomes 28. That 28 is written at 0 as the ftyp size,
                // bytes 28 to 31 are left for the mdat size, and "mdat" lands at 32, leaving the
                // pointer at 36.
                recordFile.seek(4);
                recordFile.writeBytes("ftyp");
                recordFile.writeBytes("isom");
                recordFile.writeInt(512);
                recordFile.writeBytes("isomiso2mp41");
                int mdatStart = (int)recordFile.length();
                recordFile.seek(0);
                recordFile.writeInt(mdatStart);
                recordFile.seek(mdatStart + 4);
                recordFile.writeBytes("mdat");
                return recordFile;
            } catch (IOException ex) {
                ex.printStackTrace();
                try {
                    recordFile.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void playSound(int soundId) {
        new Thread(new SoundPlayTask(soundId)).start();
    }

    /**
     * Needs more than 100 MB free. Saves JPEG at quality 60 and plays the sound only on success;
     * a failed compress gives false.
     */
    public static boolean saveSnapshot(Bitmap image) {
        File dir = MainApplication.getAppDataDir();
        if (dir.getFreeSpace() > REC_MIN_SPACE_JPEG) {
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).
                        format(Calendar.getInstance(Locale.ENGLISH).getTime());
                File file = new File(dir, timeStamp + "-L.jpg");
                FileOutputStream out = new FileOutputStream(file);
                boolean saved = image.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.close();
                if (saved)
                    playSound(R.raw.snapshot);
                return saved;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads the mdat offset back from byte 0, 28 for these files, and writes the length minus it
     * as the mdat size, so 1000 chunk bytes give 1008. It then appends a moov header, calls
     * writer.finish() with the pointer after it, and sets the moov size from its start to the end.
     * The file is closed on every path.
     */
    public static boolean finishRecording(Mp4Writer writer, RandomAccessFile output) {
        boolean result = true;
        try {
            output.seek(0);
            int mdatStart = output.readInt();
            output.seek(mdatStart);
            output.writeInt((int)output.length() - mdatStart);
            int moovStart = (int)output.length();
            output.seek(moovStart + 4);
            output.writeBytes("moov");
            writer.finish();
            output.seek(moovStart);
            output.writeInt((int)output.length() - moovStart);
        } catch (IOException ex) {
            result = false;
        } finally {
            try {
                output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Appends at the current file pointer; an IOException is swallowed and reported only as false.
     */
    public static boolean writeChunk(RandomAccessFile recordFile, byte[] buffer,
            int offset, int length) {
        boolean success = false;
        try {
            recordFile.write(buffer, offset, length);
            success = true;
        } catch (IOException ex) {
        }
        return success;
    }

}
