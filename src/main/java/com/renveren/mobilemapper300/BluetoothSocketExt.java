/*
 * Wraps one connection to a device that is either a Bluetooth RFCOMM socket or a native serial
 * device reached through GNSSJni. The path is chosen by whether the address equals the
 * serialPortInterface marker. Every public method branches on IsSerialInterface() and forwards
 * either to the socket or to GNSSJni and the serial streams. The constructor prepares the socket
 * or the serial streams, connect() opens the link before data flows, and close() releases it.
 */
package com.renveren.mobilemapper300;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.teltelio.sbas.GNSSJni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothSocketExt {

    /**
     * Message of the IOException thrown when the RFCOMM socket could not be created in the
     * constructor.
     */
    private static String BLUETOOTH_SOCKET_FAIL = "mBluetoothSocket fail";
	private String mBlutoothAddress;
    private BluetoothSocket mBluetoothSocket = null;
    private BluetoothAdapter mBluetoothAdapter;
    private SerialInputStream serialInputStream;
    private SerialOutputStream serialOutputStream;
    private static final String TAG = "BluetoothSocketExt";
    /**
     * Address value that selects the serial path. Any other string is passed to getRemoteDevice as
     * a Bluetooth address.
     */
    public static String serialPortInterface = "SerialPortInterface";

    public BluetoothSocketExt (String blutoothAddress)
    {
    	Log.d(TAG, "BluetoothSocketExt");
    	LogWriter.getInstance().writeLog(TAG, "BluetoothSocketExt\r\n");
    	mBlutoothAddress = blutoothAddress;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Получаем адаптер Bluetooth
        boolean enable = mBluetoothAdapter.isEnabled(); // Проверяем его состояние
        if (!IsSerialInterface())
        {
            // enable() only starts turning the adapter on and returns at once, so the adapter may
            // still be off when the socket is created.
            if (!enable) mBluetoothAdapter.enable(); // Не включен? - Включаем!

            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mBlutoothAddress);
            try {
                // Uses the standard Serial Port Profile UUID. If creation throws, the exception is
                // only logged and mBluetoothSocket stays null, so connect() and close() later
                // throw BLUETOOTH_SOCKET_FAIL.
                mBluetoothSocket =
                        device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
                LogWriter.getInstance().writeLog(TAG, e.toString() + "\r\n");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.toString());
                LogWriter.getInstance().writeLog(TAG, e.toString() + "\r\n");
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                LogWriter.getInstance().writeLog(TAG, e.toString() + "\r\n");
            }
        } else
        {
            // The Bluetooth adapter is switched off whenever the serial path is used.
            if (enable) mBluetoothAdapter.disable();

            // The serial streams are created only here. close() sets them to null, so afterwards
            // the stream getters return null in serial mode.
            serialInputStream = new SerialInputStream();
            serialOutputStream = new SerialOutputStream();
        }
    }

    public boolean IsSerialInterface()
    {
            // Exact, case-sensitive comparison; a null address makes this throw
            // NullPointerException.
            return mBlutoothAddress.equals(serialPortInterface);
    }

    public void connect() throws IOException {
        Log.d(TAG, "call connect()");
        LogWriter.getInstance().writeLog(TAG, "call connect()\r\n");
        if (!IsSerialInterface())
        {
            // A null socket means creation failed in the constructor.
            if (mBluetoothSocket == null) throw new IOException(BLUETOOTH_SOCKET_FAIL);
            // Blocks until the RFCOMM connection is made or fails with IOException.
            mBluetoothSocket.connect();
        }
        else
        {
            // Opening is skipped when the native device is already open, so a second connect()
            // does not reopen it.
            if (!GNSSJni.isOpen()) {
                boolean res;
                // The device type passed to GNSSJni depends on Trotter.isUsedTrotter(). A false
                // result from openDevice becomes an IOException.
                if (Trotter.isUsedTrotter()) {
                    res = GNSSJni.openDevice(GNSSJni.Devices.TROTTER);
                } else res = GNSSJni.openDevice(GNSSJni.Devices.KINGFISHER);
                if (!res) throw new IOException("break");
            }
        }
    }

    public void close() throws IOException {
        LogWriter.getInstance().writeLog(TAG, "BluetoothSocket close\r\n");
        if (!IsSerialInterface())
        {
            if (mBluetoothSocket == null) throw new IOException(BLUETOOTH_SOCKET_FAIL);
            mBluetoothSocket.close();
        }
        else
        {
            // Closes the native device and drops both serial streams.
            GNSSJni.closeDevice();
            serialInputStream = null;
            serialOutputStream = null;
        }
    }
    /**
     * In serial mode, the connection state is whether the native device is open.
     */
    public boolean isConnected()
    {
        if (!IsSerialInterface())
        {
            if (mBluetoothSocket != null)
            {
                return mBluetoothSocket.isConnected();
            }
            return false;
        } else
        {
            return GNSSJni.isOpen();
        }
    }

    /**
     * In Bluetooth mode this returns null when the socket was never created, rather than throwing;
     * getOutputSream behaves the same way.
     */
    public InputStream getInputSream() throws IOException {
        if (!IsSerialInterface())
        {
            if (mBluetoothSocket != null)
            {
                return mBluetoothSocket.getInputStream();
            }
            return null;
        } else
        {
            return serialInputStream;
        }
    }

    public OutputStream getOutputSream() throws IOException {
        if (!IsSerialInterface())
        {
            if (mBluetoothSocket != null)
            {
                return mBluetoothSocket.getOutputStream();
            }
            return null;
        } else
        {
            return serialOutputStream;
        }
    }

    /**
     * Cancelling discovery before connect() is the usual Android step, because discovery slows
     * RFCOMM connections. The serial path has no discovery and reports success.
     */
    boolean cancelDiscovery()
    {
        if (!IsSerialInterface())
        {
            return mBluetoothAdapter.cancelDiscovery();
        } else
        {
            //mBluetoothAdapter может остаться включенным
            return true;
        }
    }

    /**
     * Only the serial input stream is reset; on the Bluetooth path this does nothing.
     */
    void reset()
    {
        if (IsSerialInterface())
        {
            if (serialInputStream != null)
                serialInputStream.reset();
        }
    }

}
