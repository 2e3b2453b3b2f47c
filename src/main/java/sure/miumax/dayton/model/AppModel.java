/*
 * Keeps one lazily created AppModel that owns the device, effects, filter and two DRC models, so
 * every screen works on the same state through getInstance.
 */
package sure.miumax.dayton.model;

/**
 * Holds the single instance of every screen model.
 */
public class AppModel {
    private static AppModel appModel;
    private final DeviceModel deviceModel = new DeviceModel();
    private final EffectsModel effectsModel = new EffectsModel();
    private final FilterModel filterModel = new FilterModel();
    /**
     * Both DRC models use one class and differ only in display name and the block id they read and
     * write.
     */
    private final DrcModel stereoDrcModel = new DrcModel("Stereo", "98");
    private final DrcModel monoDrcModel = new DrcModel("Sub", "9b");

    public static AppModel getInstance() {
        // Creation has no locking and relies on callers staying on one thread.
        if (null == appModel)
            appModel = new AppModel();
        return appModel;
    }

    private AppModel() {
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public EffectsModel getEffectsModel() {
        return effectsModel;
    }

    public FilterModel getFilterModel() {
        return filterModel;
    }

    public DrcModel getStereoDrcModel() {
        return stereoDrcModel;
    }

    public DrcModel getMonoDrcModel() {
        return monoDrcModel;
    }
}
