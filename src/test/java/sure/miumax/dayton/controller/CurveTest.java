/*
 * Exercises CurvePaneController on the JavaFX thread through Fx.run against the shared FilterModel
 * singleton. setUp resets every band, builds and paints the pane with nothing loaded, then writes
 * raw slot values into block "97" through DataModel and calls initModel on each band, so the pane
 * must follow model changes made after its first layout. One test reads the summed curve's gain
 * back from its polygon points. The other fires synthetic mouse events at the first handle to
 * check focus, the Q slider, dragging and unfocusing.
 */
package sure.miumax.dayton.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.collections.ObservableList;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Polygon;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.Fx;
import sure.miumax.dayton.component.FilterCurveItem;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.FilterItemModel;
import sure.miumax.dayton.model.FilterModel;

class CurveTest {
    /**
     * Process-wide singleton shared with the other tests, so setUp must put every band into a
     * known state before each test.
     */
    private final FilterModel filters = AppModel.getInstance().getFilterModel();
    private CurvePaneController curve;
    private Parent root;

    /**
     * As the program runs: the pane is drawn while nothing is loaded (frequency and Q 0), then
     * Connect loads band 0 alone enabled, peaking at 1000 Hz with Q 1 and +6 dB.
     */
    private FilterItemModel setUp() {
        // Bands are zeroed before the controller is built so that its first repaint sees frequency
        // and Q 0.
        filters.setFilterMode("97");
        filters.getItems().values().forEach(m -> {
            m.setEnable(false);
            m.frequencyProperty().set(0);
            m.qProperty().set(0);
        });
        curve = new CurvePaneController(filters);
        root = curve.getPanelRoot();
        curve.repaint();
        for (int band = 0; band < 10; band++) {
            // Each band owns five slots starting at 3 + 5 * band: enable, type, frequency, Q in
            // thousandths and gain in hundredths of a dB. For band 0 this writes slots 3 to 7 as
            // 1, 0, 1000, 1000, 600, so Q is 1.000 and gain is +6.00 dB.
            int[] values = {band == 0 ? 1 : 0, 0, 1000, 1000, band == 0 ? 600 : 0};
            for (int i = 0; i < 5; i++) {
                DataModel.getInstance().setAppData("97", 3 + 5 * band + i, values[i]);
            }
            // initModel runs after all five slots are written, so the band reads its new values in
            // one pass.
            filters.getFilterItem(band).initModel();
        }
        return filters.getFilterItem(0);
    }

    private double summedGainAt(double frequency) {
        // The summed curve is taken to be the first child of #curveHost.
        Polygon sum = (Polygon) ((Pane) root.lookup("#curveHost")).getChildren().get(0);
        int x = (int) Math.round(curve.transformFrequencyToX(frequency));
        // Points are a flat x, y list, so index 2 * (x + 1) + 1 is the y of point x + 1. For x =
        // 100 that is index 203, and its y is converted back to dB.
        return curve.transformYToGain(sum.getPoints().get(2 * (x + 1) + 1));
    }

    @Test
    void summedCurveFollowsTheBands() throws Exception {
        Fx.run(() -> {
            FilterItemModel band = setUp();
            assertEquals(6.0, summedGainAt(1000), 0.05);
            // 20 kHz lies far from the 1 kHz peak, so the sum must be flat there.
            assertEquals(0.0, summedGainAt(20000), 0.05);
            band.setGain(-400);
            // setGain takes hundredths, so -400 must read as -4 dB.
            assertEquals(-4.0, summedGainAt(1000), 0.05);
            band.setEnable(false);
            assertEquals(0.0, summedGainAt(1000), 0.05);
            // After a second layout the replaced curves must no longer add into the summed curve.
            band.setEnable(true);
            curve.repaint();
            band.setGain(300);
            assertEquals(3.0, summedGainAt(1000), 0.05);
        });
    }

    @Test
    void handleFocusesItsBandAndDragsFrequencyAndGain() throws Exception {
        Fx.run(() -> {
            FilterItemModel band = setUp();
            Pane controlHost = (Pane) root.lookup("#controlHost");
            FilterCurveItem handle = (FilterCurveItem) controlHost.getChildren().get(0);
            // The handle's layout position is 10 px up and left of its centre, so adding 10 puts
            // it on the band's frequency and gain.
            assertEquals(curve.transformFrequencyToX(1000), handle.getLayoutX() + 10, 1e-9);
            assertEquals(curve.transformGainToY(6), handle.getLayoutY() + 10, 1e-9);

            // Pressing at local (10, 10) hits the handle's centre.
            handle.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, handle, 10, 10));
            assertEquals(0, filters.getFocusIndex());
            ObservableList<Node> sliders = controlHost.getChildren().filtered(n -> n instanceof Slider);
            assertEquals(2, sliders.size());
            ((Slider) sliders.get(0)).setValue(2500);
            assertEquals("2.500", band.getQText());

            double x = curve.transformFrequencyToX(2000), y = curve.transformGainToY(-3);
            // Drag coordinates are local to the handle, because mouse converts them to scene
            // coordinates through the handle.
            handle.fireEvent(mouse(MouseEvent.MOUSE_DRAGGED, handle, x - handle.getLayoutX(), y - handle.getLayoutY()));
            assertEquals(2000, band.getFrequency(), 1);
            // A drag to -3 dB stores -300 in hundredths.
            assertEquals(-300, band.getGain());

            // Pressing empty space on the host must clear focus to -1 and remove both sliders.
            controlHost.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, controlHost, 1, 1));
            assertEquals(-1, filters.getFocusIndex());
            assertEquals(0, controlHost.getChildren().filtered(n -> n instanceof Slider).size());
        });
    }

    /**
     * Builds an event at the scene position of a point local to target, with the primary button
     * down, a click count of 1 and no pick result.
     */
    private static MouseEvent mouse(EventType<MouseEvent> type, Node target, double x, double y) {
        Point2D scene = target.localToScene(x, y);
        return new MouseEvent(type, scene.getX(), scene.getY(), 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null);
    }
}
