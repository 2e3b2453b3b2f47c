/*
 * Provides the round, numbered handle for one EQ band on the curve plot. Its position is bound to
 * the band's frequency and gain through the controller's transforms. Dragging writes the pointer
 * position back into the model, and the handle then moves through those same bindings. Pressing
 * the handle makes its band the focused one, and the handle is hidden while the band is disabled.
 */
package sure.miumax.dayton.component;

import javafx.beans.binding.Bindings;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.Label;

import sure.miumax.dayton.controller.CurvePaneController;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.FilterItemModel;

/**
 * The draggable handle of one EQ band, centred on the band's frequency and gain.
 */
public class FilterCurveItem extends Label {
    private static final double SIZE = 20;

    public FilterCurveItem(CurvePaneController controller, FilterItemModel model) {
        // The text counts bands from 1, while model indices start at 0.
        super(String.valueOf(model.getIndex() + 1));
        setPrefSize(SIZE, SIZE);
        setMinSize(SIZE, SIZE);
        setAlignment(Pos.CENTER);
        setStyle("-fx-background-color: #397EF3; -fx-background-radius: 10; -fx-text-fill: white; -fx-font-size: 10;");
        visibleProperty().bind(model.enableProperty());
        layoutXProperty().bind(Bindings.createDoubleBinding(
                () -> controller.transformFrequencyToX(model.getFrequency()) - SIZE / 2, model.frequencyProperty()));
        layoutYProperty().bind(Bindings.createDoubleBinding(
                () -> controller.transformGainToY(model.getGain() / 100.) - SIZE / 2, model.gainProperty()));
        setOnMousePressed(e -> {
            AppModel.getInstance().getFilterModel().setFocusIndex(model.getIndex());
            // Consuming the press stops it bubbling to the parent nodes.
            e.consume();
        });
        // The handle's centre follows the pointer; the setters clamp both values.
        setOnMouseDragged(e -> {
            // Converts the pointer to the parent's coordinates, the same space the layout bindings
            // position the handle in.
            Point2D point = localToParent(e.getX(), e.getY());
            model.setFrequency((int) Math.round(controller.transformXToFrequency(point.getX())));
            // Converts gain back to hundredths: a pointer at 3.456 dB stores 346.
            model.setGain((int) Math.round(controller.transformYToGain(point.getY()) * 100));
            e.consume();
        });
    }
}
