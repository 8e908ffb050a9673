package com.fenriza.xsonicdatanow.appman;

import com.fenriza.logging.AppLogger;
import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.LogMessage;
import com.fenriza.pool.ConnectionPool;
import com.fenriza.pool.PoolException;
import com.fenriza.pool.PoolFailureException;
import com.fenriza.pool.PoolLookupException;
import com.fenriza.pool.PoolManager;
import com.fenriza.crypto.Channel;
import com.fenriza.crypto.ConnectException;
import com.fenriza.crypto.NotConnectedException;
import com.fenriza.serial.Session;
import com.fenriza.xsonicdatanow.cache.EmptyResultException;
import com.fenriza.xsonicdatanow.cache.PageCache;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import jwinregistry.jWinregistry;

import unnamed.TokenQueue;

public class ApplicationManager {
	private static Object lock = new Object();
	
	public static int mode;
	public static int controlFlag;
	
	private static String machineCode = null;
	
	private static Map configRows = new HashMap();
	private static Map sessionsById = new HashMap();
	private static Map idsByName = new HashMap();
	private static Map settingsByKey = new HashMap();
	private static Map entryCache = new HashMap();
	
	private static Channel service = null;
	
	private static ThreadPool controller = null;
	
	private static StatusPoller poller = null;
	private static QueuePoller watcher = null;
	private static RecordSyncThread listener = null;
	
	private static PoolManager pool = null;
	
	private static final int DEFAULT_POOL_ID = 0;
	
	private static AppConfig settings = null;
	
	private static jWinregistry registry = null;
	
	private static CleanupTask cleanupTask = null;
	private static Timer timer = new Timer();
	
	private static final String literalS = decodeLiteral("");
	private static final String literalT = decodeLiteral("");
	private static final String literalU = decodeLiteral("");
	private static final String literalV = decodeLiteral("");
	private static final String literalW = decodeLiteral("");
	private static final String literalX = decodeLiteral("");
	private static final String literalY = decodeLiteral("");
	public static final String literalZ = decodeLiteral("");
	
	static {
		AppLogger2.init();
		AppLogger.startDefault();
		
		AppLogger2.logEntry(literalS, literalT, literalU);
		try {
			if (!TokenQueue.isValid())
			{
				AppLogger.logText(literalV);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				System.exit(1);
			}
		} catch (Throwable t) {
			AppLogger.logText(literalW);
			System.exit(1);
		}
		
		String temp = null;
		try {
			AppLogger.logText(literalX);
			new ApplicationManager();
			settings = new AppConfig();
			temp = settings.getServerUrl();
			if (temp == null || temp.equals(""))
			{
				AppLogger.logText(literalY);
				AppLogger2.logText(literalZ, "", "", "");
				System.exit(1);
			}
			if ( !temp.equalsIgnoreCase("") )
			{
				AppLogger.logText(literalY);
				AppLogger2.logText(literalZ, "", "", "");
				System.exit(1);
			}
			try {
				registry = new jWinregistry();
			} catch (Throwable t) {
				AppLogger.logText(literalY);
				AppLogger2.logText(literalZ, "", decodeLiteral("") +
						t.getMessage(), "");
				System.exit(1);
			}
			machineCode = readMachineCode();
			pool = new PoolManager(settings.getPollInterval(), settings.getMaxConnections());
			initRegistryConfig();
			openSessions();
			initEntries();
			loadSettingsMap();
			
			if ( temp.equalsIgnoreCase(""))
				service = new Session();
			service.setLimit(settings.getMaxRetries());
			service.connect();
			AppLogger2.logExit(literalS, literalT, "");
		} catch (NotConnectedException ex) {
			AppLogger.logText(literalY);
			AppLogger2.logText(literalZ, "", new StringBuffer(decodeLiteral("")).append(ex.getMessage()).append(decodeLiteral("")).toString(), "");
		} catch (ConnectException ex) {
			AppLogger.logText(literalY);
			AppLogger2.logText(literalZ, "", new StringBuffer(decodeLiteral("")).append(ex.getMessage()).append(decodeLiteral("")).toString(), "");
		} catch (Exception ex) {
			AppLogger.logText(new StringBuffer().append(ex).append(decodeLiteral("")).toString());
			AppLogger2.logText(literalZ, "", new StringBuffer().append(ex).append(decodeLiteral("")).toString(), "");
			
			if (pool != null)
				pool.closeAllPools();

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			System.exit(1);
		}
	}
	
