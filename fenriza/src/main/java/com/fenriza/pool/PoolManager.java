package com.fenriza.pool;

import com.fenriza.logging.AppLogger2;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

/**
 * Description: keeps the connection pools by id and runs a reaper thread that checks them at a fixed interval.
 */
public class PoolManager implements Runnable {

    private Hashtable pools = new Hashtable();
    private Thread reaperThread = null;
    private Object lock = new Object();
    private volatile boolean paused = false;
    private volatile boolean stopped = false;
    private long checkIntervalMillis = 300000L; // 5 mins
    private static String tag = "";
	public static boolean verbose;
    static {
        tag = decrypt("");
    }
    public PoolManager(long checkInterval, String[] drivers) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        checkIntervalMillis = checkInterval;
        registerDrivers(drivers);
        startReaper();
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    //private methods-------------------------------------------------------------------------------------------------
    private void startReaper() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        reaperThread = new Thread(this, decrypt(""));
        reaperThread.setDaemon(true);
        reaperThread.start();
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    /**
     * Description:  register the drivers in the parameter list.
     * @param theDrivers  the drivers
     */
    public void registerDrivers(String[] theDrivers) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        Driver theDriver;
        Class dClass = null;
        String dClassName = null;
        for (int i = 0; i < theDrivers.length; i++) {
            try {
                dClassName = theDrivers[i];
                dClass = Class.forName(dClassName);
                theDriver = (Driver) dClass.newInstance();
                DriverManager.registerDriver(theDriver);
                AppLogger2.logText(tag, decrypt(""), decrypt("") + dClassName, decrypt(""));
            } catch (Exception e) {
                AppLogger2.logText(tag,             // LOG MESSAGE
                        decrypt(""),
                        decrypt("") + dClassName + decrypt("") + e,
                        decrypt(""));
            }
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }




    //connection management methods-----------------------------------------------------------------------------------

    /**
     * Description: create a new connection pool and store it in the pool map.
     * @param poolId the map key
     * @param poolUrl the url
     * @param maxPoolSize the max size
     * @param maxConnectionAgeSeconds the age
     * @param connectionIdleTimeoutSeconds the timeout
     * @throws SQLException if the initial connections cannot be opened
     */
    public void createPool(int poolId, String poolUrl, int maxPoolSize, int maxConnectionAgeSeconds, int connectionIdleTimeoutSeconds) throws SQLException {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        ConnectionPool pool = new ConnectionPool(poolId, poolUrl, maxPoolSize,
                maxConnectionAgeSeconds, connectionIdleTimeoutSeconds);
        pools.put(new Integer(poolId), pool);
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    public void putPool(int poolId, ConnectionPool pool) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        pools.put(new Integer(poolId), pool);
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    public boolean hasPool(int poolId) {
        return pools.containsKey(new Integer(poolId));
    }

    public Set poolIds() {
        return pools.keySet();
    }

    /**
     * Description: release the connection into the pool. The selected pool is the pool found with the key id value.
     * If no pool exists or the connection isnt a pooled connection nothing is done.
     * @param id the pool selector
     * @param release the connection 
     */
    public void releaseConnection(int id, Connection release) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        ConnectionPool theCP = (ConnectionPool) pools.get(new Integer(id));
        if (theCP != null && release instanceof PooledConnection) {
            theCP.releaseConnection((PooledConnection) release);
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    /**
     * Description - return the connection identified by the id parm
     * the connection is handed off to the user
     * @param poolId the id
     * @return the connection wrapper
     */
    public Connection getConnection(int poolId) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        ConnectionPool pool = (ConnectionPool) pools.get(new Integer(poolId));
        if (pool != null) {
            AppLogger2.logExit(tag, decrypt(""), decrypt(""));
            return pool.acquireConnection();
        } else {
            AppLogger2.logExit(tag, decrypt(""), decrypt(""));
            return null;
        }
    }

    /**
     * Description -return the connection identified by the id parm - wait for maxWaitMillies time before
     * giving up
     * the connection is handed off to the user
     * @param poolId the map key
     * @param maxWaitMillis the timeout
     * @return the wrapped connection
     */
    public Connection getConnectionWithTimeout(int poolId, long maxWaitMillis) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        ConnectionPool pool = (ConnectionPool) pools.get(new Integer(poolId));
        if (pool != null) {
            AppLogger2.logExit(tag, decrypt(""), decrypt(""));
            return pool.acquireConnectionWithTimeout(maxWaitMillis);
        } else {
            AppLogger2.logExit(tag, decrypt(""), decrypt(""));
            return null;
        }
    }

    public String getPoolUrl(int poolId) {
        ConnectionPool pool = (ConnectionPool) pools.get(new Integer(poolId));
        return pool != null ? pool.getUrl() : null;
    }

 	private int getInUseCount( int poolId ) {
			ConnectionPool pool = (ConnectionPool)pools.get( new Integer( poolId )); 
			if( pool != null )
			    return pool.getInUseCount();
			return -1;
	  }

	private int getPoolSize( int poolId ) {
			ConnectionPool pool = (ConnectionPool)pools.get( new Integer( poolId )); 
			if( pool != null )
			    return pool.getSize();
			return -1; 
	  }
    /**
     * Description:  the connections are finished with - close them one by one and remove the pools from the pool map
     */
    public synchronized void closeAllPools() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        closePools();
        pools.clear();
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    private void closePools() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        Enumeration allPools = pools.elements();
        while (allPools.hasMoreElements()) {
            ((ConnectionPool) allPools.nextElement()).closeAll();
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    public synchronized boolean removePool(int poolId) {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        boolean retVal = false;
        Object removedObject = pools.remove(new Integer(poolId));
        if (removedObject != null && !pools.containsValue(removedObject)) {
            ((ConnectionPool) removedObject).closeAll();
            retVal = true;
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
        return retVal;
    }

    //connection reaper thread------------------------------------------------------------------------------------

    /**
     * Description: the reaper thread
     */
    public void run() {
        boolean verboseRun = verbose;
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));

        // Stop if we have been stopped
        while (!stopped) {

            // if we have been paused, wait
            if (paused) {
                boolean interrupted = false;
                synchronized (lock) {
                    try {
                        if (paused) lock.wait();
                    } catch (InterruptedException ie) {
                        AppLogger2.logText(tag, decrypt(""), decrypt(""), decrypt(""));
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    continue;
                }
            }

            // Wait for the check interval
            try {
                Thread.sleep(checkIntervalMillis);
            } catch (InterruptedException ie) {
                AppLogger2.logText(tag, decrypt(""), decrypt(""), decrypt(""));
                if (!verboseRun) {
                    continue;
                }
            }

            // Check the pools
            Enumeration allPools = pools.elements();
            while (allPools.hasMoreElements()) {
                ((ConnectionPool) allPools.nextElement()).reapConnections();
            }
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    /**
     * Description: stop the reaper thread
     */
    public void stop() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        stopped = true;
        reaperThread.interrupt();
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }

    /**
     * Description: pause the reaper thread
     */
    public void pause() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        paused = true;
        reaperThread.interrupt();
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
    }


    /**
     * Description: un pause (or resume) the reaper thread.
     */
    public void resume() {
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        paused = false;
        synchronized (lock) {
            lock.notify();
        }
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));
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
                    case 0: key = 0x10; break;
                    case 1: key = 0x68; break;
                    case 2: key = 0x59; break;
                    case 3: key = 0x0f; break;
                    default: key = 0x55;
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
