/*
 * Emulates multi-tap on phone key 7, a four-letter key: the mouse click count selects the
 * character, so one press appends "p" and presses two to five swap the last character for "q",
 * "r", "s" and finally "7". Presses are ignored while sending is disabled; handled ones refresh
 * the counter and refocus the message area.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class KeySevenListener extends MouseAdapter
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
                    PhoneEmulatorFrame.getMessageArea().append("p");
                    // With a true keyToggle snapshot these breaks are skipped and the press runs
                    // on through the later cases.
                    if (!toggle)
                    {
                        break;
                    }

                // Example: text "hel" plus a first press is "help"; a second press turns it into
                // "hel" plus "q", giving "helq".
                case 2:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "q");
                    if (!toggle)
                    {
                        break;
                    }
                case 3:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "r");
                    if (!toggle)
                    {
                        break;
                    }
                case 4:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "s");
                    if (!toggle)
                    {
                        break;
                    }
                case 5:
                    str = PhoneEmulatorFrame.getMessageArea().getText();
                    PhoneEmulatorFrame.getMessageArea().setText(str.substring(0,
                        str.length() - 1) + "7");
            }
            PhoneEmulatorFrame.updateCharCounter();
            PhoneEmulatorFrame.getMessageArea().requestFocus();
        }
    }
}
