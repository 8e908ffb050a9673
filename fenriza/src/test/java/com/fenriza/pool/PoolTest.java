/*
 * Tests ConnectionPool and PoolManager against in-memory H2 databases. It covers reuse, the size
 * cap, timed waits, dropping closed connections, closing pools, and reaping. The reaping test sets
 * each of the last two constructor arguments to zero, which shows the fourth acts as a maximum age
 * and the fifth as an idle limit.
 */
package com.fenriza.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

public class PoolTest {

    private static int databases = 0;

    /**
     * Each call names a new database, pool1, pool2 and so on, so no test sees another test's data.
     */
    private static String url() {
        return "jdbc:h2:mem:pool" + (++databases);
    }

    @Test
    public void handsOutReleasesAndReusesThroughTheManager() throws Exception {
        PoolManager manager = new PoolManager(60000L, new String[] {"org.h2.Driver"});
        ConnectionPool pool = new ConnectionPool(1, url(), 2, 3600, 3600);
        manager.putPool(1, pool);
        Connection first = manager.getConnection(1);
        assertEquals(1, pool.getInUseCount());
        manager.releaseConnection(1, first);
        assertEquals(0, pool.getInUseCount());
        // Reuse: the released connection comes back, and the pool has not grown.
        assertSame(first, manager.getConnection(1));
        assertEquals(1, pool.getSize());
        manager.stop();
    }

    @Test
    public void growsToItsMaximumAndAWaiterTimesOut() throws Exception {
        ConnectionPool pool = new ConnectionPool(1, url(), 2, 3600, 3600);
        assertTrue(pool.acquireConnection() != null);
        assertTrue(pool.acquireConnection() != null);
        assertEquals(2, pool.getSize());
        // At the cap of 2, an untimed acquire gives null at once. The timed acquire waits its full
        // 300 ms before giving null.
        assertNull(pool.acquireConnection());
        long start = System.currentTimeMillis();
        assertNull(pool.acquireConnectionWithTimeout(300));
        assertTrue(System.currentTimeMillis() - start >= 300);
        pool.closeAll();
    }

    @Test
    public void aClosedConnectionIsDropped() throws Exception {
        ConnectionPool pool = new ConnectionPool(1, url(), 2, 3600, 3600);
        PooledConnection dead = (PooledConnection) pool.acquireConnection();
        pool.releaseConnection(dead);
        // Closed after its release, so the next acquire must discard it and open a fresh
        // connection, which keeps the size at 1.
        dead.close();
        Connection next = pool.acquireConnection();
        assertNotSame(dead, next);
        assertFalse(next.isClosed());
        assertEquals(1, pool.getSize());
        pool.closeAll();
    }

    @Test
    public void removePoolAndCloseAllPoolsCloseTheConnections() throws Exception {
        PoolManager manager = new PoolManager(60000L, new String[0]);
        manager.createPool(1, url(), 2, 3600, 3600);
        manager.createPool(2, url(), 2, 3600, 3600);
        manager.createPool(3, url(), 2, 3600, 3600);
        Connection one = manager.getConnection(1);
        Connection two = manager.getConnection(2);
        Connection three = manager.getConnection(3);
        // Removing a pool closes even connections still handed out, and its id then yields null.
        assertTrue(manager.removePool(1));
        assertTrue(one.isClosed());
        assertNull(manager.getConnection(1));
        assertFalse(two.isClosed());
        manager.closeAllPools();
        assertTrue(two.isClosed());
        assertTrue(three.isClosed());
        assertFalse(manager.hasPool(3));
        manager.stop();
    }

    @Test
    public void reapingDropsIdleAndOverAgeConnections() throws Exception {
        ConnectionPool idle = new ConnectionPool(1, url(), 2, 3600, 0);
        Connection busy = idle.acquireConnection();
        Connection spare = idle.acquireConnection();
        idle.releaseConnection((PooledConnection) spare);
        Thread.sleep(20);
        // With a zero idle limit, the released connection is over the limit after 20 ms and gets
        // closed, while the borrowed one is kept.
        idle.reapConnections();
        assertEquals(1, idle.getSize());
        assertTrue(spare.isClosed());
        assertFalse(busy.isClosed());
        idle.closeAll();

        ConnectionPool aged = new ConnectionPool(2, url(), 2, 0, 3600);
        Connection held = aged.acquireConnection();
        Thread.sleep(20);
        // With a zero maximum age, even a held connection is closed and taken out of the in-use
        // count.
        aged.reapConnections();
        assertTrue(held.isClosed());
        assertEquals(0, aged.getInUseCount());
        assertEquals(0, aged.getSize());
    }
}
