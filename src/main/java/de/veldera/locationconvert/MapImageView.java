/*
 * Swing component that shows the current map image scaled to fit, with a spinner while loading and
 * a text hint while no image is present. A dot marks the location given to setLocation(Point),
 * scaled from image pixels to the drawn size. Files dropped onto the component go to the shared
 * GeoTiffSelector, which loads them and reports back through LocationConverter's delegate. A
 * double outline is drawn while a drag hovers over the view.
 */
package de.veldera.locationconvert;

import de.aurelhuber.swing.AnimatedIcon;
import de.aurelhuber.swing.Dialogs;
import de.aurelhuber.swing.IconComponent;
import de.aurelhuber.swing.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.TransferHandler;

public class MapImageView extends JComponent {

	private final GeoTiffSelector geoTiffSelector;

	private Image image;
	private JComponent activityIndicator;
	private JLabel dropHintLabel;

	private Point location;

	private boolean showDropIndicator;

	public MapImageView(GeoTiffSelector geoTiffSelector) {
		this.geoTiffSelector = geoTiffSelector;

		AnimatedIcon spinner = Resources.getSpinner();
		activityIndicator = new IconComponent(spinner);
		// The spinner and hint are sized by hand because the null layout set below never sizes
		// children.
		activityIndicator.setSize(activityIndicator.getPreferredSize());

		String dragMessage = LocationConverter.localizer.getLocalizedString("drag-geotiff-here");
		dropHintLabel = new JLabel(dragMessage);
		dropHintLabel.setSize(dropHintLabel.getPreferredSize());

		// With no layout manager, the componentResized listener below is what positions the
		// children.
		setLayout(null);
		this.add(activityIndicator);
		this.add(dropHintLabel);

		// Starts with the spinner hidden and, since no image is set yet, the hint visible.
		setShowLoadingIndicator(false);

		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent event) {
				// Centres each child. For a 512-pixel-wide view and a 32-pixel spinner, x = 256 -
				// 16 = 240.
				int x = getWidth() / 2 - activityIndicator.getSize().width / 2;
				int y = getHeight() / 2 - activityIndicator.getSize().height / 2;
				activityIndicator.setLocation(x, y);

				x = getWidth() / 2 - dropHintLabel.getSize().width / 2;
				y = getHeight() / 2 - dropHintLabel.getSize().height / 2;
				dropHintLabel.setLocation(x, y);
			}
		});

		this.setTransferHandler(new TransferHandler() {
			@Override
			public boolean canImport(TransferSupport support) {
				// Only file-list drops are accepted; text or image data is refused before
				// importData runs.
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(TransferSupport support) {
				try {
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) support.getTransferable()
							.getTransferData(DataFlavor.javaFileListFlavor);
					// Only the first dropped file is used. An empty list or a failed transfer
					// returns false, rejecting the drop; a failure is also shown.
					if (files.size() > 0) {
						geoTiffSelector.setFile(files.get(0));
						return true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Dialogs.showErrorDialog(MapImageView.this, LocationConverter.localizer.getLocalizedString("invalid-geotiff-file", ex.getMessage()));
				}
				return false;
			}
		});

		try {
			// setTransferHandler has installed the drop target this listener is added to, so this
			// step must come after it. The listener only toggles the drop outline and repaints.
			getDropTarget().addDropTargetListener(new DropTargetListener() {
				@Override
				public void dropActionChanged(DropTargetDragEvent dtde) {
				}

				@Override
				public void drop(DropTargetDropEvent dtde) {
					showDropIndicator = false;
					repaint();
				}

				@Override
				public void dragOver(DropTargetDragEvent dtde) {
				}

				@Override
				public void dragExit(DropTargetEvent dte) {
					showDropIndicator = false;
					repaint();
				}

				@Override
				public void dragEnter(DropTargetDragEvent dtde) {
					showDropIndicator = true;
					repaint();
				}
			});
		} catch (TooManyListenersException e) {
			// The drop outline simply never appears; the file drop itself still works through the
			// transfer handler.
			System.err.println("Too many listeners");
		}
	}

	public void setShowLoadingIndicator(boolean show) {
		activityIndicator.setVisible(show);
		// The hint shows only when neither loading nor holding an image.
		dropHintLabel.setVisible(!show && image == null);
		repaint();
	}

	public void setImage(Image image) {
		this.image = image;
		dropHintLabel.setVisible(image == null);
		repaint();
	}

	@Override
	public void setLocation(Point location) {
		this.location = location;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Insets insets = getInsets();

		int x = insets.left;
		int y = insets.top;
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;

		g.setColor(Color.WHITE);
		g.fillRect(x, y, w, h);

		if (image != null) {
			Object desktopHints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
			if (desktopHints instanceof Map) {
				Map<?, ?> hintsMap = (Map<?, ?>) desktopHints;
				((Graphics2D) g).setRenderingHints(hintsMap);
			}
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			// The smaller of the two ratios fits the whole image with its aspect kept. For a
			// 500x400 area and a 1000x500 image, scale is min(0.5, 0.8) = 0.5, giving 500x250
			// drawn at y offset 75.
			float scale = Math.min((float) w / image.getWidth(null), (float) h / image.getHeight(null));
			int scaledWidth = Math.round(scale * image.getWidth(null));
			int scaledHeight = Math.round(scale * image.getHeight(null));

			int imageX = x + (w - scaledWidth) / 2;
			int imageY = y + (h - scaledHeight) / 2;

			g.drawImage(image, imageX, imageY, scaledWidth, scaledHeight, null);

			if (location != null) {
				// The location is in the selector's pixel space. It is multiplied by the
				// selector's image scale and then by the display scale, and offset by the image
				// origin.
				int px = imageX + Math.round(scale * geoTiffSelector.getImageScale() * location.x);
				int py = imageY + Math.round(scale * geoTiffSelector.getImageScale() * location.y);
				g.setColor(Color.BLUE);
				// An 8-pixel dot centred on the point.
				g.fillOval(px - 4, py - 4, 8, 8);
			}
		}

		if (showDropIndicator) {
			g.setColor(Color.BLACK);
			// Two nested one-pixel rectangles form a 2-pixel border; the -1 and -3 keep both
			// inside the area.
			g.drawRect(x, y, w - 1, h - 1);
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
		}
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(4000, 4000);
	}

	@Override
	public Dimension getPreferredSize() {
		// This is the size pack() gives the map when the window opens.
		return new Dimension(512, 512);
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(100, 100);
	}

}
