/*
 * Builds the dialog panel for a workshop that measures a one-sided Hausdorff distance from a pivot
 * geometry to a reference geometry. setParent must run before the panel is used. It binds the
 * parent workshop, embeds the workshop's cube-size and sample-step controls, and fills both lists
 * with the geometries found in the parent geometry's displays. The cube-size radio buttons pass a
 * size to the workshop. The compute button reads the selected pair and visualization mode, calls
 * the matching workshop method, and writes the maximum and average distances into the result
 * label.
 */
package dev.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.velroLin.PsList;
import jv.velroLin.PsMultiLineLabel;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop_IP;

public class PwHausdorffDistance_IP extends PjWorkshop_IP implements ActionListener, ItemListener {


	protected PwHausdorffDistance m_pjElementSetDistance;

	protected Vector			m_geomList;
	protected List				m_listActive;
	protected List				m_listPassive;
	protected Button			m_bCompDistance;
	protected Button			m_bSplitToComponents;
	protected CheckboxGroup		m_chgCubeSize;
	protected Checkbox			m_chAutoCubeSize;
	protected Checkbox			m_chManualCubeSize;
	protected CheckboxGroup		m_distVis;
	protected Checkbox			m_distOnly;
	protected Checkbox			m_autoDist;
	protected Checkbox			m_scaFieldDist;
	protected PsMultiLineLabel	m_lResult;
	protected Panel				m_pCubeSize;
	protected Panel				m_pSampleSteps;
	
	public PwHausdorffDistance_IP() {
		setTitle(PsConfig.getMessage(true, 54000, "Compute Hausdorff distance"));
		// The class check stops this constructor from calling init for subclass instances, which
		// are left to call it themselves so the panel is built only once.
		if(this.getClass() == PwHausdorffDistance_IP.class) {
			init();
		}
	}
	
	public void init () {
		super.init();
		
		addSubTitle("Comparison surfaces");
		add(new PsMultiLineLabel(
			"Select the element sets from which (left) to which (right) the non-symmetrical Hausdorff distance is requested:"
			));
		
		// Geometry
		Panel pGeometries = new Panel();
		pGeometries.setLayout(new GridLayout(1,2));
		
		// The left list supplies the pivot (passGeom) and the right list the reference (refGeom)
		// in actionPerformed.
		Panel Passive = new Panel(new BorderLayout());
		Label PassiveLabel= new Label("Pivot Surface");
		Passive.add(PassiveLabel, BorderLayout.NORTH);
		m_listPassive = new PsList(5, true);
		// Single selection lets the compute loop find at most one selected index in each list.
		m_listPassive.setMultipleMode(false);
		Passive.add(m_listPassive, BorderLayout.CENTER);
		pGeometries.add(Passive);

		Panel Active = new Panel(new BorderLayout());
		Label ActiveLabel= new Label("Reference Surface");
		Active.add(ActiveLabel, BorderLayout.NORTH);
		m_listActive = new PsList(5, true);
		m_listActive.setMultipleMode(false);
		Active.add(m_listActive, BorderLayout.CENTER);
		pGeometries.add(Active);
		
		add(pGeometries);
		
		addSubTitle("Sampling density");
		add(new PsMultiLineLabel(
			"Select the size of the cubes of the internally used uniform grid (will only affect execution speed, not the result)."
			));
		Panel pSelect = new Panel(new GridLayout(1,3));
		pSelect.add(new Label("Select cube size:"));
		m_chgCubeSize = new CheckboxGroup();
		m_chAutoCubeSize= new Checkbox("Auto select", true, m_chgCubeSize);
		m_chAutoCubeSize.addItemListener(this);
		pSelect.add(m_chAutoCubeSize);
        m_chManualCubeSize= new Checkbox("Manually select", false, m_chgCubeSize);
		m_chManualCubeSize.addItemListener(this);
		pSelect.add(m_chManualCubeSize);
		add(pSelect);
		
		// Empty placeholder; setParent fills it with the workshop's cube-size panel, because the
		// workshop is not known while init runs.
		m_pCubeSize = new Panel(new GridLayout(1,1));
		add(m_pCubeSize);
		
		add(new PsMultiLineLabel(
			"Select the number of times the triangles should be subsampled to obtain a higher accuracy."
			));
		
		// Placeholder for the workshop's sample-step panel, also filled in setParent.
		m_pSampleSteps = new Panel(new GridLayout(1,1));
		add(m_pSampleSteps);
		
		addSubTitle("Visualization");
		Panel vSelect = new Panel(new GridLayout(1,3));
		m_distVis = new CheckboxGroup();
		// These three exclusive boxes choose which workshop compute method actionPerformed calls;
		// "Dist Only" is the default.
		m_distOnly = new Checkbox("Dist Only", true, m_distVis);
		m_distOnly.addItemListener(this);
		vSelect.add(m_distOnly);
		m_autoDist= new Checkbox("Color", false, m_distVis);
		m_autoDist.addItemListener(this);
		vSelect.add(m_autoDist);
		m_scaFieldDist= new Checkbox("Scalar Field", false, m_distVis);
		m_scaFieldDist.addItemListener(this);
		vSelect.add(m_scaFieldDist);
		
		add(vSelect);
		
		addSubTitle("Result");
		m_lResult = new PsMultiLineLabel("maximal dist:\naverage dist:\n");
		add(m_lResult);
		
		m_bCompDistance= new Button("Compute Hausdorff distance");
		m_bCompDistance.addActionListener(this);
		add(m_bCompDistance);
		
	}
	
