/*
 * Refines and coarsens polygons and polygon sets with four subdivision schemes (midpoint, DLG
 * four-point, Chaikin corner cutting and a DFH mask), and wraps these schemes in a workshop.
 * setGeometry clones the input into a control copy and empties the step list, and addSequenceEntry
 * appends steps, cancelling a step against a trailing inverse. When the control copy reports a
 * change, update copies it into m_geom and sequenceRefine replays every step. The static methods
 * rewrite their argument in place: polygon versions rebuild whole vertex, normal and color arrays,
 * while set versions append new vertices and install new index lists, and several of them then
 * remove vertices left tagged with 2.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Tool for polygon refinement using subdivision algorithms.
 * 
 */
public class PwRefinePolygon extends PjWorkshop {

	
	/**
	 * Chooses which control copy and which cast of m_geom the instance methods use: true after
	 * setGeometry(PgPolygon), false after setGeometry(PgPolygonSet). sequenceRefine casts m_geom
	 * according to this flag, so it has to agree with the geometry that was installed.
	 */
	protected boolean m_bSinglePolygon;

	/**
	 * Editable clone of the single input polygon. When it reports a change, update copies it back
	 * into m_geom before replaying the steps, so the refined result is rebuilt from this copy
	 * rather than edited in place.
	 */
	protected PgPolygon m_controlPolygon;

	/**
	 * Editable clone of the input polygon set; it plays the same role as m_controlPolygon but is
	 * used only while m_bSinglePolygon is false.
	 */
	protected PgPolygonSet m_controlPolygonSet;

	/**
	 * Ordered list of refinement type constants, replayed from the control copy by sequenceRefine.
	 * addSequenceEntry keeps the list reduced, because a step followed directly by its inverse is
	 * removed instead of stored. setGeometry and reset both start it empty.
	 */
	protected PiVector m_refinementSequence = new PiVector();

	/**
	 * Holds the last value given to showControlGrid. The control copy is added to the display and
	 * this workshop subscribes to it only through the true branch of that method.
	 */
	protected boolean m_bShowControl = false;


	// Refinement types 
	
	public static final int REFINE_DLG		  = 0;
		
	/**
	 * Each refine constant is followed by its coarsening counterpart. addSequenceEntry uses these
	 * pairings to cancel inverse steps, and sequenceRefine dispatches on them. COARSEN_DLG deletes
	 * odd slots in the same way as linear coarsening.
	 */
	public static final int COARSEN_DLG		  = 1;
	
	/**
	 * Chaikin refinement cuts every edge at 1/4 and 3/4 and does not keep the old vertices.
	 */
	public static final int REFINE_CHAIKIN	  = 2;

	public static final int COARSEN_CHAIKIN	  = 3;
	
	/**
	 * Linear refinement inserts edge midpoints and keeps the old vertices at even slots.
	 */
	public static final int REFINE_LINEAR	  = 4;
		
	public static final int COARSEN_LINEAR	  = 5;

	/**
	 * DFH refinement uses the default getFourPointMask weights. sequenceRefine applies it only to
	 * single polygons.
	 */
	public static final int REFINE_DFH		  = 6;
	
	/**
	 * COARSEN_DFH is carried out by the Chaikin coarsening.
	 */
	public static final int COARSEN_DFH		  = 7;

	/**
	 * Class object cached after the first lookup and compared against the runtime class in the
	 * constructor.
	 */
	static Class pwClass;


