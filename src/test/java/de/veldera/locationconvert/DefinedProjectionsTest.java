/*
 * Tests the editor for defined projections and the saving and loading of that list. Each run
 * starts from a fresh user.home, so no saved projections exist. The editor test opens the manage
 * window, adds an item, types definitions and clicks Apply. It then checks that accepted
 * definitions reach the item and that refused ones show an error dialog. The save test starts a
 * second JVM through startAndList, which runs this class's main and prints the list that JVM
 * loaded as id|name|definition lines.
 */
package de.veldera.locationconvert;

import static de.veldera.locationconvert.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;

import de.aurelhuber.swing.AHListModel;

import java.awt.Frame;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class DefinedProjectionsTest {

	private static File home;

	@BeforeClass
	public static void startWithoutSavedProjections() throws Exception {
		// This must run before DefinedProjections is first used, so that the list loads from an
		// empty settings folder.
		home = freshHome();
	}

	@Test
	public void theEditorAcceptsValidAndRefusesInvalidDefinitions() throws Exception {
		onEdt(() -> DefinedProjections.instance.manageDefinedProjections());
		String title = LocationConverter.localizer.getLocalizedString("manage-projections");
		// The manage window is found among all frames by its localized title; get() fails the test
		// if it is not open.
		JFrame window = (JFrame) List.of(Frame.getFrames()).stream().filter(f -> title.equals(f.getTitle())).findFirst().get();
		click(button(window, "Add"));
		AHListModel<DefinedProjections.Item> model = DefinedProjections.instance.getListModel();
		// Add appends the new item, so it is the model's last element.
		DefinedProjections.Item item = model.getElementAt(model.getSize() - 1);
		// The depth-first order of find makes the first text field the name and the second the
		// definition.
		List<JTextField> fields = find(window, JTextField.class);
		JTextField name = fields.get(0);
		JTextField definition = fields.get(1);

		// An EPSG code and a proj.4 string are both accepted. The proj.4 string comes last, so the
		// check at the end expects it.
		for (String accepted : new String[] { "epsg:25832", "+proj=utm +zone=32 +ellps=WGS84" }) {
			definition.setText(accepted);
			click(button(window, "Apply"));
			assertEquals(accepted, item.projectionDef);
		}

		// The error text gets the projection library's own message as its argument.
		definition.setText("+proj=nonsense");
		click(button(window, "Apply"));
		assertEquals(LocationConverter.localizer.getLocalizedString("error-invalid-projection", "Unknown projection: nonsense"),
				closeErrorDialog());
		definition.setText("epsg:999999");
		click(button(window, "Apply"));
		assertEquals(LocationConverter.localizer.getLocalizedString("error-invalid-epsg-code", "Invalid EPSG code"), closeErrorDialog());
		definition.setText("epsg:25832");
		// A blank name is refused although the definition is valid, so the item still holds the
		// last accepted definition.
		name.setText(" ");
		click(button(window, "Apply"));
		assertEquals(LocationConverter.localizer.getLocalizedString("error-name-cannot-be-empty"), closeErrorDialog());
		assertEquals("+proj=utm +zone=32 +ellps=WGS84", item.projectionDef);
	}

	@Test
	public void whatIsSavedIsLoadedOnTheNextStart() throws Exception {
		// The other home lies inside this test's home and has no saved file, so the second JVM
		// expects the five defaults.
		File otherHome = Files.createTempDirectory(home.toPath(), "other").toFile();
		List<String> defaults = List.of("1000", "1001", "1002", "1003", "1004");
		// split takes a regular expression, so the bar is escaped; only the id before it is
		// compared.
		assertEquals(defaults, startAndList(otherHome).stream().map(line -> line.split("\\|")[0]).toList());
		File unreadable = new File(otherHome, ".LocationConverter/defined-projections.xml");
		// Truncated XML must not stop the start: the second JVM still expects the defaults.
		Files.writeString(unreadable.toPath(), "<defined-projections><projection");
		assertEquals(defaults, startAndList(otherHome).stream().map(line -> line.split("\\|")[0]).toList());

		DefinedProjections.Item item = DefinedProjections.instance.getListModel().getElementAt(0);
		// The ampersand, quotes, angle bracket and ß check that the saved file escapes them and
		// keeps non-ASCII text.
		item.name = "Tom & \"Jerry\" <Straße>";
		item.projectionDef = "+proj=utm +zone=32 +ellps=WGS84 +datum=WGS84 +units=m +no_defs";
		DefinedProjections.instance.save();
		// save writes to this JVM's home, so the second JVM must load exactly what list() gives
		// here.
		assertEquals(list(), startAndList(home));
	}

	/** Starts the program's projections in a new JVM with that home folder and returns its list. */
	private static List<String> startAndList(File userHome) throws Exception {
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		// The child uses the same class path, so it finds this class's main. Its standard error
		// goes to the test output.
		Process p = new ProcessBuilder(java, "-Duser.home=" + userHome, "-cp", System.getProperty("java.class.path"),
				DefinedProjectionsTest.class.getName()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		List<String> lines = List.of(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n"));
		assertEquals(0, p.waitFor());
		return lines;
	}

	private static List<String> list() {
		List<String> lines = new ArrayList<>();
		AHListModel<DefinedProjections.Item> model = DefinedProjections.instance.getListModel();
		for (int i = 0; i < model.getSize(); ++i) {
			DefinedProjections.Item item = model.getElementAt(i);
			lines.add(item.id + "|" + item.name + "|" + item.projectionDef);
		}
		return lines;
	}

	/** The new JVM of startAndList: prints the projections that DefinedProjections loaded. */
	public static void main(String[] args) {
		// UTF-8 output matches the parent's decoding, so ß arrives intact whatever the default
		// charset is.
		PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
		out.print(String.join("\n", list()));
	}

}
