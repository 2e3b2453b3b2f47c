package sure.miumax.dayton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.component.FilterCurveItem;

class AppTest {
    @Test
    void startOpensTheMainWindowWithCurveAndTenBandRows() throws Exception {
        Fx.run(() -> {
            Stage stage = new Stage();
            new App().start(stage);
            Scene scene = stage.getScene();
            assertEquals(10, ((Pane) scene.lookup("#bandHost")).getChildren().size());
            assertEquals("FREQ10", ((Labeled) scene.lookup("#bandHost").lookupAll(".check-box").toArray()[9]).getText());
            Pane controlHost = (Pane) scene.lookup("#controlHost");
            assertEquals(10, controlHost.getChildren().filtered(n -> n instanceof FilterCurveItem).size());
            assertNotNull(scene.lookup("#curveHost"));
            assertEquals("Not connected", ((Label) scene.lookup("#statusLabel")).getText());
            stage.close();
        });
    }
}
