// Stand-in for MySpeed Server's IPlugin, the base of the plug-ins that the host loads: the members that this plug-in and the example host use.
package myspeedserver.server;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class IPlugin
{
	private static final ExecutorService m_threadPool = Executors.newCachedThreadPool();
	private boolean m_bEnabled;

	public boolean isEnabled()
	{
		return m_bEnabled;
	}
	public void setEnabled(boolean b)
	{
		m_bEnabled = b;
	}
	public ExecutorService getThreadPool()
	{
		return m_threadPool;
	}
	protected abstract boolean startup();
	protected abstract boolean shutdown();
	public abstract String getName();
	public abstract String getDisplayName();
	public abstract int getBuildNumber();
	public abstract DatabaseField[] getDatabaseFields();
	public abstract TestSpecConfigField[] getTestSpecConfigFields();
	public abstract AppletConfigField[] getAppletConfigFields();
	public abstract String[][] getServerConfig();
	public abstract void setServerConfig(KeyValueLine fSet);
	public abstract boolean startServer();
	public abstract boolean stopServer();
	public abstract void reconfigureServer();
	public abstract String[][] getDatabaseResultSubstitutions(DetailFile f, boolean bHttp, Hashtable extra);
	public abstract HttpResponse getHttpResponse(MySpeedClient c, String s, KeyValueLine h, Vector extra, Vector sqlPermissions, boolean bWaitForPage);
}
