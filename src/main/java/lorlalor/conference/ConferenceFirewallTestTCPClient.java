/*
 * Each accepted firewall test connection registers with its server and is then queued on the
 * conference thread pool. There it echoes every read back to the peer until EOF, a read error or
 * timeout, or kill. m_lTimeout is an idle deadline refreshed after each read, and poke calls kill
 * once it has passed. If the pool rejects the task, the socket is closed and the client
 * unregisters at once.
 */
package lorlalor.conference;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.RejectedExecutionException;

import myspeedserver.server.Boot;

/**
 * Echoes data received on an accepted firewall test connection, then closes it
 */
public class ConferenceFirewallTestTCPClient implements Runnable
{
	private long m_lTimeout;
	private Thread m_thread;
	private boolean m_bRun;
	private ConferenceFirewallTestServer m_server;
	private Socket m_socket;
	private long lTimeout;
	
	public ConferenceFirewallTestTCPClient(conference c, ConferenceFirewallTestServer server, Socket socket, long lTimeout)
	{
		m_server = server;
		m_socket = socket;
		m_lTimeout = System.currentTimeMillis() + lTimeout;	// not timed out before its first read
		m_server.clientUp(this);
		m_bRun = true;
		this.lTimeout = lTimeout;
		try
		{
			c.getThreadPool().execute(this);
		}
		catch (RejectedExecutionException re)
		{
			Boot.appLog("Firewall: Unable to process request from "+socket.getInetAddress().getHostAddress()+" - server is too busy. Connection rejected.");
			try { socket.close(); } catch (Exception e) {}
			m_server.clientDown(this);
		}
	}
	public void poke()
	{
		if (System.currentTimeMillis() > m_lTimeout) kill();
	}
	public void kill()
	{
		m_bRun = false;
		// m_thread is set only once run starts on a pool thread, so an earlier kill throws here,
		// the exception is ignored, and only the run flag stops the loop.
		try { m_thread.interrupt(); } catch (Exception ie) {}
		m_server.clientDown(this);
	}
	public void run() 
	{ 
		// Records the pool thread running this task so kill can interrupt it.
		m_thread = Thread.currentThread();		
		InputStream i = null;
		OutputStream o = null;
		
		try
		{
		    m_socket.setSoLinger(true,2);
		    // A read that waits 2 seconds throws, and the catch then ends the echo. Reads must
		    // therefore keep arriving to hold the connection open.
		    m_socket.setSoTimeout(2000);
			m_socket.setKeepAlive(false);	// prefer a speedy exit
			i = m_socket.getInputStream();
			o = m_socket.getOutputStream();
			byte[] data = new byte[65536];
			while (m_bRun)
			{
				int count = i.read(data);
	            m_lTimeout = System.currentTimeMillis() + lTimeout;
				if (count < 0) break;	// EOF - perfectly reasonable!
				o.write(data,0,count);
				o.flush();
			}
		}
		catch (Exception e)
		{
			// read timeout, reset or closed socket ends the echo
		}
		finally
		{
			// Output is shut down before close so the peer sees an orderly end of stream. The
			// streams are closed afterwards, and any null stream is skipped by its catch.
			try { m_socket.shutdownOutput(); } catch (Exception ioe2) {} 
			try { m_socket.close(); } catch (Exception ioe2) {} 
			try { i.close(); } catch (Exception ioe2) {} 
			try { o.close(); } catch (Exception ioe2) {}
			m_bRun = false;
			m_server.clientDown(this);
		}
	}
}
