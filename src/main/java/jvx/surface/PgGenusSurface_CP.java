/*
 * Builds the control panel for a PgGenusSurface: a notice, a pair of radio boxes choosing how
 * holes are ordered (in a row or on a circle), a genus slider, a set of size sliders that depends
 * on the ordering, and a fit-surface checkbox. The constructor builds only the notice and the
 * radio boxes. setParent binds the geometry and adds the rest, so it must run before update or
 * itemStateChanged, since both read m_geom, m_pSlider and m_cFitSurface. Box events write into the
 * geometry, rebuild the slider panel and ask the geometry to update, while update copies the
 * geometry's state back into the boxes.
 */
package jvx.surface;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsSlotLayout;

/*
 * Control panel of PgGenusSurface
 *
 * Purpose: user interface to change parameters
 *			of a genus surface
 */

public class PgGenusSurface_CP extends PsPanel
								 implements ItemListener {

	/**
	 * Geometry being edited, set in setParent by casting the parent.
	 */
	protected PgGenusSurface 	m_geom;

	/**
	 * Holds the sliders for the current ordering and is emptied and refilled whenever the ordering
	 * changes.
	 */
	protected	PsPanel			m_pSlider;

	/**
	 * Shares a CheckboxGroup with m_cCircle, so checking one unchecks the other.
	 */
	protected	Checkbox		m_cRow;
	protected	Checkbox		m_cCircle;

	/**
	 * Created in setParent rather than in the constructor.
	 */
	protected	Checkbox		m_cFitSurface;

public PgGenusSurface_CP() {
	super();

	setInsetSize(4);
	setBorderType(1);

	addTitle(PsConfig.getMessage(58083));

	PsPanel pNotice = new PsPanel();
	pNotice.setInsetSize(5);
	String text;
	text = PsConfig.getMessage(54402);
	pNotice.add(new PsMultiLineLabel(text));
	add(pNotice);

	// ---- ordering of holes ----------------------------
	addSubTitle(PsConfig.getMessage(54403));

	Panel		pCheckBox = new Panel(new PsSlotLayout(2));
	CheckboxGroup chbg = new CheckboxGroup();
	// The row ordering starts checked.
	m_cRow		= new Checkbox(PsConfig.getMessage(54343),    chbg, true);
	m_cCircle	= new Checkbox(PsConfig.getMessage(54344), chbg, false);
	m_cRow		.addItemListener(this);
	m_cCircle	.addItemListener(this);

	pCheckBox.add("1",m_cRow);
	pCheckBox.add("1", m_cCircle);

	PsPanel	pPsPanel = new PsPanel();
	pPsPanel.setInsetSize(5);
	pPsPanel.add(pCheckBox);

	add(pPsPanel);


	// Subclasses call init() themselves.
	if ( getClass() == PgGenusSurface_CP.class)   init();
}


// ==========================================================

public void init() {
	super.init();

}

public boolean update(Object event)	{
	// Only events from the bound geometry resync the boxes, and every event is then passed on to
	// the superclass.
	if (event == m_geom) {
		// Checking one box in the group clears the other, so only the box that is not yet checked
		// needs setting.
		if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_IN_A_ROW && ! m_cRow.getState()) 
			m_cRow.setState(true);
		else if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE && ! m_cCircle.getState()) 
			m_cCircle.setState(true);
		PsPanel.setState(m_cFitSurface, m_geom.m_bfitSurface);

	} 
	return super.update(event);
}

public void setParent(PsUpdateIf parent) {
	super.setParent(parent);

	m_geom = (PgGenusSurface) parent;

	// The braces scope the genus slider's panel.
	addSubTitle(PsConfig.getMessage(54404)); {
		Panel pSlider = new Panel(new GridLayout(1,1));
		pSlider.add(m_geom.m_genus.newInspector("_IP"));
		add(pSlider);
	}

	addSubTitle(PsConfig.getMessage(54405));

	m_pSlider = new PsPanel();
	// The row ordering shows five size sliders and the circle ordering shows the z size and three
	// radii, while any other type leaves the panel empty.
	if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_IN_A_ROW) {
		m_cRow.setState(true);

		m_pSlider.removeAll();
		m_pSlider.add(m_geom.m_xSize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_ySize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_holeBySize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_ySizeOfHole.newInspector("_IP"));
	
	
	} else
	if (m_geom.m_type == PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE) {
		m_cCircle.setState(true);

		m_pSlider.removeAll();
		m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_radius.newInspector("_IP"));
		m_pSlider.add(m_geom.m_radius1.newInspector("_IP"));
		m_pSlider.add(m_geom.m_radius2.newInspector("_IP"));
	}
	
	add(m_pSlider);

	PsPanel	pPsPanel = new PsPanel();
	pPsPanel.setInsetSize(5);
	m_cFitSurface = new Checkbox(PsConfig.getMessage(54406));
	m_cFitSurface.addItemListener(this);
	PsPanel.setState(m_cFitSurface, m_geom.m_bfitSurface);
	pPsPanel.add(m_cFitSurface);
	
	add(pPsPanel);

}

// ==============================================================

public void itemStateChanged(ItemEvent event) {
	Object source = event.getSource();

	if (source == m_cRow) {
		// The row ordering allows a genus from 1 and keeps the current maximum.
		m_geom.m_genus.setBounds(1, m_geom.m_genus.getMax());
		m_geom.m_genus.updatePanels(m_geom.m_genus);
		// Rescales the x size with the genus. For example, m_oldQuot 2 and genus 3 give an x size
		// of 6.
		m_geom.m_xSize.setValue(m_geom.m_oldQuot *m_geom.m_genus.getValue());
		m_geom.m_xSize.updatePanels(m_geom.m_xSize);
		m_geom.setOrderingOfHoles(PgGenusSurface.TYPE_HOLES_IN_A_ROW);
		m_pSlider.removeAll();
		m_pSlider.add(m_geom.m_xSize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_ySize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_holeBySize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_ySizeOfHole.newInspector("_IP"));
	
		// Lays the panel out again after its slider children were swapped.
		validate();
		m_geom.update(m_geom);

		if (m_geom.m_bfitSurface)	m_geom.fitSurface();

	} else
	if (source == m_cCircle) {
		// The circle ordering raises the lower genus bound to 3.
		m_geom.m_genus.setBounds(3, m_geom.m_genus.getMax());
		m_geom.m_genus.updatePanels(m_geom.m_genus);
		m_geom.setOrderingOfHoles(PgGenusSurface.TYPE_HOLES_ON_A_CIRCLE);
		m_pSlider.removeAll();
		m_pSlider.add(m_geom.m_zSize.newInspector("_IP"));
		m_pSlider.add(m_geom.m_radius.newInspector("_IP"));
		m_pSlider.add(m_geom.m_radius1.newInspector("_IP"));
		m_pSlider.add(m_geom.m_radius2.newInspector("_IP"));
	
		validate();
		m_geom.update(m_geom);
		
		if (m_geom.m_bfitSurface)	m_geom.fitSurface();

	} else
	if (source == m_cFitSurface) {
		// Copies the checkbox into the geometry's flag before the update, so the update sees the
		// new setting.
		m_geom.m_bfitSurface = m_cFitSurface.getState();
		m_geom.update(m_geom);
		// The fit runs only when the box was just checked.
		if (m_geom.m_bfitSurface)	m_geom.fitSurface();

	}
}
}
