/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing.listeditor;

import de.aurelhuber.misc.InvalidValueException;

import javax.swing.JComponent;

/**
 * Edits one item of a list editor.
 */
public interface ItemEditor<T> {

	/** The edited item. */
	T item();

	/** The fields that edit the item. */
	JComponent component();

	/** Throws with a message for the user when an entry is invalid. */
	void validateEntries() throws InvalidValueException;

	/** Puts the entries into the item, or throws and leaves it as it was when one is invalid. */
	void commitEntries() throws InvalidValueException;

}
