/*
 * Runs the serial link to the device through jSerialComm, writing and logging frames as lowercase
 * hex byte strings. A reader thread gathers each reply, turns it back into such a string and
 * parses it in checkData, which stores values in DataModel under the reply's command byte. Each
 * send resets a checked flag and waits for the reader to set it, and writeString tries twice.
 * connectToSerialPort opens the port, which starts the reader, then sends a handshake and, if
 * acknowledged, starts a monitor repeating it every second. Closing the port ends both threads and
 * marks the device disconnected.
 */
package sure.miumax.dayton.serial;

import com.fazecast.jSerialComm.SerialPort;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;

import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;

public class Serial {
  /**
   * Created on first getInstance call; the private constructor leaves this as the only instance.
   */
  private static Serial serial;
  private SerialPort serialPort;
  private String tx = null;
  private String rx = null;
  /**
   * Set by the reader thread and polled by the sending thread, hence volatile.
   */
  private volatile boolean checked = false;
  /**
   * Bytes received since the last send: sendData empties it and the reader appends to it.
   */
  private byte[] receive;
  // The reader appends to receive while a sender clears it, so both hold this lock.
  private final Object receiveLock = new Object();

  public static Serial getInstance() {
    if (null == serial)
      serial = new Serial();
    return serial;
  }

  private Serial() {
  }

  public void setTx(String tx) {
    this.tx = tx;
    System.out.println(portName() + " tx : " + tx);

  }

  public String getTx() {
    return tx;
  }

  public void setRx(String rx) {
    this.rx = rx;
    System.out.println(portName() + " rx : " + rx);
  }

