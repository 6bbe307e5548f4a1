/*
 * Declares what a communicator offers: setup and teardown with a Context and Handler, sending
 * bytes along with a callback object, connecting, disconnecting, discovery control and a
 * connection check.
 */
package com.renveren.android.space.net;

import android.content.Context;
import android.os.Handler;

public interface ICommunicator
{

	public boolean initialize(Context context, Handler handler);

	public boolean deInitialize();

	public boolean sendMessage(byte[] message, Object callback);

	public boolean sendData(byte[] data, Object callback);

	public void disconnect(String deviceName);

	public boolean connect(Object device, Handler handler);

	public void startDiscovery();

	public void stopDiscovery();

	public boolean isConnected();

}
