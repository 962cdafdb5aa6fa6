package jv.rsrc;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.number.PuString;
import jv.object.PsDebug;

/**
 * Holds an xml tag and links to embedded tags.
 * <pre>
 * Class
 *        PsXmlNode                     xml tag information class
 * 
 * Constructor Summary
 * PsXmlNode( String )                  create element node
 * 
 * Method summary
 * Different methods to work with children, attributes and other information.
 * 
 * </pre>
 */

public class PsXmlNode implements Serializable{
	// Variable summary
	/** Node type. */
	protected String m_type;

	/** Node attributes. */
	protected Hashtable m_attribute;
	
	/** Node content. */
	protected String m_content;
	
	/** Last content string read into buffer. */
	protected String m_contentEnd;

	/** Node content. */
	protected StringBuffer m_contentBuffer;

	/** Node mixed content. */
	protected Vector m_mixedContent;

	/** Parent tag. */
	protected PsXmlNode m_father;

	/** Next tag on same level. */
	protected PsXmlNode m_sibling;

	/** Embedded child tag. */
	protected PsXmlNode m_child;

	/** Last child in list. */
	private PsXmlNode m_lastChild;

	/** Node is expanded showing its children. */
	private boolean m_bIsExpanded;
	
	/** Node allows mixed content. */
	protected boolean m_bMixedMode;

// Public Methods
/**
* Construct an empty tag with given type.
*/
public PsXmlNode(String typeName) {
	super();
	m_type       = typeName;
	m_bIsExpanded  = true;
	m_bMixedMode = false;      // Has no mixed  content.
}
/**
 * Get whether node allows mixed content.
 * @return flag indicatig whether node allows mixed content.
 */
public boolean isMixedMode() {
	return m_bMixedMode;
}
/**
 * Set whether node allows mixed content.
 * @param flag true to make node allowing mixed content, false to make not.
 */
public void setMixedMode(boolean flag) {
	m_bMixedMode = flag;
}
/**
 * Add an object to mixed content.
 * @param obj object to add to content.
 */
public void addMixedContent(Object obj) {
	if(m_mixedContent == null)
		m_mixedContent = new Vector();
	m_mixedContent.addElement(obj);
}
/**
 * Get mixed content.
 * @return enumeration of all content objects, or null if there is none.
 */
public Enumeration getMixedContent() {
	if(m_mixedContent == null)
		return null;
	return m_mixedContent.elements();
}
/**
 * Get all children of this node.
 * @return array of all children.
*/
public PsXmlNode[] getChildren() {
	int nval = getNumChildren();
	// Returns null, not an empty array, when there are no children.
	if(nval == 0)
		return null;
	PsXmlNode[] child = new PsXmlNode[nval];
	PsXmlNode run = m_child;
	for(int i = 0; i < nval; i++) {
		child[i] = run;
		run = run.m_sibling;
	}	
	return child;
}
/**
 * Get all children of this node with given type.
* @param type type to be checked for.
 * @return array with children having the right type.
*/
public PsXmlNode[] getChildren(String type) {
	Vector child = null;
	PsXmlNode run = m_child;
	while(run != null) {
		if(run.m_type.equals(type)) {
			if(child == null)
				child = new Vector();
			child.addElement(run);
		} 
		run = run.m_sibling;
	}
	// Null, not an empty array, when no child has the type.
	PsXmlNode[] nodes = null;
	if(child != null) {
		nodes = new PsXmlNode[child.size()];
		child.copyInto(nodes);
	}
	return nodes;
}
/**
 * Gets whether a direct child with given type exists.
 */
public boolean hasChild(String type) {
	PsXmlNode run   = m_child;
	String    tmp;
	while(run != null) {
		tmp = run.m_type;
		if(tmp != null && tmp.equals(type))
			return true;
		run = run.m_sibling;
	}
	return false;	
}
/**
 * Remove first direct child with given type.
 */
public boolean removeChild(String type) {
	PsXmlNode run   = m_child;
	PsXmlNode prev = null;
	String    tmp;
	while(run != null) {
		tmp = run.m_type;
		if(tmp != null && tmp.equals(type)) {
			// Follower exist, remove and take follower's next as follower.
			if(prev ==  null)
				m_child = run.m_sibling;
			else
				prev.m_sibling = run.m_sibling;
			// Keeps the tail link valid when the last child is removed. If prev is null, the list
			// is now empty and both ends are null.
			if(m_lastChild == run)
				m_lastChild = prev;
			// The removed node is unlinked completely so it can be added elsewhere.
			run.m_father  = null;
			run.m_sibling = null;
			return true;
		}
		prev = run;
		run = run.m_sibling;
	}
	return false;	
}
/**
 * Get node with given type.
* @param type type to be checked for.
 * @return node in hierarchy having the right type.
 */
public PsXmlNode getChild(String type) {
	PsXmlNode run   = m_child;
	String    tmp;
	while(run != null) {
		tmp = run.m_type;
		if(tmp != null && tmp.equals(type))
			return run;
		run = run.m_sibling;
	}
	// Direct children are checked first. Only then is each child's subtree searched in turn, so a
	// direct match beats a deeper one.
	run = m_child;
	while(run != null) {
		PsXmlNode node = run.getChild(type);
		if(node != null)
			return node;
		run = run.m_sibling;
	}
	return null;	
}
/**
* Add child with given type and given content.
* @param type type of child to be added.
* @param content content of child to be added.
*/
public PsXmlNode addChild(String type, String content) {
	// Add child with content.
	PsXmlNode child = addChild(type);
	if(child == null)
		return null;
	child.setContent(content);
	return child;
}
/**
* Add child with given characteristics and given content.
* @param characteristic characteristics of child to be added.
* @param bval content of child to be added.
*/
public PsXmlNode addChild(String characteristic, boolean bval) {
	return addChild(characteristic, String.valueOf(bval));
}
/**
* Add child with given characteristics and given content.
* @param characteristic characteristics of child to be added.
* @param dval content of child to be added.
*/
public PsXmlNode addChild(String characteristic, double dval) {
	return addChild(characteristic, String.valueOf(dval));
}
/**
 * Add child with given characteristics and given content.
 * @param characteristic characteristics of child to be added.
 * @param fval content of child to be added.
*/
public PsXmlNode addChild(String characteristic, float fval) {
	return addChild(characteristic, String.valueOf(fval));
}
/**
* Add child with given characteristics and given content.
* @param characteristic characteristics of child to be added.
* @param ival content of child to be added.
*/
public PsXmlNode addChild(String characteristic, int ival) {
	return addChild(characteristic, String.valueOf(ival));
}
/**
* Add a child with given type. No content is added.
*/
public PsXmlNode addChild(String type) {
	// A null or empty type adds nothing and returns null.
	if(PuString.isEmpty(type))
		return null;
	return addChild(new PsXmlNode(type));
}
/**
* Add given node as last child.
*/
public PsXmlNode addChild(PsXmlNode child) {
	if(child == null) {
		PsDebug.warning("missing child argument");
		return null;
	}
	// The child's m_sibling is kept as it is, so the child should be a detached node. Otherwise
	// its old followers get linked in while m_lastChild still points at the child.
	child.setFather(this);
	// Children form a singly linked list from m_child through m_sibling. Whenever m_child is
	// non-null, m_lastChild must be the tail, and this append relies on that.
	if(m_child == null) {
		m_child     = child;
		m_lastChild = child;
	}
	else {
		m_lastChild.m_sibling = child;
		m_lastChild = child;
	}
	return child;
}
/**
 * Returns first child of node hierarchy.
 * @return first child.
 */
public PsXmlNode getChild() {
	return m_child;
}
/**
 * Remove children.
 */
public void removeChildren() {
	// The old children keep their father links.
	m_child = null;
	m_lastChild = null;
}
/**
 * Sets first child.
 * @param child child.
 */
public void setChild(PsXmlNode child) {
	if(child != null)
		child.setFather(this);
	// Replaces all children. Setting m_lastChild to child assumes child has no siblings of its
	// own.
	m_child     = child;
	m_lastChild = child;
}
/**
 * Returns type of node.
 * @return type name.
*/
public String getType() {
	return m_type;
}
/**
 * Sets type of node.
* @param type node type name.
*/
public void setType(String type) {
	m_type = type;
}
/**
* Gets whether this node is expanded.
* @return flag indicating whether node is expanded.
*/
public boolean isExpanded() {
	return m_bIsExpanded;
}
/**
* Sets whether this node is expanded.
* @param flag control whether node is expanded or not.
*/
public void setExpanded(boolean flag) {
	m_bIsExpanded = flag;
}
/**
 * Sets whether this node is expanded.
 * @param flag control whether node is expanded or not.
 */
public void expand(boolean flag) {
	m_bIsExpanded= flag;
}
/**
* Get father of this node.
*/
public PsXmlNode getFather() {
	return m_father;
}
/**
* Set father of this node.
* @param father father of this node.
*/
public void setFather(PsXmlNode father) {
	m_father = father;
}
/**
 * Get sibling of this node.
 */
public PsXmlNode getSibling() {
	return m_sibling;
}
/**
 * Set sibling of node. Update its father accordingly.
 * @param sibling sibling of node.
 */
public void setSibling(PsXmlNode sibling) {
	if(sibling == null) {
		m_sibling = null;
		return;
	}
	m_sibling = sibling;
	// Only the sibling's father is set; the father's m_lastChild is not moved to the new sibling.
	sibling.setFather(m_father);	
}
/**
 * Get number of children of node.
 * @return number of children.
 */
public int getNumChildren() {
	int    ival = 0;
	PsXmlNode run  = m_child;
	while(run != null) {
		ival++;
		run = run.m_sibling;
	}
	return ival;
}
/**
 * Gets whether content ends on given character.
 * @param character end character.
 */
public boolean contentEndsWith(char character) {
	// Looks only at the last piece given to setContent or appendContent, not at the joined text.
	// After appending "ab" and then "", this returns false for 'b'.
	if(m_contentEnd == null || m_contentEnd.length() == 0)
		return false;
	char ch = m_contentEnd.charAt(m_contentEnd.length() - 1);
	if(ch == character)
		return true;
	return false;
}
/**
 * Gets whether content is available.
 * @return true if content is non null.
 */
public boolean hasContent() {
	// An empty string still counts as content.
	if(m_content == null && m_contentBuffer == null)
		return false;
	return true;
}
/**
* Get string describing Content.
* @return content string of tag
*/
public String getContent() {
	// Folds a pending buffer into m_content and drops the buffer, so later appends start again
	// from a plain string.
	if(m_contentBuffer != null) {
		m_content = m_contentBuffer.toString();
		m_contentBuffer = null;   // Saves memory doing this.
	} 
	return m_content;
}
/**
 * Set string describing content.
 * @param content content string of tag
 */
public void setContent(String content) {
	if(m_contentBuffer != null) {
		m_contentBuffer = null;   // Saves memory doing this.
	} 
	m_content = content;
	m_contentEnd = content;
}
/**
 * Add string describing Content.
 * @param content content string to be added to tag.
 */
public void appendContent(String content) {
	if(content == null)
		return;

	// At most one of m_content and m_contentBuffer holds text after this; null input changes
	// nothing.
	if(m_contentBuffer == null) {
		if(m_content == null)
			m_content = content;
		else {
			// Short content grows by concat. Once it holds 100 or more chars it moves into a
			// StringBuffer, so later appends do not copy the whole text. For example, 120 chars
			// plus "x" gives a 121-char buffer and a null m_content.
			if(m_content.length() < 100)
				m_content = m_content.concat(content);
			else {
				m_contentBuffer = new StringBuffer(m_content + content);
				m_content = null;
			}
		}
	} else {
		m_contentBuffer.append(content);
	}

	m_contentEnd = content;
}
/**
* Add attribute to node.
* @param name attribute name.
* @param value attribute value.
*/
public void addAttribute(String name, String value) {
	if(name == null || value == null)
		return;
	if(m_attribute == null)
		m_attribute = new Hashtable();
	// A second value for the same name replaces the first one; null names or values are ignored.
	m_attribute.put(name, value);
}
/**
 * Get table of all attributes.
 * @return table of all attributes.
 */
public Hashtable getAttributes() {
	return m_attribute;
}
/**
* Get attribute with given name.
* @param name attribute name.
* @return string describing the attribute.
*/
public String getAttribute(String name) {
	if(name == null || m_attribute == null)
		return null;
	return (String)m_attribute.get(name);
}
/**
* Remove attribute with given name.
* @param name attribute name to remove.
*/
public void removeAttribute(String name) {
	if(name == null || m_attribute == null)
		return;
	m_attribute.remove(name);
}
// ===========================Methods used to write XML data============
/**
* Write node into the string buffer.
* @param xml string buffer to be appended.
* @param node node to be added.
* @param tab tab string.
*/
public static StringBuffer writeNode(StringBuffer xml, PsXmlNode node, String tab) {
	// A null buffer is replaced by a new one, so callers must use the returned buffer.
	if(xml == null)
		xml = new StringBuffer("");
	if(node == null)
		return xml;
	String tabChar = "\t";
	// A null tab switches indentation off for the whole subtree, because tabChar stays empty in
	// every nested call.
	if(tab == null) {
		tab = "";
		tabChar = "";
	}
		
	// Write tag
	xml.append(tab + "<" + node.m_type);
	
	// Write attributes
	Hashtable attribute = node.getAttributes();
	if(attribute != null) {
		// Attributes come out in Hashtable order, not in the order they were added.
		Enumeration keys = attribute.keys();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = node.getAttribute(key);
			xml.append(" " + key + "=" + "\"" + value + "\"");
		}
	}

