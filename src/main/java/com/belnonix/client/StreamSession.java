package com.belnonix.client;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.LocalServerSocket;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import com.belnonix.smarthome.MonitorActivity;
import com.belnonix.smarthome.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Decodes and plays the video and audio of one stream.
 */
public class StreamSession
{
    /**
     * Starts with '0x00 0x00 0x00 0x01', just like h.264 '00 00 00 01'.
     */
    static final byte[] HEADER_BYTES = {0, 0, 0, 1};

    final MonitorActivity activity;

    /**
     * For decoder target surface.
     */
    private final TextureView view;

    /** The decoder's output surface over the view, released with the decoder. */
    private Surface surface = null;

    /**
     * Decoder
     */
    MediaCodec decoder;

    /**
     * Whether or not that this session has video.
     */
    final boolean hasVideo;

    final boolean hasAudio;

    /**
     * Video width for assigning to Decoder.
     */
    final int width;

    /**
     * Video height for assigning to Decoder.
     */
    final int height;

    /**
     * Sequence Parameter Set for assigning to Decoder.
     */
    final byte[] sps;

    /**
     * Picture Parameter Set for assigning to Decoder.
     */
    final byte[] pps;

    /**
     * Sample rate for AudioTrack object.
     */
    final int sampleRate;

    /** Allowed drift of the output pacing clock, in milliseconds. */
    final int latencyMs;

    final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /** Buffer for holding video data taken from the frame queue. */
    final byte[] videoBuffer = new byte[600000];

    /** Buffer for holding audio data taken from the frame queue.  */
    final byte[] audioBuffer = new byte[1000];

    /** Holds received video and audio frames. */
    FrameQueue frameQueue = null;

    private DecoderFeedThread decoderFeedThread = null;

    private OutputPacingThread outputPacingThread = null;

    /** Sends audio data to the local audio socket. */
    private AudioSenderThread audioSenderThread = null;

    /** Reads audio data from the local audio socket and plays it. */
    private AudioPlayerThread audioPlayerThread = null;

    // LocalServerSocket for streaming audio data.
    LocalServerSocket audioServerSocket = null;

    Mp4Writer mp4Writer = null;

    /**
     * File for Mp4Writer.
     */
    RandomAccessFile recordFile = null;

    /**
     * codecConfig is the concatenation of:
     * 1. header bytes (HEADER_BYTES)
     * 2. SPS, 3. header bytes
     * 4. PPS, 5. header bytes
     */
    private byte[] codecConfig;

    /**
     * Intermediate variable for input buffer in methods.
     */
    ByteBuffer[] inputBuffers = null;

    /**
     * Suffix of the local audio socket name.
     */
    int sessionId = 0;

    /**
     * How many bytes audio data in 'audioBuffer', for writing to AudioSocket.
     */
    int audioLength = 0;

    /**
     * How many bytes video data in 'videoBuffer'.
     */
    int videoLength = 0;

    long videoTimestamp = 0L;
    int videoSequence = 0;

    int reserved = 0;
    int audioSentCount = 0;
    long lastTimestamp = 0L;

    /**
     * 是否保存视频
     */
    boolean saveToFile = false;

    /**
     * 数据帧是否可用
     * <p>
     * Set by FrameQueue when video data is ready to read.
     */
    boolean videoReady = false;

    /**
     * 音频数据是否可用
     * <p>
     * Set by FrameQueue when audio data is ready to read.
     */
    boolean audioReady = false;

    /**
     * Whether or not the latest video data starts with a key frame.
     */
    boolean keyFrame = false;

    /**
     * Set once audio data has been written to the audio socket or a video frame has reached the decoder.
     */
    boolean dataSent = false;

    /**
     * Whether or not that this session was stopped.
     */
    boolean stopped = false;

    /**
     * 是否正在录制视频
     */
    boolean recording = false;

