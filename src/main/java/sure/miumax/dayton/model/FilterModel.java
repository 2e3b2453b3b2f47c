/*
 * Holds the ten band models, keyed 0 to 9, together with two lazily created properties. The filter
 * mode is the block id of the output being edited and starts at "97". The focus index names the
 * focused band and starts at -1, meaning none.
 */
package sure.miumax.dayton.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The ten EQ bands of the selected output: filter mode "97" is Stereo, "9a" is Sub; focus index -1
 * means no band is focused.
 */
public class FilterModel {
    private StringProperty filterMode;
    private IntegerProperty focusIndex;
    /**
     * A LinkedHashMap keeps iteration in index order, so views built from values() list the bands
     * in order 0 to 9.
     */
    private final Map<Integer, FilterItemModel> items = new LinkedHashMap<>();

    public FilterModel() {
        for (int i = 0; i < 10; i++) {
            items.put(i, new FilterItemModel(i));
        }
    }

    public StringProperty filterModeProperty() {
        if (null == filterMode) {
            filterMode = new SimpleStringProperty("97");
        }
        return filterMode;
    }

    /**
     * The value is not checked; the main window passes only "97" or "9a".
     */
    public void setFilterMode(String filterMode) {
        filterModeProperty().set(filterMode);
    }

    public String getFilterMode() {
        return filterModeProperty().get();
    }

    public IntegerProperty focusIndexProperty() {
        if (null == focusIndex) {
            focusIndex = new SimpleIntegerProperty(-1);
        }
        return focusIndex;
    }

    public void setFocusIndex(int focusIndex) {
        focusIndexProperty().set(focusIndex);
    }

    public int getFocusIndex() {
        return focusIndexProperty().get();
    }

    public Map<Integer, FilterItemModel> getItems() {
        return items;
    }

    public FilterItemModel getFilterItem(int index) {
        // Returns null for any index outside 0 to 9.
        return items.get(index);
    }
}
