/*
 * Buffers bytes written through the OutputStream interface and sends them as UDP datagrams to port
 * 46434 on 127.0.0.1. open must succeed first: before that, and after close, writes are silently
 * dropped. A full 1024-byte buffer is sent at once from write, while flush and close send any
 * partial tail; write, flush and close hold the instance lock.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class RawDataUdpSocket extends OutputStream {
	private static final int LENGTH_BUFFER = 1024;
	private static final String TAG = "RawDataUdpSocket";

	private byte[] mBuffer = new byte[LENGTH_BUFFER];
	Correction mRtcm3 = null;
	private int mCountBytes = 0;
	private DatagramSocket mDatagramSocket;
	private InetAddress mInetAddress;

	private String INET_ADDRESS = "127.0.0.1";
	private final int SERVER_PORT = 46434;

	/**
	 * Repeated calls return true at once while a socket exists. A failure to resolve the address
	 * or create the socket returns false and leaves mDatagramSocket null, so writes stay ignored.
	 */
	public boolean open() {
		Log.d(TAG, "Open");

		synchronized (this) {

			if (mDatagramSocket != null)
				return true;

			try {
				mInetAddress = InetAddress.getByName(INET_ADDRESS);
				mRtcm3 = new SplitterCorrection(new Rtcm3(4096), this);

			} catch (UnknownHostException e) {
				return false;
			}

			try {
				mDatagramSocket = new DatagramSocket();
			} catch (SocketException e) {
				return false;
			}

			return true;
		}
	}

	public void write(int oneByte) {
		synchronized (this) {

			if (mDatagramSocket == null)
				return;

			// mCountBytes is reset after every send of a full buffer, so a failed send drops only
			// that datagram.
			if (mCountBytes < LENGTH_BUFFER) {
				mBuffer[mCountBytes++] = (byte) oneByte;
				if (mCountBytes == LENGTH_BUFFER) {
					sendPacket();
				}
			}
		}
	}

	public void write(byte[] buffer, int offset, int count) {

		synchronized (this) {

			if (mDatagramSocket == null)
				return;

			// Bytes are copied one at a time, so a buffer that fills mid-array is sent and
			// refilled from index 0; writing 1500 bytes into an empty buffer sends one 1024-byte
			// datagram and leaves 476 buffered.
			for (int i = 0; i < count; i++) {
				if (mCountBytes < LENGTH_BUFFER) {
					mBuffer[mCountBytes++] = buffer[offset + i];
					if (mCountBytes == LENGTH_BUFFER) {
						sendPacket();
					}
				}
			}
		}
	}

	/**
	 * Always sends all LENGTH_BUFFER bytes, so it must run only when the buffer is full and the
	 * caller holds the lock; the count is reset even when sending fails.
	 */
	void sendPacket() {
		DatagramPacket dp;
		try {
			if (Satellites.DBG) Log.d(TAG, "Send DatagramPacket");
			dp = new DatagramPacket(mBuffer, LENGTH_BUFFER, mInetAddress,
					SERVER_PORT);

			mDatagramSocket.send(dp);
		} catch (IOException e2) {
			Log.d(TAG, "Cannot write data\n");
		}
		mCountBytes = 0;
	}

	public void close() {
		Log.d(TAG, "Close");

		synchronized (this) {

			try {
				if (mDatagramSocket != null) {
					if (mCountBytes > 0) {
						DatagramPacket dp = new DatagramPacket(mBuffer,
								mCountBytes, mInetAddress, SERVER_PORT);

						mDatagramSocket.send(dp);
					}
				}
			} catch (IOException e) {
				Log.d(TAG, "Cannot write data file\n");
			}

			if (mDatagramSocket != null)
				mDatagramSocket.close();
			mDatagramSocket = null;
			mCountBytes = 0;
		}
	}

	/**
	 * Sends the partial buffer without closing the socket; the count is reset even if the send
	 * failed, so those bytes are lost.
	 */
	public void flush() {
		synchronized (this) {
			try {
				if (mDatagramSocket != null) {
					if (mCountBytes > 0) {
						DatagramPacket dp = new DatagramPacket(mBuffer,
								mCountBytes, mInetAddress, SERVER_PORT);

						mDatagramSocket.send(dp);
					}
				}
			} catch (IOException e) {
				Log.d(TAG, "Cannot write data file\n");
			}

			mCountBytes = 0;
		}
	}
}
