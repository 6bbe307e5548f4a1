/*
 * Runs the receive side of a stream connection on three threads that share one DataBuffer.
 * afterConnect builds fresh objects and starts a reader that polls the input stream and appends
 * each chunk to the buffer. A handler thread drains the buffer into handleData and carries back
 * any unconsumed tail. A timeout thread, when traffic has stopped and no handling is under way,
 * hands the oldest pending write callback to handleTimeOutFailure. Writes queue their callbacks in
 * order, so timeouts are reported first in, first out. disconnect closes the streams, waits for
 * the reader to leave, then stops the other two threads.
 */
package com.renveren.android.space.net;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public abstract class CommunicationManager implements ICommunicator
{

	/**
	 * Milliseconds of silence after the last read or write before a pending callback counts as
	 * timed out. The check runs every 3000 ms, so a timeout fires between 3 and about 6 seconds
	 * after the last traffic.
	 */
	private static final int TIMEOUT_DURATION = 3000;

	private static final int BUFFER_SIZE = 2048;

	protected static String TAG_BT = "CommunicationManager";

	protected static String TAG_RX = "TimeoutProcess";

	protected ConnectedThread mConnectedThread = null;

	protected TimeoutThread mTimeoutThread = null;

	protected HandleBufferThread mHandleBufferThread = null;

	protected boolean mConnected = false;

	protected BluetoothAdapter mBtAdapter = null;

	protected boolean mInitialized = false;

	/**
	 * Starts at -1 and holds one of the STATE_ constants once a connection is set up; the timeout
	 * thread keeps running only while it is above STATE_NONE.
	 */
	protected int state = -1;

	/**
	 * Holds one callback per successful write, oldest first; the timeout thread takes them from
	 * the head.
	 */
	protected Queue<Object> mReceiverCallBackQueue = null;

	private DataBuffer mDataBuffer = null;

	/**
	 * Time in milliseconds of the last read or write, or -1 when nothing is awaited, which turns
	 * the timeout check off.
	 */
	private long mLastComm = -1;

	/**
	 * Held by the reader thread for its whole run, and disconnect takes it to wait for that thread
	 * to finish. It is created once and reused across connections.
	 */
	private Object mLockObject = null;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing

	public static final int STATE_CONNECTING = 1; // now initiating an outgoing
													// connection

	public static final int STATE_CONNECTED = 2; // now connected to a remote
													// device

	public static final int STATE_REQ_SEND = 3; // a request has been written

	public static final int STATE_RES_RECEIVED = 4; // a response has been
													// received

	protected byte[] buffer = null;

	protected Handler mBTErrorHandler = null;

	protected boolean isDisconnectInitiaited = false;

	boolean stopped = false;

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void sendBluetoothDisconnect2Handler();

	public abstract byte[] handleData(byte[] recvBuff);

	public abstract void handleTimeOutFailure(Object msg);

	public abstract void closeSocket() throws IOException;

	protected synchronized void setState(final int state)
	{

		Log.i(TAG_BT, "Connection status: " + this.state + " -> " + state);
		this.state = state;
	}

	/**
	 * Called on every read and write, and by the timeout thread while handling is in progress, so
	 * each of these restarts the timeout window.
	 */
	protected synchronized void updateLastComm()
	{

		Log.i(TAG_RX, "Time gap between commands="
				+ (System.currentTimeMillis() - mLastComm));
		mLastComm = System.currentTimeMillis();
		Log.i(TAG_RX, "updating receiver communication with state -->" + state);
		Log.i(TAG_RX, "last comm time -->" + mLastComm);
	}

	public synchronized void resetLastComm()
	{

		Log.i(TAG_RX, "resetting last comm time to -1");
		mLastComm = -1;
	}

	/**
	 * Runs disconnect only if none is already under way, so a failure seen during one disconnect
	 * does not start a second.
	 */
	protected void connectFailure(final Exception e)
	{

		mConnected = false;
		Log.e(TAG_BT, String.valueOf(e.getMessage()));
		Log.e(TAG_BT, "connect: Disconnect called from connect Exception");
		if (!isDisconnectInitiaited)
		{
			disconnect(BluetoothCommunicator.class.getName()
					+ " connect method Exception");
		}
	}

	/**
	 * ConnectedThread's constructor sets STATE_CONNECTED, and the next step then sets
	 * STATE_CONNECTING. The state must be above STATE_NONE before the timeout thread starts, or
	 * its loop ends at once.
	 */
	protected boolean afterConnect(final boolean isSecure)
	{

		Log.i(TAG_BT, "Connection established from " + mBtAdapter.getName());
		cleanAndInitialize();
		setState(STATE_CONNECTING);
		mConnectedThread.start();
		mConnected = true;
		Log.i(TAG_BT, "mConnected = " + mConnected);
		mHandleBufferThread.start();
		Log.e(TAG_BT, "afterConnect: Starting timeout thread");
		mTimeoutThread.start();
		return true;
	}

	/**
	 * Replaces the data buffer, the read buffer and all three thread objects, so each connection
	 * starts with empty data, and the reader and handler share the new DataBuffer. The
	 * ConnectedThread constructor calls getInputStream and getOutputStream, so the subclass's
	 * socket must be open before this runs.
	 */
	protected void cleanAndInitialize()
	{

		if (mLockObject == null)
		{
			mLockObject = new Object();
		}
		if (mConnectedThread != null)
		{

			mConnectedThread = null;
		}
		if (mDataBuffer != null)
		{

			mDataBuffer = null;
		}
		mDataBuffer = new DataBuffer();
		if (buffer != null)
		{
			buffer = null;
		}
		buffer = new byte[BUFFER_SIZE];
		if (mHandleBufferThread != null)
		{
			mHandleBufferThread = null;
		}

		mConnectedThread = new ConnectedThread(mDataBuffer);
		mHandleBufferThread = new HandleBufferThread(mDataBuffer);
		mTimeoutThread = new TimeoutThread();

	}

	/**
	 * Only the first call made while a reader exists cancels it; a repeated or concurrent call
	 * goes straight to stopping the other threads. When the reader thread itself calls this from
	 * its IOException path, the mLockObject block does not wait, because that thread already holds
	 * the monitor and Java monitors are reentrant.
	 */
	@Override
	public void disconnect(final String deviceName)
	{

		Log.i(TAG_BT, "disconnect:Disconnect called from : " + deviceName);
		ConnectedThread connectedThread = null;
		synchronized (this)
		{
			if ((mConnectedThread != null) && !isDisconnectInitiaited)
			{
				connectedThread = mConnectedThread;
				isDisconnectInitiaited = true;
				mConnected = false;
				Log.i(TAG_BT, "disconnect:cancel called ");
				connectedThread.cancel();
			}
		}
		if (connectedThread != null)
		{
			// The reader thread holds mLockObject for its whole run. This block waits until that
			// loop has left after cancel. The manager lock is taken inside it, in the same order
			// as the reader takes them.
			synchronized (mLockObject)
			{
				synchronized (this)
				{
					this.mConnectedThread = null;
					Log.i(TAG_BT, "disconnect:mReceiverCallBackQueue cleared ");
					if (mReceiverCallBackQueue != null)
					{
						mReceiverCallBackQueue.clear();
					}
					isDisconnectInitiaited = false;
				}
			}
		}
		// Runs even when no reader existed, so the timeout and handler threads are always told to
		// stop and the state drops to STATE_NONE.
		synchronized (this)
		{
			if (mTimeoutThread != null)
			{
				mTimeoutThread.cancel();
			}
			if (mHandleBufferThread != null)
			{
				mHandleBufferThread.cancel();
			}

			if (mDataBuffer != null)
			{
				mDataBuffer.clearBuffer();
			}

			setState(STATE_NONE);
		}
	}

	private class TimeoutThread extends Thread
	{

		public TimeoutThread()
		{

			Log.i(TAG_BT, "TimeoutThread:Started timeout thread");
		}

		@Override
		public void run()
		{

			Log.i(TAG_BT, "TimeoutThread:run:state inside run" + state);
			while (state > STATE_NONE)
			{
				synchronized (CommunicationManager.this)
				{

					// Example: a write at t=0 sets mLastComm to 0. A check at t=2500 sees a gap of
					// 2500 and does nothing; the check at t=5500 sees 5500 > 3000 and fires.
					if ((mLastComm > -1)
							&& (System.currentTimeMillis() - mLastComm > TIMEOUT_DURATION))
					{
						// While the handler is inside handleData, the deadline is pushed forward
						// instead of reporting a failure.
						if ((mHandleBufferThread == null)
								|| (!mHandleBufferThread.isProcessing()))
						{
							if (mHandleBufferThread == null)
							{
								Log.e(TAG_RX, "*****mHandleBufferThread is null*****");
							}
							else
							{
								Log.e(TAG_RX, "*****mHandleBufferThread is not null*****");
							}
							Log.e(TAG_RX, "*****mHandleBufferThread not isProcessing()*****");
							// Each firing reports one timeout, for the oldest callback. If more
							// callbacks remain, the clock restarts so the next one gets its own
							// full window; otherwise -1 turns checking off.
							handleTimeOutFailure((mReceiverCallBackQueue == null) ? null
									: mReceiverCallBackQueue.poll());
							mLastComm = ((mReceiverCallBackQueue == null) || mReceiverCallBackQueue.isEmpty()) ? -1
									: System.currentTimeMillis();
						}
						else
						{
							Log.e(TAG_RX, "*****mHandleBufferThread.isProcessing()******");
							updateLastComm();
						}
					}
				}
				try
				{

					sleep(3000);
				}
				catch (InterruptedException e)
				{
					interrupt();
					e.printStackTrace();
					Log.i(TAG_BT,
							"TimeoutThread:tun exception while therad sleep"
									+ e.getMessage());
					cancel();
				}
			}

		}

		/**
		 * Writes the outer state field directly, so stopping this thread also sets the manager to
		 * STATE_NONE.
		 */
		public void cancel()
		{

			state = STATE_NONE;
		}
	}

	/**
	 * Passes bytes from the reader to the handler: putData appends them and flags them as
	 * available, and getData blocks until they are flagged, then returns everything appended since
	 * its last call and empties the stream.
	 */
	protected class DataBuffer
	{

		private ByteArrayOutputStream mBufferDataStream = new ByteArrayOutputStream();

		private boolean mIsAvailable = false;

		private static final int GETDATA_WAIT_TIMEOUT = 2000;

		/**
		 * A null argument appends nothing and does not set the flag, but it still wakes waiters,
		 * who then wait again. An empty array does set the flag, which wakes a waiter with nothing
		 * to read.
		 */
		public synchronized void putData(final byte[] data)
		{

			if (data != null)
			{

				try
				{
					mBufferDataStream.write(data);

					Log.i(TAG_BT, "Storing value in to buffer of length"
							+ data.length);

					mIsAvailable = true;
				}
				catch (IOException e)
				{

					Log.e(TAG_BT, "Exception while addind data to buffer"
							+ e.getMessage());
					e.printStackTrace();
				}

			}

			notifyAll();

		}

		/**
		 * The loop exits only once data is flagged, so the timed wait just wakes it to log and
		 * wait again, and the result is never null, though it may be empty. Example: puts of 3 and
		 * 4 bytes before one call return a single 7-byte array.
		 */
		public synchronized byte[] getData(final boolean waitTimeout)
		{

			byte[] data = null;

			while (!mIsAvailable)
			{

				try
				{
					if (waitTimeout)
					{
						wait(GETDATA_WAIT_TIMEOUT);

						Log.i(TAG_BT, "DataBuffer:getData Timing out wait after waiting");
					}
					else
					{
						wait();
					}
				}
				catch (InterruptedException e)
				{

					Log.e(TAG_BT, "DataBuffer:Exception while waiting to get data from buffer"
							+ e.getMessage());
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}

			}

			if (mIsAvailable)
			{
				data = mBufferDataStream.toByteArray();
				Log.i(TAG_BT, "DataBuffer:getData:Storing value in to buffer of length"
						+ data.length);
				mBufferDataStream.reset();
				notifyAll();
			}

			mIsAvailable = false;

			return data;

		}

		private synchronized void clearBuffer()
		{

			mBufferDataStream.reset();
		}
	}

	protected class HandleBufferThread extends Thread
	{

		private DataBuffer mDataBuffer = null;

		/**
		 * False while blocked in getData and true while combining bytes or running handleData; the
		 * timeout thread reads it to decide whether to push the deadline forward.
		 */
		private boolean processing = false;
		
		boolean loopThrough = true;

		public HandleBufferThread(final DataBuffer mDataBuffer)
		{

			this.mDataBuffer = mDataBuffer;
			loopThrough = true;
		}

		@Override
		public void run()
		{

			byte[] leftOverBytes = null;

			while (loopThrough)
			{
				byte[] newData = null;
				byte[] combinedData = null;
				// A non-null result from the previous handleData is a tail to keep, and the next
				// chunk is appended after it. Example: 3 leftover bytes and 5 new bytes give an
				// 8-byte array with the leftover first.
				if (leftOverBytes != null)
				{
					Log.i(TAG_BT, "Left Over byte not null so appending bytes to it");
					Log.i(TAG_RX, " &&&&& processing = false &&&&");
					processing = false;
					newData = mDataBuffer.getData(true);
					Log.i(TAG_RX, " &&&&& processing = true &&&&");
					processing = true;
					if (newData != null)
					{
						combinedData = new byte[leftOverBytes.length
								+ newData.length];
						System.arraycopy(leftOverBytes, 0, combinedData, 0,
								leftOverBytes.length);
						System.arraycopy(newData, 0, combinedData,
								leftOverBytes.length, newData.length);
					}
					leftOverBytes = null;
				}
				else
				{
					Log.i(TAG_RX, " &&&&& processing = false &&&&");
					processing = false;
					combinedData = mDataBuffer.getData(false);
					processing = true;
					Log.i(TAG_RX, " &&&&& processing = true &&&&");
					Log.i(TAG_BT, "Left Over byte  null so NOT appending bytes to it");
				}
				// loopThrough is checked again because cancel may have run during the wait; the
				// empty array that cancel puts in is then not passed to handleData.
				if ((combinedData != null) && loopThrough)
				{
					leftOverBytes = handleData(combinedData);
				}

			}

		}

		private void cancel()
		{

			loopThrough = false;
			processing = false;
			// Wakes a getData wait so the loop sees loopThrough.
			mDataBuffer.putData(new byte[0]);
		}

		/**
		 * @return the processing
		 */
		public boolean isProcessing()
		{

			return processing;
		}

	}

	/**
	 * This thread runs during a connection with a remote device. It handles all
	 * incoming and outgoing transmissions.
	 */
	protected class ConnectedThread extends Thread
	{

		private InputStream mInStream;

		private OutputStream mOutStream;

		private DataBuffer mDataBuffer = null;

		private boolean isCancelled = false;

		/**
		 * Runs on the caller's thread, not the new one. It creates a fresh callback queue,
		 * dropping the callbacks of any earlier connection. If either stream call throws, the
		 * queue and mOutStream both stay null, so write returns false.
		 */
		public ConnectedThread(final DataBuffer mDataBuffer)
		{

			mReceiverCallBackQueue = null;
			this.mDataBuffer = mDataBuffer;
			setState(STATE_CONNECTED);
			Log.e(TAG_BT, "connectThread:run: thread ID=" + this.getId());
			try
			{
				mInStream = getInputStream();
				if (mInStream == null)
				{
					Log.i(TAG_BT, "connectThread:constructor:input stream is null");
				}
				mOutStream = getOutputStream();
				if (mOutStream == null)
				{
					Log.i(TAG_BT, "connectThread:constructor:output stream is null");
				}
				mReceiverCallBackQueue = new ArrayDeque<Object>();
			}
			catch (final IOException e1)
			{

				Log.e(TAG_BT, "connectThread:constructor:Exception:Thread Id="
						+ this.getId());
				e1.printStackTrace();
				if (mConnected)
				{
					sendBluetoothDisconnect2Handler();
				}
				Log.e(TAG_BT, "SOCKET DISCONNECTED");
				Log.e(TAG_BT, e1.getMessage());
			}
		}

		@Override
		public void run()
		{

			// Keep listening to the InputStream while not cancelled
			synchronized (mLockObject)
			{
				// Polls available() instead of blocking in read, so isCancelled is checked again
				// between passes.
				while (true && !isCancelled)
				{
					try
					{
						Log.i(TAG_BT, "Waiting to receive Data: ");
						final InputStream inStream = mInStream;
						while ((inStream != null) && (inStream.available() > 0))
						{
							// Read from the InputStream
							final int noBytes = inStream.read(buffer);
							setState(STATE_RES_RECEIVED);
							Log.i(TAG_RX, "Receiving data so updating Last Comm time");
							updateLastComm();
							buffer = Arrays.copyOfRange(buffer, 0, noBytes);

							final String command = Arrays.toString(buffer);
							Log.i(TAG_BT, "string=" + command);
							mDataBuffer.putData(buffer);
							buffer = null;
							buffer = new byte[BUFFER_SIZE];
						}
					}
					catch (final IOException e)
					{
						Log.e(TAG_BT, "Received IOException");

						// The handler is told only if the link was still marked connected;
						// disconnect clears mConnected first, so a disconnect already under way is
						// not reported again.
						if (mConnected)
						{
							sendBluetoothDisconnect2Handler();
						}
						mConnected = false;
						Log.e(TAG_BT, "SOCKET DISCONNECTED");
						e.printStackTrace();
						Log.e(TAG_BT, e.toString());
						Log.e(TAG_BT, "connectThread: Disconnect called from run Exception");
						if (!isDisconnectInitiaited)
						{
							disconnect(BluetoothCommunicator.class.getName()
									+ " ConnectThread run method read Exception");
						}
						else
						{
							Log.i(TAG_BT, "connectThread:Exception Disconnect NOT called coz isDisconnectInitiaited value ="
									+ isDisconnectInitiaited);
						}
						mLockObject.notifyAll();
						break;
					}

				}
			}
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public boolean write(final byte[] buffer, final Object callback)
		{

			boolean isSuccess = false;
			if (mOutStream == null)
				return isSuccess;
			try
			{
				Log.i(TAG_BT, "Writing bytes..");
				mOutStream.write(buffer);
				mReceiverCallBackQueue.add(callback);
				setState(STATE_REQ_SEND);
				Log.i(TAG_RX, "Writing bytes so updating last comm time");
				updateLastComm();
				isSuccess = true;

			}
			catch (final IOException e)
			{
				e.printStackTrace();
				Log.e(TAG_BT, e.getMessage());
			}
			return isSuccess;
		}

		/**
		 * Shuts down the connection.
		 */
		public void cancel()
		{

			try
			{
				isCancelled = true;
				if (mInStream != null)
				{
					Log.i(TAG_BT, "ConnectThread:cancel:mInStream closed and set to null");
					mInStream.close();
					mInStream = null;
				}
				if (mOutStream != null)
				{
					Log.i(TAG_BT, "ConnectThread:cancel:mOutStream closed and set to null");
					mOutStream.close();
					mOutStream = null;
				}
				closeSocket();
				mConnected = false;
				Log.i(TAG_BT, "ConnectThread:cancel:connected status = "
						+ mConnected);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				Log.e(TAG_BT, e.getMessage());
			}
		}
	}

	@Override
	public boolean isConnected()
	{

		return mConnected;
	}

	/**
	 * Only clears the flag, leaves any connection open, and always returns false.
	 */
	@Override
	public boolean deInitialize()
	{

		mInitialized = false;
		return false;
	}

	@Override
	public void stopDiscovery()
	{

		// mBtAdapter stays null until a subclass sets it, and BluetoothAdapter.getDefaultAdapter
		// returns null on devices without Bluetooth.
		if (mBtAdapter != null)
			mBtAdapter.cancelDiscovery();
	}

}
