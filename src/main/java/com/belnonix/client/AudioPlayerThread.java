/*
 * Plays a session's audio. run connects a local socket to the name that StreamSession's audio
 * server socket uses, reads raw bytes from it and writes them to an AudioTrack that is already
 * playing, while AudioSenderThread feeds the other end.
 */
package com.belnonix.client;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads audio data from the local audio socket and plays it.
 */
class AudioPlayerThread extends Thread {

    final StreamSession session;

    /** Use for playing audio data. */
    private final AudioTrack audioTrack;

    /** The socket the audio data is read from. */
    private LocalSocket socket = null;

    public AudioPlayerThread(StreamSession session) {
        super();
        this.session = session;
        // Mono 8-bit PCM at the session's sample rate, with a buffer eight times the platform
        // minimum; play() starts here so streamed writes are heard as soon as they arrive.
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC
                , session.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT
                , AudioTrack.getMinBufferSize(session.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT) * 8
                , AudioTrack.MODE_STREAM);
        this.audioTrack.play();
    }

    public void stopPlaying() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The socket is closed first to free a blocked read, and join waits for run to end, so the
        // track is stopped and released only after its last write.
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioTrack.stop();
        audioTrack.release();
    }

    @Override
    public void run() {
        try {
            socket = new LocalSocket();
            socket.connect(new LocalSocketAddress("com.belnonix.client-" + session.sessionId));
            // The 100 ms timeout keeps each read from blocking for long, so the loop regularly
            // rechecks the interrupt flag and session.stopped; a failed read is printed and the
            // loop carries on.
            socket.setSoTimeout(100);
            socket.setReceiveBufferSize(100000);
            final InputStream inputStream = socket.getInputStream();
            final byte[] buffer = new byte[1024];
            while (!Thread.interrupted()) {
                if (session.stopped)
                    break;

                try {
                    int len = inputStream.read(buffer);
                    if (len > 0) {
                        audioTrack.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            session.stopped = true;
        }
    }
}
