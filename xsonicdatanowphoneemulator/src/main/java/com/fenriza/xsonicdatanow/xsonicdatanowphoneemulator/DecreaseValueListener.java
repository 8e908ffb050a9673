/*
 * Scrolls the shared scroll bar back by 18 units on each action, then returns focus to the message
 * area so typing can continue.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DecreaseValueListener implements ActionListener
{
   public void actionPerformed(ActionEvent event)
   {
      PhoneEmulatorFrame.getScrollBar().setValue(PhoneEmulatorFrame.getScrollBar().getValue() - 18);
      PhoneEmulatorFrame.getMessageArea().requestFocus();
   }
}
