/*
 * Checks FilterModel and FilterItemModel against DataModel. The filter mode selects which block,
 * "97" or "9a", a band reads from and writes to. The band helper writes a band's five raw slots.
 * The first test shows that switching mode reloads the band without overwriting the other block.
 * The second test covers frequency, Q and gain clamping, and the rule that a non-peaking type
 * forces gain to 0. It also checks that the row's controls follow these rules.
 */
package sure.miumax.dayton.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Node;
import javafx.scene.control.Slider;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.Fx;
import sure.miumax.dayton.controller.FilterItemController;
import sure.miumax.dayton.model.enums.FilterType;

class FilterTest {
    private final DataModel data = DataModel.getInstance();
    private final FilterModel filters = AppModel.getInstance().getFilterModel();

    /**
     * A band's five slots start at 3 + 5 * band: enable, type code, frequency in Hz, Q in
     * thousandths and gain in hundredths. Band 3, for example, fills slots 18 to 22.
     */
    private void band(String block, int band, int enable, FilterType type, int frequency, int q, int gain) {
        int[] values = {enable, type.getData(), frequency, q, gain};
        for (int i = 0; i < 5; i++) {
            data.setAppData(block, 3 + 5 * band + i, values[i]);
        }
    }

    @Test
    void bandEditsLandInTheSelectedOutputsSlots() throws Exception {
        Fx.run(() -> {
            // The same band gets different values in each block, so a mode switch shows which
            // block was loaded.
            band("97", 3, 1, FilterType.PEAKING, 250, 1414, 0);
            band("9a", 3, 1, FilterType.LOW_PASS, 80, 707, 0);
            filters.setFilterMode("97");
            FilterItemModel item = filters.getFilterItem(3);
            item.initModel();

            item.setFrequencyText("440");
            item.confirmFrequency();
            // Band 3's frequency slot is 3 + 15 + 2 = 20.
            assertEquals(440, data.getAppData("97", 20));

            // Switching to "9a" loads the low-pass settings, and slot 20 of "97" must keep the 440
            // written before.
            filters.setFilterMode("9a");
            assertEquals(FilterType.LOW_PASS, item.getType());
            assertEquals("80", item.getFrequencyText());
            assertEquals("0.707", item.getQText());
            assertEquals(440, data.getAppData("97", 20));

            filters.setFilterMode("97");
            assertEquals("440", item.getFrequencyText());
            assertEquals(FilterType.PEAKING, item.getType());
        });
    }

    @Test
    void bandRulesClampRestoreAndZeroNonPeakingGain() throws Exception {
        Fx.run(() -> {
            band("97", 4, 1, FilterType.PEAKING, 500, 1000, 0);
            filters.setFilterMode("97");
            FilterItemModel item = filters.getFilterItem(4);
            item.initModel();
            // The row is built so that the slider and field states can be checked.
            Node row = new FilterItemController(item).getPanelRoot();
            Slider slider = (Slider) row.lookup("#gainSlider");

            // 25000 Hz is clamped to 20000, and empty text then restores "20000".
            item.setFrequencyText("25000");
            item.confirmFrequency();
            assertEquals("20000", item.getFrequencyText());
            item.setFrequencyText("");
            item.confirmFrequency();
            assertEquals("20000", item.getFrequencyText());

            item.setQText("0.707");
            item.confirmQ();
            assertEquals("0.707", item.getQText());
            // Band 4 uses slots 23 to 27, so Q lands in slot 26 as 707.
            assertEquals(707, data.getAppData("97", 26));

            item.setGainText("-6.5");
            item.confirmGain();
            assertEquals("-6.5", item.getGainText());
            assertEquals(-650, data.getAppData("97", 27));
            // The gain slider shares the hundredths scale: -6.5 dB reads -650.
            assertEquals(-650, slider.getValue());
            item.setGainText("30");
            item.confirmGain();
            // 30 dB is clamped to 18 dB, which is 1800 hundredths.
            assertEquals(1800, item.getGain());

            // Low pass stores type code 2 in slot 24, resets gain to "0.0" and disables the gain
            // slider. A later setGain(500) must leave slot 27 at 0.
            item.setType(FilterType.LOW_PASS);
            assertEquals("0.0", item.getGainText());
            assertEquals(2, data.getAppData("97", 24));
            assertTrue(slider.isDisabled());
            item.setGain(500);
            assertEquals(0, data.getAppData("97", 27));

            item.setEnable(false);
            // Disabling the band disables its frequency field.
            assertTrue(row.lookup("#frequencyTextField").isDisabled());
        });
    }
}
