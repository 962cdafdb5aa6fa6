package dev.geom;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the workshop PwNormal with one button for each weighting of the corner normals.
 */
public class PwNormal_IP extends PjWorkshop_IP {

	protected PwNormal	m_pwNormal;
	/** Buttons in the order of the methods of PwNormal called by actionPerformed. */
	protected Button[]	m_bMethod;

	public PwNormal_IP() {
		if (getClass() == PwNormal_IP.class)
			init();
	}

	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(true, 51000, "Calculate Normals"));
		String[] label = {
			PsConfig.getMessage(true, 51000, "Area Weighted"),
			PsConfig.getMessage(true, 51000, "Edge Cross Products"),
			PsConfig.getMessage(true, 51000, "Angle Weighted"),
			PsConfig.getMessage(true, 51000, "Unit Corner Normals"),
			PsConfig.getMessage(true, 51000, "Vertex Star"),
			PsConfig.getMessage(true, 51000, "Inverse Squared Length"),
		};
		Panel panel = new Panel(new GridLayout(label.length, 1, 3, 3));
		m_bMethod = new Button[label.length];
		for (int i=0; i<label.length; i++) {
			m_bMethod[i] = new Button(label[i]);
			m_bMethod[i].addActionListener(this);
			panel.add(m_bMethod[i]);
		}
		add(panel);
	}

	/**
	 * Set the workshop PwNormal as parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwNormal = (PwNormal)parent;
	}

	/**
	 * Recomputes the vertex normals with the method of the pressed button and updates the geometry.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (m_pwNormal == null || m_bMethod == null) {
			super.actionPerformed(event);
			return;
		}
		if (source == m_bMethod[0])			m_pwNormal.makeVertexNormals();
		else if (source == m_bMethod[1])	m_pwNormal.makeVertexNormals2();
		else if (source == m_bMethod[2])	m_pwNormal.makeVertexNormals3();
		else if (source == m_bMethod[3])	m_pwNormal.makeVertexNormals4();
		else if (source == m_bMethod[4])	m_pwNormal.makeVertexStarNormals();
		else if (source == m_bMethod[5])	m_pwNormal.makeVertexNormals2inv();
		else {
			super.actionPerformed(event);
			return;
		}
		m_pwNormal.getGeometry().update(m_pwNormal.getGeometry());
	}
}
