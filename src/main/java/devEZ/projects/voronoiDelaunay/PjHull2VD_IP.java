/*
 * Builds the control panel for the hull-to-Voronoi project, with six buttons that each forward a
 * click to one method of the attached PjHull2VD. The panel is tied to its project and filled only
 * in setParent, which adds the import info panel, then the four step buttons in a grid, then the
 * whole-process and reset buttons. Before setParent has run, update returns false.
 */
package devEZ.projects.voronoiDelaunay;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjHull2VD_IP
	extends PjProject_IP
	implements ActionListener, ItemListener {

	// Instances / Variables
	protected PjHull2VD			m_Voronoi;
	/**
	 * Only this button is created at declaration; the others are created in the constructor, and
	 * all six register this panel as their listener.
	 */
	protected Button			m_lift				= new Button("Lift selected geometry");
	protected Button			m_convex_hull;
	protected Button			m_delauney;
	protected Button			m_voronoi;
	protected Button			m_whole_process;
	protected Button			m_reset;
	private PsPanel				m_controls;

	// Constructor
	public PjHull2VD_IP() {
		
		// panel controls
		m_lift.addActionListener(this);

		// convex hull
		m_convex_hull = new Button("Convex Hull 3D of selected geometry");
		m_convex_hull.addActionListener(this);
		
		// compute delauney triangulation in R2
		m_delauney = new Button("Delauney triangulation by projection of selection geometry");
		m_delauney.addActionListener(this);

		// compute voronoi diagram from delauney triangulation
		m_voronoi = new Button("Voronoi diagram of selected geometry");
		m_voronoi.addActionListener(this);

		// compute the whole process
		m_whole_process = new Button("Whole process");
		m_whole_process.addActionListener(this);
		
		// resets display to initial settings
		m_reset = new Button("Reset");
		m_reset.addActionListener(this);

		// init
		if (this.getClass() == PjHull2VD_IP.class) {
			init();
		}
	}

	// IMPLEMENTATION OF PROJECT INTERFACE
	public void init() {
		super.init();
	}
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The panel assumes its project is a PjHull2VD; any other project type makes this cast
		// throw.
		m_Voronoi = (PjHull2VD) m_project;
		setTitle("Something");
		PsPanel pLoadP = m_Voronoi.m_import.getInfoPanel();
		add(pLoadP);

		// Ten equal rows but only four buttons, so the lower six rows stay empty.
		m_controls = new PsPanel(new GridLayout(10, 1));		
		m_controls.add(m_lift);
		m_controls.add(m_convex_hull);
		m_controls.add(m_delauney);
		m_controls.add(m_voronoi);
		add(m_controls);
		add(m_whole_process);
		add(m_reset);
	}
	
	public boolean update(Object event) {
		if (m_Voronoi == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		} /* if (m_Voronoi == null) */
		
		return super.update(event);
	}

	// IMPLEMENTATION OF ACTION LISTENER
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Each source matches at most one button, so the order of these checks does not matter.
		if (source == m_convex_hull) {
			m_Voronoi.compute_convex_hull();
		}
		if (source == m_lift) {
			m_Voronoi.lift_geometry();
		}
		if (source == m_delauney) {
			m_Voronoi.compute_delauney_triangulation();
		}
		if (source == m_voronoi) {
			m_Voronoi.compute_voronoi_diagram();
		}
		if (source == m_whole_process) {
			m_Voronoi.whole_process();
		}
		if (source == m_reset) {
			m_Voronoi.reset();
		}
	}

	public void itemStateChanged(ItemEvent e) {
		e.getSource();
	}

}
