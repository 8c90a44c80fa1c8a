/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A busy spinner drawn in code: twelve spokes, the darkest of which goes round once a second. Each
 * painting shows the current step, so it moves while it is painted again and again.
 */
public class AnimatedIcon implements Icon {

	private static final int SIZE = 32;
	private static final int SPOKES = 12;
	/** How long each step of the spinner shows; IconComponent paints again at this rate. */
	static final int STEP_MILLIS = 80;

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.translate(x + SIZE / 2.0, y + SIZE / 2.0);
		int head = (int) (System.currentTimeMillis() / STEP_MILLIS % SPOKES);
		for (int i = 0; i < SPOKES; ++i) {
			int age = (head - i + SPOKES) % SPOKES;
			g2.setColor(new Color(0, 0, 0, 255 - age * 220 / SPOKES));
			g2.drawLine(0, -SIZE / 4, 0, -SIZE / 2 + 2);
			g2.rotate(2 * Math.PI / SPOKES);
		}
		g2.dispose();
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}

}
