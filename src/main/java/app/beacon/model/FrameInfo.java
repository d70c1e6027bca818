/*
 * Pairs a name with a frame type. Only the two-argument constructor sets them; the empty
 * constructor leaves both null.
 */
package app.beacon.model;

import com.melrelix.beaconplus.sdk.enums.FrameType;

public class FrameInfo {
    private FrameType frameType;
    private String name;

    public FrameInfo() {
    }

    public FrameInfo(String name, FrameType frameType) {
        this.name = name;
        this.frameType = frameType;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public String getName() {
        return name;
    }
}
