/*
 * Wires one filter row loaded from /fxml/FilterItem.fxml to the FilterItemModel given by the
 * caller. A checkbox switches the row on or off, and a choice box offers four filter types. Text
 * fields for frequency, Q and gain filter keystrokes and commit to the model on Enter or loss of
 * focus. Gain can be edited by slider or by text only while the row is on and its type is PEAKING.
 */
package sure.miumax.dayton.controller;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;
import javafx.util.StringConverter;

import sure.miumax.dayton.controller.utils.AbstractFxmlPanelController;
import sure.miumax.dayton.model.FilterItemModel;
import sure.miumax.dayton.model.enums.FilterType;

public class FilterItemController extends AbstractFxmlPanelController {
    private final FilterItemModel model;

    @FXML
    private CheckBox enableCheckBox;
    @FXML
    private Slider gainSlider;
    @FXML
    private ChoiceBox<FilterType> typeChoiceBox;
    @FXML
    private TextField frequencyTextField;
    @FXML
    private TextField qTextField;
    @FXML
    private TextField gainTextField;

    public FilterItemController(FilterItemModel model) {
        super(FilterItemController.class.getResource("/fxml/FilterItem.fxml"), null);

        this.model = model;
    }

    @Override
    protected void controllerDidLoadFxml() {
        // The label is one-based: a model with index 0 shows "FREQ1".
        enableCheckBox.setText("FREQ" + (model.getIndex() + 1));
        enableCheckBox.selectedProperty().bindBidirectional(model.enableProperty());

        typeChoiceBox.disableProperty().bind(model.enableProperty().not());
        typeChoiceBox.valueProperty().bindBidirectional(model.typeProperty());
        // Only these four types are offered. The converter below shows each one by its getName().
        typeChoiceBox.getItems().setAll(FilterType.PEAKING, FilterType.HIGH_PASS, FilterType.LOW_PASS, FilterType.NOTCH);
        typeChoiceBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(FilterType type) {
                return type.getName();
            }

            @Override
            public FilterType fromString(String s) {
                return FilterType.valueOf(s);
            }
        });

        frequencyTextField.disableProperty().bind(model.enableProperty().not());
        frequencyTextField.textProperty().bindBidirectional(model.frequencyTextProperty());
        // Frequency takes one to five digits, so the largest value is 99999. Rejected input
        // inserts nothing, but deletions still apply, so the field can become empty.
        frequencyTextField.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9]*") && change.getControlNewText().matches("[0-9]{1,5}"))  {
                return change;
            }
            change.setText("");
            return change;
        }));
        frequencyTextField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmFrequency();
            }
        });
        frequencyTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmFrequency();
            }
        });

        qTextField.disableProperty().bind(model.enableProperty().not());
        qTextField.textProperty().bindBidirectional(model.qTextProperty());
        // Q takes no sign, up to two integer digits and up to three decimals, e.g. "0.707". An
        // empty field, "." and "12." also pass.
        qTextField.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9.]*") && change.getControlNewText().matches("^(\\d{1,2})?((\\.)(\\d{0,3}))?"))  {
                return change;
            }
            change.setText("");
            return change;
        }));
        qTextField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmQ();
            }
        });
        qTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmQ();
            }
        });

        // Enabled only when the row is on and its type is PEAKING. For example, an enabled
        // HIGH_PASS row or a disabled PEAKING row both leave the slider and the text field
        // disabled, because both use the same expression.
        gainSlider.disableProperty().bind(model.enableProperty().and(model.typeProperty().isEqualTo(FilterType.PEAKING)).not());
        gainSlider.valueProperty().bindBidirectional(model.gainProperty());

        gainTextField.disableProperty().bind(model.enableProperty().and(model.typeProperty().isEqualTo(FilterType.PEAKING)).not());
        gainTextField.textProperty().bindBidirectional(model.gainTextProperty());
        gainTextField.setTextFormatter(new TextFormatter<>(change -> {
            // An optional minus, up to two integer digits and at most one decimal, e.g. "-6.5".
            // "-6.55" is rejected.
            if (change.getText().matches("[0-9-.]*") && change.getControlNewText().matches("^(-)?(\\d{1,2})?((\\.)(\\d?)?)?")) {
                return change;
            }
            change.setText("");
            return change;
        }));
        gainTextField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmGain();
            }
        });
        gainTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmGain();
            }
        });
    }
}
