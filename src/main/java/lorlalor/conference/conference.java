/*
 * Provides the conference test plugin: it declares the result fields, test settings and applet
 * texts the host server reads, and keeps the server-level settings in ConferenceINI. Firewall test
 * servers are kept in m_servers, one per port and protocol. A /openport request creates one
 * through addServer, /killport reaches one by port and protocol, and a background thread in run
 * polls them every ten seconds and removes those whose doTimeout reports true. The thread exits
 * once the map is empty. getHttpResponse also serves /graph.gif and /conferencetable from jitter,
 * byte and loss lists stored in a test's detail file. The IPTV server is created in startup,
 * started in startServer and stopped in stopServer.
 */
package lorlalor.conference;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import lorlalor.voip.VoIPGraph;

import myspeedserver.server.AppletConfigField;
import myspeedserver.server.Boot;
import myspeedserver.server.DatabaseField;
import myspeedserver.server.DetailFile;
import myspeedserver.server.HttpResponse;
import myspeedserver.server.IPlugin;
import myspeedserver.server.KeyValueLine;
import myspeedserver.server.MySpeedClient;
import myspeedserver.server.TestSpecConfigField;
import myspeedserver.server.Util;

/************************************************************************
 * Conference.java Plugin for SIP, Firewall, And Video on MySpeedServer *
 ***********************************************************************/
public class conference extends IPlugin implements Runnable {
	/**
	 * Stays null until startup runs, which is why startServer, stopServer and reconfigureServer
	 * each test for null before using it.
	 */
	private ConferenceIPTVServer m_conferenceIptvServer;

	/**
	 * Returned unchanged by getDatabaseMask.
	 */
	public static final short DB_CONFERENCE = 0x000e;

	/**
	 * Maps a key of the form port + "/" + isTcp, such as "5060/false" for UDP port 5060, to the
	 * firewall test server bound there. Compound check-then-act steps lock this table explicitly.
	 */
	private Hashtable m_servers = new Hashtable();
	/**
	 * The timeout thread running run(), or null when none is running. It is only set or cleared
	 * inside a block synchronized on m_servers.
	 */
	private Thread m_tTimeout;
	/**
	 * Set to true when addServer starts the timeout thread; both loops in run stop as soon as it
	 * is false.
	 */
	private boolean m_bRunTimeout;
	private boolean m_bCanHijackAnyAll;

	/**
	 * Each result field is built with a key, a display name, a description and a unit, followed by
	 * numeric and boolean settings that DatabaseField interprets.
	 */
	private final DatabaseField m_dnsLatency = new DatabaseField(this, "dlatency", "DNS Latency", "The time to send a DNS SRV", "ms", (short) 2, 50, 500, false, 1);
	private final DatabaseField m_sipLatency = new DatabaseField(this, "slatency", "SIP Latency", "The time to send a REGISTER", "ms", (short) 2, 50, 500, false, 1);
	private final DatabaseField m_Avg = new DatabaseField(this, "avgresponse", "Avg Response", "Average response time", "ms", (short) 5, 10, 100, false, 1);
	private final DatabaseField m_Pass = new DatabaseField(this, "pass", "Ports passed", "Number of ports passed", "%", (short) 5, 98, 95, true, 0);
	private final DatabaseField m_Fail = new DatabaseField(this, "fail", "Ports failed", "Number of ports failed", "%", (short) 5, 2, 5, false,0);
	private final DatabaseField m_fJitter1 = new DatabaseField(this, "jitter1", "Video Jitter", "The jitter for the video stream", "ms", (short) 5, 10, 100, false, 1);
	private final DatabaseField m_fJitterMax1 = new DatabaseField(this, "jittermax1", "Video Max Jitter", "The maximum jitter for the video stream", "ms", (short) 5, 10, 100, false, 1);
	private final DatabaseField m_fLoss1 = new DatabaseField(this, "loss1", "Video Loss", "The packet loss for the video stream", "%", (short) 5, 5, 10, false, 1);
	private final DatabaseField m_fDistLoss1 = new DatabaseField(this, "dloss1", "Video Loss distribution %", "Max Video loss distrubution window (% of window)", "%", (short) 5, 5, 10, false, 1);
	private final DatabaseField m_fDiscards1 = new DatabaseField(this, "discards1", "Video packet discards", "Packets discarded from the video stream", "%", (short) 5, 5, 10, false, 0);
	private final DatabaseField m_fJitter2 = new DatabaseField(this, "jitter2", "L Audio Jitter", "The jitter for the left audio stream", "ms", (short) 5, 10, 100, false, 1);
	private final DatabaseField m_fJitterMax2 = new DatabaseField(this, "jittermax2", "L Max Audio Jitter", "The maximum jitter for the left audio stream", "ms", (short) 5, 10, 100, false, 1);
	private final DatabaseField m_fLoss2 = new DatabaseField(this, "loss2", "L Audio Loss", "The packet loss for the left audio stream", "%", (short) 5, 5, 10, false, 1);
	private final DatabaseField m_fDistLoss2 = new DatabaseField(this, "dloss2", "L Audio Loss distribution %", "Max left audio loss distrubution window (% of window)", "%", (short) 5, 5, 10, false, 1);
	private final DatabaseField m_fDiscards2 = new DatabaseField(this, "discards2", "L Audio packet discards", "Packets discarded from the left audio stream", "%", (short) 5, 5, 10, false, 0);
	private final DatabaseField m_fJitter3 = new DatabaseField(this, "jitter3", "R Audio Jitter", "The jitter for the right audio stream", "ms", (short) 5, 10, 100, false, 1);
	private final DatabaseField m_fJitterMax3 = new DatabaseField(this, "jittermax3", "R Max Audio Jitter", "The maximum jitter for the right audio stream", "ms", (short) 5, 10, 100, false, 1);
	private final DatabaseField m_fLoss3 = new DatabaseField(this, "loss3", "R Audio Loss", "The packet loss for the right audio stream", "%", (short) 5, 5, 10, false, 1);
	private final DatabaseField m_fDistLoss3 = new DatabaseField(this, "dloss3", "R Audio Loss distribution %", "Max right audio loss distrubution window (% of window)", "%", (short) 5, 5, 10, false, 1);
	private final DatabaseField m_fDiscards3 = new DatabaseField(this, "discards3", "R Audio packet discards", "Packets discarded from the right audio stream", "%", (short) 5, 5, 10, false, 0);
	private final DatabaseField m_rttmin = new DatabaseField(this, "rttmin", "RTTMin", "The minimum round-trip time to the server", "ms", (short) 5, 100, 200, false, 0);
	private final DatabaseField m_rttmax = new DatabaseField(this, "rttmax", "RTTMax", "The maximum round-trip time to the server", "ms", (short) 5, 100, 200, false, 0);
	private final DatabaseField m_rttavg = new DatabaseField(this, "rttavg", "RTTAvg", "The average round-trip time to the server", "ms", (short) 5, 100, 200, false, 0);
	private final DatabaseField m_fieldRTTConsistency = new DatabaseField(this, "rttconsistency", "RTT Consistency", "The consistency of the round-trip time to the server", "%", (short) 2, 60, 30, true, 0);
	
