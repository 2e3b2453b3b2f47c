package sure.miumax.dayton.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sure.miumax.dayton.serial.Serial;

/**
 * The device's settings as 16-bit slots, keyed by the lowercase hex block id and the slot index.
 * The serial reader stores what the device reports; screen edits are stored and, while the device
 * is connected, written back one slot per frame.
 */
public class DataModel {
    private static DataModel dataModel;
    private final Map<String, Map<Integer, Integer>> appData = new ConcurrentHashMap<>();

    public static DataModel getInstance() {
        if (null == dataModel)
            dataModel = new DataModel();
        return dataModel;
    }

    private DataModel() {
    }

    public int getAppData(String appId, int index) {
        // A missing block or slot reads as 0.
        return appData.getOrDefault(appId, Map.of()).getOrDefault(index, 0);
    }

    public void setAppData(String appId, int index, int value) {
        // The inner maps are concurrent too, because both the serial reader and the screens reach
        // them.
        appData.computeIfAbsent(appId, id -> new ConcurrentHashMap<>()).put(index, value);
    }

    /**
     * Stores an edited value and sends it as "a5 5a ID 03 IDX lo hi 16". The gain slots of the EQ
     * blocks hold hundredths of a dB here and signed 8.8 dB on the wire.
     */
    public void changeAppData(String appId, int index, int value) {
        setAppData(appId, index, value);
        if (AppModel.getInstance().getDeviceModel().isConnected()) {
            // 350 hundredths × 2.56 = 896 = 0x0380, sent as lo 80, hi 03, which is 3.5 dB × 256. A
            // value of -100 gives -256, which is sent as bytes 00 ff.
            int raw = isGainSlot(appId, index) ? (int) Math.round(value * 2.56) : value;
            // Each field is one byte only while the block id is two hex digits and the index is
            // below 256.
            Serial.getInstance().writeString(String.format("a5 5a %s 03 %02x %02x %02x 16 ",
                    appId, index, raw & 0xff, (raw >> 8) & 0xff));
        }
    }

    /**
     * Asks the device for a whole block; the serial reader stores the answer.
     */
    public void readAppData(String appId) {
        // Command 00 requests the whole block; command 03 in changeAppData writes one slot.
        Serial.getInstance().writeString(String.format("a5 5a %s 00 16 ", appId));
    }

    private boolean isGainSlot(String appId, int index) {
        // Slot 1 is the output's pre-gain, slots 7, 12, ..., 52 the gains of the ten bands.
        return ("97".equals(appId) || "9a".equals(appId)) && (index == 1 || (index >= 7 && (index - 7) % 5 == 0));
    }
}
