package sure.miumax.dayton.controller.utils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * A panel controller whose view fills its own window.
 */
public abstract class AbstractFxmlWindowController extends AbstractFxmlPanelController {
    private final Stage stage;

    public AbstractFxmlWindowController(URL fxml, ResourceBundle resources, Stage stage) {
        super(fxml, resources);
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * The first call builds the scene and lets the subclass set up the stage before it is shown.
     */
    public void openWindow() {
        if (null == stage.getScene()) {
            stage.setScene(new Scene(getPanelRoot()));
            // Registered only together with the first scene, so the handler is never added twice.
            stage.setOnCloseRequest(this::onCloseRequest);
            controllerDidCreateStage();
        }
        // Later calls only show the stage again, reusing the scene and handlers it already has.
        stage.show();
    }

    public void closeWindow() {
        stage.close();
    }

    protected void controllerDidCreateStage() {
    }

    /**
     * Runs on the stage's close request; each window decides what closing does.
     */
    public abstract void onCloseRequest(WindowEvent event);
}
