// Stand-in for MySpeed Server's Boot, and an example host: main loads the conference plug-in and serves its HTTP paths, and no more.
package myspeedserver.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

public class Boot
{
	private static final Database m_database = new Database();

	public static void appLog(String s)
	{
		System.out.println(s);
	}
	// the host redraws its status page here; the example host has none
	public static void updateServerStatus()
	{
	}
	public static Database getDatabase()
	{
		return m_database;
	}
	// java myspeedserver.server.Boot [httpPort] [serverAddress]
	public static void main(String[] args) throws Exception
	{
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		if (args.length > 1) INI.setValue("ServerAddress", args[1]);
		IPlugin p = (IPlugin) Class.forName("lorlalor.conference.conference").getDeclaredConstructor().newInstance();
		p.setEnabled(true);
		p.startup();
		appLog("Loaded " + p.getDisplayName() + " (" + p.getName() + ") build " + p.getBuildNumber() + ": " + p.getDatabaseFields().length + " database fields, "
			+ p.getTestSpecConfigFields().length + " test spec fields, " + p.getAppletConfigFields().length + " applet fields");
		p.startServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(httpPort), 0);
		server.createContext("/", ex -> answer(ex, p));
		server.start();
		appLog("HTTP on port " + httpPort);
		Runtime.getRuntime().addShutdownHook(new Thread(() ->
		{
			server.stop(0);
			p.stopServer();
			p.shutdown();
		}));
	}
	private static void answer(HttpExchange ex, IPlugin p) throws java.io.IOException
	{
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		KeyValueLine h = new KeyValueLine(query == null ? "" : query);
		HttpResponse r;
		if (path.equals("/admin"))
		{
			if (query != null)
			{
				p.setServerConfig(h);
				p.reconfigureServer();
			}
			r = lines(p.getServerConfig());
		}
		else if (path.equals("/result"))
		{
			DetailFile df = getDatabase().getDetailFile(Util.parseLong(h.get("id"), 0), Util.parseInt(h.get("serverid"), 0));
			r = df == null ? new HttpResponse(404) : lines(p.getDatabaseResultSubstitutions(df, true, new Hashtable()));
		}
		else
		{
			r = p.getHttpResponse(new MySpeedClient(), path, h, new Vector(), new Vector(), false);
			if (r == null) r = new HttpResponse(404);
		}
		ex.getResponseHeaders().set("Content-Type", r.m_type);
		ex.sendResponseHeaders(r.m_code, r.m_body.length == 0 ? -1 : r.m_body.length);
		try (OutputStream o = ex.getResponseBody())
		{
			o.write(r.m_body);
		}
	}
	// NAME=value a line
	private static HttpResponse lines(String[][] vars)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; vars != null && i < vars[0].length; i++) sb.append(vars[0][i] + "=" + vars[1][i] + "\n");
		return new HttpResponse(200, "text/plain", sb.toString());
	}
}
