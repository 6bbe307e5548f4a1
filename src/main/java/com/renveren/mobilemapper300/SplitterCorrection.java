/*
 * Feeds correction bytes to a MessageDecoder and forwards only the messages it yields. Each write
 * pushes the input into the decoder, then calls getMessage into a 2048-byte buffer until it
 * returns no message, writing each one under the stream's lock. The result sums message sizes, not
 * n: 100 input bytes yielding messages of 40 and 30 bytes, then 0, return 70.
 */
package com.renveren.mobilemapper300;

import java.io.IOException;
import java.io.OutputStream;

/*****************************************************************************
 * Description:	SplitterCorrection
 ***************************************************************************/
class SplitterCorrection implements Correction
{

	private final OutputStream mWriter;
	byte mBuffer[];
	int  mSize = 2048; //Сообщения коррекции вроде не больше этого размера
	private MessageDecoder mDecoder;
	
	SplitterCorrection(MessageDecoder decoder, OutputStream writer)
	{
		mWriter = writer;
		mBuffer = new byte[mSize]; 
		mDecoder = decoder;
	}

	@Override
	public int write(byte[] buffer, int n) throws IOException 
	{
		int result = 0;
		int messageSize = 0;

		mDecoder.write(buffer, n);
		
		messageSize = mDecoder.getMessage(mBuffer, mSize);
		result += messageSize;
		
		while(messageSize > 0)
		{
			synchronized( mWriter )
			{
				mWriter.write(mBuffer, 0, messageSize);
			}
			messageSize = mDecoder.getMessage(mBuffer, mSize);
			result += messageSize;
		}
		
		return result;
	}
	
}
