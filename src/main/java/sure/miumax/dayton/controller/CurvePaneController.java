/*
 * Draws a frequency-response plot of a set of filter bands and keeps it in step with the band
 * models. layout builds one summed curve plus one curve per band. Whenever its band changes, each
 * band curve subtracts its old gains from the summed curve and adds its new ones, so the summed
 * curve stays the total of the enabled bands without a full redraw. The transform methods map
 * frequency on a log2 axis to x and gain in dB linearly to y, inside the insets. The model's focus
 * index decides which band curve is visible and which handle gets the pair of Q sliders.
 */
package sure.miumax.dayton.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Slider;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;

import sure.miumax.dayton.component.FilterCurveGrid;
import sure.miumax.dayton.component.FilterCurveItem;
import sure.miumax.dayton.controller.utils.AbstractFxmlPanelController;
import sure.miumax.dayton.model.FilterItemModel;
import sure.miumax.dayton.model.FilterModel;
import sure.miumax.dayton.model.enums.FilterType;

public class CurvePaneController extends AbstractFxmlPanelController {
    /**
     * Plot margins in pixels (top 10, right 40, bottom 20, left 40); the transforms and the clip
     * measure from them.
     */
    private final Insets insets = new Insets(10, 40, 20, 40);
    private final double minFreq = 20, maxFreq = 20000;
    /**
     * Only maxGain enters the gain transforms, so the y axis is symmetric around 0 dB.
     */
    private final double minGain = -30, maxGain = 30;
    /**
     * One stroke colour per band index, filled by the static block; a band index outside 0 to 9
     * has no entry here and layout would fail on it.
     */
    private static final List<Paint> colors = new ArrayList<>();
    private final FilterModel model;
    /**
     * Drag handles keyed by band index; the slider builders read this map to anchor the sliders to
     * the focused handle.
     */
    private final Map<Integer, FilterCurveItem> items;
    @FXML
    private StackPane gridHost;
    @FXML
    private Pane curveHost;
    @FXML
    private Pane controlHost;
    private List<FilterPolygon> polygons;
    /**
     * Summed response of the enabled bands; its points line up index for index with every
     * FilterPolygon, which FilterPolygon.repaintPath relies on.
     */
    private Polygon mainPolygon;

    public CurvePaneController(FilterModel model) {
        super(CurvePaneController.class.getResource("/fxml/CurvePane.fxml"), null);
        this.model = model;
        this.items = new HashMap<>();
    }

    public void repaint() {
        // Clearing focus first fires the focus listener, which drops the sliders and hides the
        // band curves before they are rebuilt.
        model.setFocusIndex(-1);
        layout();
    }

    public void layout() {
        curveHost.getChildren().clear();
        // The replaced curves stop following their bands, so no change is added twice.
        if (polygons != null) polygons.forEach(FilterPolygon::release);
        // The summed curve must exist before any FilterPolygon is made, because each one adds its
        // gains into it from its constructor.
        mainPolygon = createMainPath();
        mainPolygon.setStroke(Paint.valueOf("#397EF3"));
        mainPolygon.setFill(Paint.valueOf("#397EF320"));
        polygons = new ArrayList<>();
        model.getItems().forEach((i, m) -> {
            FilterPolygon polygon = createPath(m);
            polygon.setStroke(colors.get(i));
            // Only the focused band's curve is opaque; with focus -1 every band curve is hidden
            // and just the summed curve shows.
            polygon.setOpacity(i == model.getFocusIndex()?1:0);
            polygons.add(polygon);
        });
        // The clip matches the insets, so curves are drawn only inside the grid area.
        curveHost.setClip(new Rectangle(insets.getLeft(), insets.getTop(),
                getPanelRoot().prefWidth(-1) - insets.getLeft() - insets.getRight(),
                getPanelRoot().prefHeight(-1) - insets.getTop() - insets.getBottom()));
        curveHost.getChildren().add(mainPolygon);
        curveHost.getChildren().addAll(polygons);

        controlHost.getChildren().clear();
        // Entries for existing indices are overwritten, so each layout builds fresh handles.
        model.getItems().forEach((i, m) -> items.put(i, new FilterCurveItem(this, m)));
        controlHost.getChildren().addAll(items.values());
    }

