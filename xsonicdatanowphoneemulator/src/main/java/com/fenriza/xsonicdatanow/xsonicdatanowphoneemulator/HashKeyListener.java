/*
 * On a mouse press, appends "#" to the message area only while sending is enabled, then refreshes
 * the character counter and returns focus to the message area.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HashKeyListener extends MouseAdapter
{
    public void mousePressed(MouseEvent event)
    {
        if (PhoneEmulatorFrame.isSendEnabled())
        {
            PhoneEmulatorFrame.getMessageArea().append("#");
            PhoneEmulatorFrame.updateCharCounter();
            PhoneEmulatorFrame.getMessageArea().requestFocus();
        }
    }
}
