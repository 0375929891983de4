/*
 * Checks the conference plug-in's /openport and /killport paths and its rule for permitted ports,
 * with the video server turned off. Before each test the static ConferenceINI settings are reset
 * and a fresh server is started, and after each test it is stopped. Requests skip HTTP and go
 * straight into getHttpResponse, with the query built by get. Ports come from freePorts.
 * Afterwards isFree tests whether the plug-in let a port go by trying to bind it again.
 */
package lorlalor.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import myspeedserver.server.KeyValueLine;
import myspeedserver.server.MySpeedClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConferenceFirewallTest
{
	private conference m_conference = new conference();

	// n ports that are free now
	static int[] freePorts(int n, boolean bTcp) throws IOException
	{
		// All n sockets stay open until the loop ends, so the OS cannot hand out the same port
		// twice, and the n ports are distinct.
		Closeable held[] = new Closeable[n];
		int ports[] = new int[n];
		for (int i = 0; i < n; i++)
		{
			// Port 0 asks the OS for any free port; the cast on the next line picks the socket
			// type from the same bTcp.
			held[i] = bTcp ? new ServerSocket(0) : new DatagramSocket(0);
			ports[i] = bTcp ? ((ServerSocket) held[i]).getLocalPort() : ((DatagramSocket) held[i]).getLocalPort();
		}
		// The sockets are closed so that the server under test can bind these ports.
		for (Closeable c : held)
			c.close();
		return ports;
	}

	static boolean isFree(int port, boolean bTcp)
	{
		// The bind succeeds only when nothing holds the port, and try-with-resources closes the
		// socket at once, so the check leaves the port free. Any IOException, such as a
		// BindException, gives false.
		try (Closeable c = bTcp ? new ServerSocket(port) : new DatagramSocket(port))
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	@Before
	public void startServer()
	{
		ConferenceINI.setConferenceServerEnabled(false);	// no video server here
		// The settings are static and permittedPortsRule changes them, so each test empties both
		// lists here; the first assertion of permittedPortsRule shows that an empty list permits
		// any port.
		ConferenceINI.setConferenceFirewallPermittedTCPPorts("");
		ConferenceINI.setConferenceFirewallPermittedUDPPorts("");
		// Same order as Boot.main: enable, then startup, then startServer.
		m_conference.setEnabled(true);
		m_conference.startup();
		m_conference.startServer();
	}

	@After
	public void stopServer()
	{
		m_conference.stopServer();
	}

	private String get(String path, int port, String prot)
	{
		KeyValueLine h = new KeyValueLine("ip=127.0.0.1&port=" + port + "&prot=" + prot);
		return new String(m_conference.getHttpResponse(new MySpeedClient(), path, h, new Vector(), new Vector(), false).m_body);
	}

	private static void assertTcpEcho(int port) throws IOException
	{
		// The 2000 ms timeout makes a silent port fail with SocketTimeoutException instead of
		// hanging. readNBytes returns fewer than 5 bytes if the peer closes early, and then the
		// comparison fails.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			s.setSoTimeout(2000);
			s.getOutputStream().write("hello".getBytes());
			assertEquals("hello", new String(s.getInputStream().readNBytes(5)));
		}
	}

	/**
	 * After status=ok the test expects the opened port to echo back what it receives, over TCP and
	 * over UDP.
	 */
	@Test
	public void openportEchoesTcpAndUdp() throws IOException
	{
		int tcp = freePorts(1, true)[0];
		int udp = freePorts(1, false)[0];
		assertEquals("status=ok", get("/openport", tcp, "tcp"));
		assertEquals("status=ok", get("/openport", udp, "udp"));
		assertTcpEcho(tcp);
		try (DatagramSocket s = new DatagramSocket())
		{
			s.setSoTimeout(2000);
			s.send(new DatagramPacket("ping".getBytes(), 4, InetAddress.getLoopbackAddress(), udp));
			// getLength gives the size of the reply actually received, up to the 16-byte buffer.
			DatagramPacket dp = new DatagramPacket(new byte[16], 16);
			s.receive(dp);
			assertEquals("ping", new String(dp.getData(), 0, dp.getLength()));
		}
	}

	/**
	 * The list exercises the parser. Spaces around commas and dashes are allowed. "3000 - 2500"
	 * counts as 2500 to 3000, so 2700 passes. "4000-70000" goes past 65535 and is dropped whole,
	 * so 4500 is refused. "x" is ignored without spoiling the other entries.
	 */
	@Test
	public void permittedPortsRule()
	{
		assertTrue(conference.isPermitted(null, 5000, true));	// no list: any port
		ConferenceINI.setConferenceFirewallPermittedTCPPorts(" 80, 1000-2000,3000 - 2500,4000-70000,x");
		assertTrue(conference.isPermitted(null, 80, true));
		assertFalse(conference.isPermitted(null, 81, true));
		assertTrue(conference.isPermitted(null, 1000, true));
		assertFalse(conference.isPermitted(null, 2001, true));
		assertTrue(conference.isPermitted(null, 2700, true));	// reversed range
		assertFalse(conference.isPermitted(null, 4500, true));	// range out of bounds is skipped
		assertTrue(conference.isPermitted(null, 81, false));	// UDP has its own list
	}

	@Test
	public void openportRefusesPortsNotPermitted()
	{
		ConferenceINI.setConferenceFirewallPermittedTCPPorts("80,1000-2000");
		// Port 0 is in no listed range, so it is refused like any other port outside the list.
		assertEquals("status=error\nerror=NOTPERMITTED", get("/openport", 0, "tcp"));
		assertEquals("status=error\nerror=NOTPERMITTED", get("/openport", 2001, "tcp"));
		assertEquals("status=ok", get("/openport", 1500, "tcp"));
	}

	@Test
	public void openportOfHeldPortIsBindError() throws IOException
	{
		try (ServerSocket held = new ServerSocket(0))
		{
			// The port stays held by this test's socket while the plug-in tries to bind it, so the
			// bind fails. The try block then releases the port.
			assertEquals("status=error\nerror=BINDERR", get("/openport", held.getLocalPort(), "tcp"));
		}
	}

	@Test
	public void killportFreesPort() throws IOException
	{
		int port = freePorts(1, false)[0];
		assertEquals("status=ok", get("/openport", port, "udp"));
		assertEquals("status=ok", get("/killport", port, "udp"));
		assertTrue(isFree(port, false));
		// A second killport of a port that is no longer open is expected to give a bare
		// status=error.
		assertEquals("status=error", get("/killport", port, "udp"));
	}

	@Test
	public void reconfigureAndStopServerCloseServers() throws IOException
	{
		int ports[] = freePorts(2, true);
		assertEquals("status=ok", get("/openport", ports[0], "tcp"));
		assertEquals("status=ok", get("/openport", ports[1], "tcp"));
		// Cuts the TCP ports setting down to ports[1] alone. After reconfigureServer the test
		// expects ports[0] to be released and ports[1] to keep echoing. The @After method then
		// calls stopServer on this instance a second time.
		m_conference.setServerConfig(new KeyValueLine("conferencetcpports=" + ports[1]));
		m_conference.reconfigureServer();
		assertTrue(isFree(ports[0], true));
		assertTcpEcho(ports[1]);
		m_conference.stopServer();
		assertTrue(isFree(ports[1], true));
	}
}
