/*
 * Fixed-size ring buffer of bytes whose writes overwrite the oldest data once it is full. mHead is
 * the index of the oldest byte and mCount the number stored, so the next free slot is (mHead +
 * mCount) % mSize. write() splits data at the array end, and append() advances mHead when old
 * bytes are overwritten. Reads copy from mHead forward, wrapping the same way, and throw
 * BufferUnderflowException when the buffer is empty.
 */
package com.renveren.mobilemapper300;

import java.nio.BufferUnderflowException;

public class CircularBuffer {

    private byte[] mBuffer;
    /**
     * The constructor overwrites this, so the 2048 value never applies.
     */
    private int mSize = 2048;

    private int mHead;
    private int mCount;

    public CircularBuffer(int size)
    {
        mBuffer = new byte[size];
        mSize = size;

        mHead = 0;
        mCount = 0;
    }

    /**
     * Precondition: the chunk fits between the computed index and the array end, which write()
     * ensures by splitting.
     */
    private void append(byte[] data, int dataOffset, int dataSize)
    {
        int index = (mHead + mCount) % mSize;
        System.arraycopy(data, dataOffset, mBuffer, index, dataSize);

        //Если буфер полностью заполнен,
        //то начинаем считать с начала, сдвигая offset
        if (mCount + dataSize > mSize)
        {
            mHead = (mHead + mCount + dataSize - mSize) % mSize;
            mCount = mSize;
        } else
            mCount = mCount + dataSize;
    }

    public void write(byte[] data, int dataSize)
    {
        //Если размер массива больше размера буфера
        if (dataSize > mSize)
        {
            return;
        }
        int index = (mHead + mCount) % mSize;
        if (index + dataSize <= mSize)
        {
            append(data, 0, dataSize);
        } else
        {
            // First fills to the array end, then continues from slot 0.
            int toRead = mSize - index;
            append(data, 0, toRead);
            append(data, toRead, dataSize - toRead);
        }
    }

    public int read(byte[] data, int dataSize) throws BufferUnderflowException
    {
        // read is peek plus consuming the copied bytes, so both return the same count.
        int toRead = peek(data, dataSize);
        mCount -= toRead;
        mHead = (mHead + toRead) % mSize;
        return toRead;
    }

    public int peek(byte[] data, int dataSize) throws BufferUnderflowException
    {
        // An empty buffer throws instead of returning 0. data must hold at least min(dataSize,
        // mCount) bytes.
        if (mCount == 0)
        {
            throw new BufferUnderflowException();
        }
        int toRead = Math.min(dataSize, mCount);
        if (mHead + toRead <= mSize)
        {
            System.arraycopy(mBuffer, mHead, data, 0, toRead);
        } else
        {
            // Wrapped case: n bytes are copied from head to the array end, then the rest from slot
            // 0.
            int n = mSize - mHead;
            System.arraycopy(mBuffer, (int) mHead, data, 0, n);
            System.arraycopy(mBuffer, 0, data, n, toRead - n);
        }
        return toRead;
    }

    public byte peekByte() throws BufferUnderflowException {
        if (mCount == 0) {
            throw new BufferUnderflowException();
        } else return (byte)mBuffer[mHead];
    }

    public byte readByte() throws BufferUnderflowException {
        byte data = peekByte();
        // head wraps to 0 after the last slot.
        mHead = (mHead+1) % mSize;
        --mCount;
        return data;
    }

    /**
     * Returns the number of stored bytes, not the capacity.
     */
    public int getSize() {
        return mCount;
    }
}
