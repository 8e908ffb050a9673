/*
 * Runs a timed UI sequence against PhoneEmulatorFrame, picked by the constructor's mode: 1
 * refreshes the character counter, 3 restores the last message and polls loadHistory, 4 waits two
 * seconds and shows the previous message, and any other mode does nothing. A case runs on into the
 * next one only when the keyToggle value read at the start of run is true. When queued with
 * SwingUtilities.invokeLater, as the keyboard listener does, run executes on the event dispatch
 * thread.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

public class CallSequenceThread extends Thread
{
    // mode : sequence
    // 1 : Typing
    // 3 : history loading
    // 4 : previous message

    private int mode;
    /**
     * Read by the keypad listeners and at the start of each run; the keyboard listener flips it.
     */
    public static boolean keyToggle = false;


    public CallSequenceThread(int mode)
    {
        this.mode = mode;
    }

    public void run()
    {
        boolean toggle = keyToggle;
        switch (mode)
        {
            case 1: //typing
                PhoneEmulatorFrame.updateCharCounter();
                if (!toggle)
                {
                    break;
                }

            case 3:
                //sleep 1 second
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                }

                PhoneEmulatorFrame.restoreLastMessage();
                boolean histSuccess = false;
                int retry = 0;
                // Up to 15 tries one second apart, stopping at the first success; a true toggle
                // skips the loop and leaves retry at 0.
                while (retry < 15 && histSuccess == false && !toggle)
                {
                    retry++;
                    //Wait for 1 second
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ex1)
                    {
                        // Do nothing
                    }

                    histSuccess = PhoneEmulatorFrame.loadHistory();
                }

                // Give up after 15 failed attempts
                if (retry == 15 && histSuccess == false)
                {
                    // Reached only after 15 failed tries, about 16 seconds after run began.
                    PhoneEmulatorFrame.clearInput();
                    return;
                }

                PhoneEmulatorFrame.showHistoryCount();
                if (!toggle)
                {
                    break;
                }

            case 4:
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException ex)
                {
                }
                PhoneEmulatorFrame.showPreviousMessage();
                break;
        }

    }
}
