/*
 * Runs one firewall test listener for a single port and protocol, shared by the requesting IPs
 * held in m_users. start binds a socket, launches a thread running run, and waits up to two
 * seconds for that thread to report it is looping. run then repeatedly accepts TCP connections,
 * each handed to a new ConferenceFirewallTestTCPClient, or receives UDP datagrams and echoes them
 * back. The loop ends when kill clears the run flag and closes the socket. However the thread
 * ends, it removes this server from the conference.
 */
package lorlalor.conference;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;

import myspeedserver.server.Boot;
import myspeedserver.server.INI;

/*
	Listens on a single firewall test port (TCP or UDP). UDP packets are echoed back
	to the sender; accepted TCP connections are handed to ConferenceFirewallTestTCPClient.
*/
public class ConferenceFirewallTestServer implements Runnable
{
	private conference m_conference;
	private String m_requestedIp;
	private int m_nPort;
	private boolean m_bTCP;
	private Thread m_thread;
	private boolean m_bRun;
	/**
	 * Absolute deadline in milliseconds. It is pushed forward by extendTimeout on each accepted
	 * connection or received datagram.
	 */
	private long m_lTimeout;
	private ServerSocket m_sockTCP;
	private DatagramSocket m_sockUDP;
	private ConferenceFirewallTestClientWatchdog m_watchdog;
	/**
	 * Duration in milliseconds. It is used to compute m_lTimeout and is passed to each TCP client
	 * as its idle limit.
	 */
	private long lTimeout;
	
	private Hashtable m_users = new Hashtable();	// map of requestIP,requestIP
	private long m_time;	// creation time

    private boolean m_bUpAndRunning = false;	// diagnostic help
    private long m_StartTime;	
    		