	/**
	 * This array, not the declaration order, is what getDatabaseFields hands out. Here rttavg
	 * comes before rttmax.
	 */
	private final DatabaseField[] m_fields = new DatabaseField[] {
		m_dnsLatency,
		m_sipLatency,
		m_Avg,
		m_Pass,
		m_Fail,
		m_fJitter1,
		m_fJitterMax1,
		m_fLoss1,
		m_fDistLoss1,
		m_fDiscards1,
		m_fJitter2,
		m_fJitterMax2,
		m_fLoss2,
		m_fDistLoss2,
		m_fDiscards2,
		m_fJitter3,
		m_fJitterMax3,
		m_fLoss3,
		m_fDistLoss3,
		m_fDiscards3,
		m_rttmin,
		m_rttavg,
		m_rttmax,
		m_fieldRTTConsistency
	};

	/**
	 * Each test setting is built with a key, a small kind code and a default string. In this list
	 * the code is 1 where the default is a number, 2 where it is text and 3 where it is yes/no.
	 */
	private final TestSpecConfigField m_testRttNumTests = new TestSpecConfigField(this, "rttnumtests", 1, "10");
	private final TestSpecConfigField m_testDoDnsAndSip = new TestSpecConfigField(this, "dodnsandsip", 3, "no");
	private final TestSpecConfigField m_testDns = new TestSpecConfigField(this, "dns", 2, "");
	private final TestSpecConfigField m_testService = new TestSpecConfigField(this,"service", 2, "");
	private final TestSpecConfigField m_testProto = new TestSpecConfigField(this,"proto", 2, "tcp");
	private final TestSpecConfigField m_testDomain = new TestSpecConfigField(this,"domain", 2, "");
	private final TestSpecConfigField m_testUserId = new TestSpecConfigField(this,"userid", 2, "");
	private final TestSpecConfigField m_testPassId = new TestSpecConfigField(this,"passid", 2, "");
	private final TestSpecConfigField m_testDoFw = new TestSpecConfigField(this,"dofw", 3, "yes");
	/**
	 * The default holds newline-separated entries, each made of five slash-separated parts ending
	 * in a readable label.
	 */
	private final TestSpecConfigField m_testPorts = new TestSpecConfigField(this,"testports", 2, "80/80/TCP/5/Web Access\n110/110/TCP/5/POP3 Mail Access\n21/21/TCP/5/FTP Access");
	private final TestSpecConfigField m_testTimeout = new TestSpecConfigField(this,"timeout", 2, " ");
	private final TestSpecConfigField m_testDoVid = new TestSpecConfigField(this,"dovid", 3, "yes");
	/**
	 * Suffix 1 settings go with the video result fields, suffix 2 with left audio and suffix 3
	 * with right audio. Both default frame/rate pairs divide to 10: 240/24 for video and 500/50
	 * for audio.
	 */
	private final TestSpecConfigField m_testBytesPerPacket1 = new TestSpecConfigField(this,"bytesperpacket1", 1, "1400");
	private final TestSpecConfigField m_testFrameSize1 = new TestSpecConfigField(this,"framesize1", 1, "2560");
	private final TestSpecConfigField m_testFramesPerSecond1 = new TestSpecConfigField(this,"framespersecond1", 1, "24");
	private final TestSpecConfigField m_testFrames1 = new TestSpecConfigField(this,"frames1", 1, "240");
	private final TestSpecConfigField m_testFramesOmit1 = new TestSpecConfigField(this,"framesomit1", 1, "5");
	private final TestSpecConfigField m_testBytesPerPacket2 = new TestSpecConfigField(this,"bytesperpacket2", 1, "160");
	private final TestSpecConfigField m_testFrameSize2 = new TestSpecConfigField(this,"framesize2", 1, "160");
	private final TestSpecConfigField m_testFramesPerSecond2 = new TestSpecConfigField(this,"framespersecond2", 1, "50");
	private final TestSpecConfigField m_testFrames2 = new TestSpecConfigField(this,"frames2", 1, "500");
	private final TestSpecConfigField m_testFramesOmit2 = new TestSpecConfigField(this,"framesomit2", 1, "5");
	private final TestSpecConfigField m_testBytesPerPacket3 = new TestSpecConfigField(this,"bytesperpacket3", 1, "160");
	private final TestSpecConfigField m_testFrameSize3 = new TestSpecConfigField(this,"framesize3", 1, "160");
	private final TestSpecConfigField m_testFramesPerSecond3 = new TestSpecConfigField(this,"framespersecond3", 1, "50");
	private final TestSpecConfigField m_testFrames3 = new TestSpecConfigField(this,"frames3", 1, "500");
	private final TestSpecConfigField m_testFramesOmit3 = new TestSpecConfigField(this,"framesomit3", 1, "5");
	private final TestSpecConfigField m_testLossDistributionWindow = new TestSpecConfigField(this,"lossdistributionwindow", 1, "100");
	private final TestSpecConfigField m_testDiscardThreshold = new TestSpecConfigField(this,"discardthreshold", 1, "100");
	private final TestSpecConfigField m_testVideoCodec = new TestSpecConfigField(this,"videocodec", 2, "H.263");
	private final TestSpecConfigField m_testVideoCompressionRatio = new TestSpecConfigField(this,"compression_ratio", 2, "30");
	private final TestSpecConfigField m_testVideoResolution = new TestSpecConfigField(this,"resolution", 2, "web");
	private final TestSpecConfigField m_testVideoResolutionWidth = new TestSpecConfigField(this,"resolution_width", 1, "160");
	private final TestSpecConfigField m_testVideoResolutionHeight = new TestSpecConfigField(this,"resolution_height", 1, "120");
	private final TestSpecConfigField m_testAudioCodec = new TestSpecConfigField(this,"audiocodec", 2, "G711");
	private final TestSpecConfigField m_testAudioMonoStereo = new TestSpecConfigField(this,"audiomonostereo", 2, "s");

