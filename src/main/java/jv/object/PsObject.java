package jv.object;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base object which {@link PsUpdateIf updates} PsUpdateIf listeners and its
 * {@link PsPanel inspector panels}.
 *
 */
public class PsObject implements PsUpdateIf, Cloneable, Serializable{

	/**
	 * Static variable incremented with every new PsObject, used to build
	 * default names of objects.
	 */
    private static int m_numObjects = 0;
    
	/** Name of the object. */
	protected String m_name;
	
	/** Symbol of the object used in text commands. */
	protected String m_symbol;

	/** Father of this object, one update listener will be called directly. */
	protected PsUpdateIf	m_parent;

	/**
	 * List of all connected update listeners, see PsUpdateIf, which are
	 * connected to this object and will be called upon {@link #update(Object)
	 * update()}, is {@code null} in case there is no update listener.
	 */
	protected transient Vector m_updateList;

	/**
	 * List of all inspectors attached to this object to allow inspection and
	 * manipulation of its non-geometric attributes - name might be arbitrary
	 * but is typically derived from the object's class. Is {@code null} in case
	 * of no inspectors available.
	 */
	protected transient Hashtable m_panelList;

	/**
	 * Information panel attached to this object. The information panel is
	 * {@code null} in case of no inspector available and {@link
	 * #getInfoPanel() getInfoPanel()} can be used to access it.
	 */
	protected transient PsPanel m_infoPanel;

	/**
	 * Bitset to provide boolean tags to the object, for example used to
	 * indicate that an object has a certain inspector available.
	 */
	protected BitSet m_tag;

	// Collection of compactly stored boolean tags used for the object, in
	// particular to label an object to have some inspector installed.
	/** Maximum number of boolean tags used for the object. */
	public static final int NUM_TAGS = 32;
	/** Tag denoting boolean status 'is used'. */
	public static final int IS_USED = 0;
	/** Tag denoting boolean status 'is selected'. */
	public static final int IS_SELECTED = 1;
	/** Tag denoting boolean status 'is deleted'. */
	public static final int IS_DELETED = 2;
	/** Tag denoting boolean status 'is fixed'. */
	public static final int IS_FIXED = 3;
	/** Tag denoting boolean status 'has info panel'. */
	public static final int HAS_INFO_PANEL = 4;
	/** Tag denoting boolean status 'has material panel'. */
	public static final int HAS_MATERIAL_PANEL = 5;
	/** Tag denoting boolean status 'has boundary panel'. */
	public static final int HAS_BOUNDARY_PANEL = 6;
	/** Tag denoting boolean status 'has texture panel'. */
	public static final int HAS_TEXTURE_PANEL = 7;
	/** Tag denoting boolean status 'has vector panel'. */
	public static final int HAS_VECTOR_PANEL = 8;
	/** Tag denoting boolean status 'has label panel'. */
	public static final int HAS_LABEL_PANEL = 9;
	/** Tag denoting boolean status 'has configuration panel'. */
	public static final int HAS_CONFIG_PANEL = 10;
	/** Tag denoting boolean status 'is_picked'. */
	public static final int IS_PICKED = 11;
	/** Tag denoting boolean status 'is_focussed'. */
	public static final int IS_FOCUSSED = 12;

	/** Name extension for info panels. */
	public static final String INSPECTOR_INFO_EXT = "_IP";
	/** Name for info panels. */
	public static final String INSPECTOR_INFO = "Info";
	
	/** Construct empty object. */
	public PsObject() {
		// Counts every construction and is never decremented; clones made through super.clone()
		// skip the constructor and are not counted.
		m_numObjects++;
		m_name	 	= ""; //$NON-NLS-1$;
		m_tag 		= null;
		m_parent 	= null;
		m_updateList = null;
		m_panelList = null;
		m_infoPanel	= null;
	}
	
