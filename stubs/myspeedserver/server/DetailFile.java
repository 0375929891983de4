// Stand-in for MySpeed Server's DetailFile: the details of one stored test, one key=value a line.
package myspeedserver.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

public class DetailFile
{
	private final Hashtable m_keys = new Hashtable();

	DetailFile(File f) throws IOException
	{
		for (String line : Files.readAllLines(f.toPath()))
		{
			int i = line.indexOf('=');
			if (i > 0) m_keys.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
		}
	}
	public String getKey(String key)
	{
		return (String) m_keys.get(key);
	}
	public String getKey(String key, String def)
	{
		String s = getKey(key);
		return s == null ? def : s;
	}
}
