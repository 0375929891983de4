// Stand-in for MySpeed Server's test database: stored tests are read from <testId>-<serverId>.txt in the DetailFolder setting's folder.
package myspeedserver.server;

import java.io.File;

public class Database
{
	// null where there is no such test
	public DetailFile getDetailFile(long testId, int serverId)
	{
		File f = new File(INI.getValue("DetailFolder", "details"), testId + "-" + serverId + ".txt");
		try
		{
			return f.isFile() ? new DetailFile(f) : null;
		}
		catch (Exception e)
		{
			Boot.appLog("Database: unable to read " + f + ": " + e);
			return null;
		}
	}
}