    @Override
    protected void controllerDidLoadFxml() {
        // Pressing empty space in the control layer clears the focus.
        controlHost.setOnMousePressed(e -> model.setFocusIndex(-1));
        gridHost.getChildren().add(new FilterCurveGrid(this));
        // polygons is built by layout, so layout must have run before the focus first changes.
        model.focusIndexProperty().addListener((observable, oldValue, newValue) -> {
            removeSlider();
            createSlider();
            polygons.forEach(p -> p.setOpacity(p.getIndex()==model.getFocusIndex()?1:0));
        });
    }

    private double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    /**
     * Each decade takes the same width: with 20 Hz and 20000 Hz at the edges, 200 Hz lands one
     * third of the way across the plot width and 2000 Hz two thirds.
     */
    public double transformFrequencyToX(double frequency) {
        double realWidth = getPanelRoot().prefWidth(-1) - insets.getLeft() - insets.getRight();
        double freqWidth = (log2(frequency) - log2(minFreq)) * (realWidth / (log2(maxFreq) - log2(minFreq)));
        return freqWidth + insets.getLeft();
    }

    /**
     * Inverse of transformFrequencyToX: x equal to the left inset (40) gives 20 Hz, and x at the
     * right edge of the plot gives 20000 Hz.
     */
    public double transformXToFrequency(double x) {
        double realWidth = getPanelRoot().prefWidth(-1) - insets.getLeft() - insets.getRight();
        return Math.pow(2, (x - insets.getLeft()) / (realWidth / (log2(maxFreq) - log2(minFreq))) + log2(minFreq));
    }

    /**
     * With plot height h = prefHeight - 30, 0 dB maps to the midline 10 + h/2, +30 dB to the top
     * inset 10 and -30 dB to 10 + h; values beyond ±30 fall outside the clip.
     */
    public double transformGainToY(double gain) {
        double realHeight = getPanelRoot().prefHeight(-1);
        return insets.getTop() + (realHeight - insets.getTop() - insets.getBottom()) / 2. - gain * ((realHeight - insets.getTop() - insets.getBottom()) / (maxGain * 2.));
    }

    public double transformYToGain(double y) {
        double realHeight = getPanelRoot().prefHeight(-1);
        return (insets.getTop() + (realHeight - insets.getTop() - insets.getBottom()) / 2. - y) / ((realHeight - insets.getTop() - insets.getBottom()) / (maxGain * 2.));
    }

    /**
     * Converts dB to an amplitude ratio ignoring sign, so 6 dB and -6 dB both give about 2;
     * callers apply the sign themselves.
     */
    public double transformGainToMultiple(double gain) {
        return Math.pow(10, Math.abs(gain / 20));
    }

