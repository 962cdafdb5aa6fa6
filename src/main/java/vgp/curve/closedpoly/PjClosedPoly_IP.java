/*
 * Builds the info panel of the closed polygon project: a notice, a row of three exclusive mode
 * checkboxes and the inspector of the project's step count. Once setParent has linked the project,
 * choosing a checkbox passes the matching mode constant to PjClosedPoly.setMode.
 */
package vgp.curve.closedpoly;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * Info panel of PjClosedPoly: number of vertices and the mode of reaction on dragged vertices.
 */
public class PjClosedPoly_IP extends PjProject_IP implements ItemListener {
	/** Associated project of this info panel. */
	protected PjClosedPoly m_pjClosedPoly;
	protected Checkbox m_cMirror, m_cLocal, m_cGlobal;

	public PjClosedPoly_IP() {
		// Subclasses call init themselves, so it runs once, with their fields ready.
		if (getClass() == PjClosedPoly_IP.class)
			init();
	}

	public void init() {
		super.init();
		addTitle("");
		addNotice(getNotice());
		Panel pMode = new Panel(new GridLayout(1, 3));
		// One shared group makes the boxes exclusive; Global starts selected without calling
		// setMode.
		CheckboxGroup group = new CheckboxGroup();
		m_cMirror = new Checkbox("Mirror", group, false);
		m_cLocal = new Checkbox("Local", group, false);
		m_cGlobal = new Checkbox("Global", group, true);
		m_cMirror.addItemListener(this);
		m_cLocal.addItemListener(this);
		m_cGlobal.addItemListener(this);
		pMode.add(m_cMirror);
		pMode.add(m_cLocal);
		pMode.add(m_cGlobal);
		add(pMode);
	}

	public String getNotice() {
		return "Drag a vertex of the polygon, the other vertices follow such that all edges keep their length. "
			+"Mirror reflects the picked vertex at the line through its neighbours, Local moves its neighbours, "
			+"Global moves all vertices.";
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		setTitle(parent.getName());
		m_pjClosedPoly = (PjClosedPoly)parent;
		// Added after the mode row, so the steps inspector appears below it; validate lays it out.
		add(m_pjClosedPoly.m_steps.assureInspector("Info", "_IP"));
		validate();
	}

	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// Sources other than the three boxes are ignored.
		if (source == m_cMirror)
			m_pjClosedPoly.setMode(PjClosedPoly.MODE_MIRROR);
		else if (source == m_cLocal)
			m_pjClosedPoly.setMode(PjClosedPoly.MODE_LOCAL);
		else if (source == m_cGlobal)
			m_pjClosedPoly.setMode(PjClosedPoly.MODE_GLOBAL);
	}
}
