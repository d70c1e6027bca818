/*
 * Decodes a temperature frame from a hex advertising string into a battery value and a signed 8.8
 * fixed-point temperature, and reads its connection settings from byte arrays. Both paths call the
 * superclass first, then set FrameTempSensor.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

public class TemperatureFrame extends MinewFrame {
	private int battery;
	private float value;

	public int getBattery() {
		return battery;
	}

	public float getValue() {
		return value;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setValue(float value){
		this.value = value;
	}

	@Override
	public boolean isaSameFrame(MinewFrame frame) {
		return super.isaSameFrame(frame);
	}

	@Override
	public void updateConnectionValue(byte[][] values) {
		super.updateConnectionValue(values);
		this.setFrameType(FrameType.FrameTempSensor);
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
		this.setFrameType(FrameType.FrameTempSensor);
		byte[] vv = Tools.hexStringToByte(dataPacket);
		// Battery comes from the hex text and the reading from bytes 5 and 6, so both lengths are
		// checked.
		if (dataPacket.length() < 10 || vv.length < 7) {
			return;
		}
		battery = Integer.parseInt(dataPacket.substring(8, 10), 16);

		// For example, 0x1A,0x40 gives 26 + 64/256 = 26.25, and 0xF6,0x00 gives -10.0.
		value = vv[5] + (vv[6] & 0xff) / 256.0f;
		// an integer part of -128 marks an invalid reading
		if ((int) value == -0x80) {
			// Float.MIN_VALUE, the smallest positive float, marks the invalid reading.
			value = Float.MIN_VALUE;
		}
	}

}
