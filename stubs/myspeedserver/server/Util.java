// Stand-in for MySpeed Server's Util: the number helpers that the plug-in calls.
package myspeedserver.server;

import java.util.Locale;

public class Util
{
	public static int parseInt(String s, int def)
	{
		long l = parseLong(s, def);
		return l == (int) l ? (int) l : def;
	}
	public static long parseLong(String s, long def)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}
	public static String twoDP(float f)
	{
		return String.format(Locale.ROOT, "%.2f", f);
	}
}
