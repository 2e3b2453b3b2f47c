package sure.miumax.dayton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Test helper: runs the device stand-in stubs/dsp_device.py and gives its port path.
 */
public final class Stub implements AutoCloseable {
    private final Process process;
    private final String port;

    public Stub() throws IOException {
        this("python3", "stubs/dsp_device.py");
    }

    /** Runs another stand-in that prints its port path first, as dsp_device.py does. */
    public Stub(String... command) throws IOException {
        // Error output is merged into the stream that is read for the port line.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Blocks until the process prints its first line. The result is null if the process exits
        // without printing.
        port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    public String port() {
        return port;
    }

    /** Stops the stand-in answering without closing its port. */
    public void pause() throws Exception {
        // SIGSTOP freezes the process, so its port stays open but nothing answers.
        new ProcessBuilder("kill", "-STOP", String.valueOf(process.pid())).start().waitFor();
    }

    @Override
    public void close() throws Exception {
        // Waits until the process has ended.
        process.destroyForcibly().waitFor();
    }
}