	/**
	 * The list getTestSpecConfigFields returns. A new test setting has to be added here as well as
	 * declared above.
	 */
	private final TestSpecConfigField[] m_testFields = new TestSpecConfigField[]  {
		m_testRttNumTests,
		m_testDoDnsAndSip,
		m_testDns,
		m_testService,
		m_testProto,
		m_testDomain,
		m_testUserId,
		m_testPassId,
		m_testDoFw,
		m_testPorts,
		m_testTimeout,
		m_testDoVid,
		m_testBytesPerPacket1,
		m_testFrameSize1,
		m_testFramesPerSecond1,
		m_testFrames1,
		m_testFramesOmit1,
		m_testBytesPerPacket2,
		m_testFrameSize2,
		m_testFramesPerSecond2,
		m_testFrames2,
		m_testFramesOmit2,
		m_testBytesPerPacket3,
		m_testFrameSize3,
		m_testFramesPerSecond3,
		m_testFrames3,
		m_testFramesOmit3,
		m_testLossDistributionWindow,
		m_testDiscardThreshold,
		m_testVideoCodec,
		m_testVideoCompressionRatio,
		m_testVideoResolution,
		m_testVideoResolutionWidth,
		m_testVideoResolutionHeight,
		m_testAudioCodec,
		m_testAudioMonoStereo
	};


