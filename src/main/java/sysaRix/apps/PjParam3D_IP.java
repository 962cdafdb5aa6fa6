package sysaRix.apps;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjParam3D_IP extends PjProject_IP {
/** Project property panel */
protected PjParam3D m_pjParam3D;
//--------------------------------------------------------
/**
 * Constructor creating an property frame
 */
//--------------------------------------------------------
public PjParam3D_IP() {
	// Only the exact class initializes here; subclasses call init themselves.
	if ( getClass() == PjParam3D_IP.class)
		init();
}
//--------------------------------------------------------
/**
 * Initialize the panel.
 */
//--------------------------------------------------------
public void init() {
	super.init();
}
//--------------------------------------------------------
/**
 * Set parent project of this active interactor.
 * @param parent parent must be assignable to PjParam3D type.
 */
//--------------------------------------------------------
public void setParent( PsUpdateIf parent) {
	if ( parent == null)
		return;
	// A parent of the wrong type is ignored with a warning, and any earlier parent stays in place.
	if ( !(parent instanceof PjParam3D)) {
		PsDebug.warning("Parent has to be of type PjParam3D");
		return;
	}
	super.setParent( parent);
	// Must be set before makeLayout, which reads the importer and module from this project.
	m_pjParam3D = (PjParam3D)parent;

	// produce the layout
	makeLayout();
}
//--------------------------------------------------------
/**
 * Make a layout consisting of the Importer's Info panel above
 * the inspector of the module.
 */
//--------------------------------------------------------
public void makeLayout() {
	// Clearing first keeps repeated setParent calls from adding the panels twice.
	this.removeAll();
	this.add( m_pjParam3D.m_import.getInfoPanel());
	this.addTitle( "Parameterizer3D workshop");
	PsPanel infoPanel = m_pjParam3D.m_pwParameterizer.assureInspector("Info", "_IP");
	// With no inspector, only the importer panel and the title are shown.
	if ( infoPanel != null)
		this.add( infoPanel);
}
}