    /**
     * Order matters. The decoder comes first, then the audio socket, then the frame queue (which
     * starts its reader threads at once), then the consumer threads that read from it.
     */
    public StreamSession(MonitorActivity activity, TextureView view, boolean hasVideo, boolean hasAudio, int width, int height, byte[] sps, byte[] pps, int sampleRate, int latencyMs) throws ClientException
    {
        super();
        this.activity = activity;
        this.view = view;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        this.width = width;
        this.height = height;
        this.sps = sps;
        this.pps = pps;
        this.sampleRate = sampleRate;
        this.latencyMs = latencyMs;

        // sps and pps are read below even without video, so they must never be null. Empty arrays
        // pass only when hasVideo is false.
        if ((hasVideo && (width == 0 || height == 0 || sps.length == 0 || pps.length == 0)) || (hasAudio && sampleRate == 0))
            throw new ClientException("Invalid Parameters!");

        if (hasVideo) {
            initDecoder();
        }

        if (hasAudio) {
            try {
                // The id gives each session a distinct socket name. AudioPlayerThread connects
                // with the same name.
                sessionId = this.activity.nextId();
                audioServerSocket = new LocalServerSocket("com.belnonix.client-" + sessionId);
            } catch (IOException e) {
                // The decoder may already be running, so it is released before failing.
                releaseDecoder();
                throw new ClientException("Audio Init Failed!");
            }
        }

        frameQueue = new FrameQueue(this);

        // Layout is start code, SPS, start code, PPS, start code. For example, with a 10-byte SPS
        // and a 4-byte PPS: length 12 + 14 = 26, SPS at 4, second code at 14, PPS at 18, last code
        // at 22.
        codecConfig = new byte[HEADER_BYTES.length * 3 + sps.length + pps.length];
        System.arraycopy(HEADER_BYTES, 0, codecConfig, 0, HEADER_BYTES.length);
        System.arraycopy(sps, 0, codecConfig, HEADER_BYTES.length, sps.length);
        System.arraycopy(HEADER_BYTES, 0, codecConfig, HEADER_BYTES.length + sps.length, HEADER_BYTES.length);
        System.arraycopy(pps, 0, codecConfig, HEADER_BYTES.length * 2 + sps.length, pps.length);
        System.arraycopy(HEADER_BYTES, 0, codecConfig, HEADER_BYTES.length * 2 + sps.length + pps.length, HEADER_BYTES.length);

        if (hasVideo) {
            // Started only after frameQueue exists, since these threads read from it.
            decoderFeedThread = new DecoderFeedThread(this);
            decoderFeedThread.start();
            outputPacingThread = new OutputPacingThread(this);
            outputPacingThread.start();
        }

        if (hasAudio) {
            audioSenderThread = new AudioSenderThread(this);
            audioSenderThread.start();
            audioPlayerThread = new AudioPlayerThread(this);
            audioPlayerThread.start();
        }

    }

    /**
     * Polls every 100 ms for the TextureView surface and gives up after about 2 s. Once the
     * surface is available, there is exactly one attempt.
     */
    private void initDecoder() throws ClientException {
        final long begin = SystemClock.uptimeMillis();

        while (true) {
            if (view.isAvailable()) {
                try {
                    decoder = MediaCodec.createDecoderByType("video/avc");
                    final MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);

                    decoder.configure(mediaFormat, surface = new Surface(this.view.getSurfaceTexture()), null, 0);
                    decoder.start();
                    inputBuffers = decoder.getInputBuffers();

                    /*
                     * feed codec SPS/PPS while initializing
                     */
                    int inIndex = decoder.dequeueInputBuffer(100000L);
                    // Waits up to 100 ms (the timeout is in microseconds) per input buffer. A
                    // negative index falls through to the failure path.
                    if (inIndex >= 0) {
                        ((Buffer) inputBuffers[inIndex]).clear();
                        inputBuffers[inIndex].put(StreamSession.HEADER_BYTES);
                        inputBuffers[inIndex].put(sps);
                        // SPS and PPS are queued as separate codec-config buffers, each prefixed
                        // with the start code, both with presentation time 0.
                        decoder.queueInputBuffer(inIndex, 0, StreamSession.HEADER_BYTES.length + sps.length, 0L, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);

                        inIndex = decoder.dequeueInputBuffer(100000L);
                        if (inIndex >= 0) {
                            ((Buffer) inputBuffers[inIndex]).clear();
                            inputBuffers[inIndex].put(StreamSession.HEADER_BYTES);
                            inputBuffers[inIndex].put(pps);
                            decoder.queueInputBuffer(inIndex, 0, StreamSession.HEADER_BYTES.length + pps.length, 0L, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                            // The only normal exit from the loop: both config buffers were queued.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after any exception or when no input buffer came in time.
                releaseDecoder();
                throw new ClientException("Video Init Failed!");
            } else {
                SystemClock.sleep(100L);
            }
            // Only matters while the surface is unavailable, because the other branch always
            // breaks or throws.
            if (SystemClock.uptimeMillis() - begin > 2000L) {
                throw new ClientException("No Surface!");
            }
        }
    }

    /**
     * Does nothing without a decoder, so it may run again after a failed init or a stop. A failing
     * stop() still lets release() run.
     */
    private void releaseDecoder() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            decoder.release();
            decoder = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isDataSent() {
        return dataSent;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        if (audioServerSocket != null) {
            try {
                audioServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set before the joins, because every worker loop checks it.
        stopped = true;

        if (decoderFeedThread != null) {
            decoderFeedThread.stopAndJoin();
        }

        if (outputPacingThread != null) {
            outputPacingThread.stopAndJoin();
        }

        if (audioSenderThread != null) {
            audioSenderThread.stopSending();
        }

        if (audioPlayerThread != null) {
            audioPlayerThread.stopPlaying();
        }

        if (frameQueue != null) {
            frameQueue.stopThreads();
        }

        if (saveToFile && !RecordingStorage.finishRecording(this.mp4Writer, this.recordFile)) {
            activity.showToast(R.string.save_file_error);
        }

        // Released last, after the video threads have been joined.
        releaseDecoder();
    }

}