	/**
	 * Each applet entry is built with a key, a kind byte, a default value and a flag. Texts with
	 * %0 and %1 have those markers filled with measured values. The "*2c" entries hold
	 * newline-separated value=entry pairs.
	 */
	private final AppletConfigField[] m_appletFields = new AppletConfigField[] {
			// Used for "advanced parameters" table
			new AppletConfigField("conference.adv_avgrtt", (byte) 2,"Average round trip time to server",false),
			new AppletConfigField("conference.adv_minrtt", (byte) 2,"Minimum round trip time to server",false),
			new AppletConfigField("conference.adv_maxrtt", (byte) 2,"Maximum round trip time to server",false),
			new AppletConfigField("conference.adv_rttconsistency", (byte) 2,"Round trip time consistency to server",false),
			new AppletConfigField("conference.rttaverage", (byte) 2,"Average RTT (%0 ms)",false),
			new AppletConfigField("conference.rttgraphtitle", (byte) 2, "Round Trip Time Consistency", false),
			new AppletConfigField("conference.rttnoresponse", (byte) 2,"(Failed)",false),
			new AppletConfigField("conference.rttnotests", (byte) 2, "No RTT tests have been performed", false),
			new AppletConfigField("conference.rttshowtab", (byte) 3, "yes", false),  // Draw the RTT tab or not
			new AppletConfigField("conference.rttxaxis", (byte) 2, "Test #", false),  // x-axis graph label
			new AppletConfigField("conference.rttyaxis", (byte) 2, "RTT (ms)", false),  // y-axis graph label
			new AppletConfigField("dortttest", (byte) 3, "yes", false),
			new AppletConfigField("rtt", (byte) 2, "Round Trip Time: %0 ms ", false),
			new AppletConfigField("rtt.labels", (byte)2, "(Good)<=100,(OK)<=200,(Slow)",false),
			// Used for "advanced parameters" table
			new AppletConfigField("conference.adv_vjitter", (byte) 2,"Video Jitter",false),
			new AppletConfigField("conference.adv_vmaxjitter", (byte) 2,"Video Maximum Jitter",false),
			new AppletConfigField("conference.adv_vloss", (byte) 2,"Video Loss",false),
			new AppletConfigField("conference.adv_vdistloss", (byte) 2,"Video Distribution Loss",false),
			new AppletConfigField("conference.adv_discards1", (byte) 2,"Video packet discards",false),
			new AppletConfigField("conference.adv_lajitter", (byte) 2,"Left Audio Jitter",false),
			new AppletConfigField("conference.adv_lamaxjitter", (byte) 2,"Left Audio Maximum Jitter",false),
			new AppletConfigField("conference.adv_laloss", (byte) 2,"Left Audio Loss",false),
			new AppletConfigField("conference.adv_ladistloss", (byte) 2,"Left Audio Distribution Loss",false),
			new AppletConfigField("conference.adv_discards2", (byte) 2,"Left Audio packet discards",false),
			new AppletConfigField("conference.adv_rajitter", (byte) 2,"Right Audio Jitter",false),
			new AppletConfigField("conference.adv_ramaxjitter", (byte) 2,"Right Audio Maximum Jitter",false),
			new AppletConfigField("conference.adv_raloss", (byte) 2,"Right Audio Loss",false),
			new AppletConfigField("conference.adv_radistloss", (byte) 2,"Right Audio Distribution Loss",false),
			new AppletConfigField("conference.adv_discards3", (byte) 2,"Right Audio packet discards",false),
			new AppletConfigField("conference.adv_dns", (byte) 2,"Dns lookup",false),
			new AppletConfigField("conference.adv_sip", (byte) 2,"SIP register",false),
			new AppletConfigField("conference.adv_fwavg", (byte) 2,"Firewall average",false),
			new AppletConfigField("conference.adv_fwpass", (byte) 2,"Firewall passes",false),
			new AppletConfigField("conference.adv_fwfail", (byte) 2,"Firewall fails",false),
			
			new AppletConfigField("conference.hijitter", (byte)2,"100",false),	// Value where jitter png is maxed
			new AppletConfigField("conference.jitter",(byte)2,"Packet jitter",false),
			new AppletConfigField("conference.jitter2c",(byte)2,"0=00FF80\n3=C0FFC0\n10=FFFFC0\n40=FFC0C0\n100=FF8080", false),
			
			// DNS results
			new AppletConfigField("conference.dnsbad", (byte)2,"The connection's dns was measured as %0 ms, which is high.", false), 
			new AppletConfigField("conference.dnswarn", (byte)2,"The connection's dns was measured as %0 ms, which is poor", false), 
			new AppletConfigField("conference.dnsgood", (byte)2, "The connection's dns was measured as %0 ms, which good", false), 
			new AppletConfigField("conference.dnsnone", (byte)2, "DNS test failed with a timeout.", false), 
			new AppletConfigField("conference.dnsbadnum", (byte)1,"30",false),	// aves >= this value is bad
			new AppletConfigField("conference.dnswarnnum", (byte)1,"8",false),	// aves >= this value is medium.
			
			// SIP results
			new AppletConfigField("conference.sipbad", (byte)2,"The connection's sip register was measured as %0 ms, which is high.", false), 
			new AppletConfigField("conference.sipwarn", (byte)2,"The connection's sip register was measured as %0 ms, which is poor", false), 
			new AppletConfigField("conference.sipgood", (byte)2, "The connection's sip register was measured as %0 ms, which good", false), 
			new AppletConfigField("conference.sipnone", (byte)2, "SIP test failed with a timeout.", false), 
			new AppletConfigField("conference.sipbadnum", (byte)1,"30",false),	// aves >= this value is bad
			new AppletConfigField("conference.sipwarnnum", (byte)1,"8",false),	// aves >= this value is medium.

			// Firewall results
			new AppletConfigField("conference.fwbadnum", (byte)1,"5",false),	// pass ones <= this value is bad.  Percentage.
			new AppletConfigField("conference.fwwarnnum", (byte)1,"2",false),	// pass ones <= this value is warn.  Percentage.
			
			// VideoJitter results
			new AppletConfigField("conference.vjitterbad", (byte)2, "The connection's <b><a href=tab_conference>video jitter</a></b> was measured as %0 ms, which indicates that it is either too slow or too unpredictable to sustain a constant flow of data. As such, video will suffer from pixelation and dropped frames.", false), 
			new AppletConfigField("conference.vjitterwarn", (byte)2, "The connection's <b><a href=tab_conference>video jitter</a></b> was measured as %0 ms, which indicates that it is beginning to exhibit speed or unpredictability problems with data at this rate. As such, video may suffer from pixelation and dropped frames.", false), 
			new AppletConfigField("conference.vjittergood", (byte)2, "The connection's <b><a href=tab_conference>video jitter</a></b> was measured as %0 ms, which indicates that it is fast and consistent enough to sustain a constant flow of data at the required rate. Video should be of an acceptable quality", false), 
			new AppletConfigField("conference.vjitternone", (byte)2, "We were unable to measure your connection's <b>video jitter</b>, which would describe how effectively it copes with a stream of video data.", false), 
			new AppletConfigField("conference.vjitterbadnum", (byte)1,"30",false),	// aves >= this value is bad
			new AppletConfigField("conference.vjitterwarnnum", (byte)1,"8",false),	// aves >= this value is medium.
			

			// VideoLoss results
			// --- same as jitter as described above, _num for loss in section 
			//     below refers to value of "loss" and not jitter.
			new AppletConfigField("conference.vlossbadnum", (byte)1,"10",false),	// aves >= this value is bad
			new AppletConfigField("conference.vlosswarnnum", (byte)1,"5",false),	// aves >= this value is medium.
			
			// LeftAudioJitter results
			new AppletConfigField("conference.lajitterbad", (byte)2, "The connection's <b><a href=tab_conference>left audio jitter</a></b> was measured as %0 ms, which indicates that it is either too slow or too unpredictable to sustain a constant flow of data. As such, audio will suffer from quality degradation and noise on this channel.", false), 
			new AppletConfigField("conference.lajitterwarn", (byte)2, "The connection's <b><a href=tab_conference>left audio jitter</a></b> was measured as %0 ms, which indicates that it is beginning to exhibit speed or unpredictability problems with data at this rate. As such, audio may suffer from quality degradation and noise on this channel.", false), 
			new AppletConfigField("conference.lajittergood", (byte)2, "The connection's <b><a href=tab_conference>left audio jitter</a></b> was measured as %0 ms, which indicates that it is fast and consistent enough to sustain a constant flow of data at the required rate. Audio should be of an acceptable quality", false), 
			new AppletConfigField("conference.lajitternone", (byte)2, "We were unable to measure your connection's <b>left audio jitter</b>, which would describe how effectively it copes with a stream of audio data.", false), 
			new AppletConfigField("conference.lajitterbadnum", (byte)1,"30",false),	// aves >= this value is bad
			new AppletConfigField("conference.lajitterwarnnum", (byte)1,"8",false),	// aves >= this value is medium.

			// LeftAudioLoss results
			// --- same as jitter as described above, _num for loss in section 
			//     below refers to value of "loss" and not jitter.
			new AppletConfigField("conference.lalossbadnum", (byte)1,"10",false),	// aves >= this value is bad
			new AppletConfigField("conference.lalosswarnnum", (byte)1,"5",false),	// aves >= this value is medium.
			
			// RightAudioJitter results
			new AppletConfigField("conference.rajitterbad", (byte)2, "The connection's <b><a href=tab_conference>right audio jitter</a></b> was measured as %0 ms, which indicates that it is either too slow or too unpredictable to sustain a constant flow of data. As such, audio will suffer from quality degradation and noise on this channel.", false), 
			new AppletConfigField("conference.rajitterwarn", (byte)2, "The connection's <b><a href=tab_conference>right audio jitter</a></b> was measured as %0 ms, which indicates that it is beginning to exhibit speed or unpredictability problems with data at this rate. As such, audio may suffer from quality degradation and noise on this channel.", false), 
			new AppletConfigField("conference.rajittergood", (byte)2, "The connection's <b><a href=tab_conference>right audio jitter</a></b> was measured as %0 ms, which indicates that it is fast and consistent enough to sustain a constant flow of data at the required rate. Audio should be of an acceptable quality", false), 
			new AppletConfigField("conference.rajitternone", (byte)2, "We were unable to measure your connection's <b>right audio jitter</b>, which would describe how effectively it copes with a stream of audio data.", false), 
			new AppletConfigField("conference.rajitterbadnum", (byte)1,"30",false),	// aves >= this value is bad
			new AppletConfigField("conference.rajitterwarnnum", (byte)1,"8",false),	// aves >= this value is medium.

			// RightAudioLoss results
			// --- same as jitter as described above, _num for loss in section 
			//     below refers to value of "loss" and not jitter.
			new AppletConfigField("conference.ralossbadnum", (byte)1,"10",false),	// aves >= this value is bad
			new AppletConfigField("conference.ralosswarnnum", (byte)1,"5",false),	// aves >= this value is medium.

			// Miscellaneous
			new AppletConfigField("conference.jitterloss", (byte)2,"%0ms jitter, %1% loss",false), 
			new AppletConfigField("conference.leftaudio", (byte)2,"Left Audio", false),
			
			// Loss c values
			new AppletConfigField("conference.loss2c",(byte)2,"0=00FF80\n1=C0FFC0\n2=FFFFC0\n10=FFC0C0\n100=FF8080", false),
			
			// Graphing types
			new AppletConfigField("conference.graphjitter1",(byte)2,"Video Jitter", false),
			new AppletConfigField("conference.graphjitter2",(byte)2,"Left Audio Jitter", false),
			new AppletConfigField("conference.graphjitter3",(byte)2,"Right Audio Jitter", false),
			new AppletConfigField("conference.mssid",(byte)2,"Test #", false),
			new AppletConfigField("conference.packetloss",(byte)2,"Packet loss", false),
			new AppletConfigField("conference.rightaudio",(byte)2,"Right Audio", false),
			new AppletConfigField("conference.video",(byte)2,"Video / HDTV", false),
			new AppletConfigField("conference.isjitter",(byte)2,"Is your conference jitter %0 ms?", false),
			
			// Conclusion ordering for this plugin
			new AppletConfigField("conference.conclusions",(byte)2,"vjitter\nvmaxjitter\nlajitter\nlamaxjitter\nrajitter\nramaxjitter\ndns\nsip\n",false),
			
			new AppletConfigField("conference.showstats",(byte)2,"header/CONFERENCE test statistics\nvjitter\nvmaxjitter\nvloss\nvdistloss\ndiscards1\nlajitter\nlamaxjitter\nlaloss\nladistloss\ndiscards2\nrajitter\nramaxjitter\nraloss\nradistloss\ndiscards3\ndns\nsip\nminrtt\navgrtt\nmaxrtt\nrttconsistency\nfwavg\nfwpass\nfwfail",false),

			// If this setting is present and non-blank, the plugin will use that as
			// the filename for the overlay image
			new AppletConfigField("conferencebackgroundoverlay",(byte)2,"", false),
			
			// Error messages
			new AppletConfigField("conferenceerror",(byte)2,"Error: Unable to perform successful Conference video simulation", false),
			new AppletConfigField("conferencetimeout",(byte)2,"Error: A timeout has occurred during the Conference video simulation. Review timeout settings", false),
			
			// Channel Labels:  See comments in UDPThroughputGraph.java
			new AppletConfigField("conferencelabel",(byte)2,"jitter,0,0 ms,-\njitter,100,100 ms,-\nloss,0,0 %,-\nloss,100,100 %,-\n",true),
			
			// Progress messages
			new AppletConfigField("conferenceworking",(byte)2,"CONFERENCE simulation started, progress:",false),
			new AppletConfigField("conferencefwblock",(byte)2,"Firewall progress:",false),
			new AppletConfigField("conferencevidblock",(byte)2,"Video progress:",false),
	};
	
