package lorlalor.voip;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Draws the jitter of each frame of a stream in ms, with its lost frames marked, as a GIF
 */
public class VoIPGraph
{
	private float m_jitter[];
	private boolean m_lost[];

	public VoIPGraph(float[] jitter, boolean[] lost)
	{
		m_jitter = jitter;
		m_lost = lost;
	}

	/**
	 * @return a width x height GIF, or null where it cannot be drawn
	 */
	public byte[] drawVoIPGraph(int width, int height, boolean bLeft, boolean bRight, String xLabel)
	{
		int left = bLeft ? 60 : 10;
		int right = bRight ? 60 : 10;
		int top = 10;
		int w = width - left - right;
		int h = height - top - 35;
		int n = m_jitter.length;
		if (w < 1 || h < 1)
			return null;

		float max = 1;
		for (int i = 0; i < n; i++)
			max = Math.max(max, m_jitter[i]);
		max = (float) Math.ceil(max);

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);

		// a lost frame is a red band across the graph
		g.setColor(new Color(0xFF8080));
		for (int i = 0; m_lost != null && i < m_lost.length && i < n; i++)
			if (m_lost[i])
				g.fillRect(left + i * w / n, top, Math.max(1, w / n), h);

		// the jitter scale: a grid line every quarter, labelled on the sides asked for
		for (int q = 0; q <= 4; q++)
		{
			int y = top + h - q * h / 4;
			String s = Math.round(max * q * 10 / 4) / 10f + " ms";
			g.setColor(Color.lightGray);
			g.drawLine(left, y, left + w, y);
			g.setColor(Color.black);
			if (bLeft)
				g.drawString(s, left - 4 - fm.stringWidth(s), y + 4);
			if (bRight)
				g.drawString(s, left + w + 4, y + 4);
		}

		// the jitter of each frame, at the middle of its slot
		g.setColor(Color.blue);
		int px = 0, py = 0;
		for (int i = 0; i < n; i++)
		{
			int x = left + (2 * i + 1) * w / (2 * n);
			int y = top + h - Math.round(m_jitter[i] * h / max);
			g.drawLine(i == 0 ? x : px, i == 0 ? y : py, x, y);
			px = x;
			py = y;
		}

		g.setColor(Color.black);
		g.drawRect(left, top, w, h);
		if (n > 0)
		{
			g.drawString("0", left, top + h + 14);
			g.drawString("" + (n - 1), left + w - fm.stringWidth("" + (n - 1)), top + h + 14);
		}
		g.drawString(xLabel, left + (w - fm.stringWidth(xLabel)) / 2, height - 6);
		g.dispose();

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try
		{
			return ImageIO.write(img, "gif", bo) ? bo.toByteArray() : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
