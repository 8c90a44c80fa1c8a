/*
 * Keeps the user-defined map projections, each an id, a name and a projection definition string,
 * in one shared list model. The single instance loads the list from an XML file in the preferences
 * directory when it is created and writes it back from a shutdown hook or when save is called.
 * manageDefinedProjections opens a window whose list editor asks the delegate for per-item editors
 * and new items. Those editors and Item.validate both check definitions through
 * validateProjectionDef, which accepts either an "epsg:" code or a space-separated proj.4 string.
 */
package de.veldera.locationconvert;

import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionException;
import com.jhlabs.map.proj.ProjectionFactory;

import de.aurelhuber.misc.InvalidValueException;
import de.aurelhuber.misc.MiscUtil;
import de.aurelhuber.swing.AHListModel;
import de.aurelhuber.swing.AHSwingUtilities;
import de.aurelhuber.swing.ListEditor;
import de.aurelhuber.swing.TabularPanel;
import de.aurelhuber.swing.editor.Validator;
import de.aurelhuber.swing.listeditor.ItemEditor;
import de.aurelhuber.swing.listeditor.ItemRenderer;
import de.aurelhuber.swing.listeditor.ListEditorDelegate;
import de.aurelhuber.xml.XMLElement;
import de.veldera.projections.Projections;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.xml.sax.InputSource;

/**
 * User defined projections.
 * 
 */
public class DefinedProjections {
    private static final Logger logger = MiscUtil.getLogger();
    private final AHListModel<Item> model = new AHListModel<>();
    /**
     * Declared after logger, so the logger is already set when this constructor runs load and logs
     * a read error.
     */
    public static final DefinedProjections instance = new DefinedProjections();
    /**
     * One above the highest id known; it only grows, so ids handed out by createNewItem do not
     * repeat within a run.
     */
    private int nextId;

