package com.belnonix.client;

import android.os.SystemClock;

/**
 * Thread to control decoder output timing to match the encoded time and latency.
 */
class OutputPacingThread extends Thread {
	/** Reference to the recorder with input and output variables **/
	final StreamSession recorder;

	/**
	 * Class constructor.
	 * @param recorder The recorder.
	 */
	OutputPacingThread(final StreamSession recorder) {
		this.recorder = recorder;
	}

	/**
	 * Thread cleanup code.
	 * 线程清理代码
	 */
	public void stopAndJoin() {
		interrupt();
		try {
			join();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		long playbackClock = 0L;
		long lastDisplayed = 0L;
		// Long.MAX_VALUE makes the first difference negative, and it is clamped to 0.
		long lastSentTimestamp = Long.MAX_VALUE;
		while (!Thread.interrupted() && !recorder.stopped) {
			try {
				//获取解码后的output_buffer
				final int index = recorder.decoder.dequeueOutputBuffer(recorder.bufferInfo, 100000L);
				if (index >= 0) {
					final long now = SystemClock.uptimeMillis();

					// 时差
					final long timeDif = Math.max(recorder.bufferInfo.presentationTimeUs - lastSentTimestamp, 0L);

					// 比对时间
					if (playbackClock == 0L)
						playbackClock = now;
					else
						playbackClock += timeDif;

					// When the playback clock drifts more than latencyMs from uptime in either
					// direction, pacing restarts. This frame is rendered without waiting.
					if (playbackClock > now + recorder.latencyMs || playbackClock < now - recorder.latencyMs) {
						playbackClock = 0L;
						lastDisplayed = 0L;
						lastSentTimestamp = Long.MAX_VALUE;
					} else {
						// 已经显示过帧时，休眠以保持帧间隔
						if (lastDisplayed != 0L) {
							// This waits until timeDif after the last displayed frame. Example:
							// last shown at 1000, timeDif 40, now 1020 gives a 20 sleep.
							final long sleepTime = lastDisplayed + timeDif - now;
							if (sleepTime > 0) {
								SystemClock.sleep(sleepTime);
							}
						}

						lastDisplayed = SystemClock.uptimeMillis();
						// This is only updated on the paced path; after a reset the next
						// difference clamps to 0 again.
						lastSentTimestamp = recorder.bufferInfo.presentationTimeUs;
					}

					// 渲染到解码器画面
					recorder.decoder.releaseOutputBuffer(index, true);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
