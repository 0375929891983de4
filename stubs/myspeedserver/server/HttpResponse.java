// Stand-in for MySpeed Server's HttpResponse: what a plug-in answers an HTTP request with.
package myspeedserver.server;

import java.nio.charset.StandardCharsets;

public class HttpResponse
{
	public int m_code;
	public String m_type;
	public byte[] m_body;
	public int bytesWritten;	// set where the host has already written the page

	public HttpResponse()
	{
		this(200);
	}
	public HttpResponse(int code)
	{
		this(code, "text/plain", new byte[0]);
	}
	public HttpResponse(int code, String type, String body)
	{
		this(code, type, body.getBytes(StandardCharsets.UTF_8));
	}
	public HttpResponse(int code, String type, byte[] body)
	{
		m_code = code;
		m_type = type;
		m_body = body;
	}
}
