/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.base;

/**
 * Gives the text a user reads for a key.
 */
public interface Localizer {

	/**
	 * Returns the text for the key, with {0}, {1} ... replaced by the arguments.
	 */
	String getLocalizedString(String key, Object... args);

}