	public ConferenceFirewallTestServer(conference c, String requestedIp, int nPort, boolean bTCP, long lTimeout)
	{
		m_conference = c;
		m_requestedIp = requestedIp;
		m_nPort = nPort;
		m_bTCP = bTCP;
		this.lTimeout = lTimeout;
		m_users.put(requestedIp,requestedIp);
		m_time = System.currentTimeMillis();
	}
	public int getPort()
	{
		return m_nPort;
	}
	/**
	 * A null IP forces shutdown whatever users remain. A non-null IP is removed first, and the
	 * listener closes only when no users are left. The sockets are closed before the interrupt so
	 * that a blocked accept or receive returns and the thread can finish within the 2 second join.
	 */
	public synchronized void kill(String requestedIp)
	{
		if (m_thread != null)
		{
			if (requestedIp != null) m_users.remove(requestedIp);
			if (requestedIp == null || m_users.size() == 0)
			{
				m_bRun = false;
				if (m_sockTCP != null) { try { m_sockTCP.close(); } catch (Exception e) {}}
				if (m_sockUDP != null) { try { m_sockUDP.close(); } catch (Exception e) {}}
				try { m_thread.interrupt(); } catch (Exception ie) {}
				try { m_thread.join(2000); } catch (Exception ie) {}
				m_thread = null;
			}
			else
			{
				Boot.appLog("ConferenceFirewallTestServer ("+getPort()+") "+(m_bTCP?"TCP":"UDP")+" remains active");
			}
		}
	}
	public void clientUp(ConferenceFirewallTestTCPClient tc)
	{
		if (m_watchdog != null) m_watchdog.add(tc);
	}
	public void clientDown(ConferenceFirewallTestTCPClient tc)
	{
		if (m_watchdog != null) m_watchdog.remove(tc);
	}
	public void reconfigure()
	{
		// Passes null to kill, so the listener stops even if other IPs still use it.
		if (!conference.isPermitted(m_requestedIp, m_nPort, m_bTCP)) kill(null);
	}
	private boolean bind()
	{
		boolean bind = false;
		
		String requestedIP = mapValidIP(m_requestedIp);
		String serverIP = mapValidIP(INI.getServerAddress());
		
		// For TCP with any/all hijacking allowed, a throwaway socket on the wildcard address
		// probes the port. If that bind fails, something already listens on all addresses, so bind
		// reports success without opening its own socket.
		if (m_conference.canHijackAnyAll() && m_bTCP)
		{
			ServerSocket ss = null;
			try 
			{ 
				ss = new ServerSocket(m_nPort); 
				ss.setReuseAddress(true);	// must set this
			}	
			catch (Exception e) 
			{
				Boot.appLog("ConferenceFirewallTestServer ("+getPort()+") Server already on any/all of "+requestedIP+", client can use that ("+e.getMessage()+")");
				bind = true;
			}
			finally { try { ss.close(); } catch (Exception xx) {} }
		}
		
		if (!bind && requestedIP != null) bind = doBind(requestedIP);
		if (!bind && serverIP != null) bind = doBind(serverIP);
		if (!bind) bind = doBind(null);
		
		return bind;
	}
	private static String mapValidIP(String addr)
	{
		if ((addr == null) || (addr.equals("0.0.0.0")) || (addr.equals("any/all")) ) return null;
		return addr;
    }	
	/**
	 * A null address binds on all local interfaces, and TCP uses a backlog of 500. On failure the
	 * method logs and returns false, leaving the socket field unchanged.
	 */
	private boolean doBind(String add)
	{
		try
		{
			InetAddress a = null;
			if (add != null && !add.equals("0.0.0.0") && !add.equals("any/all")) a = InetAddress.getByName(add);
			if (m_bTCP) 
			{
				m_sockTCP = new ServerSocket(m_nPort,500,a);
				m_sockTCP.setReuseAddress(true);	// must set this
			}
			else
			{
				m_sockUDP = new DatagramSocket(m_nPort,a);
			}
			return true;
		}
		catch (Exception e)
		{
			Boot.appLog("ConferenceFirewallTestServer ("+getPort()+") Unable to bind to local address ("+add+" "+(m_bTCP?"TCP":"UDP")+"): "+e);
			return false;
		}
	}
	public boolean doTimeout()
	{
		// The 60 second limit is measured from m_time, set at construction, not from m_lTimeout. A
		// server created at time T is therefore killed on the first call after T + 60000.
		if (System.currentTimeMillis() > m_time + (60 * 1000))
		{
			Boot.appLog("ConferenceFirewallTestServer ("+getPort()+") "+(m_bTCP?"TCP":"UDP")+" doTimeout() expired");
			kill(null);
			return true;
		}
		return false;
	}
	public void extendTimeout()
	{
		m_lTimeout = System.currentTimeMillis() + lTimeout;
	}
	private void doTCPAcceptAndEcho()
	{
		Socket s = null;
		try
		{
			s = m_sockTCP.accept();
			extendTimeout();	
			new ConferenceFirewallTestTCPClient(m_conference,this,s,lTimeout); 
		}
		catch (Exception e)
		{
			// Closing the listening socket in kill makes accept throw a SocketException, so that
			// case is not logged.
			if (!(e instanceof SocketException))
			{
				Boot.appLog("ConferenceFirewallTestServer ("+getPort()+") tcp error in Firewall test: "+e);
			}
			try { s.close(); } catch (Exception eclose) {}
		}
    }
	private void doUDPReceiveAndEcho()
	{
		try
		{
			// A 65536-byte buffer fits any UDP datagram. Sending the same packet returns the
			// received bytes to their source address and port.
			DatagramPacket dp = new DatagramPacket(new byte[65536], 65536);
			m_sockUDP.receive(dp);
			extendTimeout();
			m_sockUDP.send(dp);
		}
		catch (Exception e)
		{
		    if (!(e instanceof SocketException))
            {
                Boot.appLog("ConferenceFirewallTestServer ("+getPort()+") udp error in Firewall test: "+e);
            }
        }
    }
	public boolean start()
	{
		if (!bind()) return false;
		if (!m_bTCP) m_watchdog = new ConferenceFirewallTestClientWatchdog(m_nPort,lTimeout);
		// keeps track of TCPClients which are wired to this 
		m_bRun = true;
		// Sets the starting deadline for the idle limit before the thread begins.
		m_lTimeout = System.currentTimeMillis() + lTimeout; 		
		m_thread = new Thread(this,"MSS-ServicesServer("+m_requestedIp+":"+m_nPort+(m_bTCP?"TCP":"UDP")+")");
		m_thread.start();
		m_StartTime = System.currentTimeMillis();
		// Polls 200 times at 10 ms intervals, about 2 seconds in total, for run to set
		// m_bUpAndRunning. If it is still false, start logs the failure and returns false.
		for (int i = 0; i < 200; i++)
		{
		   if (m_bUpAndRunning) break;
		   try { Thread.sleep(10); } catch (Exception ie) {}	// wait up to 2 seconds for the thread to start
		}
		if (!m_bUpAndRunning) 
		{
		    Boot.appLog("Firewall Unable to get running for "+m_requestedIp+":"+m_nPort);
		    return false;
		}
		return true;
	}
	public void run() 
	{ 
		try
		{
			// The loop needs the socket for the chosen protocol to exist. Each pass blocks in
			// accept or receive.
			while (m_bRun && (m_bTCP ? m_sockTCP != null : m_sockUDP != null))
			{
				// The startup delay is logged only on the first pass, and only when it exceeds 1
				// ms.
				if (!m_bUpAndRunning) 
				{
	                long elap = System.currentTimeMillis() - m_StartTime;
	                if (elap > 1) Boot.appLog("ConferenceFirewallTestServer ("+getPort()+") commencing ip="+m_requestedIp+", "+(m_bTCP?"TCP":"UDP")+" time since start="+elap);
				}
				m_bUpAndRunning = true;
				if (m_bTCP) doTCPAcceptAndEcho();
				else doUDPReceiveAndEcho();
			}
		}
		catch (Exception e)
		{
			Boot.appLog("ConferenceFirewallTestServer ("+getPort()+") error running services server ("+m_requestedIp+(m_bTCP?"TCP":"UDP")+"): "+e);
			e.printStackTrace();
		}
		finally
		{
			// This runs whether the loop ended through kill, an exception, or a missing socket, so
			// the conference never keeps a dead server.
			m_thread = null;
			m_conference.removeServer(this);
		}
	}
}
