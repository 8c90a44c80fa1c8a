/*
 * Tests the main window. It checks that the combo box shows the five default projections and that
 * a latitude and longitude convert to the pixel the world file implies. It also checks that each
 * failed conversion shows its reason in an error dialog, and that the static test method prints a
 * screen position. A fresh user.home ensures that only the defaults are loaded.
 */
package de.veldera.locationconvert;

import static de.veldera.locationconvert.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocationConverterTest {

	private static File home;

	@BeforeClass
	public static void startWithoutSavedProjections() throws Exception {
		home = freshHome();
	}

	@Test
	public void startShowsTheFiveDefaultProjections() throws Exception {
		LocationConverter frame = onEdt(LocationConverter::new);
		JComboBox<?> selector = find(frame, JComboBox.class).get(0);
		assertEquals(5, selector.getItemCount());
		// The defaults appear in a fixed order: index 0 and index 4 are checked by name.
		assertEquals("World Miller Cylindrical", selector.getItemAt(0).toString());
		assertEquals("UTM-33", selector.getItemAt(4).toString());
	}

	@Test
	public void convertGivesThePixelThatTheWorldFileImplies() throws Exception {
		LocationConverter frame = onEdt(LocationConverter::new);
		// Pixels of 10 m, the top left pixel at (830000, 5670000). UTM-32 projects lat 51.054965,
		// lon 13.739387 to (832088.32, 5666630.44): x = 2088.32 / 10 = 208.8, y = -3369.56 / -10 =
		// 337.0.
		File tif = writeGeoTiff(home, "map", 400, 400, 10, 0, 0, -10, 830000, 5670000);
		MapImageView view = find(frame, MapImageView.class).get(0);
		onEdt(() -> view.getTransferHandler().importData(new TransferHandler.TransferSupport(view, fileList(tif))));
		List<JTextField> fields = find(frame, JTextField.class);
		onEdt(() -> {
			// Index 3 is the UTM-32 entry that the worked numbers above use.
			find(frame, JComboBox.class).get(0).setSelectedIndex(3);
			// The second text field takes latitude first, then longitude, separated by a comma.
			fields.get(1).setText("51.054965, 13.739387");
		});
		click(button(frame, "Convert"));
		// The pixel is rounded to whole numbers: 208.8 becomes 209 and 337.0 becomes 337.
		assertEquals("209", fields.get(2).getText());
		assertEquals("337", fields.get(3).getText());
	}

	@Test
	public void convertShowsWhyItCannotConvert() throws Exception {
		LocationConverter frame = onEdt(LocationConverter::new);
		JTextField latitudeLongitude = find(frame, JTextField.class).get(1);
		JComboBox<?> selector = find(frame, JComboBox.class).get(0);
		// Without a comma the input cannot be parsed.
		latitudeLongitude.setText("51.05 13.74");
		click(button(frame, "Convert"));
		assertEquals(LocationConverter.localizer.getLocalizedString("error-invalid-latitude-longitude"), closeErrorDialog());

		// Now the input parses, but no projection is chosen yet.
		latitudeLongitude.setText("51.05, 13.74");
		click(button(frame, "Convert"));
		assertEquals(LocationConverter.localizer.getLocalizedString("error-no-projection-selected"), closeErrorDialog());

		// A definition from the file is not checked by the editor.
		((DefinedProjections.Item) selector.getItemAt(4)).projectionDef = "+proj=nonsense";
		onEdt(() -> selector.setSelectedIndex(4));
		click(button(frame, "Convert"));
		// The error text gets the projection library's message as its argument.
		assertEquals(LocationConverter.localizer.getLocalizedString("error-invalid-projection", "Unknown projection: nonsense"),
				closeErrorDialog());
	}

	@Test
	public void testPrintsTheScreenPosition() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard error is captured, and the finally block restores it even if test() throws.
		System.setErr(new PrintStream(printed, true));
		try {
			LocationConverter.test();
		} finally {
			System.setErr(err);
		}
		// The captured output is the assertion message, so a failure shows what was printed.
		assertTrue(printed.toString(), printed.toString().contains("Screen coordinates: 1031/819"));
	}

}
