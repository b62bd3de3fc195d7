/*
 * Keeps fixed pools of frame slots for a session, 30 for video and 100 for audio, each allocated
 * only when the session carries that kind of stream, and starts one reader thread per pool. A slot
 * is free while its timestamp is -1 and its length is 0. takeFreeVideoFrame and takeFreeAudioFrame
 * hand out a slot, and setVideoFrameHeader and setAudioFrameHeader mark it filled. sendOldestVideo
 * and sendOldestAudio copy the filled slot with the lowest sequence number into the session's
 * buffers, raise the matching ready flag and free the slot. stopThreads stops the readers.
 */
package com.belnonix.client;

/**
 * Pools the received video and audio frames of a session.
 */
class FrameQueue
{
    /**
     * The slot payload sizes, 600000 and 1000 bytes, match session.videoBuffer and
     * session.audioBuffer, so a full slot fits the session buffer.
     */
    private static final int VIDEO_QUEUE_CAPACITY = 30;
    private static final int AUDIO_QUEUE_CAPACITY = 100;

    final StreamSession session;

    private final FrameBuffer[] videoFrames;
    private final FrameBuffer[] audioFrames;

    private VideoReaderThread videoReader;
    private AudioReaderThread audioReader;

    public FrameQueue(StreamSession session)
    {
        super();
        this.session = session;
        videoFrames = new FrameBuffer[VIDEO_QUEUE_CAPACITY];
        audioFrames = new FrameBuffer[AUDIO_QUEUE_CAPACITY];

        videoReader = null;
        audioReader = null;

        // Without video this array keeps null entries, so the video methods below must only be
        // used when hasVideo is true.
        if (session.hasVideo)
        {
            for (int i = 0; i < VIDEO_QUEUE_CAPACITY; i++)
            {
                videoFrames[i] = new FrameBuffer(this);
                allocateFrame(videoFrames[i], 600000);
            }
        }

        if (session.hasAudio)
        {
            for (int i = 0; i < AUDIO_QUEUE_CAPACITY; i++)
            {
                audioFrames[i] = new FrameBuffer(this);
                allocateFrame(audioFrames[i], 1000);
            }
        }

        // The readers start only after every slot is allocated, so they never meet a null slot.
        if (session.hasVideo)
        {
            videoReader = new VideoReaderThread(this);
            videoReader.start();
        }
        if (session.hasAudio)
        {
            audioReader = new AudioReaderThread(this);
            audioReader.start();
        }
    }

    private void allocateFrame(FrameBuffer frame, int payloadSize)
    {
        frame.sequenceNumber = new int[1];
        frame.payload = new byte[payloadSize];
        frame.header = new byte[128];
        resetFrame(frame);
    }

    private void resetFrame(FrameBuffer frame)
    {
        frame.timestamp = -1L;
        frame.length = 0;
    }

    private void copyVideoFrame(FrameBuffer frame)
    {
        // The assignment inside the call stores the length in session.videoLength before the bytes
        // are copied.
        System.arraycopy(frame.payload, 0, session.videoBuffer, 0, session.videoLength = frame.length);
        // keyFrame depends on the first payload byte alone.
        session.keyFrame = (session.videoBuffer[0] == 0x65);
        session.videoTimestamp = frame.timestamp;
        // sequenceNumber[0] holds the frame sequence number used for ordering.
        session.videoSequence = frame.sequenceNumber[0];
        session.videoReady = true;
        resetFrame(frame);
    }

