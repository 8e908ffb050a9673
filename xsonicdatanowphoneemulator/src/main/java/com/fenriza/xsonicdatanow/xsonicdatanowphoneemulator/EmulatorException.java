package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

/**
 * This is a checked exception, so callers must catch or declare it.
 */
public class EmulatorException extends Exception
{

    //default constructor
    public EmulatorException()
    {
    }


    //constructor with string argument
    public EmulatorException(String msg)
    {
        super(msg);
    }
}
