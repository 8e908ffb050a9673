/*
 * Pairs a reply text with an integer code, both set once in the constructor and only read
 * afterwards.
 */
package com.fenriza.serial;

public class Reply {

    private int code;
    private String text;

    public Reply(String text, int code) {
        this.text = text;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

}
