/*
 * Starts the real application on the JavaFX thread through Fx and inspects the scene graph it
 * builds. The first test checks the main window: ten band rows, the tenth row's check box text,
 * ten curve handles in the control host, and the disconnected status. The second test sets band 0
 * to frequency 0 and Q 0 with the link down, ticks its check box, and checks that every point of
 * the summed curve is finite. Both tests share the AppModel singleton, so state left by one is
 * visible to the other.
 */
package sure.miumax.dayton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Polygon;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.component.FilterCurveItem;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.FilterItemModel;

class AppTest {
    @Test
    void startOpensTheMainWindowWithCurveAndTenBandRows() throws Exception {
        Fx.run(() -> {
            Stage stage = new Stage();
            new App().start(stage);
            Scene scene = stage.getScene();
            assertEquals(10, ((Pane) scene.lookup("#bandHost")).getChildren().size());
            // Takes the tenth check box found under the band host and expects the text FREQ10.
            assertEquals("FREQ10", ((Labeled) scene.lookup("#bandHost").lookupAll(".check-box").toArray()[9]).getText());
            Pane controlHost = (Pane) scene.lookup("#controlHost");
            // Counts only the handles, since the control host may hold other nodes as well.
            assertEquals(10, controlHost.getChildren().filtered(n -> n instanceof FilterCurveItem).size());
            assertNotNull(scene.lookup("#curveHost"));
            assertEquals("Not connected", ((Label) scene.lookup("#statusLabel")).getText());
            stage.close();
        });
    }

    /** Before Connect a band holds frequency 0 and Q 0; ticking it must not put NaN into the summed curve. */
    @Test
    void tickingABandBeforeConnectKeepsTheSummedCurveFinite() throws Exception {
        Fx.run(() -> {
            // Forces the disconnected state, because the AppModel singleton outlives each test in
            // the same JVM.
            AppModel.getInstance().getDeviceModel().setConnected(false);
            FilterItemModel band = AppModel.getInstance().getFilterModel().getFilterItem(0);
            // Disabling the band first makes the later fire() switch it on.
            band.setEnable(false);
            band.frequencyProperty().set(0);
            band.qProperty().set(0);
            Stage stage = new Stage();
            new App().start(stage);
            Scene scene = stage.getScene();
            ((CheckBox) scene.lookup("#bandHost").lookup(".check-box")).fire();
            Parent curvePane = (Parent) ((Pane) scene.lookup("#curveHost")).getChildren().get(0);
            // Takes the first child of the curve pane's own curve host as the summed curve
            // polygon.
            Polygon sum = (Polygon) ((Pane) curvePane.lookup("#curveHost")).getChildren().get(0);
            assertTrue(sum.getPoints().stream().allMatch(Double::isFinite));
            stage.close();
        });
    }
}
