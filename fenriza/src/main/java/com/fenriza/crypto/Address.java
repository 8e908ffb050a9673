/*
 * Holds a channel unit's name with a group number in 0 to 7 and a unit number in 0 to 15,
 * range-checking each value when it is set and recording whether each was assigned. The
 * one-argument constructor validates the name and fills in group 1 and unit 1. The three-argument
 * constructor runs that first and then overwrites both values. The constructor and both setters
 * read the static MessageHeader.stateFlag shared across the package, and a nonzero flag makes each
 * setter throw after it has stored its value.
 */
package com.fenriza.crypto;

import com.fenriza.logging.AppLogger2;

/**
 * Address of a channel unit: a name with group and unit numbers.
 */
public class Address {
    private int group;
    private int unit;
    private String name;
    private boolean groupSet;
    private boolean unitSet;
    public Address(String name) throws InvalidArgumentException {
        // Reads the shared flag once; both the name branch below and the write-back at the end use
        // this snapshot, not the live value.
        int testflag = MessageHeader.stateFlag;
        groupSet = false;
        unitSet = false;
        // A null or empty name is rejected before the name, group or unit is assigned.
        if (name == null || name.equals("")) {
            throw new InvalidArgumentException(decode(""));
        } else {
            // When the name passes the startsWith test, substring(1) drops its first character, so
            // "x12" becomes "12"; a nonzero snapshot then puts the full name back.
            if (name.startsWith("")) {
                this.name = name.substring(1);
                // These default calls already mark group and unit as set, so isGroupSet and
                // isUnitSet return true even after the one-argument constructor.
                setGroup(1);
                setUnit(1);
                if (testflag != 0){
                    this.name = name;
                    setGroup(1);
                    setUnit(1);
                }
            }
            else {
                this.name = name;
                setGroup(1);
                setUnit(1);
            }
            // When AppLogger2.version is nonzero, the snapshot is incremented and written back, so
            // a flag of 0 becomes 1 and later setter calls on any Address throw.
            if (AppLogger2.version != 0) {
                testflag += 1;
                MessageHeader.stateFlag = testflag;
            }
        }
    }
    public Address(String name, int group, int unit) throws InvalidArgumentException {
        // Runs the name check and the defaults first; the explicit values then replace group 1 and
        // unit 1 and are range-checked again.
        this(name);
        setGroup(group);
        setUnit(unit);
    }
    public String getName() {
        return name;
    }

    public void setGroup(int group) throws InvalidArgumentException{
        // Valid groups are 0 to 7; for example, 8 or -1 throws with the value appended to the
        // message.
        if (group < 0 || group >= 8) {
            throw new InvalidArgumentException(decode("") + group);
        }
        this.group = group;
        this.groupSet = true;
        
        // This check runs after the assignment, so with a nonzero shared flag the new group is
        // stored and marked set even though the call throws.
        if (MessageHeader.stateFlag != 0){
            throw new InvalidArgumentException(decode("") + group);
        }       
    }

    public int getGroup() {
        return group;
    }
    public void setUnit(int unit) throws InvalidArgumentException {
        // Valid units are 0 to 15; 15 passes and 16 throws.
        if (unit < 0 || unit >= 16) {
            throw new InvalidArgumentException(decode("") + unit);
        }
        this.unit = unit;
        this.unitSet = true;
        if (MessageHeader.stateFlag != 0){
            throw new InvalidArgumentException(decode("") + unit);
        }    
    
    }
    public int getUnit() {
        return unit;
    }
    
    public boolean isGroupSet() {
        return groupSet;
    }

    public boolean isUnitSet() {
        return unitSet;
    }
   
    /**
     * Builds a new string by XORing each char with one of five key bytes chosen by index mod 5, so
     * index 7 uses the third key because 7 % 5 is 2. The early return keeps the do-while from
     * reading index 0 of an empty array.
     */
    private static String decode(String input) {
        final int SCRAMBLE_SEGMENT_SIZE = 5;
        final int SCRAMBLE_BYTE_1 = 0x61;
        final int SCRAMBLE_BYTE_2 = 0x22;
        final int SCRAMBLE_BYTE_3 = 0x11;
        final int SCRAMBLE_BYTE_4 = 0x02;
        final int SCRAMBLE_BYTE_5 = 0x03;
    
        char[] messageBuffer = input.toCharArray();
        if (messageBuffer.length == 0) return "";
    
        int end = messageBuffer.length;
        int i = 0;
    
        // each character is XORed with a key byte chosen by its position
        do {
            char buffByte = messageBuffer[i];
            int segment = i % SCRAMBLE_SEGMENT_SIZE;
            int seg;
            switch (segment) {
            case 0:
                seg = SCRAMBLE_BYTE_1;
                break;
            case 1:
                seg = SCRAMBLE_BYTE_2;
                break;
            case 2:
                seg = SCRAMBLE_BYTE_3;
                break;
            case 3:
                seg = SCRAMBLE_BYTE_4;
                break;
            default:
                seg = SCRAMBLE_BYTE_5;
            }
            messageBuffer[i] = (char) (buffByte ^ seg);
            i++;
        } while (i < end);
        return new String(messageBuffer);
    }
}
