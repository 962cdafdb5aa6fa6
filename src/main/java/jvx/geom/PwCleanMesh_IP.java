/*
 * Builds the dialog of a mesh-cleaning workshop once a parent of that workshop type is assigned.
 * setParent stores the workshop and calls makeLayout, which reads the workshop's merge flag and
 * task controls; so the layout can only be built after a parent is set. The two source checkboxes
 * write the merge flag back, and the Clean button calls the workshop's start method.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwCleanMesh_IP extends PjWorkshop_IP implements ItemListener {

	protected PwCleanMesh m_pwMeshCleaner = null;

	private Button m_startButton;
	private Checkbox m_actualGeomBox;
	private Checkbox m_visibleGeomBox;

	/** Constructor */
	public PwCleanMesh_IP() {
		// Only the exact class calls init here, so a subclass can call it after its own
		// construction.
		if (getClass() == PwCleanMesh_IP.class) {
				init();
		}
	}

	/**
	 * Initialization routine.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Provide standard size of dialog.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400,430);
	}

	/**
	 * Receive parent reference.
	 * Overloads PsPanel.setParent().
	 */
	public void setParent(PsUpdateIf parent) {
		// A null parent or a parent of another type leaves the panel without a workshop, and then
		// update and actionPerformed do nothing.
		if(parent == null) return;
		if(!(parent instanceof PwCleanMesh)) {
			PsDebug.warning("Parent has to be of type PwCleanMesh");
			return;
		}
		super.setParent(parent);
		m_pwMeshCleaner = (PwCleanMesh)parent;
		makeLayout();
	}

	public void makeLayout() {
		// Everything is removed first, so a second setParent rebuilds the dialog rather than
		// adding its controls twice.
		removeAll();
		addTitle("Clean mesh");
		addSubTitle("Choose source geometries");
		CheckboxGroup g = new CheckboxGroup();
		// The radio pair starts in step with the workshop's current merge flag.
		boolean merge = m_pwMeshCleaner.m_mergeVisible.getState();
		Panel p = new Panel(new GridLayout(1,2));
		p.add(m_actualGeomBox = new Checkbox("Selected geometry",!merge,g));
		m_actualGeomBox.addItemListener(this);
		p.add(m_visibleGeomBox = new Checkbox("Visible geometries (merge)",merge,g));
		m_visibleGeomBox.addItemListener(this);
		add(p);
		addLine(1);
		addSubTitle("Perform the following tasks (in this order):");
		add(m_pwMeshCleaner.m_identifyVertices.assureInspector("Info","_IP"));
		add(m_pwMeshCleaner.m_triangulate.assureInspector("Info","_IP"));
		add(m_pwMeshCleaner.m_removeDegeneratedElements.assureInspector("Info","_IP"));
		add(m_pwMeshCleaner.m_removeDuplicateElements.assureInspector("Info","_IP"));
		add(m_pwMeshCleaner.m_removeUnusedVertices.assureInspector("Info","_IP"));
		add(m_pwMeshCleaner.m_makeManifold.assureInspector("Info","_IP"));
		add(m_pwMeshCleaner.m_splitToComponents.assureInspector("Info","_IP"));
		add(new Label("Remove components with less elements than:"));
		add(m_pwMeshCleaner.m_removeSmallComponents.assureInspector("Info","_IP"));
		p = new Panel();
		p.add(m_startButton = new Button("Clean"));
		m_startButton.addActionListener(this);
		add(p);
	}

	/**
	 * Update panel state.
	 */
	public boolean update(Object event) {
		// Without a parent the panel only reports a notice and still returns true.
		if(m_pwMeshCleaner == null)	{
			PsDebug.notify("missing parent");
			return true;
		}
		if(event == m_pwMeshCleaner) {
			return true;
		}
		else {
			return super.update(event);
		}
	}

	public void actionPerformed(ActionEvent event) {
		if(m_pwMeshCleaner == null) return;
		Object source = event.getSource();
		if(source == m_startButton) {
			m_pwMeshCleaner.start();
		}
		else
			super.actionPerformed(event);
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// Both boxes are in one CheckboxGroup, so the state of the visible-geometries box alone
		// decides the merge flag.
		if(source == m_actualGeomBox || source == m_visibleGeomBox) {
			m_pwMeshCleaner.m_mergeVisible.setState(m_visibleGeomBox.getState());
		}
	}
}