	/**
	 * This name matches the "conference." prefix of most applet keys and the single tab returned
	 * by getAppletTabs.
	 */
	public String getName() {
		return "conference";
	}

	public String getDescription() {
		return "The Conference plugin allows you test the speed and quality of the Internet connection with SIP/Firewall/video.";
	}

	public String getDisplayName() {
		return "Conference";
	}

	public String getShortDisplayName() {
		return "MyConference";
	}

	public short getDatabaseMask() {
		return DB_CONFERENCE;
	}

	public int getBuildNumber() {
		return 0x0001;
	}

	public int getMinRequiredServerVersion() {
		return -1;
	}

	/**
	 * Returns null when the plugin is disabled. Otherwise row 0 holds placeholder names and row 1
	 * holds their current values, and the two rows must stay aligned by index.
	 */
	public String[][] getServerConfig() {
		if (!isEnabled())
			return null;
		// The length-7 inner arrays are replaced by the next two assignments, so only the outer
		// length of 2 matters.
		String vars[][] = new String[2][7];
		vars[0] = new String[]{
				"ALLOWCONFERENCETESTCHECKED",
				"CONFERENCETCPPORTS", 
				"CONFERENCEUDPPORTS", 
				"CONFERENCETHREADTIMEOUT", 
				"CONFERENCEVIDEOPORT1", 
				"CONFERENCEVIDEOPORT2", 
				"CONFERENCEVIDEOPORT3"
		};
		// Values are taken fresh from ConferenceINI on every call. The enabled flag becomes
		// "checked" or an empty string, and the video ports are turned into text by string
		// concatenation.
		vars[1] = new String[]{
				ConferenceINI.isConferenceServerEnabled() ? "checked" : "", 
				ConferenceINI.getConferenceFirewallPermittedTCPPorts(), 
				ConferenceINI.getConferenceFirewallPermittedUDPPorts(), 
				ConferenceINI.getConferenceFirewallThreadTimeout(),
				"" + ConferenceINI.getConferenceVideoPort1(),
				"" + ConferenceINI.getConferenceVideoPort2(),
				"" + ConferenceINI.getConferenceVideoPort3()
		};
		return vars;
	}

	/**
	 * Reads the submitted form keys, which are the lowercase forms of the names from
	 * getServerConfig, and writes each value straight back to ConferenceINI.
	 */
	public void setServerConfig(KeyValueLine fSet) {
		// The conference server is enabled only when the form sends exactly "yes" and the plugin
		// itself is enabled. A missing key therefore disables it.
		ConferenceINI.setConferenceServerEnabled("yes".equals(fSet.get("allowconferencetest")) && isEnabled());
		// An empty list is allowed because isPermitted treats an empty list as permitting every
		// port.
		ConferenceINI.setConferenceFirewallPermittedTCPPorts(fSet.get("conferencetcpports","")); // allow blank
		ConferenceINI.setConferenceFirewallPermittedUDPPorts(fSet.get("conferenceudpports","")); // allow blank
		// The default applies only when the key is absent. /openport later parses this text with a
		// fallback of 20000 if it is not numeric.
		ConferenceINI.setConferenceFirewallThreadTimeout(fSet.get("conferencethreadtimeout", "20000")); // better not be blank
		// Uses the long-valued get, so the defaults 1554, 1555 and 1556 are long literals cast to
		// int.
		ConferenceINI.setConferenceVideoPort1((int) fSet.get("conferencevideoport1", 1554L));
		ConferenceINI.setConferenceVideoPort2((int) fSet.get("conferencevideoport2", 1555L));
		ConferenceINI.setConferenceVideoPort3((int) fSet.get("conferencevideoport3", 1556L));
	}

	/**
	 * Only creates the IPTV server. Starting it is left to startServer, which also checks the
	 * enable flags.
	 */
	protected boolean startup() {
		m_conferenceIptvServer = new ConferenceIPTVServer();
		return true;
	}

	/**
	 * All stopping work is shared with stopServer.
	 */
	protected boolean shutdown() {
		stopServer();
		return true;
	}

	/**
	 * The IPTV server starts only when the plugin is enabled, ConferenceIPTVINI enables it and
	 * startup has created it. reconfigureServer is called in every case and returns early itself
	 * when the plugin is disabled.
	 */
	public boolean startServer() {
		if (isEnabled() && ConferenceIPTVINI.isIPTVServerEnabled() && m_conferenceIptvServer != null)
			m_conferenceIptvServer.start();
		reconfigureServer();
		return true;
	}

	/**
	 * Every registered firewall test server is killed with a null address, unlike /killport, which
	 * passes the caller's address. The map entries are not removed by this method itself.
	 */
	public boolean stopServer() {
		for (Enumeration e = m_servers.elements(); e.hasMoreElements();)
			((ConferenceFirewallTestServer) e.nextElement()).kill(null);
		if (m_conferenceIptvServer != null)
			m_conferenceIptvServer.stop();
		return true;
	}