	/**
	 * Initializes the ThreadPool and StatusPoller instances.
	 * StatusPoller is only started if the running flag is set.
	 * @param args - not used.
	 */
	public static void main(String[] args) {
		AppLogger2.logEntry(literalS, literalT, "");
		//
		//create thread pool
		//
		controller = new ThreadPool(computeWorkers());
		
		//
		//deploy poller for running flag
		//
		if ( settings.getRunning() )
		{
			try {
				poller = new StatusPoller(literalZ);
				poller.createTable();
				poller.start();
			} catch (AppManagerConfigException ex) {
				AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(ex.getMessage()).toString(), "");
				settings.setRunning(false);
				AppLogger.logText(literalV);
				AppLogger2.logText(literalS, literalT, literalU, "");
				if (sessionsById.size() == 0)
				{
					AppLogger.logText(literalV);
					AppLogger2.logText(literalS, literalT, literalU, "");
					shutdownAll();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					System.exit(2);
				}	
			}
		}
		
		//
		//deploy poller for cache queue
		//
		if ( settings.getCacheEnabled() )
		{
			watcher = new QueuePoller(literalZ, controller.getWorker());
		}
		
		//
		//deploy record sync thread
		//
		if ( settings.getPrefetchEnabled() )
		{
			try {
				listener = new RecordSyncThread(settings, literalZ);
				listener.initialize();
				listener.start();
			} catch (NotConnectedException ex) {
				AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(ex).toString(), "");
				AppLogger.logText(literalV);
			} catch (PoolException ex) {
				AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(ex).toString(), "");
				AppLogger.logText(literalV);
			} catch (SQLException ex) {
				AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(ex).toString(), "");
				AppLogger.logText(literalV);
			}
		}
		
		//
		//run cleanup task every 24 hours starting after 24 hours
		//
		cleanupTask = new CleanupTask();
		timer.schedule(cleanupTask, 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);
		
		AppLogger.logText(literalV);
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Returns the number of worker threads used by ThreadPool instance.
	 * @return ThreadPool queue size
	 */
	private static int computeWorkers() {
		int max = settings.getMaxThreads();
		switch (max) {
		case 1:
		case 2:
			return max;
		case 3:
			return 2;
		}
		return max / 2;
	}
	
	private static int defaultWorkers() {
		return computeWorkers();
	}
	
	private static int maxWorkers() {
		return computeWorkers() + 3;
	}

	/**
	 * Loads the configuration rows and opens a session for each of them.
	 * @throws PoolException
	 * @throws AppManagerException
	 * @throws SQLException
	 */
	private static void openSessions() throws PoolException, AppManagerException,
			SQLException {
		int result = 0;
		AppLogger2.logEntry(literalS, literalT, "");

		AppLogger.logText(literalV);
		Connection reader = null;
		try {
			reader = pool.getConnectionWithTimeout(DEFAULT_POOL_ID, settings.getDefaultTimeout());
			if (reader == null)
				throw new PoolException(literalW);
			
			result = queryCount(reader);
			if (result == 0 && settings.getRunning() == false)
				throw new AppManagerException(literalV);
			loadRows(reader);
			
			for (Iterator i = configRows.keySet().iterator(); i.hasNext();)
			{
				Integer key = (Integer)i.next();
				int id = key;
				String [] values = (String [])configRows.get(key);
				boolean success = registerSession(id, values, reader);
				if (success)
					idsByName.put(values[1], key);
			}
			
			if (result > 0 && sessionsById.size() == 0)
				throw new AppManagerException(literalV);
		} finally {
			if (reader != null)
				pool.releaseConnection(DEFAULT_POOL_ID, reader);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Reloads the configuration rows, reopens the session for each
	 * row ID passed to method and opens sessions for new rows. These
	 * changes are then applied to the global Maps used for managing sessions.
	 * @param ids - list of Integers
	 * @throws PoolException
	 * @throws AppManagerException
	 * @throws SQLException
	 */
	private static void reloadEntries(List ids) throws PoolException, AppManagerException,
			SQLException {
		int result = 0;
		AppLogger2.logEntry(literalS, literalT, "");

		AppLogger.logText(literalV);
		Connection reader = null;
		try {
			reader = pool.getConnectionWithTimeout(DEFAULT_POOL_ID, settings.getDefaultTimeout());
			if (reader == null)
				throw new PoolException(literalW);
			
			result = queryCount(reader);
			loadRows(reader);
			
			for (Iterator i = configRows.keySet().iterator(); i.hasNext();)
			{
				Integer key = (Integer)i.next();
				int id = key;
				String [] values = (String [])configRows.get(key);
				
				if (ids.contains(key))
				{
					sessionsById.remove(key);
					registerSession(id, values, reader);
				} else {
					if ( !sessionsById.containsKey(key) )		//new entries
						registerSession(id, values, reader);
				}
			}
			//remove deleted entries
			pruneSessions();
			//if no session could be opened and one should have succeeded, throw exception
			if (result > 0 && sessionsById.size() == 0)
				throw new AppManagerException(literalV);
			rebuildNameIndex();
		} finally {
			if (reader != null)
				pool.releaseConnection(DEFAULT_POOL_ID, reader);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Returns the number of configuration entries.
	 * @param reader - database connection
	 * @return database entry count
	 * @throws SQLException
	 */
	private static int queryCount(Connection reader) throws SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		Statement stmt = null;
		try {
			stmt = reader.createStatement();
			String query = literalY;
			ResultSet rs = stmt.executeQuery(query);
			rs.next();
			int rowCount = rs.getInt(1);
			AppLogger2.logText(literalS, literalT, new StringBuffer().append(rowCount).append(decodeLiteral("")).toString(), "");
			AppLogger2.logExit(literalS, literalT, "");
			return rowCount;
		} finally {
			closeStatement(stmt);
		}
	}
	
	/**
	 * Queries the database for all configuration entries and
	 * maps the result rows to their row id.
	 * @param reader - database connection
	 * @throws SQLException
	 */
	private static void loadRows(Connection reader) throws SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		Statement stmt = null;
		ResultSet rs = null;
		Integer key = null;
		String name = null, user = null;
		String query = literalZ;
		try {
			stmt = reader.createStatement();
			rs = stmt.executeQuery(query);
			//reinitialize configRows map
			configRows.clear();
	 		while ( rs.next() )
				{
					key = new Integer(rs.getInt(decodeLiteral("")));
					name = rs.getString(decodeLiteral(""));
					user = rs.getString(decodeLiteral(""));
					String [] temp = new String[2];
					temp[0] = name;
					temp[1] = user;
					configRows.put(key, temp);
				}
		} finally {
			closeStatement(stmt);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Reloads the configuration rows and rebuilds the name index
	 * while the workers are paused.
	 * @throws InterruptedException
	 */
	public static void reloadConfig() throws InterruptedException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		AppLogger.logText(literalV);
		Connection reader = null;
		pauseAndWait();
		try {
			reader = pool.getConnectionWithTimeout(DEFAULT_POOL_ID, settings.getDefaultTimeout());
			if (reader == null)
				throw new PoolException(literalW);
			loadRows(reader);
			rebuildNameIndex();
		} catch (Exception ex) {
			AppLogger.logText(literalV);
			AppLogger2.logText(literalS, literalT, new StringBuffer(decodeLiteral("")).append(ex.getMessage()).append(decodeLiteral("")).toString(), "");
			shutdownAll();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			System.exit(2);
		} finally {
			if (reader != null)
				pool.releaseConnection(DEFAULT_POOL_ID, reader);
		}
		resumeAll();
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Rebuilds the idsByName map from global sessionsById map.
	 */
	private static void rebuildNameIndex() {
		AppLogger2.logEntry(literalS, literalT, "");
		
		String[] values = null;
		idsByName.clear();
		for (Iterator i = sessionsById.keySet().iterator(); i.hasNext();)
		{
			Integer key = (Integer)i.next();
			values = (String [])configRows.get(key);
			if (values != null)
				idsByName.put(values[1], key);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Retrieves the row IDs returned by the pending query and
	 * then runs the clearing update.
	 * @return List of Integers
	 * @throws PoolException
	 * @throws SQLException
	 */
	private static List fetchAndClearPending() throws PoolException, SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		List updated = new ArrayList();
		Connection reader = null;
		Statement stmt = null;
		Integer temp = null;
		String query = literalZ;
		String queryX = literalV;
		try {
			reader = pool.getConnectionWithTimeout(DEFAULT_POOL_ID, settings.getDefaultTimeout());
			if (reader == null)
				throw new PoolException(literalW);
			
			stmt = reader.createStatement();
			ResultSet rs = stmt.executeQuery(query);
			while ( rs.next() )
				updated.add(new Integer(rs.getInt(1)));
			
			stmt.executeUpdate(queryX);
			AppLogger2.logExit(literalS, literalT, "");
			return updated;
		} finally {
			releaseResources(DEFAULT_POOL_ID, reader, stmt);	
		}
	}
	
	/**
	 * Opens JDBC session for single table entry.
	 * @param id - row id for entry to reload
	 * @param fields - a 2x1 array holding the entry's name and user id
	 * @param reader - database connection
	 * @return true for successful open, false if open fails
	 */
	private static boolean registerSession(int id, String[] fields, Connection reader) {
		AppLogger2.logEntry(literalS, literalT, "");
		
		boolean success = false;
		AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(id).append(decodeLiteral("")).append(fields[0]).append(decodeLiteral("")).append(fields[1]).toString(), "");
		try {
			PageCache selected = new PageCache(id, reader);
			sessionsById.put(new Integer(id), selected);
			success = true;
		} catch (SQLException e) {
			AppLogger.logText(new StringBuffer().append(decodeLiteral("")).append(fields[0]).append(decodeLiteral("")).toString());
			AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(fields[0]).append(decodeLiteral("")).append(e.getMessage()).toString(), "");
		} catch (EmptyResultException ex) {
			AppLogger.logText(new StringBuffer().append(decodeLiteral("")).append(fields[0]).append(decodeLiteral("")).toString());
			AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(fields[0]).append(decodeLiteral("")).append(ex.getMessage()).toString(), "");
		}
		
		AppLogger2.logExit(literalS, literalT, "");
		return success;
	}
	
	/**
	 * Closes JDBC session for all row IDs no longer in use.
	 */
	private static void pruneSessions() {
		AppLogger2.logEntry(literalS, literalT, "");
		
		boolean check = false;
		for (Iterator i = sessionsById.keySet().iterator(); i.hasNext();)
		{
			Integer key = (Integer)i.next();
			check = configRows.containsKey(key);
			if (!check)		//row no longer exists, remove its session
				i.remove();
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Removes the pools of all non-default ids that no longer
	 * have a session.
	 */
	private static void reloadMissing() {
		AppLogger2.logEntry(literalS, literalT, "");
		
		List missing = new ArrayList();
		for (Iterator i = pool.poolIds().iterator(); i.hasNext();)
		{
			int id = ((Integer)i.next()).intValue();
			if (id != 0 && !sessionsById.containsKey(new Integer(id)))
				missing.add(new Integer(id));
		}
		evictIds(missing);
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Reads the source settings from the registry and
	 * creates the default ConnectionPool with id of 0.
	 * @throws PoolFailureException
	 */
	private static void initRegistryConfig() throws PoolFailureException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		try {
			LogMessage info = loadSourceConfig();
			
			pool.createPool(DEFAULT_POOL_ID, info.toLowerKey(), maxWorkers(), settings.getMinInterval(), settings.getMaxInterval());
		} catch (Exception ex) {
			throw new PoolFailureException(ex.getMessage());
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Opens the source setting from registry and returns
	 * the correct LogMessage for default ConnectionPool to use.
	 * @return LogMessage containing database resource
	 * @throws AppManagerStateException register state not supported
	 */
	private static LogMessage loadSourceConfig() throws AppManagerStateException {
		String temp = registry.GetLocalMachineStringValue(decodeLiteral(""), decodeLiteral(""), decodeLiteral(""), 250.0);
		if (temp.equals(decodeLiteral("")))
			return loadLocalConfig();
		if (temp.equalsIgnoreCase(decodeLiteral("")))
			return loadFullConfig();
		return loadLocalConfig();
	}
	
	/**
	 * Loads corresponding registry entries for obtaining database
	 * connection for a local connection instance.
	 * @return LogMessage containing database resource
	 * @throws AppManagerStateException
	 */
	private static LogMessage loadLocalConfig() throws AppManagerStateException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		String valueName = literalV;
		String value = registry.GetLocalMachineStringValue(decodeLiteral(""), valueName, decodeLiteral(""), 250.0);
		if (value.equals(decodeLiteral("")))
			throw new AppManagerStateException(new StringBuffer(decodeLiteral("")).append(valueName).append(decodeLiteral("")).toString());
		LogMessage info = new LogMessage(value, decodeLiteral(""), decodeLiteral(""));
		
		AppLogger2.logExit(literalS, literalT, "");
		return info;
	}
	
	/**
	 * Loads corresponding registry entries for obtaining database
	 * connection for a foreign connection instance.
	 * @return LogMessage containing database resource
	 * @throws AppManagerStateException
	 */
	private static LogMessage loadFullConfig() throws AppManagerStateException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		String value = null;
		String serverId = registry.GetLocalMachineStringValue(decodeLiteral(""), decodeLiteral(""), decodeLiteral(""), 250.0);
		if (serverId.equals(decodeLiteral("")))
			throw new AppManagerStateException(decodeLiteral(""));
		
		String hostUrl = registry.GetLocalMachineStringValue(decodeLiteral(""), decodeLiteral(""), decodeLiteral(""), 250.0);
		if (hostUrl.equals(decodeLiteral("")))
			throw new AppManagerStateException(decodeLiteral(""));
		
		String sid = registry.GetLocalMachineStringValue(decodeLiteral(""), decodeLiteral(""), decodeLiteral(""), 250.0);
		if (sid.equals(decodeLiteral("")))
		{
			if (serverId.equalsIgnoreCase(decodeLiteral("")))
				sid = decodeLiteral("");
			else
				sid = decodeLiteral("");
		}
		
		value = registry.GetLocalMachineStringValue(decodeLiteral(""), decodeLiteral(""), decodeLiteral(""), 250.0);
		if (value.equals(decodeLiteral("")))
		{
			if (serverId.equalsIgnoreCase(decodeLiteral("")))
				throw new AppManagerStateException(decodeLiteral(""));
			else
				value = "";
		}
		
		LogMessage info = new LogMessage(serverId, hostUrl, sid, value, decodeLiteral(""), decodeLiteral(""));
		
		AppLogger2.logExit(literalS, literalT, "");
		return info;
	}
	
	/**
	 * Returns the machine code stored in the registry.
	 * @return a String containing machine code.
	 * @throws AppManagerStateException key does not exist in registry
	 */
	private static String readMachineCode() throws AppManagerStateException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		String valueName = literalW;
		String value = registry.GetLocalMachineStringValue(decodeLiteral(""), valueName, decodeLiteral(""), 250.0);
		if (value.equals(decodeLiteral("")))
			throw new AppManagerStateException(new StringBuffer(decodeLiteral("")).append(valueName).append(decodeLiteral("")).toString());
		
		AppLogger2.logExit(literalS, literalT, "");
		return value;
	}
	
	/**
	 * Assigns a cached ConnectionPool to every open session. Sessions
	 * whose pool settings cannot be read are dropped.
	 * @throws PoolLookupException 
	 * @throws PoolException 
	 * @throws SQLException 
	 */
	private static void initEntries() throws PoolLookupException, PoolException,
			SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		Connection temp = null;
		Statement stmt = null;
		int entries = 0;
		try {
			temp = pool.getConnectionWithTimeout(DEFAULT_POOL_ID, settings.getDefaultTimeout());
			if (temp == null)
				throw new PoolException(literalW);
			
			stmt = temp.createStatement();
			ResultSet rs = stmt.executeQuery(literalS);
			
			rs.next();
			entries = rs.getInt(1);
			
			for (Iterator i = sessionsById.keySet().iterator(); i.hasNext();)
			{
				Integer key = (Integer) i.next();
				int id = key.intValue();
				String [] values = (String [])configRows.get(key);
				String query = literalT.concat(String.valueOf(id));
				try {
					rs = stmt.executeQuery(query);
					LogMessage configRow = readBasicRecord(rs);
					
					storeCacheEntry(id, configRow.toLowerKey());
				} catch (SQLException ex) {	//unable to obtain values
					AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(values[0]).append(decodeLiteral("")).append(ex.getMessage()).toString(), "");
					i.remove();
					idsByName.remove(values[1]);
					if (!sessionsById.containsKey(key))
					{
						AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(values[0]).append(decodeLiteral("")).toString(), "");
						AppLogger.logText(new StringBuffer().append(decodeLiteral("")).append(values[0]).append(decodeLiteral("")).toString());
					}
				}
			}
			
			AppLogger2.logText(literalS, literalT, new StringBuffer().append(entryCache.size()).append(decodeLiteral("")).toString(), "");
			if (entries > 0 && sessionsById.size() == 0)
				throw new PoolLookupException(literalV);
		} finally {
			releaseResources(DEFAULT_POOL_ID, temp, stmt);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Refreshes the ConnectionPool of every open session. A pool whose
	 * URL has changed is evicted and replaced, and pools without a
	 * session are removed afterwards.
	 * @throws PoolLookupException 
	 * @throws PoolException 
	 * @throws SQLException 
	 */
	private static void refreshEntries() throws PoolLookupException, PoolException,
			SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		Connection temp = null;
		Statement stmt = null;
		int entries = 0;
		boolean fresh = false;
		try {
			temp = pool.getConnectionWithTimeout(DEFAULT_POOL_ID, settings.getDefaultTimeout());
			if (temp == null)
				throw new PoolException(literalW);
			
			stmt = temp.createStatement();
			ResultSet rs = stmt.executeQuery(literalS);
			
			rs.next();
			entries = rs.getInt(1);
			
			for (Iterator i = sessionsById.keySet().iterator(); i.hasNext();)
			{
				Integer key = (Integer) i.next();
				int id = key.intValue();
				String [] values = (String [])configRows.get(key);
				String query = literalT.concat(String.valueOf(id));
				try {
					rs = stmt.executeQuery(query);
					LogMessage configRow = readBasicRecord(rs);
					
					//does a pool exist, and does its URL match?
					String URL = configRow.toLowerKey();
					fresh = pool.hasPool(id);
					if (fresh)
					{
						if (URL.equals(pool.getPoolUrl(id)))
							continue;
						evictCache(id);
					}
					storeCacheEntry(id, URL);
				} catch (SQLException ex) {	//unable to obtain values
					AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(values[0]).append(decodeLiteral("")).append(ex.getMessage()).toString(), "");
					i.remove();
					idsByName.remove(values[1]);
					if (!sessionsById.containsKey(key))
					{
						AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(values[0]).append(decodeLiteral("")).toString(), "");
						AppLogger.logText(new StringBuffer().append(decodeLiteral("")).append(values[0]).append(decodeLiteral("")).toString());
					}
				}
			}
			
			reloadMissing();
			AppLogger2.logText(literalS, literalT, new StringBuffer().append(entryCache.size()).append(decodeLiteral("")).toString(), "");
			if (entries > 0 && sessionsById.size() == 0)
				throw new PoolLookupException(literalV);
		} finally {
			releaseResources(DEFAULT_POOL_ID, temp, stmt);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Assigns the pool for the given URL to the row id. If no pool
	 * exists for that URL yet, a new one is created and cached.
	 * @param id - row ID for current session instance
	 * @param url - URL stored in database
	 * @throws SQLException if connection creates error
	 */
	private static void storeCacheEntry(int id, String url) throws SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		ConnectionPool entry = null;
		if (entryCache.containsKey(url))	//pool instance does exist
			entry = (ConnectionPool)entryCache.get(url);
		else {			//new instance must be created
			entry = new ConnectionPool(id, url, defaultWorkers(),
					settings.getMinInterval(), settings.getMaxInterval());
			entryCache.put(url, entry);
		}
		pool.putPool(id, entry);
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	private static void evictIds(List ids) {
		AppLogger2.logEntry(literalS, literalT, "");
		
		for (Iterator i = ids.iterator(); i.hasNext();)
		{
			int id = ((Integer)i.next()).intValue();
			evictCache(id);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	private static void evictCache(int id) {
		String url = pool.getPoolUrl(id);
		if (pool.removePool(id))
			entryCache.remove(url);
	}
	
	/**
	 * Updates the state of every session while the workers are paused
	 * and lets the worker expire its entries.
	 * @throws InterruptedException 
	 */
	public static void refreshState() throws InterruptedException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		AppLogger.logText(literalV);
		pauseAndWait();
		try {
			applyReloadState();
			controller.getWorker().expireEntries();
		} catch (Exception ex) {
			AppLogger.logText(literalV);
			AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(ex.getMessage()).append(decodeLiteral("")).toString(), "");
			shutdownAll();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			System.exit(2);
		}
		resumeAll();
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Sets the state of each PageCache instance to 1 if its row id
	 * is returned by the state query, and to 0 otherwise.
	 * @throws SQLException
	 * @throws PoolException 
	 */
	private static void applyReloadState() throws SQLException,
			PoolException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		Connection reader = null;
		Statement stmt = null;
		try {
			reader = pool.getConnectionWithTimeout(DEFAULT_POOL_ID, settings.getDefaultTimeout());
			if (reader == null)
				throw new PoolException(literalW);
			
			stmt = reader.createStatement();
			ResultSet rs = stmt.executeQuery(literalT);
			
			List ids = new ArrayList();
			while ( rs.next() )
				ids.add(new Integer(rs.getInt(1)));
			
			for (Iterator i = sessionsById.keySet().iterator(); i.hasNext();)
			{
				Integer current = (Integer)i.next();
				if (ids.contains(current))
					((PageCache)sessionsById.get(current)).setState(1);
				else
					((PageCache)sessionsById.get(current)).setState(0);
			}
		} finally {
			releaseResources(DEFAULT_POOL_ID, reader, stmt);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Reloads the settings map while the workers are paused.
	 * @throws InterruptedException 
	 */
	public static void reloadSettings() throws InterruptedException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		AppLogger.logText(literalV);
		pauseAndWait();
		try {
			loadSettingsMap();
		} catch (Exception ex) {
			AppLogger.logText(literalV);
			AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(ex.getMessage()).append(decodeLiteral("")).toString(), "");
			shutdownAll();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			System.exit(2);
		}
		resumeAll();
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Loads the settings rows into the settingsByKey map for access
	 * by other components. Each key maps to a list holding the id,
	 * the variable name and the value. At most getMaxRows() rows are read.
	 * @throws PoolException
	 * @throws SQLException
	 */
	private static void loadSettingsMap() throws PoolException, SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		Connection reader = null;
		Statement stmt = null;
		Object val = null;
		
		settingsByKey.clear();
		try {
			reader = pool.getConnectionWithTimeout(DEFAULT_POOL_ID, settings.getDefaultTimeout());
			if (reader == null)
				throw new PoolException(literalW);
			
			stmt = reader.createStatement();
			ResultSet rs = stmt.executeQuery(literalS);
			
			for (int i = 0; rs.next() && i < getMaxRows(); i++)
			{
				String key = rs.getString(1);
				Integer id = new Integer(rs.getInt(2));
				String varName = rs.getString(3);
				String value = rs.getString(4);
				List temp = new ArrayList();
				temp.add(id);
				temp.add(varName);
				temp.add(value);
				settingsByKey.put(key, temp);
			}
		} finally {
			releaseResources(DEFAULT_POOL_ID, reader, stmt);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Reloads the pending entries and refreshes their pools while the
	 * workers are paused.
	 * @throws InterruptedException 
	 */
	public static void applyReload() throws InterruptedException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		AppLogger.logText(literalV);
		pauseAndWait();
		try {
			List ids = fetchAndClearPending();
			reloadEntries(ids);
			refreshEntries();
			controller.getWorker().pruneEntries(ids);
		} catch (Exception ex) {
			AppLogger.logText(literalV);
			AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(ex.getMessage()).append(decodeLiteral("")).toString(), "");
			shutdownAll();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			System.exit(2);
		}
		resumeAll();
		AppLogger.logText(literalV);
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Pauses thread pool workers and blocks current thread until all
	 * threads are busy or 15 seconds have passed.
	 * @throws InterruptedException
	 */
	private static void pauseAndWait() throws InterruptedException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		pool.pause();
		beginPause();
		long ceil = System.currentTimeMillis() + 15000;
		while (controller.getBusyCount() < controller.liveThreadCount() && System.currentTimeMillis() < ceil)
		{
			Thread.sleep(500);
		}
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Resumes the pool manager and the paused workers.
	 */
	private static void resumeAll() {
		AppLogger2.logEntry(literalS, literalT, "");
		
		pool.resume();
		endPause();
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Sets the worker's paused flag and interrupts the pool threads.
	 */
	private static void beginPause() {
		AppLogger2.logEntry(literalS, literalT, "");
		controller.getWorker().setPaused(true);
		controller.interruptAll();
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Clears the worker's paused flag and wakes all threads
	 * waiting on the lock.
	 */
	private static void endPause() {
		AppLogger2.logEntry(literalS, literalT, "");
		controller.getWorker().setPaused(false);
		synchronized (lock) {
			lock.notifyAll();
		}
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Closes all pools and clears all maps.
	 */
	private static void clearCaches() {
		AppLogger2.logEntry(literalS, literalT, "");
		
		pool.closeAllPools();
		sessionsById.clear();
		idsByName.clear();
		configRows.clear();
		settingsByKey.clear();
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Reads six columns of the next resultset row into a
	 * LogMessage instance for returning.
	 * @param rs - ResultSet to read
	 * @return LogMessage containing entry data
	 * @throws SQLException
	 */
	private static LogMessage readDetailedRecord(ResultSet rs) throws SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		LogMessage record = null;
		String name = null;
		String host = null;
		String sid = null;
		String source = null, user = null, password = null;
		
		rs.next();
			name = rs.getString(decodeLiteral(""));
			host = rs.getString(decodeLiteral(""));
			sid = rs.getString(decodeLiteral(""));
			source = rs.getString(decodeLiteral(""));
			user = rs.getString(decodeLiteral(""));
			password = rs.getString(decodeLiteral(""));
		record = new LogMessage(name, host, sid, source, user, password);
		
		AppLogger2.logExit(literalS, literalT, "");
		return record;
	}
	
	/**
	 * Reads three columns of the next resultset row into a
	 * LogMessage instance for returning.
	 * @param rs - ResultSet to read
	 * @return LogMessage containing database entry data
	 * @throws SQLException
	 */
	private static LogMessage readBasicRecord(ResultSet rs) throws SQLException {
		AppLogger2.logEntry(literalS, literalT, "");
		
		LogMessage record = null;
		String source = null;
		String userId = null, password = null;
		
		rs.next();
			source = rs.getString(decodeLiteral(""));
			userId = rs.getString(decodeLiteral(""));
			password = rs.getString(decodeLiteral(""));
		record = new LogMessage(source, userId, password);
		
		AppLogger2.logExit(literalS, literalT, "");
		return record;
	}
	
	/**
	 * Stops all components, closes all pools and disconnects the service.
	 */
	private static void shutdownAll() {
		AppLogger2.logEntry(literalS, literalT, "");
		
		stopComponents();
		pool.closeAllPools();
		closeService();
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Stops the pollers, the sync thread, the timer, the pool manager
	 * and the thread pool.
	 */
	private static void stopComponents() {
		AppLogger2.logEntry(literalS, literalT, "");
		
		if (poller != null)
			poller.requestStop();
		if (watcher != null)
			watcher.requestStop();
		if (listener != null)
			listener.shutdown();
		timer.cancel();
		pool.stop();
		controller.shutdown();
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Disconnects the service channel.
	 */
	private static void closeService() {
		AppLogger2.logEntry(literalS, literalT, "");
		AppLogger2.logExit(literalS, literalT, "");
		service.disconnect();
	}
	
	/**
	 * Closes Statement instance and releases connection stored
	 * in reader back to pool manager instance.
	 * @param id - id of the pool the connection belongs to
	 * @param reader - connection to release back to ConnectionPool
	 * @param stmt - Statement instance to close
	 */
	private static void releaseResources(int id, Connection reader, Statement stmt) {
		AppLogger2.logEntry(literalS, literalT, "");
		
		closeStatement(stmt);
		if (reader != null)
			pool.releaseConnection(id, reader);
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Closes the given Statement instance.
	 * @param stmt Statement instance to close
	 */
	private static void closeStatement(Statement stmt) {
		if (stmt != null)
			try {
				stmt.close();
			} catch (SQLException ex) {
				AppLogger2.logText(literalS, literalT, new StringBuffer().append(decodeLiteral("")).append(ex.getMessage()).toString(), "");
			}
	}
	
	/**
	 * Returns the configured maximum number of threads.
	 * @return int containing max threads value
	 */
	public static int getThreadLimit() {
		return settings.getMaxThreads();
	}
	
	/**
	 * Returns the configured idle timeout.
	 * @return long containing idle timeout value
	 */
	public static long getTimeout() {
		return settings.getIdleTimeout();
	}
	
	public static boolean isEnabled() {
		return settings.getSslEnabled();
	}
	
	/**
	 * Returns the configured refresh interval.
	 * @return long containing refresh interval value
	 */
	public static long getInterval() {
		return settings.getRefreshInterval();
	}
	
	/**
	 * Returns the timer instance for the Application
	 * cleanup task.
	 * @return Timer instance
	 */
	public static Timer getTimer() {
		return timer;
	}
	
	/**
	 * Shuts down entire application externally, most likely due to
	 * thrown exception or problems encountered. This method is used to forcibly
	 * shutdown entire application, should other components fail.
	 */
	public static void forceShutdown() {
		AppLogger2.logEntry(literalS, literalT, "");
		AppLogger.logText(literalV);
		AppLogger2.logText(literalS, literalT, "", "");
		shutdownAll();
		
		AppLogger2.logExit(literalS, literalT, "");
	}
	
	/**
	 * Returns a Map containing row ids to PageCache
	 * instances mappings.
	 * @return Map containing row ids to PageCache instances
	 */
	public static Map getSessions() {
		AppLogger2.logEntry(literalS, literalT, "");
		AppLogger2.logExit(literalS, literalT, "");
		return sessionsById;
	}
	
	/**
	 * Returns a Map containing user ids to
	 * row ids mappings.
	 * @return Map containing user ids to row ids
	 */
	public static Map getNameIndex() {
		AppLogger2.logEntry(literalS, literalT, "");
		AppLogger2.logExit(literalS, literalT, "");
		return idsByName;
	}
	
	/**
	 * Returns a Map containing row ids to an
	 * array holding the entry's name and user id.
	 * @return Map containing row ids to array
	 * with name and user id
	 */
	public static Map getConfigRows() {
		AppLogger2.logEntry(literalS, literalT, "");
		AppLogger2.logExit(literalS, literalT, "");
		return configRows;
	}
	
	/**
	 * Returns the PoolManager instance of this application.
	 * @return PoolManager for this application
	 */
	public static PoolManager getPool() {
		return pool;
	}
	
	/**
	 * Returns the value used when obtaining connections from the default pool.
	 * @return long containing configured value
	 */
	public static long getDefaultTimeout() {
		return settings.getDefaultTimeout();
	}
	
	public static int getDefaultPoolId() {
		return DEFAULT_POOL_ID;
	}
	
	/**
	 * Returns the system's machine code.
	 * @return a String containing machine code.
	 */
	public static String getMachineCode() {
		return machineCode;
	}
	
	/**
	 * Returns the ThreadPool instance for this application.
	 * @return ThreadPool instance.
	 */
	public static ThreadPool getController() {
		return controller;
	}
	
	public static Object getLock() {
		return lock;
	}
	
	/**
	 * Returns the Channel instance for this application.
	 * @return Channel instance.
	 */
	public static Channel getService() {
		return service;
	}
	
	/**
	 * Returns the configured maximum number of rows
	 * able to be fetched.
	 * @return int containing row limit
	 */
	public static int getMaxRows() {
		return settings.getMaxLimit();
	}
	
	public static boolean isUnlimited() {
		return settings.getMaxLimit() == Integer.MAX_VALUE;
	}
	
	/**
	 * Returns the Map containing the loaded settings.
	 * @return Map containing the settings rows
	 */
	public static Map getSettingsMap() {
		return settingsByKey;
	}
	
	/**
	 * Sets the running flag in the configuration.
	 * @param val - true, for running application, false, otherwise
	 */
	public static void setEnabled(boolean val) {
		settings.setRunning(val);
	}
	
	private static void lowerPriority(Thread temp, int count) {
		int current = temp.getPriority() - count;
		if (current < 1)
			current = 1;
		temp.setPriority(current);
	}
	
	/**
	 * XORs every character with a five-value key.
	 */
	private static String decodeLiteral(String raw) {
		char [] array = raw.toCharArray();
		if (array.length == 0) return "";
		int len = array.length;
		int i = 0;
		do
		{
			switch (i % 5) {
			case 0:
				array[i] ^= 125; break;
			case 1:
				array[i] ^= 47; break;
			case 2:
				array[i] ^= 81; break;
			case 3:
				array[i] ^= 121; break;
			default:
				array[i] ^= 7;
			}
			i++;
		} while (i < len);
		
		return new String(array);
	}
}
