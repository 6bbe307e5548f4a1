/*
 * Runs one NTRIP session on its own thread. It connects to the caster, sends the request for the
 * mount point and checks the first reply. It then picks a Correction handler and feeds it each
 * 1024-byte block read from the socket until the thread is interrupted or the stream fails. A
 * nested PosSender thread writes the latest GGA sentence to the same socket output stream, and
 * both threads lock on that stream so their writes do not interleave. Status is reported as
 * broadcast intents, and sendBroadcast also keeps the failure-reported and should-stop flags.
 */
package com.renveren.mobilemapper300;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.Calendar;

/**
 * Connects to an NTRIP caster, reads the incoming correction stream and forwards it
 * to the Bluetooth receiver. The socket is always shut down before the thread ends.
 */
public class RtcmThread extends Thread {
	private static final String TAG  =  "RtcmThread";
	private BluetoothSocketExt mBluetoothSocket = null;
	private Socket mNtripSocket = null;
	private String mAddress;
	private int mPort;
	private String mUser;
	private String mPassword;
	private String mMountPoint;
	private Location mLocation;
	private Ntrip.STRRecord mStrRecord = null;
	/**
	 * Stays true unless the STR record parses and says otherwise.
	 */
	private boolean mIsGGARequired = true;
	/**
	 * Suppresses repeated NTRIP_CONNECT_FAILED broadcasts; it is seeded by the constructor,
	 * cleared by NTRIP_CONNECTED and readable through IsConnectFailedSend.
	 */
	private volatile boolean mIsNtripConnectFailedSend = false;
	/**
	 * Set by broadcasts for bad credentials, an unknown mount point or an unknown host, so callers
	 * can tell that retrying is pointless.
	 */
	private volatile boolean mShouldBeStopped = false;
	/**
	 * Guards mLocation, which onLocationChanged writes from another thread while sendGGA reads it.
	 */
	private final Object mLocaionSync = new Object();
	private boolean DBG = true;
	
	private PosSender mPosSender = null;
	private GpsBroadcast mBroadcaster;
	
	public RtcmThread(BluetoothSocketExt bts, String address,
			String port, String user, String pwd, String mountPoint,
			String strString, Location loc,
			GpsBroadcast broadcaster, boolean isNtripFailedSend) { 
		mNtripSocket = new Socket();
		mBluetoothSocket = bts;
		mAddress = address;
		mPort = Integer.parseInt(port);
		mUser = user;
		mPassword = pwd;
		mMountPoint = mountPoint;
		mLocation = loc;
		mBroadcaster = broadcaster;
		mIsNtripConnectFailedSend = isNtripFailedSend;
		// If strString fails to parse, mStrRecord stays null and GGA stays required.
		try {
			mStrRecord = new Ntrip.STRRecord(strString);
			mIsGGARequired = mStrRecord.isGGARequired();
		} catch (InvalidParameterException ex) {
			Log.d(TAG, ex.getMessage());
		}
		mShouldBeStopped = false;
	}
	
	private void shutdownSocket() {
		if (DBG) Log.d(TAG, "Shutting down NTRIP socket");
		
		// Each step has its own try so that a failed output shutdown still lets close() run.
		try {
			if (mNtripSocket.isConnected()) {
				mNtripSocket.shutdownOutput();
			}
		} catch (IOException ex) {
			if (ex.getMessage() != null) Log.d(TAG, ex.getMessage());
		}
		
		try {
			if (!mNtripSocket.isClosed()) mNtripSocket.close();
		} catch (IOException ex) {
			if (ex.getMessage() != null) Log.d(TAG, ex.getMessage());
		}
	}
	
	/**
	 * Starts a GGA sender only when the caster wants GGA and the socket is open; it is called
	 * after every read, so a sender that has ended is replaced by a new one.
	 */
	private void sendGGA() throws IOException {
		if (mIsGGARequired &&
			!mNtripSocket.isClosed() && mNtripSocket.isConnected()) {
			if (mPosSender == null || !mPosSender.isAlive()) {
				synchronized(mLocaionSync) {
					mPosSender = new PosSender(mLocation);
				}
				mPosSender.start();
			}
		}
	}
	
	/**
	 * Also updates a running sender directly, so the next GGA write uses the new position without
	 * restarting it.
	 */
	public void onLocationChanged(Location location) {
		synchronized (mLocaionSync) {
			mLocation = location;
		}
		if (null != mPosSender) mPosSender.setGGA(location);
	}
	
	public boolean ShouldBeStopped() {
		return mShouldBeStopped;
	}
	
	public boolean IsConnectFailedSend() {
		return mIsNtripConnectFailedSend;
	}
	
