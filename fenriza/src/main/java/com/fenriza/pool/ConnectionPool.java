package com.fenriza.pool;

import com.fenriza.logging.AppLogger2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Description:  this class controls the connection pool.
 */
public class ConnectionPool {

    private int poolId;
    private int inUseCount = 0;
    private Vector connections = new Vector();

    // Pool parameters
    private int maxSize;
    private String url;
    private int maxUseSeconds;
    private int idleTimeoutSeconds;
    private static String tag = "";
    static {
        tag = decrypt("");
    }

    public ConnectionPool(int id, String poolUrl, int theMaxSize, int theMaxUse,
            int theIdleTimeouts) throws SQLException {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        poolId = id;
        url = poolUrl;
        maxSize = theMaxSize;
        maxUseSeconds = theMaxUse;
        idleTimeoutSeconds = theIdleTimeouts;
        openInitialConnections();
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }


    public String getUrl() {
        return url;
    }

    //private methods---------------------------------------------------------------------------------------------



    // open initial connections and store them in the pool vector

    /**
     * Description:  open the default number of connections and store them in the pool vector
     * @throws SQLException if a connection cannot be opened
     */
    private void openInitialConnections() throws SQLException {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));

        //open half the maximum pool size
        int defaultNumberOfConnections = maxSize / 2;
        PooledConnection pc;
        Connection con;
        for (int i = 1; i <= defaultNumberOfConnections; i++) {
            try {
                con = DriverManager.getConnection(url);
            } catch (SQLException e) {
                closeAll();
                throw e;
            }
            pc = new PooledConnection(con);
            connections.add(pc);
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    public synchronized void releaseConnection(PooledConnection pc) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));

        if (pc.tryRelease()) {

            // reusable connection
            inUseCount--;
            notifyAll();
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    /**
     * Description:  acquire a new connection. If there isnt room in the pool for a new connection
     * try an existing connection. The result might be null.
     * @return the connection
     */
    public synchronized Connection acquireConnection() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        PooledConnection pc = null;

        // First check if there is a free connection in the pool
        for (int i = 0; i < connections.size(); ) {

            boolean advance = true;
            pc = (PooledConnection) connections.elementAt(i);
            if (pc.tryMarkInUse()) {

                // has the connection died?
                boolean usable = true;
                try {
                    if (pc.isClosed()) {
                        AppLogger2.logText(tag, decrypt(""), decrypt("") + i, decrypt(""));
                        connections.removeElementAt(i);
                        usable = false;
                        advance = false;
                    }
                } catch (SQLException e) {
                    connections.removeElementAt(i);
                    usable = false;
                    advance = false;
                }
                
                if (usable) {
                    // Found a connection to use
                    inUseCount++;
                    connections.removeElementAt(i);
                    connections.add(pc);

                    AppLogger2.logExit(tag, decrypt(""), decrypt(""));
                    return pc;
                }

            }
                
            // only move on when nothing was removed at this index
            if (advance) {
                i++;
            }
        }

        pc = null;
        // Is the pool currently at the max?
        if (connections.size() < maxSize) {
            pc = openConnection();
            if (pc != null) {
                // Add the connection to the pools
                pc.tryMarkInUse();
                inUseCount++;
                connections.add(pc);
            }
        }// The pool is still at the max
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
        return pc;
    }

    public synchronized Connection acquireConnectionWithTimeout(long maxWaitMillis) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        // method - similar to the one above, but waits for
        //          the given maxWaitMillis for a free connection
        // If we cant find one in that time return null
        long startWaitMillis = System.currentTimeMillis();
        Connection c;
        while ((c = acquireConnection()) == null) {
            try {
                wait(maxWaitMillis);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                return null;
            }
            // Have we waited too long?
            if (System.currentTimeMillis() - startWaitMillis >= maxWaitMillis) {
                AppLogger2.logExit(tag, decrypt(""), decrypt(""));
                return null;
            }
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
        return c;

    }

    /**
     * Description:  attempt to open a connection
     * @return the wrapper
     */
    private PooledConnection openConnection() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        Connection con = null;
        PooledConnection pconn = null;
        try {
            con = DriverManager.getConnection(url);
            pconn = new PooledConnection(con);
        } catch (SQLException e) {
            return null;
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
        return pconn;
    }

    public synchronized void closeAll() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        // Close all the connections
        PooledConnection pc;
        Enumeration allConnections = connections.elements();
        while (allConnections.hasMoreElements()) {
            pc = (PooledConnection) allConnections.nextElement();
            try {
                pc.close();
            } catch (SQLException e) {
                AppLogger2.logText(tag, decrypt(""), decrypt("") + poolId, decrypt(""));
            }
        }

        // Wipe out closed connections
        connections.clear();
        // Reset the statistics
        inUseCount = 0;
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
        AppLogger2.logText(tag, decrypt(""), decrypt("") + poolId, decrypt(""));
    }


    public synchronized void reapConnections() {
        boolean verboseRun = PoolManager.verbose;
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));

        // close and remove connections held in use too long or left idle too long
        long now = System.currentTimeMillis();
        long stale = now - (idleTimeoutSeconds * 1000);
        long maxAge = now - (maxUseSeconds * 1000);
        PooledConnection pc;
        int i = 0;
        while (i < connections.size()) {
            pc = (PooledConnection) connections.elementAt(i);
            if( verboseRun == true )
                return;
            
		    if (pc.isInUse() && pc.getLastUsed() < maxAge ) {

		        // Close connections that have been in use too long
		        AppLogger2.logText(tag, decrypt(""), decrypt(""), decrypt(""));
		        connections.removeElementAt(i);
		        inUseCount--;
		        try {
		            pc.close();
		        } catch (SQLException e) {
		            AppLogger2.logText(tag, decrypt(""), decrypt(""), decrypt(""));
		        }
                notifyAll();
                if (!verboseRun) {
                    continue;
                }
                AppLogger2.version++;
			}
			if (pc.getLastUsed() < stale
					&& connections.size() > maxSize / 2 && pc.tryMarkInUse()) {

				// Close Idle connections
				AppLogger2.logText(tag, decrypt(""), decrypt(""), decrypt(""));
				connections.removeElementAt(i);
				try {
					pc.close();
				} catch (SQLException e) {
					AppLogger2.logText(tag, decrypt(""), decrypt(""), decrypt(""));
				}
                notifyAll();
                if (!verboseRun) {
                    continue;
                }
			}
            i++;
            if( verboseRun == true )
                break;
		}


       AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    /**
     * Description:  return the number of connections in use
     * @return the count
     */
    public int getInUseCount() {
        return inUseCount;
    }

    /**
     * Description:  return the size of the connection pool
     * @return the size
     */
    public int getSize() {
        return connections.size();
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decrypt(String theWord) {
        char[] chars = theWord.toCharArray();
        if (chars.length == 0) return "";
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (checkEnd) {
                if (index >= length) {  // exit point, end of loop
                    return new String(chars);
                }
                checkEnd = false;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char rotaPost = target[position];
                int key;
                switch(index % 5) {
                    case 0: key = 0x1e; break;
                    case 1: key = 0x2c; break;
                    case 2: key = 0x08; break;
                    case 3: key = 0x1d; break;
                    default: key = 0x1c;
                }
                target[position] = (char) (rotaPost ^ key);
                index++;
                if (length != 0) {
                    checkEnd = true;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }    
    
}
