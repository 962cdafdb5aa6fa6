package melriRel;

import java.awt.Color;

import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * This Workshop implements a interactive geometry to temporarily select
 * the symmetry axes of an icosahedral Zome system.
 * 
 */

public class PwZomeSelect extends PjWorkshop  {
	
	/////////////////////////////////////////////////////////////
	// Global Constants
	
	public static final Color[] EDGE_COLOR = {
		new Color(255,127,127,255),		// red
		new Color(255,255,127,255),		// yellow
		new Color(159,191,255,255),		// blue
		new Color(127,255,127,255),		// green
		new Color(127,255,127,255)		// half-green
	};
	
	/** Mode for creation of type of edges */
	public static final int MODE_ALL_RED_EDGES		  = 0;
	public static final int MODE_ALL_YELLOW_EDGES	  = 1;
	public static final int MODE_ALL_BLUE_EDGES		  = 2;
	public static final int MODE_ALL_GREEN_EDGES	  = 3;
	public static final int MODE_ALL_HALF_GREEN_EDGES = 4;
	/**
	 * The symmetry modes have no half-green counterpart; half-green exists only as an all-edges
	 * mode.
	 */
	public static final int MODE_RED_SYMMETRIES	      = 5;
	public static final int MODE_YELLOW_SYMMETRIES    = 6;
	public static final int MODE_BLUE_SYMMETRIES	  = 7;
	public static final int MODE_GREEN_SYMMETRIES	  = 8;
	protected int m_mode = 0;
	
	/** Restrict current edges to a given top color. Value -1 means no restriction */
	protected int m_restrictColor			= -1;	/// Top vertex color of the triangle containing the occurring edges
	/**
	 * This is only read when m_restrictColor is not -1, and it indexes the first dimension of the
	 * orthogonality tables.
	 */
	protected int m_restrictDirectionIndex	=  0;   /// Direction index of the top vertex which still appears in the triangle 

	/**
	 * Edge length is kept within -10..10 steps of phi scaling.
	 */
	protected static final int m_scaling_bdry_low = -10;
	protected static final int m_scaling_bdry_hig =  10;

	/////////////////////////////////////////////////////////////
	// Global Variables

	/** the polygon geom contains edges emanating from a common vertex such that
	 *  selected edges are labeled with vertex and polygon tag 1.
	 */
	PgPolygonSet m_polySet;
	
	/** Center point around which to create the edges */
	protected PdVector m_center;
	
	/** Scale of the edges */
	protected int m_edgeLength;

	/** Current color of the zome edges */
	protected int m_color;
		
	/** Current edge directions. */
	 protected PiVector m_directionIndex;

	/////////////////////////////////////////////////////////////////////////
	// Constructors

