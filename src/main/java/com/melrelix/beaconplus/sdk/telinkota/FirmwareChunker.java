/*
 * Splits a firmware byte array into 16-byte blocks and wraps each block in a 20-byte packet. Each
 * packet holds a two-byte little-endian block index, then the block data, then a two-byte CRC-16
 * of the first 18 bytes. loadFirmware sets the block count. The cursor currentIndex starts at -1;
 * nextPacket advances it, and hasMore, isLastPacket and updateProgress read it.
 */
package com.melrelix.beaconplus.sdk.telinkota;

public class FirmwareChunker {
	private int blockCount;
	private byte[] firmware;
	private int progress;
	/**
	 * -1 means no packet has been built yet, so the first nextPacket builds block 0.
	 */
	private int currentIndex = -1;

	public void reset() {
		progress = 0;
		blockCount = 0;
		currentIndex = -1;
		firmware = null;
	}

	// CRC-16 (polynomial 0xA001) over all bytes except the last two
	public int crc16(byte[] data) {
		int crc = 0x0000FFFF;
		int j;
		short polynomial = (short) 0xA001;
		short[] table = new short[2];

		table[0] = 0x0000;
		table[1] = polynomial;

		int lenCalc = (data.length - 2);

		for (int i = 0; i < lenCalc; i++) {
			int b = data[i];
			for (j = 0; j < 8; j++) {
				crc = ((crc >> 1) & 0x7FFF) ^ (table[(crc ^ b) & 0x01] & 0xFFFF);
				b = b >> 1;
			}
		}
		return crc;
	}

	public void writeCrc(byte[] packet, int crc) {
		packet[packet.length - 2] = (byte) (crc & 0xFF);
		packet[packet.length - 1] = (byte) ((crc >> 8) & 0xFF);
	}

	public void writeIndex(byte[] packet, int index) {
		packet[0] = (byte) (index & 0xFF);
		packet[1] = (byte) ((index >> 8) & 0xFF);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public byte[] nextPacket() {
		int currentBlock = nextIndex();
		byte[] packet = buildPacket(currentBlock);
		// The cursor moves only after the packet is built, so a build that throws leaves it
		// unchanged.
		currentIndex = currentBlock;
		return packet;
	}

	public int nextIndex() {
		return currentIndex + 1;
	}

	public byte[] buildPacket(int currentBlock) {
		int lastBlockLength = firmware.length;
		if (lastBlockLength > 16) {
			// more 1 block
			if (currentBlock + 1 == blockCount)
				// last block
				lastBlockLength = lastBlockLength - 16 * currentBlock;
			else
				lastBlockLength = 16;
		}

		lastBlockLength = lastBlockLength + 4;
		// Unused bytes stay 0xFF and are covered by the CRC. For a 40-byte image, block 2 copies
		// 40 - 32 = 8 bytes into offsets 2 to 9 and leaves 10 to 17 as padding.
		byte[] reply = new byte[20];
		for (int i = 0; i < 20; i++) {
			reply[i] = (byte) 0xFF;
		}
		System.arraycopy(firmware, currentBlock * 16, reply, 2, lastBlockLength - 4);

		writeIndex(reply, currentBlock); // start index is 0
		int crc = crc16(reply);
		writeCrc(reply, crc);

		return reply;
	}

	public int getProgress() {
		return progress;
	}

	public boolean hasMore() {
		return blockCount > 0 && ((currentIndex + 1) < blockCount);
	}

	public boolean updateProgress() {
		// Returns true only when the whole-number percentage changes. With 3 blocks, after block 0
		// is sent nextIndex is 1, so progress becomes 33.
		int prog = (int) Math.floor(((float) nextIndex() / (float) blockCount) * 100.0f);
		if (prog == progress) {
			return false;
		}
		progress = prog;
		return true;
	}

	public boolean isLastPacket() {
		return (currentIndex + 1) == blockCount;
	}

	public void loadFirmware(byte[] blob) {
		this.reset();
		firmware = blob;
		int dataLen = blob.length;
		// Rounds up: 40 bytes gives 2 full blocks plus 8 bytes left over, so 3 blocks.
		int modulo = dataLen % 16;
		int numChunks = dataLen / 16;
		if (modulo != 0) {
			numChunks = (int) Math.floor(numChunks + 1);
		}

		blockCount = numChunks;
	}

}
