package com.renveren.mobilemapper300;

/**
 *
 * RTCMv3 message decoding interface
 */
public interface MessageDecoder {
    /**
     * Interface fields are implicitly public static final, so every implementing decoder logs
     * under this tag.
     */
    String TAG = "MM300. Rtcm. Decoder";

    /**
     * Write a part of a message to the decoder.
     *
     * @param message array containing bytes
     * @param size number of bytes to write
     */
    void write(byte[] message, int size);

    /**
     * Reads a message from the decoder.
     *
     * @param message array for storing the message
     * @param size size of the array
     * @return length of the message
     */
    int getMessage(byte[] message, int size);
}
