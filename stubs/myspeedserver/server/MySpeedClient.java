// Stand-in for MySpeed Server's MySpeedClient, the user that made a request: every page is permitted.
package myspeedserver.server;

import java.util.Vector;

public class MySpeedClient
{
	// the bytes of the refusal page that the host wrote, 0 where the request may go on
	public int doPermission(Vector sqlPermissions, String page, int permission)
	{
		return 0;
	}
}
