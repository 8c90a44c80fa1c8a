/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

import de.aurelhuber.misc.InvalidValueException;
import de.aurelhuber.swing.editor.Validator;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Helpers for Swing components.
 */
public class AHSwingUtilities {

	private static final Color INVALID_BACKGROUND = new Color(255, 210, 210);

	/**
	 * Gives a button the compact look of a toolbar button.
	 */
	public static void setupToolbarButton(JButton button) {
		button.setMargin(new Insets(1, 4, 1, 4));
		button.setFocusable(false);
	}

	/**
	 * Checks the text now and on every change. While it is invalid, the field has a red background
	 * and the validator's message as tool tip, and messageLabel, unless null, shows the message too.
	 */
	public static void setupTextComponentValidation(JTextComponent field, Validator validator, JLabel messageLabel) {
		Color validBackground = field.getBackground();
		Runnable check = () -> {
			String message = null;
			try {
				validator.validate(field.getText());
			} catch (InvalidValueException e) {
				message = e.getMessage();
			}
			field.setBackground(message == null ? validBackground : INVALID_BACKGROUND);
			field.setToolTipText(message);
			if (messageLabel != null) {
				messageLabel.setText(message);
			}
		};
		check.run();
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				check.run();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				check.run();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				check.run();
			}
		});
	}

}