	/**
	 * Standard constructor.
	 */
	public PwZomeSelect(String name) {
		super(name);
		// Set default geometry.
		m_geom = null;
		// setGeometry assigns m_polySet, which the next lines rely on.
		setGeometry(new PgPolygonSet(3));
		m_polySet.setName("Selector Geometry");
		m_polySet.setGlobalVertexColor(new Color(127,127,127));		
		
		m_directionIndex = new PiVector();
		
		// initialize if not to be expanded
		if (getClass()==PwZomeSelect.class)
			init();
	}
	/**
	 * Constructor using a geometry.
	 */
	public PwZomeSelect(String name, PgPolygonSet geom) {
		this(name);
		// this(name) has already installed a default polygon set. A null geom, or one that is not
		// a PgPolygonSet, leaves that default in place.
		setGeometry(geom);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Methods

	/**
	 * Initialize editor.
	 */
	public void init() {
		super.init();
	}
	/**
	 * Set the geom to work with.
	 */
	public void setGeometry(PgGeometry geom)	{
		// Rejected geometries are ignored, and the previous m_polySet stays in use.
		if (geom==null || !(geom instanceof PgPolygonSet)) {
			PsDebug.warning("Geom is not a PgPolygonSet.");
			return;
		}
		super.setGeometry(geom);
		m_polySet = (PgPolygonSet)geom;
	}
			
	/**
	 * Handle the given internal event.
	 */
	public boolean update(Object event)	{
		return super.update(event);
	}
	/**
	 * Get the name of this workshop.
	 */
	public String getName() {
		return "Zome Selector Workshop";
	}
	
	/**
	 * Set whether the geometry of this workshop will be added (true) 
	 * to be shown in current view of remove (false) from the current view.
	 */
	public void setVisibleGeom(boolean flag) {
		// check whether a display is available
		if (m_display==null) {
			PsDebug.message("Missing display");
			return;
		}
		// remove new geometry from display if not supposed to be visible
		if (flag==false && m_display.containsGeometry(m_polySet)) 
			m_display.removeGeometry(m_polySet);

		// The geometry is added and selected in the display before the update is sent.
		if (flag==true && m_display.containsGeometry(m_polySet)==false)  {
			m_display.addGeometry(m_polySet);
			m_display.selectGeometry(m_polySet);
			m_polySet.update(m_polySet);
		}
	}
	/**
	 * Set mode of operation. This sets the color which still occurs in 
	 * the selection and whether all edges or the symmetry axes are shown. <p>
	 * @param mode is any of the MODE_* constants.
	 */
	public void setMode(int mode)	{
		m_mode = mode;
	}
	/**
	 * Set the center point around which to draw the edges.
	 * @param center is coordinate of point.
	 */
	public void setCenter(PdVector center) {
		// The vector is kept by reference, so later changes to it take effect at the next
		// computation.
		m_center = center;
	}
	/**
	 * Set an edge length.
	 * @param length is edge length.
	 */
	public void setLength(int length) {
		m_edgeLength = length;
	}
	
	/**
	 * Compute selection edges for the current mode.
	 */
	public void computeEdges()	{
		int s = 0;

		// A mode outside 0..8 leaves m_color at its previous value and matches neither branch
		// below. Only the color is then set, followed by the update.
		if (m_mode == MODE_ALL_RED_EDGES   || m_mode == MODE_RED_SYMMETRIES)    m_color = 0;
		if (m_mode == MODE_ALL_YELLOW_EDGES|| m_mode == MODE_YELLOW_SYMMETRIES) m_color = 1;
		if (m_mode == MODE_ALL_BLUE_EDGES  || m_mode == MODE_BLUE_SYMMETRIES)   m_color = 2;
		if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_GREEN_SYMMETRIES)  m_color = 3;
		if (m_mode == MODE_ALL_HALF_GREEN_EDGES)                                m_color = 4;
		
		// m_color indexes EDGE_COLOR, so it must stay within 0..4.
		m_polySet.setGlobalPolygonColor(EDGE_COLOR[m_color]);

		// create edges
		if (m_mode == MODE_ALL_RED_EDGES|| m_mode == MODE_ALL_YELLOW_EDGES
            || m_mode == MODE_ALL_BLUE_EDGES || m_mode == MODE_ALL_GREEN_EDGES || 
            		m_mode == MODE_ALL_HALF_GREEN_EDGES) {

			// Restriction colors 3 and 4 both use the green tables, and half-green mode uses the
			// same tables as green. A restriction color outside -1..4 leaves s at 0 and produces
			// an empty edge set.
			if (m_restrictColor == -1) s = PnZomeSymmetry.m_numColDirs[m_color];
			else {
				if (m_restrictColor == 0) {
					if (m_mode == MODE_ALL_RED_EDGES)    s = PnZomeSymmetry.redOrthogonalToRed[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_YELLOW_EDGES) s = PnZomeSymmetry.yellowOrthogonalToRed[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_BLUE_EDGES)   s = PnZomeSymmetry.blueOrthogonalToRed[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  s = PnZomeSymmetry.greenOrthogonalToRed[m_restrictDirectionIndex].length;
				}
				else if (m_restrictColor == 1) {
					if (m_mode == MODE_ALL_RED_EDGES)    s = PnZomeSymmetry.redOrthogonalToYellow[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_YELLOW_EDGES) s = PnZomeSymmetry.yellowOrthogonalToYellow[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_BLUE_EDGES)   s = PnZomeSymmetry.blueOrthogonalToYellow[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  s = PnZomeSymmetry.greenOrthogonalToYellow[m_restrictDirectionIndex].length;
				}
				else if (m_restrictColor == 2) {
					if (m_mode == MODE_ALL_RED_EDGES)    s = PnZomeSymmetry.redOrthogonalToBlue[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_YELLOW_EDGES) s = PnZomeSymmetry.yellowOrthogonalToBlue[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_BLUE_EDGES)   s = PnZomeSymmetry.blueOrthogonalToBlue[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  s = PnZomeSymmetry.greenOrthogonalToBlue[m_restrictDirectionIndex].length;
				}
				else if (m_restrictColor == 3 || m_restrictColor == 4) {
					if (m_mode == MODE_ALL_RED_EDGES)    s = PnZomeSymmetry.redOrthogonalToGreen[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_YELLOW_EDGES) s = PnZomeSymmetry.yellowOrthogonalToGreen[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_BLUE_EDGES)   s = PnZomeSymmetry.blueOrthogonalToGreen[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  s = PnZomeSymmetry.greenOrthogonalToGreen[m_restrictDirectionIndex].length;
				}
			}
			
			m_directionIndex.setSize(s);
			// Vertex 0 is the shared center and edge i runs from it to vertex i+1. Polygon i,
			// vertex i+1 and m_directionIndex entry i therefore describe the same direction.
			m_polySet.setNumVertices(s+1);
			// setCenter must have been called before edges are computed.
			m_polySet.getVertex(0).copy(m_center);
			
			m_polySet.setNumPolygons(s);
			// Tag 1 marks a selection, so old tags are cleared to keep a previous selection from
			// carrying over to the new edges.
			m_polySet.clearTagVertex(0,1);
			for (int i=0; i<s; i++) {
				
				if (m_restrictColor == -1) 								 m_directionIndex.m_data[i] = i;
				if (m_restrictColor == 0) {
					if (m_mode == MODE_ALL_RED_EDGES)    m_directionIndex.m_data[i] = PnZomeSymmetry.redOrthogonalToRed[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_YELLOW_EDGES) m_directionIndex.m_data[i] = PnZomeSymmetry.yellowOrthogonalToRed[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_BLUE_EDGES)   m_directionIndex.m_data[i] = PnZomeSymmetry.blueOrthogonalToRed[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  m_directionIndex.m_data[i] = PnZomeSymmetry.greenOrthogonalToRed[m_restrictDirectionIndex][i];
				}
				else if (m_restrictColor == 1) {
					if (m_mode == MODE_ALL_RED_EDGES)    m_directionIndex.m_data[i] = PnZomeSymmetry.redOrthogonalToYellow[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_YELLOW_EDGES) m_directionIndex.m_data[i] = PnZomeSymmetry.yellowOrthogonalToYellow[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_BLUE_EDGES)   m_directionIndex.m_data[i] = PnZomeSymmetry.blueOrthogonalToYellow[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  m_directionIndex.m_data[i] = PnZomeSymmetry.greenOrthogonalToYellow[m_restrictDirectionIndex][i];
				}
				else if (m_restrictColor == 2) {
					if (m_mode == MODE_ALL_RED_EDGES)    m_directionIndex.m_data[i] = PnZomeSymmetry.redOrthogonalToBlue[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_YELLOW_EDGES) m_directionIndex.m_data[i] = PnZomeSymmetry.yellowOrthogonalToBlue[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_BLUE_EDGES)   m_directionIndex.m_data[i] = PnZomeSymmetry.blueOrthogonalToBlue[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  m_directionIndex.m_data[i] = PnZomeSymmetry.greenOrthogonalToBlue[m_restrictDirectionIndex][i];
				}
				else if (m_restrictColor == 3 || m_restrictColor == 4) {
					if (m_mode == MODE_ALL_RED_EDGES)    m_directionIndex.m_data[i] = PnZomeSymmetry.redOrthogonalToGreen[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_YELLOW_EDGES) m_directionIndex.m_data[i] = PnZomeSymmetry.yellowOrthogonalToGreen[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_BLUE_EDGES)   m_directionIndex.m_data[i] = PnZomeSymmetry.blueOrthogonalToGreen[m_restrictDirectionIndex][i];
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  m_directionIndex.m_data[i] = PnZomeSymmetry.greenOrthogonalToGreen[m_restrictDirectionIndex][i];
				}
								
				m_polySet.clearTagVertex(i+1,1);
				m_polySet.setPolygon(i, new PiVector(0, i+1));
			}
			// This must run after the loop, because it reads the direction indices stored there.
			computeScaledVertices();
		}
		else if (m_mode == MODE_RED_SYMMETRIES   || m_mode == MODE_YELLOW_SYMMETRIES || 
				 m_mode == MODE_BLUE_SYMMETRIES  || m_mode == MODE_GREEN_SYMMETRIES) {
			// Each symmetry axis is drawn as one segment through the center, so only half the
			// directions are needed. Integer division drops an odd remainder; 12 directions would
			// give 6 axes with 12 endpoints.
			s = (PnZomeSymmetry.m_numColDirs[m_color])/2;
			m_directionIndex.setSize(s);
			m_polySet.setNumVertices(2*s);
			m_polySet.setNumPolygons(s);
			
			
			// Axis i takes direction entry i, so only the first half of the color's directions are
			// referenced. These endpoints ignore m_edgeLength.
			for (int i=0; i<s; i++)	{
				m_directionIndex.m_data[i] = i;
				m_polySet.clearTagVertex(2*i+0,1);
				m_polySet.clearTagVertex(2*i+1,1);
				m_polySet.setPolygon(i, new PiVector(2*i, 2*i+1));
				
				PiVector direction = PiVector.copyNew(PnZomeSymmetry.m_intDir[m_color][i]);
				PgZomeSet.setIntPosition(m_polySet.getVertex(2*i),   direction);
				PgZomeSet.setIntPosition(m_polySet.getVertex(2*i+1), direction);
				// The second endpoint is negated before the center is added. Doing it afterwards
				// would also negate the center.
				m_polySet.getVertex(2*i + 1).multScalar(-1.0);				
				m_polySet.getVertex(2*i)    .add(m_center);
				m_polySet.getVertex(2*i + 1).add(m_center);
			}			
		}
		
		m_polySet.update(m_polySet);
	}

	/**
	 * Compute scaled vertices. 
	 * Call only in mode MODE_ALL_RED_EDGES, ..., MODE_ALL_HALF_GREEN_EDGES.
	 */
	public void computeScaledVertices()	{
		
		// In the symmetry modes nothing is rescaled, so scaleUp and scaleDown then change only the
		// stored length that getEdgeSelection reports.
		if (m_mode == MODE_ALL_RED_EDGES|| m_mode == MODE_ALL_YELLOW_EDGES
            || m_mode == MODE_ALL_BLUE_EDGES || m_mode == MODE_ALL_GREEN_EDGES || 
            		m_mode == MODE_ALL_HALF_GREEN_EDGES) {

			int s = 0;
			// This repeats the count from computeEdges and must stay identical to it. Vertex i+1
			// and m_directionIndex entry i exist only for i < s as computed there.
			if (m_restrictColor == -1) s = PnZomeSymmetry.m_numColDirs[m_color];
			else {
				if (m_restrictColor == 0) {
					if (m_mode == MODE_ALL_RED_EDGES)    s = PnZomeSymmetry.redOrthogonalToRed[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_YELLOW_EDGES) s = PnZomeSymmetry.yellowOrthogonalToRed[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_BLUE_EDGES)   s = PnZomeSymmetry.blueOrthogonalToRed[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  s = PnZomeSymmetry.greenOrthogonalToRed[m_restrictDirectionIndex].length;
				}
				else if (m_restrictColor == 1) {
					if (m_mode == MODE_ALL_RED_EDGES)    s = PnZomeSymmetry.redOrthogonalToYellow[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_YELLOW_EDGES) s = PnZomeSymmetry.yellowOrthogonalToYellow[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_BLUE_EDGES)   s = PnZomeSymmetry.blueOrthogonalToYellow[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  s = PnZomeSymmetry.greenOrthogonalToYellow[m_restrictDirectionIndex].length;
				}
				else if (m_restrictColor == 2) {
					if (m_mode == MODE_ALL_RED_EDGES)    s = PnZomeSymmetry.redOrthogonalToBlue[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_YELLOW_EDGES) s = PnZomeSymmetry.yellowOrthogonalToBlue[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_BLUE_EDGES)   s = PnZomeSymmetry.blueOrthogonalToBlue[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  s = PnZomeSymmetry.greenOrthogonalToBlue[m_restrictDirectionIndex].length;
				}
				else if (m_restrictColor == 3 || m_restrictColor == 4) {
					if (m_mode == MODE_ALL_RED_EDGES)    s = PnZomeSymmetry.redOrthogonalToGreen[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_YELLOW_EDGES) s = PnZomeSymmetry.yellowOrthogonalToGreen[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_BLUE_EDGES)   s = PnZomeSymmetry.blueOrthogonalToGreen[m_restrictDirectionIndex].length;
					if (m_mode == MODE_ALL_GREEN_EDGES || m_mode == MODE_ALL_HALF_GREEN_EDGES)  s = PnZomeSymmetry.greenOrthogonalToGreen[m_restrictDirectionIndex].length;
				}
			}

			
			for (int i=0; i<s; i++) {
				// scale integer direction by powers of phi, then convert to cartesian coordinates
				PiVector intPos = PiVector.copyNew(PnZomeSymmetry.m_intDir[m_color][m_directionIndex.m_data[i]]);
				// Negative lengths divide by phi and positive lengths multiply by it, and only one
				// of the two loops runs. For example, -2 divides twice, 3 multiplies three times,
				// and 0 leaves the unit direction unchanged.
				for (int k=m_edgeLength; k<0; k++) PnZomeSymmetry.divByPhi(intPos);
				for (int k=0; k<m_edgeLength; k++) PnZomeSymmetry.multByPhi(intPos);
				PgZomeSet.setIntPosition(m_polySet.getVertex(i+1),intPos);
				m_polySet.getVertex(i+1).add(m_center);
			}
		}
	}
	
	/**
	 * Scale geometry up.
	 */
	public void scaleUp()	{
		// At the bound the length stays unchanged, but the vertices are still recomputed and the
		// geometry updated.
		if (m_edgeLength < m_scaling_bdry_hig) m_edgeLength+=1;
		else PsDebug.message("Maximal scale reached.", true);
		computeScaledVertices();
		m_polySet.update(m_polySet);
	}
	/**
	 * Scale geometry down.
	 */
	public void scaleDown()	{
		if (m_edgeLength > m_scaling_bdry_low) m_edgeLength-=1;
		else PsDebug.message("Minimal scale reached.", true);
		computeScaledVertices();
		m_polySet.update(m_polySet);
	}	
	
	/**
     * Get the current selection of edge in the geom as a array
     * of edge representatives.
     * @return array with one vector per selected direction, holding the color
	 *  in data[1], the edge length in data[2] and the direction index in data[3],
	 *  or null if no polygon is tagged.
	 */
	public PiVector[] getEdgeSelection()	{
		// get selection
		// allocate memory
		PiVector dir = new PiVector(0);
		int numDir = 0;
		
		// loop through polygons
		int numEdges = m_polySet.getNumPolygons();
		for (int i=0; i<numEdges; i++) {
			// check whether polygon is tagged
			if (m_polySet.hasTagPolygon(i,1)) {
				// found selected edge, update indices
				numDir++;
				// The index array grows by one for each tagged polygon, in polygon order.
				dir.setSize(numDir);
				// Polygon i corresponds to m_directionIndex entry i in both the all-edges and the
				// symmetry modes.
				dir.m_data[numDir-1] = m_directionIndex.m_data[i];
			}
		}
		if (numDir == 0) {
			PsDebug.message("No selected direction!",false);
			// Callers must handle null when nothing is tagged.
			return null;
		}
		// create edge representatives
		PiVector[] edge = PiVector.realloc(null, numDir, 6);		
		// Only entries 1, 2, 3 and 5 of each six-entry vector are written here.
		for (int i=0; i<numDir; i++)	{
			edge[i].m_data[1] = m_color;
			edge[i].m_data[2] = m_edgeLength;

			if (m_mode == MODE_ALL_RED_EDGES|| m_mode == MODE_ALL_YELLOW_EDGES
				    || m_mode == MODE_ALL_BLUE_EDGES || m_mode == MODE_ALL_GREEN_EDGES || 
				    		m_mode == MODE_ALL_HALF_GREEN_EDGES) {
				edge[i].m_data[3] = dir.m_data[i];
			}
			else if (m_mode == MODE_RED_SYMMETRIES   || m_mode == MODE_YELLOW_SYMMETRIES || 
					 m_mode == MODE_BLUE_SYMMETRIES  || m_mode == MODE_GREEN_SYMMETRIES) {
				edge[i].m_data[3] = dir.m_data[i];

			}
			edge[i].m_data[5] = 0;
		}
		return edge;
	}
	
	
}
