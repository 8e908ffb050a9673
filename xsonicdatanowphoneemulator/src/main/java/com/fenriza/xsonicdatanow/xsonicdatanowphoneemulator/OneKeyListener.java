/*
 * On a mouse press, appends "1" to the message area only while sending is enabled, then refreshes
 * the character counter and returns focus there.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class OneKeyListener extends MouseAdapter
{
    public void mousePressed(MouseEvent event)
    {
        if (PhoneEmulatorFrame.isSendEnabled())
        {
            PhoneEmulatorFrame.getMessageArea().append("1");
            PhoneEmulatorFrame.updateCharCounter();
            PhoneEmulatorFrame.getMessageArea().requestFocus();
        }
    }
}
