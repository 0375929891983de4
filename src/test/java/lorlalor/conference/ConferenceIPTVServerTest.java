/*
 * Checks the UDP stream server on three video ports: its RTT echo, a full data session, moving to
 * new ports on reconfigure, and the session records that ConferenceIPTVServer keeps. Before each
 * test three free UDP ports are picked and written into the static video port settings, with the
 * server enabled. Each test then starts a conference or a ConferenceIPTVServer and talks to it
 * through m_client. Packets go out through send and come back through receive. The 250 ms timeout
 * on m_client lets assertRtt resend while the server is still starting.
 */
package lorlalor.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import myspeedserver.server.KeyValueLine;

import org.junit.Before;
import org.junit.Test;

public class ConferenceIPTVServerTest
{
	private DatagramSocket m_client;
	private int m_ports[];

	@Before
	public void setVideoPorts() throws IOException
	{
		m_ports = ConferenceFirewallTest.freePorts(3, false);
		ConferenceINI.setConferenceServerEnabled(true);
		ConferenceINI.setConferenceVideoPort1(m_ports[0]);
		ConferenceINI.setConferenceVideoPort2(m_ports[1]);
		ConferenceINI.setConferenceVideoPort3(m_ports[2]);
	}

	private void send(int port, int... values) throws IOException
	{
		// Packet layout: a short type. Type 5 is followed by one short. Any other type is followed
		// by a long and then an int for each remaining value. For example, send(port, 1, 42, 1000,
		// 3000, 10, 5) gives 2 + 8 + 4 × 4 = 26 bytes.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		dos.writeShort(values[0]);
		if (values[0] == 5)
			dos.writeShort(values[1]);
		else
		{
			dos.writeLong(values[1]);
			for (int i = 2; i < values.length; i++)
				dos.writeInt(values[i]);
		}
		m_client.send(new DatagramPacket(bo.toByteArray(), bo.size(), InetAddress.getLoopbackAddress(), port));
	}

	private DataInputStream receive() throws IOException
	{
		// The stream is limited to the received length, so reading past the end of the packet
		// throws EOFException instead of returning stale buffer bytes. A missing reply throws
		// SocketTimeoutException after 250 ms.
		DatagramPacket dp = new DatagramPacket(new byte[2048], 2048);
		m_client.receive(dp);
		return new DataInputStream(new ByteArrayInputStream(dp.getData(), 0, dp.getLength()));
	}

	// an RTT packet comes back, once the port has started
	private void assertRtt(int port) throws IOException
	{
		// A UDP packet sent before the server binds is simply lost, so the request is resent.
		// Tries 0 to 20 make 21 sends of 250 ms each, about 5 s in all, before the timeout is
		// rethrown.
		for (int tries = 0; ; tries++)
		{
			send(port, 5, 77);
			try
			{
				DataInputStream in = receive();
				assertEquals(5, in.readShort());
				assertEquals(77, in.readShort());
				return;
			}
			catch (SocketTimeoutException e)
			{
				if (tries == 20)
					throw e;
			}
		}
	}

	// instance 42: packets of 1000 bytes, 3000 bytes an interval, 10 a second, 5 intervals
	private void assertSession(int port) throws IOException
	{
		// 3000 bytes an interval in 1000-byte packets is 3 packets, and 5 intervals make 15
		// packets of type 3. They come after the type-2 start reply and before a closing packet
		// that repeats 42 and the count 15.
		send(port, 1, 42, 1000, 3000, 10, 5);
		DataInputStream in = receive();
		assertEquals(2, in.readShort());
		assertEquals(42, in.readLong());
		int data = 0;
		// The loop reads the type of each packet, so the closing packet comes out with its type
		// already read. Only its long and int are checked.
		while ((in = receive()).readShort() == 3)
			data++;
		assertEquals(15, data);
		assertEquals(42, in.readLong());
		assertEquals(15, in.readInt());
	}

	private conference startServer() throws IOException
	{
		// A new client socket on each call, because the reconfigure loop closes the previous one
		// at the end of each run.
		m_client = new DatagramSocket();
		m_client.setSoTimeout(250);
		conference c = new conference();
		c.setEnabled(true);
		c.startup();
		c.startServer();
		return c;
	}

	@Test
	public void streamServerAnswersRttAndSessions() throws IOException
	{
		conference c = startServer();
		try
		{
			for (int port : m_ports)
			{
				assertRtt(port);
				assertSession(port);
			}
		}
		finally
		{
			c.stopServer();
			m_client.close();
		}
	}

	@Test
	public void reconfigureMovesToNewPortsAndStopFreesThem() throws IOException
	{
		// Two runs check that a second start works after stopServer. At the end of each run
		// setVideoPorts picks new ports and resets the settings.
		for (int run = 0; run < 2; run++)
		{
			conference c = startServer();
			for (int port : m_ports)
				assertRtt(port);
			int moved[] = ConferenceFirewallTest.freePorts(3, false);
			// allowconferencetest=yes is sent together with three new ports. The old ports must
			// then be free and the new ones must answer RTT.
			c.setServerConfig(new KeyValueLine("allowconferencetest=yes&conferencevideoport1=" + moved[0] + "&conferencevideoport2=" + moved[1] + "&conferencevideoport3=" + moved[2]));
			c.reconfigureServer();
			for (int i = 0; i < 3; i++)
			{
				assertTrue(ConferenceFirewallTest.isFree(m_ports[i], false));
				assertRtt(moved[i]);
			}
			c.stopServer();
			for (int port : moved)
				assertTrue(ConferenceFirewallTest.isFree(port, false));
			m_client.close();
			setVideoPorts();
		}
	}

	/**
	 * Starts a ConferenceIPTVServer on its own and runs session 42 on the first port. The session
	 * is still held after stop. Pages 0, 1 and 3 get data, so of the five ints read back, pages 2
	 * and 4 must be -1 and the others a time from 0 to 9999.
	 */
	@Test
	public void sessionReportGivesTimeOfEachPage() throws Exception
	{
		m_client = new DatagramSocket();
		m_client.setSoTimeout(250);
		ConferenceIPTVServer server = new ConferenceIPTVServer();
		server.start();
		assertRtt(m_ports[0]);
		assertSession(m_ports[0]);
		server.stop();
		ConferenceIPTVSession session = server.getSession(42);
		session.addData(0);
		session.addData(1);
		session.addData(3);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(session.getDataPage(20)));
		for (int page = 0; page < 5; page++)
		{
			int time = in.readInt();
			assertTrue(page == 2 || page == 4 ? time == -1 : time >= 0 && time < 10000);
		}
		// once the session is over an hour old, the next new session drops it and keeps the recent ones
		server.addSession(43, 5);
		// m_lTime is private, so reflection sets it to session.getTime() minus one hour and one
		// second. Session 43 was added just before that and stays recent.
		Field started = ConferenceIPTVSession.class.getDeclaredField("m_lTime");
		started.setAccessible(true);
		started.setLong(session, session.getTime() - 60 * 60 * 1000 - 1000);
		server.addSession(44, 5);
		assertNull(server.getSession(42));
		assertNotNull(server.getSession(43));
	}
}
