package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;

class KeyboardListener implements KeyListener
{

    /**
     * invokeLater calls run() on the event dispatch thread; the thread is never started.
     */
    public void keyTyped(KeyEvent keyEvent)
    {
        // fire event when typing
        SwingUtilities.invokeLater(new CallSequenceThread(1));
    }

    public void keyReleased(KeyEvent keyEvent)
    {
    }


    public void keyPressed(KeyEvent keyEvent)
    {
        boolean toggle = CallSequenceThread.keyToggle;
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER ||
            keyEvent.getKeyCode() == KeyEvent.VK_TAB)
        {
            // Enter and Tab are consumed so they are not treated as input.
            keyEvent.consume();
        }
        // fire event when deleting
        if (keyEvent.getKeyCode() == KeyEvent.VK_DELETE)
        {
            SwingUtilities.invokeLater(new CallSequenceThread(1));
        }
        // keyToggle flips on every key press, but only once sharedValue is nonzero.
        if (PhoneEmulatorFrame.sharedValue != 0)
        {
            CallSequenceThread.keyToggle = !toggle;
        }
    }
}
