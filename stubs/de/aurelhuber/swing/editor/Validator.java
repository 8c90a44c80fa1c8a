/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing.editor;

import de.aurelhuber.misc.InvalidValueException;

/**
 * Checks a value the user entered.
 */
public interface Validator {

	/**
	 * Returns when the value is valid; otherwise throws with a message for the user.
	 */
	void validate(String value) throws InvalidValueException;

}
