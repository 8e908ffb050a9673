package com.fenriza.xsonicdatanow.appman;

import com.fenriza.logging.AppLogger;
import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.MessageQueue;
import com.fenriza.logging.TextUtils;
import com.fenriza.pool.PoolManager;
import com.fenriza.crypto.Channel;
import com.fenriza.crypto.ConnectException;
import com.fenriza.crypto.GuardedSender;
import com.fenriza.crypto.InvalidArgumentException;
import com.fenriza.crypto.Message;
import com.fenriza.crypto.MessageListener;
import com.fenriza.crypto.NotConnectedException;
import com.fenriza.serial.Session;
import com.fenriza.xsonicdatanow.cache.DataException;
import com.fenriza.xsonicdatanow.cache.PageCache;
import com.fenriza.xsonicdatanow.cache.PageIndex;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Worker that takes queued messages and processes them against
 * the cached query entries and the database.
 */
public class ResultCacheWorker implements Runnable, MessageListener
{
    private static final int defaultCode   = 0;
    private static final int defaultLevel  = 0;

    private static final String emptyText;
    /** Mappings from strategy IDs to cache structures */
    private Map         definitions     = null;
    /** Mappings from cache structure names to strategy IDs */
    private Map         idByName        = null;
    /** Mappings between entry numbers and client names */
    private IdMap       registry        = null;
    /** Database connection pool for performing database lookups */
    private PoolManager connectionProvider  = null;
    /** Type of database as provided by the ApplicationManager */
    private String      databaseType    = null;
    /** Source of messages queued for this object */
    private Channel     source          = null;
    /** Sending object for outgoing messages */
    private GuardedSender sink          = null;
    /** Mappings from entry numbers to QueryHandle objects */
    private Map         entries         = Collections.synchronizedMap(new HashMap());
    /** Poller holding the keys of special entries */
    private QueuePoller listener        = null;
    private static final String separatorText;
    /** Monitor of the working threads */
    private ThreadPool  workMonitor     = null;
    /** Internal queue for asynchronous messaging */
    private MessageQueue taskQueue      = new MessageQueue();
    /** Object whose monitor is waited on while paused */
    private Object      wakeLock        = null;
    /** Lock on <i>entries</i> for performing atomic inserts */
    private Object      entryLock       = new Object();
    /** True when the worker thread is to wait */
    private volatile boolean paused     = false;
    /** True when the worker thread is to terminate */
    private volatile boolean stopped    = false;
    /** Timer object used for processing expirations of cache entries */
    private static Timer expiryTimer    = null;
    /** Whether an evicted entry is also invalidated at its client */
    private boolean     invalidateOnEvict = ApplicationManager.isEnabled();

    // String constants
    private static final String insertTemplate;
    private static final String updateTemplate;
    private static final String deleteTemplate;
    private static final String selectTemplate;
    private static final String refreshTemplate;

    // Static initializers
    static
    {
        emptyText     = decrypt("");
        separatorText = decrypt("");
        expiryTimer = ApplicationManager.getTimer();
        insertTemplate = decrypt("");
        updateTemplate = decrypt("");
        deleteTemplate = decrypt("");
        selectTemplate = decrypt("");
        refreshTemplate = decrypt("");
    }

