package jvx.volume;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Class inspecting smallCubes geometries.
 */

public class PgSmallCubes_CP extends PsPanel implements ItemListener {

	/** Associated smallCubes geometry to modify.*/
	protected PgSmallCubes m_smallCubes;
	
	/** Panel displaying the cube size control.*/
	protected PsPanel m_pSC;
	
	/** Reset button.*/
	protected Button m_bReset;
	
/** Default consturctor.
 */
public PgSmallCubes_CP()	{
	// Only the exact class runs init() here, so subclasses are not initialised from this
	// constructor.
	if (getClass() == PgSmallCubes_CP.class)
		init();
}

/** Initialization.
 */
public void init()	{
	// General initializations.
	super.init();
	setInsetSize(4);

	// Create panel for title
	PsPanel pHeader= new PsPanel(new GridLayout(1,1));
	pHeader.addTitle("Small Cubes");
	add(pHeader);
		
	m_pSC = new PsPanel();
	add(m_pSC);
}

/** Set associated Geometry.
 * @param smallCubes associated geometry.
 */
public void setParent(PsUpdateIf smallCubes)	{
	super.setParent(smallCubes);
	// The parent must be a PgSmallCubes; any other type throws ClassCastException.
	m_smallCubes = (PgSmallCubes) smallCubes;

	// Clearing first ensures that after a parent change only the new geometry's size control is
	// shown.
	m_pSC.removeAll();
	m_pSC.add(m_smallCubes.m_cubeSize.getInfoPanel());

	// Crucial: since parent has been changed, validate to report the changes.
	validate();
}

/** Handle updates from geometry or parent.
 * @param anObject triggering update event.
 */
public boolean update(Object anObject)	{
	PsDebug.notify("called");
	// if triggered by the geometry, nothing to do.
	if (anObject == m_smallCubes)
		return true;
	else
		return super.update(anObject);	
}
/** Handle item state changing events from checkboxes.
 * No actions up to now.
 * @param e triggering event.
 */
public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource();
	// Any event is accepted without action.
	if (source != null && m_smallCubes != null)
		return;
}
}
