package melriRel;

import java.awt.Color;

import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/** <b color="red">Description:</b> Workshop that enumerates the Zome symmetry
 *  rotations mapping one edge onto another edge of the same color and length,
 *  and displays the currently selected rotation as an arc around its axis.
 */

public class PwSelectTransform extends PjWorkshop {
/*----------------------------------------------------------------------------
 ***  Static Data
 *--------------------------------------------------------------------------*/
	/** Mode 0: construct the rotation from two edges. */
	public static final int MODE_TWO_EDGES = 0;

/*----------------------------------------------------------------------------
 ***  Instance Data
 *--------------------------------------------------------------------------*/
  /** Currently selected mode. */
  protected int     m_mode = MODE_TWO_EDGES;

  PgPolygonSet m_polySet;		//Geometry

  /** Center of the geometry for transformation. */
  protected PdVector    m_center;

  /** Contains rotation transformations that maps one edge to the other one.*/
  protected PiVector[]  m_transform;
  
  /** Contains number of all mappins that rotate one edge to another. */
  protected int m_numTransformations;
  
  /** Index of the mapping displayed. */
  protected int m_currentIndex;
  
  /** Contains the points determining the rotation. */
  protected PdVector[]  m_point;
  
  /** Contains color, length and direction denoting edges used for mapping geometry. */
  protected PiVector[]  m_edge;
  
  /** Related color of edges in m_edges */
  protected int  m_color;

  protected static final int ROTATION_COLOR = 0;
  protected static final int ROTATION_DIRECTION = 1;
  protected static final int ROTATION_INDEX = 2;
  protected static final int ROTATION_ORIENTATION = 3;

/*----------------------------------------------------------------------------
 ***  Constructors 
 *--------------------------------------------------------------------------*/
  public PwSelectTransform(String name)  {
    super(name); 
    m_geom = null;                               // Keep class version of geom.
    setGeometry(new PgPolygonSet(3));      // Generate own geometry.
    m_polySet.setName("Selector Geometry");  // Give geometry a name.
    m_polySet.setGlobalVertexColor(new Color(127,127,127));  // Color vertices.
    // init runs only for this exact class, so a subclass must call it after its own construction.
    if (getClass() == PwSelectTransform.class)  init(); 

  }

/*----------------------------------------------------------------------------
 ***  Constructors 
 *--------------------------------------------------------------------------*/
  public PwSelectTransform(String name, PgPolygonSet geom)  {
    this(name);  setGeometry(geom);  
  }

/*----------------------------------------------------------------------------
 ***  Geometry 
 *--------------------------------------------------------------------------*/
    /** Init method: initializes globals after property start up. */
  public void init() {
    super.init();
  }

/*----------------------------------------------------------------------------
 ***  Geometry 
 *--------------------------------------------------------------------------*/
  /** Set element geometry. Adjust local components. */
  public void setGeometry(PgGeometry geom) {
    // Other geometry types are rejected with a warning, and the previous geometry is kept.
    if (geom != null && geom instanceof PgPolygonSet) {
		  super.setGeometry(geom);         // Set m_geom.
		  m_polySet  = (PgPolygonSet) geom;   // Set related geometry.
    }
    else  {
      PsDebug.warning("Geom is not a PgPolygonSet.");
    }
  }

	public boolean update(Object event) {
		return super.update(event);
	}

  public String getName()  {
    return "Transform Selector Workshop";
  }

	/** Set geometry visible in frame. */
  public void setVisibleGeom(boolean flag) {
    if (m_display == null) {
    	PsDebug.message("Missing display");
    	return;
    }
    if (flag == false && m_display.containsGeometry(m_polySet)) {
      m_display.removeGeometry(m_polySet);
    }
    if (flag == true && !m_display.containsGeometry(m_polySet)) {
      m_display.addGeometry(m_polySet);
      m_display.selectGeometry(m_polySet);
      m_polySet.update(m_polySet);
    }
  }

/*----------------------------------------------------------------------------
 ***  SetMode 
 *--------------------------------------------------------------------------*/
  /** Sets the creation mode. */
  public void setMode(int mode) {
    m_mode = mode;
  }

