/*
 * Polls a database table every two seconds and hands each row to a MessageListener, tagged with a
 * short numeric id that stays the same for the row's key. The sel query gives the key in column 1
 * and the payload in column 2. A key seen before reuses its id; otherwise the next free id from
 * 900 to 999 is taken and recorded in both maps. The del statement runs once before polling starts
 * and again after any poll that returned rows. An id stays taken until removeKey frees it, and
 * getKey maps an id back to its key.
 */
package com.fenriza.xsonicdatanow.appman;

import com.fenriza.crypto.InvalidArgumentException;
import com.fenriza.crypto.Message;
import com.fenriza.crypto.MessageListener;
import com.fenriza.logging.AppLogger;
import com.fenriza.logging.AppLogger2;
import com.fenriza.pool.PoolException;
import com.fenriza.pool.PoolManager;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QueuePoller extends Thread {
    /**
     * The ResultCacheWorker given to the constructor; each row reaches it as a Message.
     */
    private MessageListener messageSink = null;
    private PoolManager connectionPool = null;
    /**
     * These two maps are mirror images: id to key here, and key to id below. run adds to both, and
     * removeKey removes from both. They are synchronized because the public getKey and removeKey
     * can run on other threads while run is filling them.
     */
    private Map idToKey = Collections.synchronizedMap(new HashMap());
    private Map keyToId = Collections.synchronizedMap(new HashMap());
    private boolean stopRequested = false;
    /**
     * The ids form an inclusive range of 100, handed out in rotation.
     */
    static final int MIN_ID = 900;
    static final int MAX_ID = 999;
    private static final String decodedLabel;

    public QueuePoller(String threadName, ResultCacheWorker cacheWorker) {
        super(threadName);
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        this.connectionPool = ApplicationManager.getPool();
        this.messageSink = cacheWorker;
        // Both directions are wired before start(), so run can deliver to the worker as soon as
        // the thread begins.
        cacheWorker.setListener(this);
        // The constructor starts the thread itself, so callers must not call start() again;
        // Thread.start on a thread that has already started throws IllegalThreadStateException.
        start();
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    }

    public void run() {
        int mode = ApplicationManager.mode;
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        String sel = decryptString("");
        String del = decryptString("");
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        String msgId = null;
        String dataKey = null;
        String payload = null;
        // The next candidate id. It persists across polls, so ids rotate through the range instead
        // of restarting at 900 each time.
        int nextNumericId = MIN_ID;
        // Set by any row in the current poll, including a row skipped for lack of an id, and
        // cleared once del has run.
        boolean found = false;
        try {
            conn = this.connectionPool.getConnectionWithTimeout(ApplicationManager.getDefaultPoolId(), ApplicationManager.getDefaultTimeout());
            if (conn != null) {
                s = conn.createStatement();
                // If this fails, or the first connection is null, control goes to the outer
                // catches and the thread ends without ever polling.
                s.executeUpdate(del);
                // The connection goes back to the pool here, and each poll below borrows a fresh
                // one.
                releaseResources(conn, s);
                while (true) {
                    if (this.stopRequested) {
                        break;
                    }
                    try {
                        conn = this.connectionPool.getConnectionWithTimeout(ApplicationManager.getDefaultPoolId(), ApplicationManager.getDefaultTimeout());
                        if (mode == 0) {
                            if (conn != null) {
                                s = conn.createStatement();
                                rs = s.executeQuery(sel);
                                while (rs.next()) {
                                    found = true;
                                    dataKey = rs.getString(1);
                                    payload = rs.getString(2);
                                    String knownId = (String) this.keyToId.get(dataKey);
                                    if (mode == 0) {
                                        // Reuse the id already assigned to this key
                                        if (knownId != null) {
                                            try {
                                                this.messageSink.onMessage(Message.createWithOrigin(knownId, payload));
                                            } catch (InvalidArgumentException e) {
                                                AppLogger.logText(decryptString(""));
                                                AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
                                            }
                                            continue;
                                        }
                                        // Take the next free id, wrapping around within the id range; with every id taken the message is skipped
                                        boolean assigned = false;
                                        int tries = 0;
                                        // Up to 100 candidates are tried, which covers every id:
                                        // tries takes the values 0 to 99 before ++tries reaches
                                        // 100 and exceeds MAX_ID - MIN_ID. For example, if 999 is
                                        // free it is assigned, and the next new key starts at 900.
                                        do {
                                            String candidateId = Integer.toString(nextNumericId);
                                            if (mode == 0) {
                                                if (!this.idToKey.containsKey(candidateId)) {
                                                    this.idToKey.put(candidateId, dataKey);
                                                    this.keyToId.put(dataKey, candidateId);
                                                    assigned = true;
                                                    msgId = candidateId;
                                                }
                                            }
                                            // The counter also advances after a successful
                                            // assignment, so the next new key starts one id
                                            // further on.
                                            if (nextNumericId != MAX_ID || mode != 0) {
                                                nextNumericId++;
                                            } else {
                                                nextNumericId = MIN_ID;
                                            }
                                            if (mode != 0 || assigned) {
                                                break;
                                            }
                                        } while (mode == 0 && ++tries <= MAX_ID - MIN_ID);
                                        // A skipped row still set found, so del still runs after
                                        // the loop.
                                        if (!assigned) {
                                            continue;
                                        }
                                        try {
                                            this.messageSink.onMessage(Message.createWithOrigin(msgId, payload));
                                        } catch (InvalidArgumentException ia) {
                                            AppLogger.logText(decryptString(""));
                                            AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
                                        }
                                    }
                                }
                                if (found) {
                                    // Running the update on s closes rs, which is fine only
                                    // because the row loop has finished.
                                    s.executeUpdate(del);
                                    found = false;
                                }
                                releaseResources(conn, s);
                            } else {
                                // The inner PoolException handler catches this: it logs, sleeps
                                // two seconds, and tries again.
                                throw new PoolException(decryptString(""));
                            }
                        } else {
                            releaseResources(conn, s);
                            return;
                        }
                    } catch (PoolException pe) {
                        // Nothing from this pass is held, because this exception means no
                        // connection was obtained, so only a log is needed.
                        AppLogger2.logText(decryptString(""), decryptString(""), pe.getMessage(), decryptString(""));
                    } catch (SQLException sq) {
                        AppLogger2.logText(decryptString(""), decryptString(""), sq.getMessage(), decryptString(""));
                        // Closing the statement also closes its open ResultSet, as JDBC requires,
                        // and conn goes back so that a failing query does not keep a pooled
                        // connection.
                        releaseResources(conn, s);
                    }
                    try {
                        // An interrupt from requestStop cuts this pause short, and the loop then
                        // rechecks the flag.
                        Thread.sleep(2000);
                    } catch (InterruptedException e2) {
                    }
                }
            } else {
                throw new PoolException(decryptString(""));
            }
        } catch (PoolException pe2) {
            AppLogger2.logText(decryptString(""), decryptString(""), new StringBuffer(String.valueOf(pe2.getMessage())).append(decryptString("")).toString(), decryptString(""));
        } catch (SQLException sq2) {
            AppLogger2.logText(decryptString(""), decryptString(""), new StringBuffer(String.valueOf(sq2.getMessage())).append(decryptString("")).toString(), decryptString(""));
            releaseResources(conn, s);
        }
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    }

    public void requestStop() {
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        this.stopRequested = true;
        interrupt();
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    }

    /**
     * A failure to close the statement is logged, not thrown, so the connection still goes back to
     * the default pool.
     */
    private void releaseResources(Connection connection, Statement statement) {
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException sq) {
                AppLogger2.logText("", decryptString(""), new StringBuffer(decryptString("")).append(sq.getMessage()).toString(), decryptString(""));
            }
        }
        if (connection != null) {
            this.connectionPool.releaseConnection(ApplicationManager.getDefaultPoolId(), connection);
        }
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    }

    public String getKey(String msgId) {
        return (String) this.idToKey.get(msgId);
    }

    /**
     * Frees the id so run can assign it again. For an unknown id the looked-up key is null, and
     * keyToId changes only if it holds a null key.
     */
    public void removeKey(String msgId) {
        String dataKey = (String) this.idToKey.get(msgId);
        this.idToKey.remove(msgId);
        this.keyToId.remove(dataKey);
    }

    /**
     * Uses the same per-char XOR as the other pollers, but with four cases: indices with remainder
     * 3 or 4 share the default char.
     */
    private static String decryptString(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 0) return "";
        int length = chars.length;
        boolean checkBounds = length > 1;
        int i = 0;
        while (true) {
            if (checkBounds) {
                if (!(i < length)) {
                    return new String(chars);
                }
            }
            checkBounds = false;
            do {
                char c = chars[i];
                char c2 = c;
                switch (i % 5) {
                    case 0: {
                        chars[i] = (char) (c ^ ';');
                        break;
                    }
                    case 1: {
                        chars[i] = (char) (c ^ '+');
                        break;
                    }
                    case 2: {
                        chars[i] = (char) (c2 ^ 'I');
                        break;
                    }
                    default: {
                        chars[i] = (char) (c ^ '3');
                        break;
                    }
                }
                i++;
            } while (length == 0);
            checkBounds = true;
        }
    }

    static {
        decodedLabel = decryptString("");
    }
}
