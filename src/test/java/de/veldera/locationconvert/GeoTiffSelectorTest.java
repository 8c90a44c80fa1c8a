/*
 * Tests loading a map image together with its world file. The tests set the file directly, or drop
 * it on a MapImageView. selectorThatRecords installs a delegate that records each callback in a
 * thread-safe list. The finish callback counts down a latch, so a test can wait for a load that
 * ends on another thread. JUnit creates a new instance per test, which gives each test its own
 * event list and latch, while the temporary folder is shared by the whole class.
 */
package de.veldera.locationconvert;

import static de.veldera.locationconvert.SwingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.TransferHandler;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoTiffSelectorTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private final List<String> events = new CopyOnWriteArrayList<>();
	private final CountDownLatch finished = new CountDownLatch(1);

	private GeoTiffSelector selectorThatRecords() throws Exception {
		GeoTiffSelector selector = onEdt(GeoTiffSelector::new);
		selector.setDelegate(new GeoTiffSelector.GeoTiffSelectorDelegate() {
			@Override
			public void didSelectImage(GeoTiffSelector s) {
				events.add("select");
			}

			@Override
			public void didStartLoadingImage(GeoTiffSelector s) {
				events.add("start");
			}

			@Override
			public void didFinishLoadingImage(GeoTiffSelector s) {
				events.add("finish");
				finished.countDown();
			}
		});
		return selector;
	}

	@Test
	public void loadReadsTheWorldFileAndSubsamplesALargeImage() throws Exception {
		GeoTiffSelector selector = selectorThatRecords();
		// The world file values are pixel width, two rotation terms, pixel height (negative, so y
		// grows downward) and the top left x and y.
		File tif = writeGeoTiff(folder.getRoot(), "wide", 2100, 4, 2.5, 0, 0, -2.5, 1000, 2000);
		onEdt(() -> {
			selector.setFile(tif);
			return null;
		});
		assertTrue(finished.await(20, TimeUnit.SECONDS));
		// Selection is reported before loading starts, and finishing comes last.
		assertEquals(List.of("select", "start", "finish"), events);
		assertEquals(2.5, selector.getPixel_x(), 0);
		assertEquals(-2.5, selector.getPixel_y(), 0);
		assertEquals(1000, selector.getMercator_lx(), 0);
		assertEquals(2000, selector.getMercator_ly(), 0);
		// 2100 / 1024 = 2.05: every second pixel is read.
		assertEquals(0.5f, selector.getImageScale(), 0);
		// 2100 pixels at scale 0.5 give 1050.
		assertEquals(1050, selector.getImage().getWidth(null));
	}

	@Test
	public void aMissingWorldFileChangesNothing() throws Exception {
		GeoTiffSelector selector = selectorThatRecords();
		File tif = writeGeoTiff(folder.getRoot(), "lonely", 4, 4, 1, 0, 0, -1, 5, 6);
		// Without the .tfw file only the image is left.
		new File(folder.getRoot(), "lonely.tfw").delete();
		// The failure is thrown by setFile itself, not later on a loading thread.
		assertThrows(FileNotFoundException.class, () -> selector.setFile(tif));
		assertFalse(selector.isGeoTiffSelected());
		assertEquals(0, selector.getPixel_x(), 0);
		// Not even the selection callback runs, so a failed file leaves the delegate unaware.
		assertEquals(List.of(), events);
	}

	@Test
	public void aFileDroppedOnTheMapViewIsLoaded() throws Exception {
		GeoTiffSelector selector = selectorThatRecords();
		MapImageView view = onEdt(() -> new MapImageView(selector));
		File tif = writeGeoTiff(folder.getRoot(), "dropped", 8, 8, 1, 0, 0, -1, 5, 6);
		// importData must accept a file list and return true.
		assertTrue(onEdt(() -> view.getTransferHandler().importData(new TransferHandler.TransferSupport(view, fileList(tif)))));
		assertTrue(finished.await(20, TimeUnit.SECONDS));
		// The fifth world file value becomes the top left x.
		assertEquals(5, selector.getMercator_lx(), 0);
		assertNotNull(selector.getImage());
	}

}
