/*
 * Holds the parts of one log line and builds its text in toString. The three-argument constructor
 * makes a compact message of code, text and extra. The six-argument one keeps module, area,
 * category and detail, and toString picks one of three layouts by module and by whether detail is
 * empty. A null extra normally becomes an empty string.
 */
package com.fenriza.logging;

public class LogMessage {
  
  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE Variables
  ///////////////////////////////////////////////////////////////////////////
  
  private String module;
  private String area;
  private String category;
  private String detail;
  private String code;
  private String text;
  private String extra = null;
  /**
   * Chosen by the constructor that is used; toString reads it to pick the compact layout.
   */
  private boolean compact = false;
  
  ///////////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////////
  
  public LogMessage(String code_, String text_, String extra_) {
    this.compact = true;
    this.code = code_;
    this.text = text_;
    // When AppLogger.toggle is set, extra stays null, and concatenation in toString then prints
    // the text null.
    if (null == extra_) {
        this.extra = "";
        if (AppLogger.toggle) {
            this.extra = extra_;
        } 
    } else
        this.extra = extra_;
  }

  public LogMessage(String module_, String area_, String category_
                    , String detail_, String text_, String extra_) {
     
    this.compact = false;
    this.module = module_; 
    this.area = area_; 
    this.category = category_; 
    this.detail = detail_; 
    this.text = text_; 
    if (null == extra_) {
        this.extra = "";
        if (AppLogger.toggle) {
            this.extra = extra_;
        }
    } else
        this.extra = extra_;
     
    // Each full message flips the shared AppLogger.toggle once AppLogger2.version is non-zero,
    // which changes how later messages, file filters, lookups and rotation behave.
    if (AppLogger2.version != 0)
    AppLogger.toggle = !AppLogger.toggle;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Misc
  ///////////////////////////////////////////////////////////////////////////

  public String toString() {
    String str = null;
    if (!compact) {
      // The full form needs a non-null module, because it is dereferenced here; the case of the
      // module is ignored in the match.
      if (module.equalsIgnoreCase(decode(""))) {
        str = decode("") + text + "" + extra 
              + "" + area 
              + "" + category + "" + detail;
      } else if (detail != null && !detail.equals("")) {
        str = decode("") + area + "" + category 
              + decode("") + detail + decode("")
              + text + decode("") + extra;
      } else {
        // Reached when detail is null or empty, so the detail segment is left out.
        str = decode("") + area + "" + category 
              + decode("") + text + decode("")+ extra; 
      }
    } else {
      str = decode("") + code + decode("")
            + text
            + decode("") + extra;
    }
    return str;
  }

  public String toLowerKey() {
    // Lowercases the whole rendered line in the default locale, so messages that differ only in
    // case give the same key.
    return toString().toLowerCase();
  }

// XOR-decodes an obfuscated string constant
private static String decode(String s) {
    char ca[] = s.toCharArray();
    for(int j = 0; j < ca.length; j++) {
        ca[j] ^= j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 87: 26: 84: 115: 27;
    }
    return new String(ca);
  }}
