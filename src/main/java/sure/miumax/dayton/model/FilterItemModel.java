/*
 * Holds one equalizer band for the UI as JavaFX properties. They are backed by five consecutive
 * slots of the app data stored under the current command key: enable, type, frequency, Q and gain,
 * at offsets 3 to 7 plus five times the band index. Each property is created on first access from
 * its stored value, and its listener writes every change back through changeAppData. The command
 * follows the filter model's filter mode, and a mode change makes initModel reload all five values
 * from the new key. Frequency, Q and gain also keep a text mirror for editing, which the confirm
 * methods parse, clamp and write back.
 */
package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import sure.miumax.dayton.model.enums.FilterType;

public class FilterItemModel {
    /**
     * Band number that picks the slots, e.g. band 2 uses slots 13 to 17.
     */
    private final int index;
    private StringProperty command;
    private BooleanProperty enable;
    private ObjectProperty<FilterType> type;
    private IntegerProperty frequency;
    private StringProperty frequencyText;
    /**
     * Q in thousandths, kept from 1 to 30000, so 707 shows as 0.707.
     */
    private IntegerProperty q;
    private StringProperty qText;
    /**
     * Gain in hundredths, kept from -1800 to 1800, so -350 shows as -3.5.
     */
    private IntegerProperty gain;
    private StringProperty gainText;


    public FilterItemModel(int index) {
        this.index = index;
    }

    public void initModel() {
        // Type is loaded before gain because setGain reads the current type and forces 0 unless it
        // is PEAKING. The stored number is used as an index into FilterType.values().
        setType(FilterType.values()[DataModel.getInstance().getAppData(getCommand(), 4 + (5 * index))]);
        setFrequency(DataModel.getInstance().getAppData(getCommand(), 5 + (5 * index)));
        setQ(DataModel.getInstance().getAppData(getCommand(), 6 + (5 * index)));
        setGain(DataModel.getInstance().getAppData(getCommand(), 7 + (5 * index)));
        // Enabled last: an enabled band is drawn at once, so its values must be loaded first.
        setEnable(DataModel.getInstance().getAppData(getCommand(), 3 + (5 * index)) == 1);
    }


    public StringProperty commandProperty() {
        if (null == command) {
            command = new SimpleStringProperty();
            // Every other property calls getCommand, so whichever is touched first creates this
            // binding. The listener then reloads the band whenever the mode changes, repointing
            // all five properties at the new key's slots.
            command.bind(AppModel.getInstance().getFilterModel().filterModeProperty());
            command.addListener((observable, oldValue, newValue) -> {
                initModel();
            });
        }
        return command;
    }

    public String getCommand() {
        return commandProperty().get();
    }

    public BooleanProperty enableProperty() {
        if (null == enable) {
            enable = new SimpleBooleanProperty(DataModel.getInstance().getAppData(getCommand(), 3 + (5 * index)) == 1);
            // Any change, on or off, is stored as 1 or 0, and it clears the focus if this band
            // held it.
            enable.addListener((observable, oldValue, newValue) -> {
                DataModel.getInstance().changeAppData(getCommand(), 3 + (5 * index), newValue ? 1 : 0);
                if (AppModel.getInstance().getFilterModel().getFocusIndex() == index) {
                    AppModel.getInstance().getFilterModel().setFocusIndex(-1);
                }

            });
        }
        return enable;
    }

    public void setEnable(boolean enable) {
        enableProperty().setValue(enable);
    }

    public boolean isEnable() {
        return enableProperty().getValue();
    }

    public ObjectProperty<FilterType> typeProperty() {
        if (null == type) {
            type = new SimpleObjectProperty<>(FilterType.values()[DataModel.getInstance().getAppData(getCommand(), 4 + (5 * index))]);
            type.addListener((observable, oldValue, newValue) -> {
                // Stores getData() of the new type. Switching to any type other than PEAKING also
                // resets gain to 0.
                DataModel.getInstance().changeAppData(getCommand(), 4 + (5 * index), newValue.getData());
                if (newValue != FilterType.PEAKING) {
                    setGain(0);
                }
            });
        }
        return type;
    }

    public void setType(FilterType type) {
        typeProperty().set(type);
    }

    public FilterType getType() {
        return typeProperty().get();
    }

    public IntegerProperty frequencyProperty() {
        if (null == frequency) {
            frequency = new SimpleIntegerProperty(DataModel.getInstance().getAppData(getCommand(), 5 + (5 * index)));
            frequency.addListener((observable, oldValue, newValue) -> {
                DataModel.getInstance().changeAppData(getCommand(), 5 + (5 * index), newValue.intValue());
                setFrequencyText(String.format("%d", getFrequency()));

            });
        }
        return frequency;
    }

