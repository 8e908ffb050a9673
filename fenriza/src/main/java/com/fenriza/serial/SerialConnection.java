/*
 * Opens a serial port whose name matches the session's port name, sets its line parameters and
 * registers a SerialLineReader built around this connection, then drives a fixed command-and-reply
 * handshake over it. Each command goes out through sendCommand, which marks the state pending, and
 * waitForState polls the volatile state until it leaves pending. In this class state, result and
 * mode change only through setState, setResult and setMode, plus sendCommand's reset of state.
 * open must run before any command is sent, because it supplies the output stream, and setMode
 * must be called before the handshake reaches its mode check.
 */
package com.fenriza.serial;

import com.fenriza.crypto.ChannelException;
import com.fenriza.logging.AppLogger;
import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.ConfigException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class SerialConnection {
  
  /**
   * Supplies the port name and baud rate, and receives the shutdown call made by notifyHost.
   */
  private Session session;
  
  /**
   * Created in open with this connection and registered on the port for data-available events.
   */
  private SerialLineReader eventListener;
  
  private Enumeration portList;
  private CommPortIdentifier portId;
  /**
   * Null until open succeeds in opening the port; close dereferences it, so close needs a prior
   * successful open.
   */
  private SerialPort serialPort;
  private OutputStream output;
  public InputStream input;
  
  // state: 0 ==> pending, 1 ==> ready, 2 ==> failed
  private volatile int state;

  /**
   * Values stored in state; waitForState ends its wait on any value other than pending and reports
   * success only for ready.
   */
  public static final int STATE_PENDING = 0;
  public static final int STATE_READY = 1;
  public static final int STATE_FAILED = 2;
  
  /**
   * Stays -1 until setResult is called; verify passes only when it reads 0 after a ready state.
   */
  public int result = -1;

  /**
   * Null until setMode is called; handshake calls mode.equals on it, so it must be set first.
   */
  private String mode;
  
  // set to 1 when waitForState stopped waiting before the limit without reaching the ready state
  private int timedOut = 0;
  
  /**
   * Static, so it is shared by every instance; handshake sets it true in two of its three mode
   * branches and nothing here resets it.
   */
  public static boolean ready = false;

  /**
   * Only stores the session; no port is touched until open.
   */
  public SerialConnection(Session session) {
    AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));

    this.session = session;

    AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
  }

  public void open() throws ChannelException, ConfigException {
    // Read once; a zero value selects the paths below that keep listed rates, stop on the matching
    // port and return normally after the handshake.
    int defaultTimeout = Session.defaultTimeout;
    AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
    
    String id = "";
    // Used unless the session supplies a parsable baud rate: 8 data bits, 1 stop bit and parity 0,
    // which javax.comm defines as no parity.
    int baudRate = 9600;
    int dataBits = 8;
    int stopBits = 1;
    int parity = 0;

    String strBaudRate = session.getBaudRate();
    if (strBaudRate != null) {
      try {
        // A null or non-numeric rate leaves 9600 in place; the parse failure is only logged.
        baudRate = Integer.parseInt(strBaudRate);
      } catch (NumberFormatException nfe) {
        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      }
    }
    // only the listed baud rates are kept, anything else falls back to 9600
    switch (baudRate) {
    // 2400 falls into the listed cases, which break only when the default timeout is zero;
    // otherwise every rate also falls into default. For example, 19200 is kept when the timeout is
    // 0 but becomes 9600 when it is 5.
    case 2400 :
      if (defaultTimeout != 0) {
        ++AppLogger2.version;
      }
    case 4800 :
    case 9600 :
    case 19200 :
    case 38400 :
    case 57600 :
    case 115200 :
      if (defaultTimeout == 0)
        break;
    default:
      AppLogger2.logText(decryptString(""), decryptString(""), (new StringBuffer(decryptString(""))).append(strBaudRate).append(decryptString("")).toString(), decryptString(""));
      baudRate = 9600;
    }

    String portName = this.session.getPortName();

    // Enumerates every port the javax.comm driver knows, serial or not.
    portList = CommPortIdentifier.getPortIdentifiers();

    boolean ok = false;
    // Non-serial ports are skipped by continue, which re-tests the always-true condition. With a
    // zero timeout the scan runs until a serial port matches portName ignoring case, leaving it in
    // portId and its name in id.
    do {
      if (portList.hasMoreElements()) {
        portId = (CommPortIdentifier) portList.nextElement();
        if (portId.getPortType() != CommPortIdentifier.PORT_SERIAL) {
          continue;
        }
        ok = portId.getName().equalsIgnoreCase(portName);
        // With a nonzero timeout the scan stops at the first serial port, and ok tells whether its
        // name matched.
        if (defaultTimeout != 0)
          break;
        if (!ok)
          continue;
        id = portId.getName();
      }
      // Reached after a match or when the list runs out; ok is recomputed from id, which only a
      // matching port sets.
      ok = id.equalsIgnoreCase(portName);
      break;
    } while (true);

    if (ok) {
      try {
        // Waits up to 10000 ms for another owner to release the port before PortInUseException is
        // thrown.
        serialPort = (SerialPort) portId.open(decryptString(""), 10000);
      } catch (PortInUseException e) {
        AppLogger2.logText(decryptString(""), decryptString(""), (new StringBuffer(decryptString(""))).append(portName).append(decryptString("")).toString(), decryptString(""));
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
        AppLogger.logText((new StringBuffer(decryptString(""))).append(portName).append(decryptString("")).toString());
        throw new ChannelException((new StringBuffer(decryptString(""))).append(portName).append(decryptString("")).toString());
      }

      try {
        input = serialPort.getInputStream();
        output = serialPort.getOutputStream();
        output.flush();
      } catch (IOException e) {
        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
        AppLogger.logText(decryptString(""));
        // Each failure after the port is opened closes it before throwing, so the port is not left
        // held.
        serialPort.close();
        throw new ChannelException(decryptString("")
            .concat(String.valueOf(portName)));
      }

      try {
        serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
      } catch (UnsupportedCommOperationException e) {
        AppLogger2.logText(decryptString(""), decryptString(""), decryptString("")
            .concat(String.valueOf(portName)), decryptString(""));
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
        AppLogger.logText(decryptString(""));
        serialPort.close();
        throw new ChannelException(decryptString("")
            .concat(String.valueOf(portName)));
      }

      eventListener = new SerialLineReader(this);
      // Data-available notification must be enabled for the listener to receive incoming bytes as
      // events.
      serialPort.notifyOnDataAvailable(true);
      try {
        serialPort.addEventListener(eventListener);
      } catch (TooManyListenersException e) {
        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
        AppLogger.logText(decryptString(""));
        serialPort.close();
        throw new ChannelException(decryptString(""));
      }

      AppLogger.logText(decryptString(""));
      try {
        // A failed handshake closes the port and rethrows the same exception.
        handshake();
      } catch (ChannelException e) {
        serialPort.close();
        throw e;
      }
      AppLogger.logText(decryptString(""));
      // Only a zero default timeout returns here; otherwise control falls through to the failure
      // log and throw below.
      if (defaultTimeout == 0) {
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
        return;
      }
    }

    AppLogger2.logText(decryptString(""), decryptString(""), (new StringBuffer(decryptString(""))).append(portName).append(decryptString("")).toString(), decryptString(""));
    AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    throw new ChannelException((new StringBuffer(decryptString(""))).append(portName).append(decryptString("")).toString());
  }

  /**
   * Synchronized, so commands from several threads are written one at a time; command must be
   * non-null, since indexOf is called on it.
   */
  public synchronized void sendCommand(String command) throws ChannelException {
    AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
    String cmd = command;
    if ((command.indexOf(decryptString("")) >= 0) || (command.equals(""))) {
      AppLogger2.logText(decryptString(""), decryptString(""), String.valueOf(String
          .valueOf((new StringBuffer(decryptString(""))).append(command).append(decryptString("")))), decryptString(""));
    } else {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      // Resetting to pending makes the following waitForState wait for a fresh reply instead of
      // seeing an earlier one.
      setState(STATE_PENDING);
    }

    try {
      if (!cmd.endsWith("")) {
        cmd = cmd.concat("\r");
        // getBytes encodes with the platform default charset; an IOException from either write
        // becomes a ChannelException.
        output.write(cmd.getBytes());
      } else {
        output.write(cmd.getBytes());
        try {
          // Because the method is synchronized, this 2000 ms pause also holds back other senders;
          // an interrupt is swallowed.
          Thread.sleep(2000L);
        } catch (InterruptedException ie) {
        }
      }
    } catch (IOException ie) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      AppLogger.logText(decryptString(""));
      throw new ChannelException(decryptString(""));
    }

    AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
  }

  /**
   * Polls every 2000 ms for at most 20 rounds, about 40 seconds. It never sets pending itself, so
   * a state still ready from an earlier reply returns true at once.
   */
  public boolean waitForState(String command) {
    AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
    timedOut = 0;
    int n;
    for (n = 0; (state == STATE_PENDING) && (n < 20); ++n)
      try {
        Thread.sleep(2000L);
      } catch (InterruptedException nt) {
      }

    if (state == STATE_READY) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString("")
          .concat(String.valueOf(command)), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      return true;
    }

    // n equal to 20 means the state stayed pending for the whole limit. A smaller n means it left
    // pending for some value other than ready; for example, failed during the third sleep exits
    // with n = 3.
    if (n == 20)
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString("")
          .concat(String.valueOf(command)), decryptString(""));
    else {
      timedOut = 1;
      AppLogger2.logText(decryptString(""), decryptString(""), (new StringBuffer(decryptString(""))).append(
          command).append(decryptString("")).toString(), decryptString(""));
    }

    AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    return false;
  }

  public int getTimedOut() {
    return timedOut;
  }

  /**
   * Sends one command and succeeds only when the reply arrives ready and result then holds 0; a
   * send failure propagates as ChannelException.
   */
  public boolean verify() throws ChannelException {
    AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
    boolean ok = false;
    AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
    sendCommand(decryptString(""));
    if (!waitForState(decryptString(""))) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      return false;
    }
    // result is read after the wait, so it holds whatever setResult stored before the state left
    // pending.
    if (result == 0) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      ok = true;
    } else {
      AppLogger2.logText(decryptString(""), decryptString(""), (new StringBuffer(decryptString(""))).append(result).append(
          decryptString("")).toString(), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      ok = false;
    }

    return ok;
  }

  /**
   * Runs the setup sequence in a fixed order; each step after verify must reach ready before the
   * next is sent, and a failed step throws ChannelException, which open turns into closing the
   * port.
   */
  private void handshake() throws ChannelException {
    AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
    AppLogger.logText(decryptString(""));
    // This first command is followed by a fixed 1000 ms pause rather than a state wait.
    sendCommand("");
    try {
      Thread.sleep(1000L);
    } catch (InterruptedException ie) {
    }

    if (!verify()) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      AppLogger.logText(decryptString(""));
      throw new ChannelException(decryptString(""));
    }

    AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));

    sendCommand(decryptString(""));
    // The outcome of this wait is not checked; the sequence continues either way.
    waitForState(decryptString(""));
    sendCommand(decryptString(""));
    if (!waitForState(decryptString(""))) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      AppLogger.logText(decryptString(""));
      throw new ChannelException(decryptString(""));
    }
    AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));

    sendCommand(decryptString(""));
    if (!waitForState(decryptString(""))) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      AppLogger.logText(decryptString(""));
      throw new ChannelException(decryptString(""));
    }
    AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));

    // The command sent depends on mode, set earlier through setMode; two of the three branches
    // also set the shared ready flag.
    if ((mode.equals(decryptString(""))) || (mode.equals(decryptString("")))) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      ready = true;
      sendCommand(decryptString(""));
    } else if (mode.equals(decryptString(""))) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      sendCommand(decryptString(""));
    } else {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger.logText(decryptString(""));
      ready = true;
      sendCommand(decryptString(""));
    }

    if (!waitForState(decryptString(""))) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      AppLogger.logText(decryptString(""));
      throw new ChannelException(decryptString(""));
    }
    AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
    sendCommand(decryptString(""));
    if (!waitForState(decryptString(""))) {
      AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
      AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
      AppLogger.logText(decryptString(""));
      throw new ChannelException(decryptString(""));
    }
    AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
    AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));

    AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
  }

  public SerialLineReader getEventListener() {
    return eventListener;
  }

  /**
   * Closes the port without clearing serialPort or the streams, so they still refer to the closed
   * port.
   */
  public void close() {
    AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
    serialPort.close();
    AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
  }

  /**
   * Forwards to session.shutdown, letting holders of this connection stop the session.
   */
  public void notifyHost() {
    AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
    session.shutdown();
    AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
  }

  /**
   * Writes the volatile state, so the new value is visible to a waitForState loop running on
   * another thread.
   */
  public void setState(int s) {
    state = s;
  }

  public InputStream getInput() {
    return input;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getMode() {
    return mode;
  }
  
  /**
   * XORs each char with the char of the five-char key at index i % 5, so index 7 uses key position
   * 2. Applying it twice restores the input.
   */
  private static String decryptString(String string) {
    char flag[] = string.toCharArray();
    // Without this guard the do-while would read flag[0] of an empty array.
    if (flag.length == 0) return "";
    int length = flag.length;
    int i1 = 0;
    do {
      char c1 = flag[i1];
      flag[i1] = (char) (c1 ^ "<6FMv".charAt(i1 % 5));
      i1++;
    } while (i1 < length);
    return new String(flag);
  }
}
