/*
 * Holds a beacon's settings as plain mutable fields: a name, a view type, a map of string
 * properties and an enabled flag. The getters and setters assign and return the fields with no
 * checks. The properties map is kept by reference, so later caller changes to it show through.
 */
package app.beacon.model;

import com.melrelix.beaconplus.enums.ViewType;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Map;

public class BeaconConfig {

    private String name;

    private ViewType viewType;

    private Map<String,String> properties;

    private boolean enabled;



    public Map<String,String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String,String> properties) {
        this.properties = properties;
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
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

}
