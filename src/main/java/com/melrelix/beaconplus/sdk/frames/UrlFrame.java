/*
 * Holds a URL frame's tx power and decoded URL text, filled from a hex advertising string or from
 * connection byte arrays, with URLEncodeDecoder doing the decoding on both paths. The getter and
 * isaSameFrame both ignore spaces. checkWriteData decides whether the current text can be encoded
 * for writing.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.Utils.URLEncodeDecoder;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Arrays;
import java.util.HashMap;

public class UrlFrame extends MinewFrame {
	private int txPower;
	private String urlString;


	public void setTxPower(int txPower){
		this.txPower = txPower;
	}

	public void setUrlString(String urlString){
		this.urlString = urlString;
	}

	public String getUrlString() {
		// Spaces are stripped on read, so "ab c.com " returns "abc.com".
		return urlString.trim().replaceAll(" ", "");
	}

	public int getTxPower() {
		return txPower;
	}

	@Override
	public HashMap<String, String> getMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Url", urlString);
		return map;
	}

	@Override
	public boolean isaSameFrame(MinewFrame frame) {
		boolean isTheSame = false;
		if (frame.getFrameType() == getFrameType()) {
			UrlFrame urlFrame = (UrlFrame) frame;
			// The other frame's getter already strips spaces, so both sides are compared without
			// spaces.
			String otherUrl = urlFrame.getUrlString().trim();
			String thisUrl = urlString.trim().replaceAll(" ", "");
			otherUrl = otherUrl.replace(" ", "");
			isTheSame = thisUrl.equals(otherUrl);
		}
		return isTheSame;
	}



	@Override
	public boolean checkWriteData() {
		Byte scheme = null;
		byte[] urlData = null;
		boolean isScheme = true;
		int length = 0;
		if (urlString==null||"".equals(urlString)) {
			return false;
		}
		// A null from encodeUriScheme fails the check below even when the rest of the URL encodes.
		scheme = URLEncodeDecoder.encodeUriScheme(urlString);
		if (scheme==null) {
			isScheme = false;
		}
		urlData = URLEncodeDecoder.encodeUri(urlString);
		if (urlData==null) {
			return false;
		}else{
			length = urlData.length;
		}
		// Passes only with an encoded scheme and an encoded length of 2 to 18 bytes; 1 byte, or 19
		// and up, fails.
		if (isScheme==true&&length<=18&&length>1) {
			return true;
		}
		return false;
	}

	@Override
	public void updateConnectionValue(byte[][] values) {
		this.setFrameType(FrameType.FrameURL);
		byte[] radioTxPower = values[0];
		byte[] advTxPower = values[1];
		byte[] advInterval = values[2];
		byte[] urlValue = values[3];

		this.radiotxPower = radioTxPower[0];
		this.advtxPower = advTxPower[0];
		this.advInterval = Tools.toInt(advInterval);
        // The first two bytes of values[3] are skipped before any decoding.
        urlValue = Arrays.copyOfRange(urlValue, 2, urlValue.length);
		urlString = URLEncodeDecoder.decodeUrlFromUrlBytes(Arrays.copyOfRange(urlValue, 0, urlValue.length));

		// the URL ends at the first 0xFF byte, if any
		boolean isNoneUrlString = true;
		int index = 0;
		for (index = 0; index < urlValue.length; index++) {
			// -1 is 0xFF as a signed byte. For example, after the skip, bytes {0x02, 0x41, 0xFF,
			// 0xFF} stop at index 2, and only the first two bytes are decoded.
			if (urlValue[index] == -1) {
				isNoneUrlString = false;
				break;
			}
		}
		if (isNoneUrlString)
			urlString = URLEncodeDecoder.decodeUrlFromUrlBytes(Arrays.copyOfRange(urlValue, 0, urlValue.length));
		else
			urlString = URLEncodeDecoder.decodeUrlFromUrlBytes(Arrays.copyOfRange(urlValue, 0, index));

	}

	@Override
	public void updateValueWithData(String dataPacket) {
		super.updateValueWithData(dataPacket);
		this.setFrameType(FrameType.FrameURL);
		byte[] vv = Tools.hexStringToByte(dataPacket);
		if (vv.length < 4) {
			return;
		}
		txPower = vv[3];
		// txPower is the signed byte at index 3, and every byte from index 4 to the end is passed
		// as URL data.
		urlString = URLEncodeDecoder.decodeUrlFromUrlBytes(Arrays.copyOfRange(vv, 4, vv.length));

	}

}
