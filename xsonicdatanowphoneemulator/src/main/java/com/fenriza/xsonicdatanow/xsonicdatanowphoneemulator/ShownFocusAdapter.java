/*
 * Moves keyboard focus to the message area each time the watched component becomes visible.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownFocusAdapter extends ComponentAdapter
{
    public void componentShown(ComponentEvent e)
    {
        PhoneEmulatorFrame.getMessageArea().requestFocus();
    }
}
