package sysaRix.apps;

import sysaRix.PwParameterizer3DIf_IP;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

//---------------------------------------------------------------------------
// Class PwParameterizer3D_IP
//---------------------------------------------------------------------------

/**
 * An interactor of a project.
 */
public class PwParameterizer3D_IP extends PwParameterizer3DIf_IP {

	protected PwParameterizer3D		m_pwParameterizer;

	private static final String[] TAB_NAMES = new String[] {
		"Frame Field",
		"Parameterization"
	};

	// module ids shown on each tab
	private static final int[][] TAB_MODULES = new int[][] {
		{ 0, 1, 2, 3},
		{ 4, 5, 6, 7, 8},
	};

//---------------------------------------------------------------------------
/**
 * Constructor.
 */ 
public PwParameterizer3D_IP() {
	// Only the exact class initializes here; subclasses call init themselves.
	if ( getClass() == PwParameterizer3D_IP.class)
		init();
}

//---------------------------------------------------------------------------
/**
 * Set parent workshop of this active interactor.
 * @param parent parent must be assignable to PwParameterizer3D type.
 */        
public void setParent( PsUpdateIf parent) {
	if ( parent == null)
		return;
	if ( !(parent instanceof PwParameterizer3D)) {
		PsDebug.warning("Parent has to be of type PwParameterizer3D");
		return;
	}
	// The field is assigned before super.setParent, so it is already set during anything the
	// superclass does there.
	m_pwParameterizer = (PwParameterizer3D) parent;
	super.setParent( parent);
}

protected String[] getTabNames() {
	return TAB_NAMES;
}

protected int[][] getTabModules() {
	return TAB_MODULES;
}

} // End of class PwParameterizer3D_IP
