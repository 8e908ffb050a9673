package com.fenriza.serial;

import com.fenriza.logging.AppLogger;
import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.MessageQueue;

public class ConnectionThread implements Runnable {
    private String portName;
    private int baudRate;
    private Session reader;
    private SerialConnection owner;
    private MessageQueue queue;
    private MessageQueue listener;
    private Reply current;
    private volatile boolean stopped = false;
    private volatile Thread worker;
    private TokenParser port;

    public ConnectionThread(Session reader, SerialConnection owner,
            MessageQueue queue, MessageQueue listener) {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        this.reader = reader;
        this.owner = owner;
        this.queue = queue;
        this.listener = listener;
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    public void run() {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        worker = Thread.currentThread();
        while (!stopped) {
            try {
                current = (Reply) queue.take();
                try {
                    AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""), unscramble(""));
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // an interrupted pause still opens the port
                }
                openPort(current.getText(), current.getCode());
            } catch (InterruptedException e) {
                AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""), unscramble(""));
            }
        }
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    public void openPort(String portName, int baudRate) {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        boolean success = true;
        this.portName = portName;
        this.baudRate = baudRate;
        try {
            port = new TokenParser(this.portName, this.baudRate);
            port.parse();
        } catch (TokenException e) {
            success = false;
            AppLogger.logText(unscramble("") + this.portName);
            AppLogger2.logText(unscramble(""), unscramble(""), unscramble("") + this.portName, unscramble(""));
        }
        if (success) {
            listener.put(port.createCipher());
            AppLogger2.logText(unscramble(""), unscramble(""), unscramble(""), unscramble(""));
            AppLogger2.logText(unscramble(""), unscramble(""),
                    new StringBuffer(unscramble("")).append(port.getKey()).append(unscramble("")).append(port.getChecksum()).toString(),
                    unscramble(""));
        }
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    public void stop() {
        AppLogger2.logEntry(unscramble(""), unscramble(""), unscramble(""));
        stopped = true;
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
            }
        }
        AppLogger2.logExit(unscramble(""), unscramble(""), unscramble(""));
    }

    // XORs each character with a five-value repeating key
    private static String unscramble(String original) {
        char[] value = original.toCharArray();
        if (value.length == 0) return "";
        int iterator = 0;
        int key;
        do {
            switch (iterator % 5) {
            case 0:
                key = 1;
                break;
            case 1:
                key = 91;
                break;
            case 2:
                key = 71;
                break;
            case 3:
                key = 20;
                break;
            default:
                key = 105;
            }
            value[iterator] = (char) (value[iterator] ^ key);
            iterator++;
        } while (iterator < value.length);
        return new String(value);
    }

}