    /**
     * Returns the band's response in dB at pixel x. Band gain is stored in hundredths of a dB and
     * Q in thousandths, so gain 600 and Q 707 mean 6 dB and Q 0.707.
     */
    public double computeGain(FilterItemModel model, double x) {
        double freq = transformXToFrequency(x);
        FilterType type = model.getType();
        double fc = model.getFrequency(), q = model.getQ() / 1000., g = transformGainToMultiple(model.getGain() / 100.);
        return switch (type) {
            case PEAKING -> {
                // At freq = fc the frequency terms cancel and the ratio reduces to g, so the peak
                // equals the band gain; a cut uses the same magnitude with the sign flipped, since
                // g came from the absolute gain.
                if (model.getGain() <= 0) {
                    yield -20 * Math.log10(Math.sqrt(
                            ((1 - freq / fc * (freq / fc)) * (1 - freq / fc * (freq / fc)) + (g / (2 * q)) * (freq / fc) * ((g / (2 * q)) * (freq / fc))) /
                                    ((1 - freq / fc * (freq / fc)) * (1 - freq / fc * (freq / fc)) + (1 / (2 * q)) * (freq / fc) * ((1 / (2 * q)) * (freq / fc))))
                    );
                } else {
                    yield 20 * Math.log10(Math.sqrt(
                            ((1 - freq / fc * (freq / fc)) * (1 - freq / fc * (freq / fc)) + (g / (2 * q)) * (freq / fc) * ((g / (2 * q)) * (freq / fc))) /
                                    ((1 - freq / fc * (freq / fc)) * (1 - freq / fc * (freq / fc)) + (1 / (2 * q)) * (freq / fc) * ((1 / (2 * q)) * (freq / fc))))
                    );
                }
            }
            // Second-order high pass: at freq = fc the value is 20·log10(q), about -3 dB for Q
            // 0.707, and it tends to 0 dB far above fc.
            case HIGH_PASS ->
                    20 * Math.log10(freq * freq / Math.sqrt((freq * freq * freq * freq - (2 - (1 / (q * q))) * freq * freq * fc * fc + fc * fc * fc * fc)));
            // Second-order low pass, the mirror of the high pass: the same value at fc and 0 dB
            // far below it.
            case LOW_PASS ->
                    20 * Math.log10(fc * fc / Math.sqrt((freq * freq * freq * freq - (2 - (1 / (q * q))) * freq * freq * fc * fc + fc * fc * fc * fc)));
            case NOTCH ->
                    20 * Math.log10(Math.sqrt(Math.pow(freq * freq - fc * fc, 2) / (Math.pow(freq * freq - fc * fc, 2) + Math.pow(freq * fc / q, 2))));
            // Any other type adds nothing to the summed curve.
            default -> 0;
        };
    }

    private Slider createLeftSlider() {
        FilterItemModel m = model.getFilterItem(model.getFocusIndex());
        FilterCurveItem item = items.get(model.getFocusIndex());
        Slider slider = new Slider();
        slider.setMin(1);
        // The slider edits the raw stored Q, so 1 to 30000 covers Q 0.001 to 30.
        slider.setMax(30000);
        slider.setPrefSize(80, 20);
        slider.valueProperty().bindBidirectional(m.qProperty());
        // The listener is registered before the binding, so the first bound position already sets
        // visibility; the slider hides once it would start at or left of x 0.
        slider.layoutXProperty().addListener((observable, oldValue, newValue) -> slider.setVisible(newValue.intValue() > 0));
        slider.layoutXProperty().bind(item.layoutXProperty().subtract(80));
        slider.layoutYProperty().bind(item.layoutYProperty());
        return slider;
    }

    private Slider createRightSlider() {
        FilterItemModel m = model.getFilterItem(model.getFocusIndex());
        FilterCurveItem item = items.get(model.getFocusIndex());
        Slider slider = new Slider();
        // Rotated 180°, so this slider's maximum sits at its left end next to the handle,
        // mirroring the left slider, whose maximum is at its right end.
        slider.setRotate(180);
        slider.setMin(1);
        slider.setMax(30000);
        slider.setPrefSize(80, 20);
        slider.valueProperty().bindBidirectional(m.qProperty());
        // Hides once its right end would pass the control layer's width.
        slider.layoutXProperty().addListener((observable, oldValue, newValue) -> slider.setVisible(newValue.intValue() + 80 < controlHost.getWidth()));
        slider.layoutXProperty().bind(item.layoutXProperty().add(item.prefWidth(-1)));
        slider.layoutYProperty().bind(item.layoutYProperty());
        return slider;
    }

    public void removeSlider() {
        // Sliders are gathered first and removed afterwards, because removing from the children
        // list while iterating it would fail.
        List<Node> removed = new ArrayList<>();
        controlHost.getChildren().forEach(n -> {
            if(n instanceof Slider) removed.add(n);
        });
        controlHost.getChildren().removeAll(removed);
    }

    public void createSlider() {
        // With no focused band there is no handle to attach sliders to.
        if(model.getFocusIndex() == -1) return;
        controlHost.getChildren().addAll(createLeftSlider(), createRightSlider());
    }

    private Polygon createMainPath() {
        Polygon polygon = new Polygon();
        // One point per pixel column from 0 to prefWidth, closed through both bottom corners so
        // the fill reaches the bottom edge.
        double startX = 0, endX = getPanelRoot().prefWidth(-1);
        double startY = getPanelRoot().prefHeight(-1);
        polygon.getPoints().addAll(startX, startY);
        for(int i = 0; i <= endX; i++) {
            polygon.getPoints().addAll((double) i, transformGainToY(0));
        }
        polygon.getPoints().addAll(endX, startY);
        return polygon;
    }

