/*
 * Reads audio from TutkSession into FrameBuffer slots taken from FrameQueue, one slot per read,
 * until the thread is interrupted or the queue's session is stopped. A read with a positive length
 * is handed to setAudioFrameHeader, and then a fresh slot is taken. A read that returns nothing
 * keeps the same slot for the next try, after a short sleep. stopReading interrupts and then waits
 * for the loop to end.
 */
package com.belnonix.client;

import android.os.SystemClock;

/**
 * Reads audio frames into the frame queue.
 */
class AudioReaderThread extends Thread
{
    /**
     * Shared with the rest of the stream code; its session field supplies the stopped flag checked
     * on each pass.
     */
    final FrameQueue frameQueue;

    AudioReaderThread(FrameQueue frameQueue)
    {
        super();
        this.frameQueue = frameQueue;
    }

    /**
     * The interrupt is seen only between reads, so a read in progress delays the join.
     */
    public void stopReading()
    {
        // If the calling thread is interrupted while it waits, the trace is printed and the method
        // returns before this thread has ended.
        interrupt();
        try
        {
            join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        // 持续读取音频帧，没有空闲帧时复用最新的帧
        FrameBuffer frame = this.frameQueue.takeFreeAudioFrame();
        while (!Thread.interrupted())
        {
            // The session flag is checked as well as the interrupt, so stopping the session ends
            // the loop without interrupting this thread.
            if (this.frameQueue.session.stopped)
                break;

            // A positive result is taken as the payload length; anything else means no data. The
            // call fills frame.sequenceNumber with the sequence number.
            final int len = TutkSession.readAudio(
                    frame.payload,
                    frame.payload.length,
                    frame.header,
                    frame.header.length,
                    frame.sequenceNumber);

            // 设置数据帧头
            if (len > 0)
            {
                // len is passed on, so the header describes only the bytes this read filled, not
                // the whole payload array.
                this.frameQueue.setAudioFrameHeader(frame, len);
                // The filled slot is marked first, so the next take does not return the same slot.
                frame = this.frameQueue.takeFreeAudioFrame();
            }
            else
            {
                // Backs off 50 ms when nothing was read.
                SystemClock.sleep(50L);
            }
        }

    }
}
