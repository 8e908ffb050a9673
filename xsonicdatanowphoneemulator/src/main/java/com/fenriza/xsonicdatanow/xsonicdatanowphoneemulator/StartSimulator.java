/*
 * Launches the emulator: main sets the cross-platform look and feel, printing the stack trace on
 * failure and carrying on, then the constructor builds the frame, lays it out, centres it on the
 * screen and shows it.
 */
package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.UIManager;

public class StartSimulator
{

    /**
     * Read by the constructor to choose between pack and validate; as initialised, the frame is
     * only validated and keeps its own size.
     */
    boolean packFrame = false;       // Start Variables

    public StartSimulator()
    {

        PhoneEmulatorFrame frame = new PhoneEmulatorFrame();
        // With packFrame false the frame keeps its own size and is only validated; sharedValue is
        // bumped only on the pack path while keyToggle is set.
        if (packFrame)
        {
            frame.pack();
            if (CallSequenceThread.keyToggle)
            {
                PhoneEmulatorFrame.sharedValue += 1;
                frame.validate();
            }
        }
        else
        {
            frame.validate();
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // Sizes larger than the screen are clamped first so the centring offsets never go
        // negative; a 400x900 frame on a 1280x800 screen is placed at (440, 0).
        if (frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }
        frame.setLocation( (screenSize.width - frameSize.width) / 2,
                          (screenSize.height - frameSize.height) / 2);
        frame.setVisible(true);
    }

    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        new StartSimulator();
    }
}
