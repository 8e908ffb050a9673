/*
 * Checks the channel plumbing. MessageQueue.take blocks until a put. A Dispatcher hands queued
 * messages to its listeners, calls onClose on pause and holds messages until resume. A listener
 * added during a delivery gets only later messages. GuardedSender queues writes or refuses them.
 */
package com.fenriza.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.fenriza.logging.MessageQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QueueAndDispatchTest {

    /**
     * Waits on the list's monitor until it holds size entries or five seconds pass. The 100 ms
     * slices also cover a notify that came before the wait began. A timeout is left for the
     * caller's assertion to report.
     */
    private static void awaitHeard(List heard, int size) throws InterruptedException {
        synchronized (heard) {
            long end = System.currentTimeMillis() + 5000;
            while (heard.size() < size && System.currentTimeMillis() < end) {
                heard.wait(100);
            }
        }
    }

    @Test
    public void takeWaitsForPut() throws Exception {
        final MessageQueue queue = new MessageQueue();
        new Thread() {
            public void run() {
                try {
                    // The delay makes take run first, so the test shows that it blocks rather than
                    // finding the item already there.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                queue.put("late");
            }
        }.start();
        assertEquals("late", queue.take());
    }

    @Test
    public void dispatcherHandsMessagesToListenersAndTellsThemOfAPause() throws Exception {
        MessageQueue queue = new MessageQueue();
        final List heard = new ArrayList();
        // A one-element array, because the anonymous listener cannot assign a captured local. It
        // counts the onClose calls.
        final int[] closed = new int[1];
        Dispatcher dispatcher = new Dispatcher(queue);
        dispatcher.addListener(new MessageListener() {
            public void onMessage(Message msg) {
                synchronized (heard) {
                    heard.add(msg);
                    heard.notifyAll();
                }
            }

            public void onClose() {
                closed[0]++;
            }
        });
        Message msg = Message.create("x0700123456", "hello");
        queue.put(msg);
        awaitHeard(heard, 1);
        assertEquals(1, heard.size());
        assertSame(msg, heard.get(0));
        dispatcher.pause();
        // Checked at once, so pause must call onClose before it returns.
        assertEquals(1, closed[0]);
        queue.put(Message.create("x0700123456", "held"));
        // Gives a worker time to deliver if the pause did not hold. The count stays at 1 and then
        // reaches 2 after resume, which shows the held message is kept, not dropped.
        Thread.sleep(300);
        assertEquals(1, heard.size());
        dispatcher.resume();
        awaitHeard(heard, 2);
        assertEquals(2, heard.size());
        dispatcher.shutdown();
    }

    @Test
    public void aListenerAddedDuringDeliveryKeepsTheWorkerAlive() throws Exception {
        MessageQueue queue = new MessageQueue();
        final Dispatcher dispatcher = new Dispatcher(queue);
        final List heard = new ArrayList();
        final MessageListener late = new MessageListener() {
            public void onMessage(Message msg) {
                synchronized (heard) {
                    heard.add(msg);
                    heard.notifyAll();
                }
            }

            public void onClose() {
            }
        };
        dispatcher.addListener(new MessageListener() {
            public void onMessage(Message msg) {
                // Adds the second listener while the first message is being delivered. That
                // listener must miss this message but get the next one, and the worker must
                // survive the change.
                dispatcher.addListener(late);
            }

            public void onClose() {
            }
        });
        queue.put(Message.create("x0700123456", "first"));
        Message second = Message.create("x0700123456", "second");
        queue.put(second);
        awaitHeard(heard, 1);
        assertSame(second, heard.get(0));
        dispatcher.shutdown();
    }

    @Test
    public void guardedSenderQueuesWhileRunningAndRefusesWhileSuspended() throws Exception {
        MessageQueue queue = new MessageQueue();
        GuardedSender sender = new GuardedSender(queue);
        Message msg = Message.create("x0700123456", "reply");
        sender.write(msg);
        assertSame(msg, queue.take());
        sender.suspend();
        try {
            sender.write(msg);
            fail("a suspended sender took a message");
        } catch (ConnectException expected) {
        }
        // A refused write leaves nothing on the queue.
        assertEquals(true, queue.isEmpty());
        sender.resume();
        sender.write(msg);
        assertSame(msg, queue.take());
    }
}
