/*
 * Holds the counters and codec settings that one Mp4Writer updates while recording and reads when
 * it writes its boxes.
 */
package com.belnonix.client;

class Mp4WriterState {
	final Mp4Writer muxer;
	int duration;
	int width;
	int height;
	int sampleCount;
	int syncSampleCount;
	int chunkCount;
	byte[] sps;
	byte[] pps;

	Mp4WriterState(final Mp4Writer muxer) {
		this.muxer = muxer;
		this.duration = 0;
		this.width = 0;
		this.height = 0;
		this.sampleCount = 0;
		this.syncSampleCount = 0;
		this.chunkCount = 1;
		this.sps = new byte[0];
		this.pps = new byte[0];
	}
}
