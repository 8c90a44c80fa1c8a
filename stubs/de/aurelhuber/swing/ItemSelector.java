/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A combo box to choose one of a list model's items. It follows the model's changes.
 */
public class ItemSelector<T> {

	private final JComboBox<T> comboBox;

	public ItemSelector(AHListModel<T> model) {
		comboBox = new JComboBox<>(new SelectionModel<>(model));
	}

	public JComponent component() {
		return comboBox;
	}

	/** The chosen item, or null when none is chosen. */
	@SuppressWarnings("unchecked")
	public T getSelectedItem() {
		return (T) comboBox.getSelectedItem();
	}

	/**
	 * The list model with the chosen item, as a combo box needs it; passes on the list's changes.
	 */
	@SuppressWarnings("serial")
	private static class SelectionModel<T> extends AbstractListModel<T> implements ComboBoxModel<T>, ListDataListener {

		private final AHListModel<T> items;
		private Object selected;

		SelectionModel(AHListModel<T> items) {
			this.items = items;
			items.addListDataListener(this);
		}

		@Override
		public int getSize() {
			return items.getSize();
		}

		@Override
		public T getElementAt(int index) {
			return items.getElementAt(index);
		}

		/** The chosen item while it is in the list; null once it is removed. */
		@Override
		public Object getSelectedItem() {
			return items.indexOf(selected) >= 0 ? selected : null;
		}

		@Override
		public void setSelectedItem(Object item) {
			selected = item;
			fireContentsChanged(this, -1, -1);
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			fireContentsChanged(this, e.getIndex0(), e.getIndex1());
		}
	}

}
