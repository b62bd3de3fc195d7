/*
 * Passes one received video frame at a time to the MediaCodec decoder and, while recording is on,
 * to an MP4 file. Each frame arrives through fields of StreamSession: videoReady marks a frame
 * waiting in videoBuffer with its length, timestamp, sequence number and key-frame flag, and the
 * loop clears the flag when it is done. A sequence gap makes the loop discard frames until the
 * next key frame. rotateFile opens, finishes and reopens recording files at key frames. Each pass
 * ends with frameQueue.sendOldestVideo, and the loop stops when interrupted or when the session is
 * stopped.
 */
package com.belnonix.client;

import android.media.MediaCodec;
import android.os.SystemClock;

import com.belnonix.smarthome.R;

import java.nio.Buffer;

/**
 * Thread to feed received video frames to the hardware decoder and, while
 * recording, to the MP4 file.
 * 将接收到的视频帧送入硬件解码器（录制时同时写入MP4文件）的线程。
 */
class DecoderFeedThread extends Thread {
	/** Reference to the recorder with input and output variables **/
	final StreamSession recorder;

	/** Start of the current recording file, and the frames and bytes sent to the decoder. */
	private long recordStartMs;
	/**
	 * sentFrames counts every frame that passed the key-frame gate. Both counters are cumulative
	 * and are reported through onStreamEvent every 5 s.
	 */
	private int sentFrames, sentBytes;

	/**
	 * Class constructor.
	 * 
	 * @param recorder
	 *            The recorder.
	 */
	DecoderFeedThread(final StreamSession recorder) {
		this.recorder = recorder;
	}

	/**
	 * Creates a new output recording when required.
	 * @param time The time.
	 */
	private void rotateFile(final long time) {
		// 录制文件的时间超过600000(10分钟)则新创建一个文件
		if (recorder.saveToFile && time - recordStartMs > 600000L) {
			// saveToFile is cleared before finishing so a failed finish never leaves the old writer
			// in use. On failure, recording stops and no new file is opened.
			recorder.saveToFile = false;
			// For a file opened at uptime 1,000 ms, the first key frame after 601,000 ms reaches
			// this point.
			if (!RecordingStorage.finishRecording(recorder.mp4Writer, recorder.recordFile)) {
				recorder.activity.runOnUiThread(() -> recorder.activity.setLocalRecording(false));
				recorder.activity.showToast(R.string.save_file_error);
				return;
			}
		}

		// This runs on the first key frame of a recording and after a rotation. Only key frames
		// call rotateFile, so every file starts with a decodable frame.
		if (!recorder.saveToFile) {
			recorder.recordFile = RecordingStorage.createRecordingFile();
			// With no file, saveToFile stays false and frames are not written; if recording is
			// still on, the next key frame tries again.
			if (recorder.recordFile == null) {			
				recorder.activity.runOnUiThread(() -> recorder.activity.setLocalRecording(false));
				recorder.activity.showToast(R.string.save_file_error);
			} else {
				recorder.saveToFile = true;
				recordStartMs = time;
				// The size and parameter sets are read at this moment, so values that
				// StreamSession sets later do not reach this file.
				recorder.mp4Writer = new Mp4Writer(recorder.recordFile, recorder.width, recorder.height, recorder.sps, recorder.pps);
			}
		}
	}

