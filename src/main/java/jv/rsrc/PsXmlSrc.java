package jv.rsrc;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.StringTokenizer;

import jv.number.PuString;
import jv.object.PsDebug;

/**
 * PsXmlSrc is a simple XML resource handling including writing to a string or
 * a writer. Each resource contains a unique specifier, the path to it, and its
 * data which itself is again a XML sub-tree stored as children.
 */
public class PsXmlSrc implements Serializable {

	/** Specifier of XML doctype */
	protected String m_docName;

	/** Specifier of XML doctype */
	protected String m_docType;

	/** Root node of resource */
	protected PsXmlNode m_root;

	/** Resource file path. */
	protected String m_rsrcFile;

	/** Constructor */
	public PsXmlSrc() {
		// All fields start null, so both write methods return null or false until a root node is
		// set.
		m_docName = null;
		m_docType = null;
		m_root = null;
		m_rsrcFile = null;
	}

	/** Convert the entire source tree to a simple string buffer. */
	public static String write(PsXmlSrc src) {
		// Returns null with a warning when there is no source or no root, so callers must check
		// the result.
		if (src == null) {
			PsDebug.warning("missing XML source.");
			return null;
		}

		// Get the root node of the source.
		PsXmlNode root = src.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node in XML source.");
			return null;
		}
		String docName = src.getDocName();
		String docType = src.getDocType();
		StringBuffer xml = new StringBuffer("");
		boolean bStandAlone = false;
		// A DOCTYPE line needs both the doc name and the doc type. If either is null, the output
		// is declared standalone and names no DTD.
		if (docName == null || docType == null) {
			bStandAlone = true;
		}
		// Add the .dtd file to be loaded.
		if (!bStandAlone) {
			xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n");
			xml.append("<!DOCTYPE " + docName + " SYSTEM \"" + docType + "\">\n");
		}
		else {
			// No DTD.
			xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");
		}
		// Convert the entire tree of nodes recursively to a single string.
		xml = PsXmlNode.writeNode(xml, root, "");
		return xml.toString();
	}

	/** Convert the entire source tree to a writer. */
	public static boolean write(Writer writer, PsXmlSrc src) throws IOException {
		// This writes the same header lines as the string variant, so the two must be kept alike.
		// It returns false for a missing source or root, otherwise the result of writing the node
		// tree.
		if (src == null) {
			PsDebug.warning("missing XML source.");
			return false;
		}
		// Get the root node of the source.
		PsXmlNode root = src.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node in XML source.");
			return false;
		}
		String docName = src.getDocName();
		String docType = src.getDocType();
		boolean bStandAlone = false;
		if (docName == null || docType == null) {
			bStandAlone = true;
		}
		if (!bStandAlone) {
			// Add the .dtd file to be loaded.
			writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n");
			writer.write("<!DOCTYPE " + docName + " SYSTEM \"" + docType + "\">\n");
		}
		else {
			writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");
		}
		// Convert the entire tree of nodes recursively to the writer.
		return PsXmlNode.writeNode(writer, root, "");
	}

	/**
	 * Get content of parameter from nested tree. The path to the content may be
	 * provided as a sequence of type names separated by slashes.
	 * 
	 * @param name
	 *            specifier for parameter
	 * @return parameter whose path is identified by name.
	 */
	public String getParameter(String name) {
		// Check for correct data structures.
		if (m_root == null) {
			PsDebug.warning("missing resource tree.");
			return null;
		}
		// Check for correct input arguments.
		if (PuString.isEmpty(name)) {
			PsDebug.warning("missing argument = " + name);
			return null;
		}
		// ind holds the position of the last slash seen, so the loop runs once per path segment.
		// For "a/b" the first pass takes a and finds the slash at 1. The second pass takes b,
		// finds no further slash and stops.
		int ind = -1;
		PsXmlNode node = getRootNode();
		StringTokenizer st = new StringTokenizer(name, "/");
		while (st.hasMoreTokens()) {
			String type = st.nextToken();
			// Each step may match the current node itself when its type equals the segment, so a
			// path may begin with the root's own type.
			node = getRsrcNode(node, type);
			if (node == null) {
				PsDebug.warning("failed to find node = " + type + " while parsing = " + name);
				return null;
			}
			ind = name.indexOf('/', ind + 1);
			if (ind == -1)
				break;

		}
		return node.getContent();
	}

	/** Get the file path if existing. */
	public String getRsrcFile() {
		return m_rsrcFile;
	}

	/** Set a file path. */
	public void setRsrcFile(String rsrcFile) {
		m_rsrcFile = rsrcFile;
	}

	/** Get the name of doctype. */
	public String getDocName() {
		return m_docName;
	}

	/** Set a name of doctype. */
	public void setDocName(String name) {
		m_docName = name;
	}

	/** Get the type ot doctype. */
	public String getDocType() {
		return m_docType;
	}

	/** Set a type of doctype. */
	public void setDocType(String type) {
		m_docType = type;
	}

	/** Get the root node of the source. */
	public PsXmlNode getRootNode() {
		return m_root;
	}

	/** Set a root node for the source. */
	public void setRootNode(PsXmlNode root) {
		m_root = root;
	}

	/**
	 * Initializes a child of specified type. Creates the child if it was not
	 * existing.
	 * 
	 * @param parent
	 *            resource node
	 * @param type
	 *            type of child
	 */
	public static PsXmlNode assureChild(PsXmlNode parent, String type) {
		// parent must not be null, because a failed lookup falls through to parent.addChild. If
		// parent itself has the type, parent is returned and no child is added.
		PsXmlNode node = getRsrcNode(parent, type);
		if (node == null) {
			node = parent.addChild(type);
		}
		return node;
	}

	/**
	 * Get child node of rsrcNode with specified type. The rsrNode node is self
	 * if its type is equal to type.
	 * 
	 * @param rsrcNode
	 *            parent node
	 * @param type
	 *            type of child
	 */
	public static PsXmlNode getRsrcNode(PsXmlNode rsrcNode, String type) {
		if (rsrcNode == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}
		// If type of rsrcNode is equal to type, return just rsrcNode.
		String ownType = rsrcNode.getType();
		// A node whose own type matches is returned before its children are searched, so a child
		// of the same type is never reached through this method.
		if (ownType != null && ownType.equals(type)) {
			return rsrcNode;
		}
		// Normally return a child of rsrcNode of indicated type.
		PsXmlNode node = rsrcNode.getChild(type);
		if (node == null) {
			return null;
		}
		return node;
	}

	/**
	 * Get all child nodes of rsrcNode with specified type.
	 * 
	 * @param rsrcNode
	 *            parent node
	 * @param type
	 *            type of child
	 */
	public static PsXmlNode[] getRsrcNodes(PsXmlNode rsrcNode, String type) {
		if (rsrcNode == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}
		// Unlike getRsrcNode there is no self match here, and only children are searched.
		PsXmlNode[] node = rsrcNode.getChildren(type);
		if (node == null) {
			return null;
		}
		return node;
	}

	/**
	 * Get all child nodes of rsrcNode.
	 * 
	 * @param rsrcNode
	 *            parent node
	 */
	public static PsXmlNode[] getRsrcNodes(PsXmlNode rsrcNode) {
		if (rsrcNode == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}
		PsXmlNode[] node = rsrcNode.getChildren();
		if (node == null) {
			return null;
		}
		return node;
	}

	/**
	 * Get the parsed content of child type of rsrcNode. The rsrcNode node is
	 * self if its type is equal to type.
	 * 
	 * @param rsrcNode
	 *            parent node
	 * @param type
	 *            type of child
	 */
	public static String getRsrc(PsXmlNode rsrcNode, String type) {
		if (rsrcNode == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}
		// Same self-match rule as getRsrcNode, but the node's content is returned instead of the
		// node.
		String runType = rsrcNode.getType();
		if (runType != null && runType.equals(type)) {
			return rsrcNode.getContent();
		}
		PsXmlNode child = rsrcNode.getChild(type);
		if (child == null) {
			return null;
		}
		return child.getContent();
	}

	/**
	 * Get the parsed content of child type of rsrcNode casted to double value
	 * The rsrcNode node is self if its type is equal to type.
	 * 
	 * @param rsrcNode
	 *            parent node
	 * @param type
	 *            type of child
	 */
	public static double getRsrcAsDouble(PsXmlNode rsrcNode, String type) {
		String tmp = getRsrc(rsrcNode, type);
		// Empty content and unparsable text both yield 0, so a stored 0 cannot be told apart from
		// a missing value.
		if (PuString.isEmpty(tmp)) {
			PsDebug.notify("missing content, return 0. as default.");
			return 0.;
		}
		try {
			// Double parsing ignores surrounding whitespace while Integer.parseInt does not, so "
			// 5" reads as 5.0 here but as 0 in getRsrcAsInteger.
			double d = (new Double(tmp)).doubleValue();
			return d;
		}
		catch (NumberFormatException nfe) {
			PsDebug.warning("wrong format, rsrc = " + tmp);
			return 0.;
		}
	}

	/**
	 * Get the parsed content of child type of rsrcNode casted to integer value
	 * The rsrcNode node is self if its type is equal to type.
	 * 
	 * @param rsrcNode
	 *            parent node
	 * @param type
	 *            type of child
	 */
	public static int getRsrcAsInteger(PsXmlNode rsrcNode, String type) {
		String tmp = getRsrc(rsrcNode, type);
		if (PuString.isEmpty(tmp)) {
			PsDebug.notify("missing content, return 0 as default.");
			return 0;
		}
		try {
			int i = (Integer.parseInt(tmp));
			return i;
		}
		catch (NumberFormatException nfe) {
			PsDebug.warning("wrong format, rsrc = " + tmp);
			return 0;
		}
	}

	/**
	 * Get the parsed content of child type of rsrcNode casted to boolean value
	 * The rsrcNode node is self if its type is equal to type.
	 * 
	 * @param rsrcNode
	 *            parent node
	 * @param type
	 *            type of child
	 */
	public static boolean getRsrcAsBoolean(PsXmlNode rsrcNode, String type) {
		String tmp = getRsrc(rsrcNode, type);
		if (PuString.isEmpty(tmp)) {
			PsDebug.notify("missing content, return false as default.");
			return false;
		}
		// Only "true" in any letter case gives true. Any other text, such as "yes" or "1", gives
		// false.
		return tmp.equalsIgnoreCase("true");
	}
}
