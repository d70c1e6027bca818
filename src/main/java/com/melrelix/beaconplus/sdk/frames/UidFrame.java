/*
 * Holds a UID frame's namespace and instance identifiers, read from a hex advertising string or
 * from connection byte arrays. isaSameFrame treats two frames as the same when both identifiers
 * match. getMap exposes the identifiers in a fixed order. checkWriteData allows a write only when
 * both are present and pass the FrameUtils checks.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class UidFrame extends MinewFrame {
	private int txPower;
	private String namespaceId = "";
	private String instanceId = "";

	public String getNamespaceId() {
		return namespaceId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public int getTxPower() {
		return txPower;
	}

	public void setTxPower(int txPower){
		this.txPower = txPower;
	}

	public void setNamespaceId(String namespaceId){
		this.namespaceId = namespaceId;
	}

	public void setInstanceId(String instanceId){
		this.instanceId = instanceId;
	}


	@Override
	public HashMap<String, String> getMap() {
		// LinkedHashMap keeps the namespace ahead of the instance when the map is iterated.
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("NameSpace ID", namespaceId);
		map.put("Instance ID", instanceId);
		return map;
	}

	@Override
	public boolean isaSameFrame(MinewFrame frame) {
		boolean isTheSame = false;
		if (frame.getFrameType() == getFrameType()) {
			// The cast holds only while every frame of this type is a UidFrame; any other class
			// throws ClassCastException here.
			UidFrame eddyframe = (UidFrame) frame;
			isTheSame = namespaceId.equals(eddyframe.getNamespaceId()) && instanceId.equals(eddyframe.getInstanceId());
		}
		return isTheSame;
	}


	@Override
	public boolean checkWriteData() {
		// Null or empty identifiers fail before any FrameUtils check runs.
		if (namespaceId==null||"".equals(namespaceId)) {
			return false;
		}
		if (instanceId==null||"".equals(instanceId)) {
			return false;
		}
		boolean isValid = true;
		isValid &= FrameUtils.checkNamespaceId(namespaceId);
		isValid &= FrameUtils.checkInstanceId(instanceId);
		return isValid;
	}

	@Override
	public void updateConnectionValue(byte[][] values) {
		this.setFrameType(FrameType.FrameUID);
		byte[] radioTxPower = values[0];
		byte[] advTxPower = values[1];
		byte[] advInterval = values[2];
		byte[] uidValue = values[3];

		this.radiotxPower = radioTxPower[0];
		this.advtxPower = advTxPower[0];
		this.advInterval = Tools.toInt(advInterval);

		// The first two bytes of values[3] are dropped. In the resulting hex text, characters 0 to
		// 20 become the namespace and 20 to 32 the instance, so the text must be at least 32
		// characters long.
		String uid = Tools.bytesToHexString(Arrays.copyOfRange(uidValue, 2, uidValue.length));
		namespaceId = uid.substring(0, 20);
		instanceId=uid.substring(20, 32);

	}

	@Override
	public void updateValueWithData(String dataPacket) {
		super.updateValueWithData(dataPacket);
		this.setFrameType(FrameType.FrameUID);
		byte[] vv = Tools.hexStringToByte(dataPacket);
		// 40 characters are needed for the instance to end at index 40, and txPower is the signed
		// byte at index 3.
		if (dataPacket.length() < 40 || vv.length < 4) {
			return;
		}
		txPower = vv[3];
		namespaceId = dataPacket.substring(8, 28);
		instanceId = dataPacket.substring(28, 40);
	}

}
