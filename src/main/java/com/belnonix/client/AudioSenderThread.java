/*
 * Waits for the audio player to connect to the session's audio server socket, then keeps writing
 * the session's pending audio bytes to it and asks the frame queue to load the next oldest audio
 * frame. If the accept or the socket setup fails, the session is marked stopped.
 */
package com.belnonix.client;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio data of a session to its local audio socket.
 */
class AudioSenderThread extends Thread {

    /** Use for sending audio data. */
    private LocalSocket socket = null;

    final StreamSession session;

    AudioSenderThread(StreamSession session) {
        super();
        this.session = session;
    }

    public void stopSending() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        interrupt();
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            this.socket = session.audioServerSocket.accept();
            this.socket.setSendBufferSize(100000);
            final OutputStream outputStream = this.socket.getOutputStream();
            while (!Thread.interrupted()) {
                if (session.stopped)
                    break;

                // audioReady is cleared only after the write, and sendOldestAudio below sets it
                // again when it copies a new frame into audioBuffer, so each loaded frame is
                // written once.
                if (session.audioReady) {
                    session.dataSent = true;

                    try {
                        outputStream.write(session.audioBuffer, 0, session.audioLength);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    ++session.audioSentCount;
                    session.audioReady = false;
                }

                session.frameQueue.sendOldestAudio();
            }
        } catch (IOException e) {
            session.stopped = true;
        }
    }
}
