/*
 * Builds an AWT inspector panel for a PgVectorField: its name, whether vectors sit on vertices or
 * elements, a table of the vectors, and display options. init creates the widgets. setParent then
 * binds the field and rebuilds m_pSizes with inspectors of its global color, length and size.
 * update(field) copies the field's state into the widgets, while edits from the table, checkboxes
 * and name field call the field's setters and then its update method.
 */
package jv.geom;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdArray_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Dialog Inspector for Vectorfield.
  */

public class PgVectorField_IP extends PsPanel implements ActionListener, ItemListener {

/** container for the data shown */
protected PgVectorField m_vectorField;
/** Name. */
protected TextField m_tName;
/** CheckboxGroup for type mode. */
protected CheckboxGroup m_gTypeMode;
/** Component for type mode: Element based Polygons. */
protected Checkbox m_cElementBased;
/** Component for type mode: Vertex based Polygons. */
protected Checkbox m_cVertexBased;
/** field for Vectors*/
protected PdArray_IP m_vertexPanel;

/**
 * Row and column counts passed to the vector table's constructor.
 */
protected int m_visibleVectors = 5;
protected int m_visibleDim = 3;
/** Checkbox for enabling individual color for vertices, edges, polygons. */
protected Checkbox m_cIndiv;
/**
 * Disabled at first; update enables it only while individual material is shown.
 */
protected Checkbox m_cArrows;
protected PsPanel m_pSizes;


public PgVectorField_IP() {
	// init runs here only for this exact class, so a subclass constructor has to call it itself.
	if (getClass() == PgVectorField_IP.class) init();
}

public void init () {
	super.init();
	addTitle(PsConfig.getMessage(24035));
	Panel pName = new Panel(new GridLayout(1,2));
		Label lName = new Label(PsConfig.getMessage(24052));
		pName.add(lName);
		m_tName = new TextField("", 7);
		m_tName.addActionListener(this);
		pName.add(m_tName);
	add(pName);

	Panel pType = new Panel(new GridLayout(1,2));
	add(pType);
		pType.add(new Label(PsConfig.getMessage(24106)));
		Panel pTypeMode = new Panel(new GridLayout(1,2));
			m_gTypeMode = new CheckboxGroup();
			m_cVertexBased = new Checkbox(PsConfig.getMessage(24036), m_gTypeMode, true);
				m_cVertexBased.addItemListener(this);
			pTypeMode.add(m_cVertexBased);
			m_cElementBased = new Checkbox(PsConfig.getMessage(24032), m_gTypeMode, false);
				m_cElementBased.addItemListener(this);
			pTypeMode.add(m_cElementBased);
			// Vertex based is the default until update reads the field's mode.
			m_gTypeMode.setSelectedCheckbox(m_cVertexBased);
		pType.add(pTypeMode);

	m_vertexPanel=new PdArray_IP(m_visibleVectors,m_visibleDim);
	m_vertexPanel.setParent(this);
	m_vertexPanel.update(this);
	//add component
	add(m_vertexPanel);

addLine(1);

		PsPanel pGlobalSizes = new PsPanel();
			PsPanel pHeader = new PsPanel(new GridLayout(1,2));
				pHeader.addSubTitle(PsConfig.getMessage(24324));
				Panel pColorMode = new Panel(new GridLayout(1,2));
					m_cIndiv = new Checkbox(PsConfig.getMessage(true,24000,"Enable"));
					m_cIndiv.addItemListener(this);
				pColorMode.add(m_cIndiv);
					m_cArrows = new Checkbox(PsConfig.getMessage(true,24000,"Arrows"));
					m_cArrows.addItemListener(this);
					m_cArrows.setEnabled(false);
				pColorMode.add(m_cArrows);
			pHeader.add(pColorMode);
		pGlobalSizes.add(pHeader);
			m_pSizes = new PsPanel();
		pGlobalSizes.add(m_pSizes);
	add(pGlobalSizes);
}
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_vectorField = (PgVectorField)parent;
	// Clearing first means a second setParent replaces the three inspectors rather than adding
	// more.
	m_pSizes.removeAll();
	m_pSizes.add(m_vectorField.m_globalVectorColor.newInspector("_IP"));
	m_pSizes.add(m_vectorField.m_globalVectorLength.newInspector("_IP"));
	m_pSizes.add(m_vectorField.m_globalVectorSize.newInspector("_IP"));
	m_pSizes.validate();
}
public boolean update(Object anObject) {
PsDebug.notify("called");

	// With no field bound, nothing is synced but true is still returned.
	if(m_vectorField == null){
		PsDebug.warning("missing pointSet");
		return true;
	}

	if (anObject==m_vectorField){
		PsPanel.setText(m_tName, m_vectorField.getName());
		Checkbox selected, deselected;
		// Only a basedOn value of 1 shows Element based, and any other value shows Vertex based;
		// itemStateChanged writes 0 or 1.
		if (m_vectorField.getBasedOn() == 1) {
			selected = m_cElementBased;
			deselected = m_cVertexBased;
		}
		else {
			selected = m_cVertexBased;  
			deselected = m_cElementBased;
		}
		// This runs only when the shown mode differs from the field's mode. Afterwards, both
		// checkboxes stay enabled.
		if (m_gTypeMode.getSelectedCheckbox() != selected) {
			m_gTypeMode.setSelectedCheckbox(selected);
			selected.setEnabled(true);
			deselected.setEnabled(true);
		}

		// When the field has no vectors, the table keeps whatever it showed before.
		if (m_vectorField.getVectors()!=null) {
	    	// The table takes the vectors together with their count and dimension, and uses the
	    	// column header from PgPointSet_IP.
	    	m_vertexPanel.setVector(m_vectorField.getVectors(),
		  							PgPointSet_IP.m_header,
		  							m_vectorField.getNumVectors(),
		  							m_vectorField.getDimOfVertices());
		}
		// Set check box states
		boolean state = m_vectorField.isShowingIndividualMaterial();
		PsPanel.setState(m_cIndiv, state);
		m_cArrows.setState(m_vectorField.isShowingVectorArrows());
		// Arrows can be toggled only while individual material is on.
		m_cArrows.setEnabled(state);
		return true;
	} else if(anObject==m_vertexPanel){
 		// Edits in the vector table are reported to the field with this panel as the argument.
 		m_vectorField.update(this);
		return true;
	} 
	return super.update(anObject);
}

public void itemStateChanged(ItemEvent event){
	Object source=event.getSource();
	PsDebug.notify("entered");
	if(source==m_cVertexBased) {
		m_vectorField.setBasedOn(0);
	}
	else if(source==m_cElementBased){
		m_vectorField.setBasedOn(1);
	} else if (source==m_cIndiv) {
		boolean state = m_cIndiv.getState();
		m_vectorField.showIndividualMaterial(state);
	} else if (source==m_cArrows) {
		boolean state = m_cArrows.getState();
		m_vectorField.showVectorArrows(state);
	} else {
		// Other sources return early, so no update is sent.
		return;
	}
	// Update.
	m_vectorField.update(m_vectorField);
}

public void actionPerformed(ActionEvent event){
	PsDebug.notify("entered");
	Object source=event.getSource();
	if(source == m_tName){
		// The name is taken untrimmed, and the update passes this panel rather than the field.
		m_vectorField.setName(m_tName.getText());
		m_vectorField.update(this);
	}
}
}