  /** Sets coordinates to determine rotation. */
  protected boolean setPoints(PdVector[] point) {
  	// point[0] and point[1] are used as the start and end of the edge being rotated.
  	if (m_mode == MODE_TWO_EDGES && point.length!=2)
  		return false;
  	m_point = point;
  	return true;
  }

  /** Sets edges to determine rotation. */
  protected boolean setEdges(PiVector[] edge) {
  	if (m_mode == MODE_TWO_EDGES && (edge.length!=2))
  		return false;
  	// edge data: [1] color, [2] length, [3] direction
  	if (m_mode == MODE_TWO_EDGES && edge[0].m_data[1]!=edge[1].m_data[1]) {
  		PsDebug.message("Edges should have the same color!");
  		return false;
  	}
  	// In edge data, slot 2 holds the length, so ROTATION_INDEX is used here only as the index 2.
  	if (m_mode == MODE_TWO_EDGES && edge[0].m_data[ROTATION_INDEX]!=edge[1].m_data[ROTATION_INDEX]) {
  		PsDebug.message("Edges should have the same length!");
  		return false;
  	}  	
  	m_edge = edge;
  	m_color = edge[0].m_data[1];
  	int nd = PnZomeSymmetry.m_numColDirs[m_color];
  	// Orientations are compared modulo half the direction count, so an edge and its opposite count
  	// as equal. For example, with nd = 12, orientations 3 and 9 both give 3. When they are equal,
  	// one fewer mapping is expected.
  	boolean bEqual = edge[0].m_data[ROTATION_ORIENTATION]%(nd/2)==edge[1].m_data[ROTATION_ORIENTATION]%(nd/2);
  	// Colors outside 0 to 4 leave m_numTransformations at its previous value.
  	if (m_mode == MODE_TWO_EDGES)
  		if (m_color == 0)
  			if (bEqual)
  				m_numTransformations = 9;
  			else
  				m_numTransformations = 10;
  		else if (m_color == 1)
  			if (bEqual)
  				m_numTransformations = 5;
  			else
  				m_numTransformations = 6;
  		else if (m_color == 2)
  			if (bEqual)
  				m_numTransformations = 3;
  			else
  				m_numTransformations = 4;
  		else if (m_color == 3 || m_color == 4)
  			if (bEqual)
  				m_numTransformations = 1;
  			else
  				m_numTransformations = 2;
  		
  	return true;
  }

  public void computeTransformationsTwoEdges() {
  	
  	m_currentIndex = 0;
  	// Each entry holds color, axis direction, rotation index and a flag (0 keeps orientation, 1
  	// flips it), in the order of the ROTATION_* constants.
  	m_transform = PiVector.realloc(m_transform, m_numTransformations, 4);
  	  	
  	int dir0 = m_edge[0].m_data[3];
  	int dirPos = m_edge[1].m_data[3];
  	int nd = PnZomeSymmetry.m_numColDirs[m_color];
   	// The reversed direction of edge 1 is offset by half the direction count, wrapping modulo nd.
   	// For example, with nd = 12, direction 8 gives 2.
   	int dirNeg = (m_edge[1].m_data[3] + nd/2)%nd;

  	int numColors = 4;
  	for (int i=0; i<numColors; i++) {
    	int numDirs = PnZomeSymmetry.m_numColDirs[i];  // Number of directions of color.
    	if (i == 2)
    		numDirs /= 2;
    	for (int j=0; j<numDirs; j++) {
  	  	// Only the first half of each axis's rotation indices is tried, rounded up. A list of 4
  	  	// gives 2 and a list of 5 gives 3.
  	  	int numSym = (PnZomeSymmetry.fixEdgeRotationIndex[i][j].length+1)/2;
  	  	for (int k=0; k<numSym; k++) {
  	  		//find all such mappings that rotate dir0 to dirPos or dirNeg
  	  	  int d = PnZomeSymmetry.m_symmetry[m_color][PnZomeSymmetry.fixEdgeRotationIndex[i][j][k]].m_data[dir0];
  	  	  if (d==dirPos || d==dirNeg) {
  	  	  	// Past the expected count, entries are no longer written but the counter still grows.
  	  	  	// The check after the loops therefore reports only a shortfall.
  	  	  	if (m_currentIndex >= m_numTransformations)
  	  	  		PsDebug.message("Too many symmetries were found.");
      	  	//if dir0 maps to dirPos keep orientations, otherwise flip them
  	  	  	else if (d==dirPos)
  	  	  		m_transform[m_currentIndex].set(i, j, k, 0);
  	  	  	else
  	  	  		m_transform[m_currentIndex].set(i, j, k, 1);
    	  	  m_currentIndex++;
  	  	  }
  	  	}
    	} 
  	}
  	if (m_currentIndex < m_numTransformations)
  		PsDebug.message("Not enough symmetries were found.");
  	m_currentIndex = 0;
  }

