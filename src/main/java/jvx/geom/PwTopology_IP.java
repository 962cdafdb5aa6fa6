package jvx.geom;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

/**
 *  PwTopology_IP is the inspector panel of the topology workshop PwTopology.
 *  Its buttons cut the geometry along loops and add polygon sets derived
 *  from the geometry to its displays.
 */
public class PwTopology_IP extends PjWorkshop_IP {

	// The parent of this inspector.
	protected PwTopology m_topology;

	// Controls and Buttons
	protected Button m_bCut;
	protected Button m_bCutLoops;
	protected Button m_bGetPolygonSet;
	protected Button m_bGetGoodPolygonSet;
	protected Button m_bGetLoopPolygonSet;
	protected Button m_bGetGoodLoopPolygonSet;
	protected Button m_bTestElementStrips;
	
	/**
	 * init runs only for this exact class, so a subclass can call init itself without it running
	 * twice.
	 */
	public PwTopology_IP() {
		if (getClass() == PwTopology_IP.class)
			init();
	}

    /**
	 * Initialize the inspector by creating all the components.
	 */
	public void init() {
		super.init();

		// Layout Buttons.
		Panel p = new Panel (new GridLayout(7,1));

		// Cut
		m_bCut = new Button(PsConfig.getMessage(54200));
		m_bCut.addActionListener(this);
		p.add(m_bCut);

		// Cut Loops
		m_bCutLoops = new Button(PsConfig.getMessage(54201));
		m_bCutLoops.addActionListener(this);
		p.add(m_bCutLoops);

		// Get Complete Polygon Set
		m_bGetPolygonSet = new Button(PsConfig.getMessage(54202));
		m_bGetPolygonSet.addActionListener(this);
		p.add(m_bGetPolygonSet);

		m_bGetGoodPolygonSet = new Button(PsConfig.getMessage(54203));
		m_bGetGoodPolygonSet.addActionListener(this);
		p.add(m_bGetGoodPolygonSet);

		m_bGetLoopPolygonSet = new Button(PsConfig.getMessage(54204));
		m_bGetLoopPolygonSet.addActionListener(this);
		p.add(m_bGetLoopPolygonSet);

		m_bGetGoodLoopPolygonSet = new Button(PsConfig.getMessage(54205));
		m_bGetGoodLoopPolygonSet.addActionListener(this);
		p.add(m_bGetGoodLoopPolygonSet);

		m_bTestElementStrips = new Button(PsConfig.getMessage(54206));
		m_bTestElementStrips.addActionListener( this );
		p.add(m_bTestElementStrips);

		add(p);
	}
	
	/** Additional description.
	 */
	public String getNotice() {
		return PsConfig.getMessage(58047);
	}

	/**
	 * Size of inspector window.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 350);
	}

	/**
	 * Return dialog buttons
	 */
	protected int getDialogButtons() {
		return super.getDialogButtons() | 8;
	}