	/**
	 * PwRefinePolygon constructor.
	 */
	public PwRefinePolygon() {
		super(PsConfig.getMessage(48012));

		// Only initialize if this is not a subclass instance.
		Class c=this.getClass(); 
		// The class object is looked up once and cached, and a lookup failure is rethrown as
		// NoClassDefFoundError. Comparing the runtime class against it means init is called here
		// only for a plain PwRefinePolygon and not for a subclass instance.
		if (pwClass==null) 
			try { pwClass=Class.forName("jvx.geom.PwRefinePolygon"); } 
			catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } 
		if ( c == pwClass) 
			this.init();

	}

	
	/**
	 * Initialize workshop with geometry.
	 */
	public void setGeometry(PgPolygon geom) {
		// The superclass stores geom first, and the control clone is then taken from it. The clone
		// is named with a localized prefix plus the geometry name. Clearing the step list makes
		// the new input the base state, because earlier steps belonged to the previous geometry.
		super.setGeometry(geom);
		m_bSinglePolygon = true;
		m_controlPolygon = (PgPolygon)geom.clone();
		m_controlPolygon.setName(PsConfig.getMessage(45043) + " " + geom.getName());
		m_controlPolygon.setGlobalEdgeColor(Color.blue);
		m_refinementSequence = new PiVector();
	}


	/**
	 * Initialize workshop with geometry.
	 */
	public void setGeometry(PgPolygonSet geom) {
		// Set counterpart of the polygon overload. It clears m_bSinglePolygon, so later casts in
		// sequenceRefine and the calls in showControlGrid and reset use the set.
		super.setGeometry(geom);
		m_bSinglePolygon = false;
		m_controlPolygonSet = (PgPolygonSet)geom.clone();
		m_controlPolygonSet.setName(PsConfig.getMessage(45044) + " " + geom.getName());
		m_controlPolygonSet.setGlobalPolygonColor(Color.red);
		m_refinementSequence = new PiVector();
	}


	/** 
	 * Notification. Update active geometry from control geometry.
	 */
	public boolean update(Object event) {
		// Events are compared by identity. An event from either control copy means the base
		// geometry changed, so m_geom is overwritten with the control copy and the whole step list
		// is replayed on it. Only after that is the change passed to the superclass as an event
		// from this workshop.
		if( event == m_controlPolygon || event == m_controlPolygonSet) {
			if (m_bSinglePolygon) {
				m_geom.copy( m_controlPolygon);
				sequenceRefine();
			}
			else {
				m_geom.copy( m_controlPolygonSet);
				sequenceRefine();
			}
			return super.update(this);
		}
		else if ( event == this) {
			// An event from this workshop only needs m_geom to notify its own listeners before the
			// event is passed on.
			m_geom.update(m_geom);
			return super.update(this);
		}
		else {
			// Events from any other source go to the superclass unchanged.
			return super.update(event);
		}
	}


	/** 
	 * Reset all changes done to active geometry.
	 */
	public void reset() {
		super.reset();
		// The control copy is restored from m_geomSave and announces the change. If this workshop
		// is listening, that announcement can replay the old steps into m_geom. The step list is
		// cleared afterwards, and m_geom is then overwritten from m_geomSave, so the end state is
		// the saved geometry with no steps.
		if (m_bSinglePolygon) {
			m_controlPolygon.copy(m_geomSave);
			m_controlPolygon.setName(PsConfig.getMessage(45043) + " " + m_geomSave.getName());
			m_controlPolygon.update(m_controlPolygon);
		}
		else {
			m_controlPolygonSet.copy(m_geomSave);
			m_controlPolygonSet.setName(PsConfig.getMessage(45044) + " " + m_geomSave.getName());
			m_controlPolygonSet.update(m_controlPolygonSet);
		}
		m_refinementSequence = new PiVector();
		m_geom.copy( m_geomSave);
		// Announces the restored m_geom through the event == this branch of update.
		update( this);

	}

	/**
	 * Returns whether the control grid is shown.
	 */
	public boolean isShowingControlGrid() {
		return m_bShowControl;
	}

	/**
	 * Switches between showing control grid and deactivates the control grid.
	 */
	public void showControlGrid(boolean bShow) {
		// Showing the grid adds the control copy to the display, selects it so it can be edited
		// there, and subscribes this workshop to its updates. Hiding it undoes each part only when
		// that part is present, so a false call when nothing is shown changes nothing.
		m_bShowControl = bShow;
		if(bShow) {
		// Make control polygon visible on display.
			if (m_bSinglePolygon) {
				m_display.addGeometry( m_controlPolygon);
				m_display.selectGeometry( m_controlPolygon);
				m_controlPolygon.addUpdateListener( this);
			}
			else {
				m_display.addGeometry( m_controlPolygonSet);
				m_display.selectGeometry( m_controlPolygonSet);
				m_controlPolygonSet.addUpdateListener( this);
			}
		}

		else {
			if( m_bSinglePolygon) {
				if( m_display.containsGeometry( m_controlPolygon)) {
					m_display.removeGeometry( m_controlPolygon);
					// Selection goes back to the refined geometry once the control copy has left
					// the display.
					m_display.selectGeometry( m_geom);
				}
				if( m_controlPolygon.hasUpdateListener( this)) {
					m_controlPolygon.removeUpdateListener( this);
				}
			}

			else {
				if( m_display.containsGeometry( m_controlPolygonSet)) {
					m_display.removeGeometry( m_controlPolygonSet);
					m_display.selectGeometry( m_geom);
				}
				if( m_controlPolygonSet.hasUpdateListener( this)) {
					m_controlPolygonSet.removeUpdateListener( this);
				}
			}
		}
	}

	/** 
	 * Close the workshop.
	 */
	public void close() {
		// Hides the grid first, so the control copy is off the display and no longer notifies this
		// workshop before the superclass closes.
		showControlGrid(false);
		super.close();
	}

	/** 
	 * Add refinement type to the refinement sequence.
	 */
	public void addSequenceEntry(int entry) {
		// A new entry that inverts the last stored entry pops that entry instead of being
		// appended. For example, [REFINE_CHAIKIN, REFINE_DLG] followed by COARSEN_DLG becomes
		// [REFINE_CHAIKIN], and a following COARSEN_CHAIKIN empties the list. COARSEN_CHAIKIN on
		// an empty list is stored as an ordinary step.
		int size = m_refinementSequence.getSize();
		if (size > 0) {
			int lastEntry = m_refinementSequence.m_data[size - 1];
			// COARSEN_DLG cancels a trailing REFINE_LINEAR, and COARSEN_LINEAR cancels a trailing
			// REFINE_DLG. Both refinements keep the old vertices at even slots, and both
			// coarsenings only delete odd slots. A refine entry that follows the other family's
			// coarsen entry is not listed here and is appended.
			if ((entry == REFINE_CHAIKIN && lastEntry == COARSEN_CHAIKIN)
					|| (entry == COARSEN_CHAIKIN && lastEntry == REFINE_CHAIKIN)
					|| (entry == REFINE_DLG && lastEntry == COARSEN_DLG)
					|| (entry == COARSEN_DLG && lastEntry == REFINE_DLG)
					|| (entry == REFINE_DFH && lastEntry == COARSEN_DFH)
					|| (entry == COARSEN_DFH && lastEntry == REFINE_DFH)
					|| (entry == COARSEN_DLG && lastEntry == REFINE_LINEAR)
					|| (entry == COARSEN_LINEAR && lastEntry == REFINE_DLG)
					|| (entry == REFINE_LINEAR && lastEntry == COARSEN_LINEAR)
					|| (entry == COARSEN_LINEAR && lastEntry == REFINE_LINEAR)
					) {
				m_refinementSequence.setSize(size - 1);
				return;
			}
		}
		// Growing the list by one and writing at the old size appends the entry at the end.
		m_refinementSequence.setSize( size + 1);
		m_refinementSequence.m_data[size] = entry;
	}

	/**
	 * Applies the refinement sequence to the control polygons.
	 */
	public void sequenceRefine() {
		// Applies every entry in order to m_geom, which update has just overwritten with the
		// control copy, so the result always starts from the unrefined base. Listeners on m_geom
		// are notified once after the whole list has run, not after each step.
		int i, sequenceLength = m_refinementSequence.getSize();
		if( m_bSinglePolygon) {
			for( i = 0; i < sequenceLength; i++) {
				if( m_refinementSequence.m_data[i] == REFINE_CHAIKIN) {
					refineChaikin((PgPolygon)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == COARSEN_CHAIKIN) {
					coarsenChaikin((PgPolygon)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == REFINE_DLG) {
					refineDLG((PgPolygon)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == COARSEN_DLG) {
					coarsenDLG((PgPolygon)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == REFINE_LINEAR) {
					refineLinear((PgPolygon)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == COARSEN_LINEAR) {
					coarsenLinear((PgPolygon)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == REFINE_DFH) {
					// Single polygons use the tension 1 mask for every DFH step.
					refineDFH((PgPolygon)m_geom, getFourPointMask());
				}
				else if( m_refinementSequence.m_data[i] == COARSEN_DFH) {
					coarsenDFH((PgPolygon)m_geom);
				}
			}
			m_geom.update(m_geom);
		}
		else {
			// The set branch has no case for REFINE_DFH or COARSEN_DFH, so such entries are passed
			// over, and set geometry gets only the other six types.
			for( i = 0; i < sequenceLength; i++) {
				if( m_refinementSequence.m_data[i] == REFINE_CHAIKIN) {
					refineChaikin((PgPolygonSet)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == COARSEN_CHAIKIN) {
					coarsenChaikin((PgPolygonSet)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == REFINE_DLG) {
					refineDLG((PgPolygonSet)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == COARSEN_DLG) {
					coarsenDLG((PgPolygonSet)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == REFINE_LINEAR) {
					refineLinear((PgPolygonSet)m_geom);
				}
				else if( m_refinementSequence.m_data[i] == COARSEN_LINEAR) {
					coarsenLinear((PgPolygonSet)m_geom);
				}
			}
			m_geom.update( m_geom);
		}
	}

	/** 
	 * Returns a standard DFH four-point interpolatory mask.
	 */
	public static PdVector getFourPointMask() {
		// Tension 1 gives the weights -7/128, 105/128, 35/128 and -5/128.
		return getFourPointMask(1.0);
	}

	/** 
	 * Returns a standard DFH four-point interpolatory mask with tension parameter.
	 */
	public static PdVector getFourPointMask(double tension) {
		// The four weights always sum to 1, because the tension terms -7 + 9 + 3 - 5 cancel, so
		// refineDFH forms affine combinations for any tension. Entry 1 weighs the near edge end
		// and entry 2 the far one. Tension 0 gives (0, 0.75, 0.25, 0), which in refineDFH reduces
		// to the Chaikin points at 3/4 and 1/4.
		return new PdVector(
			-7.0 * tension / 128.0,
			0.75 + 9.0 * tension / 128.0,
			0.25 + 3.0 * tension / 128.0,
			- 5.0 * tension / 128.0
		 );
	}

	/** 
	 * Linear refinement. Refines the polygon poly once by introducing new vertices in 
	 * the middle of each edge between old vertices.
	 */
	public static void refineLinear( PgPolygon poly) {
		// With fewer than two vertices there is no edge to split, so the polygon stays unchanged.
		int i, nov = poly.getNumVertices();
		if( nov < 2)
				return;
		boolean polygonIsClosed = poly.isClosed();
		PdVector newVertices[];
		// Old vertex i moves to slot 2i, and the midpoint of edge (i, i+1) goes to slot 2i+1. A
		// closed polygon has nov edges and so 2*nov vertices. An open one has nov-1 edges and
		// 2*nov-1 vertices, ending on an old vertex.
		if( polygonIsClosed) {
			newVertices = new PdVector[2 * nov];
		}
		else {
			newVertices = new PdVector[2 * nov - 1];
		}

		boolean hasVertexNormals = poly.hasVertexNormals();
		PdVector newNormal[] = new PdVector[0];
		if( hasVertexNormals) {
			if( polygonIsClosed) {
				newNormal = new PdVector[2 * nov];
			}
			else {
				newNormal = new PdVector[2 * nov - 1];
			}
		}

		boolean hasEdgeColors = poly.hasEdgeColors();
		Color newEdgeColor[] = new Color[0];
		if(hasEdgeColors) {
			Color[] edgeColor = poly.getEdgeColors();
			// Each old edge splits into two new edges that share its color, since new edge k takes
			// old edge k/2; for example new edges 4 and 5 both take old edge 2. An open polygon
			// has nov-1 edges and therefore 2*nov-2 new colors.
			int noc = 2 * nov - 2;
			if( polygonIsClosed) {
				noc = 2 * nov;
			}
			// create new edge color array by duplicating old colors.
			newEdgeColor = new Color[noc];
			for( i = 0; i < noc; i++){
				newEdgeColor[i] = edgeColor[i / 2];
			}
		}
		
		// Form set of new vertices ordered like the old ones with new in between.
		PdVector[] vertices = poly.getVertices(); 
		for( i = 0; i < nov; i++) {
			newVertices[2 * i] = PdVector.copyNew(vertices[i]);
		}
		// Form set of new vertex normals ordered like the old ones with new in between.
		if( hasVertexNormals) {
			for( i = 0; i < nov; i++) {
				newNormal[2 * i] = PdVector.copyNew(poly.getVertexNormal(i));
			}
		}
		
		// The first edge, the last open edge and the closing edge of a closed polygon are handled
		// here. The loop below fills the remaining odd slots, 3 to 2*nov-5. A closed two-vertex
		// polygon has two edges between the same pair of points, so slots 1 and 3 get the same
		// midpoint.
		if( polygonIsClosed) {
			if( nov == 2) {
				newVertices[1] = PdVector.blendNew(
					0.5, vertices[0],
					0.5, vertices[1]);
				newVertices[3] = PdVector.blendNew(
					0.5, vertices[0],
					0.5, vertices[1]);
			}
			else {
				newVertices[1] = PdVector.blendNew(
					0.5, vertices[0],
					0.5, vertices[1]);
				newVertices[2*nov - 3] = PdVector.blendNew(
					0.5, vertices[nov - 2],
					0.5, vertices[nov - 1]);
				newVertices[2*nov - 1] = PdVector.blendNew(
					0.5, vertices[nov - 1],
					0.5, vertices[0]);
			} 
		} else {
			// For an open polygon with nov = 3, slots 1 and 3 hold the two midpoints and the loop
			// below does not run.
			if( nov == 2) {
			    newVertices[1] = PdVector.blendNew(
			       0.5, vertices[0],
			       0.5, vertices[1]);
			} else {
			    newVertices[1] = PdVector.blendNew(
                       0.5, vertices[0],
                       0.5, vertices[1]);
                newVertices[2*nov - 3] = PdVector.blendNew(
                       0.5, vertices[nov - 1],
                       0.5, vertices[nov - 2]);
			}
		}

		// Handles interior edges (i-1, i) for i from 2 to nov-2. For example, for a closed nov = 4
		// only i = 2 runs, and it puts the midpoint of vertices 1 and 2 into slot 3.
		for( i = 2; i < nov - 1; i++) {
			newVertices[2 * i - 1] = PdVector.blendNew( 
				   0.5, vertices[i - 1], 
				   0.5, vertices[i]);
		}					

		// Normals follow the same slot layout. Each blended normal is renormalized, because the
		// average of two unit vectors is shorter than unit length.
		if( hasVertexNormals) { 
			if( polygonIsClosed) {
				if( nov == 2) {
					newNormal[1] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5, poly.getVertexNormal(1));
					newNormal[1].normalize();
					newNormal[3] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5, poly.getVertexNormal(1));
					newNormal[3].normalize();
				}
				else {
					newNormal[1] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5, poly.getVertexNormal(1));
					newNormal[1].normalize();
					newNormal[2*nov - 3] = PdVector.blendNew(
						0.5, poly.getVertexNormal(nov - 2),
						0.5, poly.getVertexNormal(nov - 1));
					newNormal[2*nov - 3].normalize();
					newNormal[2*nov - 1] = PdVector.blendNew(
						0.5, poly.getVertexNormal(nov - 1),
						0.5, poly.getVertexNormal(0));
					newNormal[2*nov - 1].normalize();

				}
			} else {
				if( nov == 2) {
					newNormal[1] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5, poly.getVertexNormal(1));
					newNormal[1].normalize();
				}
				else {
					newNormal[1] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5, poly.getVertexNormal(1));
					newNormal[1].normalize();
					newNormal[2*nov - 3] = PdVector.blendNew(
						0.5, poly.getVertexNormal(nov - 1),
						0.5, poly.getVertexNormal(nov - 2));
					newNormal[2*nov - 3].normalize();

				}
			}
			for( i = 2; i < nov - 1; i++) {
				newNormal[2 * i - 1] = PdVector.blendNew( 
					0.5, poly.getVertexNormal(i - 1), 
					0.5, poly.getVertexNormal(i));
				newNormal[2 * i - 1].normalize();
			}
		}
		if (polygonIsClosed) {
			poly.setNumVertices(2 * nov);
		}
		else {
			poly.setNumVertices(2 * nov - 1);
		}
		poly.setVertices( newVertices);
		if( hasVertexNormals) {
			poly.setVertexNormals(newNormal);
		}
		if( hasEdgeColors) {
			poly.setEdgeColors(newEdgeColor);
		}
		// Colors are spread in place. Walking i downward copies col[i] to col[2i] before any lower
		// write can land on an entry that has not yet been moved, since 2i is greater than i. Odd
		// slots then get the average of their two neighbours, and a closed polygon also fills its
		// last slot from the final and first colors.
		if( poly.hasVertexColors()) {
			Color[] col = poly.getVertexColors();
			for( i = nov - 1; i > 0; i--) {
				col[2 * i] = col[i];
			}
			for( i = 0; i < nov - 1; i++) {
				col[2 * i + 1] = PdColor.blend(0.5, col[2 * i], 0.5, col[2 * i + 2]);
			}
			if( polygonIsClosed) {
				col[2 * nov - 1] = PdColor.blend(0.5, col[2 * nov - 2], 0.5, col[0]);
			}
		}
	}

	/** 
	 * Apply DLG refinement to polygon poly. This function refines the polygon once
	 * and introduces new vertices in the middle of each edge. New vertices are
	 * computed by four-point interpolation of neighbouring vertices.
	 */
	public static void refineDLG( PgPolygon poly) {
		// Uses the same slot layout as refineLinear, so the old vertices stay put and the curve
		// passes through them. Each new point is the four-point combination -1/16, 9/16, 9/16,
		// -1/16 of the two edge ends and their outer neighbours.
		int i, nov = poly.getNumVertices();
		if( nov < 2)
				return;

		boolean polygonIsClosed = poly.isClosed();
		PdVector newVertices[];
		if( polygonIsClosed) {
			newVertices = new PdVector[2 * nov];
		}
		else {
			newVertices = new PdVector[2 * nov - 1];
		}

		boolean hasVertexNormals = poly.hasVertexNormals();
		PdVector newNormal[] = new PdVector[0];
		if( hasVertexNormals) {
			if( polygonIsClosed) {
				newNormal = new PdVector[2 * nov];
			}
			else {
				newNormal = new PdVector[2 * nov - 1];
			}
		}

		boolean hasEdgeColors = poly.hasEdgeColors();
		Color newEdgeColor[] = new Color[0];
		if(hasEdgeColors) {
			Color[] edgeColor = poly.getEdgeColors();
			int noc = 2 * nov - 2;
			if( polygonIsClosed) {
				noc = 2 * nov;
			}
			// create new edge color array by duplicating old colors.
			newEdgeColor = new Color[noc];
			for( i = 0; i < noc; i++){
				newEdgeColor[i] = edgeColor[i / 2];
			}
		}
		// Form set of new vertices ordered like the old ones with new in between.
		PdVector[] vertices = poly.getVertices(); 
		for( i = 0; i < nov; i++) {
			newVertices[2 * i] = PdVector.copyNew(vertices[i]);
		}
		// Form set of new vertex normals ordered like the old ones with new in between.
		if( hasVertexNormals) {
			for( i = 0; i < nov; i++) {
				newNormal[2 * i] = PdVector.copyNew(poly.getVertexNormal(i));
			}
		}
		if( polygonIsClosed) {
			// A closed two-vertex polygon has no separate outer neighbours, so both of its edge
			// points fall back to the midpoint.
			if( nov == 2) {
				newVertices[1] = PdVector.blendNew(
					0.5, vertices[0],
					0.5, vertices[1]);
				newVertices[3] = PdVector.blendNew(
					0.5, vertices[0],
					0.5, vertices[1]);
			}
			else {
				// On a closed polygon the stencil wraps. Edge (0, 1) takes nov-1 as its left
				// neighbour, edge (nov-2, nov-1) takes 0 as its right one, and the closing edge
				// (nov-1, 0) uses nov-2 and 1. For nov = 3, slot 1 combines vertices 2, 0, 1, 2.
				newVertices[1] = PdVector.blendNew(
					-0.0625, vertices[nov - 1],
					0.5625,  vertices[0]);
				newVertices[1].blendBase(newVertices[1], 
					0.5625,  vertices[1]);
				newVertices[1].blendBase(newVertices[1], 
					-0.0625, vertices[2]);
				newVertices[2*nov - 3] = PdVector.blendNew(
					-0.0625, vertices[0],
					0.5625, vertices[nov - 1]);
				newVertices[2*nov - 3].blendBase(newVertices[2*nov - 3],
					0.5625, vertices[nov - 2]);
				newVertices[2*nov - 3].blendBase(newVertices[2*nov - 3],
					-0.0625, vertices[nov - 3]);
				newVertices[2*nov - 1] = PdVector.blendNew(
					-0.0625, vertices[1],
					0.5625, vertices[0]);
				newVertices[2*nov - 1].blendBase(newVertices[2*nov - 1], 
					0.5625, vertices[nov - 1]);
				newVertices[2*nov - 1].blendBase(newVertices[2*nov - 1], 
					-0.0625, vertices [nov - 2]);
			}
		}
		else {
			if( nov == 2) {
			   newVertices[1] = PdVector.blendNew(
			       0.5, vertices[0],
			       0.5, vertices[1]);
			}
			else {
			   // An open end has no outer neighbour, so each end edge uses the three weights 0.5,
			   // 0.5625 and -0.0625 (summing to 1) on the endpoint, its neighbour and the next
			   // vertex. For example, points 0, 4, 8 on a line give 0.5*0 + 0.5625*4 - 0.0625*8 =
			   // 1.75 for slot 1.
			   newVertices[1] = PdVector.blendNew(
                  0.5, vertices[0],
                  0.5625, vertices[1],
                  -0.0625, vertices[2]);
               newVertices[2*nov - 3] = PdVector.blendNew(
					   0.5, vertices[nov - 1],
					   0.5625, vertices[nov - 2],
					   -0.0625, vertices[nov - 3]);
			}
		}

		// Interior edges (i-1, i), for i from 2 to nov-2, use the full stencil over vertices i-2
		// to i+1. For example, evenly spaced points 0, 4, 8, 12 give slot 3 = 0 + 2.25 + 4.5 -
		// 0.75 = 6, the midpoint of 4 and 8.
		for( i = 2; i < nov - 1; i++) {
			newVertices[2 * i - 1] = PdVector.blendNew(
					-0.0625, vertices[i - 2], 
					0.5625,  vertices[i - 1]);
			newVertices[2 * i - 1].blendBase(newVertices[2 * i - 1], 
					0.5625,  vertices[i]);
			newVertices[2 * i - 1].blendBase(newVertices[2 * i - 1], 
					-0.0625, vertices[i + 1]);
		}
		// Normals use the same weights in each slot and are then renormalized. For open ends the
		// three weights are split between blendNew and one blendBase call.
		if( hasVertexNormals) { 
			if( polygonIsClosed) {
				if( nov == 2) {
					newNormal[1] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5, poly.getVertexNormal(1));
					newNormal[1].normalize();
					newNormal[3] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5, poly.getVertexNormal(1));
					newNormal[3].normalize();
				}
				else {
					newNormal[1] = PdVector.blendNew(
						-0.0625, poly.getVertexNormal(nov - 1),
						0.5625,  poly.getVertexNormal(0));
					newNormal[1].blendBase(newNormal[1], 
						0.5625, poly.getVertexNormal(1));
					newNormal[1].blendBase(newNormal[1], 
						-0.0625, poly.getVertexNormal(2));
					newNormal[1].normalize();
					newNormal[2*nov - 3] = PdVector.blendNew(
						-0.0625, poly.getVertexNormal(0),
						0.5625,  poly.getVertexNormal(nov - 1));
					newNormal[2*nov - 3].blendBase(newNormal[2*nov - 3],
						0.5625,  poly.getVertexNormal(nov - 2));
					newNormal[2*nov - 3].blendBase(newNormal[2*nov - 3],
						-0.0625, poly.getVertexNormal(nov - 3));
					newNormal[2*nov - 3].normalize();
					newNormal[2*nov - 1] = PdVector.blendNew(
						-0.0625, poly.getVertexNormal(1),
						0.5625, poly.getVertexNormal(0));
					newNormal[2*nov - 1].blendBase(newNormal[2*nov - 1], 
						0.5625, poly.getVertexNormal(nov - 1));
					newNormal[2*nov - 1].blendBase(newNormal[2*nov - 1], 
						-0.0625, poly.getVertexNormal (nov - 2));
					newNormal[2*nov - 1].normalize();
				}
			} else {
				if( nov == 2) {
					newNormal[1] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5, poly.getVertexNormal(1));
					newNormal[1].normalize();
				}
				else {
					newNormal[1] = PdVector.blendNew(
						0.5, poly.getVertexNormal(0),
						0.5625,  poly.getVertexNormal(1));
					newNormal[1].blendBase(newNormal[1], 
						-0.0625, poly.getVertexNormal(2));
					newNormal[1].normalize();
					newNormal[2*nov - 3] = PdVector.blendNew(
						0.5, poly.getVertexNormal(nov - 1),
						0.5625, poly.getVertexNormal(nov - 2));
					newNormal[2*nov - 3].blendBase(newNormal[2*nov - 3],
						-0.0625, poly.getVertexNormal(nov - 3));
					newNormal[2*nov - 3].normalize();
				}
			}
			for( i = 2; i < nov - 1; i++) {
				newNormal[2 * i - 1] = PdVector.blendNew( 
					-0.0625, poly.getVertexNormal(i - 2),
					0.5625,  poly.getVertexNormal(i - 1));
				newNormal[2 * i - 1].blendBase(newNormal[2 * i - 1], 
					0.5625, poly.getVertexNormal(i));
				newNormal[2 * i - 1].blendBase(newNormal[2 * i - 1],
					-0.0625, poly.getVertexNormal(i + 1));
				newNormal[2 * i - 1].normalize();
			}
		}

		if (polygonIsClosed) {
			poly.setNumVertices(2 * nov);
		}
		else {
			poly.setNumVertices(2 * nov - 1);
		}
		poly.setVertices( newVertices);
		if( hasVertexNormals) {
			poly.setVertexNormals(newNormal);
		}
		if( hasEdgeColors) {
			poly.setEdgeColors(newEdgeColor);
		}
		// Vertex colors are blended linearly, not with the four-point weights, using the same
		// downward spread as refineLinear.
		if( poly.hasVertexColors()) {
			Color[] col = poly.getVertexColors();
			for( i = nov - 1; i > 0; i--) {
				col[2 * i] = col[i];
			}
			for( i = 0; i < nov - 1; i++) {
				col[2 * i + 1] = PdColor.blend(0.5, col[2 * i], 0.5, col[2 * i + 2]);
			}
			if( polygonIsClosed) {
				col[2 * nov - 1] = PdColor.blend(0.5, col[2 * nov - 2], 0.5, col[0]);
			}
		}
	}

	/** 
	 * Apply DLG coarsening to polygon poly. This function deletes all odd vertices.
	 */
	public static void coarsenDLG(PgPolygon poly) {
		// refineDLG keeps every old vertex at an even slot, so deleting the odd slots through
		// coarsenLinear recovers the polygon from before the refinement.
		coarsenLinear(poly);
	}

	/** 
	 * Apply linear coarsening to polygon poly. This function deletes all odd vertices.
	 */
	public static void coarsenLinear( PgPolygon poly) {
		// Odd slots are tagged with 2 and deleted by removeMarkedVertices. The loop stops before
		// nov-1, so an open polygon keeps its last vertex, while a closed polygon with even nov
		// also loses slot nov-1, which is odd. Open nov = 5 keeps 0, 2, 4; open nov = 4 keeps 0,
		// 2, 3; closed nov = 4 keeps 0, 2.
		int i, nov = poly.getNumVertices();
		for( i = 0; i < nov - 1; i++) {
			if( i % 2 == 1) {
				poly.setTagVertex( i, 2);
			}
		}
		if( poly.isClosed() && nov % 2 == 0) {
			poly.setTagVertex( nov - 1, 2);
		}
		boolean hasEdgeColors = poly.hasEdgeColors();
		Color newEdgeColor[] = new Color[0];
		if( hasEdgeColors) {
			Color[] edgeColor = poly.getEdgeColors();
			// Every second edge color is kept. An open polygon with nov-1 edges keeps nov/2 colors
			// and a closed one keeps (nov+1)/2; for example, open nov = 5 keeps edge colors 0 and
			// 2. The colors are read before removeMarkedVertices runs and installed after it.
			int noc = nov / 2;
			if( poly.isClosed()) {
				noc = (nov + 1) / 2;
			}
			newEdgeColor = new Color[noc];
			for( i = 0; i < noc; i++) {
				newEdgeColor[i] = edgeColor[i * 2];
			}
		}

		poly.removeMarkedVertices();

		if( hasEdgeColors) {
			poly.setEdgeColors( newEdgeColor);
		}
	}

	/** 
	 * Apply Chaikin refinement to polygon poly.  Refines the polygon once by introducing 
	 * a new vertex between each given vertex next to the vertex at a distance 1/4
	 * geometric length of the adjacent edge.
	 */
	public static void refineChaikin(PgPolygon poly) {
		// p and q are the cut fractions. Edge (i, i+1) yields 3/4 v_i + 1/4 v_{i+1} and 1/4 v_i +
		// 3/4 v_{i+1}, and the old vertices themselves are not kept.
		double p = 1.0 / 4.0;
		double q = 1.0 - p;
		int i, nov;

		nov = poly.getNumVertices();
		if(nov < 2) {
			return;
		}
		// An open segment has no corner to cut, so it goes to refineDLG, whose two-vertex case
		// inserts the midpoint.
		if(nov == 2 && poly.isClosed() == false) {
			refineDLG(poly);
			return;
		}
		boolean polygonIsClosed = poly.isClosed();
		PdVector newVertices[];
		// A closed polygon gets two points per edge, 2*nov in all. An open polygon keeps its two
		// endpoints, puts one midpoint on its first and last edges and two cut points on each of
		// the nov-3 interior edges, 2*nov-2 in all.
		if( polygonIsClosed) {
			newVertices = new PdVector[2 * nov];
		}
		else {
			newVertices = new PdVector[2 * nov - 2];
		}
		
		boolean hasVertexNormals = poly.hasVertexNormals();
		PdVector newNormal[] = new PdVector[0];
		if( hasVertexNormals) {
			if( polygonIsClosed) {
				newNormal = new PdVector[2 * nov];
			}
			else {
				newNormal = new PdVector[2 * nov - 2];
			}
		}

		boolean hasEdgeColors = poly.hasEdgeColors();
		Color newEdgeColor[] = new Color[0];
		if(hasEdgeColors) {

			Color[] edgeColor = poly.getEdgeColors();
			// New edge 2i lies along old edge i and keeps its color. New edge 2i+1 cuts the corner
			// at old vertex i+1 and averages the colors of old edges i and i+1, wrapping to edge 0
			// when closed. An open result with 2*nov-2 vertices has 2*nov-3 edges, so its last odd
			// edge is not written.
			int noc = 2 * nov - 3;
			if( polygonIsClosed) {
				noc = 2 * nov;
			}
			newEdgeColor = new Color[noc];
			for( i = 0; i < nov; i++){
				if( polygonIsClosed || i < nov - 1) {
					newEdgeColor[2 * i] = edgeColor[i];
				}
				if( polygonIsClosed || i < nov - 2) {
					newEdgeColor[2 * i + 1] = PdColor.blend(
						0.5, edgeColor[i], 
						0.5, edgeColor[((i + 1) % nov)]);
				}
			}
		}
		
		PdVector[] vertices = poly.getVertices(); 
		// Worked example on a line: the closed vertices 0, 4, 8 become 1, 3, 5, 7, 6, 2, where the
		// last pair comes from the closing edge 8 to 0.
		if( polygonIsClosed) {
			for( i = 0; i < nov; i++) {
				newVertices[2 * i    ] = PdVector.blendNew(
					q, vertices[i], 
					p, vertices[(i + 1) % nov]);
				newVertices[2 * i + 1] = PdVector.blendNew(
					p, vertices[i],
					q, vertices[(i + 1) % nov]);
			}
			poly.setNumVertices(2 * nov);
		}
		else {
		// Vertices of open polygon.
			for( i = 1; i < nov - 2; i++) {
				// Interior edges 1 to nov-3 get both cut points, at slots 2i and 2i+1.
				newVertices[2 * i    ] = PdVector.blendNew(
					q, vertices[i], 
					p, vertices[i + 1]);
				newVertices[2 * i + 1] = PdVector.blendNew(
					p, vertices[i],
					q, vertices[i + 1]);
			}
			newVertices[0] = PdVector.copyNew(vertices[0]);
			if( nov > 2) {
				// With p = 1/4 the end weights 2p and q-p are both 0.5, so the first and last
				// edges get their midpoints. For example, the open polygon 0, 4, 8 becomes 0, 2,
				// 6, 8.
				newVertices[1] = PdVector.blendNew(
					2.0 * p,   vertices[0], 
					q - p, vertices[1]);					
				newVertices[2 * nov - 4] = PdVector.blendNew(
					q - p, vertices[nov - 2],
					2.0 * p, vertices[nov - 1]);
			}
		newVertices[2 * nov - 3] = PdVector.copyNew(vertices[nov - 1]);
		poly.setNumVertices( 2 * nov - 2);
		}
		poly.setVertices( newVertices);

		// Normals are blended with the same weights and slots as the vertices, then renormalized.
		if( hasVertexNormals) {
			if( polygonIsClosed) {
				for( i = 0; i < nov; i++) {
					newNormal[2 * i    ] = PdVector.blendNew(
						q, poly.getVertexNormal(i), 
						p, poly.getVertexNormal((i + 1) % nov));
					newNormal[2 * i    ].normalize();
					newNormal[2 * i + 1] = PdVector.blendNew(
						p, poly.getVertexNormal(i),
						q, poly.getVertexNormal((i + 1) % nov));
					newNormal[2 * i + 1].normalize();
				}
			}
			else {
			// Vertices of open polygon.
				for( i = 1; i < nov - 2; i++) {
					newNormal[2 * i    ] = PdVector.blendNew(
						q, poly.getVertexNormal(i), 
						p, poly.getVertexNormal(i + 1));
					newNormal[2 * i    ].normalize();
					newNormal[2 * i + 1] = PdVector.blendNew(
						p, poly.getVertexNormal(i),
						q, poly.getVertexNormal(i + 1));
					newNormal[2 * i + 1].normalize();
				}
				newNormal[0] = PdVector.copyNew(poly.getVertexNormal(0));
				newNormal[0].normalize();
				if( nov > 2) {
					newNormal[1] = PdVector.blendNew(
						2.0 * p,   poly.getVertexNormal(0), 
						q - p, poly.getVertexNormal(1));					
					newNormal[1].normalize();
					newNormal[2 * nov - 4] = PdVector.blendNew(
						q - p, poly.getVertexNormal(nov - 2),
						2.0 * p, poly.getVertexNormal(nov - 1));
					newNormal[2 * nov - 4].normalize();
				}
				newNormal[2 * nov - 3] = PdVector.copyNew(poly.getVertexNormal(nov - 1));
				newNormal[2 * nov - 3].normalize();
			}
			poly.setVertexNormals(newNormal);
		}
		if( hasEdgeColors) {
			poly.setEdgeColors(newEdgeColor);
		}
		// Each new vertex takes the color of the old vertex it lies closer to: slot 2i-2 gets
		// vertex i-1 and slot 2i-1 gets vertex i. The loop runs downward so each source entry is
		// read before a write lands on it. A closed polygon then fills its two wrap slots from
		// vertex nov-1 and vertex 0.
		if( poly.hasVertexColors()) {
			Color[] col = poly.getVertexColors();
			for( i = nov - 1; i > 0; i--) {
				col[2 * i - 1] = col[i];
				col[2 * i - 2] = col[i - 1];
			}
			if( polygonIsClosed) {
				col[2 * nov - 2] = col[2 * nov - 3];
				col[2 * nov - 1] = col[0];
			}
		}
	}

	/** 
	 * Apply Chaikin coarsening to polygon poly. Inverse function to refinement. 
	 */
	public static void coarsenChaikin(PgPolygon poly) {
		int i, nov;

		double p = 1.0 / 4.0;
		double q = 1.0 - p;

		// a and b undo a Chaikin pair. Because q*q - p*p = 1/2, a = 1.5 and b = -0.5. From w0 = q
		// v0 + p v1 and w1 = p v0 + q v1 it follows that v0 = a w0 + b w1. Once v0 is known, v1 =
		// a1 v0 + b1 w1, with a1 = -1/3 and b1 = 4/3.
		double a =  q / (q*q - p*p);
		double b = -p / (q*q - p*p);
		double a1 = -p / q;
		double b1 =  1.0 / q;

		nov = poly.getNumVertices();
		if(nov < 2) {
				return;
		}

		// If number of given polygon vertices is odd then a dummy vertex is added.
		// (necessary for correct Chaikin coarsening)
		boolean vertexAdded = false;
		PdVector[] vertices;
		// The pairwise reconstruction needs an even count, so an odd input gets a copy of its last
		// vertex appended. vertexAdded later steers the choice of the last edge color and vertex
		// color.
		if ( (nov % 2) == 1) {
			vertexAdded = true;
			vertices = new PdVector[nov + 1];
			for( i = 0; i < nov; i++) {
				vertices[i] = poly.getVertex(i);
			}
			vertices[nov] = PdVector.copyNew( vertices[nov - 1]);
			nov++;
		}
		else {
			vertices = poly.getVertices(); 
		}

		boolean hasVertexNormals = poly.hasVertexNormals();
		PdVector normal[] = new PdVector[0];
		PdVector newNormal[] = new PdVector[0];
		if( hasVertexNormals) {
			if( vertexAdded) {
				normal = new PdVector[nov + 1];
				for( i = 0; i < nov -1; i++) {
					normal[i] = poly.getVertexNormal(i);
				}
				normal[nov - 1] = PdVector.copyNew( normal[nov - 2]);
			}
			else {
				normal = poly.getVertexNormals();
			}
		}
		
		boolean polygonIsClosed = poly.isClosed();

		// nnov old vertices are recovered. A closed result has nnov vertices, and an open one has
		// nnov+1 because refinement kept both endpoints.
		int nnov = nov / 2;
		PdVector newVertices[];
		if( polygonIsClosed) {
			newVertices = new PdVector[nnov];
		}
		else {
			newVertices = new PdVector[nnov + 1];
		}
		if( hasVertexNormals) {
			if( polygonIsClosed) {
				newNormal = new PdVector[nnov];
			}
			else {
				newNormal = new PdVector[nnov + 1];
			}
		}
		
		boolean hasEdgeColors = poly.hasEdgeColors();
		Color newEdgeColor[] = new Color[0];
		if( hasEdgeColors) {
			Color[] edgeColor = poly.getEdgeColors();
			// Takes every second edge color. When a dummy vertex was appended, the last pick is
			// read one index earlier, at 2*i-1.
			newEdgeColor = new Color[nnov];
			for( i = 0; i < nnov; i++) {
				if( i == nnov - 1 && vertexAdded) {
					newEdgeColor[i] = edgeColor[i * 2 - 1];
				}
				else {
					newEdgeColor[i] = edgeColor[i * 2];
				}
			}
		}

		// The order of the two assignments matters, because the second one reads vertices[2i]
		// after it has been replaced by the rebuilt v_i. For example, the pair 1, 3 gives 1.5*1 -
		// 0.5*3 = 0 and then -1/3*0 + 4/3*3 = 4.
		if( polygonIsClosed) {
			for( i = 0; i < nnov; i++) {
				vertices[2 * i    ] = PdVector.blendNew(
					a, vertices[2 * i  ], 
					b, vertices[2 * i + 1]);
				vertices[2 * i + 1] = PdVector.blendNew(
					a1, vertices[2 * i  ], 
					b1, vertices[2 * i + 1]);
			}
		}
		else {
			for( i = 1; i < nnov - 1; i++) {
				vertices[2 * i    ] = PdVector.blendNew(
					a, vertices[2 * i  ], 
					b, vertices[2 * i + 1]);
				vertices[2 * i + 1] = PdVector.blendNew(
					a1, vertices[2 * i  ], 
					b1, vertices[2 * i + 1]);
			}
			// Open end edges were refined to plain midpoints, so the inverse there is 2m - v_end:
			// 1/(q-p) = 2 and 2p/(p-q) = -1.
			if( nnov > 1) {
				vertices[1] = PdVector.blendNew( 
					1.0 / (q - p), vertices[1], 
					2.0 * p / (p - q), vertices[0]);
				vertices[2 * nnov - 2] = PdVector.blendNew(
					1.0 / (q - p), vertices[2 * nnov - 2],
					2.0 * p / (p - q), vertices[2 * nnov - 1]);
			}
		}

		// Each old vertex is rebuilt twice, once as the second point of the preceding pair and
		// once as the first point of the next pair, and the two estimates are averaged. Closed
		// example: 1, 3, 5, 7, 6, 2 rebuilds to 0, 4, 4, 8, 8, 0, and the averages give 4 and 8
		// here.
		for( i = 1; i < nnov; i++) {
			newVertices[i] = PdVector.blendNew(
						0.5, vertices[2 * i - 1],
						0.5, vertices[2 * i]);
		}
		// A closed polygon averages its first entry with the last rebuilt entry, giving 0 in the
		// example. An open polygon keeps its endpoints: 0, 2, 6, 8 gives 4 and 4 from the boundary
		// step, so the result is 0, 4, 8.
		if( polygonIsClosed) {
			newVertices[0] = PdVector.blendNew(
						0.5, vertices[0], 
						0.5, vertices[nov - 1]);
			poly.setNumVertices(nnov);
		}
		else {
			newVertices[0] = vertices[0];
			newVertices[nnov] = vertices[nov - 1];
			poly.setNumVertices(nnov + 1);
		}

		poly.setVertices( newVertices);
		// Normals go through the same reconstruction and averaging, and each result is
		// renormalized.
		if( hasVertexNormals) {
			if( polygonIsClosed) {
				for( i = 0; i < nnov; i++) {
					normal[2 * i] = PdVector.blendNew(
						a, normal[2 * i  ], 
						b, normal[2 * i + 1]);
					normal[2 * i + 1] = PdVector.blendNew(
						a1, normal[2 * i  ], 
						b1, normal[2 * i + 1]);
				}
			}
			else {
			// Vertices of open polygon.
				for( i = 1; i < nnov - 1; i++) {
					normal[2 * i] = PdVector.blendNew(
						a, normal[2 * i  ], 
						b, normal[2 * i + 1]);
					normal[2 * i + 1] = PdVector.blendNew(
						a1, normal[2 * i  ], 
						b1, normal[2 * i + 1]);
				}
				normal[0] = PdVector.copyNew(normal[0]);
				normal[1] = PdVector.blendNew( 
					1.0 / (q - p), normal[1], 
					2.0 * p / (p - q), normal[0]);
				normal[2 * nnov - 2] = PdVector.blendNew(
					1.0 / (q - p), normal[2 * nnov - 2],
					2.0 * p / (p - q), normal[2 * nnov - 1]);
				normal[2 * nnov - 1] = PdVector.copyNew(normal[2 * nnov - 1]);
			}
			for( i = 1; i < nnov; i++) {
				newNormal[i] = PdVector.blendNew(
							0.5, normal[2 * i - 1],
							0.5, normal[2 * i]);
				newNormal[i].normalize();
			}
			if( polygonIsClosed) {
				newNormal[0] = PdVector.blendNew(
							0.5, normal[0], 
							0.5, normal[nov - 1]);
				newNormal[0].normalize();
			}
			else {
				newNormal[0] = normal[0];
				newNormal[0].normalize();
				newNormal[nnov] = normal[nov - 1];
				newNormal[nnov].normalize();
			}
			poly.setVertexNormals(newNormal);
		}
		if( hasEdgeColors) {
			poly.setEdgeColors( newEdgeColor);
		}
		// Colors are kept from the even slots and recreated as opaque Color objects from getRGB.
		// Walking upward is fine here because 2i is never below i. The open end takes the last
		// real vertex's color, which is index nov-2 when a dummy was appended, since nov was
		// incremented.
		if( poly.hasVertexColors()) {
			Color[] col = poly.getVertexColors();
			for( i = 0; i < nnov; i++) {
				col[i] = new Color(col[2 * i].getRGB());
			}
			if( polygonIsClosed == false) {
				if( vertexAdded) {
					col[nnov] = col[nov - 2];
				}
				else {
					col[nnov] = col[nov - 1];
				}
			}
		}
	}

	/** 
	 * Performs one refinement step with the DFH four-point (& two-point) mask on a 
	 * polygon poly. Masks of odd or zero size are ignored.
	 */
	public static void refineDFH(PgPolygon poly, PdVector weight) {
		int i, nov, m, maskSize = weight.getSize();
		// The mask is split into a left and a right half around the edge, so its size must be even
		// and positive; otherwise the polygon stays unchanged.
		if( maskSize % 2 != 0 || maskSize == 0) {
			return;
		}
		int halfSize = maskSize / 2;
		nov = poly.getNumVertices();
		if(nov < 2) {
				return;
		}
		// An open segment goes to refineDLG, whose two-vertex case inserts the midpoint.
		if(nov == 2 && poly.isClosed() == false) {
			refineDLG(poly);
			return;
		}

		boolean polygonIsClosed = poly.isClosed();
		PdVector newVertices[];

		// The vertex counts and edge colors follow refineChaikin: two new points per edge, and no
		// old vertex is kept except the endpoints of an open polygon.
		if( polygonIsClosed) {
			newVertices = new PdVector[2 * nov];
		}
		else {
			newVertices = new PdVector[2 * nov - 2];
		}

		boolean hasVertexNormals = poly.hasVertexNormals();
		PdVector newNormal[] = new PdVector[0];
		if( hasVertexNormals) {
			if( polygonIsClosed) {
				newNormal = new PdVector[2 * nov];
			}
			else {
				newNormal = new PdVector[2 * nov - 2];
			}
		}
		boolean hasEdgeColors = poly.hasEdgeColors();
		Color newEdgeColor[] = new Color[0];

		if(hasEdgeColors) {

			Color[] edgeColor = poly.getEdgeColors();
			int noc = 2 * nov - 3;
			if( polygonIsClosed) {
				noc = 2 * nov;
			}
			newEdgeColor = new Color[noc];
			for( i = 0; i < nov; i++){
				if( polygonIsClosed || i < nov - 1) {
					newEdgeColor[2 * i] = edgeColor[i];
				}
				if( polygonIsClosed || i < nov - 2) {
					newEdgeColor[2 * i + 1] = PdColor.blend(
						0.5, edgeColor[i], 
						0.5, edgeColor[((i + 1) % nov)]);
				}
			}
		}
		
		PdVector[] vertices = poly.getVertices(); 
		if( polygonIsClosed) {
			for( i = 0; i < nov; i++) {
				// For edge (i, i+1), slot 2i weighs v_i with entry halfSize-1 and v_{i+1} with
				// entry halfSize, then adds entry halfSize-1-m on v_{i-m} and entry halfSize+m on
				// v_{i+1+m}. Slot 2i+1 uses the mirrored weights. With the tension 1 mask, slot 2i
				// = (-7 v_{i-1} + 105 v_i + 35 v_{i+1} - 5 v_{i+2}) / 128.
				newVertices[2 * i    ] = PdVector.blendNew(
						weight.m_data[halfSize - 1]  , vertices[i],
						weight.m_data[halfSize], vertices[(i + 1) % nov]);
				newVertices[2 * i + 1] = PdVector.blendNew(
						weight.m_data[halfSize], vertices[i],
						weight.m_data[halfSize - 1]  , vertices[(i + 1) % nov]);
				int index = i;
				// Java's % keeps the sign of its left operand, so index is shifted by whole
				// multiples of nov until index - m stays non-negative for every m below halfSize.
				while( index - halfSize + 1 < 0) {
					index += nov;
				}
				for( m = 1; m < halfSize; m++) {
					newVertices[2 * i    ].blendBase(
						newVertices[2 * i  ], 
						weight.m_data[halfSize - 1 - m],
						vertices[(index - m) % nov]);
					newVertices[2 * i    ].blendBase(
						newVertices[2 * i  ], 
						weight.m_data[halfSize + m],
						vertices[(1 + index + m) % nov]);
					newVertices[2 * i + 1    ].blendBase(
						newVertices[2 * i + 1  ], 
						weight.m_data[halfSize - 1 - m],
						vertices[(index + 1 + m) % nov]);
					newVertices[2 * i + 1    ].blendBase(
						newVertices[2 * i + 1  ], 
						weight.m_data[halfSize + m],
						vertices[(index  - m) % nov]);
				}
			}
			poly.setNumVertices(2 * nov);
		}
		else {
			// Vertices of open polygon.
			int index[] = new int[maskSize];
			int startInd, endInd;
			PdVector weight2 = PdVector.copyNew(weight);
			for( i = 0; i < nov - 1; i++) {
				for( m = 0; m < 2; m++) {
					// The first and last slots copy the endpoints, so the open curve keeps its
					// ends.
					if( i == 0 && m == 0) {
						newVertices[2 * i + m] = PdVector.copyNew(vertices[0]);
					}
					else if( i == nov - 2 && m == 1) {
						newVertices[2 * i + m] = PdVector.copyNew(vertices[nov - 1]);
					}
					else {
						weight2.copy(weight);
						// The second point of each edge uses the mask after invert(maskSize); the
						// closed branch likewise swaps the weight order for its second point.
						if( m == 1) {
							weight2.invert(maskSize);
						}
						startInd = -1;
						endInd = -1;
						// The left half of index holds i-halfSize+1 up to i, and the right half
						// holds i+1 up to i+halfSize. The entries are consecutive and i lies in
						// 0..nov-2, so if a left entry is below 1 then one of them equals 0, and
						// if a right entry exceeds nov-2 then one equals nov-1. startInd and
						// endInd are therefore set before any fold uses them.
						for( int n = 0; n < halfSize; n++) {
							index[n] = i - halfSize + 1 + n;
							if( index[n] == 0) {
								startInd = n;
							}
							index[halfSize + n] = i + n + 1;
							if( index[halfSize + n] == nov - 1) {
								endInd = halfSize + n;
							}
						}

						// Fold mask entries beyond the polygon ends back onto the boundary.
						for( int n = 0; n < halfSize; n++) {
							// Each fold subtracts the folded weight from one entry and doubles the
							// folded entry, a net change of zero, so the mask total stays the
							// same. Worked case with the tension 1 mask, i = 1, m = 0, nov = 5:
							// index is 0, 1, 2, 3 and startInd is 0. Entry 0 folds, giving -14,
							// 112, 35, -5 over 128 on vertices 0, 1, 2, 3, which still sums to 1.
							if( index[n] < 1) {
								weight2.m_data[startInd + 1 - index[n]] -= weight2.m_data[n];
								index[n] = 0;
								weight2.m_data[n] *= 2.0;
							}
							if( index[maskSize - 1 - n] > nov - 2) {
								weight2.m_data[endInd - 1 - (index[maskSize - 1 - n] - (nov - 1))] -= weight2.m_data[maskSize - 1 - n];
								index[maskSize - 1 - n] = nov - 1;
								weight2.m_data[maskSize - 1 - n] *= 2.0;
							}
						}
		
						// The centre pair reads vertices i and i+1 directly, and the loop adds the
						// outer halfSize-1 pairs through index. Because i stays below nov-1 here,
						// (i + 1) % nov is simply i + 1.
						newVertices[2 * i + m] = PdVector.blendNew(
								weight2.m_data[halfSize - 1]  , vertices[i],
								weight2.m_data[halfSize], vertices[(i + 1) % nov]);
						for( int n = 0; n < halfSize - 1; n++) {
							newVertices[2 * i + m].blendBase(
								newVertices[2 * i + m], 
								weight2.m_data[n],
								vertices[index[n]]);
							newVertices[2 * i + m].blendBase(
								newVertices[2 * i + m], 
								weight2.m_data[maskSize - 1 - n],
								vertices[index[maskSize - 1 - n]]);
						}
					}
				}
			}
			poly.setNumVertices( 2 * nov - 2);
		}

		poly.setVertices( newVertices);
		// Normals ignore the mask. They use the Chaikin weights 3/4 and 1/4 in the same slot
		// layout as refineChaikin and are renormalized.
		double p = 1.0 / 4.0;
		double q = 1.0 - p;
		if( hasVertexNormals) {
			if( polygonIsClosed) {
				for( i = 0; i < nov; i++) {
					newNormal[2 * i    ] = PdVector.blendNew(
						q, poly.getVertexNormal(i), 
						p, poly.getVertexNormal((i + 1) % nov));
					newNormal[2 * i    ].normalize();
					newNormal[2 * i + 1] = PdVector.blendNew(
						p, poly.getVertexNormal(i),
						q, poly.getVertexNormal((i + 1) % nov));
					newNormal[2 * i + 1].normalize();
				}
			}
			else {
			// Vertices of open polygon.
				for( i = 1; i < nov - 2; i++) {
					newNormal[2 * i    ] = PdVector.blendNew(
						q, poly.getVertexNormal(i), 
						p, poly.getVertexNormal(i + 1));
					newNormal[2 * i    ].normalize();
					newNormal[2 * i + 1] = PdVector.blendNew(
						p, poly.getVertexNormal(i),
						q, poly.getVertexNormal(i + 1));
					newNormal[2 * i + 1].normalize();
				}
				newNormal[0] = PdVector.copyNew(poly.getVertexNormal(0));
				newNormal[0].normalize();
				if( nov > 2) {
					newNormal[1] = PdVector.blendNew(
						2.0 * p,   poly.getVertexNormal(0), 
						q - p, poly.getVertexNormal(1));					
					newNormal[1].normalize();
					newNormal[2 * nov - 4] = PdVector.blendNew(
						q - p, poly.getVertexNormal(nov - 2),
						2.0 * p, poly.getVertexNormal(nov - 1));
					newNormal[2 * nov - 4].normalize();
				}
				newNormal[2 * nov - 3] = PdVector.copyNew(poly.getVertexNormal(nov - 1));
				newNormal[2 * nov - 3].normalize();
			}
			poly.setVertexNormals(newNormal);
		}
		if( hasEdgeColors) {
			poly.setEdgeColors(newEdgeColor);
		}
		// Vertex colors are spread exactly as in refineChaikin, each new vertex taking the color
		// of the nearer old vertex.
		if( poly.hasVertexColors()) {
			Color[] col = poly.getVertexColors();
			for( i = nov - 1; i > 0; i--) {
				col[2 * i - 1] = col[i];
				col[2 * i - 2] = col[i - 1];
			}
			if( polygonIsClosed) {
				col[2 * nov - 2] = col[2 * nov - 3];
				col[2 * nov - 1] = col[0];
			}
		}
	}

	/** 
	 * DFH coarsening. Inverse operation to DFH refinement.
	 */
	public static void coarsenDFH( PgPolygon poly) {
		// Chaikin coarsening expects the same vertex counts as the DFH layout, 2*nov for closed
		// and 2*nov-2 for open. It inverts the Chaikin weights, which are the weights a tension 0
		// mask produces.
		coarsenChaikin(poly);
	}


	// =====================================================================
	// Polygon sets
	// =====================================================================

	/**
	 * Linear refinement of a polygon set. Each polygon is refined once by introducing 
	 * new vertices in the middle of each edge between old vertices.
	 */
	public static void refineLinear (PgPolygonSet polySet) {
		// New vertices are appended after the existing nov vertices. nextVertexInd hands out their
		// numbers, and newVertex and newVertexNormal collect their data in the same order, so
		// element k of each belongs to vertex nov+k. Old vertices keep their numbers.
		int nextVertexInd, i, j;
		int numPolygons = polySet.getNumPolygons();
		PiVector newIndices[] = new PiVector[numPolygons];
		PdVector vertices[] = polySet.getVertices();
		PdVector nv;
		PdVector nvn;
		Vector newVertex  = new Vector();
		Vector newVertexNormal  = new Vector();
		int nov = polySet.getNumVertices();
		nextVertexInd = nov;

		boolean hasVertexNormals = polySet.hasVertexNormals();
		boolean polygonIsClosed;
	  	for( i = 0; i < numPolygons; i++) { 
			polygonIsClosed = polySet.isClosed(i);
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			// Only open lists of at least 2 indices and closed lists of at least 3 are refined,
			// and shorter lists are copied unchanged. The closed branches treat the last entry as
			// a repeat of the first, so a closed list of length 3 is a two-vertex loop.
			if ( (len >= 2) && (! polygonIsClosed || len >= 3) ) {
				// The new list has 2*len-1 slots, with old indices on even slots and one new
				// midpoint index on each odd slot. A closed list therefore still ends on its first
				// index.
				newIndices[i] = new PiVector(2 * len -1);
				for( j = 0; j < len; j++) {
					newIndices[i].m_data[2 * j    ] = oldIndices.m_data[j]; 
				}
				if( polygonIsClosed) {
					// A closed list of length 3 has two edges between the same two points. Both
					// get the midpoint, but as two separate new vertices.
					if( len == 3) {
						newIndices[i].m_data[1] = nextVertexInd;				 	
						newVertex.addElement(PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5, vertices[oldIndices.m_data[1]]));
						nextVertexInd++;
						newIndices[i].m_data[3] = nextVertexInd;				 	
						newVertex.addElement(PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5, vertices[oldIndices.m_data[1]]));
						nextVertexInd++;
					} else {
						// Slot 1 is the first edge and slot 2*len-3 the last edge, which for a
						// closed list is the edge back to the first index.
						nv = PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5, vertices[oldIndices.m_data[1]]);
						newIndices[i].m_data[1] = nextVertexInd;				 	
						newVertex.addElement(PdVector.copyNew(nv));
						nextVertexInd++;
						nv = PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[len - 2]],
							0.5, vertices[oldIndices.m_data[len - 1]]);
						newIndices[i].m_data[2 * len - 3] = nextVertexInd;				 	
						newVertex.addElement(PdVector.copyNew(nv));
						nextVertexInd++;
					} 
				} else {
					if( len == 2) {
						newIndices[i].m_data[1] = nextVertexInd;				 	
						newVertex.addElement(PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5, vertices[oldIndices.m_data[1]]));
							nextVertexInd++;
					} else {
						nv = PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5, vertices[oldIndices.m_data[1]]);
						newIndices[i].m_data[1] = nextVertexInd;				 	
						newVertex.addElement(PdVector.copyNew(nv));
						nextVertexInd++;
						nv = PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[len - 1]],
							0.5, vertices[oldIndices.m_data[len - 2]]);
						newIndices[i].m_data[2 * len - 3] = nextVertexInd;				 	
						newVertex.addElement(nv);
						nextVertexInd++;
						
					} 
				}
								
				// Interior edges (j-1, j), for j from 2 to len-2, fill odd slots 3 to 2*len-5 with
				// new midpoint vertices.
				for( j = 2; j < len - 1; j++) { 
					nv = PdVector.blendNew( 
						0.5, vertices[oldIndices.m_data[j - 1]], 
						0.5, vertices[oldIndices.m_data[j]]);
					newIndices[i].m_data[2 * j - 1] = nextVertexInd;				 	
				 	newVertex.addElement(nv);
					nextVertexInd++;
				}
				// Normals are appended in exactly the same order as the vertices above (first
				// edge, last edge, then interior edges), which keeps them aligned with newVertex.
				if( hasVertexNormals) { 
					if( polygonIsClosed) {
						if( len == 3) {
							newVertexNormal.addElement(PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
								0.5, polySet.getVertexNormal(oldIndices.m_data[1])));
							if( hasVertexNormals) {
								newVertexNormal.addElement(PdVector.blendNew(
									0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
									0.5, polySet.getVertexNormal(oldIndices.m_data[1])));
							}
						} else {
							nvn = PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
								0.5, polySet.getVertexNormal(oldIndices.m_data[1]));
							newVertexNormal.addElement(nvn);
							nvn = PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[len - 2]),
								0.5, polySet.getVertexNormal(oldIndices.m_data[len - 1]));
							newVertexNormal.addElement(nvn);
						}
					} else {
						if( len == 2) {
							newVertexNormal.addElement(PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
								0.5, polySet.getVertexNormal(oldIndices.m_data[1])));
						}
						else {
							nvn = PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
								0.5, polySet.getVertexNormal(oldIndices.m_data[1]));
							newVertexNormal.addElement(nvn);
							nvn = PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[len - 1]),
								0.5, polySet.getVertexNormal(oldIndices.m_data[len - 2]));
							newVertexNormal.addElement(nvn);

						}
					}
					for( j = 2; j < len - 1; j++) { 
						nvn = PdVector.blendNew( 
							0.5, polySet.getVertexNormal(oldIndices.m_data[j - 1]), 
							0.5, polySet.getVertexNormal(oldIndices.m_data[j]));
						newVertexNormal.addElement(nvn);
					}
				}
				// Set up new vertex colors.
				if( polySet.hasVertexColors()) {
					// The vertex count is raised to nextVertexInd before the colors are fetched,
					// so the array read covers the new indices of this polygon. This repeats for
					// each refined polygon as the count grows.
					polySet.setNumVertices( nextVertexInd);
					Color col[] = polySet.getVertexColors();
					for( j = 0; j < len - 1; j++) { 
						col[newIndices[i].m_data[2 * j + 1]] = PdColor.blend(0.5, 
							col[oldIndices.m_data[j]], 
							0.5, col[oldIndices.m_data[j + 1]]);
					}
				}
			} 
			else {
				newIndices[i] = PiVector.copyNew(oldIndices);
			}
		}

		// Set up new vertex set. 
		polySet.setNumVertices( nextVertexInd);
		// Only the appended range, nov up to nextVertexInd-1, is written; the old vertices are not
		// touched.
		for( i = nov; i < nextVertexInd; i++) {
			polySet.setVertex(i, (PdVector)newVertex.elementAt(i - nov));
		}
		// Normals are normalized as they are stored, so each blended normal is saved at unit
		// length.
		if( hasVertexNormals) {
			for( i = nov; i < nextVertexInd; i++) {
				((PdVector)newVertexNormal.elementAt(i - nov)).normalize();
				polySet.setVertexNormal(i, (PdVector)newVertexNormal.elementAt(i - nov));
			}
		}
		// The new index lists are installed last, once every vertex they refer to has been stored.
		polySet.setPolygons(newIndices);
	}
	
	/**
	 * Apply DLG refinement to polygon set polySet.  Each polygon is refined once by 
	 * introducing new vertices in the middle of each edge between old vertices. New 
	 * vertices are computed by four-point interpolation of neighbouring vertices.
	 */
	public static void refineDLG( PgPolygonSet polySet) {
		// Uses the same bookkeeping and slot layout as the linear set version, with the four-point
		// weights of the single-polygon refineDLG. When the set has vertex textures, those are
		// also given values at the new indices.
		int nextVertexInd, i, j;
		int numPolygons = polySet.getNumPolygons();
		PiVector newIndices[] = new PiVector[numPolygons];
		PdVector vertices[] = polySet.getVertices();
		PdVector nv;
		PdVector nvn;
		Vector newVertex  = new Vector();
		Vector newVertexNormal  = new Vector();
		int nov = polySet.getNumVertices();
		nextVertexInd = nov;

		boolean hasVertexNormals = polySet.hasVertexNormals();
		boolean polygonIsClosed;
	  	for( i = 0; i < numPolygons; i++) {
			polygonIsClosed = polySet.isClosed(i);
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			if ( (len >= 2) && (! polygonIsClosed || len >= 3) ) {
				newIndices[i] = new PiVector(2 * len -1);
				for( j = 0; j < len; j++) {
					newIndices[i].m_data[2 * j    ] = oldIndices.m_data[j]; 
				}
				if( polygonIsClosed) {
					if( len == 3) {
						newIndices[i].m_data[1] = nextVertexInd;				 	
						newVertex.addElement(PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5, vertices[oldIndices.m_data[1]]));
						nextVertexInd++;
						newIndices[i].m_data[3] = nextVertexInd;				 	
						newVertex.addElement(PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5, vertices[oldIndices.m_data[1]]));
						nextVertexInd++;
					} else {
						// Because the last index repeats the first, the left neighbour of edge (0,
						// 1) is entry len-2, and the closing edge (len-2, len-1) takes entries 1
						// and len-3 as its outer neighbours. For the list [a, b, c, a], slot 1
						// combines c, a, b, c.
						nv =  PdVector.blendNew(
							-0.0625, vertices[oldIndices.m_data[len - 2]],
							0.5625,  vertices[oldIndices.m_data[0]]);
						nv.blendBase(nv,
							0.5625,  vertices[oldIndices.m_data[1]]);
						nv.blendBase(nv,
							-0.0625, vertices[oldIndices.m_data[2]]);
						newIndices[i].m_data[1] = nextVertexInd;				 	
						newVertex.addElement(PdVector.copyNew(nv));
						nextVertexInd++;
						nv =  PdVector.blendNew(
							-0.0625, vertices[oldIndices.m_data[1]],
							0.5625,  vertices[oldIndices.m_data[len - 1]]);
						nv.blendBase(nv,
							0.5625,  vertices[oldIndices.m_data[len - 2]]);
						nv.blendBase(nv,
							-0.0625, vertices[oldIndices.m_data[len - 3]]);
						newIndices[i].m_data[2 * len - 3] = nextVertexInd;				 	
						newVertex.addElement(PdVector.copyNew(nv));
						nextVertexInd++;
					} 
				} else {
					if( len == 2) {
						newIndices[i].m_data[1] = nextVertexInd;				 	
						newVertex.addElement(PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5, vertices[oldIndices.m_data[1]]));
							nextVertexInd++;
					} else {
						// Open ends use the three weights 0.5, 0.5625 and -0.0625 on the endpoint,
						// its neighbour and the next entry, as in the single-polygon version.
						nv = PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[0]],
							0.5625, vertices[oldIndices.m_data[1]]);
						nv.blendBase(nv,
							-0.0625, vertices[oldIndices.m_data[2]]);
						newIndices[i].m_data[1] = nextVertexInd;				 	
						newVertex.addElement(PdVector.copyNew(nv));
						nextVertexInd++;
						nv = PdVector.blendNew(
							0.5, vertices[oldIndices.m_data[len - 1]],
							0.5625, vertices[oldIndices.m_data[len - 2]]);
						nv.blendBase(nv,
							-0.0625, vertices[oldIndices.m_data[len - 3]]);
						newIndices[i].m_data[2 * len - 3] = nextVertexInd;				 	
						newVertex.addElement(nv);
						nextVertexInd++;
					} 
				}
								
				// Interior edges use the full stencil over entries j-2 to j+1.
				for( j = 2; j < len - 1; j++) { 
					nv = PdVector.blendNew( 
						-0.0625, vertices[oldIndices.m_data[j - 2]], 
						0.5625, vertices[oldIndices.m_data[j - 1]]);
					nv.blendBase(nv,
						0.5625, vertices[oldIndices.m_data[j]]);
					nv.blendBase(nv,
						-0.0625, vertices[oldIndices.m_data[j + 1]]);
					newIndices[i].m_data[2 * j - 1] = nextVertexInd;				 	
				 	newVertex.addElement(nv);
					nextVertexInd++;
				}
				if( hasVertexNormals) { 
					if( polygonIsClosed) {
						if( len == 3) {
							newVertexNormal.addElement(PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
								0.5, polySet.getVertexNormal(oldIndices.m_data[1])));
							if( hasVertexNormals) {
								newVertexNormal.addElement(PdVector.blendNew(
									0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
									0.5, polySet.getVertexNormal(oldIndices.m_data[1])));
							}
						} else {
							nvn =  PdVector.blendNew(
								-0.0625, polySet.getVertexNormal(oldIndices.m_data[len - 2]),
								0.5625,  polySet.getVertexNormal(oldIndices.m_data[0]));
							nvn.blendBase(nvn,
								0.5625,  polySet.getVertexNormal(oldIndices.m_data[1]));
							nvn.blendBase(nvn,
								-0.0625, polySet.getVertexNormal(oldIndices.m_data[2]));
							newVertexNormal.addElement(nvn);
							nvn =  PdVector.blendNew(
								-0.0625, polySet.getVertexNormal(oldIndices.m_data[1]),
								0.5625,  polySet.getVertexNormal(oldIndices.m_data[len - 1]));
							nvn.blendBase(nvn,
								0.5625,  polySet.getVertexNormal(oldIndices.m_data[len - 2]));
							nvn.blendBase(nvn,
								-0.0625, polySet.getVertexNormal(oldIndices.m_data[len - 3]));
							newVertexNormal.addElement(nvn);
						}
					} else {
						if( len == 2) {
							newVertexNormal.addElement(PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
								0.5, polySet.getVertexNormal(oldIndices.m_data[1])));
						}
						else {
							nvn = PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[0]),
								0.5625, polySet.getVertexNormal(oldIndices.m_data[1]));
							nvn.blendBase(nvn,
								-0.0625, polySet.getVertexNormal(oldIndices.m_data[2]));
							newVertexNormal.addElement(nvn);
							nvn = PdVector.blendNew(
								0.5, polySet.getVertexNormal(oldIndices.m_data[len - 1]),
								0.5625, polySet.getVertexNormal(oldIndices.m_data[len - 2]));
							nvn.blendBase(nvn,
								-0.0625, polySet.getVertexNormal(oldIndices.m_data[len - 3]));
							newVertexNormal.addElement(nvn);

						}
					}
					for( j = 2; j < len - 1; j++) { 
						nvn = PdVector.blendNew( 
							-0.0625, polySet.getVertexNormal(oldIndices.m_data[j - 2]), 
							0.5625, polySet.getVertexNormal(oldIndices.m_data[j - 1]));
						nvn.blendBase(nvn,
							0.5625, polySet.getVertexNormal(oldIndices.m_data[j]));
						nvn.blendBase(nvn,
							-0.0625, polySet.getVertexNormal(oldIndices.m_data[j + 1]));
						newVertexNormal.addElement(nvn);
					}
				}
				// Set up new vertex colors.
				if( polySet.hasVertexColors()) {
					polySet.setNumVertices( nextVertexInd);
					Color col[] = polySet.getVertexColors();
					for( j = 0; j < len - 1; j++) { 
						col[newIndices[i].m_data[2 * j + 1]] = PdColor.blend(0.5, 
							col[oldIndices.m_data[j]], 
							0.5, col[oldIndices.m_data[j + 1]]);
					}
				}
				// Texture coordinates at the new odd slots are plain midpoints of the edge ends,
				// not four-point combinations.
				if( polySet.hasVertexTextures()) {
					polySet.setNumVertices( nextVertexInd);
					PdVector tex[] = polySet.getVertexTextures();
					for( j = 0; j < len - 1; j++) { 
						tex[newIndices[i].m_data[2 * j + 1]] = PdVector.blendNew(0.5, 
							tex[oldIndices.m_data[j]], 
							0.5, tex[oldIndices.m_data[j + 1]]);
					}
				}
			} 
			else {
				newIndices[i] = PiVector.copyNew(oldIndices);
			}
		}

		// Set up new vertex set. 
		polySet.setNumVertices( nextVertexInd);
		for( i = nov; i < nextVertexInd; i++) {
			polySet.setVertex(i, (PdVector)newVertex.elementAt(i - nov));
		}
		if( hasVertexNormals) {
			for( i = nov; i < nextVertexInd; i++) {
				((PdVector)newVertexNormal.elementAt(i - nov)).normalize();
				polySet.setVertexNormal(i, (PdVector)newVertexNormal.elementAt(i - nov));
			}
		}
		polySet.setPolygons(newIndices);
	}
	
	/** 
	 * Apply linear coarsening to polygonal set polySet. This function deletes all odd 
	 * vertices.
	 */
	public static void coarsenLinear( PgPolygonSet polySet) {
		// Every list of length 3 or more keeps its even positions plus its last index. For
		// example, [0, 1, 2, 3, 4] becomes [0, 2, 4], and 1 and 3 are tagged with 2. Open and
		// closed lists are treated alike, so a closed list still ends on its first index.
		int i, j;
		int numPolygons = polySet.getNumPolygons();
		PiVector newIndices[] = new PiVector[numPolygons];
		for( i = 0; i < numPolygons; i++) { 
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			if ( len >= 3 ) {
				newIndices[i] = new PiVector( len / 2 + 1);
				newIndices[i].m_data[len / 2] = oldIndices.m_data[len - 1]; 
				for( j = 0; j < len / 2; j++) {
					newIndices[i].m_data[j] = oldIndices.m_data[2 * j  ]; 
					polySet.setTagVertex( oldIndices.m_data[2 * j + 1], 2);
				}
			}
			else {
				newIndices[i] = PiVector.copyNew(oldIndices);
			}
		}
		// Clears the tag on every index that any new list still uses. This matters when a tagged
		// position is also kept. For example, with len 4 the list [a, b, c, d] tags d at position
		// 3, yet d is the kept last entry. It also keeps a vertex that another polygon shares.
		for( i = 0; i < numPolygons; i++) {
			int len = newIndices[i].getSize();
			for( j = 0; j < len; j++) {
				polySet.clearTagVertex( newIndices[i].m_data[j], 2);
			}
		}
		polySet.setPolygons( newIndices);
		polySet.removeMarkedVertices();
	}

	/** 
	 * Apply Chaikin refinement to polygonal set polySet. Refines the polygon once by 
	 * introducing a new vertex between each given vertex next to the vertex at a 
	 * distance 1/4 geometric length of the adjacent edge.
	 */
	public static void refineChaikin (PgPolygonSet polySet) {
		// Every refined point becomes a new vertex appended after the old ones. At the end, old
		// vertices are dropped unless a new list still uses them, as with open endpoints and lists
		// copied unchanged.
		int nextVertexInd, i, j;
		double p = 1.0 / 4.0;
		double q = 1.0 - p;
		int numPolygons = polySet.getNumPolygons();
		PiVector newIndices[] = new PiVector[numPolygons];
		PdVector vertices[] = polySet.getVertices();
		Vector newVertex  = new Vector();
		boolean hasVertexNormals = polySet.hasVertexNormals();
		Vector newVertexNormal  = new Vector();
		int nov = polySet.getNumVertices();
		nextVertexInd = nov;
		for( i = 0; i < numPolygons; i++) { 
			PiVector oldIndices = polySet.getPolygon(i);
			boolean polygonIsClosed = polySet.isClosed(i);
 			int len = oldIndices.getSize();
			if ( (len >= 2) && (! polygonIsClosed || len >= 3) ) {
				// A closed list of len entries has len-1 edges. Each edge yields two new vertices,
				// and the list is closed again by repeating its first new index, giving 2*len-1
				// entries.
				if( polygonIsClosed) {
					newIndices[i] = new PiVector(2 * len -1);
					for( j = 0; j < len - 1; j++) {
						newIndices[i].m_data[2 * j    ] = nextVertexInd;
						newVertex.addElement(PdVector.blendNew(
							q, vertices[oldIndices.m_data[j]], 
							p, vertices[oldIndices.m_data[(j + 1) % len]]));
						nextVertexInd++;
						newIndices[i].m_data[2 * j + 1] = nextVertexInd;
						newVertex.addElement(PdVector.blendNew(
							p, vertices[oldIndices.m_data[j]], 
							q, vertices[oldIndices.m_data[(j + 1) % len]]));
						nextVertexInd++;
					}
					newIndices[i].m_data[2 * len - 2] = newIndices[i].m_data[0];
				} else if ( len != 2) {
					// Open lists keep their two end indices, get one midpoint on the first and
					// last edges, and get two cut points on each interior edge, 2*len-2 entries in
					// all. The interior pairs are appended before the two end midpoints, and the
					// normals below follow the same order.
					newIndices[i] = new PiVector(2 * len -2);
					for( j = 1; j < len - 2; j++) {
						newIndices[i].m_data[2 * j    ] = nextVertexInd;
						newVertex.addElement(PdVector.blendNew(
							q, vertices[oldIndices.m_data[j]], 
							p, vertices[oldIndices.m_data[j + 1]]));
						nextVertexInd++;
						newIndices[i].m_data[2 * j + 1] = nextVertexInd;
						newVertex.addElement(PdVector.blendNew(
							p, vertices[oldIndices.m_data[j]], 
							q, vertices[oldIndices.m_data[j + 1]]));
						nextVertexInd++;
					}
					newIndices[i].m_data[0] = oldIndices.m_data[0];
					newIndices[i].m_data[1] = nextVertexInd;
					newVertex.addElement(PdVector.blendNew(
						2.0 * p,   vertices[oldIndices.m_data[0]], 
						q - p, vertices[oldIndices.m_data[1]]));
					nextVertexInd++;
					newIndices[i].m_data[2 * len - 4] = nextVertexInd;
					newVertex.addElement(PdVector.blendNew(
						q - p, vertices[oldIndices.m_data[len - 2]],
						2.0 * p, vertices[oldIndices.m_data[len - 1]]));
					newIndices[i].m_data[2 * len - 3] = oldIndices.m_data[len - 1];
					nextVertexInd++;
				} else {
					newIndices[i] = PiVector.copyNew(oldIndices);
				}
				if( hasVertexNormals) {
					if( polygonIsClosed) {
						for( j = 0; j < len - 1; j++) {
							newVertexNormal.addElement(PdVector.blendNew(
								q, polySet.getVertexNormal(oldIndices.m_data[j]), 
								p, polySet.getVertexNormal(oldIndices.m_data[(j + 1) % len])));
							newVertexNormal.addElement(PdVector.blendNew(
								p, polySet.getVertexNormal(oldIndices.m_data[j]), 
								q, polySet.getVertexNormal(oldIndices.m_data[(j + 1) % len])));
						}
					}
					else if( len != 2) {
						for( j = 1; j < len - 2; j++) {
							newVertexNormal.addElement(PdVector.blendNew(
								q, polySet.getVertexNormal(oldIndices.m_data[j]), 
								p, polySet.getVertexNormal(oldIndices.m_data[j + 1])));
							newVertexNormal.addElement(PdVector.blendNew(
								p, polySet.getVertexNormal(oldIndices.m_data[j]), 
								q, polySet.getVertexNormal(oldIndices.m_data[j + 1])));
						}
						newVertexNormal.addElement(PdVector.blendNew(
							2.0 * p,   polySet.getVertexNormal(oldIndices.m_data[0]), 
							q - p, polySet.getVertexNormal(oldIndices.m_data[1])));
						newVertexNormal.addElement(PdVector.blendNew(
							q - p, polySet.getVertexNormal(oldIndices.m_data[len - 2]),
							2.0 * p, polySet.getVertexNormal(oldIndices.m_data[len - 1])));
					}
				}
				// Each new vertex takes the color of the nearer old vertex: even slot 2j from
				// vertex j and odd slot 2j+1 from vertex j+1.
				if( polySet.hasVertexColors()) {
					polySet.setNumVertices( nextVertexInd);
					Color col[] = polySet.getVertexColors();
					for( j = 0; j < len - 1; j++) { 
						col[newIndices[i].m_data[2 * j]] =  
							col[oldIndices.m_data[j]];
						col[newIndices[i].m_data[2 * j + 1]] =  
							col[oldIndices.m_data[j + 1]];
					}
					if( polygonIsClosed) {
						col[newIndices[i].m_data[2 * len - 2]] =  
							col[newIndices[i].m_data[0]];
					}
				}
			}
			else {
				newIndices[i] = PiVector.copyNew(oldIndices);
			}
		}
		
		// Set up new vertex set. 
		polySet.setNumVertices( nextVertexInd);
		for( i = nov; i < nextVertexInd; i++) {
			polySet.setVertex(i, (PdVector)newVertex.elementAt(i - nov));
		}
		if( hasVertexNormals) {
			for( i = nov; i < nextVertexInd; i++) {
				((PdVector)newVertexNormal.elementAt(i - nov)).normalize();
				polySet.setVertexNormal(i, (PdVector)newVertexNormal.elementAt(i - nov));
			}
		}
		// Mark index buffer to be able to remove vertices marked as DELETED.
		for( i = 0; i < numPolygons; i++) { 
			// getPolygon still returns the old lists here, because setPolygons comes after this
			// loop; the untag loop below runs afterwards and so sees the new lists.
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			for( j = 0; j < len; j++) {
				polySet.setTagVertex( oldIndices.m_data[j], 2);
			}
		}
		polySet.setPolygons(newIndices);

		// Keep vertices used by new polygons, then remove the remaining marked vertices.
		for( i = 0; i < numPolygons; i++) { 
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			for( j = 0; j < len; j++) {
				polySet.clearTagVertex( oldIndices.m_data[j], 2);
			}
		}
		
		// What stays tagged are old vertices that no new list uses, such as every corner of a
		// refined closed polygon. Vertices that no polygon referenced were never tagged here.
		polySet.removeMarkedVertices();
	}
	
	/** 
	 * Apply Chaikin coarsening to polygonal set polySet. Inverse operation to refinement. 
	 */
	public static void coarsenChaikin( PgPolygonSet polySet) {
		int nextVertexInd, i, j;
		double p = 1.0 / 4.0;
		double q = 1.0 - p;
		// a = 1.5 and b = -0.5. For a cut pair w0 = 3/4 v0 + 1/4 v1 and w1 = 1/4 v0 + 3/4 v1, a w0
		// + b w1 rebuilds v0 and b w0 + a w1 rebuilds v1.
		double a =  q / (q*q - p*p);
		double b = -p / (q*q - p*p);
		int numPolygons = polySet.getNumPolygons();
		PiVector newIndices[] = new PiVector[numPolygons];
		PdVector vertices[] = polySet.getVertices();
		PdVector v0, v1;
		Vector newVertex  = new Vector();
		boolean hasVertexNormals = polySet.hasVertexNormals();
		Vector newVertexNormal  = new Vector();
		int nov = polySet.getNumVertices();
		nextVertexInd = nov;
		for( i = 0; i < numPolygons; i++) { 
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			boolean polygonIsClosed = polySet.isClosed(i);
			if ( (len >= 2) && (! polygonIsClosed || len >= 3) ) {
				// Refined open lists have an even length, and refined closed lists an odd one
				// (2*len-1 including the closing repeat). A list of the other parity gets its last
				// index duplicated to restore the pairing. The duplicate is written into the list
				// object returned by getPolygon.
				if ( ( (len % 2) == 1) && ( ! polygonIsClosed) || ( ( (len % 2) == 0) && polygonIsClosed) ) {
					oldIndices.setSize(len + 1);
					oldIndices.m_data[len] = oldIndices.m_data[len - 1];	
					++len;
				}

				newIndices[i] = new PiVector( len / 2 + 1);
				if( polygonIsClosed) {
					// A closed list of length 3 is kept as it is.
					if( len == 3) {
						newIndices[i] = PiVector.copyNew(oldIndices);	
					} else {
						// The first old vertex is rebuilt from the last pair, as its second point,
						// and from the first pair, as its first point, and the two are averaged.
						// Line example: [1, 3, 5, 7, 6, 2, 1] gives 0 here, then 4 and 8 in the
						// loop, producing the list [n0, n1, n2, n0].
						v0 = PdVector.blendNew(
							b, vertices[oldIndices.m_data[len - 3]],
							a, vertices[oldIndices.m_data[len - 2]]);
						v1 = PdVector.blendNew(
							a, vertices[oldIndices.m_data[0]],
							b, vertices[oldIndices.m_data[1]]);
						newIndices[i].m_data[0] = nextVertexInd;				 	
						newVertex.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
						nextVertexInd++;	
						newIndices[i].m_data[len / 2] = newIndices[i].m_data[0];
						for( j = 1; j < len / 2; j++) {
							v0 = PdVector.blendNew(
								b, vertices[oldIndices.m_data[2 * j - 2]],
								a, vertices[oldIndices.m_data[2 * j - 1]]);
							v1 = PdVector.blendNew(
								a, vertices[oldIndices.m_data[2 * j]],
								b, vertices[oldIndices.m_data[2 * j + 1]]);
							newIndices[i].m_data[j] = nextVertexInd;				 	
							newVertex.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
							nextVertexInd++;
						}
					} 
				} else {
					if( len == 2) {
						newIndices[i] = PiVector.copyNew(oldIndices);	
					}
					else {
						// Open lists keep both end indices. When len is greater than 4, the second
						// and second-last new vertices each average one boundary inverse, 2m -
						// v_end, with one interior pair. When len is 4, one new vertex averages
						// the two boundary inverses: [0, 2, 6, 8] gives (4 + 4)/2 = 4 and the list
						// [0, n, 8].
						newIndices[i].m_data[0] = oldIndices.m_data[0];				 	
						if( len > 4) {
							v0 = PdVector.blendNew(
								1.0 / (q - p), vertices[oldIndices.m_data[1]], 
								2.0*p / (p - q), vertices[oldIndices.m_data[0]]);
							v1 = PdVector.blendNew(
								a, vertices[oldIndices.m_data[2]],
								b, vertices[oldIndices.m_data[3]]);
							newIndices[i].m_data[1] = nextVertexInd;				 	
							newVertex.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
							nextVertexInd++;
							v0 = PdVector.blendNew(
								b, vertices[oldIndices.m_data[len - 4]],
								a, vertices[oldIndices.m_data[len - 3]]);
							v1 = PdVector.blendNew( 
								1.0 / (q - p), vertices[oldIndices.m_data[len - 2]],
								2.0 * p / (p - q), vertices[oldIndices.m_data[len - 1]]);
							newIndices[i].m_data[len / 2 - 1] = nextVertexInd;				 	
							newVertex.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
							nextVertexInd++;
						} else {
							v0 = PdVector.blendNew(
								1.0 / (q - p), vertices[oldIndices.m_data[1]], 
								2.0*p / (p - q), vertices[oldIndices.m_data[0]]);
							v1 = PdVector.blendNew( 
								1.0 / (q - p), vertices[oldIndices.m_data[len - 2]],
								2.0 * p / (p - q), vertices[oldIndices.m_data[len - 1]]);
							newIndices[i].m_data[1] = nextVertexInd;				 	
							newVertex.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
							nextVertexInd++;
						}
						newIndices[i].m_data[len / 2    ] = oldIndices.m_data[len - 1]; 
						for( j = 2; j < len / 2 - 1; j++) {
						// Indices 0, 1, len/2-1 and len/2 are already set above.
						// New vertices are in the middle of each reconstructed pair of vertices.
							v0 = PdVector.blendNew(
								b, vertices[oldIndices.m_data[2 * j - 2]],
								a, vertices[oldIndices.m_data[2 * j - 1]]);
							v1 = PdVector.blendNew(
								a, vertices[oldIndices.m_data[2 * j]],
								b, vertices[oldIndices.m_data[2 * j + 1]]);
							newIndices[i].m_data[j] = nextVertexInd;				 	
							newVertex.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
							nextVertexInd++;
						}
					}
				}

				// Normals go through the same reconstruction, appended in the same order as the
				// vertices (first vertex and then the loop when closed; second, second-last and
				// then interior when open).
				if( hasVertexNormals) {
					if( polygonIsClosed) {
						if( len != 3) {
							v0 = PdVector.blendNew(
								b, polySet.getVertexNormal(oldIndices.m_data[len - 3]),
								a, polySet.getVertexNormal(oldIndices.m_data[len - 2]));
							v1 = PdVector.blendNew(
								a, polySet.getVertexNormal(oldIndices.m_data[0]),
								b, polySet.getVertexNormal(oldIndices.m_data[1]));
							newVertexNormal.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
							for( j = 1; j < len / 2; ++j) {
								v0 = PdVector.blendNew(
									b, polySet.getVertexNormal(oldIndices.m_data[2 * j - 2]),
									a, polySet.getVertexNormal(oldIndices.m_data[2 * j - 1]));
								v1 = PdVector.blendNew(
									a, polySet.getVertexNormal(oldIndices.m_data[2 * j]),
									b, polySet.getVertexNormal(oldIndices.m_data[2 * j + 1]));
								newVertexNormal.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
							}
						} 
							
					} else if( len != 2) {
						if( len > 4) {
							v0 = PdVector.blendNew(
								1.0 / (q - p), polySet.getVertexNormal(oldIndices.m_data[1]),
								2.0*p / (p - q), polySet.getVertexNormal(oldIndices.m_data[0]));
							v1 = PdVector.blendNew(
								a, polySet.getVertexNormal(oldIndices.m_data[2]),
								b, polySet.getVertexNormal(oldIndices.m_data[3]));
							newVertexNormal.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
							v0 = PdVector.blendNew(
								b, polySet.getVertexNormal(oldIndices.m_data[len - 4]),
								a, polySet.getVertexNormal(oldIndices.m_data[len - 3]));
							v1 = PdVector.blendNew( 
								1.0 / (q - p), polySet.getVertexNormal(oldIndices.m_data[len - 2]),
								2.0 * p / (p - q), polySet.getVertexNormal(oldIndices.m_data[len - 1]));
							newVertexNormal.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
						} else {
							v0 = PdVector.blendNew(
								1.0 / (q - p), polySet.getVertexNormal(oldIndices.m_data[1]),
								2.0*p / (p - q), polySet.getVertexNormal(oldIndices.m_data[0]));
							v1 = PdVector.blendNew( 
								1.0 / (q - p), polySet.getVertexNormal(oldIndices.m_data[len - 2]),
								2.0 * p / (p - q), polySet.getVertexNormal(oldIndices.m_data[len - 1]));
							newVertexNormal.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
						}
						for( j = 2; j < len / 2 - 1; j++) {
							v0 = PdVector.blendNew(
								b, polySet.getVertexNormal(oldIndices.m_data[2 * j - 2]),
								a, polySet.getVertexNormal(oldIndices.m_data[2 * j - 1]));
							v1 = PdVector.blendNew(
								a, polySet.getVertexNormal(oldIndices.m_data[2 * j]),
								b, polySet.getVertexNormal(oldIndices.m_data[2 * j + 1]));
							newVertexNormal.addElement(PdVector.blendNew(0.5, v0, 0.5, v1));
						}
					}
				}

				// Each kept vertex takes the color of the even position it replaces, and the last
				// index takes the color of the old last index.
				if( polySet.hasVertexColors()) {
					polySet.setNumVertices( nextVertexInd);
					Color col[] = polySet.getVertexColors();
					for( j = 0; j < len / 2; j++) { 
						col[newIndices[i].m_data[j]] =  
							col[oldIndices.m_data[2 * j]];
					}
					col[newIndices[i].m_data[len / 2]] =  
						col[oldIndices.m_data[len - 1]];
				}
			} 
			else {
				newIndices[i] = PiVector.copyNew(oldIndices);
			}
		}
		// Set up new vertex set. 
		polySet.setNumVertices( nextVertexInd);
		for( i = nov; i < nextVertexInd; i++) {
			polySet.setVertex(i, (PdVector)newVertex.elementAt(i - nov));
		}
		if( hasVertexNormals) {
			for( i = nov; i < nextVertexInd; i++) {
				((PdVector)newVertexNormal.elementAt(i - nov)).normalize();
				polySet.setVertexNormal(i, (PdVector)newVertexNormal.elementAt(i - nov));
			}
		}		

		// Mark index buffer to be able to remove vertices marked as DELETED.
		for( i = 0; i < numPolygons; i++) { 
			// As in refineChaikin, tagging reads the old lists before setPolygons and untagging
			// reads the new lists after it.
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			for( j = 0; j < len; j++) {
				polySet.setTagVertex( oldIndices.m_data[j], 2);
			}
		}
		polySet.setPolygons(newIndices);

		// Keep vertices used by new polygons, then remove the remaining marked vertices.
		for( i = 0; i < numPolygons; i++) { 
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			for( j = 0; j < len; j++) {
				polySet.clearTagVertex( oldIndices.m_data[j], 2);
			}
		}
				
		polySet.removeMarkedVertices();
	}
	
	/** 
	 * Performs one refinement step with the DFH four-point (& two-point) mask on a 
	 * polygonal set polySet. Masks of odd or zero size are ignored.
	 */
	public static void refineDFH (PgPolygonSet polySet, PdVector weight) {
		// Uses the same weights as the single-polygon refineDFH. Every output point, including
		// open endpoints, becomes a new vertex, and old vertices are dropped at the end unless a
		// new list still uses them.
		int nextVertexInd, i, j, m;
		int maskSize = weight.getSize();
		if( maskSize % 2 != 0 || maskSize == 0) {
			return;
		}
		int halfSize = maskSize / 2;
		int numPolygons = polySet.getNumPolygons();
		PiVector newIndices[] = new PiVector[numPolygons];
		PdVector vertices[] = polySet.getVertices();
		PdVector newVertices[] = new PdVector[2]; 
		Vector newVertex  = new Vector();
		boolean hasVertexNormals = polySet.hasVertexNormals();
		Vector newVertexNormal  = new Vector();
		int nov = polySet.getNumVertices();
		nextVertexInd = nov;
		// A single weight2 buffer is reused for every point and refilled from weight each time.
		PdVector weight2 = new PdVector(maskSize); 
		for( i = 0; i < numPolygons; i++) { 
			PiVector oldIndices = polySet.getPolygon(i);
			boolean polygonIsClosed = polySet.isClosed(i);
 			int len = oldIndices.getSize();
			if ( (len >= 2) && (! polygonIsClosed || len >= 3) ) {
				// Handles edges j = 0 to len-2. Neighbours wrap with modulus len-1 because the
				// last entry repeats the first, and the sign shift below keeps (index - m)
				// non-negative.
				if( polygonIsClosed) {
					newIndices[i] = new PiVector(2 * len -1);
					for( j = 0; j < len - 1; j++) {
						newIndices[i].m_data[2 * j    ] = nextVertexInd;
						++nextVertexInd;
						newIndices[i].m_data[2 * j + 1] = nextVertexInd;
						++nextVertexInd;
						newVertices[0] = PdVector.blendNew(
								weight.m_data[halfSize - 1]  , vertices[oldIndices.m_data[j]], 
								weight.m_data[halfSize], vertices[oldIndices.m_data[(j + 1) % len]]);
						newVertices[1] = PdVector.blendNew(
								weight.m_data[halfSize], vertices[oldIndices.m_data[j]],
								weight.m_data[halfSize - 1], vertices[oldIndices.m_data[(j + 1) % len]]);
						int index = j;
						// Same sign adjustment as the single-polygon version, so (index - m) % (len - 1)
						// stays non-negative.
						while( index - halfSize + 1 < 0) {
							index += len - 1;
						}
						for( m = 1; m < halfSize; m++) {
							newVertices[0].blendBase(newVertices[0], 
									weight.m_data[halfSize - 1 - m], 
									vertices[oldIndices.m_data[(index - m) % (len - 1)]]);
							newVertices[0].blendBase(newVertices[0], 
									weight.m_data[halfSize + m], 
									vertices[oldIndices.m_data[(index + 1 + m) % (len - 1)]]);
							newVertices[1].blendBase(newVertices[1], 
									weight.m_data[halfSize - 1 - m], 
									vertices[oldIndices.m_data[(index + 1 + m) % (len - 1)]]);
							newVertices[1].blendBase(newVertices[1], 
									weight.m_data[halfSize + m], 
									vertices[oldIndices.m_data[(index - m) % (len - 1)]]);
						}
						newVertex.addElement(newVertices[0]);
						newVertex.addElement(newVertices[1]);
					}
					newIndices[i].m_data[2 * len - 2] = newIndices[i].m_data[0];
				} else if ( len != 2) {
					// Open lists get 2*len-2 fresh indices assigned in order, so even the copied
					// endpoints become new vertices. nextVertexInd grows as each index is
					// assigned.
					newIndices[i] = new PiVector(2 * len -2);
					int index[] = new int[maskSize];
					for( j = 0; j < len -1; ++j) {
						for( m = 0; m < 2; ++m) {
							newIndices[i].m_data[2 * j + m] = nextVertexInd++;
							if( j == 0 && m == 0) {
								newVertices[0] = PdVector.copyNew(vertices[oldIndices.m_data[0]]);
							}
							else if( j == len - 2 && m == 1) {
								newVertices[1] = PdVector.copyNew(vertices[oldIndices.m_data[len - 1]]);
							}
							else {
								weight2.copy(weight);
								if( m == 1) {
									weight2.invert(maskSize);
								}
								// As in the single-polygon version, the indices are consecutive,
								// so startInd and endInd are set whenever a fold needs them. Each
								// fold keeps the mask total unchanged.
								int startInd = -1;
								int endInd = -1;
								for( int n = 0; n < halfSize; n++) {
									index[n] = j - halfSize + 1 + n;
									if( index[n] == 0) {
										startInd = n;
									}
									index[halfSize + n] = j + n + 1;
									if( index[halfSize + n] == len - 1) {
										endInd = halfSize + n;
									}
								}

								// Fold mask entries beyond the polygon ends back onto the boundary.
								for( int n = 0; n < halfSize; n++) {
									if( index[n] < 1) {
										weight2.m_data[startInd + 1 - index[n]] -= weight2.m_data[n];
										index[n] = 0;
										weight2.m_data[n] *= 2.0;
									}
									if( index[maskSize - 1 - n] > len - 2) {
										weight2.m_data[endInd - 1 - (index[maskSize - 1 - n] - (len - 1))] -= weight2.m_data[maskSize - 1 - n];
										index[maskSize - 1 - n] = len - 1;
										weight2.m_data[maskSize - 1 - n] *= 2.0;
									}
								}
		
								newVertices[m] = PdVector.blendNew(
										weight2.m_data[halfSize - 1]  , vertices[oldIndices.m_data[j]],
										weight2.m_data[halfSize], vertices[oldIndices.m_data[(j + 1) % len]]);
								for( int n = 0; n < halfSize - 1; n++) {
									newVertices[m].blendBase(
										newVertices[m], 
										weight2.m_data[n],
										vertices[oldIndices.m_data[index[n]]]);
									newVertices[m].blendBase(
										newVertices[m], 
										weight2.m_data[maskSize - 1 - n],
										vertices[oldIndices.m_data[index[maskSize - 1 - n]]]);
								}
							}
							// Each point is appended as soon as it is computed, so the order of
							// newVertex matches the indices just assigned.
							newVertex.addElement(newVertices[m]);
						}
					}
				} else {
					newIndices[i] = PiVector.copyNew(oldIndices);
				}
				if( hasVertexNormals) {
					// Normals use the Chaikin weights, not the mask. Open lists append a copy of
					// the first normal, the first-edge blend, the interior pairs, the last-edge
					// blend and a copy of the last normal, matching the order of the vertices.
					double p = 1.0 / 4.0;
					double q = 1.0 - p;
					if( polygonIsClosed) {
						for( j = 0; j < len - 1; j++) {
							newVertexNormal.addElement(PdVector.blendNew(
								q, polySet.getVertexNormal(oldIndices.m_data[j]), 
								p, polySet.getVertexNormal(oldIndices.m_data[(j + 1) % len])));
							newVertexNormal.addElement(PdVector.blendNew(
								p, polySet.getVertexNormal(oldIndices.m_data[j]), 
								q, polySet.getVertexNormal(oldIndices.m_data[(j + 1) % len])));
						}
					}
					else if( len != 2) {
						newVertexNormal.addElement(PdVector.copyNew(polySet.getVertexNormal(oldIndices.m_data[0])));
						newVertexNormal.addElement(PdVector.blendNew(
							2.0 * p,   polySet.getVertexNormal(oldIndices.m_data[0]), 
							q - p, polySet.getVertexNormal(oldIndices.m_data[1])));
						for( j = 1; j < len - 2; j++) {
							newVertexNormal.addElement(PdVector.blendNew(
								q, polySet.getVertexNormal(oldIndices.m_data[j]), 
								p, polySet.getVertexNormal(oldIndices.m_data[j + 1])));
							newVertexNormal.addElement(PdVector.blendNew(
								p, polySet.getVertexNormal(oldIndices.m_data[j]), 
								q, polySet.getVertexNormal(oldIndices.m_data[j + 1])));
						}
						newVertexNormal.addElement(PdVector.blendNew(
							q - p, polySet.getVertexNormal(oldIndices.m_data[len - 2]),
							2.0 * p, polySet.getVertexNormal(oldIndices.m_data[len - 1])));
						newVertexNormal.addElement(PdVector.copyNew(polySet.getVertexNormal(oldIndices.m_data[len - 1])));
					}
				}
				// Colors follow refineChaikin: slot 2j takes vertex j and slot 2j+1 takes vertex
				// j+1, and a closed list repeats its first color at the end.
				if( polySet.hasVertexColors()) {
					polySet.setNumVertices( nextVertexInd);
					Color col[] = polySet.getVertexColors();
					for( j = 0; j < len - 1; j++) { 
						col[newIndices[i].m_data[2 * j]] =  
							col[oldIndices.m_data[j]];
						col[newIndices[i].m_data[2 * j + 1]] =  
							col[oldIndices.m_data[j + 1]];
					}
					if( polygonIsClosed) {
						col[newIndices[i].m_data[2 * len - 2]] =  
							col[newIndices[i].m_data[0]];
					}

				}
			}
			else {
				newIndices[i] = PiVector.copyNew(oldIndices);
			}
		}

		// Set up new vertex set. 
		polySet.setNumVertices( nextVertexInd);
		for( i = nov; i < nextVertexInd; i++) {
			polySet.setVertex(i, (PdVector)newVertex.elementAt(i - nov));
		}
		if( hasVertexNormals) {
			for( i = nov; i < nextVertexInd; i++) {
				((PdVector)newVertexNormal.elementAt(i - nov)).normalize();
				polySet.setVertexNormal(i, (PdVector)newVertexNormal.elementAt(i - nov));
			}
		}

		// Mark index buffer to be able to remove vertices marked as DELETED.
		for( i = 0; i < numPolygons; i++) { 
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			for( j = 0; j < len; j++) {
				polySet.setTagVertex( oldIndices.m_data[j], 2);
			}
		}
		polySet.setPolygons(newIndices);

		// Keep vertices used by new polygons, then remove the remaining marked vertices.
		for( i = 0; i < numPolygons; i++) { 
			PiVector oldIndices = polySet.getPolygon(i);
			int len = oldIndices.getSize();
			for( j = 0; j < len; j++) {
				polySet.clearTagVertex( oldIndices.m_data[j], 2);
			}
		}
		
		polySet.removeMarkedVertices();
	}

	/** 
	 * DFH coarsening. Inverse operation to refinement.
	 */
	public static void coarsenDFH( PgPolygonSet polySet) {
		// The DFH set layout has the same list lengths as the Chaikin set layout, so Chaikin set
		// coarsening is used here.
		coarsenChaikin(polySet);
	}
	
	/** 
	 * Apply DLG coarsening to polygonal set polySet. This function deletes all odd 
	 * vertices.
	 */
	public static void coarsenDLG (PgPolygonSet polySet) {
		// Set refineDLG keeps the old indices at even positions, so dropping the odd positions
		// with coarsenLinear undoes it.
		coarsenLinear( polySet);
	}
}
