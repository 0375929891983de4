/*
 * Checks the conference plug-in's admin settings, the text it gives for a result page, and its
 * /graph.gif and /conferencetable pages, all built from stored test details. Before each test the
 * DetailFolder setting is pointed at a temporary folder, which then gets two detail files.
 * Boot.getDatabase() reads <testId>-<serverId>.txt from that folder, so id and serverid in a query
 * choose the file. Page requests go straight into getHttpResponse through get.
 */
package lorlalor.conference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import myspeedserver.server.Boot;
import myspeedserver.server.HttpResponse;
import myspeedserver.server.INI;
import myspeedserver.server.KeyValueLine;
import myspeedserver.server.MySpeedClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConferenceTest
{
	@Rule
	public TemporaryFolder m_details = new TemporaryFolder();
	private conference m_conference = new conference();

	@Before
	public void storeTests() throws IOException
	{
		INI.setValue("DetailFolder", m_details.getRoot().getPath());
		// Test 7 on server 1 has two streams. In stream 1, los1 marks frame 1 lost and byt1 gives
		// it 0 bytes. In the times line, p=80T and p=53U are the ports that later show as failed.
		store("7-1.txt", "jtr1=1.5,2.25,3,0\nlos1=n,y,n,n\nbyt1=1400,0,1400,1400\njtr2=0.5,1\nbyt2=160,160\ntimes=t=31,p=80T,r=2,p=53U\n");
		// Test 8 has bytes and times but no jtr keys, so its graph and table are expected to give
		// 404 and its failed-port text to be empty.
		store("8-1.txt", "byt1=1400\ntimes=t=31,r=2\n");
		m_conference.setEnabled(true);
	}

	private void store(String name, String details) throws IOException
	{
		Files.writeString(new File(m_details.getRoot(), name).toPath(), details);
	}

	private HttpResponse get(String path, String query)
	{
		return m_conference.getHttpResponse(new MySpeedClient(), path, new KeyValueLine(query), new Vector(), new Vector(), false);
	}

	@Test
	public void adminSettingsAreStoredAndShown()
	{
		// conferencevideoport1=70000 comes back as 65535, and the empty UDP list stays empty.
		// getServerConfig gives every value as a string ("checked" for allowconferencetest=yes),
		// while getMSSOptions gives the numbers as Integers.
		KeyValueLine form = new KeyValueLine("allowconferencetest=yes&conferencetcpports=80,1000-2000&conferenceudpports=&conferencethreadtimeout=5000"
			+ "&conferencevideoport1=70000&conferencevideoport2=1655&conferencevideoport3=1656");
		m_conference.setServerConfig(form);
		assertArrayEquals(new String[] {"checked", "80,1000-2000", "", "5000", "65535", "1655", "1656"}, m_conference.getServerConfig()[1]);
		assertArrayEquals(new Object[] {"80,1000-2000", "", 5000, 65535, 1655, 1656}, m_conference.getMSSOptions()[1]);

		// Once the plug-in is disabled, getServerConfig gives null, and the same form with
		// allowconferencetest=yes leaves the server setting off.
		m_conference.setEnabled(false);
		assertNull(m_conference.getServerConfig());
		m_conference.setServerConfig(form);
		assertFalse(ConferenceINI.isConferenceServerEnabled());
	}

	@Test
	public void resultPageListsFailedPorts()
	{
		// The failed ports are listed in file order, with T shown as TCP and U as UDP, under the
		// TIMESTABLES substitution name.
		assertArrayEquals(new String[][] {{"TIMESTABLES"}, {"The following ports failed:-<br>80(TCP),53(UDP)<br>"}},
			m_conference.getDatabaseResultSubstitutions(Boot.getDatabase().getDetailFile(7, 1), true, new Hashtable()));
		assertEquals("",
			m_conference.getDatabaseResultSubstitutions(Boot.getDatabase().getDetailFile(8, 1), true, new Hashtable())[1][0]);
	}

	@Test
	public void graphDrawsStoredJitter() throws IOException
	{
		HttpResponse r = get("/graph.gif", "id=7&serverid=1&w=320&h=200");
		assertEquals(200, r.m_code);
		assertEquals("image/gif", r.m_type);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.m_body));
		assertEquals(320, img.getWidth());
		assertEquals(200, img.getHeight());
		boolean bFlat = true;
		// Every pixel is compared with the top-left one, so bFlat stays true only for an image of
		// a single colour.
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 200; y++)
				bFlat &= img.getRGB(x, y) == img.getRGB(0, 0);
		assertFalse(bFlat);
		// Setting l=n and r=n must change the bytes of the image. A query without id must give
		// 404.
		assertFalse(Arrays.equals(r.m_body, get("/graph.gif", "id=7&serverid=1&w=320&h=200&l=n&r=n").m_body));
		assertEquals(404, get("/graph.gif", "serverid=1").m_code);
	}

	@Test
	public void tableListsFramesOfEachStream()
	{
		HttpResponse r = get("/conferencetable", "id=7&serverid=1");
		assertEquals(200, r.m_code);
		assertEquals("text/plain", r.m_type);
		// Jitter is shown with two decimals (1.5 becomes 1.50), and lost frame 1 shows "-" for
		// both columns. Stream 2 has no los2, so none of its frames is shown as lost. Fields are
		// separated by tabs and rows end with \r\n.
		assertEquals("Stream 1\r\nFrame #\tJitter\tBytes\r\n0\t1.50\t1400\r\n1\t-\t-\r\n2\t3.00\t1400\r\n3\t0.00\t1400\r\n"
			+ "Stream 2\r\nFrame #\tJitter\tBytes\r\n0\t0.50\t160\r\n1\t1.00\t160\r\n", new String(r.m_body));
		// format=excel is checked only for its content type.
		assertEquals("application/vnd.ms-excel", get("/conferencetable", "id=7&serverid=1&format=excel").m_type);
	}

	@Test
	public void testWithoutJitterIsNotFound()
	{
		assertEquals(404, get("/graph.gif", "id=8&serverid=1").m_code);
		assertEquals(404, get("/conferencetable", "id=8&serverid=1").m_code);
	}
}
