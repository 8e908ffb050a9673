/*
 * Builds a window with a read-only log area and a button that empties it, then starts a
 * ServerManager and ends the process when the window is closed. The log area is a static field, so
 * each ConnectionHandler appends received lines to it through the event thread.
 */
package com.fenriza.xsonicdatanow.guilogger;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class GraphicalInterface extends JFrame 
{
	private JPanel contentPane;
	/**
	 * Public and static so connection handlers reach it without a frame reference; it stays null
	 * until jbInit runs.
	 */
	public static JTextArea log;
	private JButton clear;
	private JPanel clearPanel = new JPanel();
	
	private BorderLayout borderLayout = new BorderLayout();

	//Construct the frame
	public GraphicalInterface() 
	{
		// Without this mask processWindowEvent would not receive the closing event.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try 
		{
			jbInit();	
			// Started only after jbInit has created log, so an early client line never appends to
			// null.
			new ServerManager().start();		
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	//Component initialization
	private void jbInit() throws Exception  
	{
		setIconImage(Toolkit.getDefaultToolkit().createImage("images/icon.gif"));
		contentPane             = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout);
		
		log = new JTextArea()
		{
			public void append(String newtext)
			{
				super.append(newtext);
				// Moving the caret to the end makes the scroll pane follow the newest line.
				setCaretPosition(getText().length());
			}
		};
		log.setBackground(Color.white);
		log.setForeground(Color.black);
		log.setEditable(false);
		contentPane.add(new JScrollPane(log));
		
		clear = new JButton("Clear Log");
		clear.setMnemonic('c');
		clear.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					log.setText("");	
				}// end actionPerformed
			}
		);//clear.addActionListener

		clear.setBorder(BorderFactory.createTitledBorder(""));
		clearPanel.add(clear);
		contentPane.add(clearPanel, BorderLayout.SOUTH);

		setSize(new Dimension(550, 350));
		setTitle("Xsonic DataNow Logging");
	}
	public static void main(String[] args)
	{
		new GraphicalInterface().setVisible(true);
	}
	//Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) 
	{
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
		{
			// Ends the whole JVM, stopping server threads too.
			System.exit(0);
		}
	}
}
