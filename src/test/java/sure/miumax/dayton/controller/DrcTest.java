/*
 * Checks the DRC window and DrcModel against DataModel. The window test confirms that the two
 * panes, Stereo and Sub, write to their own blocks: "98" for Stereo and "9b" for Sub. A change in
 * one pane must leave the other pane's slots alone. The second test calls the stereo model's
 * confirm methods directly to check clamping, storage in hundredths and restoring text that does
 * not parse.
 */
package sure.miumax.dayton.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.Fx;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.DrcModel;

class DrcTest {
    private final DataModel data = DataModel.getInstance();

    @Test
    void eachPaneWritesItsOwnBlock() throws Exception {
        Fx.run(() -> {
            DRCWindowController window = new DRCWindowController(new Stage());
            window.openWindow();
            assertEquals("DRC", window.getStage().getTitle());
            HBox host = (HBox) window.getStage().getScene().lookup("#host");
            Node stereo = host.getChildren().get(0), sub = host.getChildren().get(1);
            assertEquals("Stereo", ((Label) stereo.lookup("#nameLabel")).getText());
            assertEquals("Sub", ((Label) sub.lookup("#nameLabel")).getText());

            // Disabling through the model first makes fire() turn the pane on, and shows that the
            // field's disabled state follows the model.
            AppModel.getInstance().getMonoDrcModel().setEnable(false);
            assertTrue(sub.lookup("#ratioTextField").isDisabled());
            ((CheckBox) sub.lookup("#enableCheckBox")).fire();
            assertEquals(1, data.getAppData("9b", 0));
            assertFalse(sub.lookup("#ratioTextField").isDisabled());

            // Reuses EffectsTest.enter, which presses Enter so that the pane's confirm handler
            // runs.
            EffectsTest.enter(stereo, "#ratioTextField", "8");
            assertEquals(8, data.getAppData("98", 10));
            EffectsTest.enter(sub, "#attackTextField", "30");
            assertEquals(30, data.getAppData("9b", 13));
            // The stereo ratio must still be 8 after the Sub edit, so each pane touches only its
            // own block.
            assertEquals(8, data.getAppData("98", 10));
            window.closeWindow();
        });
    }

    @Test
    void confirmRulesClampAndRestore() throws Exception {
        Fx.run(() -> {
            DrcModel model = AppModel.getInstance().getStereoDrcModel();
            // A threshold above 0 is clamped to 0, shown as "0.00".
            model.setThresholdText("5");
            model.confirmThreshold();
            assertEquals("0.00", model.getThresholdText());
            model.setThresholdText("-12.34");
            model.confirmThreshold();
            // -12.34 dB is stored in hundredths, as -1234 in slot 7.
            assertEquals(-1234, data.getAppData("98", 7));
            // "-" does not parse, so the text falls back to the last confirmed value, "-12.34".
            model.setThresholdText("-");
            model.confirmThreshold();
            assertEquals("-12.34", model.getThresholdText());

            // Ratio 0 is raised to 1, and a release of 9999 is capped at 7500 in slot 16.
            model.setRatioText("0");
            model.confirmRatio();
            assertEquals(1, data.getAppData("98", 10));
            model.setReleaseText("9999");
            model.confirmRelease();
            assertEquals(7500, data.getAppData("98", 16));
        });
    }
}