	/**
	 * The socket is configured before any I/O: the connect waits up to 20 s, and a read blocked
	 * for over 20 s throws SocketTimeoutException, which is reported as NTRIP_CONNECT_FAILED.
	 */
	@SuppressWarnings("unused")
	public void run() {
		long countTimer = Calendar.getInstance().getTimeInMillis();
		int len = 0;
		byte[] dataBuf = new byte[1024];
		Log.d(TAG, "NTRIP thread starts");		
		
		try {
			sendBroadcast("com.renveren.mobilemapper300.NTRIP_CONNECTING", null);	
			
			Correction correctionHandler = null;
			OutputStream bts = mBluetoothSocket.getOutputSream();
			mNtripSocket.connect(new InetSocketAddress(mAddress, mPort), 20000);
			mNtripSocket.setSoTimeout(1000 * 20);
			if (DBG) Log.d(TAG, "Connect is true");

			final OutputStream socketWriter = mNtripSocket.getOutputStream();
			synchronized (socketWriter) {
				socketWriter.write(Ntrip.buildRequest(mMountPoint, mUser, mPassword).getBytes());
			}
			sendGGA();
			
			InputStream reader = mNtripSocket.getInputStream();
			// The first block is read before the factory is built because it holds the caster's
			// reply header, which is checked here and handed to getCorrectionHandler.
			len = reader.read(dataBuf, 0, 1024);
			if (len == -1) {
				// The message text matters: the IOException handler below matches it to treat end
				// of stream as a disconnect, not a connect failure.
				throw new SocketException("End of stream reached");
			}
			
			if (len > 0) {
				// An empty first read skips the reply check; on a rejected reply the finally block
				// still closes the socket.
				if (!isNTRIPResponseValid(dataBuf, len)) return;
			}

			CorrectionFactory cf = new CorrectionFactory(mAddress, mStrRecord);
			
			ListOfGpsCommands lg = GpsThread.getListOfGpsCommands();
			if (lg != null) {
				if (lg.getDeviceType() == ListOfGpsCommands.DeviceType.PROMARK700) {
					cf.configureReceiver(bts);
				}
			}
			correctionHandler = cf.getCorrectionHandler(dataBuf, len, reader, bts);
			sendBroadcast("com.renveren.mobilemapper300.NTRIP_CONNECTED", null);
			
			// the first block has been handed to the correction factory
			len = 0;
			while(!Thread.interrupted()) {
				// Each block is written on the next pass, after the loop checks for interruption,
				// so the block read just before an interrupt is never forwarded.
				if (len > 0) {	// write correction stream information to receiver					
					correctionHandler.write(dataBuf, len);
				}
				len = reader.read(dataBuf, 0, 1024);
				if (len == -1) {
					throw new SocketException("End of stream reached");
				}
				sendGGA();
			}
			sendBroadcast("com.renveren.mobilemapper300.NTRIP_DISCONNECTED", null);
			if (DBG) Log.d(TAG, "Rtcm thread shutting down");
			if (DBG) Log.d(TAG, String.format("Last read count: %d", len));
		} catch (UnknownHostException e) {
			
			sendBroadcast("com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST", e);
			Log.d(TAG, e.toString());
		} catch (IOException e) {
			String errmsg = e.toString();
			Log.d(TAG, errmsg);
			if (errmsg.contains("End of stream reached") ) {
				// After end of stream the thread waits 2 s before it ends; an interrupt during
				// that wait reports a disconnect instead.
				try { sleep(2000); }
				catch(InterruptedException ie) {
					sendBroadcast("com.renveren.mobilemapper300.NTRIP_DISCONNECTED", null);
					return;
				}
			} else {
				sendBroadcast("com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED", e);
			}
		} finally {
			shutdownSocket();
			if (null != mPosSender && mPosSender.isAlive()) mPosSender.interrupt();
		}
		
		Log.d(TAG, "NTRIP thread finishes");
	}
	
	/**
	 * Decodes the whole buffer and checks the replies in order: 400, then 401, then a source
	 * table, which is taken to mean the mount point does not exist.
	 */
	private boolean isNTRIPResponseValid(byte[] buf, int len) {
		String response = new String(buf);
		if (response.contains("400 Bad Request")) {
			sendBroadcast("com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED", null);
			return false;
		}
		if (response.contains("401 Unauthorized")) {
			sendBroadcast("com.renveren.mobilemapper300.NTRIP_INVALID_AUTH", null);
			return false;
		}
		if (response.contains("SOURCETABLE")) {
			sendBroadcast("com.renveren.mobilemapper300.NTRIP_INVALID_MOUNTPOINT", null);
			return false;
		}
		return true;
	}
	
