/*
 * Keeps the latest scan state of one advertising device (name, MAC, RSSI, battery, connectable
 * flag and update time) together with the frames decoded from its advertisements. handleAdvData
 * classifies each raw advertisement with FrameUtils.getFrameType, decodes it to JSON with
 * Tools.decodeAdvData, and builds the matching frame object from the service data or the
 * manufacturer data. UID, URL, iBeacon, info and AltBeacon frames are kept once each in frames,
 * deduplicated with isaSameFrame. The other stored types overwrite the previous frame of their
 * type in framesByType. Both collections are guarded by the lock on frames, and getAdvFrames
 * merges them into one list.
 */
package com.melrelix.beaconplus.sdk;

import android.text.TextUtils;

import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.frames.APFrame;
import com.melrelix.beaconplus.sdk.frames.AccFrame;
import com.melrelix.beaconplus.sdk.frames.AltBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.DeviceInfoFrame;
import com.melrelix.beaconplus.sdk.frames.ForceFrame;
import com.melrelix.beaconplus.sdk.frames.HTFrame;
import com.melrelix.beaconplus.sdk.frames.IBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.InfoFrame;
import com.melrelix.beaconplus.sdk.frames.LeakageFrame;
import com.melrelix.beaconplus.sdk.frames.LightFrame;
import com.melrelix.beaconplus.sdk.frames.LineBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.MAGFrame;
import com.melrelix.beaconplus.sdk.frames.MinewFrame;
import com.melrelix.beaconplus.sdk.frames.PIRFrame;
import com.melrelix.beaconplus.sdk.frames.PhotosensitiveFrame;
import com.melrelix.beaconplus.sdk.frames.SixAxisFrame;
import com.melrelix.beaconplus.sdk.frames.TamperProofFrame;
import com.melrelix.beaconplus.sdk.frames.TemperatureFrame;
import com.melrelix.beaconplus.sdk.frames.TlmFrame;
import com.melrelix.beaconplus.sdk.frames.TvocFrame;
import com.melrelix.beaconplus.sdk.frames.UidFrame;
import com.melrelix.beaconplus.sdk.frames.UrlFrame;
import com.melrelix.beaconplus.sdk.frames.VibrationFrame;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MTFrameHandler represent the beacon advertisement data
 */
public class MTFrameHandler {
    /**
     * Starts as "Unnamed" and is replaced by the info and device-info cases of handleAdvData.
     */
    private String name = "Unnamed";
    private String mac;
    private int rssi;
    /**
     * Holds whichever battery value was written last. UID, URL, TLM, force, line beacon, six-axis
     * and non-fake iBeacon frames leave it unchanged, and so does a repeated info frame.
     */
    private int battery;

    private boolean connectable;
    private long lastUpdate;
    /**
     * Output buffer that getAdvFrames reuses on each call.
     */
    private ArrayList<MinewFrame> advFrames = new ArrayList<MinewFrame>();//advertisement frame
    /**
     * Deduplicated frames in the order their first copy arrived.
     */
    private ArrayList<MinewFrame> frames = new ArrayList<MinewFrame>();
    /**
     * Keyed by FrameType.getValue(); holds only the most recent frame of each type.
     */
    private HashMap<Integer, MinewFrame> framesByType = new HashMap<>();


    protected void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    protected void setSlotCount(int slotCount) {
    }

    protected void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    protected void setRssi(int rssi) {
        this.rssi = rssi;
    }

    // maps the battery voltage field of the service data to a percentage
    private int parseBattery(String serviceData) {
        // The voltage is the four hex characters at indexes 4 to 7 of the service data; a string
        // shorter than 8 characters gives 0.
        int len = serviceData.length();
        int battery = 0;
        if (len >= 8) {
            int batteryVoltage = Integer.parseInt(serviceData.substring(4, 8), 16);
            // Piecewise linear mapping with truncating integer division: 2950 gives 100 -
            // 50*58/100 = 71, and 2820 gives 42 - 80*24/160 = 30. Any reading of 2100 or below
            // fails every branch and stays 0.
            if (batteryVoltage >= 3000) {
                battery = 100;
            } else if (batteryVoltage > 2900) {
                battery = 100 - (3000 - batteryVoltage) * 58 / 100;
            } else if (batteryVoltage > 2740) {
                battery = 42 - (2900 - batteryVoltage) * 24 / 160;
            } else if (batteryVoltage > 2440) {
                battery = 18 - (2740 - batteryVoltage) * 12 / 300;
            } else if (batteryVoltage > 2100) {
                battery = 6 - (2440 - batteryVoltage) * 6 / 340;
            }
        }
        return battery;
    }

