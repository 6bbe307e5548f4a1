/*
 * Passes correction bytes to the output stream unchanged: write sends the first n bytes of the
 * buffer while holding the stream's lock, so writers locking the same stream do not interleave,
 * and reports n.
 */
package com.renveren.mobilemapper300;

import java.io.IOException;
import java.io.OutputStream;

/*****************************************************************************
 * Description:	SimpleCorrection
 ***************************************************************************/
class SimpleCorrection implements Correction
{
	private final OutputStream mWriter;
	
	SimpleCorrection(OutputStream writer)
	{
		mWriter = writer;
	}
	
	@Override
	public int write(byte[] buffer, int n) throws IOException 
	{
		synchronized( mWriter )		{
			mWriter.write(buffer, 0, n);
		}
		return n;
	}
}
