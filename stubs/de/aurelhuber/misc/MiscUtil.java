/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.misc;

import java.io.File;
import java.util.logging.Logger;

/**
 * Small helpers.
 */
public class MiscUtil {

	/**
	 * Returns the logger named after the calling class.
	 */
	public static Logger getLogger() {
		StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
		return Logger.getLogger(walker.getCallerClass().getName());
	}

	/**
	 * Returns the program's folder for its settings, "." and the program's name in the user's home
	 * folder, and creates it when missing.
	 */
	public static File getPrefDir(String appName) {
		File dir = new File(System.getProperty("user.home"), "." + appName);
		dir.mkdirs();
		return dir;
	}

}
