package com.fenriza.xsonicdatanow.appman;

import com.fenriza.logging.AppLogger2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Assigns unique IDs to keys and keeps both directions of the mapping;
 * also gives access to the ID lists of the settings map.
 */
public class IdMap {

    private Map keyToIds = null;
    private Map idToKey = Collections.synchronizedMap(new HashMap());
    private Map keyToId = Collections.synchronizedMap(new HashMap());
    private static final int unassigned = -1001;  // ids start as -1001
    private int nextId = unassigned;

    public IdMap() {
        keyToIds = ApplicationManager.getSettingsMap();
    }

    /**
     * Retrieves the first ID listed under the given name.
     *
     * @param name the name
     * @return the first listed ID if entry retrieved successfully; -1 if not.
     */
    public int getFirstId(String name) {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        ArrayList idList = (ArrayList) this.keyToIds.get(name);
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        if (idList != null) {
            return ((Integer) idList.get(0));
        } else {
            return -1;
        }
    }

    /**
     * Assigns unique id by punching input string into keyToId map and then
     * reversing into idToKey map.
     *
     * @param key input string
     * @return the assigned ID
     */
    public synchronized int assignId(String key) {
        int control = ApplicationManager.controlFlag;
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        /*
         * if the id associated with the given key has already been
         * allocated, use it.
         */
        Integer id = (Integer) keyToId.get(key);
        if (id != null) {
            AppLogger2.logExit(decode(""), decode(""), decode(""));
            return id.intValue();
        } else { // if it has not been allocated, search for a free candidate id

            int limit = unassigned - (ApplicationManager.getThreadLimit() * 2);

            while (true) {
                id = new Integer(nextId);
                // if current id is not already taken
                if (!idToKey.containsKey(id)) {
                    // punch id to key in both hash maps
                    idToKey.put(id, key);
                    keyToId.put(key, id);
                    if (control == 0) {
                        if (nextId == limit) {
                            nextId = unassigned; // if nextId is at the last candidate value, reset it to unassigned value
                            if (control != 0) {
                                nextId--;
                            }
                        } // not yet at last candidate value
                        else {
                            nextId--; // decrement to next min candidate value
                        }
                        AppLogger2.logExit(decode(""), decode(""), decode(""));
                        return id.intValue();
                    }
                }
                // wrap around after the last candidate value
                if (nextId == limit) {
                    nextId = unassigned + 1;
                }
                nextId--; //advance to next candidate value
            }
        }
    }

    /**
     * Determines if <CODE>keyToIds</CODE> HashMap contains key mapping.
     *
     * @param key entry to look up
     * @return <CODE>true</CODE> if the entry exists; <CODE>false</CODE> otherwise.
     */
    public boolean hasKey(String key) {
        return keyToIds.containsKey(key);
    }

    /**
     * Retrieves entry at key from <CODE>keyToIds</CODE> HashMap.
     *
     * @param name entry to find IDs on
     * @return List entry found, or <CODE>null</CODE> if not.
     */
    public ArrayList getIdList(String name) {
        return (ArrayList) keyToIds.get(name);
    }

    /**
     * Releases the unique id and its associated key from the ID maps.
     */
    public synchronized void release(int id) {
        Integer thisId = new Integer(id);
        String key = (String) idToKey.get(thisId);
        idToKey.remove(thisId);
        keyToId.remove(key);
    }

    private static final String sentinel = decode("");

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
