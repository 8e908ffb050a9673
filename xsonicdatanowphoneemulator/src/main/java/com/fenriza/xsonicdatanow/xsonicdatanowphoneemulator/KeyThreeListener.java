/*
 * Emulates multi-tap on phone key 3 while sending is enabled: the mouse click count decides the
 * character, with one press appending "d" and the following presses of the burst replacing the
 * last character with "e", "f", then "3". Every handled press then refreshes the counter and
 * returns focus to the message area.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class KeyThreeListener extends MouseAdapter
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
                    PhoneEmulatorFrame.getMessageArea().append("d");
                    // A true keyToggle snapshot skips this break and the ones below, running the
                    // remaining cases in order.
                    if (!toggle)
                    {
                        break;
                    }

                case 2:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "e");
                    if (!toggle)
                    {
                        break;
                    }
                case 3:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "f");
                    if (!toggle)
                    {
                        break;
                    }
                // Example: the fourth quick press turns "f" into "3"; a fifth matches no case and
                // changes nothing.
                case 4:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "3");
            }
            PhoneEmulatorFrame.updateCharCounter();
            PhoneEmulatorFrame.getMessageArea().requestFocus();
        }
    }
}