    private FilterPolygon createPath(FilterItemModel m) {
        FilterPolygon polygon = new FilterPolygon(m);
        polygon.setStrokeWidth(1);
        polygon.setFill(Paint.valueOf("#00000000"));
        polygon.setStrokeLineCap(StrokeLineCap.ROUND);
        polygon.setStrokeLineJoin(StrokeLineJoin.ROUND);
        return polygon;
    }

    public Insets getInsets() {
        return insets;
    }

    public double getMinFreq() {
        return minFreq;
    }

    public double getMaxFreq() {
        return maxFreq;
    }

    public double getMinGain() {
        return minGain;
    }

    public double getMaxGain() {
        return maxGain;
    }

    static {
        colors.add(Paint.valueOf("#FFB5B5"));
        colors.add(Paint.valueOf("#FA7EFF"));
        colors.add(Paint.valueOf("#86D5FF"));
        colors.add(Paint.valueOf("#34FFC8"));
        colors.add(Paint.valueOf("#6AE859"));
        colors.add(Paint.valueOf("#9FD32A"));
        colors.add(Paint.valueOf("#F5E069"));
        colors.add(Paint.valueOf("#FF9D00"));
        colors.add(Paint.valueOf("#FF5800"));
        colors.add(Paint.valueOf("#AF4040"));
    }



    /**
     * Curve for one band that listens to five of its band's properties; on any change it redraws
     * itself and moves the summed curve by the difference.
     */
    class FilterPolygon extends Polygon {
        private final FilterItemModel model;
        /**
         * A single listener instance, so release can remove exactly what the constructor added.
         */
        private final ChangeListener<Object> listener = (observable, oldValue, newValue) -> repaintPath();

        public FilterPolygon(FilterItemModel model) {
            super();
            this.model = model;
            this.model.enableProperty().addListener(listener);
            this.model.typeProperty().addListener(listener);
            this.model.frequencyProperty().addListener(listener);
            this.model.qProperty().addListener(listener);
            this.model.gainProperty().addListener(listener);
            repaintPath();
        }

        public int getIndex() {
            return model.getIndex();
        }

        private void release() {
            this.model.enableProperty().removeListener(listener);
            this.model.typeProperty().removeListener(listener);
            this.model.frequencyProperty().removeListener(listener);
            this.model.qProperty().removeListener(listener);
            this.model.gainProperty().removeListener(listener);
        }

        private void repaintPath() {
            //Clear main points
            for(int i = 0; i < this.getPoints().size(); i += 2) {
                // Removes this band's previous contribution from the summed curve; on the first
                // call there are no points yet, so nothing is taken away.
                double originalGain = transformYToGain(getPoints().get(i + 1));
                double mainGain = transformYToGain(mainPolygon.getPoints().get(i + 1));
                mainPolygon.getPoints().set(i + 1, transformGainToY(mainGain - originalGain));
            }
            //Repaint the item path
            this.getPoints().clear();
            // A disabled band keeps no points and so adds nothing until it is enabled again.
            if (this.model.isEnable()) {
                double startX = 0, endX = getPanelRoot().prefWidth(-1);
                double startY = getPanelRoot().prefHeight(-1);
                this.getPoints().addAll(startX, startY);
                for(int i = 0; i <= endX; i++) {
                    this.getPoints().addAll((double) i, transformGainToY(computeGain(this.model, i)));
                }
                this.getPoints().addAll(endX, startY);
            }
            //Add new gain
            for(int i = 0; i < this.getPoints().size(); i += 2) {
                // Adds the new contribution in dB at each matching index: if the summed curve
                // reads 2 dB at a column and this band now reads 3 dB there, it becomes 5 dB.
                double originalGain = transformYToGain(getPoints().get(i + 1));
                double mainGain = transformYToGain(mainPolygon.getPoints().get(i + 1));
                mainPolygon.getPoints().set(i + 1, transformGainToY(mainGain + originalGain));
            }
        }
    }

}
