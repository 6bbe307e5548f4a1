/*
 * Sends bytes to the receiver through GNSSJni.writeDataToWeiCha; close does nothing, so the stream
 * stays usable after it.
 */
package com.renveren.mobilemapper300;

import com.teltelio.sbas.GNSSJni;

import java.io.OutputStream;

/*****************************************************************************
 * Description:	SerialOutputStream.
 ***************************************************************************/
public class SerialOutputStream extends OutputStream 
{
	private static final String TAG = "SerialOutputStream";

	/**
	 * One reused array for write(int), so single-byte writes allocate nothing.
	 */
	byte[] data = new byte[1];
	@Override
	public void close()
	{
	}

	@Override
	public void write(int oneByte)
	{
		data[0] = (byte)oneByte;
		GNSSJni.writeDataToWeiCha(data, 1);
	}
	@Override
	public void write(byte[] buffer)
	{
		GNSSJni.writeDataToWeiCha(buffer, buffer.length);
	}
	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		// With offset 0 the buffer goes straight through with count as the length; any other
		// offset copies the slice first, because the native call takes only an array and a length.
		if(offset == 0)
		{
			GNSSJni.writeDataToWeiCha(buffer, count);
		}
		else
		{
			byte[] b = new byte[count];
			System.arraycopy(buffer, offset, b, 0, count);
			GNSSJni.writeDataToWeiCha(b, count);
		}
	}	
} // end class SerialOutputStream
