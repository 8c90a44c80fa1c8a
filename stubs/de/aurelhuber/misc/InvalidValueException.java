/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.misc;

/**
 * A value the user entered is not valid; the message tells the user why.
 */
@SuppressWarnings("serial")
public class InvalidValueException extends Exception {

	public InvalidValueException(String message) {
		super(message);
	}

}
