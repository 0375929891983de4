// Stand-in for MySpeed Server's AppletConfigField: a test client setting that a plug-in defines, kept as given.
package myspeedserver.server;

public class AppletConfigField
{
	private final String m_name, m_default;
	private final byte m_type;
	private final boolean m_bMultiline;

	public AppletConfigField(String name, byte type, String def, boolean bMultiline)
	{
		m_name = name;
		m_type = type;
		m_default = def;
		m_bMultiline = bMultiline;
	}
}
