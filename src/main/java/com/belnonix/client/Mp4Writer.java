/*
 * Writes an H.264 video track in MP4 layout through a RandomAccessFile. While recording, the
 * per-sample calls write one 4-byte length prefix per sample and fill the offset, size, delta and
 * sync-number tables. finish then appends the header boxes built from those tables and from
 * Mp4WriterState. The order for each sample matters: markSyncSample (for sync samples, and at
 * least once before anything is recorded), then startChunk, writeNalLength and addSample. The
 * first three index the tables by sampleCount, which only addSample advances.
 */
package com.belnonix.client;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Mp4Writer {
	/**
	 * The tables are static, so every Mp4Writer in the process fills the same arrays. The state
	 * counters stop growing at 35999 entries.
	 */
	private static final int[] sampleDeltas = new int[36000];
	private static final int[] syncSampleNumbers = new int[36000];
	private static final int[] sampleSizes = new int[36000];
	private static final int[] chunkOffsets = new int[36000];

	private final RandomAccessFile file;
	/**
	 * Stays false until the first markSyncSample, so samples before the first sync sample are
	 * neither counted nor prefixed.
	 */
	private boolean started = false;

	private final Mp4WriterState state;

	public Mp4Writer(final RandomAccessFile file, final int width, final int height, final byte[] sps, final byte[] pps) {
		this.file = file;
		this.state = new Mp4WriterState(this);
		state.width = width;
		state.height = height;
		state.sps = sps;
		state.pps = pps;
	}

	private void writeMovieHeader() throws IOException {
		// Every box writer follows this pattern: take the end of the file, skip four bytes for the
		// size, write the type and body, then seek back and write the end minus the start. Each
		// writer starts from file.length() and not from the file pointer, because the previous
		// size patch leaves the pointer just after that size field.
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("mvhd");
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		file.writeInt(0); // creation_time
		file.writeInt(0); // modification_time
		file.writeInt(1000); // timescale: 1000 == milliseconds
		file.writeInt(state.duration); // duration: milliseconds
		file.writeInt(0x10000); // rate: 1.0
		file.writeShort(0x100); // volume: 1.0
		file.writeShort(0); // reserved

		file.writeShort(0); // reserved
		file.writeShort(0); // reserved

		file.writeShort(0); // reserved
		file.writeShort(0); // reserved

		// matrix
		file.writeInt(0x10000);
		file.writeInt(0);
		file.writeInt(0);

		file.writeInt(0);
		file.writeInt(0x10000);
		file.writeInt(0);

		file.writeInt(0);
		file.writeInt(0);
		// 0x40000000 is 1.0 in 2.30 fixed point, which completes the identity matrix whose other
		// diagonal entries are 1.0 in 16.16.
		file.writeInt(0x40000000);

		file.writeInt(0); // pre_defined
		file.writeInt(0);
		file.writeInt(0);
		file.writeInt(0);
		file.writeInt(0);
		file.writeInt(0);

		file.writeInt(2); // next_track_ID

		// Update length
		file.seek(start);
		// The finished mvhd is 108 bytes: 8 for size and type, 4 for version and flags, 16 for the
		// times, timescale and duration, 4 for rate, 12 for volume and reserved fields, 36 for the
		// matrix, 24 for pre_defined and 4 for next_track_ID.
		file.writeInt((int) file.length() - start);
	}

	private void writeTrack() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("trak");

		// The children are appended after the trak header, so the trak size patched below covers
		// tkhd and the whole mdia subtree.
		writeTrackHeader();
		writeMedia();

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeTrackHeader() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("tkhd");
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0x0F); // track_enabled | track_in_movie | track_in_preview | track_size_is_aspect_ratio

		file.writeInt(0); // creation_time
		file.writeInt(0); // modification_time
		file.writeInt(1); // track_id
		file.writeInt(0); // reserved
		file.writeInt(state.duration); // duration milliseconds

		file.writeLong(0); // reserved

		file.writeShort(0); // layer
		file.writeShort(0); // alternate_group
		file.writeShort(0); // volume
		file.writeShort(0); // reserved

		// matrix
		file.writeInt(0x10000);
		file.writeInt(0);
		file.writeInt(0);

		file.writeInt(0);
		file.writeInt(0x10000);
		file.writeInt(0);

		file.writeInt(0);
		file.writeInt(0);
		file.writeInt(0x40000000);

		// 16.16 fixed point, so a width of 1280 becomes 0x05000000. With the fields above, the box
		// totals 92 bytes.
		file.writeInt(state.width << 16); // width
		file.writeInt(state.height << 16); // height

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeMedia() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("mdia");

		writeMediaHeader();
		writeHandler();
		writeMediaInfo();

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeMediaHeader() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("mdhd");
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		file.writeInt(0); // creation_time
		file.writeInt(0); // modification_time
		file.writeInt(1000); // timescale: 1000 == milliseconds
		file.writeInt(state.duration); // duration in milliseconds
		file.writeShort(0); // language
		file.writeShort(0); // pre_defined

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeHandler() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("hdlr");
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		file.writeInt(0); // pre_defined
		file.writeBytes("vide"); // handler_type: 'vide' = 0x76696465

		file.writeInt(0); // reserved
		file.writeInt(0); // reserved
		file.writeInt(0); // reserved

		file.writeBytes("VideoHandler"); // name

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeMediaInfo() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("minf");

		writeVideoMediaHeader();
		writeDataInfo();
		writeSampleTable();

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeVideoMediaHeader() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("vmhd");
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(1); // always 1

		file.writeShort(0); // graphics_mode
		file.writeShort(0); // opcolorR
		file.writeShort(0); // opcolorG
		file.writeShort(0); // opcolorB

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeDataInfo() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("dinf");

		// dref is nested inside dinf, so its size is patched first and the dinf size afterwards,
		// once the end of the file includes dref.
		final int dref = (int) file.length();
		file.seek(dref + 4);
		file.writeBytes("dref");
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		file.writeInt(1); // entry_count
		// The single entry is 12 bytes: its size, the 'url ' type and version/flags. Flag 1 marks
		// the media data as being in this same file, so no URL string follows.
		file.writeInt(12); // entry size
		file.writeBytes("url "); // type 'url ' = 0x75726C20
		file.writeByte(0);
		file.writeByte(0);
		file.writeByte(0);
		file.writeByte(1);

		// Update length
		file.seek(dref);
		file.writeInt((int) file.length() - dref);

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeSampleTable() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("stbl"); // sample table

		writeSampleDescription();
		writeTimeToSample();
		writeSyncSamples();
		writeSampleToChunk();
		writeSampleSizes();
		writeChunkOffsets();

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeSampleDescription() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("stsd"); // sample description
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		file.writeInt(1); // entry_count

		// avc1 sits inside stsd and wraps avcC, so three sizes stay open and are patched innermost
		// first below.
		final int avc1 = (int) file.length();
		file.seek(avc1 + 4);
		file.writeBytes("avc1");
		file.writeShort(0); // reserved
		file.writeShort(0); // reserved
		file.writeShort(0); // reserved
		file.writeShort(1); // data_reference_index
		file.writeShort(0); // reserved
		file.writeShort(0); // reserved
		file.writeInt(0); // reserved
		file.writeInt(0); // reserved
		file.writeInt(0); // reserved
		file.writeShort(state.width); // width
		file.writeShort(state.height); // height
		file.writeInt(0x00480000); // horiz_resolution
		file.writeInt(0x00480000); // vert_resolution
		file.writeInt(0); // data_size
		file.writeShort(1); // frame_count
		file.writeLong(0); // compressor_name
		file.writeLong(0); // compressor_name
		file.writeLong(0); // compressor_name
		file.writeLong(0); // compressor_name
		file.writeShort(24); // depth
		file.writeShort(0xFFFF); // pre_defined

		final int avcC = (int) file.length();
		file.seek(avcC + 4);
		file.writeBytes("avcC");
		file.writeByte(1); // configuration_version
		// Bytes 1 to 3 of sps follow its one-byte NAL header, so sps must include that header and
		// hold at least four bytes.
		file.writeByte(state.sps[1]); // profile_indication
		file.writeByte(state.sps[2]); // profile_compatibility
		file.writeByte(state.sps[3]); // level_indication
		// 0xFF sets lengthSizeMinusOne to 3, which declares the 4-byte length prefixes that
		// writeNalLength writes. 0xE1 that follows declares one SPS.
		file.writeByte(0xFF);
		file.writeByte(0xE1);
		file.writeShort(state.sps.length);
		file.write(state.sps);
		file.writeByte(1);
		file.writeShort(state.pps.length);
		file.write(state.pps);

		// Update length
		file.seek(avcC);
		file.writeInt((int) file.length() - avcC);

		// Update length
		file.seek(avc1);
		file.writeInt((int) file.length() - avc1);

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeTimeToSample() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("stts"); // time to sample
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		// One entry per sample, each with count 1 and its own delta, so deltas 33 and 34 give the
		// entries (1,33) and (1,34).
		file.writeInt(state.sampleCount); // count
		for (int i = 0; i < state.sampleCount && i < sampleDeltas.length; i++) {
			file.writeInt(1); // sample_count
			file.writeInt(sampleDeltas[i]); // sample_delta
		}

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeSyncSamples() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("stss"); // sync samples
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		file.writeInt(state.syncSampleCount); // count
		for (int i = 0; i < state.syncSampleCount && i < syncSampleNumbers.length; i++) {
			file.writeInt(syncSampleNumbers[i]); // sample_number
		}

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeSampleToChunk() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("stsc"); // sample to chunk
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		// Each chunk holds one sample, so there is one entry per chunk numbered from 1, all using
		// sample description 1.
		file.writeInt(state.sampleCount); // count
		for (int i = 1; i <= state.sampleCount && i < sampleSizes.length; i++) {
			file.writeInt(i); // first_chunk
			file.writeInt(1); // samples_per_chunk
			file.writeInt(1); // sample description index
		}

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeSampleSizes() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("stsz"); // sample sizes
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		// A sample_size of 0 means each sample's size is listed separately below.
		file.writeInt(0); // sample_size
		file.writeInt(state.sampleCount); // count
		for (int i = 0; i < state.sampleCount && i < sampleSizes.length; i++) {
			file.writeInt(sampleSizes[i]);
		}

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	private void writeChunkOffsets() throws IOException {
		final int start = (int) file.length();
		file.seek(start + 4);
		file.writeBytes("stco"); // chunk offset
		file.writeByte(0); // version
		file.writeByte(0); // flags
		file.writeByte(0);
		file.writeByte(0);

		// The 32-bit offsets were taken from file.length() as each chunk started, one per sample
		// because each chunk holds a single sample.
		file.writeInt(state.sampleCount); // count
		for (int i = 0; i < state.sampleCount && i < sampleSizes.length; i++) {
			file.writeInt(chunkOffsets[i]);
		}

		// Update length
		file.seek(start);
		file.writeInt((int) file.length() - start);
	}

	/**
	 * Records the current chunkCount. When called before that sample's startChunk, this equals the
	 * sample's 1-based number, for example 1 for the first sample because chunkCount starts at 1.
	 * The first call also sets started.
	 */
	public void markSyncSample() {
		if (state.syncSampleCount < 35999) {
			syncSampleNumbers[state.syncSampleCount++] = state.chunkCount;
			started = true;
		}
	}

	public void addSample(final int sampleDelta) {
		if (!started)
			return;

		// Deltas are in milliseconds because the headers use a timescale of 1000, and their sum
		// becomes the written duration. Advancing sampleCount here closes the sample whose offset
		// and size were just stored.
		if (state.sampleCount < 35999) {
			sampleDeltas[state.sampleCount++] = sampleDelta;
			state.duration += sampleDelta;
		}
	}

	public void startChunk() {
		if (file != null && started) {
			try {
				state.chunkCount++;
				// Indexed by sampleCount before addSample advances it, so the offset belongs to
				// the sample about to be written.
				chunkOffsets[state.sampleCount] = (int) file.length();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void writeNalLength(final int length) {
		if (file != null && started) {
			try {
				// The stored size adds the 4-byte prefix itself, so a 1000-byte NAL unit is
				// recorded as 1004. The prefix goes wherever the file pointer currently is.
				sampleSizes[state.sampleCount] = length + 4;
				file.writeInt(length);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends mvhd and then trak after the sample data. Call it after the last addSample, because
	 * the tables and duration are read only here.
	 */
	public void finish() throws IOException {
		if (file != null) {
			writeMovieHeader();
			writeTrack();
		}
	}
}
