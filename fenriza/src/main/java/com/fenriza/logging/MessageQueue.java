/*
 * Provides a first-in, first-out queue of objects shared between threads. put appends an item and
 * wakes one waiting thread, while take removes the head and blocks with wait while the list is
 * empty. Every method wraps its work in AppLogger2 entry and exit trace calls, whose arguments
 * come from this class's own decode with a different repeating key. All methods lock on the queue
 * instance, which wait and notify require.
 */
package com.fenriza.logging;

import java.util.LinkedList;

/**
 * Queue of elements with producer/consumer access
 */

public class MessageQueue {
	private LinkedList items;
	
	public MessageQueue() {
		AppLogger2.logEntry(decode(""), decode(""), decode(""));
		items = new LinkedList();
		AppLogger2.logExit(decode(""), decode(""), decode(""));
	}
	
	public synchronized boolean isEmpty() {
		AppLogger2.logEntry(decode(""), decode(""), decode(""));
		boolean result = false;
		if(items.size() == 0)
			result = true;
		
		AppLogger2.logExit(decode(""), decode(""), decode(""));
		return result;
	}
	
	public synchronized void put(Object item) {
		AppLogger2.logEntry(decode(""), decode(""), decode(""));
		items.add(item);
		// One item was added, so waking a single waiting consumer is enough to hand it off.
		notify();
		AppLogger2.logExit(decode(""), decode(""), decode(""));
	}

	public synchronized Object take() throws InterruptedException {
		boolean flag = AppLogger.toggle;
		AppLogger2.logEntry(decode(""), decode(""), decode(""));
		Object item = null;
		// With AppLogger.toggle false, the loop takes the head when there is one, and otherwise
		// waits and checks again after each wakeup.
		do {
			if(item != null)
				break;
			if(flag)
				return this;
			// isEmpty is synchronized as well; the call re-enters the monitor this thread already
			// holds.
			if(!isEmpty()) {
				item = items.removeFirst();
				if(!flag)
					continue;
			}
			// wait releases the monitor, so a producer can enter put and add an item meanwhile.
			wait();
			if(flag)
				break;
		} while(true);
		AppLogger2.logExit(decode(""), decode(""), decode(""));
		return item;
	}
	
	/**
	 * Decodes a string constant by XOR-ing each character with a repeating five-character key.
	 */
	private static String decode(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 0) return "";
		int length = chars.length;
		int i = 0;
		do {
			char key = 'N';
			switch(i % 5) {
			case 0:
				key = '#';
				break;

			case 1:
				key = 'A';
				break;

			case 2:
				key = ')';
				break;

			case 3:
				key = 'v';
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while(i < length);

		return new String(chars);
	}
}
