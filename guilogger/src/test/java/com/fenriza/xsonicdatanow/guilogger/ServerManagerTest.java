/*
 * Starts the log server, sends one line over the loopback port, and waits up to five seconds for
 * the line to reach the static log area.
 */
package com.fenriza.xsonicdatanow.guilogger;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JTextArea;

import org.junit.Test;

public class ServerManagerTest {

    @Test
    public void aLineSentToThePortReachesTheLogArea() throws Exception {
        // Set before the server starts, so that the first line has somewhere to go.
        GraphicalInterface.log = new JTextArea();
        new ServerManager().start();
        Socket client = new Socket(InetAddress.getLoopbackAddress(), ServerManager.PORT);
        PrintWriter out = new PrintWriter(client.getOutputStream(), true);
        out.println("modem ready");
        long end = System.currentTimeMillis() + 5000;
        while (GraphicalInterface.log.getText().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("modem ready\n", GraphicalInterface.log.getText());
        client.shutdownOutput();
        client.setSoTimeout(5000);
        // After the client ends its output, the handler must close its side so that read gives -1.
        // The 5 s timeout makes a hang fail instead of blocking the test.
        assertEquals(-1, client.getInputStream().read());
        client.close();
    }
}
