// Stand-in for MySpeed Server's INI, the host's settings: kept in memory for this plug-in's build and example host.
package myspeedserver.server;

import java.util.Hashtable;

public class INI
{
	private static final Hashtable m_values = new Hashtable();

	public static <T> T getValue(String key, T def)
	{
		Object o = m_values.get(key);
		return o == null ? def : (T) o;
	}
	public static void setValue(String key, Object value)
	{
		m_values.put(key, value);
	}
	// the host's ServerAddress setting; null means any/all
	public static String getServerAddress()
	{
		return getValue("ServerAddress", (String) null);
	}
}
