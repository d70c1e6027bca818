/*
 * Decodes a light-sensor frame from a hex advertising string into a battery value and a lumens
 * reading, and reads its connection settings from byte arrays. Both paths run the superclass
 * version first, then set FramePhotoresistance.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

public class PhotosensitiveFrame extends MinewFrame {
	private int lumens;
	private int battery;

	public int getLumens() {
		return lumens;
	}

	public int getBattery() {
		return battery;
	}

	public void setLumens(int lumens){
		this.lumens = lumens;
	}

	public void setBattery(int battery){
		this.battery = battery;
	}

	@Override
	public boolean isaSameFrame(MinewFrame frame) {
		return super.isaSameFrame(frame);
	}

	@Override
	public void updateConnectionValue(byte[][] values) {
		super.updateConnectionValue(values);
		this.setFrameType(FrameType.FramePhotoresistance);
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
		this.setFrameType(FrameType.FramePhotoresistance);
		// Shorter packets leave battery and lumens at their previous values.
		if (dataPacket.length() < 14) {
			return;
		}
		battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
		// Characters 10 to 14 are read as one unsigned 16-bit hex number; for example, "03E8"
		// gives 1000.
		lumens = Integer.parseInt(dataPacket.substring(10, 14), 16);
	}
}
