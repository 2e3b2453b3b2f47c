/*
 * Draws the static grid behind the EQ curve. It draws vertical lines at ten fixed frequencies and
 * horizontal lines every 10 dB, each with a grey label. Every position goes through the
 * controller's frequency and gain transforms, so the grid lines up with the curve and handles
 * drawn with the same transforms. Positions are computed once, in the constructor, so later
 * changes to the controller's ranges are not reflected in an existing grid.
 */
package sure.miumax.dayton.component;

import javafx.scene.layout.Pane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import sure.miumax.dayton.controller.CurvePaneController;

/**
 * The plot's background: a line at each marked frequency and every 10 dB, labelled in the insets.
 */
public class FilterCurveGrid extends Pane {
    private static final double[] FREQUENCIES = {20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};

    public FilterCurveGrid(CurvePaneController controller) {
        // The four plot edges come from the controller's range limits, so lines span exactly the
        // plotted area.
        double left = controller.transformFrequencyToX(controller.getMinFreq());
        double right = controller.transformFrequencyToX(controller.getMaxFreq());
        double top = controller.transformGainToY(controller.getMaxGain());
        double bottom = controller.transformGainToY(controller.getMinGain());
        for (double frequency : FREQUENCIES) {
            double x = controller.transformFrequencyToX(frequency);
            addLine(x, top, x, bottom);
            // Frequencies of 1000 and above are shown in kHz with the fraction dropped: 2000
            // becomes "2k", while 500 stays "500".
            String label = frequency >= 1000 ? (int) (frequency / 1000) + "k" : String.valueOf((int) frequency);
            // The label is shifted 8 px left of its line and placed in the bottom inset, 6 px
            // above the inset's lower edge.
            addText(label, x - 8, bottom + controller.getInsets().getBottom() - 6);
        }
        // Steps from the minimum gain by 10 up to and including the maximum; a range of -20 to 20
        // would give lines at -20, -10, 0, 10 and 20.
        for (double gain = controller.getMinGain(); gain <= controller.getMaxGain(); gain += 10) {
            double y = controller.transformGainToY(gain);
            addLine(left, y, right, y);
            // Gain labels sit at x 4 in the left inset; the y offset of 4 lowers the baseline of
            // the 10 px text so it is roughly centred on its line.
            addText(String.valueOf((int) gain), 4, y + 4);
        }
    }

    private void addLine(double startX, double startY, double endX, double endY) {
        Line line = new Line(startX, startY, endX, endY);
        line.setStroke(Paint.valueOf("#D0D0D0"));
        getChildren().add(line);
    }

    private void addText(String label, double x, double y) {
        Text text = new Text(x, y, label);
        text.setFont(Font.font(10));
        text.setFill(Paint.valueOf("#808080"));
        getChildren().add(text);
    }
}
