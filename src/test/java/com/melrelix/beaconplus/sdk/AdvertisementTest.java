/*
 * Checks how the SDK turns raw advertisement bytes into frames, using hand-built scan records
 * written in hex. record() wraps a payload as a single AD structure, and parse() runs it through
 * FrameUtils.getFrameType and then MTFrameHandler.handleAdvData. Each check asserts the detected
 * type and that the handler accepts the record before reading values back from the parsed frame.
 * Further tests cover headers that must not match any frame, a URL encode/decode round trip, the
 * input validators, and truncated records fed to one shared handler.
 */
package com.melrelix.beaconplus.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.Utils.URLEncodeDecoder;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.frames.HTFrame;
import com.melrelix.beaconplus.sdk.frames.IBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.MinewFrame;
import com.melrelix.beaconplus.sdk.frames.TlmFrame;
import com.melrelix.beaconplus.sdk.frames.UidFrame;
import com.melrelix.beaconplus.sdk.frames.UrlFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    /**
     * A scan record of one AD structure of the given type.
     */
    private static byte[] record(int type, String hex) {
        // The length byte counts the data bytes plus the type byte, so "AAFE00" (3 bytes) gets a
        // length of 4; no flags structure is added in front.
        return Tools.byteMerger(new byte[]{(byte) (hex.length() / 2 + 1), (byte) type}, Tools.hexStringToByte(hex));
    }

    /**
     * T is inferred from the caller's variable, and the cast is unchecked, so a FrameType paired
     * with the wrong frame class fails with a ClassCastException at the caller's assignment.
     */
    private static <T extends MinewFrame> T parse(byte[] record, FrameType type) {
        assertEquals(type, FrameUtils.getFrameType(record));
        // A fresh handler per record makes get(0) the frame from this record alone.
        MTFrameHandler handler = new MTFrameHandler();
        assertTrue(handler.handleAdvData(record));
        @SuppressWarnings("unchecked")
        T frame = (T) handler.getAdvFrames().get(0);
        return frame;
    }

    @Test
    public void eachAdvertisementReadsBackItsValues() {
        // After the four-byte iBeacon prefix come a 16-byte uuid, major 0x0001 = 1, minor 0x0102 =
        // 258, and tx byte 0xC5, which as a signed byte is -59.
        IBeaconFrame iBeacon = parse(record(0xFF, "4C000215" + "E2C56DB5DFFB48D2B060D0F5A71096E0" + "0001" + "0102" + "C5"),
                FrameType.FrameiBeacon);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", iBeacon.getUuid());
        assertEquals(1, iBeacon.getMajor());
        assertEquals(258, iBeacon.getMinor());
        assertEquals(-59, iBeacon.getTxPower());

        // The AAFE service data is frame type 00, tx 0xEE (-18), a 10-byte namespace, a 6-byte
        // instance and two trailing zero bytes.
        UidFrame uid = parse(record(0x16, "AAFE" + "00" + "EE" + "0102030405060708090A" + "0B0C0D0E0F10" + "0000"),
                FrameType.FrameUID);
        assertEquals("0102030405060708090A", uid.getNamespaceId());
        assertEquals("0B0C0D0E0F10", uid.getInstanceId());
        assertEquals(-18, uid.getTxPower());

        UrlFrame url = parse(record(0x16, "AAFE" + "10" + "EE" + "03" + Tools.bytesToHexString("example".getBytes()) + "07"),
                FrameType.FrameURL);
        assertEquals("https://example.com", url.getUrlString());

        // Battery is 0x0BB8 = 3000 and temperature is 8.8 fixed point: 0x17 = 23 plus 0x40/256 =
        // 0.25 gives 23.25. The counters are 0x64 = 100 and 0x3E8 = 1000.
        TlmFrame tlm = parse(record(0x16, "AAFE" + "20" + "00" + "0BB8" + "1740" + "00000064" + "000003E8"),
                FrameType.FrameTLM);
        assertEquals(3000, tlm.getBatteryVol());
        assertEquals(23.25, tlm.getTemperature(), 0.001);
        assertEquals(100, tlm.getAdvCount());
        assertEquals(1000, tlm.getSecCount());

        // Battery is 0x5A = 90. Temperature 0x1980 is 25 + 0x80/256 = 25.5, and humidity 0x3240 is
        // 50 + 0x40/256 = 50.25.
        HTFrame ht = parse(record(0x16, "E1FF" + "A1" + "01" + "5A" + "1980" + "3240"), FrameType.FrameHTSensor);
        assertEquals(90, ht.getBattery());
        assertEquals(25.5, ht.getTemperature(), 0.001);
        assertEquals(50.25, ht.getHumidity(), 0.001);
    }

    @Test
    public void unknownAdvertisementsAreNotFrames() {
        // Each record differs from a recognised header in a single field: frame byte 30 after
        // AAFE, 02 instead of 01 after E1FF A1, and 0C0E instead of 0215 after 4C00.
        assertEquals(FrameType.FrameUnknown, FrameUtils.getFrameType(record(0x16, "AAFE" + "30" + "00")));
        assertEquals(FrameType.FrameUnknown, FrameUtils.getFrameType(record(0x16, "E1FF" + "A2" + "01")));
        assertEquals(FrameType.FrameUnknown, FrameUtils.getFrameType(record(0xFF, "4C000C0E00")));
    }

    @Test
    public void urlSurvivesEncodeAndDecode() {
        byte[] encoded = URLEncodeDecoder.encodeUri("https://www.example.org/path");
        assertArrayEquals(Tools.byteMerger(new byte[]{1}, Tools.byteMerger("example".getBytes(),
                Tools.byteMerger(new byte[]{0x01}, "path".getBytes()))), encoded);
        assertEquals("https://www.example.org/path", URLEncodeDecoder.decodeUrlFromUrlBytes(encoded));
        // An unsupported scheme gives null, not an empty array.
        assertEquals(null, URLEncodeDecoder.encodeUri("ftp://example.com"));
    }

    @Test
    public void inputChecksRejectMalformedIds() {
        // 32 hex characters pass, while 31 characters or a non-hex 'G' fail. The namespace check
        // rejects 19 characters, and 65536 is one past the 16-bit range for major.
        assertTrue(FrameUtils.checkUuid("E2C56DB5DFFB48D2B060D0F5A71096E0"));
        assertFalse(FrameUtils.checkUuid("E2C56DB5DFFB48D2B060D0F5A71096E"));
        assertFalse(FrameUtils.checkUuid("G2C56DB5DFFB48D2B060D0F5A71096E0"));
        assertFalse(FrameUtils.checkNamespaceId("0102030405060708090"));
        assertFalse(FrameUtils.checkMajorMinor(65536, 0));
        assertFalse(FrameUtils.checkIntNumber("12a"));
    }

    @Test
    public void partialAdvertisementsNeitherCrashNorBlankTheName() {
        // One handler takes all three records, so its frame list grows across calls.
        MTFrameHandler handler = new MTFrameHandler();
        // an iBeacon too short to carry its uuid, then a whole one
        assertTrue(handler.handleAdvData(record(0xFF, "4C000215" + "E2C56DB5")));
        assertTrue(handler.handleAdvData(record(0xFF, "4C000215" + "E2C56DB5DFFB48D2B060D0F5A71096E0" + "0001" + "0102" + "C5")));
        // Two entries after both iBeacons shows the short record was accepted and kept rather than
        // throwing or being dropped.
        assertEquals(2, handler.getAdvFrames().size());
        // an info frame without a local name
        assertTrue(handler.handleAdvData(record(0x16, "AAFF" + "0BB8" + "00010002" + "000000000000")));
        // The handler's name falls back to "Unnamed" when no local name has been advertised.
        assertEquals("Unnamed", handler.getName());
    }
}
