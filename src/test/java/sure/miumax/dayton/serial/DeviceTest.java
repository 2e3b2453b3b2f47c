/*
 * Runs the serial link against Stub, a local process that serves a port. connect drives the main
 * window the way a user would and checks that the status label matches the device model. The tests
 * cover loading every block, writing changes back, a reply that is too short and failed or lost
 * links. After each test the port is closed, the test waits until the model reports disconnected,
 * and the window is hidden.
 */
package sure.miumax.dayton.serial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.Fx;
import sure.miumax.dayton.Stub;
import sure.miumax.dayton.controller.MainWindowController;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;

class DeviceTest {
    private final DataModel data = DataModel.getInstance();
    private final AppModel app = AppModel.getInstance();
    /**
     * Kept between connect calls so that one test opens a single window. JUnit makes a new
     * instance for each test by default, so each test opens its own window.
     */
    private Scene scene;

    /** Opens the main window, types the port and presses Connect, as the user does. */
    private boolean connect(String port) throws Exception {
        // A one-element array carries the result out of the lambda given to Fx.run.
        boolean[] connected = new boolean[1];
        Fx.run(() -> {
            if (scene == null) {
                MainWindowController window = new MainWindowController(new Stage());
                window.openWindow();
                scene = window.getStage().getScene();
            }
            ((ComboBox<?>) scene.lookup("#portComboBox")).getEditor().setText(port);
            ((Button) scene.lookup("#connectButton")).fire();
            connected[0] = app.getDeviceModel().isConnected();
            assertEquals(connected[0] ? "Connected" : "Not connected", ((Label) scene.lookup("#statusLabel")).getText());
        });
        return connected[0];
    }

    private void awaitDisconnected() throws Exception {
        boolean[] connected = {true};
        // Polls the model on the FX thread every 100 ms, for about 10 s at most, because the
        // disconnect can be reported after closePort returns.
        for (int i = 0; i < 100 && connected[0]; i++) {
            Thread.sleep(100);
            Fx.run(() -> connected[0] = app.getDeviceModel().isConnected());
        }
        assertFalse(connected[0]);
    }

    @AfterEach
    void disconnect() throws Exception {
        Serial.getInstance().closePort();
        awaitDisconnected();
        // scene is set here because every test calls connect first.
        Fx.run(() -> scene.getWindow().hide());
    }

    @Test
    void connectLoadsEveryBlockAndWritesChangesBack() throws Exception {
        try (Stub stub = new Stub()) {
            assertTrue(connect(stub.port()));
            // These values come from the device's defaults, one check from each block loaded at
            // connect.
            assertEquals(1, data.getAppData("09", 7));
            assertEquals(-4500, data.getAppData("81", 1));
            assertEquals(-300, data.getAppData("97", 1));
            assertEquals(600, data.getAppData("97", 17));
            assertEquals(2, data.getAppData("9a", 4));
            assertEquals(-1000, data.getAppData("98", 7));
            assertEquals(400, data.getAppData("9b", 16));
            Fx.run(() -> {
                assertEquals("16000", app.getFilterModel().getFilterItem(9).getFrequencyText());
                assertEquals("1.414", app.getFilterModel().getFilterItem(0).getQText());
                assertEquals("-45.00", app.getEffectsModel().getNsThresholdText());
                assertEquals("-10.00", app.getStereoDrcModel().getThresholdText());

                // Edits go through the models, which write to the device. The local slots are then
                // zeroed and re-read, so the values that return must have come from the device.
                // Slot 7 of "97" is band 0's gain, 3 + 5 * 0 + 4.
                app.getFilterModel().getFilterItem(0).setGain(-325);
                app.getEffectsModel().setNsThreshold(-12.5);
                app.getMonoDrcModel().setRelease(1234);
                data.setAppData("97", 7, 0);
                data.setAppData("81", 1, 0);
                data.setAppData("9b", 16, 0);
                for (String block : new String[]{"97", "81", "9b"}) {
                    data.readAppData(block);
                }
            });
            assertEquals(-325, data.getAppData("97", 7));
            assertEquals(-1250, data.getAppData("81", 1));
            assertEquals(1234, data.getAppData("9b", 16));
        }
    }

    /** The stand-in, except that it answers a write to block 84 with two bytes only. */
    private static final String SHORT_REPLY = String.join("\n", "import sys", "sys.path.insert(0, 'stubs')",
            "import dsp_device as d", "full = d.answer",
            "d.answer = lambda m, b, data: b'\\xa5\\x5a' if b == 0x84 and data else full(m, b, data)", "d.main()");

    @Test
    void aShortReplyAcknowledgesNothingAndTheLinkGoesOn() throws Exception {
        try (Stub stub = new Stub("python3", "-c", SHORT_REPLY)) {
            assertTrue(connect(stub.port()));
            // The write to block 84 gets a two-byte reply, so it counts as unacknowledged. The
            // next write, to block 83, must still succeed on the same link.
            assertFalse(Serial.getInstance().writeString("a5 5a 84 03 00 00 00 16 "));
            assertTrue(Serial.getInstance().writeString("a5 5a 83 03 00 00 00 16 "));
        }
    }

    @Test
    void failedOrLostLinkShowsNotConnected() throws Exception {
        try (Stub stub = new Stub()) {
            // An empty port name, a path that does not exist and a paused stub must each leave the
            // status at "Not connected".
            assertFalse(connect(""));
            assertFalse(connect("/dev/no-such-port"));
            stub.pause();
            assertFalse(connect(stub.port()));
        }
        try (Stub stub = new Stub()) {
            assertTrue(connect(stub.port()));
            // Closing the stub under a live connection must drive the model to disconnected on its
            // own.
            stub.close();
            awaitDisconnected();
        }
    }
}
