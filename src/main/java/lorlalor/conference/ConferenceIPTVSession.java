/*
 * Records when each expected page arrives, as milliseconds after the session was created, and
 * turns the record into a report of big-endian ints. getDataPage builds the report on its first
 * call and returns a copy of its leading bytes.
 */
package lorlalor.conference;

import com.visualware.util.U;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConferenceIPTVSession
{	
	private int m_sessionData[];
	private byte m_sessionReport[];
	private long m_lTime;
	public ConferenceIPTVSession(int expectedpages)
	{
		m_sessionData=new int[expectedpages];
		for (int a = 0; a < expectedpages; a++) m_sessionData[a]=-1;
		m_lTime=U.time();
	}
	public void addData(long num)
	{
		int idx=(int)num;
		// Page numbers outside 0..length-1 are ignored, and any page never recorded keeps -1 in
		// the report.
		if (idx>=m_sessionData.length || idx<0) return;
		m_sessionData[idx]=(int)(U.time()-m_lTime);
	}
	private synchronized void finishTest()
	{
		if (m_sessionData!=null)
		{
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				for (int a = 0; a < m_sessionData.length; a++) 
				{
					dos.writeInt(m_sessionData[a]);
				}
				m_sessionReport=baos.toByteArray();
				// Setting the data to null lets later getDataPage calls skip the rebuild and copy
				// from the same report.
				m_sessionData=null;
				baos.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	public byte[] getDataPage(int size)
	{
		finishTest();
		byte b[] = new byte[size];
		// size must be at most four bytes per expected page, or arraycopy throws. For example, 3
		// pages give a 12-byte report, and page 1 arriving 250 ms in puts 250 in bytes 4 to 7.
		System.arraycopy(m_sessionReport,0,b,0,size);
		return b;
	}
	public long getTime()
	{
		return m_lTime;
	}
}