	/**
	 * Thread cleanup code.
	 * 线程清理代码
	 */
	public void stopAndJoin() {
		// If the caller is interrupted while waiting, the trace is printed and the method returns
		// before the loop has ended.
		interrupt();
		try {
			join();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// 上次清理AV缓存或收到帧的时间
		long start = SystemClock.uptimeMillis();
		// Long.MIN_VALUE means no frame has been sent yet. The first sent frame is given a 100 ms
		// delta below.
		long lastSentTime = Long.MIN_VALUE;
		// droppedFrames counts missing sequence numbers, and discardedFrames counts frames skipped
		// while waiting for a key frame; neither is ever reset.
		int droppedFrames = 0;
		int discardedFrames = 0;
		// Starting true makes both decoding and recording begin on a key frame.
		boolean needsKeyFrame = true;
		// The value -1 makes sequence 0 consecutive. A first frame with any other number still
		// forces the key-frame wait, but adds nothing to droppedFrames because lastSeqNumber is
		// below 0.
		int lastSeqNumber = -1;
		long lastStatsTime = start;
		while (!Thread.interrupted() && !recorder.stopped) {
			final long now = SystemClock.uptimeMillis();

			// Clean the AV buffer when no frame has arrived for 5 seconds
			// 5秒内未收到帧时清理AV缓存
			if (now - start > 5000L) {
				TutkSession.cleanAvBuffer();
				start = now;
			}

			// Report statistics every 5 seconds
			// 每5秒报告状态
			if (now - lastStatsTime >= 5000L) {
				recorder.activity.onStreamEvent(sentFrames, sentBytes,
						droppedFrames, discardedFrames);
				lastStatsTime = now;
			}

			if (recorder.videoReady) {
				// This is set for every ready frame, including frames that are then discarded.
				recorder.dataSent = true;

				// 序列号不连续时计算droppedFrames
				if (recorder.videoSequence != lastSeqNumber + 1) {
					// count the missing sequence numbers
					// 统计缺失的序列号
					droppedFrames += recorder.videoSequence > lastSeqNumber + 1 && lastSeqNumber >= 0 ? recorder.videoSequence - (lastSeqNumber + 1) : 0;

					// A gap (last 4, now 7 counts 2 dropped) or a sequence that goes back means
					// reference frames are missing. Frames are discarded until the next key frame.
					needsKeyFrame = true;
				}

				lastSeqNumber = recorder.videoSequence;

				// 丢弃旧的不能解码的帧
				if (needsKeyFrame && !recorder.keyFrame) {
					discardedFrames++;
				} else {
					needsKeyFrame = false;

					if (lastSentTime == Long.MIN_VALUE)
						lastSentTime = recorder.videoTimestamp - 100L;

					// 输出录制文件
					if (recorder.recording) {
						if (recorder.keyFrame) {
							// Rotation is checked only on key frames, so a new file never starts
							// mid-GOP.
							rotateFile(now);
						}

						if (recorder.saveToFile) {
							// The sync sample must be marked before startChunk, writeNalLength and
							// addSample. Mp4Writer ignores all of them until its first sync
							// sample.
							if (recorder.keyFrame) // start new sync sample
								recorder.mp4Writer.markSyncSample();

							recorder.mp4Writer.startChunk();
							// The 4-byte length prefix goes before the frame bytes. The sample
							// size recorded by Mp4Writer includes it.
							recorder.mp4Writer.writeNalLength(recorder.videoLength);
							// The delta is the time since the previous sent frame, in the units of
							// videoTimestamp, narrowed to int.
							recorder.mp4Writer.addSample((int) (recorder.videoTimestamp - lastSentTime));
							RecordingStorage.writeChunk(recorder.recordFile, recorder.videoBuffer, 0, recorder.videoLength);
						}
					} else if (recorder.saveToFile) {
						// Recording was switched off, so the file is finished on the next frame
						// that reaches this point.
						recorder.saveToFile = false;
						// Unlike a failed rotation, this only shows the toast, because recording
						// is already off.
						if (!RecordingStorage.finishRecording(recorder.mp4Writer, recorder.recordFile)) {
							recorder.activity.showToast(R.string.save_file_error);
						}
					}

					// 将数据传递给解码器
					try {
						// If no input buffer frees up in time, this frame never reaches the
						// decoder but is still counted as sent.
						final int index = recorder.decoder.dequeueInputBuffer(100000L);	// 超时等待的微秒数
						if (index >= 0) {
							((Buffer) recorder.inputBuffers[index]).clear();
							// HEADER_BYTES is prepended to every frame, and the queued size
							// includes it.
							recorder.inputBuffers[index].put(StreamSession.HEADER_BYTES);
							recorder.inputBuffers[index].put(recorder.videoBuffer, 0, recorder.videoLength);
							recorder.decoder.queueInputBuffer(index, 0, StreamSession.HEADER_BYTES.length + recorder.videoLength, recorder.videoTimestamp, recorder.keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}

					sentFrames++;
					lastSentTime = recorder.videoTimestamp;
				}

				// Clearing the flag frees the slot for the next frame; discarded frames are
				// released the same way.
				recorder.videoReady = false;
				// Reset on every received frame, so the AV buffer is only cleaned after 5 s with
				// no frames.
				start = now;
			}

			// This runs on every pass, including passes where no frame was ready.
			recorder.frameQueue.sendOldestVideo();
		}
	}
}
