/*
 * Holds whether the serial link is up as a lazily created property that starts false. The main
 * window binds its connect button, status text and band rows to it.
 */
package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * State of the serial link to the device.
 */
public class DeviceModel {
    /**
     * Created on first access by any of the three methods.
     */
    private BooleanProperty connected;

    public BooleanProperty connectedProperty() {
        if (null == connected) {
            connected = new SimpleBooleanProperty(false);
        }
        return connected;
    }

    public void setConnected(boolean connected) {
        connectedProperty().set(connected);
    }

    public boolean isConnected() {
        return connectedProperty().get();
    }
}
