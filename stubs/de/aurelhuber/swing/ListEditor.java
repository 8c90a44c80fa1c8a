/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing;

import de.aurelhuber.base.AHLib;
import de.aurelhuber.misc.InvalidValueException;
import de.aurelhuber.swing.listeditor.ItemEditor;
import de.aurelhuber.swing.listeditor.ListEditorDelegate;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Edits a list: the items on the left, the selected item's editor on the right, and buttons to
 * add an item, remove the selected one and apply the editor's entries to its item.
 */
public class ListEditor<T> {

	private final AHListModel<T> model;
	private final ListEditorDelegate<T> delegate;
	private final JFrame owner;
	private final JList<T> list;
	private final JPanel editorPanel = new JPanel(new BorderLayout());
	private final JPanel component = new JPanel(new BorderLayout(5, 5));
	private ItemEditor<T> editor;

	public ListEditor(AHListModel<T> model, ListEditorDelegate<T> delegate, JFrame owner) {
		this.model = model;
		this.delegate = delegate;
		this.owner = owner;

		list = new JList<>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFixedCellWidth(200);
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				showEditor(list.getSelectedValue());
			}
		});

		JComponent buttons = Box.createHorizontalBox();
		buttons.add(button("add", () -> {
			model.add(delegate.createNewItem());
			list.setSelectedIndex(model.getSize() - 1);
		}));
		buttons.add(button("remove", () -> {
			if (list.getSelectedIndex() >= 0) {
				model.remove(list.getSelectedIndex());
			}
		}));
		buttons.add(Box.createHorizontalGlue());
		buttons.add(button("apply", this::commit));

		component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		component.add(new JScrollPane(list), BorderLayout.WEST);
		component.add(editorPanel, BorderLayout.CENTER);
		component.add(buttons, BorderLayout.SOUTH);
	}

	public JComponent component() {
		return component;
	}

	private static JButton button(String key, Runnable action) {
		JButton button = new JButton(AHLib.localizer.getLocalizedString(key));
		button.addActionListener(e -> action.run());
		return button;
	}

	private void showEditor(T item) {
		editorPanel.removeAll();
		editor = item == null ? null : delegate.createItemEditor(item);
		if (editor != null) {
			editorPanel.add(editor.component(), BorderLayout.NORTH);
		}
		editorPanel.revalidate();
		editorPanel.repaint();
	}

	/**
	 * Commits the shown editor's entries and tells the model's listeners; an invalid entry is shown
	 * to the user instead.
	 */
	private void commit() {
		if (editor == null) {
			return;
		}
		try {
			editor.commitEntries();
			model.elementChanged(editor.item());
		} catch (InvalidValueException e) {
			Dialogs.showErrorDialog(owner, e.getMessage());
		}
	}

}