	/** Assign a default name if the object has none. */
	public void init() {
		// The default number is the count when init() runs, not when this object was built, so it
		// can be higher than this object's own position.
		if (m_name == null || m_name.length() == 0)
			m_name	 	= "Object_" + m_numObjects; //$NON-NLS-1$;
	}

	/** Get string representation of the class. */
	public String toString() {
		StringBuffer strBuf = new StringBuffer(""); //$NON-NLS-1$
		strBuf.append("PsObject.toString(): " + super.toString()+"\n"); //$NON-NLS-1$
		strBuf.append("\t ******* jv.object.PsObject *************\n"); //$NON-NLS-1$
		strBuf.append("\t Name = " + m_name //$NON-NLS-1$
					 +",  Version = "+PsConfig.getVersion()+" by "+PsConfig.getAuthors()+"\n");   //$NON-NLS-1$ //$NON-NLS-2$
		strBuf.append("\t m_tag = " + m_tag+"\n"); //$NON-NLS-1$
		return strBuf.toString();
	}
	
	/** Clone array of objects. */
	public static PsObject[][] clone(PsObject[][] src) {
		PsObject[][] clone;
		try {
		    // Array clone is shallow; the loop replaces each row with a cloned row so no row array
		    // is shared with src.
		    clone = (PsObject[][]) src.clone();
		    if (clone == null)	return null;
	        for (int i=0; i<src.length; i++)
	        	clone[i] = clone(src[i]);
	        return clone;
    	}  catch (Throwable t) {
    		throw t;
    	}
	}
	
	/** Clone array of objects. */
	public static PsObject[] clone(PsObject[] src) {
		PsObject[] clone;
		try {
		    clone = (PsObject[]) src.clone();
		    if (clone == null)	return null;
	        for (int i=0; i<src.length; i++)
	        	clone[i] = (PsObject)src[i].clone();
	        return clone;
    	}  catch (Throwable t) {
    		throw t;
    	}
	}
	
	/**
	 * Create and return a copy of this object, usually return shallow copy
	 * of the object. Especially for update listeners transient objects and
	 * some references to inspectors should not be copied. Return {@code null} in
	 * case no cloning is supported.
	 */
	public Object clone() {
		PsObject clone = null;
		try {
		    // super.clone() copies every field by reference; only the tag set is copied below so
		    // tag changes on the clone do not affect this object.
		    clone = (PsObject) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		    return null;
		}
		
		// clone data fields of this object.
		if (m_tag != null)
			clone.m_tag = (BitSet)m_tag.clone();
		
		// some fields are usually not cloned to avoid duplication of
		// listeners.
		clone.m_parent = null;
		// The clone starts with no parent, listeners or inspectors, so updating it never reaches
		// the original's listeners or panels.
		clone.m_updateList = null;
		clone.m_panelList = null;
		clone.m_infoPanel = null;
		return clone;
	}
	
	/** Return number of objects created so far. */
	public static int getNumObjects() {
		return m_numObjects;
	}

	/**
	 * Copy content of an object or subclass into another. Be aware that the
	 * copy is only as deep as the next non-pointer object. The update list
	 * is normally not copied but shall be copied manually, if necessary.
	 */
	public void copy(PsObject object) {
		// The name is taken only when this object's name is null; a non-null name, even an empty
		// one, is kept.
		if(object==null)	return;
		
		// initialize fields
		if (m_name  == null) {
			String name = object.getName();
			m_name = name;
		}
		// attach tag information.
		if (object.m_tag != null)
			m_tag = (BitSet)object.m_tag.clone();
	}

