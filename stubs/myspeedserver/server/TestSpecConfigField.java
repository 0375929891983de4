// Stand-in for MySpeed Server's TestSpecConfigField: a test specification setting that a plug-in defines, kept as given.
package myspeedserver.server;

public class TestSpecConfigField
{
	private final IPlugin m_plugin;
	private final String m_name, m_default;
	private final int m_type;

	public TestSpecConfigField(IPlugin plugin, String name, int type, String def)
	{
		m_plugin = plugin;
		m_name = name;
		m_type = type;
		m_default = def;
	}
}
