package sk.ixrenex.android.groupin.integration.model;

/**
 * Request part that carries the device of a login.
 */
public class DevicePayload {

    private DeviceInput device;

    public DevicePayload() {
    }

    public DevicePayload(DeviceInput device) {
        this.device = device;
    }

    public DeviceInput getDevice() {
        return device;
    }

    public void setDevice(DeviceInput device) {
        this.device = device;
    }
}
