// Plain stand-in for the serial-port API (javax.comm) of a device.
package javax.comm;

public interface SerialPortEventListener {
    void serialEvent(SerialPortEvent event);
}
