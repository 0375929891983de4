/*
 * One background thread, started lazily by add, calls poke on every registered TCP test client
 * about every 100 ms. The loop stops when kill clears the run flag or when the client list becomes
 * empty. The thread then clears its own reference, so the next add starts a fresh thread. The port
 * and timeout are used only in the log line.
 */
package lorlalor.conference;

import java.util.Enumeration;
import java.util.Vector;

import myspeedserver.server.Boot;

// Periodically pokes the registered TCP test clients so that idle ones are killed.
public class ConferenceFirewallTestClientWatchdog implements Runnable
{
	private Thread m_thread;
	private boolean m_bRun;
	private Vector m_clients = new Vector();
	private int m_port;
	private long m_timeout;
	
	public ConferenceFirewallTestClientWatchdog(int nport, long ltimeout)
	{
		m_port = nport;
		m_timeout = ltimeout;
	}
	/**
	 * start is called on every add but does nothing while a thread reference is set.
	 */
	public void add(ConferenceFirewallTestTCPClient tc) 	{ m_clients.addElement(tc); start(); }
	public void remove(ConferenceFirewallTestTCPClient tc) 	{ m_clients.remove(tc); }
	
	public void start()
	{
		if (m_thread == null)
		{
			m_bRun = true;
			m_thread = new Thread(this,"MSS-ConferenceFirewallTestClientWatchdog");
			m_thread.start();
		}
	}
	public void kill()
	{
		m_bRun = false;
		try { m_thread.interrupt(); } catch (Exception ie) {}
		try { m_thread.join(2000); } catch (Exception ie) {}
		m_thread = null;
	}
	public void run() 
	{ 
		try
		{
			// Exiting when the list is empty lets the watchdog stop by itself once the last client
			// is removed.
			while (m_bRun && m_clients.size() > 0)
			{
				Enumeration e = m_clients.elements();
				while (m_bRun && e.hasMoreElements()) ((ConferenceFirewallTestTCPClient)e.nextElement()).poke();
				Boot.appLog("ConferenceFirewallTestClientWatchdog port "+m_port+" timeout="+m_timeout);
				try { Thread.sleep(100); } catch (Exception e2) {}	// we need this or we hog processor
			}
		}
		finally
		{
			// Clearing the reference here, even after an exception, is what allows start to create
			// a new thread later.
			m_thread = null;
		}
	}
}
