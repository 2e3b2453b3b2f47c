/*
 * Drives a modal effects window whose controls are tied to the EffectsModel obtained from
 * AppModel. Checkboxes bind both ways to the model's boolean properties, and each text field binds
 * both ways to one of the model's text properties. Keystrokes are filtered by a TextFormatter on
 * each field. The text property follows every accepted keystroke, but that field's confirm method
 * on the model runs only on Enter or when the field loses focus. Fields in a group are disabled
 * while that group's enable flag is off, and the reset actions write defaults through the model
 * setters rather than through the controls.
 */
package sure.miumax.dayton.controller;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import sure.miumax.dayton.controller.utils.AbstractFxmlWindowController;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.EffectsModel;

public class EffectsWindowController extends AbstractFxmlWindowController {
    @FXML
    private CheckBox lrSwapEnable;

    @FXML
    private CheckBox nsEnable;
    @FXML
    private TextField nsRatio;
    @FXML
    private TextField nsThreshold;
    @FXML
    private TextField nsAttack;
    @FXML
    private TextField nsRelease;

    @FXML
    private CheckBox vbEnable;
    @FXML
    private TextField vbFrequency;
    @FXML
    private TextField vbIntensity;
    @FXML
    private CheckBox vbBassEnhanced;

    @FXML
    private CheckBox v3dEnable;
    @FXML
    private TextField v3dIntensity;

    @FXML
    private TextField stereoPreGain;
    @FXML
    private TextField subPreGain;
    @FXML
    private CheckBox subPhaseEnable;

    /**
     * Every binding, confirm call and reset in this class goes through this one model instance.
     */
    private final EffectsModel model = AppModel.getInstance().getEffectsModel();

    public EffectsWindowController(Stage stage) {
        super(EffectsWindowController.class.getResource("/fxml/EffectsWindow.fxml"), null, stage);
    }

    /**
     * Restores the ns defaults: enabled, ratio 3, threshold -45.0, attack 5, release 500. Turning
     * nsEnable on also re-enables the four ns text fields through their disable bindings.
     */
    @FXML
    public void resetNs() {
        model.setNsEnable(true);
        model.setRatio(3);
        model.setNsThreshold(-45.0);
        model.setAttack(5);
        model.setRelease(500);
    }

    /**
     * Restores the vb defaults: enabled, frequency 100, intensity 35, bass enhanced on. The values
     * fit the field limits below, since 100 and 35 are within three digits.
     */
    @FXML
    public void resetVb() {
        model.setVirtualBassEnable(true);
        model.setVbFrequency(100);
        model.setVbIntensity(35);
        model.setVbBassEnhanced(true);
    }

    /**
     * Turns v3d back on with intensity 50, which also re-enables the intensity field.
     */
    @FXML
    public void resetV3d() {
        model.setV3dEnable(true);
        model.setV3dIntensity(50);
    }

    /**
     * JavaFX rejects initModality once a stage has been shown, so this hook has to run before the
     * first show. APPLICATION_MODAL blocks input to the application's other windows while this one
     * is open.
     */
    @Override
    protected void controllerDidCreateStage() {
        super.controllerDidCreateStage();

        var stage = getStage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);

        // String.valueOf turns each resource URL into its string form, which the Image constructor
        // loads as a URL. Adding both sizes lets the platform pick whichever suits it.
        var icon16 = new Image(String.valueOf(EffectsWindowController.class.getResource("/icon/icon_16x16.png")));
        var icon32 = new Image(String.valueOf(EffectsWindowController.class.getResource("/icon/icon_32x32.png")));
        stage.getIcons().addAll(icon16, icon32);