    public void setFrequency(int frequency) {
        // Clamped to 20 to 20000, so 15 becomes 20 and 25000 becomes 20000.
        frequency = Math.max(Math.min(frequency, 20000), 20);
        frequencyProperty().set(frequency);
        // Setting an unchanged value fires no listener, so the text is refreshed here too, e.g. to
        // restore it after a rejected edit.
        setFrequencyText(String.format("%d", getFrequency()));
    }

    public int getFrequency() {
        return frequencyProperty().get();
    }

    public StringProperty frequencyTextProperty() {
        if (null == frequencyText) {
            frequencyText = new SimpleStringProperty(String.format("%d", getFrequency()));
        }
        return frequencyText;
    }

    public void setFrequencyText(String frequencyText) {
        frequencyTextProperty().set(frequencyText);
    }

    public String getFrequencyText() {
        return frequencyTextProperty().get();
    }

    public void confirmFrequency() {
        try {
            // Text that is not a whole number, such as "1.5" or "", throws and leaves the
            // frequency unchanged. The text is rewritten afterwards either way, so bad input
            // reverts to the stored value.
            setFrequency(Math.max(Math.min(Integer.parseInt(getFrequencyText()), 20000), 20));
        } catch (NumberFormatException ignore) {

        }
        setFrequencyText(String.format("%d", getFrequency()));

    }


    public IntegerProperty qProperty() {
        if (null == q) {
            q = new SimpleIntegerProperty(DataModel.getInstance().getAppData(getCommand(), 6 + (5 * index)));
            q.addListener((observable, oldValue, newValue) -> {
                DataModel.getInstance().changeAppData(getCommand(), 6 + (5 * index), newValue.intValue());
                setQText(String.format("%.3f", getQ() / 1000.0));
            });
        }
        return q;
    }

    public void setQ(int q) {
        // Clamped to 1 to 30000, so 0 becomes 1 and shows as 0.001.
        q = Math.max(Math.min(q, 30000), 1);
        qProperty().set(q);
        setQText(String.format("%.3f", getQ() / 1000.0));
    }

    public int getQ() {
        return qProperty().get();
    }

    public StringProperty qTextProperty() {
        if (null == qText) {
            qText = new SimpleStringProperty(String.format("%.3f", getQ() / 1000.0));
        }
        return qText;
    }

    public void setQText(String qText) {
        qTextProperty().set(qText);
    }

    public String getQText() {
        return qTextProperty().get();
    }

    /**
     * Reads the text in whole units, so "2.5" becomes 2500 and "50" is clamped to 30000 (30.000).
     * Unparseable text keeps the old Q and the final reformat restores it.
     */
    public void confirmQ() {
        try {
            // Rounded, so "1.001", whose product is just below 1001, stays 1001.
            setQ(Math.max(Math.min((int) Math.round(Double.parseDouble(getQText()) * 1000.0), 30000), 1));
        } catch (NumberFormatException ignore) {

        }
        setQText(String.format("%.3f", getQ() / 1000.0));

    }


    public IntegerProperty gainProperty() {
        if (null == gain) {
            gain = new SimpleIntegerProperty(DataModel.getInstance().getAppData(getCommand(), 7 + (5 * index)));
            gain.addListener((observable, oldValue, newValue) -> {
                DataModel.getInstance().changeAppData(getCommand(), 7 + (5 * index), newValue.intValue());
                setGainText(String.format("%.1f", getGain() / 100.0));
            });
        }
        return gain;
    }

    public void setGain(int gain) {
        gain = Math.max(Math.min(gain, 1800), -1800);
        // Only a PEAKING band keeps a gain; for any other type 0 is stored whatever is passed.
        gain = getType().equals(FilterType.PEAKING) ? gain : 0;
        gainProperty().set(gain);
        setGainText(String.format("%.1f", getGain() / 100.0));
    }

    public int getGain() {
        return gainProperty().get();
    }

    public StringProperty gainTextProperty() {
        if (null == gainText) {
            gainText = new SimpleStringProperty(String.format("%.1f", getGain() / 100.0));
        }
        return gainText;
    }

    public void setGainText(String gainText) {
        gainTextProperty().set(gainText);
    }

    public String getGainText() {
        return gainTextProperty().get();
    }

    public void confirmGain() {
        try {
            // Reads the text in dB, so "-3.25" becomes -325 and "20" is clamped to 1800. On a
            // non-peaking band setGain still stores 0 and the text then reads 0.0.
            setGain(Math.max(Math.min((int) Math.round(Double.parseDouble(getGainText()) * 100.0), 1800), -1800));
        } catch (NumberFormatException ignore) {

        }
        setGainText(String.format("%.1f", getGain() / 100.0));

    }

    public int getIndex() {
        return index;
    }
}
