// Stand-in for the logging library (com.ibm.logging): sends each formatted record as one line to
// the log window on this machine (the port its ServerManager listens on); records are dropped
// while nothing listens there.
package com.ibm.logging;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class SocketHandler extends Handler {
    static final int PORT = 4445;

    public SocketHandler() {
        super(null);
    }

    public void openDevice() {
        synchronized (deviceLock) {
            if (deviceOpen && !pWriter.checkError()) {
                return;
            }
            closeDevice();
            try {
                pWriter = new PrintWriter(new Socket(InetAddress.getLoopbackAddress(), PORT).getOutputStream(), true);
                deviceOpen = true;
            } catch (IOException e) {
                // nothing listens: the record is dropped
            }
        }
    }
}