        stage.setTitle("Effects");
    }

    @Override
    protected void controllerDidLoadFxml() {
        lrSwapEnable.selectedProperty().bindBidirectional(model.LRSwapEnableProperty());

        // nsEnable is the flag that the disable bindings of the four ns fields below depend on.
        nsEnable.selectedProperty().bindBidirectional(model.nsEnableProperty());

        // A one-way bind, so while it holds, the field's disabled state follows !nsEnable and
        // cannot be set any other way.
        nsRatio.disableProperty().bind(model.nsEnableProperty().not());
        nsRatio.textProperty().bindBidirectional(model.ratioTextProperty());
        // A rejected change is not dropped outright: its text is set to empty and it is still
        // returned, so it inserts nothing but still removes any selected range. Typing "7" into
        // "12345" would give six digits and fails {1,5}, so nothing is added. Deleting the last
        // digit leaves "", which also fails, but a deletion carries no text, so it goes through
        // and the field can end up empty.
        nsRatio.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9]*") && change.getControlNewText().matches("[0-9]{1,5}"))  {
                return change;
            }
            change.setText("");
            return change;
        }));
        // Enter commits the typed text. The focus listener below commits again when focus leaves,
        // so pressing Enter and then tabbing away calls confirmRatio twice.
        nsRatio.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmRatio();
            }
        });
        // newValue is false when the field has just lost focus.
        nsRatio.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmRatio();
            }
        });

        nsThreshold.disableProperty().bind(model.nsEnableProperty().not());
        nsThreshold.textProperty().bindBidirectional(model.nsThresholdTextProperty());
        nsThreshold.setTextFormatter(new TextFormatter<>(change -> {
            // Accepts an optional minus, up to two integer digits and up to two decimals, e.g.
            // "-45.25". An empty or lone "-" passes, so confirmNsThreshold must cope with
            // unparseable text.
            if (change.getText().matches("[0-9-.]*") && change.getControlNewText().matches("^(-)?(\\d{1,2})?((\\.)(\\d{0,2}))?")) {
                return change;
            }
            change.setText("");
            return change;
        }));
        nsThreshold.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmNsThreshold();
            }
        });
        nsThreshold.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmNsThreshold();
            }
        });

        // Attack and release each take one to four digits, so the largest value the field can hold
        // is 9999.
        nsAttack.disableProperty().bind(model.nsEnableProperty().not());
        nsAttack.textProperty().bindBidirectional(model.attackTextProperty());
        nsAttack.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9]*") && change.getControlNewText().matches("[0-9]{1,4}")) {
                return change;
            }
            change.setText("");
            return change;
        }));
        nsAttack.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmAttack();
            }
        });
        nsAttack.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmAttack();
            }
        });

        nsRelease.disableProperty().bind(model.nsEnableProperty().not());
        nsRelease.textProperty().bindBidirectional(model.releaseTextProperty());
        nsRelease.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9]*") && change.getControlNewText().matches("[0-9]{1,4}")) {
                return change;
            }
            change.setText("");
            return change;
        }));
        nsRelease.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmRelease();
            }
        });
        nsRelease.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmRelease();
            }
        });

        vbEnable.selectedProperty().bindBidirectional(model.virtualBassEnableProperty());

        // Frequency and intensity take one to three digits, so the largest value is 999.
        vbFrequency.disableProperty().bind(model.virtualBassEnableProperty().not());
        vbFrequency.textProperty().bindBidirectional(model.vbFrequencyTextProperty());
        vbFrequency.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9]*") && change.getControlNewText().matches("[0-9]{1,3}"))  {
                return change;
            }
            change.setText("");
            return change;
        }));
        vbFrequency.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmVbFrequency();
            }
        });
        vbFrequency.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmVbFrequency();
            }
        });

        vbIntensity.disableProperty().bind(model.virtualBassEnableProperty().not());
        vbIntensity.textProperty().bindBidirectional(model.vbIntensityTextProperty());
        vbIntensity.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9]*") && change.getControlNewText().matches("[0-9]{1,3}"))  {
                return change;
            }
            change.setText("");
            return change;
        }));
        vbIntensity.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmVbIntensity();
            }
        });
        vbIntensity.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmVbIntensity();
            }
        });

        // This checkbox follows the vb enable flag like the text fields do. vbEnable itself stays
        // active, so the group can always be switched back on.
        vbBassEnhanced.disableProperty().bind(model.virtualBassEnableProperty().not());
        vbBassEnhanced.selectedProperty().bindBidirectional(model.vbBassEnhancedProperty());

        v3dEnable.selectedProperty().bindBidirectional(model.v3dEnableProperty());

        // Same filter, limits and commit paths as the vb fields, gated by the v3d flag.
        v3dIntensity.disableProperty().bind(model.v3dEnableProperty().not());
        v3dIntensity.textProperty().bindBidirectional(model.v3dIntensityTextProperty());
        v3dIntensity.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9]*") && change.getControlNewText().matches("[0-9]{1,3}"))  {
                return change;
            }
            change.setText("");
            return change;
        }));
        v3dIntensity.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmV3dIntensity();
            }
        });
        v3dIntensity.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmV3dIntensity();
            }
        });

        // The two pre-gain fields have no enable flag and stay editable at all times.
        stereoPreGain.textProperty().bindBidirectional(model.stereoGainTextProperty());
        // Unlike the threshold filter, this allows only one decimal place: "-12.5" passes and
        // "-12.55" does not. An empty field, "-" and "." also pass the pattern.
        stereoPreGain.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9-.]*") && change.getControlNewText().matches("^(-)?(\\d{1,2})?((\\.)(\\d?))?")) {
                return change;
            }
            change.setText("");
            return change;
        }));
        stereoPreGain.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmStereoGain();
            }
        });
        stereoPreGain.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmStereoGain();
            }
        });

        // Same pattern and commit paths as the stereo field, but it commits through
        // confirmMonoGain.
        subPreGain.textProperty().bindBidirectional(model.monoGainTextProperty());
        subPreGain.setTextFormatter(new TextFormatter<>(change -> {
            if (change.getText().matches("[0-9-.]*") && change.getControlNewText().matches("^(-)?(\\d{1,2})?((\\.)(\\d?))?")) {
                return change;
            }
            change.setText("");
            return change;
        }));
        subPreGain.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                model.confirmMonoGain();
            }
        });
        subPreGain.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                model.confirmMonoGain();
            }
        });

        // Subphase has no dependent fields, so only the checkbox is bound.
        subPhaseEnable.selectedProperty().bindBidirectional(model.subPhaseProperty());
    }

    /**
     * A close request from the window is handled by calling closeWindow from the base class.
     */
    @Override
    public void onCloseRequest(WindowEvent event) {
        closeWindow();
    }
}
