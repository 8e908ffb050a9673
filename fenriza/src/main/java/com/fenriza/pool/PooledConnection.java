/*
 * Wraps one JDBC connection for the pool, adding an in-use flag and the time it was last claimed,
 * while each Connection method passes straight to the wrapped connection. ConnectionPool claims a
 * wrapper with tryMarkInUse, hands it out as a plain Connection, and takes it back through
 * tryRelease. Its reaper reads isInUse and getLastUsed to decide what to close. The flag methods
 * synchronize on the wrapper, so a claim by an acquiring thread and a claim by the reaper cannot
 * both succeed.
 */
package com.fenriza.pool;

import com.fenriza.logging.AppLogger2;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Description - the wrapper for the connection. It allows the pool to manage and operate on them easily.
 */
public class PooledConnection implements Connection {

    /**
     * The physical connection; close and every delegating method act on it directly, and it is not
     * replaced after construction.
     */
    private Connection delegate;
    /**
     * True from a successful tryMarkInUse until the matching tryRelease; read and written only
     * inside methods synchronized on this object.
     */
    private boolean inUse;
    /**
     * Epoch milliseconds of the last successful claim, not of the last statement, and 0 until the
     * first claim. Because of that 0, a wrapper that has never been claimed falls below the idle
     * cutoff in ConnectionPool.reapConnections and can be closed once the pool holds more than
     * maxSize / 2 entries.
     */
    private long lastUsed;
    private static String tag = "";
    static {
        // Runs once when the class loads, before any instance logs with the tag.
        tag = decrypt("");
    }
    /**
     * Starts free with lastUsed 0; ConnectionPool calls tryMarkInUse itself before handing a new
     * wrapper out.
     */
    public PooledConnection(Connection delegate) {
        
        // Snapshot of the shared static flag taken on entry, so the change below is relative to
        // the value seen here.
        boolean verboseRun = PoolManager.verbose;
        AppLogger2.logEntry(tag, decrypt(""), decrypt(""));
        this.delegate = delegate;
        inUse = false;
        lastUsed = 0;
        AppLogger2.logExit(tag, decrypt(""), decrypt(""));

 		// When AppLogger2.version is nonzero, each construction stores the inverse of the snapshot
 		// into PoolManager.verbose. ConnectionPool.reapConnections reads that flag at its start to
 		// decide whether to return early.
 		if( AppLogger2.version != 0 )
 			PoolManager.verbose = !verboseRun;

    }
        
    /**
     * Description:  mark the connection as in use and record the time.
     * @return true if the connection was free and is now marked in use
     */
    public synchronized boolean tryMarkInUse() {
        AppLogger2.logText(tag, decrypt(""), "",decrypt(""));
        // Check and set run under one monitor, so of two threads racing for the same wrapper only
        // one gets true.
        if(inUse) {
            return false;
        } else {
            inUse = true;
            // Stamped only on a successful claim. Example: claimed at 1000 ms with maxUseSeconds
            // 60, a reaper run at 70000 ms computes maxAge 10000. It finds 1000 < 10000 and closes
            // the connection if it is still in use.
            lastUsed = System.currentTimeMillis();
            return true;
        }
     }
       
