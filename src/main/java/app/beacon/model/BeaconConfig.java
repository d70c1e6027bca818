package app.beacon.model;

import com.melrelix.beaconplus.enums.ViewType;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Map;

public class BeaconConfig {

    private String name;

    private ViewType properties;

    private Map<String,String> properties2;

    private boolean enabled;



    /**
     * Returns properties2; the field named properties holds the view type, not this map.
     */
    public Map<String,String> getProperties() {
        return properties2;
    }

    public void setProperties(Map<String,String> properties) {
        this.properties2 = properties;
    }

    public void setFrameType(FrameType frameType) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ViewType getViewType() {
        return properties;
    }

    /**
     * Stored in the field named properties, separate from the map behind getProperties.
     */
    public void setViewType(ViewType viewType) {
        this.properties = viewType;
    }

}