    /** Set the parent of this inspector
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Throws ClassCastException if the parent is not a PwTopology.
		m_topology = (PwTopology) parent;
	}

	/** Handle button actions.
	 */
	public void actionPerformed(ActionEvent e) {
		Object b = e.getSource();
		// The geometry is fetched before the source is checked, so setParent must have run even
		// for events passed on to the superclass. Every branch casts it to PgElementSet, which
		// throws ClassCastException for other geometry types.
		PgGeometry geom = m_topology.getGeometry();

		if(b == m_bCut) {

			PwTopology.makeBndPolygonLoop( (PgElementSet) geom );
			// The cut changes the geometry in place, so the geometry is updated to refresh its
			// displays.
			geom.update( geom );
			return;

		} else if(b == m_bCutLoops) {

			PwTopology.makeBndPolygonLoopWithoutEnds( (PgElementSet) geom );
			geom.update( geom );
			return;

		} else if(b == m_bGetPolygonSet) {

			// Find complete edge neihbourhood.
			PiVector[] newNeigh = PwTopology.getStarNeighbourhood(
												 (PgElementSet) geom );
			// Get polygone set using the constructed vertex neigh.
			PgPolygonSet polySet = PwTopology.getLoopPolygonSet(
										 (PgElementSet) geom, newNeigh );
			// Name.
			polySet.setName(PsConfig.getMessage(45048)+" "+geom.getName());

			// Remove unused vertices.
			polySet.removeUnusedVertices();

			// The single new polygon set is added to every display that shows the geometry, and
			// each display is redrawn. The list size is read once before the loop.
			Vector vect = geom.getDisplayList();
			int vectLength = vect.size();
			for (int i=0; i<vectLength; i++) {
				PvDisplayIf disp = (PvDisplayIf)vect.elementAt(i);
				disp.addGeometry(polySet);
				disp.update(disp);
			}
			return;

		} else if(b == m_bGetGoodPolygonSet) {

			// Find complete edge neihbourhood.
			PiVector[] newNeigh = PwTopology.getStarNeighbourhood(
												 (PgElementSet) geom );
			// Get polygone set using the constructed vertex neigh.
			PgPolygonSet polySet = PwTopology.getLoopPolygonSet(
										 (PgElementSet) geom, newNeigh );
			// Name.
			polySet.setName(PsConfig.getMessage(45048)+" "+geom.getName());

			// Improve polygons.
			PwTopology.improveLoopPolygons( (PgElementSet) geom, newNeigh,
										polySet );

			// Remove unused vertices.
			polySet.removeUnusedVertices();

			// Unlike the complete set, this variant runs improveLoopPolygons before unused
			// vertices are removed.
			Vector vect = geom.getDisplayList();
			int vectLength = vect.size();
			for (int i=0; i<vectLength; i++) {
				PvDisplayIf disp = (PvDisplayIf)vect.elementAt(i);
				disp.addGeometry(polySet);
				disp.update(disp);
			}
			return;

		} else if(b == m_bGetLoopPolygonSet) {

			// Find edge neihbourhood for loops.
			PiVector[] newNeigh = PwTopology.getStarNeighbourhood(
												 (PgElementSet) geom );
			// Get polygone set using the constructed vertex neigh.
			PgPolygonSet polySet = PwTopology.getLoopPolygonSet(
										 (PgElementSet) geom, newNeigh );
			polySet.setName(PsConfig.getMessage(45048)+" "+geom.getName());

			// Break up all the "trees" in the neigh info.
			PwTopology.removeTreeEnds( (PgElementSet) geom, newNeigh, polySet);

			// Remove unused vertices.
			polySet.removeUnusedVertices();

			// Here removeTreeEnds runs on the neighbourhood and polygon set before unused vertices
			// are removed.
			Vector vect = geom.getDisplayList();
			int vectLength = vect.size();
			for (int i=0; i<vectLength; i++) {
				PvDisplayIf disp = (PvDisplayIf)vect.elementAt(i);
				disp.addGeometry(polySet);
				disp.update(disp);
			}
			return;

		} else if(b == m_bGetGoodLoopPolygonSet) {

			// Get edge neihbourhood for loops.
			PiVector[] newNeigh = PwTopology.getStarNeighbourhood(
												 (PgElementSet) geom );
			// Get polygone set using the constructed vertex neigh.
			PgPolygonSet polySet = PwTopology.getLoopPolygonSet(
										 (PgElementSet) geom, newNeigh );
			polySet.setName(PsConfig.getMessage(45048)+" "+geom.getName());

			// Break up all the "trees" in the neigh info.
			PwTopology.removeTreeEnds( (PgElementSet) geom, newNeigh, polySet );
			// Runs after removeTreeEnds on the same newNeigh and polySet, so both steps apply to
			// this variant in that order.
			PwTopology.improveLoopPolygons( (PgElementSet) geom, newNeigh,
										polySet );

			// Remove unused vertices.
			polySet.removeUnusedVertices();

			Vector vect = geom.getDisplayList();
			int vectLength = vect.size();
			for (int i=0; i<vectLength; i++) {
				PvDisplayIf disp = (PvDisplayIf)vect.elementAt(i);
				disp.addGeometry(polySet);
				disp.update(disp);
			}
			return;

		} else if(b == m_bTestElementStrips) {

			// get element strips
			PgPolygonSet polySet= PwTopology.getElementStrips( (PgElementSet)
														 geom );
			// Element strips come straight from the geometry. No neighbourhood is built and unused
			// vertices are not removed.
			polySet.setName(PsConfig.getMessage(45048)+" "+geom.getName());

			Vector vect = geom.getDisplayList();
			int vectLength = vect.size();
			for (int i=0; i<vectLength; i++) {
				PvDisplayIf disp = (PvDisplayIf)vect.elementAt(i);
				disp.addGeometry(polySet);
				disp.update(disp);
			}

		} else
			super.actionPerformed(e);
	}
}
