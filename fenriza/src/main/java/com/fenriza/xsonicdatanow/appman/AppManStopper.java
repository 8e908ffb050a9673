/*
 * Command-line entry point that forces the application manager to shut down.
 */
package com.fenriza.xsonicdatanow.appman;

public class AppManStopper {

    public AppManStopper()
    {

    }

    public static void main(String args[])
    {
         ApplicationManager.forceShutdown();
    }
}
