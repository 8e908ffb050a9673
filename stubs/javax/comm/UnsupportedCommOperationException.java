// Plain stand-in for the serial-port API (javax.comm) of a device.
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
}
