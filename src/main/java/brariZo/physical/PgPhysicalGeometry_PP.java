package brariZo.physical;

import java.awt.Checkbox;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PvDisplayIf;

/**
 * Property panel for a physical element set. setParent ignores any other parent type and leaves
 * the panel unbound.
 */
public class PgPhysicalGeometry_PP extends PsPanel implements ActionListener, ItemListener {

	
	
	/**
	 * Physical geometry.
	 */
	protected PgPhysicalElementSet m_geom;

	
	/**
	 * Panel for information.
	 */
	protected PsPanel m_informationPanel;

	
	/**
	 * Panel for velocity information.
	 */
	protected PsPanel m_velocityPanel;


	/**
	 * Panel for actions.
	 */
	protected PsPanel m_actionPanel;


	
	/**
	 * Toggles display of the velocity vector field.
	 */
	protected Checkbox m_showVelocityBox;
	
	
	/**
	 * Current display.
	 */
	protected PvDisplayIf m_display;
	
	
	
	/**
	 * Velocity field. Deactivated, if velocity
	 * rendering switched off.
	 */
	protected PgVectorField m_velocityGeom;
	
	
	
	protected boolean m_showVelocity;
	
	
	
	
	public PgPhysicalGeometry_PP() {
		setTitle("Geometry property panel");
		
		m_showVelocity = false;
		
		add(m_informationPanel = new PsPanel());
		add(m_velocityPanel = new PsPanel());
		add(m_actionPanel = new PsPanel());
		
		
		// init runs only for the exact class; subclasses call it themselves.
		if (this.getClass() == PgPhysicalGeometry_PP.class)
			init();
	}
	
	
	
	public void init() {
	}
		
	
	
	
	public void setParent(PsUpdateIf parent) {
		if(parent instanceof PgPhysicalElementSet == false) {
			PsDebug.warning("PgPhysicalGeometry_PP: Parent does not derive from PgPhysicalElementSet.");
			return;
		}
		
		
		m_geom = ((PgPhysicalElementSet)parent);
		
		
		// Set velocity panel.
		
		m_velocityPanel.removeAll();
		
		
		// setParent rebuilds its widgets on each call; the removeAll above keeps them from
		// stacking.
		m_velocityPanel.add(m_showVelocityBox = new Checkbox("Show velocity"));
		m_showVelocityBox.addItemListener(this);

		// Set information panel.

		m_informationPanel.removeAll();
		
		m_informationPanel.add(new Label("Geometry: " + m_geom.getName()));

	}
	
	 
	
	public void actionPerformed(ActionEvent e) {
	}
	
	
	
	
	
	public void itemStateChanged(ItemEvent e) {
		
		// Without a display, ticking the box takes the hide branch.
		if (m_showVelocityBox.getState() && m_display != null) {
			
			// Click on show velocity. Set velocity vectors render.

			
			// Construct new velocity vector field, if non existent.
			
			if (m_velocityGeom == null) {
				// Created once and reused on later toggles, bound to the point set current at
				// creation.
				m_velocityGeom = new PgVectorField(m_geom.m_geometry.getDimOfVectors());
				m_velocityGeom.setName("Velocity");
				m_velocityGeom.setGeometry(m_geom.m_geometry);

				// Vectors are based on vertices.
				m_velocityGeom.setBasedOn(0);
			}
			
			// The vectors show the vertex velocities, filled now and after each step.
			m_geom.setVelocityVectors(m_velocityGeom.getVectors());
			m_geom.fillVelocityVectors();
			
			// Display velocity vector field in geometry.
			m_geom.m_geometry.addVectorField(m_velocityGeom);
			
			m_showVelocity = true;
		}
		else {
			// Also clears the geometry's velocity vectors, so fillVelocityVectors warns until new
			// ones are set.
			m_geom.m_geometry.removeVectorField(m_velocityGeom);
			
			// Remove velocity vector field.
			m_geom.setVelocityVectors(null);
			
			
			m_showVelocity = false;
		}
	}
	
	
	
	public void setDisplay(PvDisplayIf display) {
		m_display = display;
	}
}
