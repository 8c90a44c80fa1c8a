/*
 * Wraps an ItemSelector over the shared defined-projection list model and builds a Projection from
 * the selected item on demand.
 */
package de.veldera.locationconvert;

import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionException;

import de.aurelhuber.swing.ItemSelector;

import javax.swing.JComponent;

public class ProjectionSelector {

	private final ItemSelector<DefinedProjections.Item> selector;

	public ProjectionSelector() {
		selector = new ItemSelector<>(DefinedProjections.instance.getListModel());
	}

	public JComponent getComponent() {
		return selector.component();
	}

	/**
	 * Returns null when nothing is selected.
	 */
	public Projection getProjection() throws ProjectionException {
		DefinedProjections.Item item = selector.getSelectedItem();
		if (item != null) {
			return item.createProjection();
		}
		return null;
	}

}