	/** Update object and listeners and panels attached to this object. */
	public boolean update(Object event) {
		// update local panels if necessary.
		if (event == this || (event != null && m_panelList != null &&
						m_panelList.contains(event)))
			// event is object with a local panel, therefore update local
			// panels and continue with update chain.
			updatePanels(event);
		else if (event != null) {
			// the sender must be equal to this class or known inspectors.
			String msg = "could not handle event:\n\tthis     = "+getClass().getName()+", name "+getName();  //$NON-NLS-1$ //$NON-NLS-2$
			msg += "\n\tevent    = "+event.getClass().getName(); //$NON-NLS-1$
			if (event instanceof PsUpdateIf)
				msg += ", name "+((PsUpdateIf)event).getName(); //$NON-NLS-1$
			msg += "\n\tmissing implementation of update(Object)"; //$NON-NLS-1$
			PsDebug.warning(msg);
			// A rejected event stops here, so neither listeners nor the parent are updated.
			return false;
		}

		// update listener(s).
		if (m_updateList != null) {
			// Reached when the event is this object, one of its own panels, or null; each listener
			// gets this object as event and its return value is ignored.
			Enumeration e = m_updateList.elements();
			while (e.hasMoreElements()) {
				PsUpdateIf listener = (PsUpdateIf) e.nextElement();
				PsDebug.notify("updating listener = " + listener.getName()); //$NON-NLS-1$
				listener.update(this);
			}
		}

		if (m_parent != null) {
			PsDebug.notify("update parent"); //$NON-NLS-1$
			// The parent is updated last, and its result becomes the result of the whole update.
			return m_parent.update(this);
		} else return true;
	}
	
	/** Update all panels attached to this object. */
	public boolean updatePanels(Object event) {
		if (m_panelList == null)	return true;
		if (event == null) {
			PsDebug.warning("unknown event==null"); //$NON-NLS-1$
			// A null event is treated as a change of this object, so every panel is refreshed.
			event = this;
		}
		if (event != null && event != this &&
			!m_panelList.contains(event) ) {
			// the sender must be equal to this class or already known inspectors.
			String msg = "could not handle event:\n\tthis     = "+getClass().getName()+", name "+getName();  //$NON-NLS-1$ //$NON-NLS-2$
			msg += "\n\tevent    = "+event.getClass().getName(); //$NON-NLS-1$
			if (event instanceof PsUpdateIf)
				msg += ", name="+((PsUpdateIf)event).getName(); //$NON-NLS-1$
			msg += "\n\tmissing implementation of updatePanel(Object)"; //$NON-NLS-1$
			PsDebug.warning(msg);
			return false;
		}

		// update connected panels.
		PsDebug.notify("updating panels"); //$NON-NLS-1$
		PsPanel aPanel;
		Enumeration e = m_panelList.elements();
		while (e.hasMoreElements()) {
			aPanel = (PsPanel) e.nextElement();
			// The panel that sent the event is skipped so it is not updated with its own change.
			if (aPanel != event) {
				// Hidden panels are only marked out of date instead of being refreshed.
				if (aPanel.isShowing()) {
					PsDebug.notify("updating panel = " + aPanel.getName()); //$NON-NLS-1$
					aPanel.update(this);
				} else	// set panel as being out-of-date
					aPanel.setOutOfDate(true);
			}
		}
		return true;
	}

