/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Lays out components in rows and columns, filling the cells of a row from left to right.
 */
@SuppressWarnings("serial")
public class TabularPanel extends JPanel {

	/** Horizontal placement in a cell: at its right edge, or across its whole width. */
	public enum HAlignFill {
		RIGHT, FILL
	}

	/** Vertical placement in a cell: on the row's text baseline. */
	public enum VAlignFill {
		BASELINE
	}

	private int row;
	private int column;

	public TabularPanel() {
		super(new GridBagLayout());
	}

	/**
	 * Puts the component in the next cell of the row. The only vertical placement is the baseline.
	 */
	public void add(Component component, HAlignFill hAlign, VAlignFill vAlign) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column++;
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 2);
		if (hAlign == HAlignFill.FILL) {
			c.anchor = GridBagConstraints.BASELINE;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
		} else {
			c.anchor = GridBagConstraints.BASELINE_TRAILING;
		}
		add(component, c);
	}

	/** Starts the next row. */
	public void newLine() {
		row++;
		column = 0;
	}

	/** Leaves the next cell of the row empty. */
	public void skip() {
		column++;
	}

}