	/**
	 * Sends NTRIP_CONNECT_FAILED only once until a successful connection clears the flag. Fatal
	 * errors set mShouldBeStopped even when the broadcast itself is suppressed, as happens with an
	 * unknown host after a failure was already reported.
	 */
	private void sendBroadcast(String action, Exception exceptionObject) {
		if (action.equals("com.renveren.mobilemapper300.NTRIP_CONNECTED")) {
			mIsNtripConnectFailedSend = false;
		}
		if (action.equals("com.renveren.mobilemapper300.NTRIP_CONNECT_FAILED")) {
			if (mIsNtripConnectFailedSend) return; else mIsNtripConnectFailedSend = true;
		}
		if (action.equals("com.renveren.mobilemapper300.NTRIP_INVALID_AUTH") || 
			action.equals("com.renveren.mobilemapper300.NTRIP_INVALID_MOUNTPOINT")
			|| action.equals("com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST")) {
			mShouldBeStopped = true;
		}
		if (action.equals("com.renveren.mobilemapper300.NTRIP_UNKNOWN_HOST") &&
				mIsNtripConnectFailedSend) {
			return;
		}
		
		Intent intent = new Intent(action);
		if (exceptionObject != null) {
			intent.putExtra("Exception", exceptionObject.getClass().getName());
		}
		if (exceptionObject != null && exceptionObject.getMessage() != null) {
			intent.putExtra("ExceptionMessage", exceptionObject.getMessage());
		}
		mBroadcaster.send(intent);
	}
	
	/**
	 * Keeps GGA sentence up-to-date and sends it to the NTRIP caster each 5 seconds.
	 */
	private class PosSender extends Thread {
		/**
		 * A StringBuffer that is edited in place, so setGGA from the owning thread and run() here
		 * see one shared object.
		 */
		private StringBuffer mGGA = new StringBuffer();
		private final int GGA_TIMEOUT = 5000; 
		
		public PosSender(Location loc) {
			setGGA(loc);
		}
		
		/**
		 * Keeps the previous sentence when the location carries no extras.
		 */
		public void setGGA(Location loc) {
			String s = null;
			if (loc.getExtras() != null) {
				s = loc.getExtras().getString("ggaMsg");
				mGGA.replace(0, mGGA.length(), s);
			}
		}
		
		/**
		 * Replaces fields 2 and 4 with fixed strings and recomputes the checksum; the input must
		 * contain '*', or substring throws.
		 */
		String getNewGga(String ggaMsg)
		{
			String newMsg = ggaMsg.substring(0, ggaMsg.indexOf('*'));		    
		    // The -1 limit keeps trailing empty fields, so the field count and positions are kept.
		    String [] toks = newMsg.split ("[,]", -1);
		    newMsg = toks [0];
		    int nElements = toks.length;
				
			for (int i = 1; i < nElements; i++) {
				 
			    if (i == 2)	  {	
				     toks[i] =  "4852.0000000";	
				} else {
				   if (i == 4)	  toks[i] =  "00223.0000000";
				}
					  
				newMsg = newMsg + ',' + toks[i];
		    }
			
			int len = newMsg.length();
			// The checksum is the XOR of every character after index 0 up to the '*'.
			int check  = (byte)(newMsg.charAt(1));
			for (int i =  2; i < len; i++) {
			    check ^= (byte)(newMsg.charAt(i));
			}
			 
			// Each nibble becomes its own hex digit, so a leading zero is kept; for example, 0x0A
			// gives "0A".
			int check1 = ((check >> 4) &  0x0000000f);
			int check2 = (check &  0x0000000f);
			byte[] checkSum = new byte[2];
			checkSum [0] = (byte)check1;
			checkSum [1] = (byte)check2;
			newMsg = newMsg + '*' + Integer.toHexString (checkSum[0]).toUpperCase() + Integer.toHexString (checkSum[1]).toUpperCase();
			return newMsg;
		}
		
		/**
		 * Writes the current GGA every 5 s while the buffer is not empty. An IOException ends the
		 * thread, and sendGGA later starts a new sender.
		 */
		public void run() {
			try {
				while (!Thread.interrupted()) {
					if (mGGA == null) continue;
					if (mGGA.length() > 0) {
						OutputStream writer = mNtripSocket.getOutputStream();
						synchronized(writer) {
							writer.write(this.mGGA.toString().getBytes());
							if (DBG) {
								Log.d(TAG, String.format("NTRIP GGA: %s",
										mGGA.toString()));
							}
						}
						sleep(GGA_TIMEOUT);
					}
				}
			} catch (IOException e) {
			} catch (InterruptedException e) {
				// sleep() clears the interrupt flag when it throws, so the flag is set again for
				// anyone who checks this thread.
				this.interrupt();
			}
		}
	}

}
