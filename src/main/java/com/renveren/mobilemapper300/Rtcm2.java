/*
 * Extracts RTCM 2 messages from a raw byte stream. write appends bytes to a circular buffer, and
 * getMessage scans it for bytes whose top two bits are 01. It feeds their low 6 bits into a 30-bit
 * word state machine held in a fresh Packet per call: find a header word at any bit offset, read a
 * second word whose 5-bit field gives the data-word count, then count parity-checked data words. A
 * complete message is copied to dst and its byte count returned; otherwise the kept bytes are
 * written back and 0 is returned.
 */
package com.renveren.mobilemapper300;

public class Rtcm2 implements MessageDecoder {

	private int MAX_PACKET_SIZE = 165;
	private int MIN_PACKET_SIZE = 10;
	private CircularBuffer mBuffer;
	/**
	 * Looked up by a byte's low 6 bits when a locked frame takes a whole byte in one step.
	 */
	private byte[] sixBitReverse = { 0, 32, 16, 48, 8, 40, 24, 56, 4, 36, 20,
			52, 12, 44, 28, 60, 2, 34, 18, 50, 10, 42, 26, 58, 6, 38, 22, 54,
			14, 46, 30, 62, 1, 33, 17, 49, 9, 41, 25, 57, 5, 37, 21, 53, 13,
			45, 29, 61, 3, 35, 19, 51, 11, 43, 27, 59, 7, 39, 23, 55, 15, 47,
			31, 63, };

	private static class Packet {
		private byte[] parityTable = { 0x29, 0x16, 0x2A, 0x34, 0x3B, 0x1C,
				0x2F, 0x37, 0x1A, 0x0D, 0x07, 0x23, 0x31, 0x38, 0x3D, 0x3E,
				0x1F, 0x0E, 0x26, 0x32, 0x19, 0x2C, 0x16, 0x0B, 0x25, 0x13, };
		private final byte PARITY_D29 = 0x29;


		/**
		 * Set once a second word passes parity. Until then bits enter one at a time and every bit
		 * triggers a check, so the header can start at any bit offset.
		 */
		private boolean mFrameLocked;
		private int mDataWord;
		private int mBitCount;
		private FramingMode mFramingMode;
		private int mWordCount;
		private int mWordLength;
		private Status mStatus;
	    
		private Packet(){

			mFrameLocked = false;
			mDataWord = 0;
			mBitCount = 0;
			mFramingMode = FramingMode.WORD1;
			mWordCount = 0;
			mWordLength = 0;
			mStatus = Status.NO_INFO;
		}

		/**
		 * Compares bits 22–29 with four fixed patterns, returning 1 or 2 on a match and 0
		 * otherwise, and sets or clears bit 30 to suit the matched pattern before the checksum is
		 * tested.
		 */
		private int getRtcmVersion() {
			int ver = 0;
			int data = (mDataWord & 0x3FC00000);

			switch (data) {
			case 0x1D000000:
				ver = 1;
				mDataWord |= 0x40000000;
				break;
			case 0x22C00000:
				ver = 1;
				mDataWord &= 0xbfffffff;
				break;
			case 0x19800000:
				ver = 2;
				mDataWord &= 0xbfffffff;
				break;
			case 0x26400000:
				ver = 2;
				mDataWord |= 0x40000000;
				break;
			}
			return ver;
		}

		private boolean isParityGood(int word) {
			return (calcGpsParityChecksum(word) == (word & 0x3F));
		}

		/**
		 * When bit 30 is set, bits 6–29 are inverted first; then, for each of the 26 bits from 31
		 * down to 6, a set bit XORs in the parityTable entry at that position.
		 */
		private byte calcGpsParityChecksum(int word) {
			byte byReturnChecksum = 0;
			int dwDataWord = word;

			if ((dwDataWord & 0x40000000) != 0) {
				dwDataWord = dwDataWord ^ 0x3FFFFFC0;
			}

			for (int i = 0; i < 26; i++, dwDataWord = dwDataWord << 1) {
				if ((dwDataWord & 0x80000000) != 0) {
					byReturnChecksum ^= parityTable[i];
				}
			}
			return byReturnChecksum;
		}

		/**
		 * Accepts when the received and computed parity are equal or differ by exactly PARITY_D29;
		 * in the latter case bit 31 of the stored word is flipped.
		 */
		private boolean isChecksumValid() {
			byte byGPSRxDataByteLsb6 = (byte) (mDataWord & 0x3F);
			byte byCalculatedParity = (byte) (byGPSRxDataByteLsb6 ^ calcGpsParityChecksum(mDataWord));

			if ((byCalculatedParity == 0x0) || (byCalculatedParity == PARITY_D29)) {
				if (byCalculatedParity == PARITY_D29) {
					mDataWord = mDataWord ^ 0x80000000;
				}

				return true;
			} else
				return false;
		}

		private int extractData(int word) {
			if ((word & 0x40000000) != 0) // Check if word full invert is needed
				return ((word ^ 0xFFFFFFFF) & 0x3FFFFFC0);
			else
				return (word & 0x3FFFFFC0);
		}

		/**
		 * Takes positions start..end counted from 1 at bit 29; for start 17, end 21 it shifts
		 * right by 9 and masks to end-start+1 = 5 bits.
		 */
		private int extractRtcmBits(int w, int start, int end) {
			// Right align and mask bits.
			w = (w >>> (30 - end));
			w = w & (Integer.MAX_VALUE >>> (start + 30 - end));
			return w;
		}

		// FSM
		public static enum FramingMode {
			WORD1, WORD2, DATA
		}

		public static enum Status {
			NO_INFO, MESSAGE_COMPLETE, ERROR
		}

