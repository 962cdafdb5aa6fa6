package tordaTia;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjRobustDenoising_IP extends PjProject_IP {
/**
 * Reference on PjRobustDenoising.
 */
protected PjRobustDenoising m_pjRobustDenoising;

/**
 * Constructor, calls init only for this exact class.
 */
public PjRobustDenoising_IP()
{
	// Subclasses call init themselves after their own construction.
	if( getClass() == PjRobustDenoising_IP.class) init();
}

/**
 * Initialize inspector panel.
 */
public void init(){
	super.init();
}

/**
 * Set parent project for IP and draw layout.
 * @param parent parent project for IP.
 */
public void setParent( PsUpdateIf parent){if( parent == null ) return;
	// A parent of another type is ignored, so the panel gets no parent and no layout.
	if( !(parent instanceof PjRobustDenoising)) {
		PsDebug.warning("Parent has to be of type PjShootPoints");
		return;
	}
	super.setParent( parent);
	m_pjRobustDenoising= (PjRobustDenoising)parent;
	// makeLayout reads the project's import model and workshop, so the reference must be set
	// first.
	makeLayout();
}
/**
 * Set up layout of inspector panel.
 */
public void makeLayout(){
	// Clearing first keeps repeated setParent calls from adding the same panels twice.
	removeAll();
	
	add(m_pjRobustDenoising.m_import.getInfoPanel());
	
	addTitle("RoFi Denoising");
	
	PsPanel infoPanel= m_pjRobustDenoising.m_pwRobustDenoising.assureInspector("Info","_IP");
	// No inspector panel may exist for this suffix.
	if( infoPanel != null) {
		add( infoPanel);
	}
	
	
	
	}
	
}
