package de.veldera.locationconvert;

import de.aurelhuber.base.AHLib;
import de.aurelhuber.swing.Dialogs;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;

/**
 * A utility for selecting a GeoTiff file.
 * 
 */
@SuppressWarnings("serial")
public class GeoTiffSelector {
    private static final Logger logger = Logger.getLogger(GeoTiffSelector.class.getName());
    private GeoTiffSelectorDelegate delegate;
    private JComponent component;
    private JTextField fileNameField;

    private boolean isGeoTiffSelected;
    private Image image;
    private double mercator_lx;
    private double mercator_ly;
    private double pixel_x;
    private double pixel_y;
    private float imageScale = 1.0f;
    
    private SwingWorker<Image, Void> worker;

    /**
     * Creates a new GeoTiffSelector.
     * 
     */
    public GeoTiffSelector() {
        fileNameField = new JTextField(30);
        fileNameField.setEditable(false);

        component = Box.createHorizontalBox();
        component.add(fileNameField);
        component.add(new JButton(selectAction));
        
        // Drops are accepted only as file lists, and only the first file is used. If setFile
        // throws, the stack trace is printed, the error is shown and the drop reports false.
        fileNameField.setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(TransferHandler.TransferSupport info) {
                // Check for FileList flavor
                if (!info.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean importData(TransferHandler.TransferSupport info) {
                try {
                    Transferable t = info.getTransferable();
                    List<File> data = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
                    if (data.size() > 0) {
                        GeoTiffSelector.this.setFile(data.get(0));
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Dialogs.showErrorDialog(null, LocationConverter.localizer.getLocalizedString("invalid-geotiff-file", e.getMessage()));
                }
                return false;
            }
        });
    }

    /**
     * Sets a delegate
     * @param delegate
     */
    public void setDelegate(GeoTiffSelectorDelegate delegate) {
        this.delegate = delegate;
    }

    /** Gets the user interface component. */
    public JComponent getComponent() {
        return component;
    }

    /** Whether a correctly formatted file was selected. */
    public boolean isGeoTiffSelected() {
        return isGeoTiffSelected;
    }

    /** The Image. */
    public Image getImage() {
        return image;
    }

    /** The X component of the top left position, in Mercator coordinates. */
    public double getMercator_lx() {
        return mercator_lx;
    }

    /** The Y component of the top left position, in Mercator coordinates. */
    public double getMercator_ly() {
        return mercator_ly;
    }

    /** The pixel size in X direction, as read from the world file. */
    public double getPixel_x() {
        return pixel_x;
    }

    /** The pixel size in Y direction, as read from the world file. */
    public double getPixel_y() {
        return pixel_y;
    }

    /** Image scale value. */
    public float getImageScale() {
        return imageScale;
    }

    /**
     * Selects a file and loads it.
     * @param file The file
     * @throws Exception
     */
    public void setFile(final File file) throws Exception {
        // filename without extension
        String fName = file.getName();
        // Only the last extension is removed: "map.v2.tif" gives "map.v2". A name without a dot is
        // used whole.
        int lastDotIndex = fName.lastIndexOf(".");
        if (lastDotIndex >= 0) {
            fName = fName.substring(0, lastDotIndex);
        }

        // load tfw file
        File tfwFile = new File(file.getParentFile(), fName + ".tfw");
        // World file layout: line 1 is the x pixel size, lines 2 and 3 are rotation terms and are
        // skipped, line 4 is the y pixel size, and lines 5 and 6 give the top-left position. A
        // missing or non-numeric line throws here, before any field below is changed, and the
        // reader is closed either way.
        BufferedReader r = new BufferedReader(new FileReader(tfwFile));
        double a, e, lx, ly;
        try {
            a = Double.parseDouble(r.readLine().trim());
            r.readLine();
            r.readLine();
            e = Double.parseDouble(r.readLine().trim());
            lx = Double.parseDouble(r.readLine().trim());
            ly = Double.parseDouble(r.readLine().trim());
        } finally {
            r.close();
        }

        // apply
        pixel_x = a;
        pixel_y = e;
        mercator_lx = lx;
        mercator_ly = ly;
        fileNameField.setText(file.getName());
        // The selection is reported before the image loads. Until done() runs, getImage() still
        // returns the previous image.
        isGeoTiffSelected = true;
        
        if (delegate != null) delegate.didSelectImage(this);

        // load image
        if (worker != null) {
            // Interrupts a load still running for an earlier file, so a slow old load cannot
            // replace the new one. Its done() runs at once and clears the image.
            worker.cancel(true);
        }
        worker = new SwingWorker<Image, Void>() {
            // The scale of this worker's image, applied together with the image in done().
            private float scale;

            @Override
            protected Image doInBackground() throws Exception {
                ImageInputStream stream = ImageIO.createImageInputStream(file);
                Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
                ImageReader reader = null;
                try {
                    // If no installed reader handles the file, next() throws and done() reports it
                    // through ExecutionException.
                    reader = readers.next();
                    reader.setInput(stream, true, true);  

                    ImageReadParam param = reader.getDefaultReadParam();
                    
                    // get subsampling factor to make sure the loaded image
                    // is not too big
                    long width = reader.getWidth(0);
                    long height = reader.getHeight(0);
                    logger.info("width: " + width + ", height: " + height);
                    // Example: 4000x3000 gives max(3.906, 2.93, 1) = 3.906. That floors to 3, so
                    // every third pixel is kept and imageScale is 1/3.
                    double factor = Math.max(Math.max(width / 1024.0, height / 1024.0), 1);
                    logger.info("factor: " + factor);
                    if (factor > 1) {
                        int f = Math.max(2, (int) Math.floor(factor));       // Interessant: Für factor < 2 wird trotzdem ein Subsample gemacht, lade Dateien mit 1024 Höhe @2
                        logger.info("Subsampling applied: " + f);
                        // Keeps every f-th pixel in both directions, starting at the first row and
                        // column.
                        param.setSourceSubsampling(f, f, 0, 0);
                        // This is the ratio of loaded pixels to file pixels. pixel_x and pixel_y
                        // still describe the file's pixels, so callers need both values.
                        scale = 1.0f / f;
                        logger.info("imageScale: " + scale);
                    } else {
                        scale = 1;
                    }
                    
                    // Only the first image in the file is read.
                    return reader.read(0, param);
                } finally {
                    // The stream is closed and the reader disposed even when the read throws.
                    stream.close();
                    if (reader != null) reader.dispose();
                }
            }
            @Override
            protected void done() {
                try {
                    image = get();
                    imageScale = scale;
                } catch (InterruptedException | CancellationException e) {
                    image = null;
                } catch (ExecutionException e) {
                    image = null;
                    String str = LocationConverter.localizer.getLocalizedString("error-reading-geotiff", e.getCause());
                    Dialogs.showErrorDialog(null, str);
                }
                
                if (delegate != null) delegate.didFinishLoadingImage(GeoTiffSelector.this);
            }
        };
        // Sent after the world file is applied and just before the background load starts.
        if (delegate != null) delegate.didStartLoadingImage(this);
        worker.execute();
    }

    /**
     * Field initializers run before the constructor body, so this action exists when the
     * constructor adds its button.
     */
    private final AbstractAction selectAction = new AbstractAction(AHLib.localizer.getLocalizedString("select")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser jfc = new JFileChooser();
            if (jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                if (jfc.getSelectedFile() != null) {
                    // set file
                    try {
                        GeoTiffSelector.this.setFile(jfc.getSelectedFile());
                    } catch (Exception e1) {
                        Toolkit.getDefaultToolkit().beep();
                        e1.printStackTrace();
                        String str = LocationConverter.localizer.getLocalizedString("invalid-geotiff-file", e1.getMessage());
                        Dialogs.showErrorDialog(jfc, str);
                    }
                }
            }
        }
    };

    /**
     * For each file, the calls arrive in this order: didSelectImage, didStartLoadingImage, then
     * didFinishLoadingImage once the load ends.
     */
    public interface GeoTiffSelectorDelegate {
        void didSelectImage(GeoTiffSelector selector);
        void didStartLoadingImage(GeoTiffSelector selector);
        void didFinishLoadingImage(GeoTiffSelector selector);
    }

}
