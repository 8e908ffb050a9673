package com.fenriza.xsonicdatanow.cache;

import com.fenriza.logging.AppLogger2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class caches page data.
 */
public class PageCache {

  /**
   * This option indicates the cache is not currently active.
   */
  public static final int STATE_INACTIVE = 0;

  /**
   * This option indicates the cache is active.
   */
  public static final int STATE_ACTIVE = 1;

  private static final String tag = 
      decode("");

  /**
   * Data rows keyed by page id.
   */
  private Map rowsByKey = new HashMap();

  /**
   * Entries keyed by page id.
   */
  private Map entries = new HashMap();

  /**
   * Page ids keyed by page name.
   */
  private Map idsByName = new HashMap();

  /**
   * Unique id of this cache.
   */
  private int cacheId;

  /**
   * State of this cache (active or inactive).
   */
  private int state = STATE_INACTIVE;

  /**
   * Constructs a page cache for the specified cache id.
   * @param cacheId identifies the cache to construct
   * @param connection provides database connectivity
   * @throws EmptyResultException thrown if the cache cannot be constructed
   * @throws SQLException thrown if one or more database operations fail
   */
  public PageCache(int cacheId, Connection connection)
      throws EmptyResultException, SQLException {
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));
    this.cacheId = cacheId;
    state = QueryHelper.queryInt(cacheId, connection);
    Object[][][] nested = QueryHelper.loadNested(cacheId, connection);
    Object[][][] rows = QueryHelper.loadRows(cacheId, connection);
    Map pages = loadPages(connection);
    loadRows(nested);
    loadEntries(rows, pages);
    AppLogger2.logExit(decode(""), decode(""),
                      decode(""));
  }

  /**
   * Returns the value for the specified page indicator id.
   * @param pageId identifies the page of interest
   * @param optionId identifies the indicator of interest
   * @return the value for the specified page indicator id
   * @throws DataException thrown if the requested value cannot be located
   */
  public int lookupValue(int pageId, int optionId)
      throws DataException {
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));
    Integer key = new Integer(pageId);
    Integer option = new Integer(optionId);
    List rows = (List) rowsByKey.get(key);
    if (rows == null) {
      throw new DataException();
    }
    Iterator i = rows.iterator();
    while (i.hasNext()) {
      Object[] row = (Object[]) i.next();

      if (option.equals(row[0])) {
        Integer value = (Integer) row[1];
        AppLogger2.logExit(decode(""), decode(""),
                          decode(""));
        return value.intValue();
      }
    }

    throw new DataException();
  }

  /**
   * Returns the depth of the specified page.
   * @param id identifies the page of interest
   * @return the depth of the specified page
   */
  public int getDepth(int id) {
    PageEntry entry = (PageEntry) entries.get(new Integer(id));

    return entry.getDepth();
  }

  /**
   * Returns the path for the specified entry.
   * @param id identifies the entry of interest
   * @return the path for the specified entry
   */
  public String getPath(int id) {
    PageEntry entry = (PageEntry) entries.get(new Integer(id));

    return entry.getPath();
  }

  /**
   * Returns the page type of the specified entry.
   * @param id identifies the entry of interest
   * @return the page type of the specified entry
   */
  public String getType(int id) {
    PageEntry entry = (PageEntry) entries.get(new Integer(id));

    return entry.getType();
  }

  /**
   * Returns the user-specified summary for the specified entry.
   * @param id identifies the entry of interest
   * @return the user-specified summary for the specified entry
   */
  public String getSummary(int id) {
    PageEntry entry = (PageEntry) entries.get(new Integer(id));

    return entry.getSummary();
  }

  /**
   * Returns the unique cache identifier.
   * @return the unique cache identifier
   */
  public int getCacheId() {
    return cacheId;
  }

  /**
   * Returns the page index associated with the specified id.
   * @param id specifies the numeric page id
   * @return the page index associated with the specified id
   */
  public PageIndex getOptions(int id) {
    PageEntry entry = (PageEntry) entries.get(new Integer(id));

    return entry.getOptions();
  }

  /**
   * Checks the specified option of the specified page.
   * @param id specifies the numeric page id
   * @param type specifies the option to check
   * @return the result of the option check for the page
   */
  public boolean hasOption(int id, int type) {
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));
    PageEntry entry = (PageEntry) entries.get(new Integer(id));
    AppLogger2.logExit(decode(""), decode(""),
                      decode(""));
    return entry.checkOption(type);
  }

  /**
   * Loads the data row information.
   * @param rows data rows
   */
  private void loadRows(Object[][][] rows) {
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));

    for (int i = 0; i < rows.length; i++) {
      Object[][] set = rows[i];
      Object key =    set[0][0];
      List       list = new ArrayList();

      for (int j = 1; j < set.length; j++) {
        list.add(set[j]);
      }

      rowsByKey.put(key, list);
    }

    AppLogger2.logExit(decode(""), decode(""),
                      decode(""));
  }

  /**
   * Creates the cache entries.
   * @param rows page data
   * @param pages page index data
   */
  private void loadEntries(Object[][][] rows, Map pages) {
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));

    for (int i = 0; i < rows.length; i++) {
      Object[][] set = rows[i];
      Object key =    set[0][0];
      Object[] row =  set[1];
      PageIndex pi =  (PageIndex) pages.get(key);
      PageEntry entry = new PageEntry(key, row, pi);

      entries.put(key, entry);
      idsByName.put(row[0], key);
    }

    AppLogger2.logExit(decode(""), decode(""),
                      decode(""));
  }

  /**
   * Locates the id of the page with the specified name.
   * @param name page name
   * @return the id of the page with the specified name or -1 if
   * no such page exists in the cache
   */
  public int getIdByName(String name) {
    Integer id = (Integer) idsByName.get(name);

    if (id != null) {
      return id.intValue();
    }

    return -1;
  }

  /**
   * Checks whether a page exists with the specified name.
   * @param name page name
   * @return a value of TRUE if a page with the given name exists in the
   * cache and a value of FALSE if no such page exists
   */
  public boolean hasName(String name) {
    return idsByName.containsKey(name);
  }

  /**
   * Checks whether or not the specified page is a root page.
   * @param id page id
   * @return a value of TRUE if the page is a root page and a value
   * of FALSE if it is not
   */
  public boolean isRoot(int id) {
    return ((PageEntry) entries.get(new Integer(id))).isRoot();
  }

  /**
   * Loads the page index information.
   * @param connection database connection
   * @return a mapping of index data keyed by page id
   * @throws SQLException thrown if one or more database operations fail
   */
  private Map loadPages(Connection connection)
      throws SQLException {
    boolean stopEarly = PageIndex.skipFlag;
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));
    String sql =
      decode("")
        + cacheId;
    Statement statement = null;

    try {
      statement = connection.createStatement();

      ResultSet rs = statement.executeQuery(sql);
      List ids = new ArrayList();
      boolean stopped = false;

      while (rs.next()) {
        ids.add(new Integer(rs.getInt(1)));

        if (stopEarly) {
          stopped = true;
          break;
        }
      }

      // the result set is only closed once it has been read to the end
      if (!stopped) {
        try {
          rs.close();
        } catch (SQLException ex) {
          AppLogger2.logText(decode(""), decode(""),
                                       decode("")                  + ex.getMessage(),
                                       decode(""));
        }
      }

      Map pages = new HashMap();
      Iterator i = ids.iterator();

      while (i.hasNext()) {
        int          id = ((Integer) i.next()).intValue();
        PageIndex    pi = new PageIndex(cacheId, id, connection);

        pages.put(new Integer(id), pi);

        if (stopEarly) {
          return pages;
        }
      }

      AppLogger2.logExit(decode(""), decode(""),
                        decode(""));
      return pages;
    } finally {
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException ex) {
          AppLogger2.logText(decode(""), decode(""),
                                       decode("")                  + ex.getMessage(),
                                       decode(""));
        }
      }
    }
  }

  /**
   * Checks whether this cache is currently active.
   * @return a value of TRUE if this cache is currently active and a
   * value of FALSE if it is not
   */
  public boolean isActive() {
    return state == STATE_ACTIVE;
  }

  /**
   * Sets the state of this cache to the one specified.
   * @param state either STATE_ACTIVE or STATE_INACTIVE
   */
  public void setState(int state) {
    this.state = state;
  }

  private static String decode(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 0) return "";
    int i = 0;

    // XOR each character with a rotating five-value key
    do {
      int k;
      switch (i % 5) {
        case 0:
          k = 45;
          break;
        case 1:
          k = 125;
          break;
        case 2:
          k = 50;
          break;
        case 3:
          k = 80;
          break;
        default:
          k = 98;
          break;
      }
      chars[i] = (char) (chars[i] ^ k);
      i++;
    } while (i < chars.length);

    return new String(chars);
  }
}