    private DefinedProjections() {
        load();
        // Saving at JVM exit keeps edits made in the manager window even if save is never called
        // explicitly; save only logs its errors.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                save();
            }
        });
    }

    private void load() {
        List<Item> items = new ArrayList<>();
        File f = getPrefFile();
        if (f.exists()) {
            try {
                XMLElement root = XMLElement.read(new InputSource(new FileInputStream(f)));
                // The children list is raw, hence the double cast. Children without an element
                // name are skipped, and every other child is read as a projection entry.
                for (XMLElement xe : (List<XMLElement>) (List) root.children) {
                    if (xe.elementName == null)
                        continue;
                    items.add(Item.fromXMLElement(xe));
                }
            } catch (Exception e) {
                // Items parsed before a failure stay in the list; the defaults below are used only
                // when nothing at all was read.
                logger.log(Level.SEVERE, "Error reading defined projections", e);
            }
        }

        // An empty or unreadable file both lead here, so the list is seeded with five fixed
        // entries with ids 1000 to 1004.
        if (items.size() == 0) {
            items.add(new Item(1000, "World Miller Cylindrical", "+proj=mill +lat_0=0 +lon_0=0 +x_0=0 +y_0=0 +R_A +ellps=WGS84 +datum=WGS84 +units=m +no_defs"));
            items.add(new Item(1001, "UTM-30", "+proj=utm +zone=30 +ellps=WGS84 +datum=WGS84 +units=m +no_defs"));
            items.add(new Item(1002, "UTM-31", "+proj=utm +zone=31 +ellps=WGS84 +datum=WGS84 +units=m +no_defs"));
            items.add(new Item(1003, "UTM-32", "+proj=utm +zone=32 +ellps=WGS84 +datum=WGS84 +units=m +no_defs"));
            items.add(new Item(1004, "UTM-33", "+proj=utm +zone=33 +ellps=WGS84 +datum=WGS84 +units=m +no_defs"));
        }
        model.setElements(items);
        // With only the defaults loaded, the loop ends with nextId = 1004 + 1 = 1005. An entry
        // read without an id attribute has id -1 and cannot raise nextId above 0.
        nextId = 0;
        for (Item item : items) {
            nextId = Math.max(nextId, item.id + 1);
        }
    }

    public void save() {
        XMLElement root = XMLElement.createBranchNode("defined-projections");
        for (int i = 0; i < model.getSize(); ++i) {
            Item item = model.getElementAt(i);
            root.addChild(item.createXMLElement());
        }
        try {
            Writer out = null;
            try {
                // The file is always written as UTF-8 and is closed in the finally block even when
                // writing fails.
                out = new OutputStreamWriter(new FileOutputStream(getPrefFile()), "UTF-8");
                root.writeXml(out, null, true);
            } finally {
                if (out != null)
                    out.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error saving defined projections", e);
        }
    }

    public AHListModel<Item> getListModel() {
        return model;
    }

    /**
     * The new item is not added to the model here; the list editor that receives it decides that.
     * The counter advances even if the item is later discarded.
     */
    public Item createNewItem() {
        return new Item(nextId++, LocationConverter.localizer.getLocalizedString("untitled"), "");
    }

    private File getPrefFile() {
        return new File(MiscUtil.getPrefDir("LocationConverter"), "defined-projections.xml");
    }

    public void manageDefinedProjections() {
        JFrame f = new JFrame(LocationConverter.localizer.getLocalizedString("manage-projections"));
        f.getContentPane().setLayout(new BorderLayout());

        ListEditorDelegate<Item> delegate = new ListEditorDelegate<Item>() {
            @Override
            public ItemEditor<Item> createItemEditor(Item item) {
                return new ItemEditorImpl(item, model);
            }

            @Override
            public Item createNewItem() {
                return DefinedProjections.this.createNewItem();
            }

            public ItemRenderer<Item> itemRenderer() {
                return null;
            }
        };
        ListEditor listEditor = new ListEditor(model, delegate, f);
        f.getContentPane().add(listEditor.component());

        f.setSize(800, 600);
        f.setLocationRelativeTo(null);
        f.setVisible(true);
    }

    public static class Item {
        public final int id;
        public String name;
        public String projectionDef;

        public Item(int id, String name, String projectionDef) {
            this.id = id;
            this.name = name;
            this.projectionDef = projectionDef;
        }

        public static Item fromXMLElement(XMLElement e) {
            // A missing id attribute gives -1; missing name or definition attributes are passed on
            // as returned by getAttr.
            int id = e.getAttrInt("id", -1);
            String name = e.getAttr("name");
            String projectionDef = e.getAttr("proj4-initstr");
            return new Item(id, name, projectionDef);
        }

        public XMLElement createXMLElement() {
            XMLElement e = XMLElement.createBranchNode("projection");
            // Written as a decimal string, so fromXMLElement can read it back with getAttrInt.
            e.setAttr("id", "" + id);
            e.setAttr("name", name);
            e.setAttr("proj4-initstr", projectionDef);
            return e;
        }

        public void validate() throws InvalidValueException {
            validateProjectionDef(this.projectionDef);
        }

        public Projection createProjection() {
            return Projections.createProjection(this.projectionDef);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Edits an item.
     * 
     */
    private static class ItemEditorImpl implements ItemEditor<Item> {
        private final Item item;
        private final TabularPanel component;

        private final Validator nameValidator = new Validator() {
            @Override
            public void validate(String value) throws InvalidValueException {
                if (value.trim().length() == 0) {
                    String str = LocationConverter.localizer.getLocalizedString("error-name-cannot-be-empty");
                    throw new InvalidValueException(str);
                }
            }
        };
        private final JTextField nameField;

        private final Validator initStrValidator = new Validator() {
            @Override
            public void validate(String value) throws InvalidValueException {
                validateProjectionDef(value);
            }
        };
        private final JTextField initStringField;

        public ItemEditorImpl(Item item, AHListModel<Item> model) {
            this.item = item;

            // The name and definition fields behave differently: every name edit is copied into
            // the item at once, while the definition reaches the item only in commitEntries.
            nameField = new JTextField(item.name, 40);
            nameField.select(0, 0);
            AHSwingUtilities.setupTextComponentValidation(nameField, nameValidator, null);
            // All three callbacks copy the whole text and call elementChanged, so the list shows
            // the new name while the user types, even before validation passes.
            nameField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent arg0) {
                    item.name = nameField.getText();
                    model.elementChanged(item);
                }

                @Override
                public void insertUpdate(DocumentEvent arg0) {
                    item.name = nameField.getText();
                    model.elementChanged(item);
                }

                @Override
                public void changedUpdate(DocumentEvent arg0) {
                    item.name = nameField.getText();
                    model.elementChanged(item);
                }
            });

            // Unlike the name field, no listener is attached, so a cancelled edit leaves
            // item.projectionDef unchanged.
            initStringField = new JTextField(item.projectionDef, 40);
            initStringField.select(0, 0);
            AHSwingUtilities.setupTextComponentValidation(initStringField, initStrValidator, null);

            component = new TabularPanel();
            component.add(new JLabel("Name:"), TabularPanel.HAlignFill.RIGHT, TabularPanel.VAlignFill.BASELINE);
            component.add(nameField, TabularPanel.HAlignFill.FILL, TabularPanel.VAlignFill.BASELINE);
            component.newLine();
            component.add(new JLabel(LocationConverter.localizer.getLocalizedString("projection")), TabularPanel.HAlignFill.RIGHT, TabularPanel.VAlignFill.BASELINE);
            component.add(initStringField, TabularPanel.HAlignFill.FILL, TabularPanel.VAlignFill.BASELINE);
            component.newLine();
            component.skip();
            JLabel helpLabel = new JLabel("  " + LocationConverter.localizer.getLocalizedString("help-projection-definition"));
            helpLabel.setFont(helpLabel.getFont().deriveFont(10f));
            helpLabel.setForeground(Color.DARK_GRAY);
            component.add(helpLabel, TabularPanel.HAlignFill.FILL, TabularPanel.VAlignFill.BASELINE);
        }

        public JComponent component() {
            return component;
        }

        @Override
        public Item item() {
            return item;
        }

        public void validateEntries() throws InvalidValueException {
            nameValidator.validate(nameField.getText());
            initStrValidator.validate(initStringField.getText());
        }

        /**
         * Validation runs first, so on an invalid entry the exception leaves the item's definition
         * unchanged; the name may already differ through the live listener.
         */
        public void commitEntries() throws InvalidValueException {
            validateEntries();

            item.name = nameField.getText();
            item.projectionDef = initStringField.getText();
        }
    }

    private static void validateProjectionDef(String value) throws InvalidValueException {
        // The prefix check is case-sensitive, so "EPSG:" falls through to the proj.4 branch.
        if (value.startsWith("epsg:")) {
            try {
                // The text after the prefix is trimmed, so "epsg: 32632" passes the code "32632".
                Projection p = Projections.projectionFromEPSGCode(value.substring("epsg:".length()).trim());
                if (p == null)
                    throw new ProjectionException("Invalid EPSG code");
            } catch (Exception e) {
                String str = LocationConverter.localizer.getLocalizedString("error-invalid-epsg-code", e.getMessage());
                throw new InvalidValueException(str);
            }
        } else {
            try {
                // Splitting on a single space means doubled spaces yield empty tokens, which are
                // passed on to the factory.
                Projection p = ProjectionFactory.fromPROJ4Specification(value.split(" "));
                // A null result is turned into an exception so it takes the same path as a parse
                // error, and the catch wraps either one in a localized InvalidValueException
                // carrying the original message.
                if (p == null)
                    throw new ProjectionException("Invalid proj.4 init string");
            } catch (Exception e) {
                String str = LocationConverter.localizer.getLocalizedString("error-invalid-projection", e.getMessage());
                throw new InvalidValueException(str);
            }
        }
    }
}
