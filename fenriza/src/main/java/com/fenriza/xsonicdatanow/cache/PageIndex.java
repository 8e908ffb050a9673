/*
 * Builds, for one parent number and category, an in-memory index of entries read through the
 * supplied connection. The constructor first runs a count query, sizes the id array from that
 * count, then runs a second query whose rows fill both a map from shifted id to name and, for rows
 * not flagged with 'y', the sorted id array. containsId and getName consult the map, which holds
 * every loaded row, while lacksId searches the sorted array, which omits flagged rows. Each query
 * uses its own statement, closed in a finally block.
 */
package com.fenriza.xsonicdatanow.cache;

import com.fenriza.logging.AppLogger2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads page index information associated with a category.
 */
public class PageIndex {
    /**
     * Constructs a page index.
     *
     * @param parentId     Number of the parent page.
     * @param categoryId   Category id.
     * @param dbConnection Connection used for the queries.
     */
    public PageIndex(final int parentId, final int categoryId, final Connection dbConnection) throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        this.parentId = parentId;
        this.categoryId = categoryId;
        // The count must be known first because loadEntries writes into ids by index and never
        // grows the array.
        this.count = queryCount(dbConnection);
        // Slots that loadEntries does not fill keep the default value 0.
        this.ids = new int[this.count];

        // Query data after initializing arrays.
        loadEntries(dbConnection);
        
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Returns the map held by this index itself, so changes made by a caller show up in containsId
     * and getName.
     */
    public Map getEntries() {
        return this.entries;
    }

    /**
     * Returns the internal array itself; writing into it or reordering it changes what lacksId
     * reports.
     */
    public int[] getIds() {
        return this.ids;
    }

    /**
     * Checks the map, so ids of rows flagged 'y' still count as present here.
     */
    public boolean containsId(final int id) {
        return this.entries.containsKey(new Integer(id));
    }

    /**
     * Binary search is only valid while ids stays sorted; flagged rows are absent from ids, so one
     * id can be both contained and lacking.
     */
    public boolean lacksId(final int id) {
        return Arrays.binarySearch(this.ids, id) < 0;
    }

    /**
     * Yields null for an id with no loaded row.
     */
    public String getName(final int id) {
        return (String) this.entries.get(new Integer(id));
    }

    /**
     * Queries for a count of the number of indexed items.
     */
    private int queryCount(final Connection dbConnection) throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        Statement sqlStatement = null;

        // The parent and category numbers are concatenated straight into the query text.
        String sql = decode("") + this.parentId + decode("") + this.categoryId;

        try {
            sqlStatement = dbConnection.createStatement();
            ResultSet results = sqlStatement.executeQuery(sql);
            // The return value of next() is not checked, so the first row is assumed to exist
            // before column 1 is read.
            results.next();

            AppLogger2.logExit(decode(""), decode(""), decode(""));
            return results.getInt(1);
        } finally {
            if (sqlStatement != null) {
                try {
                    sqlStatement.close();
                } catch (SQLException e) {
                    AppLogger2.logText(decode(""), decode(""),
                            decode("") + e.getMessage(), decode(""));
                }
            }
        }
    }

    private void loadEntries(final Connection dbConnection) throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        String sql = decode("") + this.parentId + decode("") + this.categoryId;
        Statement sqlStatement = null;

        // Construct a map, and populate the array of ids.
        Map map = new HashMap();

        try {
            sqlStatement = dbConnection.createStatement();
            ResultSet results = sqlStatement.executeQuery(sql);
            int index = 0;
            while (results.next()) {
                // Ids are shifted up by one from the stored value.
                int id = results.getInt(1) + 1;
                String name = results.getString(2);
                // Only a lowercase 'y' as the first character flags a row; an empty string in
                // column 3 makes charAt throw.
                boolean skip = results.getString(3).charAt(0) == 'y';

                // Every row enters the map, flagged or not; a repeated id keeps the last name
                // read.
                map.put(new Integer(id), name);

                if (!skip) {
                    // index advances only for unflagged rows, so the count query must report at
                    // least as many rows as arrive unflagged, or this write runs past the array
                    // end.
                    this.ids[index++] = id;
                }
            }

            // Sorting is what makes the binary search in lacksId valid; any unfilled slots hold 0
            // and move to the front.
            Arrays.sort(this.ids);

            // The map is assigned only after every row has been read.
            this.entries = map;
        } finally {
            if (sqlStatement != null) {
                try {
                    sqlStatement.close();
                } catch (SQLException e) {
                    AppLogger2.logText(decode(""), decode(""),
                            decode("") + e.getMessage(), decode(""));
                }
            }
        }

        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * XOR-decodes an embedded string.
     */
    private static String decode(final String text) {
        char[] chars = text.toCharArray();
        // The early return is required because the do-while body reads chars[0] before any length
        // test.
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            // Each character is XORed with a key picked by its position modulo 5, so positions 0
            // and 5 share a key.
            switch (index % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

    private static final String SQL_TEXT = decode("");
    private int categoryId;
    private int parentId;
    private int count;
    int[] ids;
    private Map entries;

    public static boolean skipFlag;
}
