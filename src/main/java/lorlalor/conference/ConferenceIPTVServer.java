/*
 * Runs a UDP receiver for conference video data on three ports and keeps a table of test sessions
 * keyed by a long id. start reads the three ports from ConferenceINI and the bind address from
 * INI, then launches a supervising thread. That thread creates one ConferenceIPTVServerPort per
 * port and then sleeps until m_bRunning is cleared. reconfigure compares the stored address and
 * ports with the current settings and restarts the server when they differ. Sessions are
 * registered with addSession and later fetched with getSession, and addSession also drops sessions
 * more than an hour old.
 */
package lorlalor.conference;

import com.visualware.util.U;

import java.net.DatagramSocket;
import java.util.Hashtable;

import myspeedserver.server.Boot;
import myspeedserver.server.INI;

public class ConferenceIPTVServer implements Runnable
{
	private DatagramSocket m_server[];
	private boolean m_bRunning;
	private Hashtable m_idToSession = new Hashtable();
	private Thread m_thread;
	private String m_bindip;
	private int m_bindports[];	
	private ConferenceIPTVServerPort m_isp[];	
	public void addSession(long id,int pagesExpected)
	{
		// Pruning runs only when a session is added, so stale sessions stay in the table until the
		// next addSession call.
		m_idToSession.values().removeIf(s -> U.time() > ((ConferenceIPTVSession) s).getTime() + (60 * 60 * 1000));	// drop sessions over an hour old
		m_idToSession.put(id,new ConferenceIPTVSession(pagesExpected));
	}
	public ConferenceIPTVSession getSession(long id)
	{
		return (ConferenceIPTVSession) m_idToSession.get(id);
	}
	public boolean isRunning()
	{
		return m_bRunning;
	}
	/**
	 *  Check if the server needs to be restarted because the Conference data stream port number or its IP address changed.
	 */
	public void reconfigure()
	{
		String bindIP = INI.getServerAddress();
		// A missing address becomes "any/all", the same marker that start stores, so an unset
		// address that has not changed compares equal and does not cause a restart.
		bindIP=bindIP==null?"any/all":bindIP;
		int newports[]= {ConferenceINI.getConferenceVideoPort1(),ConferenceINI.getConferenceVideoPort2(),ConferenceINI.getConferenceVideoPort3()}; 
		boolean bServerActivated=isRunning();
		boolean bNewStateActivated=ConferenceINI.isConferenceServerEnabled();
		// A running server restarts when the address or any of the three ports differ, or when it
		// is disabled. In the disabled case start returns early, so the only effect is a stop. For
		// example, changing port 1 from 1554 to 1600 stops the server and starts it on the new
		// ports.
		if (bServerActivated == false && bNewStateActivated == true) start();
		else if (bServerActivated == true && (!m_bindip.equals(bindIP) || 
			 m_bindports[0]!=newports[0]||m_bindports[1]!=newports[1]||m_bindports[2]!=newports[2]||
			bNewStateActivated == false))
		{
			 stop();
			 start();
		}
	}
	public void run() 
	{
		try 
		{
			// Create all server ports
			m_server=new DatagramSocket[m_bindports.length];
			m_isp=new ConferenceIPTVServerPort[m_bindports.length];
			for (int a = 0; a < m_bindports.length; a++) 
			{
				// The m_server entries are still null at this point. Each port object opens its
				// own socket on its own thread, so this thread only waits afterwards.
				m_isp[a]=new ConferenceIPTVServerPort(m_bindip,m_bindports[a],m_server[a],this);
			}
			while (m_thread!=null && m_bRunning)
			{
				try {Thread.sleep(5000);} catch (Exception e) {}
			}
		} 
		catch (Throwable t) 
		{
			if (!(t instanceof ThreadDeath))
			{
				Boot.appLog("Conference Video Download Server error: "+t);
			}
		}
		finally
		{
			if (m_thread==Thread.currentThread())	// not a server that was started since
			{
				setRunning(false);
				m_thread=null;
			}
			Boot.appLog("Conference Video Download Server stopped");			
		}
	}
	private void setRunning(boolean bRun)
	{
		m_bRunning=bRun;
		Boot.updateServerStatus();
	}
	public void start()
	{
		synchronized(this)
		{
			if (ConferenceINI.isConferenceServerEnabled()==false) return;
			stop();
			m_bindports=new int[]{ConferenceINI.getConferenceVideoPort1(),ConferenceINI.getConferenceVideoPort2(),ConferenceINI.getConferenceVideoPort3()};
			m_bindip=INI.getServerAddress();
			m_bindip=m_bindip==null?"any/all":m_bindip;
			setRunning(true);
			m_thread = new Thread(this,"MSS-ConferenceVideoServer");
			m_thread.start();
		}		
	}
	public void stop()
	{
		synchronized(this)
		{
			if (m_thread!=null)
			{
				try
				{
					if (m_server!=null) 
					{
						for (int a = 0; a < m_server.length; a++) 
						{
							m_isp[a].stop();
						}
					}
				}
				catch (Exception e) {}
				m_server=null;
			}
			// If m_thread is still set after U.wait, the supervising thread is stopped forcibly.
			U.wait(m_thread,500);
			if (m_thread!=null) try { m_thread.stop(); } catch (Exception e) {}
			setRunning(false);
		}	
	}	
}