	public Dimension getDialogSize() {
		return new Dimension(350, 700);
	}
	
	public String getNotice() {
		return "Computes and visualizes (an approximation of) the non-symmetrical Hausdorff distance between two element sets. " +
			"For all vertices plus additional points on the elements" +
			"of the pivot surface their distance to the reference surface is computed.";
	}
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		
		// The parent must be a PwHausdorffDistance; any other parent makes this cast throw
		// ClassCastException.
		m_pjElementSetDistance = (PwHausdorffDistance)parent;
		Panel ip = m_pjElementSetDistance.m_userCubeSize.getInfoPanel();
		// Starts disabled to match the initially selected "Auto select" box, the same state
		// itemStateChanged sets for that choice.
		ip.setEnabled(false);
		m_pCubeSize.add(ip);
		m_pSampleSteps.add(m_pjElementSetDistance.m_sampleSteps.getInfoPanel());
		
		// A geometry can appear in several displays, so the contains check skips geometries
		// already collected; only type 33 geometries are taken.
		Vector displays = m_pjElementSetDistance.getGeometry().getDisplayList();
		int numDisplays = displays.size();
		m_geomList = new Vector();
		int numGeom, nog;

		for (int i = 0; i < numDisplays; i++) {
			PvDisplay disp = (PvDisplay)displays.elementAt(i);

			PgGeometryIf[] geomList = disp.getGeometries();
			numGeom = geomList.length;

			for (int j = 0; j < numGeom; j++) {
				// Collect each element set only once
				if (   !m_geomList.contains(geomList[j])
					   && geomList[j].getType() == 33) {
					m_geomList.addElement(geomList[j]);
				}
			}
		}
		// Entry i in both lists is m_geomList element i, and actionPerformed relies on this to map
		// a selected index back to its geometry.
		nog = m_geomList.size();
		m_listActive.removeAll();
		m_listPassive.removeAll();
		for (int i=0; i<nog; i++) {
			String name = ((PgGeometryIf) m_geomList.elementAt(i)).getName();
			m_listPassive.add(name);
			m_listActive.add(name);
		}
		validate();
	}

	/**
	 * This method is called if the geometry has changed.
	**/
	public boolean update(Object object) {
		PsDebug.notify("called");
		// Before setParent has bound the workshop, updates are only logged and acknowledged with
		// true.
		if (m_pjElementSetDistance == null) {
			PsDebug.warning("missing workshop");
			return true;
		}
		
		// Updates from the bound workshop are absorbed here; all other sources go to the
		// superclass.
		if (object == m_pjElementSetDistance) {
			return true;
		} else {
			return super.update(object);
		}
	}
		
	public void itemStateChanged(ItemEvent event) {
		// Auto mode disables the manual panel and passes -1; manual mode enables it and passes the
		// panel's current value at the moment the box is picked.
		if(event.getSource() == m_chAutoCubeSize) {			
			m_pjElementSetDistance.m_userCubeSize.getInfoPanel().setEnabled(false);
			m_pjElementSetDistance.setCubeSize(-1);	
		} else if(event.getSource() == m_chManualCubeSize) {
			m_pjElementSetDistance.m_userCubeSize.getInfoPanel().setEnabled(true);
			m_pjElementSetDistance.setCubeSize(m_pjElementSetDistance.m_userCubeSize.getValue());	
		}
		
	}
	
	public void actionPerformed(ActionEvent event) {

		Object source = event.getSource();

		if (source == m_bCompDistance) {
			// The original background is saved so it can be restored after the computation, while
			// the button shows a busy label, turns red and is disabled.
			Color bg = m_bCompDistance.getBackground();
			m_bCompDistance.setLabel(PsConfig.getMessage(54350));
			m_bCompDistance.setBackground(Color.red);
			m_bCompDistance.setEnabled(false);
			int numGeomA = m_listActive.getItemCount();
			int numGeomP = m_listPassive.getItemCount();

			// The first selected pivot and the first selected reference are used, and the two
			// breaks end both loops after one pair. With no pivot selected, nothing is computed
			// and the button is simply restored.
			for (int i = 0; i < numGeomP; i++) {
				if (m_listPassive.isIndexSelected(i)) {

					PgElementSet passGeom = (PgElementSet)m_geomList.elementAt(i);

					for (int j = 0; j < numGeomA; j++) {
						if (m_listActive.isIndexSelected(j)) {		
								m_pjElementSetDistance.setGeometry(passGeom);
								PgElementSet refGeom = (PgElementSet) m_geomList.elementAt(j);
								// Element normals on the reference are created when missing,
								// before any distance computation uses them.
								if (!refGeom.hasElementNormals()) {
									refGeom.assureElementNormals();
									refGeom.makeElementNormals();
								}
								// Each of the three branches replaces this array; index 0 holds
								// the maximum and index 1 the average.
								double[] dist = {0.0,0.0};
								if (m_distOnly.getState()) {
									dist=m_pjElementSetDistance.computeDistance(passGeom,refGeom,m_bCompDistance);
								} else if (m_autoDist.getState()) {
									dist=m_pjElementSetDistance.autoColorcomputeDist(passGeom,refGeom,m_bCompDistance);
								} else {
									dist=m_pjElementSetDistance.scaFieldcomputeDist(passGeom,refGeom,m_bCompDistance);
								}
								
								// Distances are also shown relative to the pivot's diameter, e.g.
								// a maximum of 0.5 with a diameter of 10 reads as 5% of bbox.
								double bbDiag = passGeom.getDiameter();
							
								m_lResult.setText("maximal dist: "+dist[0]+"\n\t("+dist[0]/bbDiag*100+"% of bbox)\n"+
											  "average dist: "+dist[1]+"\n\t("+dist[1]/bbDiag*100+"% of bbox)");
								m_lResult.repaint();
								break;
							}
						}
					// Notifies the pivot geometry's listeners after the computation; this also
					// runs when no reference was selected.
					passGeom.update(passGeom);
					break;
				}
			}
			// Restores the button's saved background and re-enables it after the computation
			// returns.
			m_bCompDistance.setLabel("Compute Hausdorff Distance");
			m_bCompDistance.setBackground(bg);
			m_bCompDistance.setEnabled(true);
			return;
		}
		super.actionPerformed(event);
	}
	
}
