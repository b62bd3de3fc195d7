/*
 * Plays one raw sound on the calling thread: create, start, sleep two seconds, release, so longer
 * sounds are cut off; a null player means nothing plays.
 */
package com.belnonix.client;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.belnonix.smarthome.MainApplication;

class SoundPlayTask implements Runnable {

	private final int soundResId;

	SoundPlayTask(int soundResId) {
		this.soundResId = soundResId;
	}

	@Override
	public void run() {
		MediaPlayer player = MediaPlayer.create(
				MainApplication.getAppContext(), soundResId);
		if (player != null) {
			player.start();
			SystemClock.sleep(2000);
			player.release();
		}
	}

}
