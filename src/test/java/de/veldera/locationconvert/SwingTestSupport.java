package de.veldera.locationconvert;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for the tests: finding components, running code on the event thread, reading and
 * closing error dialogs, and writing small GeoTIFF files.
 */
class SwingTestSupport {

	/**
	 * Points user.home at a new folder, so the program starts without saved projections. Call it
	 * before DefinedProjections is first used.
	 */
	static File freshHome() throws Exception {
		File home = Files.createTempDirectory(Files.createDirectories(Paths.get(System.getProperty("user.home"))), "home").toFile();
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/** All components of the type below root, depth first. */
	static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** The button with the text, below root. */
	static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	static void onEdt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/**
	 * Clicks the button and returns when the click is handled or has opened a modal dialog, which
	 * stays open.
	 */
	static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeLater(button::doClick);
		onEdt(() -> {
		});
	}

	/** Waits for the error dialog, closes it and returns its message. */
	static String closeErrorDialog() throws Exception {
		for (int i = 0; i < 200; ++i) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					String message = (String) find(w, JOptionPane.class).get(0).getMessage();
					onEdt(w::dispose);
					return message;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no error dialog");
	}

	/** Writes name.tif, an empty image of the size, and name.tfw with the world file's lines. */
	static File writeGeoTiff(File dir, String name, int width, int height, double... worldFile) throws Exception {
		File tif = new File(dir, name + ".tif");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY), "tiff", tif);
		try (PrintWriter out = new PrintWriter(new File(dir, name + ".tfw"))) {
			for (double value : worldFile) {
				out.println(value);
			}
		}
		return tif;
	}

	/** A file list for a drop. */
	static Transferable fileList(File file) {
		return new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) {
				return List.of(file);
			}
		};
	}

}
