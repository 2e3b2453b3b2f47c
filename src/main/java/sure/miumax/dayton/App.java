/*
 * Starts the JavaFX application and hands the primary stage to the main window controller, which
 * loads and shows its view.
 */
package sure.miumax.dayton;

import javafx.application.Application;
import javafx.stage.Stage;

import sure.miumax.dayton.controller.MainWindowController;

/**
 * The start: opens the main window.
 */
public class App extends Application {
    @Override
    public void start(Stage primaryStage) {
        new MainWindowController(primaryStage).openWindow();
    }

    public static void main(String[] args) {
        // Returns only once the JavaFX application has exited.
        launch(args);
    }
}
