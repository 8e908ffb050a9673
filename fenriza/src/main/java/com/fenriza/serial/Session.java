/*
 * Manages one serial session: it reads port, baud rate and token settings from a config file,
 * opens a SerialConnection, and starts a sender thread and a receiver thread that pass messages
 * through MessageQueue objects. connect must run first. shutdown closes the link and pauses the
 * inherited workers but keeps the session marked connected, so flush can reopen it later.
 * disconnect stops the workers and clears that flag. Literal text for logs and settings passes
 * through decode, an XOR keyed by character position.
 */
package com.fenriza.serial;

import com.fenriza.crypto.BaseChannel;
import com.fenriza.crypto.ChannelException;
import com.fenriza.crypto.ConnectException;
import com.fenriza.crypto.NotConnectedException;
import com.fenriza.logging.AppLogger;
import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.ConfigException;
import com.fenriza.logging.ConfigFile;
import com.fenriza.logging.MessageQueue;

public class Session extends BaseChannel
{
  private SerialConnection connection;
  private String token  = null;
  /**
   * Becomes true once a token property is read without a ConfigException.
   */
  private boolean tokenValid = false;
  private String portName;
  private String baudRate = null;
  private ConfigFile config;
  private Thread senderThread;
  private Thread receiverThread;
  private ConnectionThread receiver = null;
  private MessageQueue queue;
  /**
   * Set only after open and worker start both succeed. It guards connect, flush and disconnect.
   */
  private boolean connected =  false;
  
  public static int defaultTimeout;

  
  public Session(){
    String methodName = decode("");
    AppLogger2.logEntry(decode(""), methodName, decode(""));
    AppLogger2.logExit(decode(""), methodName, decode(""));
  }
  
  public void connect() throws ConnectException, NotConnectedException{
    String methodName = decode("");
    AppLogger2.logEntry(decode(""), methodName, decode(""));
    if (!connected){
      AppLogger.logText(decode(""));
      try {
        // Config loads before the connection is built. Because connected is set only after open
        // and startWorkers finish, any failure leaves the session unconnected, and a later connect
        // tries again.
        loadConfig();
        
        // Establish Connection
        connection = new SerialConnection(this);
        connection.open();
        startWorkers();
        connected = true;
        
      } catch (ConfigException ce) {
        AppLogger.logText(decode(""));
        AppLogger2.logText(decode(""), methodName, ce.getMessage(), decode(""));
        AppLogger2.logExit(decode(""), methodName, decode(""));
        throw new NotConnectedException(decode(""));
      } catch (ChannelException ce){
        AppLogger.logText(decode(""));
        AppLogger2.logText(decode(""), methodName, decode(""),
            decode(""));
        AppLogger2.logExit(decode(""), methodName, decode(""));
        throw new ConnectException(decode(""));
      }
    } else {
      AppLogger2.logText(decode(""), methodName, decode(""), decode(""));
    }
    AppLogger2.logExit(decode(""), methodName, decode(""));
  }

  private void startWorkers(){
    String methodName = decode("");
    AppLogger2.logEntry(decode(""), methodName, decode(""));

    // inbound, buffer and outbound are inherited fields. buffer is given a TransferWorker here,
    // and the later casts in disconnect rely on that.
    inbound = new MessageQueue();
    // Worker threads
    buffer = new TransferWorker(this, inbound, connection);
    senderThread = new Thread((TransferWorker) buffer);
    senderThread.setName(decode(""));
    senderThread.start();
    AppLogger.logText(decode(""));
    queue = new MessageQueue();
    // The connection's event listener fills queue, which the receiver reads alongside outbound.
    connection.getEventListener().setListener(queue);
    outbound = new MessageQueue();
    receiver = new ConnectionThread(this, connection, queue, outbound);
    receiverThread = new Thread(receiver);
    receiverThread.setName(decode(""));
    receiverThread.start();
    AppLogger.logText(decode(""));

    AppLogger2.logExit(decode(""), methodName, decode(""));
  }
  
