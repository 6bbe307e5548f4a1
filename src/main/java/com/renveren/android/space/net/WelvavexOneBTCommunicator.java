/*
 * Provides one lazily created instance of a BluetoothCommunicator subclass whose initialize
 * methods fetch the default Bluetooth adapter and set the initialized flag. Both send methods
 * return false without writing, and the disconnect and timeout hooks do nothing.
 */
package com.renveren.android.space.net;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

public class WelvavexOneBTCommunicator extends BluetoothCommunicator
{

	private static WelvavexOneBTCommunicator mBTCommManager = null;

	protected Context mContext = null;

	private WelvavexOneBTCommunicator()
	{
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static WelvavexOneBTCommunicator getBluetoothCommunicationManager()
	{

		if (mBTCommManager == null)
		{
			mBTCommManager = new WelvavexOneBTCommunicator();
		}
		return mBTCommManager;
	}

	public boolean isInitialized()
	{

		return mInitialized;
	}

	@Override
	public boolean initialize(final Context mContext, final Handler mErrorHandler)
	{

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		mInitialized = true;
		return mInitialized;
	}

	public boolean initialize(final Context context)
	{

		this.mContext = context;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		mInitialized = true;
		return mInitialized;
	}

	@Override
	public boolean sendData(final byte[] data, final Object callBack)
	{

		return false;
	}

	@Override
	public boolean sendMessage(final byte[] message, final Object callBack)
	{

		return false;
	}

	@Override
	public void sendBluetoothDisconnect2Handler()
	{

	}

	/**
	 * Returns an empty, non-null array, which HandleBufferThread treats as a leftover tail, so
	 * each later read goes through its timed-wait branch with nothing prepended.
	 */
	@Override
	public byte[] handleData(final byte[] data)
	{
		return new byte[0];
	}

	@Override
	public void handleTimeOutFailure(final Object callback)
	{

	}

}
