package vgp.curve.curvaturePlot;

import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Info panel of the PjCurvaturePlot project with the sliders of refinements and scale.
 */
public class PjCurvaturePlot_IP extends PjProject_IP {
	protected PjCurvaturePlot m_pjCurvaturePlot;

public PjCurvaturePlot_IP() {
	if (getClass() == PjCurvaturePlot_IP.class)
		init();
}

public void init() {
	super.init();
	addTitle("");
	addNotice(getNotice());
}

/**
 * Description of project.
 */
public String getNotice() {
	return "The curvature plot draws at each vertex of the curve a tooth normal to the curve whose"+
		" length is proportional to the curvature. Drag the vertices of the control polygon"+
		" to change the curve.";
}

/**
 * Set parent project and add the inspectors of its sliders.
 * @param parent parent object must be of type PjCurvaturePlot.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	setTitle(parent.getName());
	m_pjCurvaturePlot = (PjCurvaturePlot)parent;
	add(m_pjCurvaturePlot.m_refine.assureInspector("Info", "_IP"));
	add(m_pjCurvaturePlot.m_scale.assureInspector("Info", "_IP"));
}
}
