package sure.miumax.dayton.controller.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * A controller that owns one FXML view: the view is loaded on first use with this object as its
 * controller.
 */
public abstract class AbstractFxmlPanelController {
    private final URL fxml;
    private final ResourceBundle resources;
    private Parent panelRoot;

    public AbstractFxmlPanelController(URL fxml, ResourceBundle resources) {
        this.fxml = fxml;
        this.resources = resources;
    }

    public Parent getPanelRoot() {
        if (null == panelRoot) {
            FXMLLoader loader = new FXMLLoader(fxml, resources);
            // Set before load so that this object's @FXML fields are injected by the loader.
            loader.setController(this);
            try {
                // If load fails, the error is rethrown unchecked, the root stays null and the
                // callback does not run.
                panelRoot = loader.load();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The root is kept first, so the callback may already ask for it.
            controllerDidLoadFxml();
        }
        return panelRoot;
    }

    protected abstract void controllerDidLoadFxml();
}
