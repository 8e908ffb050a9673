/*
 * Holds the state of one paged query: an offset and limit window, a name, an active flag, the open
 * JDBC statement, result set and pooled connection, bound parameters and a cancellable task.
 * setResults stores the JDBC objects with the pool ID they came from. closeStatement closes the
 * statement, gives the connection back to that pool and clears all three references. reset moves
 * the window, releases the old resources only when the caller says the handle was active, and
 * drops the parameters. Fields are package-visible and no method is synchronized.
 */
package com.fenriza.xsonicdatanow.appman;

import com.fenriza.logging.AppLogger2;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class QueryHandle {

    int offset;
    int limit;
    /**
     * Changed only by the constructor and setActive; reset leaves it alone.
     */
    boolean active = false;
    Statement statement = null;
    ResultSet resultSet = null;
    Connection connection = null;
    /**
     * Pool the connection was taken from; closeStatement hands the connection back under this ID,
     * so it matters only while connection is non-null.
     */
    int poolId;
    Map params = null;
    CancellableTask task = null;
    String name = null;

    public QueryHandle(int offset, int limit, String name, boolean active)
    {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        this.offset = offset;
        this.limit = limit;
        this.name = name;
        this.active = active;
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLimit()
    {
        return limit;
    }

    public void reset(int offset, int limit, boolean alreadyActive)
    {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        this.offset = offset;
        this.limit = limit;
        // Only an active handle has its statement closed and connection released here; otherwise
        // the existing JDBC references are kept as they are.
        if(alreadyActive)
        {
            AppLogger2.logText(decode(""), decode(""), decode(""), decode(""));
            closeStatement();
        }
        // Cleared on every reset, so setParams has to be called again for the new window.
        params = null;
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public void closeStatement()
    {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        // A failed close is only logged, and the connection is still released and every reference
        // cleared below.
        if(statement != null)
            try
            {
                statement.close();
            }
            catch(SQLException ex)
            {
                AppLogger2.logText(decode(""), decode(""), decode(""), decode(""));
            }
        // Uses the pool ID recorded by setResults.
        if(connection != null)
            ApplicationManager.getPool().releaseConnection(poolId, connection);
        // After clearing, a second call skips both the close and the release, and getResultSet
        // returns null.
        statement = null;
        resultSet = null;
        connection = null;
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public void setResults(Statement stmt, ResultSet results, Connection conn, int pool)
    {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        // Earlier references are overwritten without being closed, so closeStatement must run
        // first on a handle that still holds results.
        statement = stmt;
        resultSet = results;
        connection = conn;
        poolId = pool;
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public void setParams(Map paramMap)
    {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        params = paramMap;
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public Map getParams()
    {
        return params;
    }

    /**
     * Null before setResults and after closeStatement or an active reset.
     */
    public ResultSet getResultSet()
    {
        return resultSet;
    }

    public CancellableTask getTask()
    {
        return task;
    }

    public void setTask(CancellableTask newTask)
    {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        task = newTask;
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public void cancelTask()
    {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        // Does nothing when no task is set, and the task reference stays in place after
        // cancelling.
        if(task != null)
            task.cancel();
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public String getName()
    {
        return name;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean newActive)
    {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        active = newActive;
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    private static final String sentinel = decode("");

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 120;
                break;
            case 1:
                key = 65;
                break;
            case 2:
                key = 108;
                break;
            case 3:
                key = 52;
                break;
            default:
                key = 11;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
