/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.swing.listeditor;

/**
 * How a list editor shows an item. It has no members here: the list shows each item's toString().
 */
public interface ItemRenderer<T> {
}
