package sure.miumax.dayton.controller;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;

import sure.miumax.dayton.controller.utils.AbstractFxmlPanelController;
import sure.miumax.dayton.model.DrcModel;

/**
 * One DRC pane, edited like the noise suppression group of the effects window: the fields are
 * greyed while the DRC is off and commit on Enter or on focus loss.
 */
public class DRCPaneController extends AbstractFxmlPanelController {
    private final DrcModel model;

    @FXML
    private Label nameLabel;
    @FXML
    private CheckBox enableCheckBox;
    @FXML
    private TextField thresholdTextField;
    @FXML
    private TextField ratioTextField;
    @FXML
    private TextField attackTextField;
    @FXML
    private TextField releaseTextField;

    public DRCPaneController(DrcModel model) {
        super(DRCPaneController.class.getResource("/fxml/DRCPane.fxml"), null);
        this.model = model;
    }

    @Override
    protected void controllerDidLoadFxml() {
        nameLabel.setText(model.getName());
        enableCheckBox.selectedProperty().bindBidirectional(model.enableProperty());
        // Same filters as the noise suppression fields: a signed threshold with two decimals, a
        // ratio of up to five digits, attack and release of up to four.
        setUpField(thresholdTextField, model.thresholdTextProperty(), "[0-9-.]*", "^(-)?(\\d{1,2})?((\\.)(\\d{0,2}))?",
                model::confirmThreshold);
        setUpField(ratioTextField, model.ratioTextProperty(), "[0-9]*", "[0-9]{1,5}", model::confirmRatio);
        setUpField(attackTextField, model.attackTextProperty(), "[0-9]*", "[0-9]{1,4}", model::confirmAttack);
        setUpField(releaseTextField, model.releaseTextProperty(), "[0-9]*", "[0-9]{1,4}", model::confirmRelease);
    }

    private void setUpField(TextField field, StringProperty text, String inserted, String result, Runnable confirm) {
        field.disableProperty().bind(model.enableProperty().not());
        // The field edits the model's text property. The numeric value changes only when confirm
        // runs.
        field.textProperty().bindBidirectional(text);
        field.setTextFormatter(new TextFormatter<>(change -> {
            // Both tests must pass: the inserted text uses only allowed characters, and the whole
            // resulting text matches the pattern.
            if (change.getText().matches(inserted) && change.getControlNewText().matches(result)) {
                return change;
            }
            // A rejected change keeps its deleted range and drops only its inserted text. Clearing
            // a field therefore still works, and confirming the empty field restores the stored
            // number.
            change.setText("");
            return change;
        }));
        field.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                confirm.run();
            }
        });
        // Losing focus confirms just as Enter does. Confirming an unchanged value sets the same
        // number and sends nothing.
        field.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                confirm.run();
            }
        });
    }
}
