// Plain stand-in for the serial-port API (javax.comm) of a device.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Unlike javax.comm's SerialPort, which extends CommPort, this stub extends nothing.
 */
public abstract class SerialPort {
    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException;

    public abstract void notifyOnDataAvailable(boolean enable);

    public abstract void addEventListener(SerialPortEventListener listener) throws TooManyListenersException;

    public abstract void close();
}
