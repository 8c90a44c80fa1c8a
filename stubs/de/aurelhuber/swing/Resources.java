/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

/**
 * Shared graphics.
 */
public class Resources {

	/** A new busy spinner. */
	public static AnimatedIcon getSpinner() {
		return new AnimatedIcon();
	}

}
