/*
 * Emulates multi-tap on phone key 2 while sending is enabled: a first press in a burst appends
 * "a", and click counts 2, 3 and 4 overwrite the last character with "b", "c" and "2". The
 * character counter is then refreshed and focus returns to the message area.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TwoKeyListener extends MouseAdapter
{

    public void mousePressed(MouseEvent event)
    {
        String str;
        boolean toggle = CallSequenceThread.keyToggle;

        if (PhoneEmulatorFrame.isSendEnabled())
        {
            switch (event.getClickCount())
            {

                case 1:
                    PhoneEmulatorFrame.getMessageArea().append("a");
                    // Breaks only while the keyToggle snapshot is false; a true value lets the
                    // press run through the later cases.
                    if (!toggle)
                    {
                        break;
                    }

                // Example: three quick presses on "c" give "ca", then "cb", then "cc"; a fifth
                // press matches no case.
                case 2:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "b");
                    if (!toggle)
                    {
                        break;
                    }
                case 3:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "c");
                    if (!toggle)
                    {
                        break;
                    }
                case 4:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "2");

            }
            PhoneEmulatorFrame.updateCharCounter();
            PhoneEmulatorFrame.getMessageArea().requestFocus();
        }
    }
}