  public PiVector getCurrentTransformation() {
  	return m_transform[m_currentIndex];
  }
  
  public void nextTransformation() {
  	m_currentIndex = (m_currentIndex+1)%m_numTransformations;
  	computeGeometry();
  }

  public void previousTransformation() {
  	// Adding the count before subtracting keeps the result non-negative. With 5 mappings, index 0
  	// steps back to 4. A count of 0 throws ArithmeticException here and in nextTransformation.
  	m_currentIndex = (m_currentIndex+m_numTransformations-1)%m_numTransformations;
  	computeGeometry();
  }
  
  /** Computes geometry to display rotated. */
  public void computeGeometry() {
  	if (m_mode == MODE_TWO_EDGES) {
    	int col = m_transform[m_currentIndex].m_data[0];
    	int dir = m_transform[m_currentIndex].m_data[1];
    	double angle = m_transform[m_currentIndex].m_data[2];
    	int numArcVertices = 73;
    	
    	// The first 73 vertices lie on the arc and the next 73 on the axis beside them. Vertices
    	// 146 and 147 end the axis segment, 148 in all.
    	m_polySet.setNumVertices(2*numArcVertices+2);
    	m_polySet.setGlobalPolygonColor(PgZomeSet.EDGE_COLOR[col]);
    	// Polygon 0 is the arc, polygon 1 the axis segment, and polygons 2 to 74 join each arc
    	// vertex to its axis vertex.
    	m_polySet.setNumPolygons(numArcVertices+2);
    	m_polySet.assurePolygonSizes();
    	m_polySet.showPolygonSizes(true);
    	m_polySet.assurePolygonColors();
    	m_polySet.showPolygonColors(true);
    	PiVector arc = new PiVector(numArcVertices);
    	
    	Color pCol = new Color(0,0,0);
    	for (int i=0; i<numArcVertices; i++) {
      	arc.m_data[i] = i;
      	m_polySet.setPolygon(i+2, new PiVector(i,numArcVertices+i));
      	m_polySet.setPolygonSize(i+2, 0.1);
      	m_polySet.setPolygonColor(i+2, pCol);
    	}
    	m_polySet.setPolygon(0, arc);
    	m_polySet.setPolygonSize(0, 1);
    	m_polySet.setPolygonColor(0, PwZomeSelect.EDGE_COLOR[col]);
    	m_polySet.setPolygon(1, new PiVector(2*numArcVertices,2*numArcVertices+1));
    	m_polySet.setPolygonSize(1, 1);
    	m_polySet.setPolygonColor(1, PwZomeSelect.EDGE_COLOR[col]);
    	m_polySet.showVertices(false);
    	
    	
    	//computation of arc:
    	//dir is of index m_intDir[col][dir]
    	PdVector direction = new PdVector(3); //rotation axis in 3d coordinates
    	PgZomeSet.setIntPosition(direction, PnZomeSymmetry.m_intDir[col][dir]);
    	PdVector edge = PdVector.subNew(m_point[1], m_point[0]);
    	double dirLength = direction.sqrLength();
    	//part of edge normal to direction
    	PdVector frame0 = PdVector.blendNew(1, edge, -PdVector.dot(edge, direction)/dirLength, direction);
    	//part of edge parallel to direction
			PdVector projection = PdVector.subNew(edge, frame0);
			//this vector will be parallel to a perpendicular line passing through center of circle
			PdVector frame1 = PdVector.crossNew(frame0, direction);
			dirLength = Math.sqrt(dirLength);
			// Scaling by the axis length makes frame1 as long as frame0 and perpendicular to both
			// frame0 and the axis.
			frame1.multScalar(-1/dirLength);
    	
    	//compute angle of rotation
			angle += 1;//rotation index k stands for k+1 elementary steps
    	if (col==0)
    		angle *= 72;
    	else if (col==1)
    		angle *= 120;
    	else if (col==2)
    		angle *= 180;
    	angle *= Math.PI/180;
    	
    	//center of the circle through point0 and the end of the normal part of edge
    	PdVector center = PdVector.blendNew(1, m_point[0], 0.5, frame0);
    	// tan(pi/2 - a/2) is cot(a/2). The center lies half the chord times cot(a/2) from the
    	// chord midpoint. At 180 degrees this is 0, so the center is the midpoint.
    	center.blendBase(center, 0.5*Math.tan(0.5*Math.PI - angle/2), frame1);
    	// frame0 now runs from the center to point 0, so its length is the arc radius.
    	frame0.sub(m_point[0], center);
			
			//if the arc degenerates, fall back to other edge directions projected normal to the axis
			if (frame0.sqrLength()<1E-10) {
	    	PgZomeSet.setIntPosition(frame0, PnZomeSymmetry.m_intDir[m_edge[0].m_data[1]][m_edge[0].m_data[3]]);
				frame0.blendBase(frame0, -PdVector.dot(direction, frame0)/direction.sqrLength(), direction);
			}
			if (frame0.sqrLength()<1E-10) {
	    	PgZomeSet.setIntPosition(frame0, PnZomeSymmetry.m_intDir[m_edge[0].m_data[1]][m_edge[1].m_data[3]]);
				frame0.blendBase(frame0, -PdVector.dot(direction, frame0)/direction.sqrLength(), direction);
			}
			if (frame0.sqrLength()<1E-10) {
      	int dirIndex = (m_edge[0].m_data[3]+1)%PnZomeSymmetry.m_numColDirs[m_edge[0].m_data[1]];
    	  PgZomeSet.setIntPosition(frame0, PnZomeSymmetry.m_intDir[m_edge[0].m_data[1]][dirIndex]);
				frame0.blendBase(frame0, -PdVector.dot(direction, frame0)/direction.sqrLength(), direction);
			}
			frame1.cross(frame0, direction);
			frame1.multScalar(1/dirLength);
    	
    	for (int i=0; i<numArcVertices; i++){
      	// Vertex i turns frame0 by the fraction i/72 of the angle and shifts by the same fraction
      	// of the parallel part, so the last vertex is displaced by the whole of it.
      	m_polySet.setVertex(i, PdVector.blendNew(Math.cos(angle*i/(numArcVertices-1.0)),frame0,
    				-Math.sin(angle*i/(numArcVertices-1.0)), frame1, 
    				1.0*i/(numArcVertices-1.0), projection, 1.0, center));
      	m_polySet.setVertex(numArcVertices+i, PdVector.blendNew(1.0*i/(numArcVertices-1.0), 
      			projection, 1.0, center));
    	}
    	
    	//axis segment centred at the middle of the arc, extended by the parallel part of edge
    	center.blendBase(center, 0.5, projection);
    	// This lengthens the axis to its own length plus the parallel part, so the segment
    	// centered at the arc's middle covers the whole shift.
    	direction.multScalar((dirLength+projection.length())/dirLength);
			m_polySet.setVertex(2*numArcVertices, PdVector.blendNew(1, center, -0.5, direction));
			m_polySet.setVertex(2*numArcVertices+1, PdVector.blendNew(1, center, 0.5, direction));	
  	}
  	m_polySet.update(m_polySet);
  }
}
