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
  private boolean tokenValid = false;
  private String host;
  private String alias = null;
  private ConfigFile config;
  private Thread senderThread;
  private Thread receiverThread;
  private ConnectionThread receiver = null;
  private MessageQueue queue;
  private boolean connected =  false;
  
  public static int defaultTimeout;

  
  public Session(){
    String methodName = decode2("");
    AppLogger2.logEntry(decode2(""), methodName, decode2(""));
    AppLogger2.logExit(decode2(""), methodName, decode2(""));
  }
  
  public void connect() throws ConnectException, NotConnectedException{
    String methodName = decode2("");
    AppLogger2.logEntry(decode2(""), methodName, decode2(""));
    if (!connected){
      AppLogger.logText(decode2(""));
      try {
        loadConfig();
        
        // Establish Connection
        connection = new SerialConnection(this);
        connection.open();
        startWorkers();
        connected = true;
        
      } catch (ConfigException ce) {
        AppLogger.logText(decode2(""));
        AppLogger2.logText(decode2(""), methodName, ce.getMessage(), decode2(""));
        AppLogger2.logExit(decode2(""), methodName, decode2(""));
        throw new NotConnectedException(decode2(""));
      } catch (ChannelException ce){
        AppLogger.logText(decode2(""));
        AppLogger2.logText(decode2(""), methodName, decode2(""),
            decode2(""));
        AppLogger2.logExit(decode2(""), methodName, decode2(""));
        throw new ConnectException(decode2(""));
      }
    } else {
      AppLogger2.logText(decode2(""), methodName, decode2(""), decode2(""));
    }
    AppLogger2.logExit(decode2(""), methodName, decode2(""));
  }

  private void startWorkers(){
    String methodName = decode2("");
    AppLogger2.logEntry(decode2(""), methodName, decode2(""));

    inbound = new MessageQueue();
    // Worker threads
    buffer = new TransferWorker(this, inbound, connection);
    senderThread = new Thread((TransferWorker) buffer);
    senderThread.setName(decode2(""));
    senderThread.start();
    AppLogger.logText(decode2(""));
    queue = new MessageQueue();
    connection.getEventListener().setListener(queue);
    outbound = new MessageQueue();
    receiver = new ConnectionThread(this, connection, queue, outbound);
    receiverThread = new Thread(receiver);
    receiverThread.setName(decode2(""));
    receiverThread.start();
    AppLogger.logText(decode2(""));

    AppLogger2.logExit(decode2(""), methodName, decode2(""));
  }
  
  public void shutdown(){
    String methodName = decode2("");
    AppLogger2.logEntry(decode2(""), methodName, decode2(""));
    AppLogger.logText(decode2(""));
    connection.close2();
    source.suspend();
    dispatcher.pause();
    AppLogger2.logExit(decode2(""), methodName, decode2(""));
  }
  
  public void disconnect(){
    String methodName = decode2("");
    AppLogger2.logEntry(decode2(""), methodName, decode2(""));
    if (connected){
      AppLogger.logText(decode2(""));

      ((TransferWorker) buffer).shutdown();
      receiver.stop();
      dispatcher.shutdown();
      connection.close2();
      connected = false;
      AppLogger.logText(decode2(""));
    }
    AppLogger2.logExit(decode2(""), methodName, decode2(""));
  }
  
  public void loadConfig() throws ConfigException{
    config = new ConfigFile();
    config.setFilePath(decode2(""));
    config.load();
    host = config.getProperty(decode2(""));
    
    try{
      alias = config.getProperty(decode2(""));
    } catch (ConfigException ce){
      AppLogger2.logText(decode2(""), decode2(""), ce.getMessage() + decode2(""),
          decode2(""));
    }
    
    try{
      token = config.getProperty(decode2(""));
      tokenValid = true;
    } catch (ConfigException ce){
      AppLogger2.logText(decode2(""), decode2(""), ce.getMessage() + decode2(""),
          decode2(""));
    }
    AppLogger2.logExit(decode2(""), decode2(""), decode2(""));
  }

  public boolean isTokenValid()
  {
    return tokenValid;
  }

  public String getToken()
  {
    return token;
  }

  public String getAlias()
  {
    return alias;
  }

  public String getHost()
  {
    return host;
  }
  
  public void flush() throws ConnectException{
    String methodName = decode2("");
    AppLogger2.logEntry(decode2(""), methodName, decode2(""));
    if (connected){
      try{
        AppLogger.logText(decode2(""));
        // Establish Connection
        connection.open();
        connection.getEventListener().setListener(queue);
        source.resume();
        dispatcher.resume();
        synchronized(buffer){buffer.notify();}
        AppLogger.logText(decode2(""));
      
      }catch (ConfigException ce){
        AppLogger2.logText(decode2(""), methodName, ce.getMessage(), decode2(""));
        AppLogger2.logExit(decode2(""), methodName, decode2(""));
        AppLogger.logText(decode2(""));
        throw new ConnectException(ce.getMessage());

      } catch (ChannelException ce){
        AppLogger2.logText(decode2(""), methodName, ce.getMessage(), decode2(""));
        AppLogger2.logExit(decode2(""), methodName, decode2(""));
        AppLogger.logText(decode2(""));
        throw new ConnectException(ce.getMessage());
      }
    }
    AppLogger2.logExit(decode2(""), methodName, decode2(""));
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
  private static String decode2(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 0) return "";
    int length = chars.length;
    int index = 0;
    do {
      int key;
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
