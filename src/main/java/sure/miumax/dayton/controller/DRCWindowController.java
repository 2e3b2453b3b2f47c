/*
 * Opens a modal, fixed-size window titled DRC that shows two DRC panels side by side. One panel is
 * for the stereo model and one for the mono model, both taken from the shared AppModel instance.
 * Stage settings are applied in controllerDidCreateStage, and the panels are placed in
 * controllerDidLoadFxml.
 */
package sure.miumax.dayton.controller;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import sure.miumax.dayton.controller.utils.AbstractFxmlWindowController;
import sure.miumax.dayton.model.AppModel;

public class DRCWindowController extends AbstractFxmlWindowController {
    private final DRCPaneController stereoDRC = new DRCPaneController(AppModel.getInstance().getStereoDrcModel());
    private final DRCPaneController monoDRC = new DRCPaneController(AppModel.getInstance().getMonoDrcModel());
    @FXML
    private HBox host;

    public DRCWindowController(Stage window) {
        super(DRCWindowController.class.getResource("/fxml/DRCWindow.fxml"), null, window);
    }

    @Override
    protected void controllerDidCreateStage() {
        super.controllerDidCreateStage();
        Stage stage = getStage();
        // Blocks input to the application's other windows while this one is open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        Image icon16 = new Image(String.valueOf(DRCWindowController.class.getResource("/icon/icon_16x16.png")));
        Image icon32 = new Image(String.valueOf(DRCWindowController.class.getResource("/icon/icon_32x32.png")));
        stage.getIcons().addAll(icon16, icon32);
        stage.setTitle("DRC");
    }

    @Override
    protected void controllerDidLoadFxml() {
        host.getChildren().addAll(stereoDRC.getPanelRoot(), monoDRC.getPanelRoot());
    }

    @Override
    public void onCloseRequest(WindowEvent event) {
        // A close request just closes the window through closeWindow.
        closeWindow();
    }
}
