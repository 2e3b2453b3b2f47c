package sure.miumax.dayton.model.enums;

/**
 * EQ band filter types in device order: the device code of each type equals its ordinal.
 */
public enum FilterType {
    PEAKING("Peaking"),
    HIGH_PASS("High Pass"),
    LOW_PASS("Low Pass"),
    NOTCH("Notch");

    private final String name;

    FilterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getData() {
        // Reordering or inserting constants changes the codes this returns.
        return ordinal();
    }
}
