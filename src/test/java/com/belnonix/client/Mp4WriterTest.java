/*
 * Reads recorded MP4 files back and checks a recording that cannot be finished. samples walks the
 * box tree into a map by type and cross-checks the sample tables against each other, against mdat
 * and against mvhd. It also rebuilds each sample with an H.264 start code so callers can compare
 * payloads. The test closes a recording file before finishing it and expects finishRecording to
 * return false.
 */
package com.belnonix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MP4 files of local recording: their boxes, and a file that cannot be finished. */
@RunWith(RobolectricTestRunner.class)
public class Mp4WriterTest {
    /**
     * Checks that the file is ftyp, mdat, moov, with one entry a sample in stsz, stco, stts and
     * stsc, the samples filling mdat, sync samples exactly at the key frames and the duration the
     * sum of the deltas; returns the samples, each after an H.264 start code.
     */
    public static List<byte[]> samples(File mp4) throws IOException {
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(mp4.toPath()));
        Map<String, ByteBuffer> box = new HashMap<>();
        // duplicate leaves file at position 0 for the sample reads below; the top level must be
        // exactly these three boxes, in this order.
        assertEquals("ftypmdatmoov", boxes(file.duplicate(), box));
        ByteBuffer sizes = box.get("stsz"), offsets = box.get("stco"), deltas = box.get("stts"), sync = box.get("stss");
        // stsz holds version and flags, then a fixed sample size, then the count at offset 8, with
        // one size per sample from offset 12.
        int count = sizes.getInt(8), bytes = 0, duration = 0, syncs = 0;
        // stco, stts and stsc keep their entry count right after 4 version and flag bytes; equal
        // counts mean one chunk and one time entry per sample.
        assertEquals(count, offsets.getInt(4));
        assertEquals(count, deltas.getInt(4));
        assertEquals(count, box.get("stsc").getInt(4));
        List<byte[]> samples = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // For sample i = 2, the size is read at offset 20 of stsz and the chunk offset at
            // offset 16 of stco.
            int size = sizes.getInt(12 + 4 * i), offset = offsets.getInt(8 + 4 * i);
            // Each chunk begins with the 4-byte length prefix, which is 4 less than the sample
            // size because the size includes the prefix.
            assertEquals(size - 4, file.getInt(offset));
            byte[] sample = new byte[size];
            // Bytes 0 to 3 become 0, 0, 0, 1, the start code in place of the length prefix.
            sample[3] = 1;
            file.position(offset + 4);
            file.get(sample, 4, size - 4);
            // 0x65 is a NAL header of type 5, an IDR slice; stss lists 1-based sample numbers in
            // order.
            if (sample[4] == 0x65) {
                assertEquals(i + 1, sync.getInt(8 + 4 * syncs++));
            }
            bytes += size;
            // Each stts entry is a count and a delta of 4 bytes each, so the delta for entry i
            // sits at offset 12 + 8i.
            duration += deltas.getInt(12 + 8 * i);
            samples.add(sample);
        }
        assertEquals(syncs, sync.getInt(4));
        // mdat must hold exactly the sample bytes, prefixes included, and nothing else.
        assertEquals(bytes, box.get("mdat").remaining());
        // In a version 0 mvhd, the duration follows version and flags, two times and the
        // timescale, at offset 16.
        assertEquals(duration, box.get("mvhd").getInt(16));
        return samples;
    }

    /** Walks the boxes in b, opening the containers; returns the types at this level in order. */
    private static String boxes(ByteBuffer b, Map<String, ByteBuffer> found) {
        String types = "";
        while (b.hasRemaining()) {
            // A box size includes its 8-byte header, so the body is size - 8 bytes long.
            int size = b.getInt();
            byte[] name = new byte[4];
            b.get(name);
            String type = new String(name, StandardCharsets.US_ASCII);
            ByteBuffer body = b.slice();
            body.limit(size - 8);
            b.position(b.position() + size - 8);
            types += type;
            // A later box of the same type replaces an earlier one in the map, which is enough for
            // a file with one track.
            found.put(type, body);
            // These container bodies hold only child boxes; duplicate keeps the stored body at
            // position 0 for later reads.
            if ("moov trak mdia minf stbl".contains(type)) {
                boxes(body.duplicate(), found);
            }
        }
        return types;
    }

    @Test
    public void fileThatCannotBeFinishedIsReported() throws IOException {
        RandomAccessFile file = RecordingStorage.createRecordingFile();
        // The file is closed before the writer is built, and finishRecording must then return
        // false.
        file.close();
        assertFalse(RecordingStorage.finishRecording(new Mp4Writer(file, 640, 480, new byte[4], new byte[1]), file));
    }
}
