package com.fenriza.xsonicdatanow.guilogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the log window's port on this machine and runs a
 * ConnectionHandler for each client that connects.
 */
public class ServerManager extends Thread
{
	public static final int PORT = 4445;

	private ServerSocket server;

	public ServerManager() throws IOException
	{
		server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
	}

	public void run()
	{
		try
		{
			while (true)
			{
				Socket client = server.accept();
				new Thread(new ConnectionHandler(client)).start();
			}
		}
		catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
	}
}