	/**
	 * Pushes the current settings to each running firewall test server and to the IPTV server. It
	 * does nothing while the plugin is disabled.
	 */
	public void reconfigureServer() {
		if (!isEnabled())
			return;
		for (Enumeration e = m_servers.elements(); e.hasMoreElements();)
			((ConferenceFirewallTestServer) e.nextElement()).reconfigure();
		if (m_conferenceIptvServer != null)
			m_conferenceIptvServer.reconfigure();
	}

	/**
	 * Returns null when disabled. Otherwise it pairs the lowercase option names with typed values,
	 * in the same index order.
	 */
	public Object[][] getMSSOptions() {
		if (!isEnabled())
			return null;
		Object vars[][] = new Object[2][6];
		vars[0] = new String[]{
				"conferencetcpports", 
				"conferenceudpports", 
				"conferencethreadtimeout",
				"conferencevideoport1",
				"conferencevideoport2",
				"conferencevideoport3"
		};
		// Integer.valueOf throws NumberFormatException if the stored thread timeout is not an
		// integer string, so that setting must hold digits here.
		vars[1] = new Object[]{
				ConferenceINI.getConferenceFirewallPermittedTCPPorts(), 
				ConferenceINI.getConferenceFirewallPermittedUDPPorts(), 
				Integer.valueOf(ConferenceINI.getConferenceFirewallThreadTimeout()),
				ConferenceINI.getConferenceVideoPort1(),
				ConferenceINI.getConferenceVideoPort2(),
				ConferenceINI.getConferenceVideoPort3()
		};
		return vars;
	}

	public DatabaseField[] getDatabaseFields() {
		return m_fields;
	}

	public TestSpecConfigField[] getTestSpecConfigFields() {
		return m_testFields;
	}

	/**
	 * Builds the TIMESTABLES substitution from the detail file's comma-separated "times" value.
	 * Only tokens starting with "p=" count as failed ports. "p=5060U" becomes "5060(UDP)", and a
	 * token whose last character is anything but U is labelled TCP, so "p=80T" becomes "80(TCP)".
	 * Returns null when the plugin is disabled.
	 */
	public String[][] getDatabaseResultSubstitutions(DetailFile f, boolean bHttp, Hashtable extra) {
		if (!isEnabled())
			return null;
		StringBuffer sb = new StringBuffer();
		String s = f.getKey("times", "");
		// The null check still guards against getKey returning null despite the "" default.
		StringTokenizer st = new StringTokenizer(s == null ? "" : s, ",");

		int iFailed = 0;
		sb.append("The following ports failed:-<br>");

		while (st.hasMoreTokens()) {
			String ss = st.nextToken();
			if (ss.startsWith("p=")) {
				String sp = ss.endsWith("U") ? "UDP" : "TCP";
				// Drops the "p=" prefix and the single trailing protocol letter, leaving the port
				// text.
				ss = ss.substring(2, ss.length() - 1);
				// The post-increment writes no separator before the first port and a comma before
				// each later one, giving "5060(UDP),80(TCP)".
				sb.append((iFailed++ == 0 ? "" : ",") + ss + "(" + sp + ")");
			}
		}

		// When no port failed, the buffer is cleared so that the header is not shown on its own;
		// the substitution is then an empty string.
		if (iFailed > 0)
			sb.append("<br>");
		else
			sb.setLength(0);

		// The zero-length inner arrays are replaced right away; only the two rows matter.
		String vars[][] = new String[2][0];
		vars[0] = new String[]{"TIMESTABLES"};
		vars[1] = new String[]{sb.toString()};
		return vars;
	}

	/**
	 * Decides whether a port may be opened, using the TCP or UDP list from ConferenceINI. A
	 * missing or blank list, or a port outside 1..65535, returns true. Otherwise the list is split
	 * on commas into single ports or "lo-hi" ranges. With "5000-5010, 80", port 5005 and port 80
	 * return true and port 81 returns false.
	 */
	static boolean isPermitted(String ip, int port, boolean bTcp) {
		String os = bTcp ? ConferenceINI.getConferenceFirewallPermittedTCPPorts() : ConferenceINI.getConferenceFirewallPermittedUDPPorts();
		String field = os == null ? null : os.trim();

		// /openport rejects out-of-range ports before calling here, so for that caller only an
		// empty list reaches this early true.
		if (field == null || field.length() == 0 || port <= 0 || port >= 0x10000)
			return true;

		for (StringTokenizer st = new StringTokenizer(field, ","); st.hasMoreTokens();) {
			String ss = st.nextToken().trim();
			int i = ss.indexOf('-');
			String sPortlo = ss;
			String sPorthi = ss;
			// A dash at index 0 is not treated as a range separator, so the whole token is parsed
			// as one number.
			if (i > 0) {
				sPortlo = ss.substring(0, i).trim();
				sPorthi = ss.substring(i + 1).trim();
			}

			int iPortlo = Util.parseInt(sPortlo, -1);
			int iPorthi = Util.parseInt(sPorthi, -1);

			// Tokens that do not parse, or that fall outside 0..65535, are skipped rather than
			// making the whole check fail.
			if (iPortlo < 0 || iPorthi < 0 || iPorthi >= 0x10000 || iPortlo >= 0x10000)
				continue;

			// min and max let a range be written in either order: "6000-5000" still permits port
			// 5500.
			if (port >= Math.min(iPortlo, iPorthi) && port <= Math.max(iPortlo, iPorthi))
				return true;
		}

		// Reached only when the list is non-empty and no token covered the port.
		return false;
	}
	
