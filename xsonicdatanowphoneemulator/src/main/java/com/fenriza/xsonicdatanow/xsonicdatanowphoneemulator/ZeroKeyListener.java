/*
 * On a mouse press, appends "0" to the message area only while sending is enabled, then refreshes
 * the character counter and returns focus there.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ZeroKeyListener extends MouseAdapter
{
    public void mousePressed(MouseEvent event)
    {
        if (PhoneEmulatorFrame.isSendEnabled())
        {
            PhoneEmulatorFrame.getMessageArea().append("0");
            PhoneEmulatorFrame.updateCharCounter();
            PhoneEmulatorFrame.getMessageArea().requestFocus();
        }
    }
}
