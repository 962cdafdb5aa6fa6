/*
 * Builds the inspector panel for a material workshop, where the user can toggle display of tagged
 * vertices and cells, edit per-item colors and sizes, and clear all selections. The constructor
 * only creates the controls. Layout waits for setParent, which checks which geometry sets the
 * workshop holds and adds only the matching switches and inspectors. Checkbox item events and the
 * button's action event then write back to the workshop's sets and call their update.
 */
package jvx.material;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwMaterial_IP 
		extends PjWorkshop_IP
        implements ItemListener {

	/**
	 * Set in setParent, which is also the only place the switches and button are added to the
	 * panel, so their handlers never run while this is null.
	 */
	protected PwMaterial m_ws;

	/**
	 * All five switches are created, but setParent adds only the vertex switch and at most one
	 * cell switch, so the others never fire events.
	 */
	protected Checkbox 	m_cShowVertexSelections;
	protected Checkbox	m_cShowElementSelections;
	protected Checkbox	m_cShowPolygonSelections;
	protected Checkbox	m_cShowTetraSelections;
	protected Checkbox	m_cShowCubeSelections;
	protected Button	m_bRemoveSelections;
	
	/**
	* Constructor PwMaterial_IP
	*/
	public PwMaterial_IP() {
		setTitle(PsConfig.getMessage(true, 54000, "Individual Material"));
		setBackColor(Color.white);	
		
		m_cShowVertexSelections = new Checkbox("Vertex Selections", true);
		m_cShowVertexSelections.addItemListener(this);
		m_cShowElementSelections = new Checkbox("Element Selections",true);
		m_cShowElementSelections.addItemListener(this);
		m_cShowPolygonSelections = new Checkbox("Polygon Selections",true);
		m_cShowPolygonSelections.addItemListener(this);
		m_cShowTetraSelections = new Checkbox("Tetrahedron Selections",true);
		m_cShowTetraSelections.addItemListener(this);
		m_cShowCubeSelections = new Checkbox("Cube Selections",true);
		m_cShowCubeSelections.addItemListener(this);
		m_bRemoveSelections = new Button("Remove all Selections");
		m_bRemoveSelections.addActionListener(this);
		// init runs here only when the runtime class is exactly PwMaterial_IP, so a subclass
		// constructor does not get it from this constructor.
		if (getClass() == PwMaterial_IP.class)
			init();
	}	
	
	public void init() {
		super.init();
	}

	/**
	 * Set the associated workshop.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast needs the parent to be a PwMaterial, or a ClassCastException is thrown.
		// m_pointSet is read unconditionally below, so it must be non-null.
		m_ws = (PwMaterial) parent;

		PsPanel pHeader;
		Label lTitle;
		
		// Hide components.
		Panel pShow = new Panel(new BorderLayout());
		pHeader= new PsPanel(new BorderLayout());
		lTitle = pHeader.getTitle("Show", PsConfig.getFont(3));
		pHeader.add(lTitle, BorderLayout.NORTH);
		pShow.add(pHeader, BorderLayout.WEST);
		Panel pSwitches = new Panel(new GridLayout(1,2));
		 // Each switch is first synced to its set's current tagged-display state, so it does not
		 // show the constructor's default of true.
		 m_cShowVertexSelections.setState(m_ws.m_pointSet.isShowingTaggedVertices());
		 pSwitches.add(m_cShowVertexSelections);
		// The else-if chain picks only the first non-null of the element, polygon, tetra and cube
		// sets. For example, a workshop holding both an element set and a polygon set gets only
		// the element switch.
		if (m_ws.m_elementSet != null) {
			m_cShowElementSelections.setState(m_ws.m_elementSet.isShowingTaggedElements());
			pSwitches.add(m_cShowElementSelections);
		}
		else if (m_ws.m_polygonSet != null) {
			m_cShowPolygonSelections.setState(m_ws.m_polygonSet.isShowingTaggedPolygons());
			pSwitches.add(m_cShowPolygonSelections);
		}
		else if (m_ws.m_tetraSet != null) {
			m_cShowTetraSelections.setState(m_ws.m_tetraSet.isShowingTaggedTetras());
			pSwitches.add(m_cShowTetraSelections);
		}
		else if (m_ws.m_cubeSet != null) {
			m_cShowCubeSelections.setState(m_ws.m_cubeSet.isShowingTaggedCubes());
			pSwitches.add(m_cShowCubeSelections);
		}
		pShow.add(pSwitches, BorderLayout.CENTER);
		
		add(pShow);
		addLine(1);
		
		PsPanel pHeader2 = new PsPanel(new GridLayout(1,2));
		pHeader2.addSubTitle("Individual Color");
		add(pHeader2);

		// Color inspectors follow the same first-match order as the switches, and element sets get
		// both a front and a back color inspector.
		add(m_ws.m_gVertexColor.newInspector("_IP"));
		if (m_ws.m_elementSet != null) {
			add(m_ws.m_gElementColor.newInspector("_IP"));
			add(m_ws.m_gElementBackColor.newInspector("_IP"));
		}
		else if (m_ws.m_polygonSet != null) {
			add(m_ws.m_gPolygonColor.newInspector("_IP"));
		}
		else if (m_ws.m_tetraSet != null) {
			add(m_ws.m_gTetrahedronColor.newInspector("_IP"));
		}
		else if (m_ws.m_cubeSet != null) {
			add(m_ws.m_gCubeColor.newInspector("_IP"));
		}
		addLine(1);
		
		PsPanel m_pGlobalSizes = new PsPanel();
		m_pGlobalSizes.addSubTitle("Individual Size");
		add(m_pGlobalSizes);
		add(m_ws.m_gVertexSize.newInspector("_IP"));
		// This test stands alone rather than in the chain, so the polygon size inspector appears
		// whenever a polygon set exists, even alongside an element set.
		if (m_ws.m_polygonSet != null) {
			add(m_ws.m_gPolygonSize.newInspector("_IP"));
		} 
		addLine(1);
		Panel rbPanel = new Panel(new FlowLayout());
		rbPanel.add(m_bRemoveSelections);
		add(rbPanel);
		
		// The components are added after the panel already exists, so validate is needed to lay
		// them out.
		validate();
	}
 
	/**
	 * Prepare the notice.
	 */
	public String getNotice() {
		String note = PsConfig.getMessage(true, 54000, "Set individual material properties.");		
		return note;
	}

	/**
	* Process item state events from user interface.
	* @param e ItemEvent the item event
	*/
	public void itemStateChanged(ItemEvent e) {
		Object event = e.getSource();
		// Each branch copies the checkbox state into the matching set, then calls update on that
		// set with the set itself as argument. A switch is added only when its set is non-null, so
		// the set dereferenced here is never null.
		if (event == m_cShowVertexSelections) {
			m_ws.m_pointSet.showTaggedVertices(m_cShowVertexSelections.getState());
			m_ws.m_pointSet.update(m_ws.m_pointSet);
		}
		else if (event == m_cShowElementSelections) {
			m_ws.m_elementSet.showTaggedElements(m_cShowElementSelections.getState());
			m_ws.m_elementSet.update(m_ws.m_elementSet);
		}
		else if (event == m_cShowPolygonSelections) {
			m_ws.m_polygonSet.showTaggedPolygons(m_cShowPolygonSelections.getState());
			m_ws.m_polygonSet.update(m_ws.m_polygonSet);
		}
		else if (event == m_cShowTetraSelections) {
			m_ws.m_tetraSet.showTaggedTetras(m_cShowTetraSelections.getState());
			m_ws.m_tetraSet.update(m_ws.m_tetraSet);
		}
		else if (event == m_cShowCubeSelections) {
			m_ws.m_cubeSet.showTaggedCubes(m_cShowCubeSelections.getState());
			m_ws.m_cubeSet.update(m_ws.m_cubeSet);
		}
	}
	
 	/**
 	 * Process action events coming from user interface.
 	 * @param ae ActionEvent the action event.
 	 */
 	public void actionPerformed(ActionEvent ae) {
 		Object event = ae.getSource();
		// Only the point set is updated after removal, whichever cell sets exist; any other source
		// goes to the base class handler.
		if (event == m_bRemoveSelections) {
			m_ws.removeAllSelections();
			m_ws.m_pointSet.update(m_ws.m_pointSet);
		}
		else {
			super.actionPerformed(ae);
		}
	}

}
