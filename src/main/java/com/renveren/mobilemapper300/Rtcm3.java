/*
 * Extracts framed messages from a byte stream that arrives in arbitrary chunks. write() appends
 * raw bytes to a circular buffer, and getMessage() is polled to pull out one frame at a time. A
 * frame starts with the 0xD3 sync byte, carries a 10-bit body length and ends with a 24-bit
 * checksum. Bytes are only peeked until a whole frame with a matching checksum is present, so a
 * partial frame stays buffered for the next call.
 */
package com.renveren.mobilemapper300;

import android.util.Log;

import java.nio.BufferUnderflowException;

public class Rtcm3 implements MessageDecoder {
	/**
	 * 1029 is the largest frame the 10-bit length field allows (1023 body bytes) plus 3 preamble
	 * and 3 checksum bytes; it only sets the minimum buffer size.
	 */
	private final int MESSAGE_SIZE = 1029;	
	private final byte RTCM_SYNC = (byte)0xD3;	// When 1st byte of packet is equal to this, packet is RTCM v3 border.
	private final int RTCM3_PREAMBLE_SIZE = 3;
	/**
	 * Five bytes are enough to read the length field and, in debug mode, the 12-bit message
	 * number.
	 */
	private final int RTCM3_HEADER_SIZE = 5;
	private final int RTCM3_CRC_SIZE = 3;
	private final int MIN_RTCM3_SIZE = 8;
	private final long[] RTCM30_CHECKSUM_TABLE = {
	    0,	8801531,	9098509,	825846,	9692897,	1419802,	1651692,	10452759,
	    10584377,	2608578,	2839604,	11344079,	3303384,	11807523,	12104405,	4128302,
	    12930697,	4391538,	5217156,	13227903,	5679208,	13690003,	14450021,	5910942,
	    6606768,	14844747,	15604413,	6837830,	16197969,	7431594,	8256604,	16494759,
	    840169,	9084178,	8783076,	18463,	10434312,	1670131,	1434117,	9678590,
	    11358416,	2825259,	2590173,	10602790,	4109873,	12122826,	11821884,	3289031,
	    13213536,	5231515,	4409965,	12912278,	5929345,	14431610,	13675660,	5693559,
	    6823513,	15618722,	14863188,	6588335,	16513208,	8238147,	7417269,	16212302,
	    1680338,	10481449,	9664223,	1391140,	9061683,	788936,	36926,	8838341,
	    12067563,	4091408,	3340262,	11844381,	2868234,	11372785,	10555655,	2579964,
	    14478683,	5939616,	5650518,	13661357,	5180346,	13190977,	12967607,	4428364,
	    8219746,	16457881,	16234863,	7468436,	15633027,	6866552,	6578062,	14816117,
	    1405499,	9649856,	10463030,	1698765,	8819930,	55329,	803287,	9047340,
	    11858690,	3325945,	4072975,	12086004,	2561507,	10574104,	11387118,	2853909,
	    13647026,	5664841,	5958079,	14460228,	4446803,	12949160,	13176670,	5194661,
	    7454091,	16249200,	16476294,	8201341,	14834538,	6559633,	6852199,	15647388,
	    3360676,	11864927,	12161705,	4185682,	10527045,	2551230,	2782280,	11286707,
	    9619101,	1346150,	1577872,	10379115,	73852,	8875143,	9172337,	899466,
	    16124205,	7357910,	8182816,	16421083,	6680524,	14918455,	15678145,	6911546,
	    5736468,	13747439,	14507289,	5968354,	12873461,	4334094,	5159928,	13170435,
	    4167245,	12180150,	11879232,	3346363,	11301036,	2767959,	2532769,	10545498,
	    10360692,	1596303,	1360505,	9604738,	913813,	9157998,	8856728,	92259,
	    16439492,	8164415,	7343561,	16138546,	6897189,	15692510,	14936872,	6662099,
	    5986813,	14488838,	13733104,	5750795,	13156124,	5174247,	4352529,	12855018,
	    2810998,	11315341,	10498427,	2522496,	12124823,	4148844,	3397530,	11901793,
	    9135439,	862644,	110658,	8912057,	1606574,	10407765,	9590435,	1317464,
	    15706879,	6940164,	6651890,	14889737,	8145950,	16384229,	16161043,	7394792,
	    5123014,	13133629,	12910283,	4370992,	14535975,	5997020,	5707818,	13718737,
	    2504095,	10516836,	11329682,	2796649,	11916158,	3383173,	4130419,	12143240,
	    8893606,	129117,	876971,	9121104,	1331783,	9576124,	10389322,	1625009,
	    14908182,	6633453,	6925851,	15721184,	7380471,	16175372,	16402682,	8127489,
	    4389423,	12891860,	13119266,	5137369,	13704398,	5722165,	6015427,	14517560
	};