    /**
     * Returns true for every input except a short UID frame. A true result does not mean a frame
     * was stored, because repeats, device info and unlisted types store nothing.
     */
    protected boolean handleAdvData(byte[] data) {
        FrameType type = FrameUtils.getFrameType(data);
        JSONObject advData = Tools.decodeAdvData(data);
        String serviceData = null;
        String name = null;
        String manufacturerData = null;
        // the local name is only read when service data is present
        try {
            serviceData = advData.getString("serviceData");
            name = advData.getString("localName");
        } catch (JSONException e) {
        }
        // Read in its own try, so a missing serviceData or localName does not stop manufacturer
        // data from being read.
        try {
            manufacturerData = advData.getString("manufacturerData");
        } catch (JSONException e) {
        }
        // isFake marks an advertisement that lists service UUID "F1FF" and carries exactly 44
        // characters of service data. In the iBeacon case such a frame is parsed from the service
        // data instead of the manufacturer data.
        boolean isFake = false;
        try {
            JSONArray array = advData.getJSONArray("serviceUUIDs");

            for (int i = 0; i < array.length(); i++) {
                String uuid = array.getString(i);
                if ("F1FF".equals(uuid) && serviceData != null && serviceData.length() == 44) {
                    isFake = true;
                }
            }
        } catch (JSONException e) {
        }
        MinewFrame frame;
        // Cases that return skip the framesByType update at the end; only cases that break reach
        // it.
        switch (type) {
            case FrameUID:
                LogUtils.i("updateFrames", "FrameUID");
                // The only false return: a UID frame whose service data is empty or shorter than
                // 40 characters is rejected before any parsing.
                if (TextUtils.isEmpty(serviceData) || serviceData.length() < 40) {
                    return false;
                }
                // Adds to frames and framesByType always happen while holding the lock of frames.
                synchronized (frames) {
                    UidFrame nf = new UidFrame();
                    nf.updateValueWithData(serviceData);
                    // If isaSameFrame matches a frame already in the list, the new one is dropped
                    // and the first copy stays.
                    boolean repeat = false;
                    for (MinewFrame f : frames) {
                        if (f.isaSameFrame(nf)) {
                            repeat = true;
                            break;
                        }
                    }
                    if (!repeat)
                        frames.add(nf);
                }
                return true;
            case FrameURL:
                LogUtils.i("updateFrames", "FrameURL");
                synchronized (frames) {
                    UrlFrame uf = new UrlFrame();
                    uf.updateValueWithData(serviceData);
                    boolean repeat = false;
                    for (MinewFrame f : frames) {
                        if (f.isaSameFrame(uf)) {
                            repeat = true;
                            break;
                        }
                    }
                    if (!repeat)
                        frames.add(uf);
                }
                return true;
            case FrameTLM:
                LogUtils.i("updateFrames", "FrameTLM");
                TlmFrame tlm = new TlmFrame();
                tlm.updateValueWithData(serviceData);
                frame = tlm;
                break;
            case FrameiBeacon:
                LogUtils.i("updateFrames", "FrameiBeacon");
                synchronized (frames) {
                    IBeaconFrame beaconFrame = new IBeaconFrame();
                    beaconFrame.setIsFake(isFake);
                    if (isFake) {
                        // Battery is the hex value of the characters from index 42 on, which are
                        // the last two of the 44 that isFake requires.
                        battery = Integer.parseInt(serviceData.substring(42), 16);
                        beaconFrame.updateValueWithData(serviceData);
                        boolean repeat = false;
                        for (MinewFrame f : frames) {
                            if (f.isaSameFrame(beaconFrame)) {
                                repeat = true;
                                break;
                            }
                        }
                        if (!repeat)
                            frames.add(beaconFrame);
                        return true;
                    } else {
                        // Non-fake iBeacon frames are parsed from manufacturer data, which stays
                        // null if the advertisement had none.
                        beaconFrame.updateValueWithData(manufacturerData);
                        boolean repeat = false;
                        for (MinewFrame f : frames) {
                            if (f.isaSameFrame(beaconFrame)) {
                                repeat = true;
                                break;
                            }
                        }
                        if (!repeat)
                            frames.add(beaconFrame);
                    }
                }
                return true;
            case FrameAccSensor:
                LogUtils.i("updateFrames", "FrameAccSensor");
                AccFrame accFrame = new AccFrame();
                accFrame.updateValueWithData(serviceData);
                frame = accFrame;
                // Each sensor case that reads getBattery sets the device battery from its own
                // frame, even though framesByType keeps only the latest frame of each type.
                battery =accFrame.getBattery();
                break;
            case FrameHTSensor:
                LogUtils.i("updateFrames", "FrameHTSensor");
                HTFrame htFrame = new HTFrame();
                htFrame.updateValueWithData(serviceData);
                frame = htFrame;
                battery = htFrame.getBattery();
                break;
            case FrameLightSensor:
                LogUtils.i("updateFrames", "FrameLightSensor");
                LightFrame lightFrame = new LightFrame();
                lightFrame.updateValueWithData(serviceData);
                frame = lightFrame;
                battery = lightFrame.getBattery();
                break;
            case FrameForceSensor:
                LogUtils.i("updateFrames", "FrameForceSensor");
                ForceFrame forceFrame = new ForceFrame();
                forceFrame.updateValueWithData(serviceData);
                frame = forceFrame;
                break;
            case FramePIRSensor:
                LogUtils.i("updateFrames", "FramePIRSensor");
                PIRFrame pirFrame = new PIRFrame();
                pirFrame.updateValueWithData(serviceData);
                frame = pirFrame;
                battery = pirFrame.getBattery();
                break;
            case FrameTempSensor:
                LogUtils.i("updateFrames", "FrameTempSensor");
                TemperatureFrame temperatureFrame = new TemperatureFrame();
                temperatureFrame.updateValueWithData(serviceData);
                frame = temperatureFrame;
                battery = temperatureFrame.getBattery();
                break;
                case FrameTVOCSensor:
                LogUtils.i("updateFrames", "FrameTVOCSensor");
                TvocFrame tvocFrame = new TvocFrame();
                tvocFrame.updateValueWithData(serviceData);
                frame = tvocFrame;
                    battery = tvocFrame.getBattery();
                    break;
            case FrameLineBeacon:
                LogUtils.i("updateFrames", "FrameLineBeacon");
                LineBeaconFrame lineBeaconFrame = new LineBeaconFrame();
                lineBeaconFrame.updateValueWithData(serviceData);
                frame = lineBeaconFrame;
                break;
            case FrameMAG:
                LogUtils.i("updateFrames", "FrameMAG");
                MAGFrame magFrame = new MAGFrame();
                magFrame.updateValueWithData(serviceData);
                frame = magFrame;
                    battery = magFrame.getBattery();
                    break;
            case FrameSixAxis:
                LogUtils.i("updateFrames", "FrameSixAxis");
                SixAxisFrame sixAxisFrame = new SixAxisFrame();
                sixAxisFrame.updateValueWithData(serviceData);
                frame = sixAxisFrame;
                break;
            case FrameAP:
                LogUtils.i("updateFrames", "FrameAP");
                APFrame apFrame = new APFrame();
                apFrame.updateValueWithData(serviceData);
                frame = apFrame;
                battery = apFrame.getBattery();
                break;
            case FrameVibration:
                LogUtils.i("updateFrames", "FrameVibration");
                VibrationFrame vibrationFrame = new VibrationFrame();
                vibrationFrame.updateValueWithData(serviceData);
                frame = vibrationFrame;
                battery = vibrationFrame.getBattery();
                break;
            case FramePhotoresistance:
                LogUtils.i("updateFrames", "FramePhotoresistance");
                PhotosensitiveFrame photosensitiveFrame = new PhotosensitiveFrame();
                photosensitiveFrame.updateValueWithData(serviceData);
                frame = photosensitiveFrame;
                battery = photosensitiveFrame.getBattery();
                break;
            case FrameTamperProof:
                LogUtils.i("updateFrames", "FrameTamperProof");
                TamperProofFrame tamperProofFrame = new TamperProofFrame();
                tamperProofFrame.updateValueWithData(serviceData);
                frame = tamperProofFrame;
                battery = tamperProofFrame.getBattery();
                break;
            case FrameInfo:
                LogUtils.i("updateFrames", "FrameInfo");
                synchronized (frames) {
                    InfoFrame infoFrame = new InfoFrame();
                    infoFrame.setName(name);
                    // name is null when service data or the local name was absent, and then the
                    // name kept so far stays.
                    if (name != null)
                        this.name = name;
                    infoFrame.updateValueWithData(serviceData);
                    boolean repeat = false;
                    for (MinewFrame f : frames) {
                        if (f.isaSameFrame(infoFrame)) {
                            repeat = true;
                            break;
                        }
                    }
                    // Battery is recomputed only when the info frame is new, so a repeated info
                    // advertisement leaves the earlier battery value in place.
                    if (!repeat) {
                        battery = parseBattery(serviceData);
                        frames.add(infoFrame);
                    }
                }
                return true;
                case FrameAltBeacon:
                LogUtils.i("updateFrames", "FrameAltBeacon");
                synchronized (frames) {
                    AltBeaconFrame altBeaconFrame = new AltBeaconFrame();
                    // AltBeacon frames are parsed from manufacturer data, and their battery is
                    // applied before the repeat check, so a repeat still updates it.
                    altBeaconFrame.updateValueWithData(manufacturerData);
                    battery=altBeaconFrame.getBattery();
                    boolean repeat = false;
                    for (MinewFrame f : frames) {
                        if (f.isaSameFrame(altBeaconFrame)) {
                            repeat = true;
                            break;
                        }
                    }
                    if (!repeat)
                        frames.add(altBeaconFrame);
                }
                return true;
                case FrameDeviceInfo:
                    LogUtils.i("updateFrames", "FrameDeviceInfo");
                    DeviceInfoFrame deviceInfoFrame = new DeviceInfoFrame();
                    deviceInfoFrame.updateValueWithData(serviceData);
                    // Device-info frames are not stored anywhere; they only overwrite name and
                    // battery. Here the name is replaced without the null check the info case
                    // applies.
                    this.name=deviceInfoFrame.name;

                    battery=deviceInfoFrame.battery;
                    return true;
              case FrameLeakage:
                LogUtils.i("updateFrames", "FrameLeakage");
                LeakageFrame leakageFrame = new LeakageFrame();
                leakageFrame.updateValueWithData(serviceData);
                frame = leakageFrame;
                battery = leakageFrame.getBattery();
                break;
            default:
                // Unlisted types are reported as handled but store nothing.
                return true;

        }
        synchronized (frames) {
            // A newer frame replaces any earlier frame of the same type.
            framesByType.put(type.getValue(), frame);
        }
        return true;
    }

    public int getBattery() {
        return battery;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Returns all parsed frames.
     */
    public ArrayList<MinewFrame> getAdvFrames() {
        // The same list instance is cleared and refilled on each call, so a reference a caller
        // holds changes on the next call. Deduplicated frames come first, then per-type frames in
        // HashMap order. The copy is taken under the lock that guards frames and framesByType.
        synchronized (frames) {
            advFrames.clear();
            advFrames.addAll(frames);
            advFrames.addAll(framesByType.values());
        }
        return advFrames;
    }

    public boolean isConnectable() {
        return connectable;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public int getRssi() {
        return rssi;
    }

    public String getName() {
        return name;
    }
}
