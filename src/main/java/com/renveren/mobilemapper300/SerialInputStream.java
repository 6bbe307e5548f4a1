/*
 * Exposes bytes read through GNSSJni.readDataFromWeiCha as an InputStream, buffering up to 512
 * bytes per native read. Only available() refills the buffer, and only once it is fully consumed,
 * so callers must call available() before reading; both read methods return -1 as soon as the
 * buffered bytes run out.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import com.teltelio.sbas.GNSSJni;

import java.io.IOException;
import java.io.InputStream;

/*****************************************************************************
 * Description:	SerialInputStream Class
 ***************************************************************************/
public class SerialInputStream extends InputStream 
{
	boolean DBG=Satellites.DBG;
		
	private static final String TAG = "SerialInputStream";
	private boolean 			debug = false;
	final int SIZE_BUFFER = 1024/2;
	byte buffer[] = new byte[SIZE_BUFFER];
	int mCountReadingBytes = 0;
	/**
	 * Next unread position; bytes from here up to mCountReadingBytes are still pending.
	 */
	int mIndexFirstByte = 0;
	
	@Override
	public int read()
	{
		int rc = 0;
		
		if(mIndexFirstByte < mCountReadingBytes)
		{
			//тут не возвращаю число от -127 до 128, а возвращаю числа от 0 до 255
			rc = buffer[mIndexFirstByte++] & 0xFF;
		}
		else
		{
			rc = -1;
		}
		return rc;
	}
	
	@Override
    public synchronized void reset() 
	{
		mCountReadingBytes = 0;
		mIndexFirstByte = 0;
	}

	@Override
	// Возвращает число байт в потоке, которые можно считать
	public int available() throws IOException 
	{
		fillEmptyBuffer();
		return mCountReadingBytes - mIndexFirstByte;
	}

	@Override
	public int read(byte[] buffer, int offset, int byteCount) 
	{
		// Copies byte by byte and returns a partial count when the buffer runs out: asking for 10
		// with 4 buffered returns 4, and the next call returns -1 until available() refills.
		for(int i = 0; i < byteCount; i++)
		{
			int rc = read();
			if(rc == -1)
			{
				return i == 0 ? -1 : i;
			}
			buffer[offset + i] = (byte) rc;
		}
		
		return byteCount;
	}
	
	private void fillEmptyBuffer()
	{
		if(mIndexFirstByte >= mCountReadingBytes)
		{
			mCountReadingBytes = GNSSJni.readDataFromWeiCha(buffer);
			
			if(debug)
			{
				Log.d(TAG,String.format("Read bytes %d", mCountReadingBytes));
			}
			if(mCountReadingBytes > 0)
			{
				if(debug)
				{
					Log.d(TAG,"Reading bytes " + new String(buffer, 0, mCountReadingBytes) + "\r\n");
				}
			}
			mIndexFirstByte = 0;
		}
	} // fillEmptyBuffer();
}
