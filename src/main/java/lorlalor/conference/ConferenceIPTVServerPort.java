/*
 * Listens for UDP datagrams on one port on a thread of its own and passes each packet to a new
 * ConferenceIPTVClient, together with the owning server and the socket. The constructor starts the
 * thread at once, and run replaces the socket it was given with one it binds itself. stop clears
 * the run flag, closes the socket and then waits for run to finish.
 */
package lorlalor.conference;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import myspeedserver.server.Boot;

public class ConferenceIPTVServerPort implements Runnable
{
	private String m_ip;
	private int m_port;
	private DatagramSocket m_dgs;
	private static final int MAXBYTES = 8000;
	private ConferenceIPTVServer m_iptv;
	private boolean m_bRun;	
	private Thread m_thread;
	public ConferenceIPTVServerPort(String ip,int port,DatagramSocket dgs,ConferenceIPTVServer iptv) 
	{
		m_ip=ip;
		m_port=port;
		m_dgs=dgs;
		m_iptv=iptv;
		m_bRun=true;
		m_thread=new Thread(this,"MSS-ConferenceVideoServer"+m_port);
		m_thread.start();			
	}
	public void start()
	{
		synchronized(this)
		{
			if (ConferenceINI.isConferenceServerEnabled()==false) return;
			stop();
			m_bRun=true;
			m_thread = new Thread(this,"MSS-ConferenceVideoServer"+m_port);
			m_thread.start();
		}			
	}
	public void stop()
	{
		synchronized(this)
		{
			m_bRun=false;
			if (m_thread!=null)
			{
				// Closing the socket makes a blocked receive throw, which lets the loop see that
				// m_bRun is cleared. join then waits for run to end, with no time limit.
				try	{ m_dgs.close(); }	catch (Exception e) {}
				m_dgs=null;
				try	{ m_thread.interrupt(); } catch (Exception e) {}
				try	{ m_thread.join(); } catch (Exception e) {}
			}
			setRunning(false);
		}			
	}	
	private void setRunning(boolean bRun)
	{
		Boot.updateServerStatus();
	}
	public void run() 
	{
		setRunning(true);
		try 
		{
			Boot.appLog("Attempting to start Conference Video data stream download server (ip="+m_ip+", port="+m_port+")...");
			// "any/all" binds on every local address. Otherwise the name is resolved, and a
			// failure to resolve it ends up in the catch below, the same way a busy port does.
			if ("any/all".equals(m_ip))
				m_dgs = new DatagramSocket(m_port);
			else
				m_dgs = new DatagramSocket(m_port, InetAddress.getByName(m_ip));
		} 
		catch (Exception e) 
		{
			m_dgs = null;
			Boot.appLog("Conference Video Download data stream server port in use (ip="+m_ip+", port="+m_port+")");
		}
		if (m_dgs!=null)
		{
			Boot.appLog("Conference Video download data stream server started (ip="+m_ip+", port="+m_port+")");
			while (m_bRun) 
			{
				// A fresh 8000-byte buffer is made for each receive, so this loop never reuses the
				// packet handed to a client.
				DatagramPacket dp = new DatagramPacket(new byte[MAXBYTES], MAXBYTES);
				try 
				{
					// Any exception from receive or from the client is swallowed, and the loop
					// keeps going while m_bRun is set.
					m_dgs.receive(dp);
					new ConferenceIPTVClient(dp,m_iptv,m_dgs);
				} 
				catch (Exception e) 
				{}
			}				
			try	{ m_dgs.close(); }	catch (Exception e) {}	// also when stop() came before the socket was made
		}
		else
		{
			Boot.appLog("Conference Video Download Server data stream could not start as no port is available (ip="+m_ip+", port="+m_port+")");						
		}
		setRunning(false);			
		m_thread=null;
		Boot.appLog("Conference Video Download Server stopped (ip="+m_ip+", port="+m_port+")");							
	}	
}
