package jv.velroLin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

import jv.object.PsDebug;

 /** 
  * This class is one of several manager classes available for use with
  * subclasses of PsPanel.  Objects of this class lay components out in a 
  * single row of slots.
  * <P> Components of a slot panel are accessed using method "addLayoutComponent".
  * Additionally a parameter name must be provided giving the number of slots
  * the component should take up.
  * <P> This can be convenient for laying caption label to text field or combo
  * box left aligned.
  *
  * @see jv.object.PsPanel
  */


public final class PsSlotLayout implements LayoutManager, Serializable {

/////////////////////////////////////////////////////////////////////
// INSTANCE VARIABLES
/////////////////////////////////////////////////////////////////////
	// Maximum number of slots per line.
	private int m_maxNumSlots;

	// Current number of slots per line.
	private int m_currNumSlots;
	// Number of components.
	private int m_numComp;
	// m_comp[i] is a component to be laid out
	private Component m_comp[];
	// m_slot[i] is the number of slots for the component m_comp[i]
	private int m_slot[];

/////////////////////////////////////////////////////////////////////
// CONSTRUCTOR
/////////////////////////////////////////////////////////////////////
	/** 
	 * Creates a slot layout which divides its container in a given number of
	 * slots per row.
	 * Slots are automatically resized proportionally to the size of the 
	 * container.
	 * @param numSlots The number of slots.
	 */
	public PsSlotLayout(int numSlots) {
		m_maxNumSlots	= numSlots;
		m_currNumSlots	= 0;
		// Arrays hold at most numSlots entries, which bounds the component count when each
		// component takes at least one slot.
		m_comp		= new java.awt.Component[m_maxNumSlots];
		m_slot		= new int[m_maxNumSlots];
		m_numComp	= 0; 
	}

/////////////////////////////////////////////////////////////////////
// INTERACTION WITH PARENT
/////////////////////////////////////////////////////////////////////
	/**
	 * Adds the specified component, requiring <code>name</code> many slots 
	 * (as integer), to the layout.
	 * @param name	Name of the component, must be an integer value.
	 * @param comp 	Component to be added.
	 */
	public void addLayoutComponent(String name, Component comp) {
	// Get number of slots for this component.
		int numSlots = 1;
		try{
			// The constraint name must parse as an integer. If it does not, the component stays in
			// the container but is not registered here.
			numSlots = Integer.parseInt(name);
		}catch(java.lang.NumberFormatException e){
			PsDebug.warning( "wrong number of slots, name = " + name);
			return;
		}

	// Check whether enough space is available in the slots.
		if(m_currNumSlots + numSlots > m_maxNumSlots){
			PsDebug.warning( "too many slots required" );
			return;
		}

		m_comp[m_numComp] = comp;
		m_slot[m_numComp] = numSlots;
		m_numComp++;
		m_currNumSlots += numSlots;
	}


	private Dimension computeLayoutSize(Container parent, boolean preferred) {
	// Check whether there are enough components.
		int numComp	= parent.getComponentCount();
		if(numComp != m_numComp){
			PsDebug.warning("number of components differ");
		}

	// Loop through each component's size and determine the maximum width and
	// height of the layout.
		int i, totWidth = 0, maxWidth = 0, maxHeight = 0;
		Component comp;
		Dimension dim;
		// The i-th registered slot count is paired with the i-th registered component.
		for(i=0; i<m_numComp; i++){
			comp	= m_comp[i];
			dim	= (preferred ? comp.getPreferredSize() : comp.getMinimumSize());
			// The widest per-slot demand is scaled to all slots. For example, 90 over 3 slots and
			// 40 over 1 slot give 40 per slot, so 4 slots need 160.
			maxWidth = Math.max( maxWidth,dim.width/ m_slot[i]);
			maxHeight = Math.max( maxHeight, dim.height);
		}
		totWidth = maxWidth * m_maxNumSlots;

	// Return the appropriate size.
		Insets insets = parent.getInsets();
		return new Dimension( insets.left + insets.right + totWidth,
				      insets.top + insets.bottom + maxHeight);
	}

	/**
	 * Determine the minimum size of the container <code>parent</code>,
	 * for a slot layout manager.
	 * @param parent The container for which this layout manager
	 * is being used.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return computeLayoutSize(parent, false);
	}

	/**
	 * Determine the preferred size of the container <code>parent</code>,
	 * according to this slot layout manager.
	 * @param parent the container which needs to be laid out
	 */
	public Dimension preferredLayoutSize(Container parent) {
		return computeLayoutSize(parent, true);
	}

	/**
	 * Lay out the slot specified container.
	 * @param parent the container which needs to be laid out
	 */
	public void layoutContainer(Container parent) {
	// Check whether there components to layout.
		if(m_numComp == 0 || m_currNumSlots == 0) return;

	// Reduce the size of parent with the current insets, get size of a slot
	// and get total number of components.
		Insets insets	= parent.getInsets();
		int totWidth	= parent.getSize().width - (insets.left + insets.right);
		int totHeight	= parent.getSize().height - (insets.top + insets.bottom);
		// Divides by the used slots, not the maximum, so the used slots fill the whole width. For
		// example, 200 over 3 gives 66, and 2 pixels stay unused at the right.
		int w		= totWidth / m_currNumSlots;
		int numComp	= parent.getComponentCount();
		if(numComp != m_numComp){
			PsDebug.warning("number of components differ");
		}

	// Nothing to do if container is empty.
		if (numComp == 0) return;

	// Loop trough all components of this container and update layout.
		int	currLeft = insets.left;
		Component comp;
		for(int i=0; i<m_numComp; i++){
			comp = m_comp[i];
			// Components are placed left to right, each as wide as its slot count times the slot
			// width, at full inner height.
			comp.setBounds( currLeft, insets.top, w * m_slot[i], totHeight);
			currLeft += w * m_slot[i];
		}
	}

	/**
	 * Not used, but required since class implements LayoutManager.
	 * @param comp Ignored.
	 */
	public void removeLayoutComponent( Component comp) {}
}
