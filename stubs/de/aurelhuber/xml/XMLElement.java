/* Stand-in for the de.aurelhuber helper library, which no registry serves: only what this project calls. */
package de.aurelhuber.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * An XML element with its attributes and children, read from and written to a document.
 */
public class XMLElement {

	/** The element's name; null for a child that is text. */
	public String elementName;

	/** All children in document order, elements and text. */
	public final List<XMLElement> children = new ArrayList<>();

	private final Map<String, String> attributes = new LinkedHashMap<>();

	/**
	 * Parses a document and returns its root element.
	 */
	public static XMLElement read(InputSource source) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
		return fromNode(root);
	}

	private static XMLElement fromNode(Node node) {
		XMLElement e = new XMLElement();
		if (node instanceof Element) {
			e.elementName = node.getNodeName();
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); ++i) {
				e.setAttr(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element || child instanceof Text) {
					e.addChild(fromNode(child));
				}
			}
		}
		return e;
	}

	public static XMLElement createBranchNode(String name) {
		XMLElement e = new XMLElement();
		e.elementName = name;
		return e;
	}

	public void addChild(XMLElement child) {
		children.add(child);
	}

	/** The attribute's value, or null when it is missing. */
	public String getAttr(String name) {
		return attributes.get(name);
	}

	/** The attribute's value as a decimal number, or defaultValue when it is missing. */
	public int getAttrInt(String name, int defaultValue) {
		String value = getAttr(name);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public void setAttr(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * Writes this element and the elements below it, one to a line. Text children are not written.
	 *
	 * @param indent what this element's line begins with (null: nothing); each level below adds a
	 *            tab
	 * @param declaration whether the XML declaration comes first; it declares no encoding, so the
	 *            writer must write UTF-8
	 */
	public void writeXml(Writer out, String indent, boolean declaration) throws IOException {
		if (declaration) {
			out.write("<?xml version=\"1.0\"?>\n");
		}
		String ind = indent == null ? "" : indent;
		out.write(ind + "<" + elementName);
		for (Map.Entry<String, String> attr : attributes.entrySet()) {
			out.write(" " + attr.getKey() + "=\"" + escape(attr.getValue()) + "\"");
		}
		List<XMLElement> elements = children.stream().filter(c -> c.elementName != null).toList();
		if (elements.isEmpty()) {
			out.write("/>\n");
			return;
		}
		out.write(">\n");
		for (XMLElement child : elements) {
			child.writeXml(out, ind + "\t", false);
		}
		out.write(ind + "</" + elementName + ">\n");
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
