/*
 * Desktop window that converts a typed "latitude, longitude" pair into pixel coordinates on a
 * loaded GeoTiff map. The user picks a projection in ProjectionSelector and an image in
 * GeoTiffSelector, then presses the convert button. The convert action parses the text and asks
 * the selector for a Projection. It passes both values, plus four values read from
 * GeoTiffSelector, to Projections.toScreenCoordinates. The rounded result fills two read-only
 * fields and is handed to MapImageView as its marker. GeoTiffSelector reports image loading
 * through a delegate that switches the map view between spinner and image.
 */
package de.veldera.locationconvert;

import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionException;
import com.jhlabs.map.proj.ProjectionFactory;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi;

import de.aurelhuber.base.Localizer;
import de.aurelhuber.misc.DefaultLocalizer;
import de.aurelhuber.swing.AHSwingUtilities;
import de.aurelhuber.swing.Dialogs;
import de.veldera.projections.Projections;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.imageio.spi.IIORegistry;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LocationConverter extends JFrame {

	public static final String APP_NAME = "LocationConverter";

	/**
	 * Shared by every class here; MapImageView reads its strings through this static field too.
	 */
	public static final Localizer localizer = new DefaultLocalizer(APP_NAME);

	private ProjectionSelector projectionSelector;
	private GeoTiffSelector geoTiffSelector;

	private JTextField latitudeLongitudeField;

	private MapImageView mapImageView;

	private JTextField resultXField;
	private JTextField resultYField;

	public LocationConverter() {
		super(localizer.getLocalizedString("app-name"));

		// Runs after the instance field initializers, so convertAction already exists when init
		// wraps it in a button.
		init();
	}

	public void init() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		projectionSelector = new ProjectionSelector();
		geoTiffSelector = new GeoTiffSelector();

		latitudeLongitudeField = new JTextField(20);
		// Capping the maximum at the preferred size keeps the horizontal Box from stretching the
		// field across the whole row; the same is done for both result fields.
		latitudeLongitudeField.setMaximumSize(latitudeLongitudeField.getPreferredSize());

		mapImageView = new MapImageView(geoTiffSelector);
		mapImageView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		resultXField = new JTextField(10);
		resultXField.setEditable(false);
		resultXField.setMaximumSize(resultXField.getPreferredSize());

		resultYField = new JTextField(10);
		resultYField.setEditable(false);
		resultYField.setMaximumSize(resultYField.getPreferredSize());

		// Loading callbacks drive the map view: the image is cleared with the spinner shown at
		// start, and the selector's image replaces the spinner when loading finishes.
		geoTiffSelector.setDelegate(new GeoTiffSelector.GeoTiffSelectorDelegate() {
			@Override
			public void didSelectImage(GeoTiffSelector selector) {
			}

			@Override
			public void didStartLoadingImage(GeoTiffSelector selector) {
				// Order matters: setImage(null) makes the drop hint visible, and the following
				// setShowLoadingIndicator(true) hides it again, so only the spinner shows.
				// Reversed, the hint would sit over the spinner.
				mapImageView.setImage(null);
				mapImageView.setShowLoadingIndicator(true);
			}

			@Override
			public void didFinishLoadingImage(GeoTiffSelector selector) {
				// Setting the image first lets setShowLoadingIndicator(false) show the drop hint
				// only if the loaded image is null.
				mapImageView.setImage(selector.getImage());
				mapImageView.setShowLoadingIndicator(false);
			}
		});

		JComponent pBox = createHBox();
		pBox.add(new JLabel(localizer.getLocalizedString("label-projection")));
		pBox.add(projectionSelector.getComponent());
		JButton manageProjectionsButton = new JButton(new AbstractAction("...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				DefinedProjections.instance.manageDefinedProjections();
			}
		});
		AHSwingUtilities.setupToolbarButton(manageProjectionsButton);
		pBox.add(manageProjectionsButton);
		pBox.add(Box.createHorizontalStrut(10));
		pBox.add(new JLabel("GeoTiff:"));
		pBox.add(geoTiffSelector.getComponent());
		pBox.add(Box.createHorizontalGlue());

		JComponent coordinateBox = createHBox();
		coordinateBox.add(new JLabel(localizer.getLocalizedString("label-latitude-longitude")));
		coordinateBox.add(latitudeLongitudeField);
		coordinateBox.add(Box.createHorizontalStrut(10));
		coordinateBox.add(new JButton(convertAction));
		coordinateBox.add(Box.createHorizontalGlue());

		JComponent screenBox = createHBox();
		screenBox.add(new JLabel(localizer.getLocalizedString("label-screen-coordinates")));
		screenBox.add(resultXField);
		screenBox.add(new JLabel(", "));
		screenBox.add(resultYField);
		screenBox.add(Box.createHorizontalGlue());

		// The projection and GeoTiff row goes on top, the map fills the centre, and the input row
		// sits above the result row at the bottom.
		getContentPane().setLayout(new BorderLayout());
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(pBox, BorderLayout.NORTH);
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(mapImageView, BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(coordinateBox, BorderLayout.NORTH);
		bottomPanel.add(screenBox, BorderLayout.SOUTH);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Each row is a horizontal Box with a 5-pixel empty margin.
	 */
	private JComponent createHBox() {
		JComponent hBox = Box.createHorizontalBox();
		hBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return hBox;
	}

	/**
	 * Instance initializer: built before init runs, since field initializers precede the
	 * constructor body.
	 */
	private final AbstractAction convertAction = new AbstractAction(localizer.getLocalizedString("convert")) {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Cleared first so any early return below leaves both fields empty, not showing a
			// stale result.
			resultXField.setText("");
			resultYField.setText("");

			// input is "latitude, longitude"
			String text = latitudeLongitudeField.getText();
			// Splits at the first comma only. "51.05, 13.74" gives latitudeText "51.05" and
			// longitudeText " 13.74", and parseDouble ignores the surrounding space. Without a
			// comma, longitudeText is empty and parsing fails. A second comma stays in
			// longitudeText and fails too.
			int commaIndex = text.indexOf(',');
			String latitudeText = commaIndex >= 0 ? text.substring(0, commaIndex).trim() : text;
			String longitudeText = commaIndex >= 0 ? text.substring(commaIndex + 1) : "";
			double latitude, longitude;

			// Longitude is parsed before latitude, so input without a comma fails here. Both
			// failures show the same message.
			try {
				longitude = Double.parseDouble(longitudeText);
			} catch (NumberFormatException nfe) {
				String msg = localizer.getLocalizedString("error-invalid-latitude-longitude");
				Dialogs.showErrorDialog(LocationConverter.this, msg);
				return;
			}
			try {
				latitude = Double.parseDouble(latitudeText);
			} catch (NumberFormatException nfe) {
				String msg = localizer.getLocalizedString("error-invalid-latitude-longitude");
				Dialogs.showErrorDialog(LocationConverter.this, msg);
				return;
			}

			final Projection projection;
			try {
				// Can throw when the selected item cannot be turned into a projection; the
				// exception message goes into the error text.
				projection = projectionSelector.getProjection();
			} catch (ProjectionException pe) {
				String msg = localizer.getLocalizedString("error-invalid-projection", pe.getMessage());
				Dialogs.showErrorDialog(LocationConverter.this, msg);
				return;
			}
			// Null means no item is selected in the projection list.
			if (projection == null) {
				String msg = localizer.getLocalizedString("error-no-projection-selected");
				Dialogs.showErrorDialog(LocationConverter.this, msg);
				return;
			}

			Point2D.Double screen_xy = Projections.toScreenCoordinates(longitude, latitude, projection,
					geoTiffSelector.getMercator_lx(), geoTiffSelector.getMercator_ly(), geoTiffSelector.getPixel_x(),
					geoTiffSelector.getPixel_y());

			// Math.round rounds half up, so 12.5 becomes 13 and -0.5 becomes 0.
			Point xy = new Point((int) Math.round(screen_xy.x), (int) Math.round(screen_xy.y));
			resultXField.setText("" + xy.x);
			resultYField.setText("" + xy.y);
			// Calls MapImageView's override, which stores the point as the marker position and
			// repaints rather than moving the component.
			mapImageView.setLocation(xy);
		}
	};

	public static void main(String[] args) throws Exception {
		// The TIFF reader and writer providers are registered with the default ImageIO registry
		// before any window is built.
		IIORegistry iioRegistry = IIORegistry.getDefaultInstance();
		iioRegistry.registerServiceProvider(new TIFFImageWriterSpi());
		iioRegistry.registerServiceProvider(new TIFFImageReaderSpi());
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		// The frame is created, packed to its preferred sizes and centred on the event dispatch
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new LocationConverter();
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Prints to standard error a UTM projection result for a fixed longitude and latitude and the
	 * pixel position derived from it.
	 */
	public static void test() {
		Projection proj = ProjectionFactory
				.fromPROJ4Specification("+proj=utm +zone=32 +ellps=WGS84 +datum=WGS84 +units=m +no_defs".split(" "));
		System.err.println("Projection: " + proj);

		double lon_deg = 13.739387, lat_deg = 51.054965;
		Point2D.Double dp = new Point2D.Double();
		proj.transform(new Point2D.Double(lon_deg, lat_deg), dp);
		System.err.println("project result: " + Math.round(dp.x) + "/" + Math.round(dp.y));

		double mercator_x = 800726.7916590044;
		double mercator_y = 5691556.212886119;
		double pc_x = 30.422036249338696;
		double pc_y = -30.42203624933859;

		// Pixel position is the projected value minus the fixed offset, divided by the fixed step
		// per pixel. The negative y step makes screen y grow as projected y falls.
		double screen_x = (dp.x - mercator_x) / pc_x;
		double screen_y = (dp.y - mercator_y) / pc_y;

		System.err.println("Screen coordinates: " + Math.round(screen_x) + "/" + Math.round(screen_y));
	}

}
