/*
 * Decodes a tamper-detection frame, a battery byte plus a status byte, from a hex advertising
 * string, and reads the frame's connection settings from byte arrays. Both update paths call the
 * superclass first and then set FrameTamperProof.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

public class TamperProofFrame extends MinewFrame {
	private int battery;
	private int tamperProofStatus;
	
	public int getBattery() {
		return battery;
	}

	public int getTamperProofStatus() {
		return tamperProofStatus;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setTamperProofStatus(int tamperProofStatus) {
		this.tamperProofStatus = tamperProofStatus;
	}

	@Override
	public boolean isaSameFrame(MinewFrame frame) {
		return super.isaSameFrame(frame);
	}
	
	@Override
	public void updateConnectionValue(byte[][] values) {
		super.updateConnectionValue(values);
		this.setFrameType(FrameType.FrameTamperProof);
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
		this.setFrameType(FrameType.FrameTamperProof);
		// At least 12 hex characters are needed; shorter packets leave battery and status
		// unchanged.
		if (dataPacket.length() < 12) {
			return;
		}
		battery = Integer.parseInt(dataPacket.substring(8, 10), 16);
		// Status is one byte read from characters 10 to 12, so it ranges from 0 to 255.
		tamperProofStatus = Integer.parseInt(dataPacket.substring(10, 12), 16);
	}

}
