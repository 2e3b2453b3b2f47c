/*
 * Checks the Effects window and EffectsModel against DataModel. The window test types into fields,
 * toggles the noise-gate checkbox and presses the first reset button. It then checks the slots
 * written in blocks "81", "83", "9a" and "97". The second test calls the model's confirm methods
 * directly for clamping, restoring and values kept in hundredths. enter is shared with DrcTest.
 */
package sure.miumax.dayton.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.Fx;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.EffectsModel;

class EffectsTest {
    private final DataModel data = DataModel.getInstance();
    private final EffectsModel model = AppModel.getInstance().getEffectsModel();

    /** Types into a field and presses Enter. */
    static void enter(Node root, String id, String text) {
        TextField field = (TextField) root.lookup(id);
        field.setText(text);
        // The Enter key event is fired straight at the field, so it reaches the field's handlers
        // without keyboard focus.
        field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    @Test
    void fieldsAndResetsReachTheirSlots() throws Exception {
        Fx.run(() -> {
            EffectsWindowController window = new EffectsWindowController(new Stage());
            window.openWindow();
            Scene scene = window.getStage().getScene();
            assertEquals("Effects", window.getStage().getTitle());
            // Turning the gate off first makes fire() switch it on, and checks that #nsRatio is
            // disabled while the gate is off.
            model.setNsEnable(false);
            assertTrue(scene.lookup("#nsRatio").isDisabled());
            ((CheckBox) scene.lookup("#nsEnable")).fire();
            assertEquals(1, data.getAppData("81", 0));

            enter(scene.getRoot(), "#nsThreshold", "-12.5");
            // -12.5 dB is stored in hundredths, as -1250.
            assertEquals(-1250, data.getAppData("81", 1));
            enter(scene.getRoot(), "#vbFrequency", "120");
            assertEquals(120, data.getAppData("83", 1));
            // The sub pre-gain goes to block "9a", not to the noise-gate block.
            enter(scene.getRoot(), "#subPreGain", "-6.5");
            assertEquals(-650, data.getAppData("9a", 1));

            // Both values are moved off their defaults before the reset, so the asserts show the
            // reset wrote them back.
            model.setNsEnable(false);
            model.setRelease(10);
            // The noise-gate reset is taken to be the first node styled .button in lookup order,
            // so reordering the buttons in the layout breaks this line.
            Button resetNs = (Button) scene.getRoot().lookupAll(".button").iterator().next();
            resetNs.fire();
            assertEquals(1, data.getAppData("81", 0));
            assertEquals(-4500, data.getAppData("81", 1));
            assertEquals(500, data.getAppData("81", 4));
            // The reset must refresh the field's text as well as the data slot.
            assertEquals("-45.00", ((TextField) scene.lookup("#nsThreshold")).getText());
            window.closeWindow();
        });
    }

    @Test
    void confirmRulesClampRestoreAndKeepHundredths() throws Exception {
        Fx.run(() -> {
            // -120 dB lies below the -90 limit, so both the text and slot 1 hold -90.
            model.setNsThresholdText("-120");
            model.confirmNsThreshold();
            assertEquals("-90.00", model.getNsThresholdText());
            assertEquals(-9000, data.getAppData("81", 1));

            // Attack is capped at 7500 in slot 3.
            model.setAttackText("9999");
            model.confirmAttack();
            assertEquals(7500, data.getAppData("81", 3));

            model.setRatio(4);
            // Empty text restores the current ratio, 4.
            model.setRatioText("");
            model.confirmRatio();
            assertEquals("4", model.getRatioText());

            model.setStereoGainText("-3.25");
            model.confirmStereoGain();
            // Stereo gain is written to block "97", slot 1, as -325 hundredths.
            assertEquals(-325, data.getAppData("97", 1));
            model.setStereoGainText("40");
            model.confirmStereoGain();
            // 40 is clamped to 18, and the text shows one decimal place.
            assertEquals("18.0", model.getStereoGainText());
        });
    }
}
