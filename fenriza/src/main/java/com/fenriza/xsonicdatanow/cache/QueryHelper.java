/*
 * Static helpers that read category data over a JDBC connection and reshape it into integers or
 * three-dimensional Object arrays. loadNested and loadRows both start from a group count, treat a
 * count of 0 as an EmptyResultException, and then fill one array row per group in the order given
 * by a separate order query. loadNested first also reads the group ids and takes the largest
 * per-group count to size each row. The small query helpers each open a statement, read the first
 * column and close it through closeQuietly, while the two fill methods reuse one statement for
 * several queries.
 */
package com.fenriza.xsonicdatanow.cache;

import com.fenriza.logging.AppLogger2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Offers helper methods for querying database information for the category cache context.
 */
class QueryHelper {
    /**
     * Queries for the integer value in the first column of the first row for a category.
     */
    public static int queryInt(final int categoryId, final Connection dbConnection) throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        Statement sqlStatement = null;

        try {
            sqlStatement = dbConnection.createStatement();
            ResultSet results = sqlStatement.executeQuery(decode("") + categoryId);
            // next() is called without checking its result, so the first row is assumed to exist.
            results.next();

            int result = results.getInt(1);

            AppLogger2.logExit(decode(""), decode(""), decode(""));
            return result;
        } finally {
            closeQuietly(sqlStatement);
        }
    }

    /**
     * Loads a three-dimensional result set of nested groups.
     * <p/>
     * For each group row, position [row][0][0] holds the group id and the following
     * positions hold pairs of integer values at columns zero and one.
     */
    public static Object[][][] loadNested(final int categoryId, final Connection dbConnection)
            throws EmptyResultException, SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        String sql = decode("") + categoryId;
        // queryOptionalInt yields -1 when no row comes back, which is kept apart from a stored 0.
        int groupSize = queryOptionalInt(sql, dbConnection);
        // Only a count of exactly 0 stops here, before any group query runs.
        if (groupSize == 0) {
            throw new EmptyResultException(decode(""));
        }

        // The largest group decides the row size.
        sql = decode("") + categoryId;
        // groupIds is sized by groupSize, so this query must return at most that many rows.
        int[] groupIds = queryIntArray(sql, groupSize, dbConnection);

        // rowSize is the largest per-group count; for groups holding 3 and 5 pairs it is 5.
        int rowSize = maxQueryResult(categoryId, groupIds, dbConnection);

        // Placement of groups in the result follows the order query inside fillNested, not the
        // order of groupIds.
        Object[][][] result = fillNested(categoryId, groupSize, rowSize, dbConnection);

        AppLogger2.logExit(decode(""), decode(""), decode(""));
        return result;
    }

    public static Object[][][] loadRows(final int categoryId, final Connection dbConnection)
            throws EmptyResultException, SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        String sql = decode("") + categoryId;
        int groupSize = queryOptionalInt(sql, dbConnection);
        if (groupSize == 0) {
            throw new EmptyResultException(decode(""));
        }

        // No row-size pass is needed here, because each group row has the fixed shape two by five.
        Object[][][] result = fillRows(categoryId, groupSize, dbConnection);

        AppLogger2.logExit(decode(""), decode(""), decode(""));
        return result;
    }

    /**
     * Fills the three-dimensional array of nested results.
     */
    private static Object[][][] fillNested(final int categoryId, final int groupSize, final int rowSize,
                                           final Connection dbConnection) throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        Statement sqlStatement = null;

        // One extra slot holds the group id: with rowSize 5 each group gets 6 slots, [0] for the
        // id and [1] to [5] for pairs, and shorter groups leave their trailing slots null.
        Object[][][] result = new Object[groupSize][rowSize + 1][2];

        String sql = decode("") + categoryId + decode("");

        try {
            sqlStatement = dbConnection.createStatement();
            // Read the group order before reusing the statement.
            String orderSql = decode("") + categoryId;
            ResultSet orderResults = sqlStatement.executeQuery(orderSql);
            ArrayList orderList = new ArrayList();
            // The order rows are copied to a list because the next executeQuery on the same
            // statement closes this result set.
            while (orderResults.next()) {
                orderList.add(new Integer(orderResults.getInt(decode(""))));
            }

            Iterator i = orderList.iterator();
            int resultRow = 0;
            // resultRow follows the order list, so that list must not hold more groups than
            // groupSize.
            while (i.hasNext()) {
                Integer currentGroup = (Integer) i.next();
                result[resultRow][0][0] = currentGroup;

                // The group number is appended to the per-category query prefix built above.
                String groupSQL = sql + currentGroup.intValue();
                ResultSet results = sqlStatement.executeQuery(groupSQL);
                // Pairs start at slot 1, leaving slot 0 for the group id; a group with more rows
                // than rowSize runs past the end of its row.
                int resultCol = 1;
                while (results.next()) {
                    Integer firstValue = new Integer(results.getInt(decode("")));
                    Integer secondValue = new Integer(results.getInt(decode("")));

                    result[resultRow][resultCol][0] = firstValue;
                    result[resultRow][resultCol][1] = secondValue;
                    resultCol++;
                }

                resultRow++;
            }

            AppLogger2.logExit(decode(""), decode(""), decode(""));
            return result;
        } finally {
            // Same handling as closeQuietly: a close failure is logged, not thrown.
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

    /**
     * Fills the three-dimensional array of row details.
     */
    private static Object[][][] fillRows(final int categoryId, final int groupSize, final Connection dbConnection)
            throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        Statement sqlStatement = null;

        // Each group row is two by five: [0][0] holds the group id, [1][0] to [1][4] hold the five
        // detail values, and the rest of [0] stays null.
        Object[][][] result = new Object[groupSize][2][5];

        String sql = decode("") + categoryId + decode("");

        try {
            sqlStatement = dbConnection.createStatement();
            // Read the group order before reusing the statement.
            String orderSql = decode("") + categoryId;
            ResultSet orderResults = sqlStatement.executeQuery(orderSql);
            ArrayList orderList = new ArrayList();
            while (orderResults.next()) {
                orderList.add(new Integer(orderResults.getInt(decode(""))));
            }

            Iterator i = orderList.iterator();
            int resultRow = 0;
            while (i.hasNext()) {
                Integer currentGroup = (Integer) i.next();
                result[resultRow][0][0] = currentGroup;

                String groupSQL = sql + currentGroup.intValue();
                ResultSet results = sqlStatement.executeQuery(groupSQL);
                // Only the first detail row of each group is read, and the result of next() is not
                // checked.
                results.next();

                String firstText = results.getString(decode(""));
                Integer number = new Integer(results.getInt(decode("")));
                String secondText = results.getString(decode(""));
                String thirdText = results.getString(decode(""));
                String fourthText = results.getString(decode(""));

                result[resultRow][1][0] = firstText;
                result[resultRow][1][1] = number;
                result[resultRow][1][2] = secondText;
                result[resultRow][1][3] = thirdText;
                result[resultRow][1][4] = fourthText;

                resultRow++;
            }

            AppLogger2.logExit(decode(""), decode(""), decode(""));
            return result;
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

    /**
     * Runs the query, returning the first integer value found or -1 if no results are encountered.
     *
     * @param sql          SQL query (expected to return a single row of integer values).
     * @param dbConnection Connection used for the query.
     * @return Integer value, or -1 if no rows are found.
     */
    private static int queryOptionalInt(final String sql, final Connection dbConnection) throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        Statement sqlStatement = null;

        try {
            sqlStatement = dbConnection.createStatement();
            ResultSet results = sqlStatement.executeQuery(sql);

            // -1 marks the no-row case, so callers can tell an empty result apart from a stored 0.
            int result = -1;
            if (results.next()) {
                result = results.getInt(1);
            }

            AppLogger2.logExit(decode(""), decode(""), decode(""));
            return result;
        } finally {
            closeQuietly(sqlStatement);
        }
    }

    private static int maxQueryResult(final int categoryId, final int[] groupIds, final Connection connection)
            throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        // Starting at 0 means -1 results never win and an empty groupIds gives 0; counts 2, -1 and
        // 4 give 4.
        int result = 0;

        String sql = decode("") + categoryId + decode("");
        
        for (int i = 0; i < groupIds.length; i++) {
            // One query per group, each run through queryOptionalInt with its own statement.
            String groupSql = sql + groupIds[i];
            int count = queryOptionalInt(groupSql, connection);
            if (count > result) {
                result = count;
            }
        }

        AppLogger2.logExit(decode(""), decode(""), decode(""));
        return result;
    }

    private static int[] queryIntArray(final String sql, final int size, final Connection dbConnection)
            throws SQLException {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));

        Statement sqlStatement = null;

        // The caller fixes the size: fewer rows leave trailing zeros, and more rows overrun the
        // array.
        int[] result = new int[size];
        int resultIndex = 0;

        try {
            sqlStatement = dbConnection.createStatement();
            ResultSet sqlResults = sqlStatement.executeQuery(sql);
            while (sqlResults.next()) {
                result[resultIndex++] = sqlResults.getInt(1);
            }

            AppLogger2.logExit(decode(""), decode(""), decode(""));
            return result;
        } finally {
            closeQuietly(sqlStatement);
        }
    }

    /**
     * Closes the specified SQL statement, logging any error.
     */
    private static void closeQuietly(final Statement sqlStatement) {
        // A close failure is logged rather than thrown, so inside a finally block it cannot
        // replace an exception raised by the query itself.
        if (sqlStatement != null) {
            try {
                sqlStatement.close();
            } catch (SQLException e) {
                AppLogger2.logText(decode(""), decode(""),
                        decode("") + e.getMessage(), decode(""));
            }
        }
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
            // Each character is XORed with a key picked by its position modulo 5; the key cycle
            // differs from the one in PageIndex.
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

    private static final String SQL_A = decode("");
    private static final String SQL_B = decode("");
    private static final String SQL_C = decode("");
    private static final String SQL_C_SUFFIX = decode("");
}
