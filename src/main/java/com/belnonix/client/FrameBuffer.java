package com.belnonix.client;

/**
 * One frame slot of the frame queue.
 */
class FrameBuffer
{
    /**
     * 时间戳
     */
    long timestamp;

    /**
     * 数据长度
     */
    int length;

    /**
     * 数据缓存区
     */
    byte[] payload;

    /**
     * 帧头
     */
    byte[] header;

    /**
     * 帧序号，用于排序
     */
    int[] sequenceNumber;

    final FrameQueue owner;

    /**
     * The arrays stay null here. FrameQueue.allocateFrame sizes them and marks the slot free.
     */
    FrameBuffer(FrameQueue owner)
    {
        this.owner = owner;
    }
}
