package com.fenriza.xsonicdatanow.guilogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.security.AccessController;
import java.security.PrivilegedAction;
import javax.swing.SwingUtilities;

public class ConnectionHandler implements Runnable
{
	Socket socket;

	public ConnectionHandler(Socket socket)
	{
		this.socket = socket;
	}

	
	// Resolve the client host name (privileged when a security manager is installed),
	// then copy every line received from the client into the log until the stream ends.
	public void run()
	{
		String clientHost = "";
		
		SecurityManager s = System.getSecurityManager();
		if(s == null)
			clientHost = socket.getInetAddress().getHostName();
		else
		{
			// Runs the host lookup with this class's own permissions, so less-privileged code on
			// the call stack does not block it.
			clientHost = (String ) AccessController.doPrivileged(
			
				new PrivilegedAction()
				{
					public Object run()
					{
						return socket.getInetAddress().getHostName();
					}// end run
				}// end PrivilegedAction
			);//AccessController
		}

		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		}
		catch(Throwable ex)
		{
			System.out.println(ex.getMessage());
			close();
			return;
		}
		String line = null;
		try
		{
			// readLine strips the line terminator and returns null at end of stream; write adds a
			// newline back.
			while( (line = in.readLine()) != null )
			{
				write(line);
			}
		}
		catch(Throwable e)
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			close();
		}
	}//run

	// Closes the client socket and with it the reader on its stream.
	private void close()
	{
		try
		{
			socket.close();
		}
		catch(Throwable e)
		{
			System.out.println(e.getMessage());
		}
	}

	// The log area is changed on the event thread only.
	private void write(final String s)
	{
		System.out.println(s);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				GraphicalInterface.log.append(s + "\n");
			}
		});
	}
}
