/*
 * Reads and writes the conference IPTV settings through the inherited INI getValue and setValue:
 * three server ports with defaults 1554, 1555 and 1556, and an enabled flag that defaults to true.
 */
package lorlalor.conference;

import myspeedserver.server.INI;

public class ConferenceIPTVINI extends INI
{
	public static int getIPTVServer1Port()
	{
		return getValue("ConferenceIptvServer1Port",1554);		
	}

	public static int getIPTVServer2Port()
	{
		return getValue("ConferenceIptvServer2Port",1555);				
	}

	public static int getIPTVServer3Port()
	{
		return getValue("ConferenceIptvServer3Port",1556);		
	}

	public static boolean isIPTVServerEnabled()
	{
		return getValue("ConferenceIptvServerEnabled",true);
	}

	/**
	 * The port is clamped into 1..65535 before it is stored, so 0 is saved as 1 and 70000 as
	 * 65535; the other two port setters clamp the same way.
	 */
	public static void setIPTVServer1Port(int port)
	{
		setValue("ConferenceIptvServer1Port",Math.min(65535,Math.max(1,port)));
	}

	public static void setIPTVServer2Port(int port)
	{
		setValue("ConferenceIptvServer2Port",Math.min(65535,Math.max(1,port)));		
	}

	public static void setIPTVServer3Port(int port)
	{
		setValue("ConferenceIptvServer3Port",Math.min(65535,Math.max(1,port)));		
	}
	
	public static void setIPTVServerEnabled(boolean enabled)
	{
		setValue("ConferenceIptvServerEnabled",enabled);			
	}	
}
