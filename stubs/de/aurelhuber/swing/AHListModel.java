/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model that tells its listeners of every change.
 */
@SuppressWarnings("serial")
public class AHListModel<T> extends AbstractListModel<T> {

	private final List<T> elements = new ArrayList<>();

	public void setElements(List<T> newElements) {
		int oldSize = elements.size();
		elements.clear();
		elements.addAll(newElements);
		fireContentsChanged(this, 0, Math.max(oldSize, elements.size()) - 1);
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public T getElementAt(int index) {
		return elements.get(index);
	}

	/** The element's index, or -1 when it is not in the list. */
	public int indexOf(Object element) {
		return elements.indexOf(element);
	}

	public void add(T element) {
		elements.add(element);
		fireIntervalAdded(this, elements.size() - 1, elements.size() - 1);
	}

	public void remove(int index) {
		elements.remove(index);
		fireIntervalRemoved(this, index, index);
	}

	/**
	 * Tells the listeners that the element, e.g. its name, has changed.
	 */
	public void elementChanged(T element) {
		int index = indexOf(element);
		if (index >= 0) {
			fireContentsChanged(this, index, index);
		}
	}

}
