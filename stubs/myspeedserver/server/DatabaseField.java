// Stand-in for MySpeed Server's DatabaseField: a result column that a plug-in defines, kept as given.
package myspeedserver.server;

public class DatabaseField
{
	private final IPlugin m_plugin;
	private final String m_name, m_title, m_description, m_units;
	private final short m_type;
	private final int m_good, m_bad, m_decimals;
	private final boolean m_bHigherIsBetter;

	public DatabaseField(IPlugin plugin, String name, String title, String description, String units, short type, int good, int bad, boolean bHigherIsBetter, int decimals)
	{
		m_plugin = plugin;
		m_name = name;
		m_title = title;
		m_description = description;
		m_units = units;
		m_type = type;
		m_good = good;
		m_bad = bad;
		m_bHigherIsBetter = bHigherIsBetter;
		m_decimals = decimals;
	}
}
