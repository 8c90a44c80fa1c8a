/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing.listeditor;

/**
 * What a list editor asks of the program whose items it edits.
 */
public interface ListEditorDelegate<T> {

	/** The editor shown for the selected item. */
	ItemEditor<T> createItemEditor(T item);

	/** The item that the add button appends. */
	T createNewItem();

}