    /**
    * Constructor for ResultCacheWorker.
    * @param threadPool Object monitoring active threads
    */
    public ResultCacheWorker(ThreadPool threadPool)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        connectionProvider = ApplicationManager.getPool();
        definitions = ApplicationManager.getSessions();
        idByName = ApplicationManager.getNameIndex();
        registry = new IdMap();
        databaseType = ApplicationManager.getMachineCode();
        source = ApplicationManager.getService();
        try
        {
            sink = source.getSource();
            source.addListener(this);
        }
        catch (NotConnectedException ex)
        {
            AppLogger2.logText(decrypt(""), decrypt(""),
                decrypt("").concat(String.valueOf(ex.getMessage())), decrypt(""));
        }
        workMonitor = threadPool;
        wakeLock    = ApplicationManager.getLock();
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Services the Channel listener when messages are present.
     * Queues them for processing by the worker thread.
     * @param message Message from the monitored queue
     * @see MessageListener
     */
    public void onMessage(Message message)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        taskQueue.put(message);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Handles a close of the connection with the message service.
     * If the source is a Session, it is flushed, retrying every
     * five seconds until the flush succeeds.
     * @see MessageListener
     */
    public void onClose()
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Session session = null;
        if (source instanceof Session)
        {
            session = (Session)source;
            AppLogger.logText(decrypt(""));
            while (true)
            {
                try
                {
                    session.flush();
                    AppLogger.logText(decrypt(""));
                    AppLogger2.logText(decrypt(""), decrypt(""),
                        decrypt(""), decrypt(""));
                    break;
                }
                catch (ConnectException ex)
                {
                    AppLogger2.logText(decrypt(""), decrypt(""),
                        decrypt("").concat(String.valueOf(ex.getMessage())), decrypt(""));
                    try
                    {
                        Thread.sleep(5000L);
                    }
                    catch (InterruptedException ignoreEx) {}
                }
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Thread main loop, taking messages from the internal queue
    * until the worker is stopped.
    */
    public void run()
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Message nextTask = null;
        while (!stopped)
        {
            // Check the global flag, and enter wait state if necessary
            if (paused)
            {
                synchronized (wakeLock)
                {
                    workMonitor.incrementBusy();
                    try
                    {
                        wakeLock.wait();
                    }
                    catch (InterruptedException ex)
                    {
                        AppLogger2.logText(decrypt(""),
                            decrypt(""), decrypt(""),
                            decrypt(""));
                        workMonitor.decrementBusy();
                        continue;
                    }
                    workMonitor.decrementBusy();
                }
            }
            try
            {
                nextTask = (Message)taskQueue.take();
                processTask(nextTask);
            }
            catch (InterruptedException ex)
            {
                AppLogger2.logText(decrypt(""), decrypt(""),
                    decrypt("").concat(String.valueOf(ex.getMessage())), decrypt(""));
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Resolves the entry number of the message origin and dispatches
    * the message to the matching handler.  Special names are converted
    * to negative entry numbers.
    * @param message Received message queued by the Channel listener
    */
    private void processTask(Message message)
    {
        int mode = ApplicationManager.mode;
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Connection connection = null;
        int id = -1;
        boolean entryBusy = false;
        String targetName = message.getOrigin().getName();
        if (isSpecialName(targetName))
        {
            id = -1 * Integer.parseInt(targetName);
        }
        else if ((id = registry.getFirstId(targetName)) == -1)
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""),
                new StringBuffer(decrypt("")).append(targetName).append(decrypt("")).append(message.getBody()).append("").toString(),
                decrypt(""));
            if (!ApplicationManager.isUnlimited())
            {
                return;
            }
            id = registry.assignId(targetName);
            if (mode != 0)
            {
                return;
            }
        }
        AppLogger2.logText(decrypt(""),
            decrypt(""),
            new StringBuffer(decrypt("")).append(targetName).append(decrypt("")).append(id).append(decrypt("")).append(message.getBody()).append("").toString(),
            decrypt(""));
        try
        {
            touchEntry(id);   // Cancel a pending expiry of the entry
            connection = connectionProvider.getConnectionWithTimeout(ApplicationManager.getDefaultPoolId(), ApplicationManager.getDefaultTimeout());
            if (connection != null)
            {
                CommandParser command = new CommandParser(message);
                handled:
                {
                    if (entries.containsKey(new Integer(id)))
                    {
                        if (tryAcquireEntry(id))
                        {
                            dispatchRequest(id, targetName,
                                            command, connection);
                            if (mode == 0)
                            {
                                break handled;
                            }
                        }
                        entryBusy = true;
                        AppLogger2.logText(decrypt(""),
                            decrypt(""),
                            decrypt("").concat(String.valueOf(id)), decrypt(""));
                        if (mode == 0)
                        {
                            break handled;
                        }
                    }
                    // Insert should be atomic
                    synchronized (entryLock)
                    {
                        insert:
                        {
                            if (!entries.containsKey(new Integer(id)))
                            {
                                // Check whether the entry limit is reached
                                if (entries.size() >= ApplicationManager.getThreadLimit())
                                {
                                    if (isCacheable(targetName))
                                    {
                                        break insert;
                                    }
                                    // Execute without creating a cached entry
                                    executeNamedSql(targetName, decrypt(""), connection);
                                    if (mode == 0)
                                    {
                                        break insert;
                                    }
                                }
                                dispatchUpdate(id, targetName, command, connection);
                                if (mode != 0)
                                {
                                    entryBusy = true;
                                    AppLogger2.logText(decrypt(""),
                                        decrypt(""),
                                        decrypt("").concat(String.valueOf(id)), decrypt(""));
                                }
                            }
                            else
                            {
                                entryBusy = true;
                                AppLogger2.logText(decrypt(""),
                                    decrypt(""),
                                    decrypt("").concat(String.valueOf(id)), decrypt(""));
                            }
                        }
                        cleanup:
                        {
                            if (isErrorCode(id) && !entries.containsKey(new Integer(id)))
                            {
                                listener.removeKey(targetName);
                                if (mode == 0)
                                {
                                    break cleanup;
                                }
                            }
                            if (isCacheable(targetName) && !entries.containsKey(new Integer(id)))
                            {
                                registry.release(id);
                            }
                        }
                    }
                }
            }
            else
            {
                AppLogger2.logText(decrypt(""),
                    decrypt(""), decrypt(""),
                    decrypt(""));
                if (!isCacheable(targetName))
                {
                    executeNamedSql(targetName, decrypt(""), null);
                }
                entryBusy = isEntryPending(id);
                return;
            }
        }
        finally
        {
            if (connection != null)
            {
                connectionProvider.releaseConnection(ApplicationManager.getDefaultPoolId(), connection);
            }
            if (!entryBusy)
            {
                expireIfPresent(id);
                setEntryPinned(id, false);
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Performs an atomic operation to check the status of an entry and
    * set it to an active state if possible.
    * @param id The ID of the cache entry
    * @return Whether or not the entry is available for a new query
    */
    private boolean tryAcquireEntry(int id)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        if (cacheEntry.isActive())
        {
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            return false;
        }
        cacheEntry.setActive(true);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return true;
    }

    /**
    * Query the entry record to determine if there is a pending
    * unfinished query.
    * @param id The ID of the target cache entry
    * @return True if there is a pending query or no entry
    */
    private boolean isEntryPending(int id)
    {
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        if (cacheEntry != null)
        {
            return cacheEntry.isActive();
        }
        return true;
    }

    /**
    * Dispatches a command for an entry that is already present.
    * @param id int Unique entry number
    * @param referenceName String client name
    * @param command Command parsed from the queued message
    * @param connection Connection object to database pool
    */
    private void dispatchRequest(int id, String referenceName, CommandParser command, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        if (command.isUnrecognized() || command.isBlank())
        {
            dispatchSql(id, referenceName, decrypt(""), connection);
        }
        else if (command.isCommandMatched())
        {
            refreshResultSet(id, referenceName, connection);
        }
        else if (command.hasFlagTokenSet())
        {
            dispatchByColumn(id, referenceName, command, connection);
        }
        else if (command.hasQueryFlag())
        {
            dispatchWithArgs(id, referenceName, command, connection);
        }
        else if (command.hasNumberFlag())
        {
            dispatchCountQuery(id, referenceName, command, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Dispatches a command for an entry that is not yet present.
    * @param id int Unique entry number
    * @param referenceName String client name
    * @param command Command parsed from the queued message
    * @param connection Connection object to database pool
    */
    private void dispatchUpdate(int id, String referenceName, CommandParser command, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        if (command.isUnrecognized())
        {
            if (!isCacheable(referenceName))
            {
                executeNamedSql(referenceName, decrypt(""), connection);
            }
        }
        else if (!command.isCommandMatched() && !command.hasQueryFlag() && !command.hasNumberFlag())
        {
            if (command.isBlank())
            {
                dispatchByName(id, referenceName, connection);
            }
            else if (command.hasFlagTokenSet())
            {
                dispatchByColumn(id, referenceName, command, connection);
            }
        }
        else if (!isCacheable(referenceName))
        {
            executeNamedSql(referenceName, decrypt(""), connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Looks up the root strategy of the entry and runs its default query.
    * @param id Unique entry number
    * @param name Client name of the entry
    * @param connection Connection object to database pool
    */
    private void dispatchByName(int id, String name, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int number = -1;
        String[] args = new String[0];
        // Cacheable targets are not handled here
        if (isCacheable(name)) return;
        try
        {
            number = queryRowId(id, connection);
            if (number != -1)
            {
                if (validateEntry(id, name, number, connection))
                {
                    runCachedQuery(id, name, (PageCache)definitions.get(new Integer(number)), 0, args, connection);
                }
            }
            else
            {
                executeNamedSql(name, decrypt(""), connection);
            }
        }
        catch (SQLException ex)
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""), decrypt("").concat(String.valueOf(ex.getMessage())), decrypt(""));
            executeNamedSql(name, decrypt(""), connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    public boolean isCacheable(String value)
    {
        return !registry.hasKey(value) && !isSpecialName(value);
    }

    /**
    * Checks for an existing QueryHandle for the specified ID, and schedules
    * its expiry if found.
    * @param id int number of entry
    */
    private void expireIfPresent(int id)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        if (entries.containsKey(new Integer(id)))
        {
            scheduleExpiry(id);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Cancels the pending expiry task of an entry, if any.
    * @param id int Number of unique entry in the map
    */
    private void touchEntry(int id)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        if (cacheEntry != null)
        {
            cacheEntry.cancelTask();
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Creates CancellableTask for an existing QueryHandle and schedules
    * it to be executed after the time specified by the ApplicationManager.
    * @param id The map key for the target entry
    */
    private void scheduleExpiry(int id)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        CancellableTask removalTask = new CancellableTask(id, this);
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        if (cacheEntry != null)
        {
            cacheEntry.setTask(removalTask);
            expiryTimer.schedule(removalTask, ApplicationManager.getTimeout());
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Sets the active flag of the specified QueryHandle.
     * @param id Unique key for entry in collection
     * @param flag Whether entry is active
     */
    private void setEntryPinned(int id, boolean flag)
    {
       AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
       QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
       if (cacheEntry != null)
       {
           cacheEntry.setActive(flag);
       }
       AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Sets the flag that makes the worker loop terminate.
     * Does not actually perform termination.
     */
    public void stop()
    {
       AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
       stopped = true;
       AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Sets the flag for putting the worker thread into a wait state
     * before it takes the next message.
     * @param flag Whether the worker thread is to wait
     */
    public void setPaused(boolean flag)
    {
       AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
       paused = flag;
       AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Public method for canceling the static Timer.
    */
    public static void cancelExpiryTimer()
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        AppLogger2.logText(decrypt(""),
            decrypt(""), decrypt(""),
            decrypt(""));
        expiryTimer.cancel();
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Sends SQL for an entry: through its cache definition when the
    * entry is present, otherwise directly.
    * @param id Unique entry number of the query cache entry
    * @param name String client name
    * @param sql The SQL command to send
    * @param connection Connection object to database pool
    */
    private void dispatchSql(int id, String name, String sql, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        if (entries.containsKey(new Integer(id)))
        {
            updateByName(id, name, sql, connection);
        }
        else
        {
            runSqlCommand(name, sql, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Sends the SQL together with the type text of the entry's cache
    * definition.  Removes the entry if the definition is missing.
    * @param id The unique key of the entry
    * @param name String client name
    * @param sql The SQL command to send
    * @param connection Connection object to database pool
    */
    private void updateByName(int id, String name, String sql, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int type = getEntryCount(id);
        PageCache nextCache = getEntryDefinition(id);
        if (nextCache != null)
        {
            String clause = nextCache.getType(type);
            executeBatch(name, new String[]{ sql + " ", clause }, connection);
        }
        else
        {
            executeNamedSql(name, decrypt(""), connection);
            removeEntry(id);
            AppLogger2.logText(decrypt(""),
                decrypt(""),
                new StringBuffer(decrypt("")).append(name).append(decrypt("")).toString(),
                decrypt(""));
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Simply sends the SQL for the given name.
    * @param name String client name
    * @param sql The SQL command to issue
    * @param connection Connection object to database pool
    */
    private void runSqlCommand(String name, String sql, Connection connection)
    {
        executeNamedSql(name, sql, connection);
    }

    /**
    * Returns the configured option of the cache entry.
    * @param id Unique entry number in cache entries
    * @return int option of the entry
    */
    private int getEntryCount(int id)
    {
        int types = -1;
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        types = ((QueryHandle)entries.get(new Integer(id))).getLimit();
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return types;
    }

    /**
    * Returns the PageCache structure object for
    * the cache entry indicated by id.
    * @param id Unique entry number in the map
    * @return PageCache structure, null if not found
    * @see #getEntryKind
    */
    private PageCache getEntryDefinition(int id)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int number = getEntryKind(id);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return (PageCache)definitions.get(new Integer(number));
    }

    /**
    * Returns the strategy ID of the cache entry.
    * @param id Unique entry number in cache entries
    * @return int ID of strategy, -1 if there is no entry
    */
    private int getEntryKind(int id)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int result = -1;
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        if (cacheEntry != null)
        {
            result = cacheEntry.getOffset();
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return result;
    }

    /**
    * Queries the database for root level strategy code
    * @param id int number of entry
    * @param connection Connection to the database
    * @return code Root level strategy code, -1 if not found.
    */
    private int queryRowId(int id, Connection connection) throws SQLException
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Statement statement = null;

        String query = new StringBuffer(decrypt("")).append(id)
                .append(decrypt(""))
                .toString();
        try
        {
            statement = connection.createStatement();
            ResultSet result = statement.executeQuery(query);
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            // Only the first row is used
            if (result.next())
            {
                return result.getInt(decrypt(""));
            }
        }
        finally
        {
            closeStatement(statement);
        }
        return -1;
    }

    /**
    * Sends the next rows of the result set stored in the matching entry.
    * @param id int number of the cache entry
    * @param name String client name
    * @param connect Database connection from pool
    * @see QueryHandle
    */
    private void refreshResultSet(int id, String name, Connection connect)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        ResultSet results = cacheEntry.getResultSet();
        if (results != null)
        {
            int limit = cacheEntry.getLimit();
            PageCache cache = getEntryDefinition(id);
            if (cache == null)
            {
                // Cache no longer loaded, invalidate it
                executeNamedSql(name, decrypt(""), connect);
                removeEntry(id);
                AppLogger2.logText(decrypt(""),
                    decrypt(""),
                    new StringBuffer(decrypt("")).append(name).append(decrypt("")).toString(),
                    decrypt(""));
                AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
                return;
            }
            try
            {
                Map params = readRow(id, name, cache, limit, results, connect);
                if (results.isAfterLast())
                {
                    cacheEntry.closeStatement();
                }
                storeEntryMap(id, params);
            }
            catch (SQLException ex)
            {
                AppLogger2.logText(decrypt(""),
                    decrypt(""), decrypt(""),
                    decrypt(""));
                updateByName(id, name, decrypt(""), connect);
            }
        }
        else
        {
            updateByName(id, name, decrypt(""), connect);
        }

        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Handles a command carrying a flag option.
    * @param id Unique entry number
    * @param name Client name
    * @param command Command parsed from the queued message
    * @param connect Database connection from pool
    */
    private void dispatchByColumn(int id, String name, CommandParser command, Connection connect)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        String clause = command.getVerb();
        if (clause != null)
        {
            if (clause.equals(""))
            {
                if (!isCacheable(name))
                {
                    dispatchSql(id, name, decrypt(""), connect);
                }
            }
            else if (!command.hasFlagOptionSet())
            {
                dispatchFirstQuery(id, name, command, connect);
            }
            else
            {
                dispatchSecondKey(id, name, command, connect);
            }
        }
        else
        {
            if (!isCacheable(name))
            {
                dispatchSql(id, name, decrypt(""), connect);
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Runs the default query of the cache named by the command.
    * @param id Unique entry number
    * @param name Client name
    * @param command Command parsed from the queued message
    * @param connection Database connection from pool
    */
    private void dispatchFirstQuery(int id, String name, CommandParser command, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int cacheType = -1;
        String clause = command.getVerb();
        String[] args = command.getArgs();
        if (validateArgs(id, name, clause, args, false, connection))
        {
            cacheType = lookupId(clause);
            runCachedQuery(id, name, (PageCache)definitions.get(new Integer(cacheType)), 0, args, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Runs the query named by the cache and target keys of the
    * command, or the default query if there is no target key.
    * @param id Unique entry number
    * @param name Client name
    * @param command Command parsed from the queued message
    * @param connection Database connection from pool
    */
    private void dispatchSecondKey(int id, String name, CommandParser command, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""),
            decrypt(""));
        String cacheKey = command.getVerb();
        String key = command.getTarget();
        String[] args = command.getArgs();
        if (key == null)
        {
            dispatchFirstQuery(id, name, command, connection);
        }
        else
        {
            dispatchByKeyPair(id, name, cacheKey, key, args, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""),
            decrypt(""));
    }

    private void dispatchByKeyPair(int id, String name, String cacheKey, String key, String[] args,
                                    Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""),
            decrypt(""));
        if (dispatchByKeys(id, name, cacheKey, key, args, connection))
        {
            runEntryQuery(id, name, lookupId(cacheKey), key, args, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""),
            decrypt(""));
    }

    /**
    * Runs the query named by the target key of the command on the
    * entry's current cache definition.
    * @param id Unique entry number
    * @param name Client name
    * @param command Command parsed from the queued message
    * @param connection Database connection from pool
    */
    private void dispatchWithArgs(int id, String name, CommandParser command, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""),
            decrypt(""), decrypt(""));
        String key = command.getTarget();
        String[] args = command.getArgs();
        if (key == null)
        {
            dispatchSql(id, name, decrypt(""), connection);
        }
        else if (key.equals(""))
        {
            dispatchSql(id, name, decrypt(""), connection);
        }
        else
        {
            dispatchKeyedArgs(id, name, key, args, connection);
        }
        AppLogger2.logExit(decrypt(""),
            decrypt(""), decrypt(""));
    }

    /**
    * Checks the named query of the entry's cache and runs it.
    * @param id Unique entry number
    * @param name Client name
    * @param key Name of the query in the cache definition
    * @param params Arguments for the query
    * @param connection Database connection from pool
    */
    private void dispatchKeyedArgs(int id, String name, String key, String[] params, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""),
            decrypt(""));
        int cacheType = getEntryKind(id);
        if (checkEntryArgs(id, name, cacheType, key, params, connection))
        {
            runEntryQuery(id, name, cacheType, key, params, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""),
            decrypt(""));
    }

    /**
    * Runs the query selected by the numeric option of the command
    * on the entry's current cache definition.
    * @param id Unique entry number
    * @param name Client name
    * @param command Command parsed from the queued message
    * @param connection Database connection from pool
    */
    private void dispatchCountQuery(int id, String name, CommandParser command, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int column = -1;
        PageCache cacheRef = null;
        int cacheType = -1;
        String[] args = null;
        int query = -1;
        cacheType = getEntryKind(id);
        query = command.getNumber();
        args = command.getArgs();
        if (checkAndRun(id, name, cacheType, query, args, connection))
        {
            cacheRef = (PageCache)definitions.get(new Integer(cacheType));
            column = readEntryColumn(cacheRef, getEntryCount(id), query);
            runCachedQuery(id, name, cacheRef, column, args, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Checks that cache configuration is valid before performing query.
    * Sends SQL for the entry if invalid.
    * @param id integer used for updating an entry
    * @param name String name of the cache entry
    * @param type int unique ID for caching strategy
    * @param column int number of configured default query
    * @param params String array of arguments necessary for queries
    * @param connection Database connection from pool
    */
    private boolean checkAndRun(int id, String name, int type, int column,
                                String[] params, Connection connection)
    {
        AppLogger2.logText(decrypt(""),
            decrypt(""), decrypt(""),
            decrypt(""));
        int index;
        PageCache cache = null;
        cache = (PageCache)definitions.get(new Integer(type));
        if (cache == null)
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        if ((index = readEntryColumn(cache,
            getEntryCount(id), column)) == -1)
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        if (!hasEnoughArgs(cache, index, params))
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        return true;
    }

    /**
    * Attempts to find the configured column of the cache from
    * the numeric input value.
    * @param cache PageCache instance
    * @param type int option of the entry
    * @param column int number referencing a defined column
    * @return int index of column to be used for a default query, -1 on error
    */
    private int readEntryColumn(PageCache cache, int type, int column)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int index = -1;
        try
        {
            index = cache.lookupValue(type, column);
        }
        catch (DataException ex)
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""), decrypt(""),
                decrypt(""));
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return index;
    }

    private boolean validateArgs(int id, String name, String key, String[] params, boolean flag,
                               Connection connection)
    {
        AppLogger2.logText(decrypt(""), decrypt(""),
            decrypt(""), decrypt(""));
        int number = -1;
        PageCache cacheRef = null;
        if (!containsName(key))
        {
            if (!isCacheable(name))
            {
                dispatchSql(id, name, decrypt(""),
                    connection);
            }
            return false;
        }
        else number = lookupId(key);
        // Check for valid entry
        try
        {
            if (!isEntryLoaded(id, name, number, connection))
            {
                if (!isCacheable(name))
                {
                    dispatchSql(id, name, decrypt(""), connection);
                }
                return false;
            }
        }
        catch (SQLException ex)
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""), decrypt("").concat(String.valueOf(ex.getMessage())), decrypt(""));
            if (!isCacheable(name))
            {
                dispatchSql(id, name, decrypt(""), connection);
            }
            return false;
        }
        if (!flag)
        {
            cacheRef = (PageCache)definitions.get(new Integer(number));
            if (cacheRef.isRoot(0))
            {
                dispatchSql(id, name, decrypt(""),
                    connection);
                return false;
            }
            if (!hasEnoughArgs(cacheRef, 0, params))
            {
                dispatchSql(id, name, decrypt(""), connection);
                return false;
            }
        }
        return true;
    }

    /**
    * Checks that the specified cache number is defined and its
    * default query needs no arguments.  If the test fails, SQL is
    * sent for the entry.
    * @param id Unique entry number
    * @param name Client name
    * @param number ID of a cache strategy
    * @param connection Connection to database pool
    * @return Whether or not the default query may be run
    */
    private boolean validateEntry(int id, String name, int number, Connection connection)
    {
        AppLogger2.logText(decrypt(""),
            decrypt(""), decrypt(""), decrypt(""));
        PageCache cacheRef = null;
        String[] args = new String[0];
        cacheRef = (PageCache)definitions.get(new Integer(number));
        if (cacheRef == null)
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        if (cacheRef.isRoot(0))
        {
            dispatchSql(id, name, decrypt(""),
                connection);
            return false;
        }
        if (!hasEnoughArgs(cacheRef, 0, args))
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        return true;
    }

    /**
    * Runs the named query of a configured cache.
    * @param id Unique entry number
    * @param name Client name
    * @param type int code linked to specific cache definition
    * @param key Name of the query in the cache definition
    * @param params Array of arguments providing value substitutions
    * @param connection Database connection from pool
    */
    private void runEntryQuery(int id, String name, int type, String key, String[] params, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""),
            decrypt(""), decrypt(""));
        PageCache cacheRef = null;
        int column = -1;
        cacheRef = (PageCache)definitions.get(new Integer(type));
        if (cacheRef == null)
        {
            dispatchSql(id, name, decrypt(""),
                connection);
            return;
        }
        column = cacheRef.getIdByName(key);
        runCachedQuery(id, name, cacheRef, column, params, connection);
        AppLogger2.logExit(decrypt(""),
            decrypt(""), decrypt(""));
    }

    /**
    * Runs the query of the column against the database when its depth
    * is zero, otherwise sends the cached type text.
    * @param id Unique entry number
    * @param name Client name
    * @param cacheRef Cache definition
    * @param column int number of configured column
    * @param params Array of arguments providing value substitutions
    * @param connection Database connection from pool
    */
    private void runCachedQuery(int id, String name, PageCache cacheRef, int column, String[] params, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""),
            decrypt(""), decrypt(""));
        if (cacheRef.getDepth(column) == 0)
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""));
            runQueryBatch(id, name, cacheRef, column, params, connection);
        }
        else
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""),
                decrypt(""),
                decrypt(""));
            cacheRowResult(id, name, cacheRef, column, connection);
        }
        AppLogger2.logExit(decrypt(""),
            decrypt(""), decrypt(""));
    }

    /**
    * Records the column for the entry and sends the type text of the column.
    * @param id Unique entry identifier
    * @param name Client name
    * @param cacheRef PageCache instance
    * @param column int configured option for the query
    * @param connection Connection to database pool
    */
    private void cacheRowResult(int id, String name, PageCache cacheRef, int column, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        String command = cacheRef.getType(column);
        if (entries.containsKey(new Integer(id)))
        {
            updateEntryCounts(id, cacheRef.getCacheId(), column, true);
        }
        else createEntry(id, name, cacheRef.getCacheId(), column);
        executeNamedSql(name, command, connection);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Creates a new QueryHandle for insertion into
    * the entries map.
    * @param id Unique entry number for new key
    * @param name Client name
    * @param kind ID of the cache strategy
    * @param limit Configured column of the cache
    */
    private void createEntry(int id, String name, int kind, int limit)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        QueryHandle cacheEntry = null;
        cacheEntry = new QueryHandle(kind, limit, name, true);
        entries.put(new Integer(id), cacheEntry);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Replaces ampersand wildcards in SQL string with parameter markers
    * for the arguments matching their index, then resolves template markers.
    * @param id Unique entry number
    * @param name Client name
    * @param sql String containing the command definition
    * @param params Parameters to move to wildcard positions in SQL
    * @return String resulting SQL, null if a marker is not closed
    */
    private String buildSql(int id, String name, String sql, String[] params)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        // Resolve any arguments first
        if (countAmpersands(sql) > 0)
        {
            sql = bindParams(sql, params);
        }

        if ((sql.indexOf(decrypt("")) != -1 ||
            sql.indexOf(decrypt("")) != -1 ||
            sql.indexOf(decrypt("")) != -1))
        {
            sql = resolveTemplate(name, sql);
        }

        if (sql.indexOf(decrypt("")) != -1)
        {
            sql = replacePlaceholders(id, sql);
        }

        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return sql;
    }

    /**
    * Counts the ampersands in the string.
    * @param sql String to be examined
    * @return Number of ampersands found
    */
    private int countAmpersands(String sql)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int result = 0;
        for (int k = sql.indexOf('&', 0); k != -1; k = sql.indexOf('&',
            k + 1))
        {
            result++;
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return result;
    }

    /**
    * Replaces each ampersand, or an ampersand in single quotes, with a
    * parameter marker; the arguments of the same index are bound when
    * the SQL is executed.
    * @param sql SQL command string
    * @param params Array of parameters to bind
    * @return String modified SQL
    */
    private String bindParams(String sql, String[] params)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int argPos = 0;
        int start = 0;
        String finalSql = null;
        StringBuffer buffer = new StringBuffer(sql);
        argPos = sql.indexOf('&', start);
        if ((argPos != -1) && (params.length != 0))
        {
            while (argPos != -1)
            {
                int from = argPos;
                int to = argPos + 1;
                if (from > 0 && to < buffer.length() && buffer.charAt(from - 1) == '\'' && buffer.charAt(to) == '\'')
                {
                    from--;
                    to++;
                }
                buffer.replace(from, to, "?");
                finalSql = buffer.toString();
                argPos = finalSql.indexOf('&', from + 1);
            }
        }
        else
        {
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            return sql;
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return finalSql;
    }

    /**
    * Replaces each ampersand with the argument of the same index.
    * Ampersands escaped by a backslash lose the backslash and are kept;
    * ampersands beyond the last argument are kept.
    * @param sql SQL command string
    * @param params Array of parameters to substitute
    * @return String modified SQL
    */
    private String bindParamsEscaped(String sql, String[] params)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int index = 0;
        int argPos = 0;
        int start = 0;
        String finalSql = null;
        StringBuffer buffer = new StringBuffer(sql);
        argPos = sql.indexOf('&', start);
        if ((argPos != -1) && (params.length != 0))
        {
            while (argPos != -1)
            {
                if (argPos != 0 && buffer.charAt(argPos - 1) == '\\')
                {
                    // Delete the backslash and do not process
                    buffer.deleteCharAt(argPos - 1);
                    finalSql = buffer.toString();
                    argPos = finalSql.indexOf('&', argPos);
                }
                else if (index < params.length)
                {
                    String replText = params[index];
                    if (replText == null) replText = decrypt("");
                    buffer.replace(argPos, argPos + 1, replText);
                    finalSql = buffer.toString();
                    argPos = finalSql.indexOf('&', argPos + replText.length());
                    index++;
                }
                else
                {
                    finalSql = buffer.toString();
                    argPos = finalSql.indexOf('&', argPos + 1);
                }
            }
        }
        else
        {
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            return sql;
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return finalSql;
    }

    /**
    * Builds the SQL of the column and executes it.
    * @param id integer used for updating an entry
    * @param name Client name
    * @param cacheRef PageCache instance
    * @param column int number of configured column
    * @param params Parameter values for query
    * @param connection Database connection from pool
    */
    private void runQueryBatch(int id, String name, PageCache cacheRef, int column, String[] params, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        String command = cacheRef.getPath(column);
        String sql = null;
        sql = buildSql(id, name, command, params);
        if (sql != null)
        {
            executeWithSql(id, name, cacheRef, column, sql, params, connection);
        }
        else
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""),
                decrypt(""), decrypt(""));
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Executes the SQL as a query or as an update and records the
    * result for the entry.
    * @param id Unique entry number
    * @param name Client name
    * @param cacheRef Cache definition
    * @param column int type of configured operation
    * @param sql SQL command to execute
    * @param args Arguments bound to the parameter markers of the SQL
    * @param connection Database connection from pool
    */
    private void executeWithSql(int id, String name, PageCache cacheRef, int column, String sql, String[] args, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Object[] cacheData = null;
        ResultSet results = null;
        boolean flag = true;
        boolean remains = false;
        String type = cacheRef.getType(column);
        String query = cacheRef.getSummary(column);
        boolean noType = type.equalsIgnoreCase(decrypt(""));
        Map params = null;

        try
        {
            if (startsWithSelect(sql))
            {
                cacheData = openResultSet(cacheRef.getCacheId(), sql, args);
                if (cacheData != null)
                {
                    results = (ResultSet)cacheData[1];
                    if (!results.next())
                    {
                        closeAndRelease(cacheRef.getCacheId(), (Connection)cacheData[2], (Statement)cacheData[0]);
                        dispatchSql(id, name, decrypt(""), connection);
                        flag = false;
                    }
                    else
                    {
                        params = readRow(id, name, cacheRef,
                                column, results, connection);
                        if (results.isAfterLast())
                        {
                            // Close statement
                            closeAndRelease(cacheRef.getCacheId(), (Connection)cacheData[2], (Statement)cacheData[0]);
                        }
                        else remains = true;
                    }
                }
                else
                {
                    dispatchSql(id, name, decrypt(""), connection);
                    flag = false;
                }
            }
            else
            {
                // Update without loading any result set
                int result = executeUpdateCount(id, cacheRef.getCacheId(), sql, args);
                if (result == -1)
                {
                    if (!noType)
                    {
                        dispatchSql(id, name, decrypt(""), connection);
                    }
                    flag = false;
                }
                else if (result > 0)
                {
                    if (!noType)
                    {
                        String fallback = null;
                        if (startsWithInsert(sql))
                        {
                            fallback = decrypt("");
                        }
                        else if (startsWithUpdate(sql))
                        {
                            fallback = decrypt("");
                        }
                        else if (startsWithDelete(sql))
                        {
                            fallback = decrypt("");
                        }
                        runStatementWithFallback(name, query, type, fallback, connection);
                    }
                }
                else
                {
                    if (!noType)
                    {
                        String fallback = null;
                        if (startsWithInsert(sql))
                        {
                            fallback = decrypt("");
                        }
                        else if (startsWithUpdate(sql))
                        {
                            fallback = decrypt("");
                        }
                        else if (startsWithDelete(sql))
                        {
                            fallback = decrypt("");
                        }
                        dispatchSql(id, name, fallback, connection);
                    }
                    flag = false;
                }
            }
        }
        catch (SQLException ex)
        {
            if (cacheData != null)
            {
                closeAndRelease(cacheRef.getCacheId(), (Connection)cacheData[2], (Statement)cacheData[0]);
            }
            AppLogger2.logText(decrypt(""),
                decrypt(""), ex.getMessage(), decrypt(""));
            if (ex.getMessage().equalsIgnoreCase(decrypt("")))
            {
                if (!noType)
                {
                    dispatchSql(id, name, decrypt(""), connection);
                }
            }
            else
            {
                if (!noType)
                {
                    dispatchSql(id, name, decrypt(""), connection);
                }
            }
            flag = false;
        }
        if (flag)
        {
            if (entries.containsKey(new Integer(id)))
            {
                updateEntryCounts(id, cacheRef.getCacheId(), column, true);
            }
            else createEntry(id, name, cacheRef.getCacheId(), column);
            if (params != null)
            {
                storeEntryMap(id, params);
            }
            if (remains)
            {
                storeStatement(id, cacheData, cacheRef.getCacheId());
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Stores the named values of the current row in the entry.
    * @param id Unique internal number of the entry
    * @param values Map object mapping names to values
    */
    private void storeEntryMap(int id, Map values)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        cacheEntry.setParams(values);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Connects to the database, executes the specified query,
    * and returns the Statement, ResultSet and Connection in an array of
    * three Objects. The connection is given back to the pool when the
    * query fails; otherwise it stays out of the pool until the
    * statement is closed.
    * @param id int ID of cache strategy
    * @param sql String SQL query command
    * @param args Arguments bound to the parameter markers of the query
    * @return Statement, ResultSet and Connection, null if no connection was available
    * @throws SQLException when the query fails
    */
    private Object[] openResultSet(int id, String sql, String[] args) throws SQLException
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Connection connection = null;
        try
        {
            connection = connectionProvider.getConnectionWithTimeout(id, ApplicationManager.getDefaultTimeout());
            if (connection == null)
            {
                AppLogger2.logText(decrypt(""),
                    decrypt(""), decrypt(""),
                    decrypt(""));
                AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
                return null;
            }
            PreparedStatement statement =
                connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                                           ResultSet.CONCUR_READ_ONLY);
            bindArgs(statement, args);
            ResultSet results = statement.executeQuery();
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            return new Object[]{ statement, results, connection };
        }
        catch (SQLException ex)
        {
            connectionProvider.releaseConnection(id, connection);
            throw ex;
        }
    }

    /**
    * Binds the arguments to the parameter markers of the statement.
    * @param statement Prepared statement
    * @param args Arguments of the same index as the markers
    */
    private void bindArgs(PreparedStatement statement, String[] args) throws SQLException
    {
        int count = statement.getParameterMetaData().getParameterCount();
        for (int i = 0; i < count && i < args.length; i++)
        {
            statement.setString(i + 1, args[i]);
        }
    }

    /**
    * Reads the current row, sends it and collects the named
    * columns into a Map.
    * @param id Unique entry number
    * @param name Client name
    * @param cache Cache definition
    * @param column int option of the cached query
    * @param results Result set positioned on the row
    * @param connection Connection to database pool
    * @return Map Set of data values keyed by field name, null if
    * the column has no named fields
    */
    private Map readRow(int id, String name, PageCache cache, int column, ResultSet results, Connection connection) throws SQLException
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int pos = 0;
        Map params = null;

        PageIndex index = cache.getOptions(column);
        int total = results.getMetaData().getColumnCount();
        int actual = total;
        if (index != null)
        {
            actual -= index.getCount();
        }
        String[] vals = new String[actual];
        String clause = null;

        String command = cache.getType(column);
        String query   = cache.getSummary(column);

        if (index != null)
        {
            params = new HashMap();
        }

        for (int i = 1; i <= total; i++)
        {
            String entry = results.getString(i);
            if (index != null && index.containsId(i))
            {
                params.put(index.getName(i), entry);
                if (index.lacksId(i))
                {
                    vals[pos] = entry;
                    pos++;
                }
            }
            else
            {
                vals[pos] = entry;
                pos++;
            }
        }
        if (results.next())
        {
            clause =
                bindParamsEscaped(query, vals) + " ";
            executeBatch(name, new String[]{ clause, command, decrypt("") }, connection);
        }
        else
        {
            clause =
                bindParamsEscaped(query, vals) + " ";
            executeBatch(name, new String[]{ clause, command }, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return params;
    }

    /**
    * Stores the Statement and ResultSet so that further rows can be
    * read later.
    * @param id Unique key identifying a cache entry in the map
    * @param cacheData Statement, ResultSet and Connection of the query
    * @param poolId ID of the pool the connection is given back to
    */
    private void storeStatement(int id, Object[] cacheData, int poolId)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        cacheEntry.setResults((Statement)cacheData[0], (ResultSet)cacheData[1], (Connection)cacheData[2], poolId);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Resets the strategy, column and active flag of the entry.
     * @param id Unique key of entry
     * @param cacheKey Data cache type
     * @param cacheOption Column of the cache being called
     * @param bool Whether the entry is active
     */
    private void updateEntryCounts(int id, int cacheKey, int cacheOption, boolean bool)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        cacheEntry.reset(cacheKey, cacheOption, bool);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    private boolean startsWithSelect(String s)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        s = s.trim()
                .substring(0, 6)
                .toLowerCase();
        boolean returnValue = s.equals(decrypt(""));
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return returnValue;
    }

    private boolean startsWithInsert(String s)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        s = s.trim()
                .substring(0, 6)
                .toLowerCase();
        boolean returnValue = s.equals(decrypt(""));
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return returnValue;
    }

    private boolean startsWithUpdate(String s)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        s = s.trim()
                .substring(0, 6)
                .toLowerCase();
        boolean returnValue = s.equals(decrypt(""));
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return returnValue;
    }