  public void shutdown(){
    String methodName = decode("");
    AppLogger2.logEntry(decode(""), methodName, decode(""));
    AppLogger.logText(decode(""));
    // connected stays true, which lets flush reopen this same connection and resume source and
    // dispatcher.
    connection.close();
    source.suspend();
    dispatcher.pause();
    AppLogger2.logExit(decode(""), methodName, decode(""));
  }
  
  public void disconnect(){
    String methodName = decode("");
    AppLogger2.logEntry(decode(""), methodName, decode(""));
    // Once connected is false, repeated calls do nothing.
    if (connected){
      AppLogger.logText(decode(""));

      ((TransferWorker) buffer).shutdown();
      receiver.stop();
      dispatcher.shutdown();
      connection.close();
      connected = false;
      AppLogger.logText(decode(""));
    }
    AppLogger2.logExit(decode(""), methodName, decode(""));
  }
  
  public void loadConfig() throws ConfigException{
    config = new ConfigFile();
    config.setFilePath(decode(""));
    config.load();
    // A missing port name throws ConfigException up to connect. Baud rate and token are optional
    // and only logged when absent, which leaves baudRate null and tokenValid unchanged.
    portName = config.getProperty(decode(""));
    
    try{
      baudRate = config.getProperty(decode(""));
    } catch (ConfigException ce){
      AppLogger2.logText(decode(""), decode(""), ce.getMessage() + decode(""),
          decode(""));
    }
    
    try{
      token = config.getProperty(decode(""));
      tokenValid = true;
    } catch (ConfigException ce){
      AppLogger2.logText(decode(""), decode(""), ce.getMessage() + decode(""),
          decode(""));
    }
    AppLogger2.logExit(decode(""), decode(""), decode(""));
  }

  public boolean isTokenValid()
  {
    return tokenValid;
  }

  public String getToken()
  {
    return token;
  }

  public String getBaudRate()
  {
    return baudRate;
  }

  public String getPortName()
  {
    return portName;
  }
  
  public void flush() throws ConnectException{
    String methodName = decode("");
    AppLogger2.logEntry(decode(""), methodName, decode(""));
    // When the session is not connected, this returns without reopening anything.
    if (connected){
      try{
        AppLogger.logText(decode(""));
        // Establish Connection
        connection.open();
        connection.getEventListener().setListener(queue);
        source.resume();
        dispatcher.resume();
        // notify must hold the monitor of buffer or it throws IllegalMonitorStateException. It
        // wakes one thread waiting on buffer.
        synchronized(buffer){buffer.notify();}
        AppLogger.logText(decode(""));
      
      }catch (ConfigException ce){
        AppLogger2.logText(decode(""), methodName, ce.getMessage(), decode(""));
        AppLogger2.logExit(decode(""), methodName, decode(""));
        AppLogger.logText(decode(""));
        throw new ConnectException(ce.getMessage());

      } catch (ChannelException ce){
        AppLogger2.logText(decode(""), methodName, ce.getMessage(), decode(""));
        AppLogger2.logExit(decode(""), methodName, decode(""));
        AppLogger.logText(decode(""));
        throw new ConnectException(ce.getMessage());
      }
    }
    AppLogger2.logExit(decode(""), methodName, decode(""));
  }

  /**
   * @return the connected
   */
  @Override
  public boolean isConnected()
  {
    return connected;
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decode(String s){
    char[] chars = s.toCharArray();
    // The do-while would touch chars[0] before checking the length, so an empty input returns
    // here.
    if (chars.length == 0) return "";
    int length = chars.length;
    int index = 0;
    do {
      int key;
      // Keys repeat every five characters: index 7 gives 7 % 5 = 2 and key 79. XOR is its own
      // inverse, so passing a result through decode again restores the input.
      switch (index % 5){
        case 0:
          key = 100;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 105;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    } while (index < length);
    return new String(chars);
  }

}
