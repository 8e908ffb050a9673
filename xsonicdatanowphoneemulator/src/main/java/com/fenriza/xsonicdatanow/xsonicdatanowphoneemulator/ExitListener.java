/*
 * Ends the whole JVM with exit status 0 whenever its action fires.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitListener implements ActionListener
{

    public void actionPerformed(ActionEvent event)
    {
        System.exit(0);
    }
}