	if(node.isMixedMode() == false) {
		// Check whether we have simple content or child.
		String content = node.getContent();
		PsXmlNode child = node.getChild();
		if(PuString.isEmpty(content) && child == null) {
			// Generate short form <name args/>
			xml.append("/>\n");
		} 
		else {
			// Finish tag
			xml.append(">");
			boolean endTagOnSameLine = true;
			int ind = -1;
			if(content != null)
				ind = content.indexOf('\n');
			// && binds tighter than ||. Content goes on its own line when it has a newline or when
			// the node has children.
			if(content != null && ind > -1 || child != null) {
				endTagOnSameLine = false;
				xml.append("\n");
			}
			if(content != null) {
				int prevInd = 0;
				String ttab = tab + tabChar;
				if(ind != -1) {
					// Each line gets the deeper indent and keeps its own newline, and text after
					// the last newline gets one added. With tab "" the content "a\nb" becomes
					// "\ta\n\tb\n".
					do {
						xml.append(ttab + content.substring(prevInd, ind+1));
						prevInd = ind+1;
						ind = content.indexOf('\n', ind+1);
					} while(ind != -1);
					if(prevInd < content.length())
						xml.append(ttab + content.substring(prevInd, content.length()) + "\n");
				} else {
					if(endTagOnSameLine == false)
						xml.append(ttab);
					xml.append(content);
					if(endTagOnSameLine == false)
						xml.append("\n");
				}
			}
			if(child != null) {
				// Write first child 
				xml = writeNode(xml, child, tab + tabChar);
				// continue writing any siblings
				PsXmlNode sibling = child.m_sibling;
				while(sibling != null) {
					xml = writeNode(xml, sibling, tab + tabChar);
					sibling = sibling.m_sibling;
				}
			}
			// The end tag is indented only when it starts its own line.
			if(endTagOnSameLine == false)
				xml.append(tab);
			xml.append("</" + node.m_type  + ">\n");
		}
	}
	else {
		// Write mixed content.
		Enumeration enm = node.getMixedContent();
		if(enm == null || enm.hasMoreElements() == false) {
			xml.append("/>\n");
		} else {
			xml.append(">");
			boolean endTagOnSameLine = true;
			String stTab = "";
			// Mixed content is written without leading indentation, and nested nodes restart at
			// the left margin.
			tab = "";
			// Write content, either as string or xml stuff.
			while(enm.hasMoreElements()) {
				Object elem = enm.nextElement();
				if(elem == null)
					continue;
				if(elem instanceof String) {
					String content = (String)elem;
					// check for sign for string content
					int ind = content.indexOf('\n');
					// In mixed mode only m_mixedContent is written. The m_child list only decides
					// whether the end tag goes on its own line.
					if(ind > -1 || node.getChild() != null) {
						endTagOnSameLine = false;
					}
					int prevInd = 0;
					String ttab = tab+stTab;
					if(ind != -1) {
						do {
							xml.append(ttab + content.substring(prevInd, ind+1));
							prevInd = ind+1;
							ind = content.indexOf('\n', ind+1);
						} while(ind != -1);
						if(prevInd < content.length())
							xml.append(ttab + content.substring(prevInd, content.length()) + "\n");
					} else {
						// Check for sign for single string
						if(content.length() == 1 && (content.equals(".") 
							|| content.equals(",") || content.equals("?")
							|| content.equals("!") || content.equals(";")
							|| content.equals(":"))) {
							// Append directly to last string.
							if(xml.charAt(xml.length()-1) == '\n')
								xml.setLength(xml.length()-1);
							// A lone punctuation mark is joined to the text before it, dropping
							// one trailing newline: "</b>\n" followed by "." becomes "</b>.\n".
							// The buffer is never empty here, because the open tag is already in
							// it.
							xml.append(content+"\n");
						} else {
							if(endTagOnSameLine == false)
								xml.append(ttab);
							xml.append(content);
						}
					}
				} else {
					// Write xml stuff.
					PsXmlNode child = (PsXmlNode)elem;
					xml = writeNode(xml, child, tab + stTab);
				}
			}
			if(endTagOnSameLine == false)
				xml.append(tab);
			xml.append("</" + node.m_type  + ">\n");
		}
	}
		