    private boolean startsWithDelete(String s)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        s = s.trim()
                .substring(0, 6)
                .toLowerCase();
        boolean returnValue = s.equals(decrypt(""));
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return returnValue;
    }

    /** Executes an update in its own transaction; it is rolled back
    * for entries in the error code range.
    * @param id Unique entry number
    * @param cacheId ID of the cache strategy whose connections are used
    * @param sql SQL instruction to be executed
    * @param args Arguments bound to the parameter markers of the SQL
    * @return Rows affected by the update, -1 if no connection was available
    */
    private int executeUpdateCount(int id, int cacheId, String sql, String[] args) throws SQLException
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int number = -1;
        Connection connection = null;
        PreparedStatement statement = null;
        try
        {
            connection = connectionProvider.getConnectionWithTimeout(cacheId, ApplicationManager.getDefaultTimeout());
            if (connection != null)
            {
                statement = connection.prepareStatement(sql);
                bindArgs(statement, args);
                connection.setAutoCommit(false);
                number = statement.executeUpdate();
                if (isErrorCode(id))
                {
                    connection.rollback();
                }
                else connection.commit();
                AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
                return number;
            }
            AppLogger2.logText(decrypt(""),
                decrypt(""), decrypt(""),
                decrypt(""));
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            return -1;
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.setAutoCommit(true);
                }
                catch (SQLException ex)
                {
                    AppLogger2.logText(decrypt(""),
                        decrypt(""), decrypt("").concat(String.valueOf(ex)), decrypt(""));
                }
            }
            closeAndRelease(cacheId, connection, statement);
        }
    }

    /**
    * Sends the summary text with the type, or the fallback text with
    * the type when there is no summary.
    * @param name Client name
    * @param sql Summary text of the column
    * @param clause Type text of the column
    * @param command Fallback text
    * @param connection Database connection from connection pool
    */
    private void runStatementWithFallback(String name, String sql, String clause, String command, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        if (sql != null && !sql.equals(""))
        {
            executeBatch(name, new String[]{ sql + " ", clause }, connection);
        }
        else
        {
            executeBatch(name, new String[]{ command, clause }, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
    * Checks the cache key and the named query before running it.
    * @param id Unique entry number
    * @param name Client name
    * @param key1 Name of the cache strategy
    * @param key2 Name of the query in the cache definition
    * @param params Arguments to be validated for query operation
    * @param connection Database connection object from pool
    */
    private boolean dispatchByKeys(int id, String name, String key1, String key2, String[] params, Connection connection)
    {
        AppLogger2.logText(decrypt(""), decrypt(""), decrypt(""), decrypt(""));
        int number = -1;
        number = lookupId(key1);
        if (number == -1)
        {
            if (!isCacheable(name))
            {
                dispatchSql(id, name, decrypt(""),
                    connection);
            }
            return false;
        }
        if (!validateArgs(id, name, key1, params, true, connection))
        {
            return false;
        }
        if (!checkEntryArgs(id, name, number, key2, params, connection))
        {
            return false;
        }
        return true;
    }

    /**
    * Checks the named query of a cache and its required argument count
    * to determine if it has sufficient arguments to run.
    * @param id Unique entry number
    * @param name Client name
    * @param type int unique reference ID for a caching strategy
    * @param key Name of the query in the cache definition
    * @param params Argument Strings for the query
    * @param connection Database connection
    * @return Whether the query should continue
    */
    private boolean checkEntryArgs(int id, String name, int type, String key, String[] params, Connection connection)
    {
        AppLogger2.logText(decrypt(""), decrypt(""), decrypt(""), decrypt(""));
        int number = -1;
        PageCache cache = (PageCache)definitions.get(new Integer(type));
        if (cache == null)
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        if (!cache.hasName(key))
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        else number = cache.getIdByName(key);
        if (cache.isRoot(number))
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        if (!hasEnoughArgs(cache, number, params))
        {
            dispatchSql(id, name, decrypt(""), connection);
            return false;
        }
        return true;
    }

    /** Compares the number of arguments to the ampersands in the
    * query of the column.  Columns with a depth are always accepted.
    * @param cache PageCache object
    * @param column Column of the cache
    * @param params List of arguments from the client program
    * @return Whether or not there are enough arguments
    */
    private boolean hasEnoughArgs(PageCache cache, int column, String[] params)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        String command = null;
        int needed = 0;
        if (cache.getDepth(column) != 0)
        {
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            return true;
        }
        command = cache.getPath(column);
        needed = countAmpersands(command);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        if (needed > params.length) return false;
        else return true;
    }

    /**
     * Performs Map lookup of name value to find
     * integer ID
     * @param key Value used to identify a configured strategy
     * @return id Found type ID, or -1 if missing
     */
    private int lookupId(String key)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Integer number = (Integer) idByName.get(key);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        if (number != null)
        {
            return number.intValue();
        }
        return -1;
    }

    /**
    * Determines whether the entry may use the cache strategy.
    * @param id Unique entry number
    * @param name Client name
    * @param key ID of the cache strategy
    * @param connection Database connection from pool
    * @return Whether or not the strategy may be used
    */
    private boolean isEntryLoaded(int id, String name, int key, Connection connection) throws SQLException
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        PageCache cacheRef = null;
        if (isErrorCode(id))
        {
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            return true;
        }
        cacheRef = (PageCache)definitions.get(new Integer(key));
        if (isCacheable(name))
        {
            return cacheRef.isActive();
        }
        return hasRows(id, key, connection) || ApplicationManager.isUnlimited()
            && cacheRef.isActive();
    }

    /**
     * Runs a query built from <i>id</i> and <i>key</i>
     * to determine whether there are matching rows.
     * @param id Unique internal entry ID
     * @param key Cache type number for the entry's structure
     * @param connection Database connection from pool
     * @return Whether at least one matching row was found
     * @throws SQLException when the statement cannot be executed
     */
    private boolean hasRows(int id, int key, Connection connection)
        throws SQLException
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Statement statement = null;
        ResultSet results = null;
        String query = new StringBuffer(decrypt(""))
                                       .append(id)
                                       .append(decrypt("")).append(key).toString();
        try
        {
            statement = connection.createStatement();
            results = statement.executeQuery(query);
            AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
            return results.next();
        }
        finally
        {
            closeStatement(statement);
        }
    }

    /**
     * Returns whether there is an existing mapping
     * from the given value to a strategy ID.
     * @param value String name of the strategy
     * @return Whether there is an existing mapping
     */
    private boolean containsName(String value)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return idByName.containsKey(value);
    }

    /**
     * Replaces the template markers with the client name and the
     * two IDs registered for it.
     * @param registryKey Client name
     * @param sql SQL containing the markers
     * @return String SQL with resolved markers
     */
    private String resolveTemplate(String registryKey, String sql)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        String targetId = null;
        String messageId = null;
        if (isSpecialName(registryKey))
        {
            targetId = decrypt("");
            messageId = decrypt("");
        }
        else if (isCacheable(registryKey))
        {
            targetId = decrypt("");
            messageId = decrypt("");
        }
        else
        {
            ArrayList values = registry.getIdList(registryKey);
            targetId = ((String)values.get(1));
            messageId = ((String)values.get(2));
        }
        String result = TextUtils.replace(TextUtils.replace(TextUtils.replace(sql,
                                    decrypt(""), registryKey),
                                    decrypt(""), targetId),
                                    decrypt(""), messageId);
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return result;
    }

    /**
    * Replaces field markers with the values stored for the entry,
    * looked up by the lower-case field name.
    * @param id Unique entry number
    * @param sql String to be processed
    * @return String processed SQL, null when a marker is not closed
    */
    private String replacePlaceholders(int id, String sql)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        int opening = -1;
        int closing = -1;
        String name = null;
        Map defaults = getEntryMap(id);
        opening = sql.indexOf(decrypt(""));
        while (opening != -1)
        {
            closing = sql.indexOf(decrypt(""), opening + 3);
            if (closing == -1) return null;
            name = (String)defaults.get(sql.substring(opening + 3, closing).toLowerCase());
            sql = TextUtils.replace(sql, sql.substring(opening, closing + 3), name);
            opening = sql.indexOf(decrypt(""));
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return sql;
    }

    /**
     * Pulls the QueryHandle for this entry and returns
     * the Map object that holds its values.
     * @param id Unique key for entry in global cache
     * @return params Map of values for SQL substitution
     */
    private Map getEntryMap(int id)
    {
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        return cacheEntry.getParams();
    }

    /**
     * Removes the specified entry from the global
     * entries map and closes its statement.
     * @param id Unique entry ID as keyed in the global map
     */
    public void removeEntry(int id)
    {
        QueryHandle removed = (QueryHandle)entries.remove(new Integer(id));
        if (removed != null)
        {
            removed.closeStatement();
        }
    }

    /**
     * Sends SQL text for the given client name: executed on the
     * connection for special names, otherwise sent as a message.
     * @param name Client name
     * @param sql SQL text
     * @param connection Connection from pool, may be null
     */
    public void executeNamedSql(String name, String sql, Connection
        connection)
    {
        AppLogger2.logEntry(decrypt(""),
            decrypt(""), decrypt(""));
        if (isSpecialName(name))
        {
            if (connection != null)
            {
                executeSqlWithRetry(name, sql, connection);
            }
            else
            {
                AppLogger2.logText(decrypt(""),
                    decrypt(""), new StringBuffer(decrypt("")).append(sql).append(decrypt("")).toString(), decrypt(""));
            }
        }
        else
        {
            try
            {
                if (sink == null)
                {
                    throw new ConnectException(decrypt(""));
                }
                sink.write(Message.create(name, sql));
                AppLogger2.logText(decrypt(""), decrypt(""),
                    decrypt("").concat(String.valueOf(sql)), decrypt(""));
            }
            catch (ConnectException ex)
            {
                AppLogger2.logText(decrypt(""),
                    decrypt(""), decrypt("")
                    .concat(String.valueOf(ex.getMessage())), decrypt(""));
            }
            catch (InvalidArgumentException ex)
            {
                AppLogger2.logText(decrypt(""),
                    decrypt(""), decrypt("")
                    .concat(String.valueOf(ex.getMessage())), decrypt(""));
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Sends the joined SQL texts.  For special names the work is
     * committed before returning.
     * @param name Client name
     * @param sqlArgs Array of SQL texts
     * @param connection Connection from pool
     */
    private void executeBatch(String name, String[] sqlArgs, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        List sqlGroup = TextUtils.joinWrapped(sqlArgs);
        try
        {
            if (isSpecialName(name))
            {
                connection.setAutoCommit(false);
            }
            executeList(name, sqlGroup, connection);
            if (isSpecialName(name))
            {
                connection.commit();
                connection.setAutoCommit(true);
            }
        }
        catch (SQLException ex)
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""), decrypt(""),
                decrypt(""));
            if (isSpecialName(name))
            {
                try
                {
                    connection.rollback();
                    connection.setAutoCommit(true);
                }
                catch (SQLException e)
                {
                    AppLogger2.logText(decrypt(""),
                        decrypt(""), decrypt(""),
                        decrypt(""));
                }
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Sends each SQL text of the list.
     * @param name Client name
     * @param sqlGroup SQL texts
     * @param connection Connection from pool
     */
    private void executeList(String name, List sqlGroup,
        Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Iterator iterator = sqlGroup.iterator();
        while (iterator.hasNext())
        {
            executeNamedSql(name, (String)iterator.next(), connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Writes the SQL text with the key of the special name using a
     * statement chosen by database type; on failure a second
     * statement is tried.
     * @param name Special client name
     * @param sql SQL text
     * @param connection Connection from pool
     */
    private void executeSqlWithRetry(String name, String sql, Connection connection)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Statement statement = null;
        String insert = decrypt("");
        String update = decrypt("");
        String select = null;
        String type = listener.getKey(name);
        try
        {
            statement = connection.createStatement();
            sql = TextUtils.replace(sql, "", decrypt(""));

            if (databaseType.equalsIgnoreCase(decrypt("")))
            {
                select = insert;
            }
            else if (databaseType.equalsIgnoreCase(decrypt("")) ||
                databaseType.equalsIgnoreCase(decrypt("")))
            {
                select = update;
            }
            AppLogger2.logText(decrypt(""), decrypt(""),
                decrypt("").concat(String.valueOf(sql)), decrypt(""));

            try
            {
                if (select != null)
                {
                    statement.executeUpdate(new StringBuffer(String.valueOf(select)).append(sql).append(decrypt("")).append(type).append(decrypt("")).toString());
                }
                else
                {
                    AppLogger2.logText(decrypt(""),
                        decrypt(""),
                        decrypt(""),
                        decrypt(""));
                }
            }
            catch (SQLException first)
            {
                try
                {
                    statement.executeUpdate(new StringBuffer(String.valueOf(select)).append(decrypt("")).append(decrypt("")).append(type).append(decrypt("")).toString());
                }
                catch (SQLException second) {}
                AppLogger2.logText(decrypt(""),
                    decrypt(""), decrypt("").concat(String.valueOf(first.getMessage())), decrypt(""));
            }
        }
        catch (SQLException ex)
        {
            AppLogger2.logText(decrypt(""),
                decrypt(""), decrypt("").concat(String.valueOf(ex.getMessage())), decrypt(""));
        }
        finally
        {
            closeStatement(statement);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Evicts every entry whose strategy ID is in the given list
     * or is no longer defined.
     * @param entryOffsets List of Integer strategy IDs
     */
    public void pruneEntries(List entryOffsets)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Integer entryKey;
        Set idList = entries.keySet();
        synchronized (entries)
        {
            Iterator iterator = idList.iterator();
            while (iterator.hasNext())
            {
                int next = (Integer)iterator.next();
                entryKey = new Integer(getEntryKind(next));
                if (!entryOffsets.contains(entryKey) && definitions.containsKey(entryKey))
                {
                    continue;
                }
                evictEntry(next, iterator);
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    public void expireEntries()
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        Set idList = entries.keySet();
        synchronized (entries)
        {
            Iterator iterator = idList.iterator();
            while (iterator.hasNext())
            {
                int next = (Integer)iterator.next();
                PageCache definition = getEntryDefinition(next);
                // Evict cacheable entries whose definition is not loaded or not active
                if (isCacheable(getEntryName(next)) &&
                    (definition == null || !definition.isActive()))
                {
                    evictEntry(next, iterator);
                }
            }
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Removes the cache entry, releases its name and optionally
     * invalidates it at its client.
     * @param next Unique key of entry associated with object in Map
     * @param iterator Current Iterator object
     */
    private void evictEntry(int next, Iterator iterator)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        ((QueryHandle)entries.get(new Integer(next))).closeStatement();
        String name = getEntryName(next);
        touchEntry(next);
        iterator.remove();
        if (isSpecialName(name))
        {
            listener.removeKey(name);
        }
        else if (isCacheable(name))
        {
            registry.release(next);
        }
        if (name != null && invalidateOnEvict)
        {
            executeNamedSql(name, decrypt(""), null);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Returns the client name of the entry.
     * @param id Unique identifier for a cached action
     * @return name Client name, null if there is no entry
     */
    public String getEntryName(int id)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        String value = null;
        QueryHandle cacheEntry = (QueryHandle)entries.get(new Integer(id));
        if (cacheEntry != null)
        {
            value = cacheEntry.getName();
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
        return value;
    }

    /**
    * Getter method for the private registry object.
    * @return IdMap Registry of entry numbers and client names
    */
    public IdMap getRegistry()
    {
        return registry;
    }

    /**
     * Frees up database resources for subsequent reuse.
     * @param id ID of the cache strategy whose pool gets the connection back
     * @param connection Database connection, may be null
     * @param statement SQL statement to close if not null
     */
    private void closeAndRelease(int id, Connection connection, Statement statement)
    {
        AppLogger2.logEntry(decrypt(""), decrypt(""), decrypt(""));
        closeStatement(statement);
        if (connection != null)
        {
            connectionProvider.releaseConnection(id, connection);
        }
        AppLogger2.logExit(decrypt(""), decrypt(""), decrypt(""));
    }

    /**
     * Closes the given statement, if not null, and logs
     * an error resulting from the action.
     * @param statement Statement to be closed
     */
    private void closeStatement(Statement statement)
    {
        if (statement != null)
        {
            try
            {
                statement.close();
            }
            catch (SQLException ex)
            {
                AppLogger2.logText(decrypt(""),
                    decrypt(""), decrypt("")
                    .concat(String.valueOf(ex.getMessage())), decrypt(""));
            }
        }
    }

    /**
     * Sets the poller holding the keys of special entries.
     * @param listener QueuePoller to use
     */
    public void setListener(QueuePoller listener)
    {
        this.listener = listener;
    }

    /**
     * Retrieves the poller holding the keys of special entries.
     * @return listener Object passed to setListener
     * @see #setListener
     */
    public QueuePoller getListener()
    {
        return listener;
    }

    /**
     * Determines whether the given client name is a special
     * three-character name.
     * @param name String client name
     * @return Whether the name is special
     */
    protected boolean isSpecialName(String name)
    {
        return name.length() == 3 && name.startsWith("");
    }

    /**
     * Checks whether the ID lies in the range -999 to -900.
     * @param id Entry number
     * @return Whether the ID is in the range
     */
    protected boolean isErrorCode(int id)
    {
        return id <= -QueuePoller.MIN_ID && id >= -QueuePoller.MAX_ID;
    }

    /** Decodes an obfuscated string constant */
    private static String decrypt(String value)
    {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
