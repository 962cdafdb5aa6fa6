package jv.velroLin;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * This class defines a method menu for an object.
 * Derived classes implement applyMethod to respond to selected menu items.
 */

public abstract class PsMethodMenu extends Vector 
				   implements 	ActionListener,
				   		ItemListener,
						PsUpdateIf {
//###########################################################################
// MEMBER VARIABLES
//###########################################################################
	protected String	m_name;			// Name of this menu.
	/**
	 * Not serialized, so a deserialized menu has no parent, and both listener methods do nothing
	 * until init or setParent is called again.
	 */
	private transient PsObject  	m_parent;		// Father of this menu.
	protected int		m_panelVersion;		// Panel version.
	protected String	m_language;		// Language specifier.

//###########################################################################
// CONSTRUCTOR
//###########################################################################
	/**
	 * Constructs a method menu. 
	 */
	public PsMethodMenu() {
		// Panel version and language are read once here, so later changes in PsConfig do not reach
		// an existing menu.
		m_panelVersion	= PsConfig.getPanelVersion();
		m_language	= PsConfig.getLanguage();
	}

//###########################################################################
// INITIALIZATION
//###########################################################################
	/**
	 * Init method, stores the given object as father of this menu.
	 */
	public void init( PsObject aParent){
		m_parent = aParent;
	}

//###########################################################################
// ACCESS METHODS
//###########################################################################
	/**
	 * Gets the father of this object which is an updater.
	 */
	public PsUpdateIf getFather(){
		return m_parent;
	}

	/**
	 * Set the parent of this object.
	 */
	public void setParent( PsUpdateIf aParent){
		// The argument must be a PsObject; any other PsUpdateIf fails with a ClassCastException.
		m_parent = (PsObject)aParent;
	}

	/**
	 * Set name of menu.
	 */
	public void setName(String aName){
		if(aName == null) {
			PsDebug.warning("missing name");
			return;
		}
		m_name = aName;
	}

	/**
	 * Get name of menu.
	 * If no name is available the empty string is returned, never null.
	 */
	public String getName(){
		if(m_name == null) return "";
		return m_name;
	}

//###########################################################################
// UPDATE INTERFACE
//###########################################################################
	/** 
	 * Updates the status of the menu with respect to the data object. 
	 * Only an update caused by the father is accepted, a null event is ignored.
	 */
	public boolean update( Object aEvent){
	// Check whether an update was intended by the father.
		if((aEvent != null) && (aEvent == m_parent)){
		// Update yourself.
			return true;
		}else{
			// An update counts only when the event is the very same object as the father, so
			// another object of equal value is rejected.
			return false;
		}
	}

//###########################################################################
// CLONEABLE INTERFACE
//###########################################################################
	/** 
	 * Creates a clone of this Gui element.
	 */
	public Object clone(){
		// Vector.clone gives the copy its own element array, so clearing it below leaves this
		// menu's elements in place.
		PsMethodMenu clone = (PsMethodMenu)super.clone();
		if(clone == null) return null;
		// The clone starts with no father and no top-level menus, so it ignores events until init
		// is called.
		clone.m_parent = null;
		clone.removeAllElements();
		clone.m_subMenu = new Vector();
		return clone;
	}

//###########################################################################
// FUNCTIONALITY
//###########################################################################
	/**
	 * Get the version number of this panel.
	 */
	public int getPanelVersion() {
		return m_panelVersion;
	}

	/**
	 * Get name of current language used.
	 */
	public String getLanguage() {
		return m_language;
	}

	/** 
	 * ActionListener interface.
	 */
	public void actionPerformed ( ActionEvent aEvent){
	// Check for proper initialisation.
		if(m_parent == null) return;

	// Listen to menu items.
		String arg = aEvent.getActionCommand();
		// The action command equals the item label (see insertMenuItem), so subclasses dispatch on
		// labels. The parent is then passed itself as the event, which is the only event update()
		// accepts.
		applyMethod(arg);

	// Update parent.
		m_parent.update(m_parent);
	}

	/** 
	 * ItemListener interface.
	 */
	public void itemStateChanged(ItemEvent aEvent){
	// Check for proper initialisation.
		if(m_parent == null) return;

	// Listen to check boxes.
		String label = (String)aEvent.getItem();
		// For a CheckboxMenuItem the AWT item event carries the item's label as a String, so the
		// cast holds and applyMethod gets the label.
		applyMethod(label);
		
	// Update parent.
		m_parent.update(m_parent);
	}

	/**
	 * Apply action for menu and item specified by label.
	 */
	public boolean applyMethod(String label){
		// Default does nothing and reports false; subclasses decide which labels they handle.
		return false;
	}

//###########################################################################
// MENU FUNCTIONALITY
//###########################################################################
	/**
	 * Contain all submenu's added to a parent menu.
	 */
	Vector m_subMenu = new Vector();

	/**
	 * Get menu from label name.
	 * This includes submenu's.
	 */
	public Menu getMenu(String name){
	// Check input.
		if(name == null){
			PsDebug.warning("missing argument label");
			return null;
		}

	// Loop trough main menu elements and find specified menu of stored submenu
	// elements and return reference to this menu, if found.
		int noi = size();
		int i;
		Menu item;
		// Top-level menus are searched before submenus, so the first menu with a matching label
		// wins. Every element is cast to Menu, so the vector must hold only Menu objects.
		for(i = 0; i < noi; i++){
			item = (Menu)elementAt(i);
			if(name.equals(item.getLabel())) return item;
		}
		noi = m_subMenu.size();
		for(i = 0; i < noi; i++){
			item = (Menu)m_subMenu.elementAt(i);
			if(name.equals(item.getLabel())) return item;
		}

	// Menu does not exist yet.
		PsDebug.notify( "menu not found = " + name);
		return null;
	}

	/**
	 * Test whether specified menu exists.
	 * This includes submenu's.
	 */
	public boolean hasMenu(String name){
		if(getMenu(name) != null) return true;
		return false;
	}

	/**
	 * Create a menu with the specified label name.
	 * If menu with the given name already exists, nothing is done.
	 * The new menu is returned.
	 */
	public Menu addMenu(String name){
	// Check proper initialisation.
		if(name == null){
			PsDebug.warning("missing argument label");
			return null;
		}

	// Check whether menu already exists.
		Menu menu = getMenu(name);
		// Labels share one namespace: an existing submenu with this label is returned rather than
		// creating a top-level menu.
		if(menu != null) return menu;

	// Create new menu.
		PsDebug.notify("creating menu " + name);
		menu = new Menu(name);
		addElement(menu);
		return menu;
	}

	/**
	 * Add a submenu to a specified parent menu.
	 */
	public Menu addMenu(String menuName, String name){
	// Get menu to which the submenu is to be added.
		Menu parent = getMenu(menuName);
		// The parent may itself be a submenu, so menus can nest more than one level deep.
		if(parent == null){
			PsDebug.warning("parent menu does not exist, name = " + menuName);
			return null;
		}

	// Check input.
		if(name == null){
			PsDebug.warning("missing argument label");
			return null;
		}

	// Check whether submenu already exists.
		Menu menu = getMenu(name);
		// A menu with this label anywhere is returned, even one under a different parent, so the
		// submenu is not attached to this parent.
		if(menu != null) return menu;

	// Add new menu.
		PsDebug.notify("creating menu " + name);
		menu = new Menu(name);
		parent.add(menu);
		// Submenus are kept outside the top-level vector, and this list is the only way getMenu
		// finds them.
		m_subMenu.addElement(menu);
		return menu;
	}

	/**
	 * Remove menu specified by label name.
	 * If menu with that label does not exist, nothing happens.
	 */
	public void removeMenu(String name){
	// Check input.
		if(name == null){
			PsDebug.warning("missing argument");
			return;
		}

	// Find menu.
		Menu menu = getMenu(name);
		// Only top-level elements are removed. A null result, or a label found only among
		// submenus, removes nothing here.
		removeElement(menu);
	}

	/** 
	 * Get the index of a given method name from a given method table.
	 */
	protected static int getIndexOfMethod( String[] aMethodList, String aMethod){
		if(aMethodList != null){
			for(int i=0; i<aMethodList.length; i++){
				// aMethod must not be null whenever the list is non-empty. Returns -1 for a null
				// list or no match.
				if(aMethod.equals(aMethodList[i])) return i;
			}
		}
		PsDebug.notify("method not found = " + aMethod);
		return -1;
	}

	/**
	 * Get menu item specified by menu label name and item label name.
	 * This function will not search inside submenu's.
	 */
	public MenuItem getMenuItem(String menuName, String itemName){
	// Check input.
		if((menuName == null) || (itemName == null)){
			PsDebug.warning("missing argument");
			return null;
		}

	// Find menu.
		Menu menu = getMenu(menuName);
		if(menu == null) return null;

	// Loop through items
		int noi = menu.getItemCount();
		// Only direct items are searched. A Menu is also a MenuItem, so a submenu's label matches
		// here as an item.
		for(int i = 0; i < noi; i++){
			MenuItem item = menu.getItem(i);
			if(itemName.equals(item.getLabel())) return item;
		}

	// Item not found.
		return null;
	}

	/**
	 * Test whether a specified menu item exists.
	 * This function will not search inside submenu's.
	 */
	public boolean hasMenuItem(String menuName, String itemName){
		if(getMenuItem(menuName, itemName) != null) return true;
		return false;
	}

	/**
	 * This function inserts a menu item with the given menu item name into the 
	 * menu specified by menu name at the specified position starting at zero.
	 * If a negative index is received, the item will be added at the end.
	 * If already exists the item is not created again.
	 */
	public MenuItem addMenuItem(String menuName, String itemName, MenuShortcut shortcut) {
		return insertMenuItem( -1, menuName, itemName, shortcut);
	}
	protected MenuItem insertMenuItem(int ind, String menuName, String itemName, MenuShortcut shortcut) {
	// Check input.
		if((menuName == null) || (itemName == null)){
			PsDebug.warning("missing argument");
			return null;
		}

	// Get menu item.
		MenuItem item = getMenuItem(menuName, itemName);
		// An existing item is returned as it is; the given shortcut is not applied to it.
		if(item != null) return item;
		
	// Get menu to be extended.
		Menu menu = getMenu(menuName);
		if(menu == null){
			PsDebug.warning("missing menu = " + menuName);
			return null;
		}

	// Create new menu item.
		if(shortcut == null){
			item = new MenuItem(itemName);
		}else{
			item = new MenuItem(itemName, shortcut);
		}
		item.addActionListener(this);
		// The label becomes the action command so that actionPerformed hands the label to
		// applyMethod.
		item.setActionCommand(itemName);
		if(ind < 0){
			menu.add(item);
		}else{
			menu.insert(item, ind);
		}
		return item;
	}
	/**
	 * Adds a menu item without a shortcut.
	 */
	public MenuItem addMenuItem(String menuName, String itemName){
		return addMenuItem(menuName, itemName, null);
	}

	/**
	 * Add a check box menu item with given name and state to given menu, if not
	 * yet present.
	 * If menu item is already present, its state is updated to the given one.
	 */
	public CheckboxMenuItem addMenuItem(	String 	menuName, 
						String	itemName, boolean state){
		return insertMenuItem( -1, menuName, itemName, state);
	}
	protected CheckboxMenuItem insertMenuItem(	int	ind, 
							String 	menuName, 
							String	itemName, 
							boolean 	state){
	// Check input.
		if((menuName == null) || (itemName == null)){
			PsDebug.warning("missing argument");
			return null;
		}

	// Get menu item.
		CheckboxMenuItem item = (CheckboxMenuItem)getMenuItem(menuName, itemName);
		if(item != null){
			// In AWT, setState does not fire an item event, so applyMethod is not called for this
			// change.
			item.setState(state);
			return item;
		}

	// Create new menu item.
		item = new CheckboxMenuItem(itemName, state);
		item.addItemListener( this);

	// Get menu to be extended.
		Menu menu = getMenu(menuName);
		if(menu == null){
			PsDebug.warning("missing menu = " + menuName);
			return null;
		}

	// Add new menu item.
		if(ind < 0){
			menu.add(item);
		}else{
			menu.insert(item, ind);
		}
		return item;
	}

	/**
	 * Remove a menu item specified by given menu and item name.
	 */
	public void removeMenuItem(String menuName, String itemName){
	// Check input.
		if((menuName == null) || (itemName == null)){
			PsDebug.warning("missing argument");
			return;
		}

	// Get the menu item.
		if(!hasMenuItem(menuName, itemName)){
			PsDebug.notify("missing menuItem");
			return;
		}

	// Get menu from which to remove the menu item.
		Menu menu = getMenu(menuName);

	// Remove menu item.
		MenuItem item = getMenuItem(menuName, itemName);
		item.removeActionListener(this);
		menu.remove(item);
	}

}
