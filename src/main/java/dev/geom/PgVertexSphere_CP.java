package dev.geom;

import java.awt.Button;
import java.awt.GridLayout;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** 
 * Control panel for vertex spheres. 
 */

public class PgVertexSphere_CP extends PsPanel {

	protected PgVertexSphere m_vertexSphere;

	// Control buttons 
	protected Button m_bReset;

	/**
	 * Constructor creates new instance.
	 */
	public PgVertexSphere_CP() {
		// Subclasses call init themselves.
		if (getClass() == PgVertexSphere_CP.class)
			init();
	}


	/**
	 * Initialization of control panel.
	 */
	public void init() {
		super.init();

		// Header (title) of control panel.
		setInsetSize(4);
		PsPanel pHeader = new PsPanel(new GridLayout(1,2));
		pHeader.addTitle(PsConfig.getMessage(54005));
		add(pHeader);
	}


	/**
	 * Set the parent geometry of this control panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);

		// Set reference.
		m_vertexSphere = (PgVertexSphere)parent;

		// Also removes the title header added in init. Repeated calls therefore never stack
		// duplicate panels.
		this.removeAll();

		// Add radius and resolution.
		add(m_vertexSphere.m_radius.getInfoPanel());
		add(m_vertexSphere.m_numULines.getInfoPanel());
		add(m_vertexSphere.m_numVLines.getInfoPanel());
	}



	public boolean update(Object anObject) {
		return super.update(anObject);
	}


}
