/*
 * Shows an element set's boundary polygons in two AWT lists of the same names and order: a
 * single-choice list marking the selected boundary and a multi-choice list marking the visible
 * ones. Next to them are a boundary count field and a holder for the selected boundary's own info
 * panel. setParent must run first, because every later step reads m_elementSet. update(arg) copies
 * the set's state into the widgets only when arg is the set itself. The list and button callbacks
 * work the other way: they write visibility, selection or deletion into the boundaries or the set,
 * then call update on them.
 */
package jv.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsList;

/**
* Panel view and interactor to handle polygon boundaries of an element set.
* Subclass to PsPanel implementing its own methods.
* @see PgElementSet
*/
public class PgElementSet_BP extends PsPanel 
		implements ActionListener, ItemListener {
	
	/**
	* Reference to element set.
	*/
	protected PgElementSet					m_elementSet;
	
	/**
	* Currently selected boundary polygon.
	*/
	protected PgBndPolygon					m_selectedBnd;
	
	/**
	* Number of boundaries of element set.
	*/
	protected TextField						m_tNumBnds;
	
	/**
	* Reference to boundary polygon info panel.
	*/
	protected PsPanel						m_pVertexIP;
	
	/**
	* List of visible boundaries.
	*/
	protected List							m_listVisible;
	
	/**
	* List of selected boundary.
	*/
	protected List							m_listSelect;

	/**
	* Select boundary button.
	*/
	protected Button						m_bSelect;
	
	/**
	* Select all boundaries button.
	*/
	protected Button						m_bSelectAll;
	
	/**
	* Delete all boundaries button.
	*/
	protected Button						m_bDeleteAll;
	

	/**
	* Create interface panel.
	*/
	public PgElementSet_BP() {
		// Only an exact PgElementSet_BP instance builds its widgets here; for a subclass this
		// constructor does not call init.
		if (getClass()==PgElementSet_BP.class)
			init();
	}
	
	
//-----------------------------------------------------
// Public methods
//-----------------------------------------------------
	
	/**
	* Initialize BoundaryPolygon Interactor.
	*/
	public void init() {

		super.init();
		setInsetSize(4);
		setBorderType(1);
		// The empty title is a placeholder; update replaces it with the "Boundaries" label
		// followed by the set's name.
		addTitle("");

		Panel pNumBnds = new Panel(new GridLayout(1,2));
		add(pNumBnds);
		Label lNumBnds = new Label(PsConfig.getMessage(true, 24000, "Number of Boundaries"));
		pNumBnds.add(lNumBnds);
		m_tNumBnds = new TextField("0",7);
		m_tNumBnds.addActionListener(this);
		pNumBnds.add(m_tNumBnds);

		// Starts empty; update fills it with the selected boundary's info panel and clears it
		// whenever the selection changes.
		m_pVertexIP = new PsPanel();
		add(m_pVertexIP);

		addLine(1);
		PsPanel pGeometries = new PsPanel();
		pGeometries.setInsetSize(3);
		add(pGeometries);
		PsPanel pHeader = new PsPanel(new GridLayout(1,2));
		pHeader.addSubTitle(PsConfig.getMessage(true, 24000, "Visible Boundaries"));
		pGeometries.add(pHeader);
		Panel pGeoms = new Panel(new GridLayout(1,2));
		Panel sel = new Panel(new BorderLayout());
			Label lSel= new Label(PsConfig.getMessage(true, 24000, "Selected Boundary"));
			sel.add(lSel, BorderLayout.NORTH);
			// Single-selection mode, so at most one boundary shows as selected.
			m_listSelect = new List(5, false);
			m_listSelect.addItemListener(this);
			sel.add(m_listSelect, BorderLayout.CENTER);
		pGeoms.add(sel);
		Panel vis = new Panel(new BorderLayout());
			Label lVis= new Label(PsConfig.getMessage(true, 24000, "Visible Boundary"));
			vis.add(lVis, BorderLayout.NORTH);
			// Multiple-selection mode lets any number of boundaries be marked visible at once.
			m_listVisible = new PsList(5, true);
			m_listVisible.addItemListener(this);
			vis.add(m_listVisible, BorderLayout.CENTER);
		pGeoms.add(vis);
		pGeometries.add(pGeoms);

    	Panel pBottomButtons= new Panel(new FlowLayout());
    	add(pBottomButtons);
		m_bSelect= new Button(PsConfig.getMessage(true, 24000, "Select"));
		m_bSelect.addActionListener(this);
		pBottomButtons.add(m_bSelect);

		m_bSelectAll= new Button(PsConfig.getMessage(true, 24000, "Select All"));
		m_bSelectAll.addActionListener(this);
		pBottomButtons.add(m_bSelectAll);
		m_bDeleteAll= new Button(PsConfig.getMessage(true, 24000, "Delete All"));
		m_bDeleteAll.addActionListener(this);
		pBottomButtons.add(m_bDeleteAll);
	}


	/**
	* Set the parent element set and reset the selected boundary.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Throws ClassCastException if parent is not a PgElementSet. Clearing m_selectedBnd makes
		// the next update rebuild the info panel whenever the new set has a selected boundary.
		m_elementSet = (PgElementSet)parent;
		m_selectedBnd = null;
	}


	/**
	* Update from geometry or view.
	* @param	Object arg			Object calling.
	*/
	public boolean update(Object arg) {

		PsDebug.notify("called");

		// Check existence of user object.
		if (m_elementSet==null) {
			PsDebug.warning("missing elementSet");
			return true;
		}

		// Any other argument, such as one coming from a child panel, is passed to PsPanel.update.
		if (arg == m_elementSet) {
			setTitle(PsConfig.getMessage(true, 24000, "Boundaries")+": "+m_elementSet.getName());
			PgBndPolygon bnd[]= m_elementSet.getBoundaries();

			// set number of boundaries.
			setText(m_tNumBnds, String.valueOf(m_elementSet.getNumBoundaries()));

			// check if selected bnd is changed
			PgBndPolygon sbnd= m_elementSet.getSelectedBndPolygon();
			// Compares object identity, so the info panel is swapped only when a different polygon
			// object is selected; validate then lays out the changed children again.
			if (sbnd != m_selectedBnd) {
				m_pVertexIP.removeAll();
				m_selectedBnd= sbnd;
				if (m_selectedBnd != null) {
					m_pVertexIP.addLine(1);
					m_pVertexIP.add(m_selectedBnd.getInfoPanel());
				}
				validate();
				
			}
	
			// Compare the currently visible list of Boundaries and the new one.
			boolean bItemsSame= true;
			int numBnds= m_elementSet.getNumBoundaries();
			int numItems= m_listVisible.getItemCount();
			// Both lists are kept unless the count or a name at the same position differs. For
			// example, 3 items matching 3 boundary names by position keep the lists and their
			// selection state, while renaming one boundary rebuilds both lists.
			if (numItems == numBnds) {
				for (int i=0; i<numBnds; i++) {
					String item= m_listVisible.getItem(i);
					if (item==null || !item.equals(bnd[i].getName())) {
						bItemsSame= false;
						break;
					}
				}
			}
			else bItemsSame= false;
			
			if (!bItemsSame) {
				// Both lists are cleared and filled together, so item i in each list names bnd[i],
				// and the callbacks rely on that index match.
				if (numItems > 0) {
					m_listVisible.removeAll();
					m_listSelect.removeAll();
				}
				String name;
				for (int i=0; i<numBnds; i++) {
					name= bnd[i].getName();
					m_listVisible.add(name);
					m_listSelect.add(name);
				}
			}
			
			// Set visible or selected.
			for (int i=0; i<numBnds; i++) {
				// Changes a list item's selection only where it differs from the boundary's
				// visibility.
				if (bnd[i].isVisible() != m_listVisible.isIndexSelected(i)) {
					if (bnd[i].isVisible()) m_listVisible.select(i);
					else m_listVisible.deselect(i);
				}
				if (bnd[i] == m_selectedBnd)
					m_listSelect.select(i);
			}

			return true;
		}
		return super.update(arg);
	}


	/**
	 * Callback of select list.
	 */
	public void itemStateChanged(ItemEvent e) {

		Object source= e.getSource();
		PsDebug.notify("entered");
		
		int index;
		if (source == m_listVisible) {
			// AWT List item events carry the item index as an Integer. The range check drops
			// events whose index no longer fits the list.
			index= ((Integer)e.getItem()).intValue();
			PsDebug.notify("selected index = "+index+" in listVisible");
			if (index < 0 || m_listVisible.getItemCount() <= index)
				return;
			PgBndPolygon bnd[]= m_elementSet.getBoundaries();
			switch(e.getStateChange()) {
			  case ItemEvent.SELECTED:
				 // Visibility is set only if it differs, but the boundary is updated in both
				 // cases.
				 if (!bnd[index].isVisible())
				 	bnd[index].setVisible(true);
				 break;
			  case ItemEvent.DESELECTED:
			  	 if (bnd[index].isVisible())
					bnd[index].setVisible(false);
			  	 break;
			}
			bnd[index].update(bnd[index]);
			
		}
		else if (source == m_listSelect) {
			index= ((Integer)e.getItem()).intValue();
			if (index < 0 || m_listSelect.getItemCount() <= index)
				return;
			PgBndPolygon bnd[]= m_elementSet.getBoundaries();
			// Activate and update selected boundary polygon.
			m_elementSet.selectBndPolygon(bnd[index]);
			m_elementSet.update(bnd[index]);
		} 
		
	}


	/**
	* Callback of buttons.
	*/
	public void actionPerformed(ActionEvent e) {
		
		PsDebug.notify("entered");
		if (m_elementSet == null) return;
		Object source= e.getSource();
		if (source == m_bSelect) {
			m_elementSet.update(this);
		}
		else if (source == m_bSelectAll) {
			m_elementSet.update(this);
		}
		else if (source == m_bDeleteAll) {
			// After removal the set is updated with itself as the argument, the same argument this
			// panel's update treats as a full refresh of the count and lists.
			m_elementSet.removeBoundaries();
			m_elementSet.update(m_elementSet);
		}
	}

}
