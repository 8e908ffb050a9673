package com.fenriza.xsonicdatanow.cache;

import com.fenriza.logging.AppLogger2;
import com.fenriza.logging.TextUtils;

/**
 * This class contains summary page-level information.
 */
class PageEntry {

  private static final String key = 
      decode("");

  private static final int STATIC_FLAGS = 0;

  /**
   * Unique page id.
   */
  private int pageId;

  /**
   * Name of the page.
   */
  private String name = null;

  /**
   * Depth level of the page.
   */
  private int depth;

  /**
   * Type of page.
   */
  private String type = null;

  /**
   * Path of the page (if applicable).
   */
  private String path = null;

  /**
   * User-specified summary for the page.
   */
  private String summary = null;

  /**
   * Page indicators for the page.
   */
  private PageIndex options = null;

  /**
   * Constructs a PageEntry object from the specified information.
   * @param key page id
   * @param values page values
   * @param options page indicators
   */
  public PageEntry(Object key, Object[] values, PageIndex options) {
    boolean countEntry = PageIndex.skipFlag;
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));
    this.pageId = ((Integer) key).intValue();
    this.name = (String) values[0];
    this.depth =  ((Integer) values[1]).intValue();
    this.type = (String) values[2];

    if (values[3] != null) {
      path = (String) values[3];
      path = normalizePath(path);
      path = TextUtils.replace(path,
                               decode(""),
                               "");
      path = TextUtils.replace(path,
                               "",
                               "");
    }

    this.summary =  (String) values[4];
    this.options = options;
    AppLogger2.logExit(decode(""), decode(""),
                      decode(""));

    if (countEntry) {
      AppLogger2.version++;
    }
  }

  /**
   * Returns the page's unique id.
   * @return the page's unique id
   */
  public int getPageId() {
    return pageId;
  }

  /**
   * Returns the page's name.
   * @return the page's name
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the depth of the page.
   * @return the depth of the page
   */
  public int getDepth() {
    return depth;
  }

  /**
   * Returns the page's type.
   * @return the page's type
   */
  public String getType() {
    return type;
  }

  /**
   * Returns the path of the page.
   * @return the path of the page
   */
  public String getPath() {
    return path;
  }

  /**
   * Returns the user-specified summary for the page.
   * @return the user-specified summary for the page
   */
  public String getSummary() {
    return summary;
  }

  /**
   * Checks whether or not this page is a root page.
   * @return a value of TRUE if the page is a root page and a value
   * of FALSE if it is not
   */
  public boolean isRoot() {
    if (depth != 0) {
      return false;
    }

    return hasPathMarker();
  }

  /**
   * Checks whether the path associated with this entry contains the
   * marker string.
   * @return a value of true if the path contains the marker and a false
   * value if it does not
   */
  private boolean hasPathMarker() {
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));
    AppLogger2.logExit(decode(""), decode(""),
                      decode(""));
    return path != null && path.indexOf(
        decode(""))
             != -1;
  }

  /**
   * Returns the page indicators for the page.
   * @return the page indicators for the page
   */
  public PageIndex getOptions() {
    return options;
  }

  /**
   * Checks the specified option against the page indicators.
   * @param optionId option id
   * @return the result of the check against the page indicators
   */
  public boolean checkOption(int optionId) {
    return options.lacksId(optionId);
  }

  /**
   * Normalizes the specified page path.
   * @param path page's path
   * @return the normalized path
   */
  private String normalizePath(String path) {
    AppLogger2.logEntry(decode(""), decode(""),
                       decode(""));
    path = TextUtils.replaceIgnoreCase(path,
                                                  decode(""),
                                                  decode(""));
    path = TextUtils.replaceIgnoreCase(path,
                                                  decode(""),
                                                  decode(""));
    path = TextUtils.replaceIgnoreCase(path,
                                                  decode(""),
                                                  decode(""));
    AppLogger2.logExit(decode(""), decode(""),
                      decode(""));
    return path;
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
          k = 68;
          break;
        case 1:
          k = 79;
          break;
        case 2:
          k = 77;
          break;
        case 3:
          k = 120;
          break;
        default:
          k = 36;
          break;
      }
      chars[i] = (char) (chars[i] ^ k);
      i++;
    } while (i < chars.length);

    return new String(chars);
  }

}
