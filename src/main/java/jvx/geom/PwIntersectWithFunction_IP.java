/*
 * Builds the inspector panel for an intersection workshop, where the user picks function mode or
 * normal mode, edits the function, level and normal, and can split, extract or save. The
 * constructor builds the widgets through init, but only for this exact class. setParent then fills
 * the empty panels m_cp and m_np with inspectors taken from the parent workshop, so it has to run
 * after init. Checkbox changes and normal edits re-run the private intersect helper and update the
 * parent. The three buttons act on the parent's geometry.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop_IP;

public class PwIntersectWithFunction_IP extends PjWorkshop_IP implements ItemListener {
	
	protected Checkbox m_cFractionize;
	protected Button 	m_bSave;
	protected PwIntersectWithFunction	m_clip;
	protected Button	m_bSplit, m_bGetPolygonSet;
	protected PsPanel	m_cp;
	protected Checkbox	m_cFunction, m_cData;
	protected PsPanel	m_np;
	protected PdVector_IP	m_normalIP;

	/**
	 * Subclasses are left to call init themselves, so that their own fields exist before the
	 * widgets are built.
	 */
	public PwIntersectWithFunction_IP() {
		setTitle(PsConfig.getMessage(54060));

		if (getClass() == PwIntersectWithFunction_IP.class) {
			init();
		}
	}

	public Dimension getDialogSize() {
		return new Dimension(350,480);
	}

	public String getNotice() {
		return PsConfig.getMessage(58026);
	}

	public void init() {
		
		super.init();
		
			// Add an area for switching from function to data mode.
		PsPanel modePanel= new PsPanel(new GridLayout(1,2));
		CheckboxGroup cbg=new CheckboxGroup();
		m_cFunction=new Checkbox(PsConfig.getMessage(true,54000,"Function"), cbg, true);
		m_cFunction.addItemListener(this);
		modePanel.add(m_cFunction);
		m_cData=new Checkbox(PsConfig.getMessage(true,54000,"Normal"), cbg, false);
		m_cData.addItemListener(this);
		modePanel.add(m_cData);
		add(modePanel);

			// Normal Panel
		m_np=new PsPanel(new GridLayout(1,1));
		add(m_np);

			// Add an area for editing the function and the function level.
		m_cp=new PsPanel(new GridLayout(2,1));
		add(m_cp);
		
			// Add buttons to split the geometry and to get the intersection polygons.
		Panel pButtons=new Panel(new GridLayout(1,2));
		m_bSplit=new Button(PsConfig.getMessage(54063));
		m_bSplit.addActionListener(this);
		pButtons.add(m_bSplit);
		
		m_bGetPolygonSet=new Button(PsConfig.getMessage(54064));
		m_bGetPolygonSet.addActionListener(this);
		pButtons.add(m_bGetPolygonSet);
		add(pButtons);

		Panel pInit=new Panel(new FlowLayout(FlowLayout.CENTER));
		m_cFractionize=new Checkbox(PsConfig.getMessage(54065), false);
		m_cFractionize.addItemListener(this);
		pInit.add(m_cFractionize);
		add(pInit);
		
			// Add button to save the current intersection.
		Panel pSds=new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bSave=new Button(PsConfig.getMessage(54066));
		m_bSave.addActionListener(this);
		pSds.add(m_bSave);
		add(pSds);


	
	}
		
	/**
	 * The parent must be a PwIntersectWithFunction, because the cast fails for any other type. The
	 * function inspector loses its title before being added, and the level inspector follows it in
	 * the two-row panel m_cp.
	 */
	public void setParent(PsUpdateIf parent) {
				// Store parent.
			super.setParent(parent);
			m_clip=(PwIntersectWithFunction) parent;
			
			PsPanel functionPanel = m_clip.m_function.newInspector("_IP");
			
			// now remove title
			if (functionPanel.hasTitle()) {
			    Label title=functionPanel.getTitle();
			    functionPanel.remove(title);
				}
			m_cp.add(functionPanel);

			m_cp.add(m_clip.m_level.newInspector("_IP"));
			// Copies the checkbox state to the workshop, so its first intersection matches what
			// the dialog shows.
			m_clip.m_bFractionize[0]=m_cFractionize.getState();
			m_normalIP=new PdVector_IP();
			// With this panel as its parent, edits to the normal come back through update with
			// m_normalIP as the event.
			m_normalIP.setParent(this);
			m_normalIP.setVector(m_clip.m_normal);
			m_np.add(m_normalIP);
	}
	
	public void itemStateChanged(ItemEvent event) {
			Object source=event.getSource();
			if (source==m_cFractionize){
				intersect();
				m_clip.update(m_clip);
			}
			if ((source==m_cFunction) || (source==m_cData)) {
					// Mode 0 is function mode, mode 1 is normal mode.
				if (m_cFunction.getState()) m_clip.setMode(0);
				if (m_cData.getState()) m_clip.setMode(1);
				intersect();
				m_clip.update(m_clip);
			}
	}

	public void actionPerformed(ActionEvent event) {
			PgGeometry geom=m_clip.getGeometry();

		if (event.getSource()==m_bSave) {
			m_clip.getSavedGeometry().copy((PgGeometry)geom);
			m_clip.update(m_clip);
		} else if (event.getSource()==m_bSplit) {
			// The split part is added to the displays only when neither half is empty.
			PgElementSet splitGeom=m_clip.splitFunctionIntersectedGeometry();
			if ((splitGeom.getNumVertices()!=0)&&((PgElementSet)geom).getNumVertices()!=0){
				Vector displays=geom.getDisplayList();	
				int numDisp=displays.size();
				for (int i=0; i<numDisp; i++) {
					PvDisplay disp=(PvDisplay)displays.elementAt(i);
					disp.addGeometry(splitGeom);
				}
				String name=geom.getName();
				// For example, a geometry named "Mesh" becomes "Mesh -", and the split-off part
				// becomes "Mesh +".
				geom.setName(new StringBuffer().append(name).append(" -").toString());
				splitGeom.setName(new StringBuffer().append(name).append(" +").toString());
				geom.update(geom);
				// Makes the remaining half the saved geometry, so a later Save or restore starts
				// from it.
				m_clip.getSavedGeometry().copy((PgGeometry)geom);
			}
		} else if (event.getSource()==m_bGetPolygonSet) {
			// The clone is what gets renamed and added to the displays, and unused vertices are
			// removed from it before the vertex count is checked.
			PgPolygonSet polySet=(PgPolygonSet)m_clip.getIntersection().clone();
			polySet.removeUnusedVertices();
			if (polySet.getNumVertices()>0) {	
				// The name is a message text followed by the current level, for example "... 0.5".
				polySet.setName(new StringBuffer().append(PsConfig.getMessage(45006))
							.append(" ").append(Double.toString(m_clip.m_level.getValue())).toString());
				Vector displays=geom.getDisplayList();	
				int numDisp=displays.size();
				for (int i=0; i<numDisp; i++) {
					PvDisplay disp=(PvDisplay)displays.elementAt(i);
					disp.addGeometry(polySet);
					disp.update(disp);
				}
				polySet.update(polySet);
			}

		} else {
			super.actionPerformed(event);
		}
	}  
	
	// Update Interface ------------------------------------------- >>>
	public boolean update(Object event) {
			
	PgGeometry geom=m_clip.getGeometry();
	if (event==geom) {
		// After the listener is removed, later updates from this geometry no longer reach this
		// branch. The geometry is clipped once more, and then its update is passed on.
		geom.removeUpdateListener(this);
		m_clip.clipAtFunction(true);
		return geom.update(geom);
	} else if (event==m_normalIP) {
		intersect();
		m_clip.update(m_clip);
	}
		return super.update(event);
	} 
	// <<< ---------------------------------------------------------------
	
	/**
	 * Intersect.
	 */
	private void intersect(){
			// Update flags, if any. 
		m_clip.m_bFractionize[0]=m_cFractionize.getState();
		// The flag is copied first, so that intersect reads the checkbox's current state.
		m_clip.intersect();
	PgGeometry geom=m_clip.getGeometry();

		// The cast assumes the workshop geometry is an element set whenever fractionizing is on.
		if (m_clip.m_bFractionize[0]==true) {
				((PgElementSet)geom).showBoundaries(true);	
		}
		geom.update(geom);
	
	}

}
