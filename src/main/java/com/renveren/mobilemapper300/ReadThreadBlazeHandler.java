/*
 * Polls the stream every 5 ms, gathers '$'-started lines in a 256-byte buffer and ends the thread
 * at the first line beginning with mStrForSearch, storing it for getStrResult. Callers read
 * getStrResult and isNotDataPort once the thread has stopped, which happens on a match, end of
 * stream, read error, stopThread or interrupt.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads '$'-prefixed lines from a port until one starts with the search string,
 * then terminates. Also reports whether the port delivered any data at all.
 * 
 */
public class ReadThreadBlazeHandler extends Thread {
	public enum State {
		FIRST, DOLLAR, END;
	}

	private final static String TAG = "ReadThreadBlazeHandler";

	InputStream mIn = null;
	byte[] mBuffer = new byte[256];
	String mStrForSearch = null;
	String mStrResult = null;
	boolean mNoDataPort = true;

	/**
	 * Volatile because stopThread sets it from another thread while run and getByte poll it.
	 */
	volatile boolean mStop = false;

	ReadThreadBlazeHandler.State state = State.FIRST;

	public ReadThreadBlazeHandler(InputStream in, String strForSearch) {
		mIn = in;
		mStrForSearch = strForSearch;
	}

	public boolean isNotDataPort() {
		return mNoDataPort;
	}

	String getStrResult() {
		return mStrResult;
	}

	void setStrForSearch(String strForSearch) {
		mStrForSearch = strForSearch;
	}

	/**
	 * Returns the next byte, or -1 when stopped or when the read fails. An IOException or a null
	 * stream in available() ends the wait and falls through to read, which returns -1 on the same
	 * failures.
	 */
	int getByte() throws InterruptedException {
		while (!mStop) {
			if (Thread.interrupted()) {
				throw new InterruptedException("break");
			}
			try {
				if (mIn.available() > 0) {
					break;
				}
			} catch (IOException e) {
				break;
			} catch (NullPointerException e2) {
				break;
			}

			Thread.sleep(5);
		}

		if (mStop) {
			return -1;
		}

		int oneByte;

		try {
			oneByte = mIn.read();
		} catch (IOException e) {
			oneByte = -1;
		} catch (NullPointerException e2) {
			oneByte = -1;
		}

		return oneByte;
	}

	public void stopThread() {
		mStop = true;
	}

	public void run() {
		state = State.FIRST;

		int count = 0;

		while (!mStop) {
			try {
				int oneByte = getByte();
				if (oneByte < 0)
					break;
				mNoDataPort = false;
				switch (state) {
				case FIRST:
					if (oneByte == '$') {
						state = State.DOLLAR;
						count = 0;
						mBuffer[count++] = (byte) oneByte;
					}

					break;
				case DOLLAR:
					if (oneByte == '\r' || oneByte == '\n') {
						state = State.END;
					} else {
						// A '$' inside a line restarts it, so "$AB$CD\r" yields "$CD"; the CR or
						// LF itself is never stored.
						if (oneByte == '$') {
							count = 0;
						}
						mBuffer[count++] = (byte) oneByte;
					}

					break;

				default:
					Log.d(TAG, "Wrong state");
					break;
				}

				if (state == State.END) {
					String strMsg = new String(mBuffer, 0, count);

					if (strMsg.startsWith(mStrForSearch)) {
						mStrResult = strMsg;
						return;
					} else {
						state = State.FIRST;
						count = 0;
					}
				}

				// A 256-byte run without a line end is dropped, and the search waits for the next
				// '$'.
				if (count == mBuffer.length) {
					state = State.FIRST;
					count = 0;
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag that Thread.interrupted() cleared in getByte.
				interrupt();
				break;
			}
		} //while(!mStop)
	}
}
