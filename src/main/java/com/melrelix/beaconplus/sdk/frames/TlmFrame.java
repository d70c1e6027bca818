/*
 * Decodes a telemetry frame from a hex advertising string: battery voltage, temperature, an
 * advertising count and a seconds count. Its connection settings come from byte arrays. Every
 * multi-byte field is read big-endian from fixed byte positions 4 to 15. isaSameFrame returns
 * false for every frame, so no TLM frame is ever matched to another.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

public class TlmFrame extends MinewFrame {
	private int batteryVol;
	private double temperature;
	private int advCount;
	private int secCount;

	public int getBatteryVol() {
		return batteryVol;
	}

	public double getTemperature() {
		return temperature;
	}

	public int getAdvCount() {
		return advCount;
	}

	public int getSecCount() {
		return secCount;
	}

	public void setBatteryVol(int batteryVol) {
		this.batteryVol = batteryVol;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public void setAdvCount(int advCount) {
		this.advCount = advCount;
	}

	public void setSecCount(int secCount) {
		this.secCount = secCount;
	}

	@Override
	public boolean isaSameFrame(MinewFrame frame) {
		return false;
	}

	@Override
	public void updateConnectionValue(byte[][] values) {
		this.setFrameType(FrameType.FrameTLM);
		byte[] radioTxPower = values[0];
		byte[] advTxPower = values[1];
		byte[] advInterval = values[2];

		this.radiotxPower = radioTxPower[0];
		this.advtxPower = advTxPower[0];
		this.advInterval = Tools.toInt(advInterval);
	}

	@Override
	public void updateValueWithData(String dataPacket) {
		super.updateValueWithData(dataPacket);
		this.setFrameType(FrameType.FrameTLM);
		byte[] vv = Tools.hexStringToByte(dataPacket);
		if (vv.length < 16) {
			return;
		}
		// Two bytes are read big-endian, then narrowed to short, so 0x0B,0xB8 gives 3000, while
		// anything from 0x8000 up comes out negative.
		batteryVol = (short) (((vv[4] & 0xff) << 8) | (vv[5] & 0xff));
		temperature = vv[6] + (vv[7] & 0xff) / 256.0f;
		// Four big-endian bytes go into an int, so counts with the top bit set read as negative.
		advCount = ((vv[8] & 0xff) << 24) | ((vv[9] & 0xff) << 16) | ((vv[10] & 0xff) << 8) | (vv[11] & 0xff);
		secCount = ((vv[12] & 0xff) << 24) | ((vv[13] & 0xff) << 16) | ((vv[14] & 0xff) << 8) | (vv[15] & 0xff);
	}
}