	/**
	 * Removes every key whose value is this exact instance, compared with ==, so callers need not
	 * know the port/protocol key. This is a linear scan done while holding both this object's lock
	 * and the table's lock.
	 */
	public synchronized void removeServer(ConferenceFirewallTestServer itts) {
		synchronized (m_servers) {
			for (Enumeration e = m_servers.keys(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (m_servers.get(o) == itts)
					m_servers.remove(o);
			}
		}
	}

	/**
	 * The key format must match the put in addServer: port 80 over TCP is looked up as "80/true".
	 */
	private ConferenceFirewallTestServer getServer(int port, boolean bTcp) {
		return (ConferenceFirewallTestServer) m_servers.get(port + "/" + bTcp);
	}

	/**
	 * @return false if a new server could not be started, otherwise true.
	 */
	public boolean addServer(String s, int port, boolean bTcp, long threadTimeout) {
		// The lookup, construction, start and put all happen under the table lock, so two requests
		// for the same port and protocol cannot both create a server. An existing server is reused
		// and only logged. In either case the server's timeout is extended and the timeout thread
		// is started if none is running.
		ConferenceFirewallTestServer itts = null;

		synchronized(m_servers) {
			itts = getServer(port, bTcp);
			if (itts == null) {
				itts = new ConferenceFirewallTestServer(this, s, port, bTcp, threadTimeout);
				// Returning here releases the lock and leaves the failed server unregistered,
				// which /openport reports as BINDERR.
				if (!itts.start())
					return false;
				m_servers.put(port + "/" + bTcp, itts);
			} else Boot.appLog(" firewall.addServer port " + port + " already running");
		}

		// Called for both new and reused servers, so a repeated /openport keeps an existing server
		// alive longer.
		itts.extendTimeout();
		synchronized(m_servers) {
			// This check pairs with the finally block in run, which clears and may restart
			// m_tTimeout under the same lock, so a server added as the thread exits is still
			// polled.
			if(m_tTimeout == null) {
				m_bRunTimeout = true;
				m_tTimeout = new Thread(this, "MSS-CONFERENCETimeout");
				m_tTimeout.start();
			}
		}
		
		return true;

	}
	
	/**
	 * Null input gives null and an empty string gives an empty array. Only the exact token "y" is
	 * true, so "y,n,Y" yields {true, false, false}.
	 */
	private static boolean[] parseBooleans(String s) {
		if(s == null)
			return null;
		StringTokenizer st = new StringTokenizer(s, ",");
		boolean b[] = new boolean[st.countTokens()];
		for(int i = 0; i < b.length; i++) {
			String ss = st.nextToken();
			b[i] = "y".equals(ss);
		}
		return b;
	}	
	
	/**
	 * Tokens are not trimmed, and Integer.valueOf throws NumberFormatException on any non-integer
	 * token such as " 2", which propagates to the caller.
	 */
	private static int[] parseInts(String s) {
		if(s == null)
			return null;
		StringTokenizer st = new StringTokenizer(s, ",");
		int b[] = new int[st.countTokens()];
		for(int i = 0; i < b.length; i++) {
			String ss = st.nextToken();
			b[i] = Integer.valueOf(ss);
		}
		return b;
	}
	
	/**
	 * Float.valueOf ignores surrounding spaces but throws NumberFormatException on a non-numeric
	 * token. Null input gives null.
	 */
	private static float[] parseFloats(String s) {
		if(s == null)
			return null;
		StringTokenizer st = new StringTokenizer(s, ",");
		float b[] = new float[st.countTokens()];
		for(int i = 0; i < b.length; i++) {
			String ss = st.nextToken();
			b[i] = Float.valueOf(ss);
		}
		return b;
	}
	


	
	/**
	 * Dispatches on the request path to /graph.gif, /conferencetable, /killport or /openport, and
	 * returns null for any other path so that it is not handled here.
	 */
	public HttpResponse getHttpResponse(MySpeedClient c, String s, KeyValueLine h, Vector extra, Vector sqlPermissions, boolean bWaitForPage) {
		// The graph is generated only when the caller is not waiting for a page.
		if(s.equals("/graph.gif") && !bWaitForPage) {
			/*
			 * generate a graph
			 */
			int iP = c.doPermission(sqlPermissions, s, 16);
			// A positive result from doPermission ends the request with a bare response whose
			// bytesWritten carries that value.
			if(iP > 0) {
				HttpResponse hr = new HttpResponse();
				hr.bytesWritten = iP;
				return hr;
			}
			
			// Missing or non-numeric id and serverid are silently left at 0, and an id of 0 loads
			// no detail file, which leads to a 404.
			long lTestId = 0;
			int iTestServerId = 0;
			try {
				lTestId = Long.parseLong(h.get("id"));
			} catch(Exception ex) {}
			
			try {
				iTestServerId = Integer.parseInt(h.get("serverid"));
			} catch(Exception ex) {}
			
			DetailFile df = lTestId == 0 ? null : Boot.getDatabase().getDetailFile(lTestId, iTestServerId);
			// Only the stream 1 jitter list and loss flags are drawn in this graph.
			float jtr[] = df == null ? null : parseFloats(df.getKey("jtr1"));
			boolean los[] = df == null ? null : parseBooleans(df.getKey("los1"));
			
			// The default size is 640 by 480. The w and h parameters replace it only when they
			// parse as integers.
			int iGraphWidth = 640;
			int iGraphHeight = 480;
			
			try {
				iGraphWidth = Integer.parseInt(h.get("w"));
			} catch(Exception ex) {}
			
			try {
				iGraphHeight = Integer.parseInt(h.get("h"));
			} catch(Exception ex) {}
			
			// jtr is null when no detail file was loaded or parseFloats was given null.
			if(jtr == null)
				return new HttpResponse(404);
			
			// Both channels are on by default. Any value other than "y" for l or r turns that
			// channel off.
			boolean bLeft = "y".equals(h.get("l","y"));
			boolean bRight = "y".equals(h.get("r","y"));
			VoIPGraph vg = new VoIPGraph(jtr, los);
			byte b[] = vg.drawVoIPGraph(iGraphWidth, iGraphHeight, bLeft, bRight, "Frame #");
			// A 404 is also returned when the graph code produces no bytes.
			return b == null ? new HttpResponse(404) :
				new HttpResponse(200, "image/gif", b);
		}
		/*
		 * Load the testid and serverid from the url and extract the jitter
		 * and byte data of each stream from the detail file.
		 */
		if(s.equals("/conferencetable")) {
			/*
			 * Get the data from the detail file then generate the plain text response.
			 */
			int iP = c.doPermission(sqlPermissions, s, 16);
			if(iP > 0) {
				HttpResponse hr = new HttpResponse();
				hr.bytesWritten = iP;
				return hr;
			}
			
			// Same lenient id and serverid parsing as for the graph, so bad or missing values end
			// in a 404 below.
			long lTestId = 0;
			int iTestServerId = 0;
			try {
				lTestId = Long.parseLong(h.get("id"));
			} catch(Exception ex) {}
			
			try {
				iTestServerId = Integer.parseInt(h.get("serverid"));
			} catch(Exception ex) {}
			
			DetailFile df = lTestId == 0 ? null : Boot.getDatabase().getDetailFile(lTestId, iTestServerId);
			// Each stream has a jitter list and a matching byte list, in the order video, left
			// audio, right audio.
			float jtr1[] = df == null ? null : parseFloats(df.getKey("jtr1"));
			int byt1[] = df == null ? null : parseInts(df.getKey("byt1"));
			
			float jtr2[] = df == null ? null : parseFloats(df.getKey("jtr2"));
			int byt2[] = df == null ? null : parseInts(df.getKey("byt2"));
			
			float jtr3[] = df == null ? null : parseFloats(df.getKey("jtr3"));
			int byt3[] = df == null ? null : parseInts(df.getKey("byt3"));
			
			// Only stream 1 jitter is required. Streams 2 and 3 are optional.
			if(jtr1 == null)
				return new HttpResponse(404);
			
			StringBuffer sb = new StringBuffer();
			sb.append("Stream 1\r\nFrame #\tJitter\tBytes\r\n");
			// Each jitter index is read from byt1 too, so byt1 must be present and at least as
			// long as jtr1. A byte count below 1 prints dashes: with byt1[3] = 0 the row is
			// "3\t-\t-".
			for(int i = 0; i < jtr1.length; i++) {
				sb.append(i + "\t" + (byt1[i] < 1 ? "-\t-" : (Util.twoDP(jtr1[i]) + "\t" + byt1[i])) + "\r\n"); 
			}
			
			// A stream is printed only if its byte list is non-empty, while the row count comes
			// from its jitter list.
			if(byt2 != null && byt2.length > 0) {
				sb.append("Stream 2\r\nFrame #\tJitter\tBytes\r\n");
				for(int i = 0; i < jtr2.length; i++) {
					sb.append(i + "\t" + (byt2[i] < 1 ? "-\t-" : (Util.twoDP(jtr2[i]) + "\t" + byt2[i])) + "\r\n"); 
				}
			}
			
			if(byt3 != null && byt3.length > 0) {
				sb.append("Stream 3\r\nFrame #\tJitter\tBytes\r\n");
				for(int i = 0; i < jtr3.length; i++) {
					sb.append(i + "\t" + (byt3[i] < 1 ? "-\t-" : (Util.twoDP(jtr3[i]) + "\t" + byt3[i])) + "\r\n"); 
				}
			}
			
			// format=excel only changes the content type; the body is the same tab-separated text.
			return new HttpResponse(200, 
				"excel".equals(h.get("format")) ? "application/vnd.ms-excel" : "text/plain", sb.toString());	
		}
		
		if(s.equals("/killport")) {
			// Any protocol value other than "udp", including a missing one, selects TCP.
			String ip = h.get("ip");
			int port = Util.parseInt(h.get("port"), 0);
			boolean bTcp = !"udp".equals(h.get("prot"));
			
			// A missing or invalid port becomes 0, which matches no key and returns status=error.
			ConferenceFirewallTestServer itts = getServer(port, bTcp);
			if(itts != null) {
				itts.kill(ip);
				return new HttpResponse(200, "text/plain", "status=ok");
			}
			return new HttpResponse(200, "text/plain", "status=error");
		}

		// Opens a firewall test server on the requested port and protocol and answers "status=ok"
		// or "status=error" with an error line, always with HTTP 200.
		if (s.equals("/openport")) {
			String ip = h.get("ip");
			long threadTimeout = Util.parseLong(h.get("threadtimeout"), 0);
			int port = Util.parseInt(h.get("port"), 0);

			// When the request gives no positive timeout, the configured value is used, and 20000
			// if that is not numeric.
			if(threadTimeout < 1)
				threadTimeout = Util.parseLong(ConferenceINI.getConferenceFirewallThreadTimeout(), 20000);

			boolean bTCP = !"udp".equals(h.get("prot"));

			String error = null;

			// The range check runs first, so isPermitted is only consulted for ports 1..65535.
			if (port <= 0 || port >= 0x10000 || !isPermitted(ip, port, bTCP))
				error = "NOTPERMITTED";
			
			if(error == null) {
				// Blocks this request thread while more than 1000 servers are registered, logging
				// and sleeping 100 ms per pass until the timeout thread removes some.
				while (m_servers.size() > 1000) {
					Boot.appLog("conference.getHttpResponse servers size=" + (m_servers.size()) + " tto=" + threadTimeout + " kvl=" + h.toString());
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
					}
				}
				// BINDERR means addServer could not start a new server.
				if(!addServer(ip, port, bTCP, threadTimeout))
					error = "BINDERR";
			}

			if (error == null)
				return new HttpResponse(200, "text/plain", "status=ok");
			return new HttpResponse(200, "text/plain", "status=error\nerror=" + error);
		}

		// Null lets other handlers deal with the path.
		return null;
	}
	
