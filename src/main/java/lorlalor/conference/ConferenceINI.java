/*
 * Static conference settings on top of the inherited INI store. They cover server enable flags,
 * the firewall permitted TCP and UDP port lists, the firewall thread timeout, a fixed hijack test
 * port start, and three video ports.
 */
package lorlalor.conference;

import myspeedserver.server.INI;

public class ConferenceINI extends INI
{	
	public static boolean isConferenceServerEnabled() 							{ return getValue("ConferenceServerEnabled",true); }
	public static void setConferenceServerEnabled(boolean b) 					{ setValue("ConferenceServerEnabled", b); }
	
	/**
	 * Port lists are kept as raw strings, defaulting to empty.
	 */
	public static String getConferenceFirewallPermittedTCPPorts() 				{ return getValue("ConferenceFirewallPermittedTCPPorts",""); }
	public static void setConferenceFirewallPermittedTCPPorts(String s) 		{ setValue("ConferenceFirewallPermittedTCPPorts", s); }
	public static String getConferenceFirewallPermittedUDPPorts() 				{ return getValue("ConferenceFirewallPermittedUDPPorts",""); }
	public static void setConferenceFirewallPermittedUDPPorts(String s) 		{ setValue("ConferenceFirewallPermittedUDPPorts", s); }
	
	/**
	 * The timeout is a string defaulting to 20000, so callers must parse it.
	 */
	public static String getConferenceFirewallThreadTimeout() 					{ return getValue("ConferenceFirewallThreadTimeout","20000"); }
	public static void setConferenceFirewallThreadTimeout(String s) 			{ setValue("ConferenceFirewallThreadTimeout", s); }
		
	/**
	 * Only a getter exists, with 1235 as the fallback value.
	 */
	public static int getConferenceFirewallHijackTestPortStart() 				{ return getValue("ConferenceFirewallHijackTestPortStart",1235); }	// not configurable
	
	// ================================VIDEO================================	
	
	public static int getConferenceVideoPort1()									{ return getValue("ConferenceVideoPort1",1554); }
	/**
	 * Video ports 2 and 3 default to 1555 and 1556.
	 */
	public static int getConferenceVideoPort2()									{ return getValue("ConferenceVideoPort2",1555); }
	public static int getConferenceVideoPort3()									{ return getValue("ConferenceVideoPort3",1556); }
	public static void setConferenceVideoPort1(int p)							
	{ 
		// Clamps to the port range 1 to 65535 before storing, so 0 is saved as 1 and 70000 as
		// 65535.
		p = Math.min(65535,Math.max(1, p));
		setValue("ConferenceVideoPort1", p); 
	}
	public static void setConferenceVideoPort2(int p) 					
	{ 
		// Same clamping as port 1.
		p = Math.min(65535,Math.max(1, p));
		setValue("ConferenceVideoPort2", p); 
	}
	public static void setConferenceVideoPort3(int p) 					
	{ 
		// Same clamping as port 1.
		p = Math.min(65535,Math.max(1, p));
		setValue("ConferenceVideoPort3", p); 
	}
	public static void setConferenceVideoServerEnabled(boolean b) 				{ setValue("ConferenceVideoServerEnabled", b); }
		
			
}
