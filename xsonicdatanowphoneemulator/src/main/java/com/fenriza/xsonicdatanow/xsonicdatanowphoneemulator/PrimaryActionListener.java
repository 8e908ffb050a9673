/*
 * Forwards each action to PhoneEmulatorFrame.triggerSend together with the frame given at
 * construction, then puts focus back on the message area. The frame reference is fixed for the
 * listener's lifetime.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryActionListener implements ActionListener
{
    private final PhoneEmulatorFrame frame;

    PrimaryActionListener(PhoneEmulatorFrame frame)
    {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event)
    {
        PhoneEmulatorFrame.triggerSend(frame);
        PhoneEmulatorFrame.getMessageArea().requestFocus();
    }
}