	public AppletConfigField[] getAppletConfigFields() {
		return m_appletFields;
	}
	
	public String[] getAppletTabs() {
		return new String[] {
			"conference"
		};
	}
	
	/**
	 * These three test names are what the applet is told this plugin runs.
	 */
	public String[] getAppletTests() {
		return new String[] {
			"sip", "firewall", "video"
		};
	}
	
	public String getAgentTestFriendlyName() {
		return "CONFERENCE sip firewall and video";
	}
	
	/**
	 * Body of the timeout thread. Every 10 seconds it asks each registered server whether it has
	 * timed out and removes those that have. It exits when m_bRunTimeout is false or the table is
	 * empty after a pass.
	 */
	public void run() {
		
		try {
			// The size is checked at the top of each pass, so the thread always sleeps at least
			// once before the first check.
			while (m_bRunTimeout && m_servers.size() > 0) {
				try { Thread.sleep(10000); } catch(Exception ex) {}
				Enumeration e = m_servers.elements();
				int iCount = 0, iRemove = 0;
				int size = m_servers.size();
				while (e.hasMoreElements() && m_bRunTimeout) {
					ConferenceFirewallTestServer itts = (ConferenceFirewallTestServer) e.nextElement();
					iCount++;
					// A true result from doTimeout removes the server by identity; iCount and
					// iRemove feed only the log line.
					if (itts != null && itts.doTimeout()) {
						iRemove++;
						removeServer(itts);
					}
				}
				Boot.appLog("conference.run servers size=" + size + " iCount=" + iCount + " iRemove=" + iRemove);
			}
		} finally {
			synchronized(m_servers) {
				// Clearing the reference first lets addServer start a fresh thread later. The
				// re-check below covers a server added after the loop saw an empty table, because
				// addServer skips starting a thread while m_tTimeout is non-null.
				m_tTimeout = null;
				if (m_bRunTimeout && m_servers.size() > 0) {	// a server was added while this thread was ending
					m_tTimeout = new Thread(this, "MSS-CONFERENCETimeout");
					m_tTimeout.start();
				}
			}
		}
	}
	
	/**
	 * true if a user can specify any/all on the hijacker
	 */
	public boolean canHijackAnyAll() {
		return m_bCanHijackAnyAll;
	}
	

}
