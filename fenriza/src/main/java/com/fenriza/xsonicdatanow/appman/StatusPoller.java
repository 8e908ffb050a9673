/*
 * Watches a status row in the database and runs ApplicationManager actions when its flags match.
 * createTable must be called before start, because it is the only place connectionPool is
 * assigned; it also runs one setup statement. At each interval, run reads four columns from the
 * first row that sel returns. For each column equal to its expected value, it runs the matching
 * update and then calls applyReload, reloadConfig, reloadSettings or refreshState. requestStop
 * sets the stop flag and interrupts the sleep.
 */
package com.fenriza.xsonicdatanow.appman;

import com.fenriza.logging.AppLogger2;
import com.fenriza.pool.PoolException;
import com.fenriza.pool.PoolManager;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class StatusPoller extends Thread {
    private PoolManager connectionPool = null;
    private boolean stopRequested = false;
    /**
     * Read once at construction, so a later interval change in ApplicationManager does not affect
     * a poller that is already running.
     */
    private long pollIntervalMs = ApplicationManager.getInterval();
    private static final String decodedLabel;

    public StatusPoller(String threadName) {
        super(threadName);
    }

    public void createTable() throws AppManagerConfigException {
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        Connection connection = null;
        Statement statement = null;
        // Without this call connectionPool stays null, and run's first getConnectionWithTimeout
        // throws an uncaught NullPointerException that ends the thread.
        this.connectionPool = ApplicationManager.getPool();
        try {
            connection = this.connectionPool.getConnectionWithTimeout(ApplicationManager.getDefaultPoolId(), ApplicationManager.getDefaultTimeout());
            if (connection != null) {
                statement = connection.createStatement();
                statement.executeUpdate(decryptString(""));
                releaseResources(connection, statement);
            } else {
                // Both failure paths throw AppManagerConfigException and skip the exit log; the
                // SQLException path first releases the statement and connection.
                throw new AppManagerConfigException(decryptString(""));
            }
        } catch (SQLException sq) {
            releaseResources(connection, statement);
            throw new AppManagerConfigException(new StringBuffer(decryptString("")).append(sq.getMessage()).toString());
        }
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    }

    public void run() {
        // Read once; a nonzero value makes the first pass release its resources and return.
        int mode = ApplicationManager.mode;
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        String sel = decryptString("");
        String upd = decryptString("");
        String reld = decryptString("");
        String ups = decryptString("");
        String ref = decryptString("");
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        String updApp = null;
        String updConfig = null;
        String updSettings = null;
        String updState = null;
        while (true) {
            if (!this.stopRequested) {
                try {
                    connection = this.connectionPool.getConnectionWithTimeout(ApplicationManager.getDefaultPoolId(), ApplicationManager.getDefaultTimeout());
                    if (mode == 0) {
                        if (connection != null) {
                            statement = connection.createStatement();
                            rs = statement.executeQuery(sel);
                            // Only the first row is examined, and any further rows are ignored.
                            if (rs.next()) {
                                updApp = rs.getString(1);
                                updConfig = rs.getString(2);
                                updSettings = rs.getString(3);
                                updState = rs.getString(4);
                                try {
                                    // The first two flags are handled one at a time
                                    if (updApp != null && updApp.equals(decryptString(""))) {
                                        System.out.println(decryptString(""));
                                        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
                                        // The update runs before the ApplicationManager call, so
                                        // it has already executed even if that call is
                                        // interrupted.
                                        statement.executeUpdate(upd);
                                        ApplicationManager.applyReload();
                                    } else if (updConfig != null && updConfig.equals(decryptString(""))) {
                                        System.out.println(decryptString(""));
                                        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
                                        statement.executeUpdate(reld);
                                        ApplicationManager.reloadConfig();
                                    }
                                    // This check and the one below are independent of the first
                                    // two, so settings and state can be acted on in the same pass
                                    // as either of them.
                                    if (updSettings != null && updSettings.equals(decryptString(""))) {
                                        System.out.println(decryptString(""));
                                        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
                                        statement.executeUpdate(ups);
                                        ApplicationManager.reloadSettings();
                                    }
                                    if (updState != null && updState.equals(decryptString(""))) {
                                        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
                                        statement.executeUpdate(ref);
                                        ApplicationManager.refreshState();
                                    }
                                } catch (InterruptedException e) {
                                    releaseResources(connection, statement);
                                    continue;
                                }
                            }
                            releaseResources(connection, statement);
                        } else {
                            throw new PoolException(decryptString(""));
                        }
                    } else {
                        releaseResources(connection, statement);
                        return;
                    }
                } catch (PoolException pe) {
                    // The error is only logged, and the next attempt comes after the usual
                    // interval.
                    AppLogger2.logText(decryptString(""), decryptString(""), pe.getMessage(), decryptString(""));
                } catch (SQLException sq) {
                    AppLogger2.logText(decryptString(""), decryptString(""), sq.getMessage(), decryptString(""));
                    releaseResources(connection, statement);
                }
                try {
                    // An interrupt from requestStop wakes this early, so the stop flag is seen
                    // without waiting out a full interval.
                    Thread.sleep(this.pollIntervalMs);
                } catch (InterruptedException e2) {
                }
                if (mode != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    }

    public void requestStop() {
        AppLogger2.logEntry(decryptString(""), decryptString(""), decryptString(""));
        AppLogger2.logText(decryptString(""), decryptString(""), decryptString(""), decryptString(""));
        // The flag is set before the interrupt, so whichever wait is broken, the next loop check
        // finds it true.
        this.stopRequested = true;
        interrupt();
        AppLogger2.logExit(decryptString(""), decryptString(""), decryptString(""));
    }

    /**
     * A failure to close the statement is only logged, and a non-null connection is always
     * returned to the default pool.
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

    /**
     * Each char is XORed with one of five fixed chars, picked by its index modulo 5; each outer
     * pass handles one char, and empty input returns at once.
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
                        chars[i] = (char) (c ^ '(');
                        break;
                    }
                    case 1: {
                        chars[i] = (char) (c ^ 'x');
                        break;
                    }
                    case 2: {
                        chars[i] = (char) (c2 ^ '?');
                        break;
                    }
                    case 3: {
                        chars[i] = (char) (c2 ^ 'f');
                        break;
                    }
                    default: {
                        chars[i] = (char) (c2 ^ '`');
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