	/**
	 * Holds bytes between calls: write() fills it and getMessage() consumes from its head.
	 */
	private CircularBuffer mBuffer = null;
	boolean DBG = false;
	
	
	public Rtcm3(int blockSize_) {
		// The buffer holds at least four frames or four input blocks, whichever is larger; for
		// example, blockSize_ 1024 gives max(4116, 4096) = 4116.
		int size = Math.max(MESSAGE_SIZE * 4, (blockSize_ * 4));		
		mBuffer = new CircularBuffer(size);
	}

	@Override
	public void write(byte data[], int length) {
		mBuffer.write(data, length);
	}

	/**
	 * Returns the frame length after copying one checked frame into message and removing it from
	 * the buffer, or 0 when no complete valid frame is available yet, so callers poll until it
	 * returns 0.
	 */
	@Override
	public int getMessage(byte[] message, int length) {
		int message_size = 0;
		int body_size = 0;
		int count = 0;
		try {
			// Drops leading non-sync bytes so that a frame candidate always starts at the buffer
			// head.
			while((mBuffer.peekByte() != RTCM_SYNC)) {
				mBuffer.readByte(); // discard the byte if it is not a sync byte
			}
			
			// There is a sync byte. Check that the message has the basic minimal length
			if(mBuffer.getSize() < MIN_RTCM3_SIZE) {
				return 0; // return if the buffer does not have the minimal message length
			}
			
			// Get the header
			count = mBuffer.peek(message, RTCM3_HEADER_SIZE);
			if( count != RTCM3_HEADER_SIZE)	{
				return 0; // return if the buffer does not have the header yet
			}
			
			// The length is the low 2 bits of byte 1 and all of byte 2; for example, bytes D3 00
			// 13 give body 19 and a frame of 19 + 3 + 3 = 25 bytes.
			body_size = ((message[1] & 0x03) << 8) + (message[2] & 0xFF);
			message_size = body_size + RTCM3_PREAMBLE_SIZE + RTCM3_CRC_SIZE;
			if(DBG) {
				int msg_type = ((message[3] & 0xFF) << 4) + ((message[4] & 0xFF) >>> 4); // keep it for now for debug purposes
				Log.d("MM300. Rtcm. Decoder", String.format("RTCM3 message number: %d", msg_type));
			}
			
			// Nothing is consumed here, so a frame longer than the caller's array stays at the
			// head and each later call also returns 0.
			if(length < message_size) {
				return 0; // Message does not fit the provided buffer
			}
			
			// Peeking rather than reading leaves an incomplete frame intact until more data
			// arrives.
			if(mBuffer.getSize() >= message_size) {
				count = mBuffer.peek(message, message_size);
				if(count != message_size) {
					return 0; // This should never  happen
				}
			}
			else {
				return 0;  // return if the buffer does not have the whole message yet
			}
			
			if(getCRC(message, message_size) != calculateCRC(message, message_size)) {
				if(DBG) Log.d("MM300. Rtcm. Decoder", "RTCM - Bad CRC. Discarding message");
				// Only the sync byte is dropped, because 0xD3 may have been an ordinary data byte;
				// the next call rescans from the following byte.
				mBuffer.readByte();
				count = 0;
			}
			else {	
				count = mBuffer.read(message, message_size);
			}
		}
		catch(BufferUnderflowException ex) {
			// return the count obtained so far
		}
		// If the buffer throws BufferUnderflowException, the value of count at that point is
		// returned.
		return count;
	}

	
	/**
	 * Assembles the checksum stored big-endian in the last three bytes of the frame.
	 */
	private int getCRC( byte[] msg, int length )
	{
	    return ( ( (msg[length-3] & 0xff) << 16 ) & 0x00FF0000 )
	            | ( ( (msg[length-2] & 0xff) << 8 ) & 0x0000FF00 )
	            | ( ( (msg[length-1] & 0xff) ) &  0x000000FF );
	}		
		
	/**
	 * Runs a table-driven 24-bit checksum over every byte except the trailing three checksum
	 * bytes, starting from 0.
	 */
	private long calculateCRC(byte[] msg, int length) {
		int ec = length - 3;
		long crc = 0x00000000;
		int index = 0;
		
		while(ec > 0)
	    {
			// The top byte of the 24-bit register is XORed with the next input byte; the & 0xFF
			// also removes the sign extension of the Java byte.
			int tblIdx = (int)((crc >>> 16 ^ msg[index++]) & 0xFF);
	        crc = (((crc << 8) & 0xFFFFFFFFL)  ^ (RTCM30_CHECKSUM_TABLE[tblIdx] & 0xFFFFFFFFL)) ;
	        ec--;
	    }
	    // The shift lets bits climb above bit 23, so only the low 24 bits are kept for comparison
	    // with getCRC.
	    return ((crc) & 0x00FFFFFF);
	}
}
