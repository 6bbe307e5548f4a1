/*
 * Abstract Bluetooth serial link that opens an RFCOMM socket to a remote device and exposes its
 * input and output streams. It relies on fields and hooks from CommunicationManager: mBtAdapter,
 * mInitialized, state, afterConnect and connectFailure. connect chooses a UUID, opens the socket
 * and hands off to afterConnect. If that throws an IOException, it closes the socket and retries
 * once on RFCOMM channel 1 through reflection. The stream getters and closeSocket all work on the
 * one socket field that connect sets.
 */
package com.renveren.android.space.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public abstract class BluetoothCommunicator extends CommunicationManager implements ICommunicator{

	private BluetoothSocket mSocket = null;

	protected static String TAG_BT = "BluetoothCommunicator";
	/**
	 * Serial Port Profile UUID, used unless the remote device reports UUIDs of its own.
	 */
	private static final String UUID_VALUE = "00001101-0000-1000-8000-00805F9B34FB";//Standard SerialPortService ID


	public BluetoothCommunicator(){
		state = 0;
	}

	public void startDiscovery(){
		if(mBtAdapter != null)
			mBtAdapter.startDiscovery();
	}

	public boolean isDiscovering(){
		if(mBtAdapter != null)
			return mBtAdapter.isDiscovering();
		return false;
	}

	/**
	 * Synchronized so overlapping connect calls cannot replace mSocket in the middle of an
	 * attempt. It returns false without creating a socket when the communicator is not
	 * initialized, there is no adapter, or obj is not a BluetoothDevice.
	 */
	public synchronized boolean connect(Object obj,Handler mMainThreadHandler){
		boolean isConnected = false;
		UUID uuid;
		if(!mInitialized || mBtAdapter == null || !(obj instanceof BluetoothDevice)){
			Log.i(TAG_BT,"connect:mInitialized is false or mBtAdapter=null");
			if(mBtAdapter == null)
				Log.i(TAG_BT,"connect:mBtAdapter=null");
			else
				Log.i(TAG_BT,"connect:mInitialized is "+mInitialized);

			return isConnected;
		}

		BluetoothDevice device = (BluetoothDevice) obj;
		uuid = UUID.fromString(UUID_VALUE);
		if(uuid != null){
			ParcelUuid[] uuids = null;
			try{
				// getUuids is called reflectively. Any failure leaves uuids null, and the Serial
				// Port Profile UUID is used.
				uuids = (ParcelUuid[])BluetoothDevice.class.getDeclaredMethod("getUuids").invoke(device);
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				if(uuids != null && uuids.length > 0){
					// The first UUID reported by the remote device replaces the default.
					uuid = uuids[0].getUuid();
				}
				
				mSocket = device.createRfcommSocketToServiceRecord(uuid);                			
				// Discovery is cancelled before connect because an active scan slows or disrupts
				// an RFCOMM connection.
				mBtAdapter.cancelDiscovery();

				Log.i(TAG_BT,"Connecting from "+mBtAdapter.getName());
				mSocket.connect();
				isConnected = afterConnect(false);
			}catch(IOException e){
				e.printStackTrace();
				Log.e(TAG_BT,"Exception trying to create socket connection using createRfcommSocketToServiceRecord "+e.getMessage());
				// The failed socket is closed and cleared before the fallback, so it does not stay
				// open alongside the new one.
				try{
					closeSocket();
				}catch(IOException closeEx){
					closeEx.printStackTrace();
				}
				Log.i(TAG_BT,"Trying reflection..");
				try{
					// The fallback skips the service-record lookup and opens the socket directly
					// on RFCOMM channel 1 through the hidden createRfcommSocket(int) method.
					mSocket =  (BluetoothSocket) obj.getClass().getMethod("createRfcommSocket", new Class[]{int.class}).invoke(obj,1);
					
					mBtAdapter.cancelDiscovery();
					Log.i(TAG_BT,"Connecting from "+mBtAdapter.getName());
					mSocket.connect();
					isConnected = afterConnect(false);
				}catch(Exception ex){
					ex.printStackTrace();
					Log.e(TAG_BT,"Exception trying to create socket connection using reflection "+ex.getMessage());
					// When both attempts fail, connectFailure receives the last exception and the
					// method returns false.
					connectFailure(ex);
				}
			}
		}

		return isConnected;
	}

	/**
	 * Calling this again, or before any connect, does nothing because the socket is cleared after
	 * closing.
	 */
	public void closeSocket() throws IOException{
		if(null != mSocket){
			Log.i(TAG_BT,"ConnectThread:cancel:socketclosed and set to null");
			mSocket.close();
			mSocket = null;
		}
	}

	/**
	 * Both stream getters need a socket from an earlier connect. Before connect or after
	 * closeSocket, mSocket is null and the call throws NullPointerException.
	 */
	public InputStream getInputStream() throws IOException{ 
		return mSocket.getInputStream();
	}
	public OutputStream getOutputStream() throws IOException{
		return mSocket.getOutputStream();
	}
}
