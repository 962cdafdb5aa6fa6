/*
 * Info panel for a PjPolygonFrameFlow project: after a parent of that type is set, it rebuilds
 * itself to show the project's import info panel, a title, and the workshop's info inspector when
 * one exists.
 */
package zalneZo;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Project PjPolygonFrameFlow_IP.
 */

public class PjPolygonFrameFlow_IP extends PjProject_IP {

	protected PjPolygonFrameFlow m_pjPolygonFrameFlow;

	public PjPolygonFrameFlow_IP() {
		if (this.getClass()==PjPolygonFrameFlow_IP.class) this.init();
	}

	public void init() {
		super.init();
	}

	public void setParent(PsUpdateIf parent) {
		if (parent == null) return;
		// Any other parent type only gets a warning; the field stays unset and no layout is built.
		if (!(parent instanceof PjPolygonFrameFlow)) {
			PsDebug.warning("Parent has to be of type PjPolygonFrameFlow");
			return;
		}
		super.setParent(parent);
		m_pjPolygonFrameFlow = (PjPolygonFrameFlow)parent;
		makeLayout();
	}

    public void makeLayout() {
        this.removeAll();
        this.add(m_pjPolygonFrameFlow.m_import.getInfoPanel());
	this.addTitle("PolygonFrameFlow workshop");
	PsPanel infoPanel = 
	    m_pjPolygonFrameFlow.
	    m_pwPolygonFrameFlow.assureInspector("Info", "_IP");
	if (infoPanel != null) {
	    this.add(infoPanel);
	}
    }
}