		/**
		 * While unlocked this runs after every bit, and a failed test sets no error, so the search
		 * slides on by one bit.
		 */
		private void readFirstWord() {
			if (mFrameLocked && (mBitCount != 30))
				return;

			if (getRtcmVersion() > 0) {
				if (isChecksumValid()) {
					mFramingMode = FramingMode.WORD2;
					mBitCount = 0;
				} else if (mFrameLocked) {
					mStatus = Status.ERROR;
					mFrameLocked = false;
				}
			} else if (mFrameLocked) {
				mStatus = Status.ERROR;
				mFrameLocked = false;
			}
		}

		private void readSecondWord() {
			if (mBitCount != 30)
				return;
			if (isParityGood(mDataWord)) {
				mFrameLocked = true;
				mWordLength = extractRtcmBits(extractData(mDataWord), 17, 21);
				if (mWordLength == 0) {
					mFramingMode = FramingMode.WORD1;
					mStatus = Status.MESSAGE_COMPLETE;
				} else {
					mFramingMode = FramingMode.DATA;
					mWordCount = 0;
				}
			} else {
				mFramingMode = FramingMode.WORD1;
				mStatus = Status.ERROR;
				mFrameLocked = false;
			}
		}

		private void readDataWord() {
			if (mBitCount != 30)
				return;

			if (isParityGood(mDataWord)) {
				mWordCount++;

				if (mWordCount >= mWordLength) {
					mFramingMode = FramingMode.WORD1;
					mStatus = Status.MESSAGE_COMPLETE;
				}
			} else {
				mFramingMode = FramingMode.WORD1;
				mStatus = Status.ERROR;
				mFrameLocked = false;
			}
		}
	}

	/**
	 * Capacity is four times the larger of 165 and bufferSize: 100 gives 660, 4096 gives 16384.
	 */
	public Rtcm2(int bufferSize) {
		int packetSize = MAX_PACKET_SIZE;

		if (packetSize < bufferSize) {
			packetSize = bufferSize;
		}

		packetSize *= 4;
		mBuffer = new CircularBuffer(packetSize);
	}

	@Override
	public void write(byte[] src, int size) {
		mBuffer.write(src, size);
	}

	@Override
	public int getMessage(byte[] dst, int size) {

		if (mBuffer.getSize() < MIN_PACKET_SIZE) {
			System.out.println("Buffer is too small");
			return 0;
		}

		Packet packet = new Packet();
		int index = 0;

		while (packet.mStatus == Packet.Status.NO_INFO
				&& mBuffer.getSize() > 0) {
			byte b = mBuffer.readByte();
			// Bytes whose top two bits are not 01 are consumed and dropped, neither copied nor
			// written back.
			if ((b & 0xC0) == 0x40) {
				Packet.FramingMode prevMode = packet.mFramingMode;
				packet.mStatus = processByte(b, packet);
				// A parity failure discards the bytes collected so far and restarts with a fresh
				// Packet.
				if (packet.mStatus == Packet.Status.ERROR) {
					packet = new Packet();
					index = 0;
					continue;
				}
				dst[index++] = b;
				// While searching for the header word, keep only the bytes that can still hold
				// it. Once found, keep only the bytes that carry the header word.
				int keep = 0;
				if (packet.mStatus == Packet.Status.NO_INFO
						&& packet.mFramingMode == Packet.FramingMode.WORD1) {
					keep = 5;
				} else if (prevMode == Packet.FramingMode.WORD1
						&& packet.mFramingMode == Packet.FramingMode.WORD2) {
					// When mBitCount is 0, the header word ended on a byte's last bit and fills
					// exactly 5 bytes. Otherwise its first bits sit in an earlier byte and it
					// spans 6.
					keep = (packet.mBitCount == 0) ? 5 : 6;
				}
				if (keep > 0 && index > keep) {
					System.arraycopy(dst, index - keep, dst, 0, keep);
					index = keep;
				}
			}
		}

		if (packet.mStatus == Packet.Status.NO_INFO
				|| packet.mStatus == Packet.Status.ERROR) {
			if (packet.mStatus == Packet.Status.NO_INFO) {
				// No complete message yet, push back the data to buffer
				mBuffer.write(dst, index);
			}
			// Errors reset the packet inside the loop, so an incomplete scan ends here with
			// NO_INFO and returns 0.
			index = 0;
		}
		return index;
	}

	private Packet.Status processByte(byte b, Packet packet) {

		// In a locked frame a whole byte goes in through the table, while the fifth byte of a word
		// takes the bit loop, so the word check fires at exactly 30 bits.
		if ((packet.mFrameLocked == true) && (packet.mBitCount < 24)) {
			packet.mBitCount += 6;
			packet.mDataWord = (packet.mDataWord << 6)
					+ (sixBitReverse[(b & 0x3F)] & 0xFF);
			return Packet.Status.NO_INFO;
		}
		

		// Only the low 6 bits of each byte carry data
		for (int i = 0; i < 6; i++) {
			boolean bIncomingbit = ((b & 0x1) != 0);
			b >>= 1;
			packet.mDataWord <<= 1;
			packet.mDataWord += (bIncomingbit ? 1 : 0);
			packet.mBitCount++;
			if ((packet.mBitCount >= 30) || (packet.mFrameLocked == false)) {
				if (packet.mBitCount == 30)
					System.out.println(String.format("Word: %X", packet.mDataWord));

				switch (packet.mFramingMode) {
				case WORD1:
					packet.readFirstWord();
					break;
				case WORD2:
					packet.readSecondWord();
					break;
				case DATA:
					packet.readDataWord();
					break;
				default:
					break;
				}

				if (packet.mBitCount == 30) {
					packet.mBitCount = 0;
				}
			}
		}
		return packet.mStatus;
	}
}
