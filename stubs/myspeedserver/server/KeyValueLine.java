// Stand-in for MySpeed Server's KeyValueLine: the name=value pairs of a request's query string.
package myspeedserver.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class KeyValueLine
{
	private final String m_line;
	private final Hashtable m_values = new Hashtable();

	public KeyValueLine(String line)
	{
		m_line = line;
		for (String pair : line.split("&"))
		{
			int i = pair.indexOf('=');
			if (i > 0) m_values.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}
	public String get(String key)
	{
		return (String) m_values.get(key);
	}
	public String get(String key, String def)
	{
		String s = get(key);
		return s == null ? def : s;
	}
	public long get(String key, long def)
	{
		return Util.parseLong(get(key), def);
	}
	public String toString()
	{
		return m_line;
	}
}