    final void setVideoFrameHeader(FrameBuffer frame, int videoLength)
    {
        try
        {
            // The first 20 header bytes are read as hexadecimal text, so "000000000000000003e8"
            // gives 1000. On a parse failure the exception is printed and timestamp and length
            // keep their old values, so a free slot stays free.
            frame.timestamp = Long.parseLong(new String(frame.header, 0, 20), 16);
            frame.length = videoLength;
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    private void copyAudioFrame(FrameBuffer frame)
    {
        System.arraycopy(frame.payload, 0, session.audioBuffer, 0, session.audioLength = frame.length);
        session.audioReady = true;
        resetFrame(frame);
    }

    final void setAudioFrameHeader(FrameBuffer frame, int audioLength)
    {
        try
        {
            frame.timestamp = Long.parseLong(new String(frame.header, 0, 20), 16);
            frame.length = audioLength;
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With no free slot, the newest filled slot is returned and will be overwritten, so on
     * overflow the latest frame is dropped and the older ones are kept.
     */
    final FrameBuffer takeFreeVideoFrame()
    {
        for (int i = 0; i < VIDEO_QUEUE_CAPACITY; i++)
        {
            if ((videoFrames[i].timestamp == -1L) && (videoFrames[i].length == 0))
            {
                return videoFrames[i];
            }
        }
        return videoFrames[newestVideoIndex()];
    }

    final FrameBuffer takeFreeAudioFrame()
    {
        for (int i = 0; i < AUDIO_QUEUE_CAPACITY; i++)
        {
            if ((audioFrames[i].timestamp == -1L) && (audioFrames[i].length == 0))
            {
                return audioFrames[i];
            }
        }
        return audioFrames[newestAudioIndex()];
    }

    /**
     * Returns -1 when no slot is filled. Ties go to the lower index, and sequence numbers are
     * compared as plain signed ints.
     */
    private int oldestVideoIndex()
    {
        int result = -1, lowestSequence = Integer.MAX_VALUE;
        for (int i = 0; i < VIDEO_QUEUE_CAPACITY; i++)
        {
            if ((videoFrames[i].timestamp != -1L) && (videoFrames[i].length != 0) && (videoFrames[i].sequenceNumber[0] < lowestSequence))
            {
                lowestSequence = videoFrames[i].sequenceNumber[0];
                result = i;
            }
        }
        return result;
    }

    /**
     * Returns 0 rather than -1 when nothing is filled; takeFreeVideoFrame calls it only when no
     * slot is free.
     */
    private int newestVideoIndex()
    {
        int i, result = 0, highestSequence = Integer.MIN_VALUE;
        for (i = 0; i < VIDEO_QUEUE_CAPACITY; i++)
        {
            if ((videoFrames[i].timestamp != -1L) && (videoFrames[i].length != 0) && (videoFrames[i].sequenceNumber[0] > highestSequence))
            {
                highestSequence = videoFrames[i].sequenceNumber[0];
                result = i;
            }
        }
        return result;
    }

    private int oldestAudioIndex()
    {
        int i, result = -1, lowestSequence = Integer.MAX_VALUE;
        for (i = 0; i < AUDIO_QUEUE_CAPACITY; i++)
        {
            if ((audioFrames[i].timestamp != -1L) && (audioFrames[i].length != 0) && (audioFrames[i].sequenceNumber[0] < lowestSequence))
            {
                lowestSequence = audioFrames[i].sequenceNumber[0];
                result = i;
            }
        }
        return result;
    }

    private int newestAudioIndex()
    {
        int i, result = 0, highestSequence = Integer.MIN_VALUE;
        for (i = 0; i < AUDIO_QUEUE_CAPACITY; i++)
        {
            if ((audioFrames[i].timestamp != -1L) && (audioFrames[i].length != 0) && (audioFrames[i].sequenceNumber[0] > highestSequence))
            {
                highestSequence = audioFrames[i].sequenceNumber[0];
                result = i;
            }
        }
        return result;
    }

    /**
     * Does nothing when no video slot is filled.
     */
    public void sendOldestVideo()
    {
        int sel = oldestVideoIndex();
        if (sel >= 0)
            copyVideoFrame(videoFrames[sel]);
    }

    public void sendOldestAudio()
    {
        int sel = oldestAudioIndex();
        if (sel >= 0)
            copyAudioFrame(audioFrames[sel]);
    }

    public void stopThreads()
    {
        if (videoReader != null)
            videoReader.stopReading();
        if (audioReader != null)
            audioReader.stopReading();
    }
}