  public String getRx() {
    return rx;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public boolean isChecked() {
    return checked;
  }

  /**
   * Names of ports isUsb accepts; on an OS matching neither of its branches the list is empty.
   */
  public static List<String> getSerialList() {
    return Stream.of(SerialPort.getCommPorts())
        .filter(Serial::isUsb)
        .map(SerialPort::getSystemPortName)
        .collect(Collectors.toList());
  }

  public boolean connectToSerialPort(String port, int baud) {
    System.out.println();
    System.out.println("Try " + port);
    // The handshake must be acknowledged (command 00 in checkData) before the monitor starts. On
    // failure the port is closed, which also stops the reader.
    if (openPort(port, baud) && writeString("a5 5a 00 00 16 ")) {
      new MonitorThread().start();
      return true;
    } else {
      closePort();
      return false;
    }
  }

  public boolean openPort(String port, int baud) {
    serialPort = SerialPort.getCommPort(port);
    // Baud, 8 data bits, 1 stop bit, no parity. The reader starts as soon as the port opens so it
    // catches the handshake reply sent next.
    if (serialPort.setComPortParameters(baud, 8, 1, 0) && serialPort.openPort()) {
      new ReadThread().start();
      System.out.println(port + " OPEN TRUE");
      return true;
    }
    System.out.println(port + " OPEN FALSE");
    return false;
  }

  public void closePort() {
    // Clearing the field is what ends the reader and monitor loops.
    if (checkPort()) {
      serialPort.closePort();
      serialPort = null;
    }
  }

  /**
   * Synchronized because each send resets receive and checked, so overlapping sends from the
   * monitor and other callers would take each other's replies. The second attempt runs only if the
   * first is not acknowledged.
   */
  public synchronized boolean writeString(String data) {
    setTx(data);
    return sendData(data) || sendData(data);
  }

  private boolean sendData(String data) {
    // Only bytes received after this point count toward this send's reply.
    synchronized (receiveLock) {
      receive = new byte[0];
    }
    setChecked(false);
    if (checkPort()) {
      byte[] sendData = convertFrom(data);
      // writeBytes returns -1 on failure; the port is then closed, which ends the reader too.
      if (serialPort.writeBytes(sendData, sendData.length) == -1) {
        closePort();
        return false;
      } else {
        // Waits at most 101 polls of 5 ms, about half a second, for checkData to accept the reply.
        for (int i = 0; i <= 100; i++) {
          if (isChecked()) break;
          try {
            Thread.sleep(5);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        return isChecked();
      }
    }
    return false;
  }

  private boolean checkPort() {
    return null != serialPort;
  }

  // Another thread may close the port at any time, so the field is read once.
  private String portName() {
    SerialPort port = serialPort;
    return null == port ? "" : port.getSystemPortName();
  }

  private String convertFrom(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte datum : data) {
      // Masking keeps negative bytes to two digits, so (byte) -1 gives "ff ". The lowercase,
      // space-ended form is what checkData's case labels and its handshake comparison expect.
      sb.append(String.format("%02x ", 0xff & datum));
    }
    return sb.toString();
  }

  private byte[] convertFrom(String data) {
    // String.split drops trailing empty tokens, so "a5 5a 00 00 16 " gives five bytes. Two spaces
    // in a row would give an empty token and a NumberFormatException.
    String[] stringArray = data.split(" ");
    byte[] result = new byte[stringArray.length];
    for (int i = 0; i < stringArray.length; i++) {
      result[i] = (byte) Integer.parseInt(stringArray[i], 16);
    }
    return result;
  }

  private static boolean isUsb(SerialPort serialPort) {
    System.out.println("====>" + serialPort.getSystemPortName()
        + " " + serialPort.getDescriptivePortName());
    // On Windows every port whose name contains COM is kept. On macOS a port needs cu. in its name
    // and usb in both names. Any other OS keeps none.
    String os = System.getProperty("os.name").toLowerCase();
    if (os.contains("win")) {
      return serialPort.getSystemPortName().contains("COM");
    } else if (os.contains("mac")) {
      return serialPort.getSystemPortName().contains("cu.") &&
          (serialPort.getSystemPortName().contains("usb")
              || serialPort.getSystemPortName().contains("USB")) &&
          (serialPort.getDescriptivePortName().contains("usb")
              || serialPort.getDescriptivePortName().contains("USB"));
    } else {
      return false;
    }
  }

  // Rethrows a checked exception unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked, so the original exception propagates unchanged while callers see a
    // RuntimeException return type. Writing throw rethrow(e) makes the call end the statement.
    throw (T) thrown;
  }

  // 資料格式檢查
  private void checkData() {
    // A frame is two header bytes, the command at index 2, the payload length at index 3, the
    // payload and one final byte, so its token count is the length plus 5.
    String[] sent = getTx().split(" ");
    String[] reply = getRx().split(" ");
    // A one-byte reply is taken as an acknowledgement that must echo the third byte of the sent
    // frame; any other reply shorter than four bytes acknowledges nothing.
    if (reply.length == 1 && !sent[2].equals("00"))
      setChecked(reply[0].equals(sent[2]));
    else if (reply.length > 3 && reply.length - 5 == Integer.parseInt(reply[3], 16)) {
      // Byte 2 is the command; 16-bit values arrive low byte first, hence the reversed
      // concatenation of reply[n+1] and reply[n].
      switch (reply[2]) {
        // The handshake reply must match this frame exactly: it has 12 tokens and length byte 07,
        // and 12 - 5 = 7. Returning skips the setChecked(true) below.
        case "00":
          setChecked("a5 5a 00 07 03 02 18 07 01 24 00 16 ".equals(getRx()));
          return;
        case "09":
          // For example, reply[9] e8 and reply[10] 03 join as 03e8, which is 1000.
          DataModel.getInstance().setAppData("09", 2, Integer.parseInt(reply[10] + reply[9], 16)); // sub bass
          DataModel.getInstance().setAppData("09", 3, Integer.parseInt(reply[12] + reply[11], 16)); // sub bass lpf
          DataModel.getInstance().setAppData("09", 4, Integer.parseInt(reply[14] + reply[13], 16)); // sub bass hpf
          DataModel.getInstance().setAppData("09", 7, Integer.parseInt(reply[20] + reply[19], 16)); // X-over
          break;
        case "0a":
          DataModel.getInstance().setAppData("0a", 2, Integer.parseInt(reply[10] + reply[9], 16)); // bass
          DataModel.getInstance().setAppData("0a", 3, Integer.parseInt(reply[12] + reply[11], 16)); // bass lpf
          break;
        case "81": // Time alignment
          DataModel.getInstance().setAppData("81", 0, Integer.parseInt(reply[6] + reply[5], 16)); // CH 1 Delay
          // The short cast turns values of 8000 and above negative, so ffff becomes -1, while the
          // other channels stay 0 to 65535.
          DataModel.getInstance().setAppData("81", 1, (short) Integer.parseInt(reply[8] + reply[7], 16)); // CH 2 Delay
          DataModel.getInstance().setAppData("81", 2, Integer.parseInt(reply[10] + reply[9], 16)); // CH 3 Delay
          DataModel.getInstance().setAppData("81", 3, Integer.parseInt(reply[12] + reply[11], 16)); // CH 4 Delay
          DataModel.getInstance().setAppData("81", 4, Integer.parseInt(reply[14] + reply[13], 16)); // CH 5 Delay
          break;
        case "83": // DC Relative
          DataModel.getInstance().setAppData("83", 0, Integer.parseInt(reply[6] + reply[5], 16)); // CH 1 Level
          DataModel.getInstance().setAppData("83", 1, Integer.parseInt(reply[8] + reply[7], 16)); // CH 2 Level
          DataModel.getInstance().setAppData("83", 2, Integer.parseInt(reply[10] + reply[9], 16)); // CH 3 Level
          DataModel.getInstance().setAppData("83", 3, Integer.parseInt(reply[12] + reply[11], 16)); // CH 4 Level
          break;
        case "84": // CH Swap
          DataModel.getInstance().setAppData("84", 0, Integer.parseInt(reply[6] + reply[5], 16)); // CH 1 Level
          DataModel.getInstance().setAppData("84", 1, Integer.parseInt(reply[8] + reply[7], 16)); // CH 2 Level
          break;
        case "97": // L/R part 2
          // Signed high byte times 100, plus the low byte divided by 2.56 and rounded to two
          // places, then truncated to int. High fd (-3) and low 80 (128 / 2.56 = 50) give -250.
          DataModel.getInstance().setAppData(
              "97", 1, (int) ((byte) Integer.parseInt(reply[8], 16) * 100 +
                  (BigDecimal.valueOf(Integer.parseInt(reply[7], 16) / 2.56)
                      .setScale(2, RoundingMode.HALF_UP).doubleValue()))); //Pan Value
          // Ten bands of five 16-bit values, ten tokens each from index 11, so band 1 starts at
          // reply[21]. They go to slots 3 to 7 plus 5 times the band, the layout FilterItemModel
          // reads, with gain in the same signed hundredths as the pan value.
          for (int i = 0; i < 10; i++) {
            DataModel.getInstance().setAppData("97", 3 + i * 5, Integer.parseInt(reply[12 + i * 10] + reply[11 + i * 10], 16)); // EQ enable
            DataModel.getInstance().setAppData("97", 4 + i * 5, Integer.parseInt(reply[14 + i * 10] + reply[13 + i * 10], 16)); // EQ type
            DataModel.getInstance().setAppData("97", 5 + i * 5, Integer.parseInt(reply[16 + i * 10] + reply[15 + i * 10], 16)); // EQ frequency
            DataModel.getInstance().setAppData("97", 6 + i * 5, Integer.parseInt(reply[18 + i * 10] + reply[17 + i * 10], 16)); // EQ Q
            DataModel.getInstance().setAppData("97", 7 + i * 5, (int) ((byte) Integer.parseInt(reply[20 + i * 10], 16) * 100 +
                (BigDecimal.valueOf(Integer.parseInt(reply[19 + i * 10], 16) / 2.56)
                    .setScale(2, RoundingMode.HALF_UP).doubleValue()))
            ); // EQ Gain
          }
          break;
        case "98": // CUT
          DataModel.getInstance().setAppData("98", 0, Integer.parseInt(reply[6] + reply[5], 16)); //Enable
          DataModel.getInstance().setAppData("98", 7, (short) Integer.parseInt(reply[20] + reply[19], 16)); //Frequency
          DataModel.getInstance().setAppData("98", 10, Integer.parseInt(reply[26] + reply[25], 16)); //Enable
          DataModel.getInstance().setAppData("98", 13, Integer.parseInt(reply[32] + reply[31], 16)); //Frequency
          DataModel.getInstance().setAppData("98", 16, Integer.parseInt(reply[38] + reply[37], 16)); //Enable
          break;
        case "99": // Bass Driver
          DataModel.getInstance().setAppData("99", 0, Integer.parseInt(reply[6] + reply[5], 16)); // Sub Bass
          DataModel.getInstance().setAppData("99", 1, Integer.parseInt(reply[8] + reply[7], 16)); // Bass
          break;
        case "9a": // driver part 2
          DataModel.getInstance().setAppData(
              "9a", 1, (int) ((byte) Integer.parseInt(reply[8], 16) * 100 +
                  (BigDecimal.valueOf(Integer.parseInt(reply[7], 16) / 2.56)
                      .setScale(2, RoundingMode.HALF_UP).doubleValue()))); //Pan Value
          // Same layout as command 97, stored under key 9a.
          for (int i = 0; i < 10; i++) {
            DataModel.getInstance().setAppData("9a", 3 + i * 5, Integer.parseInt(reply[12 + i * 10] + reply[11 + i * 10], 16)); // EQ enable
            DataModel.getInstance().setAppData("9a", 4 + i * 5, Integer.parseInt(reply[14 + i * 10] + reply[13 + i * 10], 16)); // EQ type
            DataModel.getInstance().setAppData("9a", 5 + i * 5, Integer.parseInt(reply[16 + i * 10] + reply[15 + i * 10], 16)); // EQ frequency
            DataModel.getInstance().setAppData("9a", 6 + i * 5, Integer.parseInt(reply[18 + i * 10] + reply[17 + i * 10], 16)); // EQ Q
            DataModel.getInstance().setAppData("9a", 7 + i * 5, (int) ((byte) Integer.parseInt(reply[20 + i * 10], 16) * 100 +
                (BigDecimal.valueOf(Integer.parseInt(reply[19 + i * 10], 16) / 2.56)
                    .setScale(2, RoundingMode.HALF_UP).doubleValue()))); // EQ Gain
          }
          break;

        case "9b": // CUT
          DataModel.getInstance().setAppData("9b", 0, Integer.parseInt(reply[6] + reply[5], 16)); //Enable
          DataModel.getInstance().setAppData("9b", 7, (short) Integer.parseInt(reply[20] + reply[19], 16)); //Frequency
          DataModel.getInstance().setAppData("9b", 10, Integer.parseInt(reply[26] + reply[25], 16)); //Enable
          DataModel.getInstance().setAppData("9b", 13, Integer.parseInt(reply[32] + reply[31], 16)); //Frequency
          DataModel.getInstance().setAppData("9b", 16, Integer.parseInt(reply[38] + reply[37], 16)); //Enable
          break;

        case "fd":
          break;
      }
      // Reached for every well-formed reply whose command is not 00, including commands with no
      // case. Their acknowledgement needs no content check.
      setChecked(true);
    }
  }

  private class ReadThread extends Thread {
    // The port this reader serves: another thread may close it and clear the field, and a closed
    // port reports -1.
    private final SerialPort port = serialPort;

    public void run() {
      try {
        // Polls every 5 ms until either stop condition holds.
        while (checkPort() && port.bytesAvailable() != -1) {
          Thread.sleep(5L);
          if (checkPort() && port.bytesAvailable() > 0) {
            byte[] data = new byte[2048];
            // Drains in chunks of up to 2048 bytes, pausing 5 ms before each read, so a reply
            // arriving in pieces is gathered before it is parsed.
            while (port.bytesAvailable() > 0) {
              Thread.sleep(5);
              int len = port.readBytes(data, data.length);
              if (len < 0) break;
              synchronized (receiveLock) {
                byte[] b = new byte[receive.length + len];
                System.arraycopy(receive, 0, b, 0, receive.length);
                System.arraycopy(data, 0, b, receive.length, len);
                receive = b;
              }
              System.out.println(receive.length);
            }
            // The whole buffer since the last send is parsed, so bytes from earlier polls are
            // included.
            setRx(convertFrom(receive));
            checkData();
          }
        }
      } catch (InterruptedException e) {
        throw rethrow(e);
      }
      // Whatever ended the loop, the port is released. The connected flag is cleared through
      // Platform.runLater, which runs the change on the JavaFX application thread.
      closePort();
      Platform.runLater(() ->
          AppModel.getInstance().getDeviceModel().setConnected(false)
      );
    }
  }

  private class MonitorThread extends Thread {
    public void run() {
      try {
        // Sends the handshake once a second. An unacknowledged one closes the port, which ends
        // this loop and the reader, and the reader then reports the disconnect.
        while (checkPort() && serialPort.bytesAvailable() != -1) {
          Thread.sleep(1000L);
          if (!writeString("a5 5a 00 00 16 ")) {
            closePort();
          }
        }
      } catch (InterruptedException e) {
        throw rethrow(e);
      }
    }
  }
}