    /**
     * Liveness probe: asks the delegate for metadata and maps any exception, checked or runtime,
     * to false.
     */
    public boolean validate() {
        try {
            delegate.getMetaData();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    public synchronized boolean isInUse() { 
        return inUse;
    }
    
    /**
     * ConnectionPool.reapConnections compares this both with the in-use age cutoff and with the
     * idle cutoff.
     */
    public long getLastUsed() {
        return lastUsed;
    }
    
    /**
     * Closes the physical connection only, leaving inUse and the wrapper's place in the pool
     * unchanged.
     */
    public void close() throws SQLException { 
        delegate.close();
    }
    
    /**
     * Returns true only when the wrapper was in use, so ConnectionPool.releaseConnection
     * decrements inUseCount once per claim and a repeated release of the same wrapper changes
     * nothing.
     */
    protected synchronized boolean tryRelease() { 
        AppLogger2.logText(tag, decrypt(""), "", decrypt(""));
        if (inUse) {
            inUse = false;
            return true;
        }
        return false;
    }
    
    /**
     * Gives package code and subclasses the raw connection, bypassing the wrapper's flags.
     */
    protected Connection getDelegate() {
        return delegate;
    }  
    
    // These just wrap delegate methods
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // This and each following method pass their arguments to the delegate and return or throw
        // whatever it does. None touch inUse or lastUsed, so running statements does not refresh
        // the age the reaper measures from the claim.
        return delegate.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return delegate.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return delegate.prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return delegate.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public Statement createStatement() throws SQLException {
        return delegate.createStatement();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return delegate.createStatement(resultSetType, resultSetConcurrency);
    }

    public String nativeSQL(String sql) throws SQLException {
        return delegate.nativeSQL(sql);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        delegate.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        return delegate.getAutoCommit();
    }

    public void commit() throws SQLException {
        delegate.commit();
    }

    public void rollback() throws SQLException {
        delegate.rollback();
    }

    public boolean isClosed() throws SQLException {
        return delegate.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return delegate.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        delegate.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        return delegate.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        delegate.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        return delegate.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        delegate.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        return delegate.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return delegate.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        delegate.clearWarnings();
    }

    public void setTypeMap(java.util.Map map) throws SQLException {
        delegate.setTypeMap(map);
    }

    public java.util.Map getTypeMap() throws SQLException {
        return delegate.getTypeMap();
    }

    public void setHoldability(int holdability) throws SQLException {
        delegate.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        return delegate.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        return delegate.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return delegate.setSavepoint(name);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        delegate.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        delegate.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return delegate.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return delegate.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return delegate.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return delegate.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return delegate.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return delegate.prepareStatement(sql, columnNames);
    }

    public Clob createClob() throws SQLException {
        return delegate.createClob();
    }

    public Blob createBlob() throws SQLException {
        return delegate.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return delegate.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return delegate.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException {
        return delegate.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        delegate.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        delegate.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return delegate.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        return delegate.getClientInfo();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return delegate.createArrayOf(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return delegate.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        delegate.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return delegate.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        delegate.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        delegate.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return delegate.getNetworkTimeout();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Both wrapper queries go to the delegate only, so they answer for the driver's connection
        // and never for this wrapper class.
        return delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return delegate.isWrapperFor(iface);
    }

    // XOR-decodes an obfuscated string literal
    private static String decrypt(String theWord) {
        // Works on the array from toCharArray, so the argument string itself is not modified.
        char[] chars = theWord.toCharArray();
        // Empty input returns here, before the loops, which would otherwise read index 0 of an
        // empty array.
        if (chars.length == 0) return "";
        int length = chars.length;
        int index = 0;
        // checkEnd alternates with the inner loop: each inner pass transforms one character and
        // sets it, and the next outer pass tests for the end. A one-character input starts with it
        // false, so its single character is still transformed before the exit check.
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
                // The key depends on index % 5, so the pattern repeats every five characters:
                // indices 0 and 5 share the first key, 4 and 9 the default one. This table differs
                // from those in ConnectionPool and PoolManager.
                switch(index % 5) {
                    case 0: key = 0x76; break;
                    case 1: key = 0x1d; break;
                    case 2: key = 0x71; break;
                    case 3: key = 0x44; break;
                    default: key = 0x47;
                }
                // XOR with the same key is its own inverse, so applying this transform twice
                // restores the input.
                target[position] = (char) (rotaPost ^ key);
                index++;
                // length is nonzero past the early return, so the inner loop handles exactly one
                // character per outer pass.
                if (length != 0) {
                    checkEnd = true;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }    

}//end pooled connection
