/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.misc;

import de.aurelhuber.base.Localizer;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads a program's strings from the resource bundle named after it, e.g. LocationConverter.properties.
 */
public class DefaultLocalizer implements Localizer {

	private final ResourceBundle bundle;

	public DefaultLocalizer(String appName) {
		bundle = ResourceBundle.getBundle(appName);
	}

	@Override
	public String getLocalizedString(String key, Object... args) {
		return MessageFormat.format(bundle.getString(key), args);
	}

}