	return xml;		
}
/**
* Write node into the writer.
* @param writer writer to append to.
* @param node node to be added.
* @param tab tab string.
*/
public static boolean writeNode(Writer writer, PsXmlNode node, String tab) throws IOException {
	// A null writer is reported and returns false. A null node writes nothing and counts as
	// success. IOException from the writer passes to the caller.
	if(writer == null) {
		PsDebug.warning("Missing writer to save data to.");
		return false;
	}
	if(node == null)
		return true;
	String tabChar = "\t";
	if(tab == null) {
		tab = "";
		tabChar = "";
	}
		
	// Write tag
	writer.write(tab + "<" + node.m_type);
	
	// Write attributes
	Hashtable attribute = node.getAttributes();
	if(attribute != null) {
		Enumeration keys = attribute.keys();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = node.getAttribute(key);
			writer.write(" " + key + "=" + "\"" + value + "\"");
		}
	}

	if(node.isMixedMode() == false) {
		// Check whether we have simple content or child.
		String content = node.getContent();
		PsXmlNode child = node.getChild();
		if(PuString.isEmpty(content) && child == null) {
			// Generate short form <name args/>
			writer.write("/>\n");
		} 
		else {
			// Finish tag
			writer.write(">");
			boolean endTagOnSameLine = true;
			int ind = -1;
			if(content != null)
				ind = content.indexOf('\n');
			if(content != null && ind > -1 || child != null) {
				endTagOnSameLine = false;
				writer.write("\n");
			}
			if(content != null) {
				int prevInd = 0;
				String ttab = tab + tabChar;
				if(ind != -1) {
					do {
						writer.write(ttab + content.substring(prevInd, ind+1));
						prevInd = ind+1;
						ind = content.indexOf('\n', ind+1);
					} while(ind != -1);
					if(prevInd < content.length())
						writer.write(ttab + content.substring(prevInd, content.length()) + "\n");
				} else {
					if(endTagOnSameLine == false)
						writer.write(ttab);
					writer.write(content);
					if(endTagOnSameLine == false)
						writer.write("\n");
				}
			}
			if(child != null) {
				// Write first child 
				writeNode(writer, child, tab + tabChar);
				// continue writing any siblings
				PsXmlNode sibling = child.m_sibling;
				while(sibling != null) {
					// Results of nested calls are not checked; with a non-null writer they are
					// always true.
					writeNode(writer, sibling, tab + tabChar);
					sibling = sibling.m_sibling;
				}
			}
			if(endTagOnSameLine == false)
				writer.write(tab);
			writer.write("</" + node.m_type  + ">\n");
		}
	}
	else {
		// Write mixed content.
		Enumeration enm = node.getMixedContent();
		if(enm == null || enm.hasMoreElements() == false) {
			writer.write("/>\n");
		} else {
			writer.write(">");
			boolean endTagOnSameLine = true;
			String stTab = "";
			tab = "";
			// Write content, either as string or xml stuff.
			while(enm.hasMoreElements()) {
				Object elem = enm.nextElement();
				if(elem == null)
					continue;
				if(elem instanceof String) {
					String content = (String)elem;
					// check for sign for string content
					int ind = content.indexOf('\n');
					if(ind > -1 || node.getChild() != null) {
						endTagOnSameLine = false;
					}
					int prevInd = 0;
					String ttab = tab+stTab;
					if(ind != -1) {
						do {
							writer.write(ttab + content.substring(prevInd, ind+1));
							prevInd = ind+1;
							ind = content.indexOf('\n', ind+1);
						} while(ind != -1);
						if(prevInd < content.length())
							writer.write(ttab + content.substring(prevInd, content.length()) + "\n");
					} else {
						// The Writer form never joins punctuation to earlier text, since output
						// already written cannot be trimmed.
						if(endTagOnSameLine == false)
							writer.write(ttab);
						writer.write(content);
					}
				} else {
					// Write xml stuff.
					PsXmlNode child = (PsXmlNode)elem;
					writeNode(writer, child, tab + stTab);
				}
			}
			if(endTagOnSameLine == false)
				writer.write(tab);
			writer.write("</" + node.m_type  + ">\n");
		}
	}
		
	return true;		
}
}
