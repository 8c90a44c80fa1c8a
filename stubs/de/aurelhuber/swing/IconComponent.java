/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Shows an animated icon at its own size, painting it again and again while it is in a window.
 */
@SuppressWarnings("serial")
public class IconComponent extends JComponent {

	private final AnimatedIcon icon;
	private final Timer timer = new Timer(AnimatedIcon.STEP_MILLIS, e -> repaint());

	public IconComponent(AnimatedIcon icon) {
		this.icon = icon;
		setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	@Override
	protected void paintComponent(Graphics g) {
		icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
	}

}
