/*
 * Records each message the service delivers in message_log. onMessage only queues the message, and
 * this thread's run loop takes each one and inserts it over a pooled connection. initialize() must
 * run before start(), because it sets the pool every insert uses and registers the listener.
 * shutdown() ends the loop.
 */
package com.fenriza.xsonicdatanow.appman;

import com.fenriza.crypto.Message;
import com.fenriza.crypto.MessageListener;
import com.fenriza.crypto.NotConnectedException;
import com.fenriza.logging.AppLogger;
import com.fenriza.logging.MessageQueue;
import com.fenriza.pool.PoolException;
import com.fenriza.pool.PoolManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Writes a record of each message heard on the service's channel to the
 * message_log table (schema in message_log.sql) through the default pool.
 */
public class RecordSyncThread extends Thread implements MessageListener {

    private static final String INSERT = "INSERT INTO message_log (origin, body, received) VALUES (?, ?, ?)";

    private AppConfig settings;
    private PoolManager pool;
    private MessageQueue heard = new MessageQueue();
    private boolean stopped = false;

    public RecordSyncThread(AppConfig settings, String name) {
        super(name);
        this.settings = settings;
    }

    /**
     * Checks that the table can be written and listens on the channel.
     */
    public void initialize() throws NotConnectedException, PoolException, SQLException {
        pool = ApplicationManager.getPool();
        Connection connection = acquire();
        try {
            // Preparing and closing the insert checks the table before anything is heard. A
            // failing statement throws here, so the listener below is never added.
            connection.prepareStatement(INSERT).close();
        } finally {
            // Released in finally, so a failed check still returns the connection to the pool.
            pool.releaseConnection(ApplicationManager.getDefaultPoolId(), connection);
        }
        ApplicationManager.getService().addListener(this);
    }

    public void onMessage(Message msg) {
        heard.put(msg);
    }

    public void onClose() {
    }

    public void run() {
        while (!stopped) {
            try {
                store((Message) heard.take());
            } catch (InterruptedException ex) {
                // stopped is checked again
            } catch (Exception ex) {
                // Any other failure, such as no connection in time or a failed insert, is logged
                // and that message is dropped. The loop then goes on to the next message.
                AppLogger.logText(String.valueOf(ex));
            }
        }
    }

    private void store(Message msg) throws PoolException, SQLException {
        Connection connection = acquire();
        try (PreparedStatement insert = connection.prepareStatement(INSERT)) {
            insert.setString(1, msg.getOrigin().getName());
            insert.setString(2, msg.getBody());
            // Records when the row is written, which can be later than when the message was heard
            // if the queue has a backlog.
            insert.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            insert.executeUpdate();
        } finally {
            pool.releaseConnection(ApplicationManager.getDefaultPoolId(), connection);
        }
    }

    private Connection acquire() throws PoolException {
        Connection connection = pool.getConnectionWithTimeout(ApplicationManager.getDefaultPoolId(), settings.getDefaultTimeout());
        // Null means no connection came free within the timeout, which is in milliseconds.
        if (connection == null) {
            throw new PoolException("no connection within " + settings.getDefaultTimeout() + " ms");
        }
        return connection;
    }

    public void shutdown() {
        stopped = true;
        // The interrupt wakes a blocking take, and run then sees stopped and returns.
        interrupt();
    }
}
