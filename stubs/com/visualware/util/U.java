// Stand-in for Visualware's com.visualware.util.U: the two helpers that the plug-in calls.
package com.visualware.util;

public class U
{
	public static long time()
	{
		return System.currentTimeMillis();
	}
	// waits up to ms for t to end
	public static void wait(Thread t, int ms)
	{
		try
		{
			if (t != null) t.join(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
