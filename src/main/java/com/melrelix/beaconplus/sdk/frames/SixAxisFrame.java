/*
 * Decodes a six-axis frame, holding three acceleration and three angular-rate values, from a hex
 * advertising string, and reads the frame's connection settings from byte arrays.
 * updateValueWithData runs the superclass parse and sets FrameSixAxis. parseData then reads bytes
 * 4 to 15 as six signed 8.8 fixed-point pairs. The A_ accessors read and write the acceleration
 * fields, and the D_ accessors the angular-rate fields.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

public class SixAxisFrame extends MinewFrame {
	private double accelerationX;
	private double accelerationY;
	private double accelerationZ;
	private double angularRateX;
	private double angularRateY;
	private double angularRateZ;
	private void parseData(String dataPacket) {
		byte[] vv = Tools.hexStringToByte(dataPacket);
		// With fewer than 16 decoded bytes nothing is changed, and all six values stay as before.
		if (vv.length < 16) {
			return;
		}
		// The integer part is the signed byte and the fraction is the unsigned next byte over 256,
		// so 0x01,0xC0 gives 1.75 and 0xFF,0x80 gives -0.5.
		accelerationX = vv[4] + (vv[5] & 0xff) / 256.0f;
		accelerationY = vv[6] + (vv[7] & 0xff) / 256.0f;
		accelerationZ = vv[8] + (vv[9] & 0xff) / 256.0f;
		// an integer part of -128 marks an invalid reading
		if ((int) accelerationX == -0x80 || (int) accelerationY == -0x80 || (int) accelerationZ == -0x80) {
			accelerationX = Double.MIN_VALUE;
			accelerationY = Double.MIN_VALUE;
			accelerationZ = Double.MIN_VALUE;
		}
		// Angular rates are checked as their own group, so an invalid acceleration does not blank
		// them, and an invalid rate does not blank the accelerations.
		angularRateX = vv[10] + (vv[11] & 0xff) / 256.0f;
		angularRateY = vv[12] + (vv[13] & 0xff) / 256.0f;
		angularRateZ = vv[14] + (vv[15] & 0xff) / 256.0f;
		// Any one rate axis hitting the marker sets all three rates to Double.MIN_VALUE, the
		// smallest positive double.
		if ((int) angularRateX == -0x80 || (int) angularRateY == -0x80 || (int) angularRateZ == -0x80) {
			angularRateX = Double.MIN_VALUE;
			angularRateY = Double.MIN_VALUE;
			angularRateZ = Double.MIN_VALUE;
		}

	}
	public double getA_XAxis() {
		return accelerationX;
	}

	public double getA_YAxis() {
		return accelerationY;
	}

	public double getA_ZAxis() {
		return accelerationZ;
	}

	public void setA_XAxis(double a_XAxis) {
		this.accelerationX = a_XAxis;
	}

	public void setA_YAxis(double a_YAxis) {
		this.accelerationY = a_YAxis;
	}

	public void setA_ZAxis(double a_ZAxis) {
		this.accelerationZ = a_ZAxis;
	}

	public double getD_XAxis() {
		return angularRateX;
	}

	public double getD_YAxis() {
		return angularRateY;
	}

	public double getD_ZAxis() {
		return angularRateZ;
	}

	public void setD_XAxis(double d_XAxis) {
		this.angularRateX = d_XAxis;
	}

	public void setD_YAxis(double d_YAxis) {
		this.angularRateY = d_YAxis;
	}

	public void setD_ZAxis(double d_ZAxis) {
		this.angularRateZ = d_ZAxis;
	}

	@Override
	public void updateConnectionValue(byte[][] values) {
		this.setFrameType(FrameType.FrameSixAxis);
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
		this.setFrameType(FrameType.FrameSixAxis);
		parseData(dataPacket);
	}

}
