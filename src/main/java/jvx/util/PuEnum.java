package jvx.util;

import java.util.Vector;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
* This is an enumeration of items, the user can use to click on a
* certain item in a list. PuEnum displays itself as a text field plus a 
* selectable option menu.
*/

public final class PuEnum extends PsObject  {

	/**
	* protected data needed for enumeration
	*/
	protected int m_state;
	protected int m_defState;
	protected Vector m_item;

	/**
	* Construct empty enumeration with specified name.
	*/
	public PuEnum(String name){
		// A null parent leaves the enumeration without an owner to notify.
		this(name, null);
	}
	/**
	* Construct empty enumeration with specified name.
	*/
	public PuEnum(String name, PsUpdateIf parent) {
		setTag(4);
		setTag(10);
		setParent(parent);
		setName(name);
		// allocate field for Choice items.
		m_item = new Vector();
		// initialize the rest of the fields
		init();
	}
	/**
	* Initialize something.
	*/
	public void init() {
		super.init();
		// m_state is set before setIndex, so setIndex sees no change and skips its notification;
		// updatePanels below then refreshes the panels once.
		m_state = m_defState;
		setIndex(m_defState);
		updatePanels(this);
	}

	/*****************************************************************************
	* Enumeration specific methods.
	*****************************************************************************/

	/**
	* Add a selectable item to the the enumeration list.
	* @param item selectable item.
	*/
	public void add(String item){
		m_item.addElement(item);
	}
	/**
	* Remove a selectable item from the enumeration list.
	* @param item selectable item.
	*/
	public void remove(String item){
		// Removes only the first item equal to the argument; m_state is left as it was.
		m_item.removeElement(item);
	}
	/**
	* Remove a selectable item from the enumeration list.
	* @param item Index of selectable item.
	*/
	public void remove(int item){
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..getItemCount()-1.
		m_item.removeElementAt(item);
	}
	/**
	* Remove all selectable items from the enumeration list.
	*/
	public void clear(){
		m_item.removeAllElements();
	}
	/**
	* Get number of selectable items in the enumeration list.
	*/
	public int getItemCount() {
		return m_item.size();
	}
	/**
	* Get selectable item at specified index.
	* @param idx Index of selecatble item.
	*/
	public String getItem(int idx) {
		return (String)m_item.elementAt(idx);
	}
	/**
	* Set selectable item at specified index.
	* @param idx Index of selecatble item.
	* @param item selectable item.
	*/
	public void set(int idx, String item){
		m_item.setElementAt(item, idx);
	}
	/**
	* Insert selectable item at specified index. The item currently at that 
	* index and any subsequent items are moved to later indexes.
	* @param item selectable item.
	* @param idx Index to insert selecatble item.
	*/
	public void insert(String item, int idx){
		m_item.insertElementAt(item, idx);
	}
	/**
	* Set state of enumeration.
	*/
	public void setIndex(int state) {
		// check if something changed
		if(state == m_state)
			return;
		// update state
		m_state = state;
		// notify update for displays.
		updatePanels(this);
	}
	/**
	* Get state of enumeration.
	*/
	public int getIndex() {
		return m_state;
	}
	/**
	* Get default index of enumeration.
	*/
	public int getDefIndex() {
		return m_defState;
	}
	/**
	* Set default index of enumeration.
	* @param state default index.
	*/
	public void setDefIndex(int state){
		// Takes effect only at the next init(); the current index stays unchanged.
		m_defState = state;
	}
}
