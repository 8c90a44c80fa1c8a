/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

import de.aurelhuber.base.AHLib;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Standard dialogs.
 */
public class Dialogs {

	/**
	 * Shows a modal error message over the parent (null: in the middle of the screen) and returns
	 * when the user has closed it.
	 */
	public static void showErrorDialog(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, AHLib.localizer.getLocalizedString("error"),
				JOptionPane.ERROR_MESSAGE);
	}

}
