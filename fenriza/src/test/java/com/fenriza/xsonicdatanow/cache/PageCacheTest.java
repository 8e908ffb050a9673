/*
 * Checks that PageCache reports failing SQL as SQLException, and that this PageEntry is not a
 * root.
 */
package com.fenriza.xsonicdatanow.cache;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PageCacheTest {

    @Test(expected = SQLException.class)
    public void failingSqlIsReportedAsSQLException() throws Exception {
        // A fresh in-memory database has no tables, so PageCache's SQL fails. The connection is
        // closed either way.
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:pages");
        try {
            new PageCache(1, connection);
        } finally {
            connection.close();
        }
    }

    @Test
    public void aTopPageWithoutAPathIsNoRoot() {
        assertFalse(new PageEntry(new Integer(1), new Object[] {"home", new Integer(0), "menu", null, ""}, null).isRoot());
    }
}
