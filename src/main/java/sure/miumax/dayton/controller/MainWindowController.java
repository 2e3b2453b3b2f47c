package sure.miumax.dayton.controller;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import sure.miumax.dayton.controller.utils.AbstractFxmlWindowController;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.FilterItemModel;
import sure.miumax.dayton.serial.Serial;

/**
 * The main window: the serial port, the output selector, the EQ curve and the ten band rows.
 */
public class MainWindowController extends AbstractFxmlWindowController {
    /**
     * These are the blocks requested on Connect, as lowercase hex ids. They include the EQ blocks
     * 97 and 9a and the DRC blocks 98 and 9b.
     */
    private static final String[] BLOCKS = {"09", "0a", "81", "83", "84", "97", "98", "99", "9a", "9b"};
    private final AppModel appModel = AppModel.getInstance();
    private final CurvePaneController curvePane = new CurvePaneController(appModel.getFilterModel());

    @FXML
    private ComboBox<String> portComboBox;
    @FXML
    private Button connectButton;
    @FXML
    private Label statusLabel;
    @FXML
    private RadioButton subRadioButton;
    @FXML
    private StackPane curveHost;
    @FXML
    private VBox bandHost;

    public MainWindowController(Stage stage) {
        super(MainWindowController.class.getResource("/fxml/MainWindow.fxml"), null, stage);
    }

    @Override
    protected void controllerDidCreateStage() {
        super.controllerDidCreateStage();
        Stage stage = getStage();
        // Image takes a URL string. Both sizes are added so the platform can pick one.
        Image icon16 = new Image(String.valueOf(MainWindowController.class.getResource("/icon/icon_16x16.png")));
        Image icon32 = new Image(String.valueOf(MainWindowController.class.getResource("/icon/icon_32x32.png")));
        stage.getIcons().addAll(icon16, icon32);
        stage.setTitle("DSP");
    }

    @Override
    protected void controllerDidLoadFxml() {
        portComboBox.getItems().setAll(Serial.getSerialList());
        // A second open of the same port would replace the link under the running threads.
        connectButton.disableProperty().bind(appModel.getDeviceModel().connectedProperty());
        statusLabel.textProperty().bind(Bindings.when(appModel.getDeviceModel().connectedProperty())
                .then("Connected").otherwise("Not connected"));
        curveHost.getChildren().add(curvePane.getPanelRoot());
        curvePane.repaint();
        appModel.getFilterModel().getItems().values()
                .forEach(m -> bandHost.getChildren().add(new FilterItemController(m).getPanelRoot()));
        // Until Connect loads them, bands hold frequency 0 and Q 0, whose curve is NaN.
        bandHost.disableProperty().bind(appModel.getDeviceModel().connectedProperty().not());
    }

    /**
     * Opens the typed port; after the handshake every block is read and shown before the link
     * counts as connected, so loading writes nothing back.
     */
    @FXML
    private void connect() {
        // The editor text is read, so a port typed by hand works as well as one picked from the
        // list.
        String port = portComboBox.getEditor().getText();
        if (null == port || port.isBlank()) {
            return;
        }
        try {
            // Opens at 115200 baud. A false return leaves the window not connected, and nothing is
            // requested.
            if (!Serial.getInstance().connectToSerialPort(port.trim(), 115200)) {
                return;
            }
        } catch (SerialPortInvalidPortException e) {
            // A path that names no port at all.
            System.out.println(e.getMessage());
            return;
        }
        for (String block : BLOCKS) {
            // readAppData only sends the request; the values arrive through the serial reader.
            DataModel.getInstance().readAppData(block);
        }
        // The models are filled while connected is still false. Their listeners store values
        // through changeAppData, which sends nothing until the flag is set.
        appModel.getEffectsModel().initModel();
        appModel.getFilterModel().getItems().values().forEach(FilterItemModel::initModel);
        appModel.getStereoDrcModel().initModel();
        appModel.getMonoDrcModel().initModel();
        // This is set last. It enables the band rows and disables Connect.
        appModel.getDeviceModel().setConnected(true);
    }

    @FXML
    private void changeOutput() {
        // Sub selects block 9a, and any other choice selects 97.
        appModel.getFilterModel().setFilterMode(subRadioButton.isSelected() ? "9a" : "97");
    }

    @FXML
    private void openEffects() {
        // Each click builds a new stage and controller, so repeated clicks open more windows.
        new EffectsWindowController(new Stage()).openWindow();
    }

    @FXML
    private void openDrc() {
        new DRCWindowController(new Stage()).openWindow();
    }

    /**
     * Closing the port ends the serial threads, so the program exits.
     */
    @Override
    public void onCloseRequest(WindowEvent event) {
        Serial.getInstance().closePort();
        Platform.exit();
    }
}
