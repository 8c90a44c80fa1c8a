/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.base;

import de.aurelhuber.misc.DefaultLocalizer;

/**
 * The helper library's own settings.
 */
public class AHLib {

	/** The helper library's own strings, from AHLib.properties. */
	public static Localizer localizer = new DefaultLocalizer("AHLib");

}
