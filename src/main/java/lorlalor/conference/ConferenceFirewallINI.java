/*
 * Static accessors for the conference services firewall settings, built on the getValue and
 * setValue methods inherited from INI. Each getter passes its key together with a fallback value.
 */
package lorlalor.conference;

import myspeedserver.server.INI;

public class ConferenceFirewallINI extends INI
{
	public static boolean isServicesServerEnabled() 					{ return getValue("ConferenceServicesServerEnabled",true); }
	public static void setServicesServerEnabled(boolean b) 				{ setValue("ConferenceServicesServerEnabled", b); }
	
	/**
	 * The permitted port lists are stored as unparsed strings, and both default to an empty
	 * string.
	 */
	public static String getServicesPermittedTCPPorts() 				{ return getValue("ConferenceServicesPermittedTCPPorts",""); }
	public static void setServicesPermittedTCPPorts(String s) 			{ setValue("ConferenceServicesPermittedTCPPorts", s); }
	public static String getServicesPermittedUDPPorts() 				{ return getValue("ConferenceServicesPermittedUDPPorts",""); }
	public static void setServicesPermittedUDPPorts(String s) 			{ setValue("ConferenceServicesPermittedUDPPorts", s); }
	
	/**
	 * The thread timeout is stored as a string rather than a number, so callers must parse it. Its
	 * default is 20000.
	 */
	public static String getServicesThreadTimeout() 					{ return getValue("ConferenceServicesThreadTimeout","20000"); }
	public static void setServicesThreadTimeout(String s) 				{ setValue("ConferenceServicesThreadTimeout", s); }
		
	/**
	 * Only a getter exists for this key, with 1235 as its fallback.
	 */
	public static int getServicesHijackTestPortStart() 					{ return getValue("ConferenceServicesHijackTestPortStart",1235); }	// not configurable
}
