/*
 * Inverts every bit of each incoming byte in place, then sends the block to the receiver in
 * packets of at most 240 payload bytes from an RTX-subtype encoder, returning the summed copyTo
 * counts.
 */
package com.renveren.mobilemapper300;

import java.io.IOException;
import java.io.OutputStream;

class RtxCorrection implements Correction {	
	private final OutputStream mWriter;
	private Welvavex.DCOLPacketWriter mEncoder;
	private final int MAX_PAYLOAD = 240;
	
	public RtxCorrection(OutputStream writer) {
		mWriter = writer;
		mEncoder = new Welvavex.DCOLPacketWriter(Welvavex.DCOLPacketWriter.Subtype.RTX, null);
	}
	
	@Override
	public int write(byte[] data, int length) throws IOException {
		// invert all bits of the incoming data
		for (int i = 0; i < length; i++) {
			data[i] ^= 0xFFFFFFFF;
		}
		
		int counter = 0;
		int count = 0;
		int wcnt = 0;
		
		while(counter < length) {
			wcnt = Math.min(MAX_PAYLOAD, length - counter);
			mEncoder.setBody(data, wcnt);
			count += mEncoder.copyTo(mWriter);
			counter += wcnt;
			if(counter < length) {
				// Moves the unsent tail to index 0; for example, 500 bytes go out as 240, 240 and
				// 20.
				System.arraycopy(data, wcnt, data, 0, length - counter);
			}
		}		
		return count;
	}

}
