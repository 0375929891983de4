/*
 * Handles one request datagram for an IPTV test server, replying through a shared send-only
 * socket. A new-session request is acknowledged, followed by paced data packets cut from a random
 * byte pool, and then a finished packet giving the count sent. An RTT request gets one reply
 * echoing the client's 16-bit value. processPacket is called from the constructor, and run calls
 * it as well.
 */
package lorlalor.conference;

import com.visualware.util.U;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import myspeedserver.server.Boot;

public class ConferenceIPTVClient implements Runnable
{
	private DatagramPacket m_packet;	// the received request
	private ConferenceIPTVServer m_server;
	/**
	 * Number of data packets whose send did not throw. It is reported in the finished packet.
	 */
	private int m_send;
	private long m_lstart;
	private DatagramSocket m_dgs;	// send only - no create bind
	
	public ConferenceIPTVClient(DatagramPacket packet, ConferenceIPTVServer server, DatagramSocket dgs)
	{	   
		m_packet = packet;
		m_server = server;
		m_send = 0;
		m_dgs = dgs; 	
		processPacket();
	}
	// send stuff
	private int doData(InetAddress addr, int port, long instance, int nSize, int track, int chunk, int sequence, byte[] random, int randomPos) throws IOException
	{
		// Data datagram layout: type (2 bytes), instance (8), track (4), chunk (4), sequence (4),
		// elapsed time (8), then nSize payload bytes. Each datagram is therefore nSize + 30 bytes.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		byte[] arr = new byte[nSize];
		randomPos = copyRandom(arr,random,randomPos);
		dos.writeShort(TYPE_DATA);
		dos.writeLong(instance);
		dos.writeInt(track);
		dos.writeInt(chunk);
		dos.writeInt(sequence);
		dos.writeLong(U.time() - m_lstart);	// time since session start
		dos.write(arr);
		byte[] array = bo.toByteArray();
		bo.close();
		DatagramPacket dp = new DatagramPacket(array, array.length,addr,port);
		try
		{
			m_dgs.send(dp);
			// Send failures are swallowed so the stream continues, but they are not counted.
			m_send++;
		}
		catch (Exception ioe)
		{
		}
		return randomPos;
	}
	private void doFinished(DataInputStream rawStream, InetAddress addr, int port, long instance) throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		byte[] array;
		// Finished layout: type (2 bytes), instance (8), then the sent count (4).
		dos.writeShort(TYPE_FINISHED);
		dos.writeLong(instance);
		dos.writeInt(m_send);	// so the client knows how many packets were sent
		array = bo.toByteArray();
		bo.close();
		DatagramPacket dp = new DatagramPacket(array, array.length,addr,port);
		try
		{
			m_dgs.send(dp);
		}
		catch (IOException ioe)
		{
		}
	}
	private void doSendRtt(DataInputStream rawStream, InetAddress addr, int port, short expect) throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		byte[] array;
		// RTT reply layout: type (2 bytes), then the client's value (2).
		dos.writeShort(TYPE_RTT);
		dos.writeShort(expect);	// echoed so the client can check it
		array = bo.toByteArray();
		bo.close();
		DatagramPacket dp = new DatagramPacket(array, array.length,addr,port);
		try
		{
			m_dgs.send(dp);
		}
		catch (IOException ioe)
		{
		}
	}
	private static byte[] getRandom(int iSize)
	{
		byte[] array = new byte[iSize];
		for (int i = 0; i < array.length; i++)
		{
		   // Math.random() is below 1, so each value is 0 to 255 before the cast to byte.
		   array[i] = (byte)(Math.random() * 256);
		}
		return array;
	}
	// fill arr from random, starting at randomPos and wrapping round; return the position after it
	private static int copyRandom(byte[] arr, byte[] random, int randomPos)
	{
		for (int i = 0; i < arr.length; i++) 
		{
			// Wraps round the pool. For example, a pool of 10, randomPos 7 and arr length 5 copies
			// indices 7, 8, 9, 0, 1 and returns 2.
			arr[i] = random[ (i + randomPos) % random.length];
		}
		return (randomPos + arr.length) % random.length;
	}
	private static final short TYPE_NEWSESSION = 1;
	private static final short TYPE_NEWSESSIONOK = 2;
	private static final short TYPE_DATA = 3;
	private static final short TYPE_FINISHED = 4;
	private static final short TYPE_RTT = 5;
    private void doNewSession(DataInputStream rawStream, InetAddress addr, int port) throws IOException
	{
		// After the type, the request carries the instance, packet size, bytes per interval,
		// intervals per second and interval count.
		long instance = rawStream.readLong();
		int nPacketSize = rawStream.readInt();	// UDP packet size
		int nBytesPerInterval = rawStream.readInt();
		// Converts a rate to milliseconds: 10 per second gives 100 ms. A rate of 0 throws
		// ArithmeticException, which processPacket catches, so no reply is sent.
		int nMsPerInterval = 1000 / rawStream.readInt();
		int nIntervals = rawStream.readInt();
		// For example, 5000 bytes per interval with 1000-byte packets gives 5 packets per
		// interval. Fewer bytes than one packet still sends 1, and a packet size of 0 throws
		// ArithmeticException.
		int nChunksPerInterval = nBytesPerInterval / nPacketSize;
		if (nChunksPerInterval < 1) nChunksPerInterval = 1;
		m_server.addSession(instance,nIntervals);
		// For example, 1000-byte packets, 5 per interval and 20 intervals need a 100000-byte pool.
		// Above 1000000 bytes, copyRandom reuses pool bytes.
		byte[] random = getRandom(Math.min(1000000,nPacketSize * nChunksPerInterval * nIntervals));	// 1 MB in total max
		int randomPos = 0;

		byte[] array;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		dos.writeShort(TYPE_NEWSESSIONOK);
		dos.writeLong(instance);
		array = bo.toByteArray();
		bo.close();
		DatagramPacket dp = new DatagramPacket(array, array.length,addr,port);
		try
		{
			m_dgs.send(dp);
		}
		catch (IOException ioe)
		{
		}
		// sequence keeps rising across all intervals, while chunk restarts at 0 in each one and
		// the interval index goes in the track field.
		int sequence = 1;
		m_lstart = U.time();
		long lstartinterval=0,lendinterval=0;
		for (int interval = 0; interval < nIntervals; interval++)
		{
			lstartinterval = System.currentTimeMillis();
			for (int chunk = 0; chunk < nChunksPerInterval; chunk++)
			{
				randomPos = doData(addr, port, instance, nPacketSize, interval, chunk, sequence, random, randomPos);
				sequence++;
			}
			lendinterval = System.currentTimeMillis() - lstartinterval;
			// If sending took longer than the interval, the argument is negative and sleep throws
			// IllegalArgumentException. That exception is ignored, so the next interval starts at
			// once.
			try { Thread.sleep(nMsPerInterval - lendinterval); } catch (Exception ie) {}	// sleep for the rest of the interval
		}
		// tell the client the session is finished
		doFinished(rawStream,addr,port,instance);
	}		
	private void processPacket()
	{
		try
		{
			byte[] by = m_packet.getData();
			// getData returns the whole receive buffer, so this checks the buffer length rather
			// than the received length.
			if (by.length > 10)
			{
				DataInputStream rawStream = new DataInputStream(new ByteArrayInputStream(by));
				// Only types 1 and 5 are handled. Any other type is just logged.
				short nPacketType = rawStream.readShort();	
				if (nPacketType == TYPE_NEWSESSION) 
                {
                    doNewSession(rawStream,m_packet.getAddress(),m_packet.getPort());
                }
                else if (nPacketType == TYPE_RTT)
                {
                    short expect = rawStream.readShort();
                    doSendRtt(rawStream,m_packet.getAddress(),m_packet.getPort(),expect);
                }
                else Boot.appLog("processPacket packet type "+nPacketType+" unknown");
			}
			else Boot.appLog("processPacket() by[] length="+by.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void run()
	{
		processPacket();
	}
}