	/** Add listener to this object, which is updated in case of an update of this object. */
	public boolean addUpdateListener(PsUpdateIf listener) {
		if (listener == null) return false;
		// Self as listener would make update() call itself again without end.
		if (this == listener) {
			PsDebug.warning("name = "+listener.getName()+" listener must not be equal to this object since this object is already updated."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// The parent is already updated at the end of update(), so listing it would update it
		// twice.
		if (m_parent == listener) {
			PsDebug.warning("name = "+listener.getName()+" listener must not be equal to parent instance since parent is automatically updated."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// if no list available, create new one.
		if (m_updateList == null)	m_updateList = new Vector();
		else if (hasUpdateListener(listener)) {
			PsDebug.warning("name = "+listener.getName()+" of listener already used."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// add new update listener to the list.
		m_updateList.addElement(listener);
		return true;
	}

	/** Check whether object is in table of update listeners. */
	public boolean hasUpdateListener(PsUpdateIf listener) {
		if (m_updateList == null)	return false;
		else return m_updateList.contains(listener);
	}

	/** Remove listener from this object, which is updated in case of an update of this object. */
	public boolean removeUpdateListener(PsUpdateIf listener) {
		if (m_updateList == null)	return false;
		else return m_updateList.removeElement(listener);
	}
	
	/** Get object that is associated with {@code this} object. */
	public PsUpdateIf getFather() {
		return m_parent;
	}
	
	/** Set parent object to the given object. */
	public void setParent(PsUpdateIf aParent) {
		m_parent = aParent;
	}
	

	/** Get name of object. */
	public String getName() {
		return m_name;
	}

	/** Set name identifier of object. */
	public void setName(String name) {
		if ( name == null ) {
			// A null or empty name is rejected and the current name is kept.
			PsDebug.warning("missing name, object = "+m_name); //$NON-NLS-1$
			return;
		} else if ( "".equals(name) ) { //$NON-NLS-1$
			PsDebug.warning("empty name=\"\" not allowed, object = "+m_name); //$NON-NLS-1$
			return;
		}
		m_name = name;
	}
	
	/** Get symbol attached to this object. */
	public String getSymbol() {
		return m_symbol;
	}   
	
	 /** Set symbol (short name identifier) of this object. */
	public void setSymbol(String symbol) {
		// Null is accepted and clears the symbol; only an empty symbol is rejected.
		if ( symbol != null && "".equals(symbol) ) { //$NON-NLS-1$
			PsDebug.warning("empty string not allowed, object = "+m_name); //$NON-NLS-1$
			return;
		}
		m_symbol = symbol;
	}

	/**
	 * Clear property given with {@code aBit}, see constants 
	 * in {@link PsObject PsObject}.
	 */
	public void clearTag(int aBit) {
		if (m_tag == null)		return;
		m_tag.clear(aBit);
	}

	/**
	 * Check whether object has property given with {@code aBit}, see constants 
	 * in {@link PsObject PsObject}.
	 */
	public boolean hasTag(int aBit) {
		if (m_tag == null)		return false;
		// BitSet.get returns false for an index past the set's size and throws
		// IndexOutOfBoundsException for a negative index.
		return (boolean) m_tag.get(aBit);
	}

	/**
	 * Set property denoted with {@code aBit}, see constants in {@link PsObject
	 * PsObject}.
	 */
	public void setTag(int aBit) {
		// NUM_TAGS is only the initial size; BitSet grows for larger indices.
		if (m_tag == null)		m_tag = new BitSet(NUM_TAGS);
		m_tag.set(aBit);
	}

	/**
	 * Determine whether the full class name of this object ends with
	 * the given name.
	 */
	public final boolean instanceOf(String className) {
		String fullClassName = getClass().getName();
		// A plain suffix test, so "Object" also matches "PsObject" and package boundaries are
		// ignored.
		return fullClassName.endsWith(className);
	}

	/************************************************************************
	 *							 Inspector handling							*
	 ************************************************************************/
	
	/** Return whether the class of the given object equals the given class,
	 * one of its superclasses or, for non-interface classes, one of its interfaces. */
	public static boolean instanceOf(Object obj, Class cl) {
		if(obj == null || cl == null)	return false;
		// check the class.
		Class ocl = obj.getClass();
		// Matches when the runtime class of obj is cl itself or a class reached from cl through
		// getInterfaces or getSuperclass; a subclass of cl does not match.
		if (ocl.equals(cl))			return true;
		// check interfaces.
		if (!cl.isInterface()) {
			Class[] ifs = cl.getInterfaces();
			for (int i=0; i<ifs.length; i++)
				if (instanceOf(obj, ifs[i]))
					return true;
		}
		// check parent classes.
		Class scl = cl.getSuperclass();
		if (scl != null && instanceOf(obj, scl))
			return true;
		else return false;
	}

	/** Add panel to the list of inspectors. */
	public boolean addInspector(String name, PsPanel panel) {
		// check if name already given.
		if (m_panelList == null) m_panelList = new Hashtable();
		else if (hasInspector(name)) {
			PsDebug.warning("name = "+name+" of panel already used."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// add new inspector to the list.
		m_panelList.put(name, panel);
		// The panel is put in the table before being updated, so a call back into update() with
		// this panel as event is accepted rather than warned about. Hashtable rejects a null name
		// or panel with NullPointerException.
		panel.setParent(this);
		panel.update(this);
		// check whether it is the default info inspector.
		if (INSPECTOR_INFO.equals(name))
			m_infoPanel = panel;
		return true;
	}
	
	/**
	 * Create new inspector panel of given class and add it to list of
	 * inspectors for this object.
	 */
	public PsPanel newInspector(String name, String ext) {
		// A null instance returns null without registering anything.
		PsPanel panel = (PsPanel)PsUtil.newInstance(getClass(), ext);
		if (panel == null) return null;
		// The result of addInspector is ignored; if the name is already taken, the new panel is
		// returned but not registered.
		addInspector(name, panel);
		return panel;
	}

	/**
	 * Create new inspector panel of given class and add it to list of
	 * inspectors for this object.
	 */
	public PsPanel newInspector(String ext) {
		// The default name is a configured message text followed by the current panel count.
		return newInspector(PsConfig.getMessage(15018)+PsPanel.getNumPanels(), ext);
	}

	/** Get inspector of given name. */
	public PsPanel getInspector(String name) {
		if (m_panelList == null)	return null;
		return (PsPanel) m_panelList.get(name);
	}

	/** Check whether object has inspector of the given name. */
	public boolean hasInspector(String name) {
		if (m_panelList == null)	return false;
		return m_panelList.containsKey(name);
	}

	/** Remove inspector of given name. */
	public boolean removeInspector(String name) {
		// Removing the info panel by name also clears m_infoPanel.
		if (!hasInspector(name))	return false;
		if (m_panelList == null)	return false;
		m_panelList.remove(name);
		if (INSPECTOR_INFO.equals(name))	m_infoPanel = null;
		return true;
	}

	/** Remove the given inspector panel. */
	public boolean removeInspector(PsPanel panel) {
		if (panel == null)			return false;
		if (m_panelList == null)	return false;
		// contains() searches the panels, not the names; the loop then finds the name holding this
		// exact panel.
		if (!m_panelList.contains(panel))	return false;
		String name;
		for (Enumeration key = m_panelList.keys(); key.hasMoreElements(); ) {
			name = (String)key.nextElement();
			if (panel == m_panelList.get(name))
				return removeInspector(name);
		}
		return false;
	}

	/**
	 * Check whether the inspector of the given name (having the given extension 
	 * from name of class) is already available and return it. In case the 
	 * inspector does not exist, create new one.
	 */
	public PsPanel assureInspector(String name, String ext) {
		// check for inspector of the given name.
		if (hasInspector(name)) {
			// check whether panel has latest version.
			PsPanel panel = getInspector(name);
			// A panel of an older panel version is dropped and rebuilt under the same name.
			if (panel.getPanelVersion() == PsConfig.getPanelVersion())
				return panel;
			// remove old panel version.
			removeInspector(name);
		}
		// create new panel of the given name.
		PsPanel panel = (PsPanel)PsUtil.newInstance(getClass(), ext);
		if (panel == null)	return null;
		// add new panel to list of panel of this object.
		addInspector(name, panel);
		return panel;
	}

	/** Check whether object has default info panel and return it. In case the panel does not exist,
	 * create new one. */
	public PsPanel getInfoPanel() {
		// check for inspector of the given name.
		return assureInspector(INSPECTOR_INFO, INSPECTOR_INFO_EXT);
	}

	
}
