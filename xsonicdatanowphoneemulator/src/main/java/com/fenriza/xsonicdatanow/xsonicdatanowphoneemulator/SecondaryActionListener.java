/*
 * Forwards each action to PhoneEmulatorFrame.triggerBackspace with the frame supplied at
 * construction, then returns focus to the message area. The frame it holds never changes after
 * construction.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener
{
    private final PhoneEmulatorFrame frame;

    SecondaryActionListener(PhoneEmulatorFrame frame)
    {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event)
    {
        PhoneEmulatorFrame.triggerBackspace(frame);
        PhoneEmulatorFrame.getMessageArea().requestFocus();
    }
}
