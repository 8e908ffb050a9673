/*
 * Emulates multi-tap on phone key 5 while sending is enabled: the first press in a burst appends
 * "j", and the second, third and fourth presses, chosen by the mouse click count, replace the last
 * character with "k", "l" and "5". The character counter is then refreshed and focus goes back to
 * the message area.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class KeyFiveListener extends MouseAdapter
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
                    PhoneEmulatorFrame.getMessageArea().append("j");
                    // Breaking here keeps one press to one letter; a true keyToggle snapshot lets
                    // control run on through the later cases.
                    if (!toggle)
                    {
                        break;
                    }

                case 2:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "k");
                    if (!toggle)
                    {
                        break;
                    }
                case 3:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "l");
                    if (!toggle)
                    {
                        break;
                    }
                // Click counts above 4 match no case, so the text stays at "5".
                case 4:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "5");
            }
            PhoneEmulatorFrame.updateCharCounter();
            PhoneEmulatorFrame.getMessageArea().requestFocus();
        }
    }
}
