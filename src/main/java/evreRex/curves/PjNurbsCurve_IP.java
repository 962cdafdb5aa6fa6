/*
 * Info panel of a NURBS curve project. setParent accepts only a PjNurbsCurve parent and stores it,
 * then makeLayout rebuilds the panel as a title plus the curve's "_CP" config inspector when one
 * is returned.
 */
package evreRex.curves;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Info panel of the NURBS curve project.
 */
public class PjNurbsCurve_IP extends PjProject_IP {

	private static final long serialVersionUID = -8387916505388076329L;
	protected PjNurbsCurve m_pjNurbs;
	
	public PjNurbsCurve_IP() {
		if (getClass()==PjNurbsCurve_IP.class)
			init();
	}

	public void init(){
		super.init();
		
	}
	
	public void setParent(PsUpdateIf parent) {
		if (parent == null) return;
		if (!(parent instanceof PjNurbsCurve)) {
			PsDebug.warning("Parent has to be of type PjNurbs.");
			return;
		}
		super.setParent(parent);
		m_pjNurbs = (PjNurbsCurve)parent;
		makeLayout();
	}
	
	public void makeLayout(){
		// Clearing first keeps repeated setParent calls from stacking duplicate titles and config
		// panels.
		removeAll();
		addTitle("Nurbs Project");
        PsPanel configPanel = (PsPanel)m_pjNurbs.m_pCurve.assureInspector("Config", "_CP");
        if (configPanel != null)
        	add(configPanel);
	}
}
