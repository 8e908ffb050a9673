// Plain stand-in for the serial-port API (javax.comm) of a device. This machine has no serial
// port, so no port is listed.
package javax.comm;

import java.util.Collections;
import java.util.Enumeration;

public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;

    private CommPortIdentifier() {
    }

    public static Enumeration getPortIdentifiers() {
        return Collections.enumeration(Collections.EMPTY_LIST);
    }

    public int getPortType() {
        return PORT_SERIAL;
    }

    public String getName() {
        return "";
    }

    public SerialPort open(String owner, int timeout) throws PortInUseException {
        throw new PortInUseException();
    }
}
