/*
 * Turns a tetrahedral mesh, whose tetrahedra carry integer texture coordinates per corner, into
 * surfaces and edge graphs along the planes where a texture coordinate is a multiple of
 * m_quantization. remesh slices each tetrahedron separately by those planes, one axis at a time,
 * and returns triangles and quadrilaterals coloured by axis; the makeIsoSurface variants reuse it
 * with a single level. remesh2 instead collects points in four passes (mesh vertices, edge
 * crossings, face crossings, interior points), each appending vertexInfo records to one shared
 * list numbered by m_numNewVertices. It then merges points with equal coarse texture, averages
 * their positions, builds the edge graph m_polygonSet, reduces it in cleanPolygonSet and lets
 * guessElements form faces. Texture coordinates must be set through setTextures first, and remesh2
 * reads m_matching whenever a point lies in more than one tetrahedron, so setMatching or
 * readMatchingsFromField has to come before it.
 */
package jvx.volume;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/**
 * Workshop state is shared by both pipelines: m_tetraSet and m_coords are read by every step,
 * while m_numNewVertices, m_polygonSet and m_polygonSetCleaned are written during remesh2.
 */
public class PwTex2Cubes extends PjWorkshop{

	/**
	 * Set only by setGeometry, and only with a PgTetraSet; every remesh step reads vertices,
	 * tetrahedra and neighbours from it.
	 */
	protected PgTetraSet 	m_tetraSet;
	/**
	 * Indexed [tetrahedron][local corner 0..3], each a 3-vector of texture values already
	 * multiplied by m_quantization, so a grid plane of axis k is where component k is a multiple
	 * of m_quantization; a vertex shared by several tetrahedra can have different values in each.
	 */
	private PiVector[][]	m_coords;
	/**
	 * Texture units per grid cell; remesh cuts at j*m_quantization, remesh2 maps values to
	 * sub-grid units by 2*value/m_quantization. The iso-surface helpers set Integer.MAX_VALUE so
	 * that, for values strictly inside the int range, level 0 is the only plane cut.
	 */
	private int 			m_quantization;
	/**
	 * Read only by remesh; when false, planes lying in a boundary face are dropped.
	 */
	private boolean			m_showOuterPlanes = true;
	/**
	 * Per tetrahedron and local face, a 3-entry PiVector used by computeTexFromNeighbour: entry i
	 * sends texture component i to axis entry%3 and negates it when entry/3 is 1; a null entry is
	 * treated as the identity (0,1,2).
	 */
	private PiVector[][]	m_matching;
	/**
	 * Edge graph built by remesh2, one 2-vertex polygon per edge, indexed like the vertices of the
	 * returned element set.
	 */
	public PgPolygonSet		m_polygonSet;
	/**
	 * Clone of m_polygonSet made by cleanPolygonSet whose edges start only at vertices tagged 1
	 * (coarse grid points); guessElements reads this one.
	 */
	public PgPolygonSet		m_polygonSetCleaned;
	
	
	/**
	 * Constructor of workshop.
	 */
    public PwTex2Cubes() {
        // init runs here only when the object is exactly this class, so for a subclass the call is
        // skipped here.
        super("Tex2Cubes workshop");

		//  call the initialization section of workshop.
        if (getClass() == PwTex2Cubes.class) init();
	}
    
	/**
	 * Goes through setGeometry, so a tetra set is stored and update is triggered; any other input
	 * only produces a warning.
	 */
	public PwTex2Cubes(PgTetraSet geom) {
        this();
        setGeometry(geom);
    }

    /**
     * Intialization method of workshop.
     */
    public void init() {
        super.init();       
    }
    
    
    /**
     * Sets the workshop geometry, which must be a PgTetraSet.
     * @param geom PgTetraSet
     */
    public void setGeometry(PgGeometry geom) {
    	// Rejects null and non-tetrahedral geometry before touching the superclass, so an earlier
    	// m_tetraSet stays in place.
    	if (geom == null || !(geom instanceof PgTetraSet)) {
    		PsDebug.warning("Geom is not an PgTetraSet.");
    		return;
    	}
        super.setGeometry(geom);
        m_tetraSet = (PgTetraSet)geom;
        update(this);
    }
    
    /**
     * Sets display of workshop.
     * @param display PvDisplayIf   
     */
    public void setDisplay(PvDisplayIf display) {
        super.setDisplay(display);
    }
    
	/**
	 * Default update method of current interaction.
	 * @param event Object
	 * @return boolean
	 */
	public boolean update(Object event) {
		return super.update(event);
	}

	public String getName() {
		return "Tex2Cubes workshop";
	}
	
	/**
	 * Stores the given array without copying, so shiftTextures later changes the caller's PiVector
	 * objects too; coords must hold four corner vectors per tetrahedron of m_tetraSet, in the
	 * corner order of getTetra.
	 */
	public void setTextures(PiVector[][] coords, int quantization) {
		m_coords = coords;
		m_quantization = quantization;
	}
	
	/**
	 * Moves every corner value by half a cell, e.g. with m_quantization 144 each component gains
	 * 72, so a value of 288, exactly on a plane, becomes 360, midway between two planes; needs
	 * setTextures first, since m_coords is read.
	 */
	public void shiftTextures() {
		int numTets = m_coords.length;
		int shft = m_quantization/2;
		for(int i=0; i<numTets; i++)
		   for(int j=0; j<4; j++)
			  m_coords[i][j].add(shft);
	}	
	
	/**
	 * This is the public entry point for the underlying method where all the computation is done.
	 * It is simply a static wrapper for the construction of an instance of the class.
	 * 
	 * @param geom the geometry to be remeshed.
	 * @param coords the texture coordinates.
	 * @param quant quantization of the texture coordinates.
	 * @return the remeshed element set.
	 */
	public static PgElementSet remesh(PgTetraSet geom, PiVector[][] coords, int quant)	{
		PwTex2Cubes ws = new PwTex2Cubes(geom);
		ws.setTextures(coords, quant);
		
		// The returned set comes from the instance method, with m_showOuterPlanes left at its
		// default true.
		return ws.remesh();
	}

	
	/**
	 * Rounds each texture value times 144 to an integer, e.g. 0.5 becomes 72 and 1.0 becomes 144,
	 * so the cutting planes lie at integer texture values; tex needs a row of four corner vectors
	 * for each tetrahedron of geom.
	 */
	public static PgElementSet remesh(PgTetraSet geom, PdVector[][] tex, boolean showOuterPlanes) {
		int numT = geom.getNumTetras();
		PiVector[][] coords = new PiVector[numT][4];
		
		int quantization = 144;
	
		for(int t=0; t<numT; t++)
		   for(int i=0; i<4; i++) {
              coords[t][i] = new PiVector(3);
		
              for(int j=0; j<3; j++)
		         coords[t][i].m_data[j] = (int)Math.round(tex[t][i].m_data[j]*quantization);
		   }
					
		PwTex2Cubes ws = new PwTex2Cubes(geom);
		ws.setTextures(coords, quantization);
		// Applied before remesh, which is the only reader of this flag.
		ws.showOuterPlanes(showOuterPlanes);
		
		return ws.remesh();
	}
	
	private void showOuterPlanes(boolean showOuterPlanes) {
		m_showOuterPlanes = showOuterPlanes;
	}

   /**
    * Works axis by axis and tetrahedron by tetrahedron: the four corners are ordered by their
    * value on axis i, every plane j*m_quantization between the lowest and highest value is
    * intersected with the tetrahedron, and each section becomes a triangle or quadrilateral with
    * its own new vertices.
    */
   public PgElementSet remesh() {
       int numT = m_tetraSet.getNumTetras();

       PiVector tet;
       // coord holds the four values of the current axis; heapsort fills sort with corner indices,
       // which the following code takes as lowest to highest, so t0..t3 and v0..v3 are corners in
       // that order.
       PiVector coord = new PiVector(4), sort = new PiVector(4);
       
       Vector vertices = new Vector();
	   Vector elements = new Vector();
	   int inds = 0;
	   
	   // numElements[i] is the total number of elements after axes 0..i are done, not the count of
	   // axis i alone; the colouring loop relies on this.
	   int numElements[] = new int[3];
	   
       for(int i=0; i<3; i++) {
          for(int t=0; t<numT; t++) {
             tet    = m_tetraSet.getTetra(t);

             for(int j=0; j<4; j++)
                coord.m_data[j] = m_coords[t][j].m_data[i];
             PuMath.heapsort(4, coord.m_data, sort.m_data);

             PiVector t0  = m_coords[t][sort.m_data[0]];
             PiVector t1  = m_coords[t][sort.m_data[1]];
             PiVector t2  = m_coords[t][sort.m_data[2]];
             PiVector t3  = m_coords[t][sort.m_data[3]];
                
             PdVector v0 = m_tetraSet.getVertex(tet.m_data[sort.m_data[0]]);
             PdVector v1 = m_tetraSet.getVertex(tet.m_data[sort.m_data[1]]);
             PdVector v2 = m_tetraSet.getVertex(tet.m_data[sort.m_data[2]]);
             PdVector v3 = m_tetraSet.getVertex(tet.m_data[sort.m_data[3]]);

			 // first and last are the lowest and highest plane indices inside the value range;
			 // e.g. with m_quantization 144, t0 = -100 and t3 = 300 give ceil(-0.69) = 0 and
			 // floor(2.08) = 2, so planes at 0, 144 and 288 are tried. With Integer.MAX_VALUE a
			 // range containing 0 gives first 0 and last 0.
			 int first = (int)Math.ceil(1.0*t0.m_data[i]/m_quantization);
			 int last  = (int)Math.floor(1.0*t3.m_data[i]/m_quantization);
				
			 // The three lowest corners span the face opposite corner sort[3]; if all three have
			 // the same value and that face has no neighbour (negative index), first is raised by
			 // one, and likewise last is lowered when the three highest corners share a value on a
			 // face without neighbour opposite sort[0].
			 if(!m_showOuterPlanes) {
				
			    if(t0.m_data[i] == t1.m_data[i] && t0.m_data[i] == t2.m_data[i]
			        && m_tetraSet.getNeighbour(t).m_data[sort.m_data[3]] < 0)
			   	   first++;
				
			    if(t1.m_data[i] == t3.m_data[i] && t2.m_data[i] == t3.m_data[i]
			        && m_tetraSet.getNeighbour(t).m_data[sort.m_data[0]] < 0)
			   	   last--;
			 }
				
             for(int j=first; j<=last; j++) {
                // x is the plane value in the same scaled units as the texture coordinates.
                int x = j*m_quantization;
                    
                PdVector w0, w1, w2, w3;
                   
	            // The branches are tried in order: a plane above the lowest corner but not past
	            // the second cuts the triangle around v0 from edges v0v1, v0v3 and v0v2; a plane
	            // at or past the third value cuts the triangle around v3; otherwise a plane
	            // between the second and third values cuts the quadrilateral. A plane through the
	            // lowest or highest corner itself is skipped by the inner x != t checks, since it
	            // touches only that vertex.
	            if(t0.m_data[i] != t1.m_data[i] && x <= coord.m_data[sort.m_data[1]]) {
	               // plane cuts off the lowest vertex - triangle
	               if(x != t0.m_data[i]) {
                      // Each point sits at the ratio of x along the edge's two values, e.g. values
                      // 0 and 288 with x 144 give the edge midpoint; the order w0, w1, w2 fixes
                      // the triangle's vertex order.
                      w0 = makeVertexOnEdge(v0, v1, t0.m_data[i], t1.m_data[i], x);
                      w1 = makeVertexOnEdge(v0, v3, t0.m_data[i], t3.m_data[i], x);
                      w2 = makeVertexOnEdge(v0, v2, t0.m_data[i], t2.m_data[i], x);
                         
                      // A null point means an edge with equal values at both ends, i.e. parallel
                      // to the plane; the whole section is then dropped and the loop moves on to
                      // the next plane.
                      if(w0 == null || w1 == null || w2 == null) continue;
                         
                      vertices.addElement(w0);
                      vertices.addElement(w1);
                      vertices.addElement(w2);
                      // Indices are consecutive positions in vertices, so each section owns fresh
                      // vertex copies; shared points are only merged at the end.
                      elements.addElement(new PiVector(inds, inds+1, inds+2));
                      inds += 3;
                   }
                } else if (t2.m_data[i] != t3.m_data[i] && x >= coord.m_data[sort.m_data[2]]) {
                   // plane cuts off the highest vertex - triangle
	               if(x != t3.m_data[i]) {
                      // Mirror of the first branch: the three edges ending in v3 are cut.
                      w0 = makeVertexOnEdge(v2, v3, t2.m_data[i], t3.m_data[i], x);
                      w1 = makeVertexOnEdge(v1, v3, t1.m_data[i], t3.m_data[i], x);
                      w2 = makeVertexOnEdge(v0, v3, t0.m_data[i], t3.m_data[i], x);                   
                         
                      if(w0 == null || w1 == null || w2 == null) continue;
                         
                      vertices.addElement(w0);
                      vertices.addElement(w1);
                      vertices.addElement(w2);
                      elements.addElement(new PiVector(inds, inds+1, inds+2));
                      inds += 3;
	               }
				} else if(t1.m_data[i] != t2.m_data[i] && x >= coord.m_data[sort.m_data[1]] && x <= coord.m_data[sort.m_data[2]]) {
				   // plane separates two vertices from the other two - quadrilateral
                   w0 = makeVertexOnEdge(v1, v2, t1.m_data[i], t2.m_data[i], x);
                   // With w0 on v1v2 these points go around the quadrilateral v1v2, v1v3, v0v3,
                   // v0v2 in order; e.g. values 0, 100, 200, 300 and x 144 put w0 at t = 44/100,
                   // 44% of the way from v1 to v2.
                   w1 = makeVertexOnEdge(v1, v3, t1.m_data[i], t3.m_data[i], x);
                   w2 = makeVertexOnEdge(v0, v3, t0.m_data[i], t3.m_data[i], x);
                   w3 = makeVertexOnEdge(v0, v2, t0.m_data[i], t2.m_data[i], x);
                 
                   // Any edge parallel to the plane drops the quadrilateral, as in the triangle
                   // cases.
                   if(w0 == null || w1 == null || w2 == null || w3 == null) continue;
                 
                   vertices.addElement(w0);
                   vertices.addElement(w1);
                   vertices.addElement(w2);
                   vertices.addElement(w3);
                   elements.addElement(new PiVector(inds, inds+1, inds+2, inds+3));
                   inds += 4;
	            }
             }
          }      
	      // Recorded after all tetrahedra of axis i, so it is a running total.
	      numElements[i] = elements.size();
       }
       
       // The colour index is the axis whose planes produced the element.
       Color[] colors = {Color.red, Color.green, Color.blue};

	   PgElementSet es = new PgElementSet(3);
       es.setName("Hopefully Cubes");

       int numV = vertices.size();
   	   // All collected points are stored one to one, in the order they were appended, so the
   	   // element indices stay valid.
   	   es.setNumVertices(vertices.size());
       for(int v=0; v<numV; v++)
          es.setVertex(v, (PdVector)vertices.elementAt(v));
   	   
   	   es.setNumElements(elements.size());
   	   es.showElementColors(true);
   	   
       int numE = elements.size();
       for(int i=0; i<numE; i++) {
          es.setElement(i,(PiVector)elements.elementAt(i));
          // Finds the axis from the running totals: e.g. totals 10, 25, 40 put element 12 in axis
          // 1 (green) and element 30 in axis 2 (blue).
          int axis = i < numElements[0] ? 0 : (i < numElements[1] ? 1 : 2);
          Color c = colors[axis];
									
          es.setElementColor(i, c);
       }    
       
	   // Runs on the finished set because every section carried its own copies of points shared
	   // with neighbouring sections; neighbours and normals are computed afterwards on the result.
	   PuCleanMesh.identifyVertices(es);
	   es.makeNeighbour();
	   es.makeElementNormals();
       
       return es;
   }
   
   /**
    * Linear interpolation along an edge whose ends have values t0 and t1: t = (x - t0)/(t1 - t0),
    * e.g. t0 = -50, t1 = 94, x = 0 gives t = 50/144, about 0.35, and the point (1-t)*v0 + t*v1.
    * Equal values return null instead of dividing by zero; callers drop the section then.
    */
   private PdVector makeVertexOnEdge(PdVector v0, PdVector v1,
   	  int t0, int t1, int x)
   {
   	  if(t0 == t1) return null;
   	  double t = (1.0*(x-t0))/(t1-t0);

   	  return PdVector.blendNew(1-t, v0, t, v1);
   }
   
   
   /**
    * Subtracting textureIsoValue before scaling moves the wanted level to 0, e.g. iso 0.25 and
    * value 0.3 give round(0.05*144) = 7; the workshop then runs with Integer.MAX_VALUE, so in each
    * of the three axes only the zero level is cut and the result holds three surfaces coloured by
    * axis.
    */
   public static PgElementSet makeIsoSurface(PgTetraSet geom, PdVector[][] tex, double textureIsoValue) {
       int numT = geom.getNumTetras();
       PiVector[][] coords = new PiVector[numT][4];
		
       int quantization = 144;

       for(int t=0; t<numT; t++)
          for(int i=0; i<4; i++) {
             coords[t][i] = new PiVector(3);
                
             for(int j=0; j<3; j++)
        	    coords[t][i].m_data[j] = (int)Math.round((tex[t][i].m_data[j]-textureIsoValue)*quantization);
          }
				
       PwTex2Cubes ws = new PwTex2Cubes(geom);
       // 144 only sets the rounding resolution above; the cell size passed on is
       // Integer.MAX_VALUE.
       ws.setTextures(coords,	Integer.MAX_VALUE);  
       
       return ws.remesh();	
   }
   
   /**
    * Input values are already integers; each is shifted by textureIsoValue*quantization and then
    * multiplied by quantization before rounding, e.g. value 300, quantization 144 and iso 2 give
    * (300 - 288)*144 = 1728. The common factor does not change where zero lies or the
    * interpolation ratios along edges.
    */
   public static PgElementSet makeIsoSurface(PgTetraSet geom, PiVector[][] tex, int quantization, double textureIsoValue) {
       int numT = geom.getNumTetras();
       PiVector[][] coords = new PiVector[numT][4];
		
       for(int t=0; t<numT; t++)
          for(int i=0; i<4; i++) {
             coords[t][i] = new PiVector(3);
                
             for(int j=0; j<3; j++)
        	    coords[t][i].m_data[j] = (int)Math.round((tex[t][i].m_data[j]-textureIsoValue*quantization)*quantization);
          }
				
       PwTex2Cubes ws = new PwTex2Cubes(geom);
       ws.setTextures(coords,	Integer.MAX_VALUE);  
       
       return ws.remesh();	
   }

   /**
    * Stores the array as given; it must be indexed by tetrahedron and then local face, since
    * computeTexFromNeighbour looks up [tetrahedron][local neighbour index].
    */
   public void setMatching(PiVector[][] matching) {
   	   m_matching = matching;
   }

   /**
    * Scales and rounds each component, e.g. 0.26 with quantization 128 gives round(33.28) = 33;
    * every row of tex must hold four corner vectors of at least three components.
    */
   public static PiVector[][] quantizeTexture(PdVector[][] tex, int quantization) {
      int nt = tex.length;
      PiVector[][] coords = new PiVector[nt][4];
		
      for(int t=0; t<nt; t++)
         for(int i=0; i<4; i++) {
            coords[t][i] = new PiVector(3);
                
            for(int j=0; j<3; j++)
       	       coords[t][i].m_data[j] = (int)Math.round(tex[t][i].m_data[j]*quantization);
         }
      
      return coords;
   }

   
   /**
    * Fixes the cell size at 128 units per texture unit and stores the quantized coordinates
    * through the two-argument setTextures.
    */
   public void setTextures(PdVector[][] tex) {
   	  int quantization = 128;
      setTextures(quantizeTexture(tex, quantization), quantization);  
   }
   
   /**
    * Looks for the first vector field of m_tetraSet named matching, in any letter case, and turns
    * each non-negative entry into a matching for setMatching; entries that are negative or NaN
    * stay null and count as the identity later.
    */
   public void readMatchingsFromField() {
   	  
   	  PgVectorField mField = null;
   	  
   	  int numVF = m_tetraSet.getNumVectorFields();
   	  
   	  for(int i=0; i<numVF; i++) {
   	  	PgVectorField field = m_tetraSet.getVectorField(i);
   	  	
   	  	if(field.getName().equalsIgnoreCase("matching")) {
   	  	   mField = field;
   	  	   break;	
   	    }
   	  }
   	  
   	  // If no field named matching exists, or it is not element based with four entries per
   	  // tetrahedron, the method returns below and m_matching keeps its previous value.
   	  int not = m_tetraSet.getNumTetras();
   	  
   	  // the field must be element based with one entry per face
   	  if(mField == null || mField.getBasedOn() != 1 || mField.getDimOfVectors() != 4) return;
   	  
      PiVector[][] matchings = new PiVector[not][4];
      
      for(int t=0; t<not; t++)
         for(int i=0; i<4; i++)	{
            // Entry i belongs to local face i of tetrahedron t.
            double m = mField.getVector(t).m_data[i];
            
            // !(m>=0) is true for negatives and also for NaN, which a plain m<0 test would let
            // through.
            if(!(m>=0)) continue;
            
            // decimal digits of m encode the three entries of the matching
            PiVector mat = new PiVector(3);
            // Worked through for m = 253: 253/100 gives 2, 25 - 20 gives 5 and 253 - 200 - 50
            // gives 3, so the matching is (2,5,3); fractional parts are cut off by the int casts.
            mat.m_data[0] = (int)(m/100);
            mat.m_data[1] = (int)(m/10)-10*mat.m_data[0];
            mat.m_data[2] = (int)m-100*mat.m_data[0]-10*mat.m_data[1];
            
            matchings[t][i] = mat;
         }

      setMatching(matchings);   
   }
   
   /**
    * Static, so it affects every instance; each step copies it into a local bVerbose.
    */
   private static boolean m_bVerboseGlobal = false; // verbosity switch for all steps of remesh2

   /**
    * Next free index for a new vertex; each finder uses it as the vertexIndex of a new vertexInfo
    * and then increments it, so after remesh2 it equals the size of the shared vertex list.
    */
   private int m_numNewVertices;
   /**
    * Values of vertexInfo.m_type; for the first three they decide whether m_localIndex names a
    * corner, an edge or a face, and elementSet colours vertices by them.
    */
   public static final int VERTEX_GRID_POINT   = 0;
   public static final int EDGE_INTERSECTION   = 1;
   public static final int FACE_INTERSECTION   = 2;
   public static final int INSIDE_TETRAHEDRON  = 3;
   
   
   /**
    * One new vertex of remesh2 with every tetrahedron it lies in; m_tetIndex, m_localIndex and
    * m_texture are parallel, entry k describing the vertex as seen from tetrahedron m_tetIndex[k].
    * Textures are in sub-grid units: an even value 2g lies on grid plane g, an odd value 2g+1 lies
    * strictly between planes g and g+1.
    */
   private class vertexInfo {
   	  public PdVector  m_vertex; // vertex coordinates (PdVector)

   	  /**
   	   * Position of this record in the shared vertex list and index of the vertex in the output
   	   * sets.
   	   */
   	  public int       m_vertexIndex;
   	  public PiVector  m_tetIndex;
   	  /**
   	   * Texture of the point in the frame of each of its tetrahedra; values differ between
   	   * tetrahedra whenever the matching or offset across a face is not the identity.
   	   */
   	  public PiVector[] m_texture;
   	  public PiVector  m_localIndex;
   	  
   	  /**
   	   * One of VERTEX_GRID_POINT to INSIDE_TETRAHEDRON; -1 only until the constructor sets it.
   	   */
   	  public int       m_type = -1;
   	  public int       m_numTets;
   	  
   	  /**
   	   * True when the point lies on the mesh boundary; the merging in remesh2 prefers boundary
   	   * positions.
   	   */
   	  public boolean   m_bIsBoundary = false;
   	  
   	  public vertexInfo(int numTets, int type, int vertexIndex) {
   	  	m_numTets = numTets;
   	  	m_type = type;
   	  	
   	  	m_vertexIndex = vertexIndex;
   	  	
   	  	m_tetIndex= new PiVector(numTets);
   	  	m_localIndex= new PiVector(numTets);
   	  	// Allocates numTets texture vectors of three entries; the finders replace some of them
   	  	// with their own vectors.
   	  	m_texture = PiVector.realloc(null, numTets, 3);
   	  }
   }
   

   // Collects the grid points at vertices, on edges, on faces and inside the tetrahedra,
   // connects them along the grid lines and identifies coinciding vertices.
   public PgElementSet remesh2() {
       PgElementSet elementSet = new PgElementSet(m_tetraSet.getDimOfVertices());
       
       elementSet.setName(new StringBuffer("Levels in ").append(m_tetraSet.getName()).toString());

       m_polygonSet = new PgPolygonSet(m_tetraSet.getDimOfVertices());
       m_polygonSet.setName(new StringBuffer("Edges in ").append(m_tetraSet.getName()).toString());
     
       int  nov = m_tetraSet.getNumVertices();
       int  not = m_tetraSet.getNumTetras();

       // subGrid 2 doubles the grid index so one integer can say on plane g (2g) or between g and
       // g+1 (2g+1); every step uses the same factor.
       int subGrid = 2;
       
       Vector newVertexVector = new Vector();
       PiVector numVerticesInTet = new PiVector(not);
       m_numNewVertices = 0; // new vertices are numbered consecutively from 0
       // The finders must run in this order: face crossings need vertex and edge points already
       // bucketed per tetrahedron, and interior points need all surface points.
       findVerticesOnGrid(newVertexVector, numVerticesInTet);
       /////////////////////////////////// END OF VERTEX-GRID-POINT FINDING /////////////////////////////////////////////
       
       findEdgeIntersections(newVertexVector, numVerticesInTet);
       /////////////////////////////////// END OF EDGE INTERSECTION FINDING ////////////////////////////////////////////   
       
       vertexInfo[][] vertexInTet = new vertexInfo[not][];
       int i;
       
       // Buckets are sized exactly from numVerticesInTet, which each finder raised once for every
       // tetrahedron it listed a vertex in, so the fill loop below ends with currentNum equal to
       // those counts.
       for(i=0; i<not; i++)
       	   vertexInTet[i] = new vertexInfo[numVerticesInTet.m_data[i]];

       PiVector currentNum = new PiVector(not);
       currentNum.setConstant(0);
       
       // Each vertex is stored in the bucket of every tetrahedron in its m_tetIndex, so a point on
       // a shared edge appears in all tetrahedra around that edge.
       for (i=0; i<m_numNewVertices; i++) {
       	   vertexInfo vi = (vertexInfo)newVertexVector.elementAt(i);

       	   int nt = vi.m_numTets;
       	   
       	   for(int j=0; j<nt; j++) {
       	   	   vertexInTet[vi.m_tetIndex.m_data[j]][currentNum.m_data[vi.m_tetIndex.m_data[j]]] = vi;
       	   	   currentNum.m_data[vi.m_tetIndex.m_data[j]]++;
       	   }
       }
       
       // Adds face points to newVertexVector and raises the counts, which makes the buckets stale;
       // they are rebuilt below.
       findFaceIntersections(newVertexVector, numVerticesInTet, vertexInTet);
       /////////////////////////////////// END OF FACE INTERSECTION FINDING ////////////////////////////////////////////   
       
       for(i=0; i<not; i++)
       	   vertexInTet[i] = new vertexInfo[numVerticesInTet.m_data[i]];
       
       // Second rebuild, now including the face points, for findPointsInTets.
       PiVector currentNum1 = new PiVector(not);
       currentNum1.setConstant(0);
       
       for (i=0; i<m_numNewVertices; i++) {
       	   vertexInfo vi = (vertexInfo)newVertexVector.elementAt(i);

       	   int nt = vi.m_numTets;
       	   
       	   for(int j=0; j<nt; j++) {
       	   	   vertexInTet[vi.m_tetIndex.m_data[j]][currentNum1.m_data[vi.m_tetIndex.m_data[j]]] = vi;
       	   	   currentNum1.m_data[vi.m_tetIndex.m_data[j]]++;
       	   }
       }       
       
       Vector edgeVector = new Vector();

       // Adds interior points and all grid-line edges; edges hold m_vertexIndex values that are
       // not yet merged.
       findPointsInTets(newVertexVector, numVerticesInTet, vertexInTet, edgeVector);

       /////////////////////// HERE ENDS THE LONG SEARCHING FOR IDENTIFIABLE VERTICES   
       
       for(i=0; i<not; i++)
       	   vertexInTet[i] = new vertexInfo[numVerticesInTet.m_data[i]];

       // Third rebuild, now including interior points, for the identification pass below.
       PiVector currentNum2 = new PiVector(not);
       currentNum2.setConstant(0);
       
       for (i=0; i<m_numNewVertices; i++) {
       	   vertexInfo vi = (vertexInfo)newVertexVector.elementAt(i);

       	   int nt = vi.m_numTets;
       	   
       	   for(int j=0; j<nt; j++) {
       	   	   vertexInTet[vi.m_tetIndex.m_data[j]][currentNum2.m_data[vi.m_tetIndex.m_data[j]]] = vi;
       	   	   currentNum2.m_data[vi.m_tetIndex.m_data[j]]++;
       	   }
       }
       
       boolean bVerbose = m_bVerboseGlobal;
       Vector mapVector = new Vector();
       
       // Within one tetrahedron, two points are the same grid point when their textures in that
       // tetrahedron's frame agree in all three entries and all three are even; e.g. two records
       // with (4,2,0) in tetrahedron 7 yield the pair of their indices. Points sharing an odd
       // entry stay apart.
       for(i=0; i<not; i++) {
       	  for(int j=0; j<numVerticesInTet.m_data[i]-1; j++) {
       	  	 // locIndex0 picks the slot of tetrahedron i in the vertex's own arrays, so both
       	  	 // textures are compared in the same frame.
       	  	 int locIndex0 = vertexInTet[i][j].m_tetIndex.getIndexOf(i);
       	  	 
       	  	 for(int k=j+1; k<numVerticesInTet.m_data[i]; k++) {
       	  	 	int locIndex1 = vertexInTet[i][k].m_tetIndex.getIndexOf(i);
       	  	 	
       	  	 	if(vertexInTet[i][j].m_texture[locIndex0].m_data[0] ==
       	  	 	   vertexInTet[i][k].m_texture[locIndex1].m_data[0] &&
       	  	 	   vertexInTet[i][j].m_texture[locIndex0].m_data[1] ==
       	  	 	   vertexInTet[i][k].m_texture[locIndex1].m_data[1] &&
       	  	 	   vertexInTet[i][j].m_texture[locIndex0].m_data[2] ==
       	  	 	   vertexInTet[i][k].m_texture[locIndex1].m_data[2] &&
       	  	 	   // the final condition checks that the coordinates
       	  	 	   // are points of the coarse grid
       	  	 	   vertexInTet[i][j].m_texture[locIndex0].m_data[0] % subGrid == 0 &&
       	  	 	   vertexInTet[i][j].m_texture[locIndex0].m_data[1] % subGrid == 0 &&
       	  	 	   vertexInTet[i][j].m_texture[locIndex0].m_data[2] % subGrid == 0
       	  	 	  )
       	  	 	{
       	  	 		 // A pair can be recorded more than once when the two points share several
       	  	 		 // tetrahedra; a repeated pair finds map[high] already at low or walks to the
       	  	 		 // same root.
       	  	 		 mapVector.addElement((new PiVector(vertexInTet[i][j].m_vertexIndex,
       	  	 		                                    vertexInTet[i][k].m_vertexIndex)));
       	  	 		 if(bVerbose) PsDebug.message(new StringBuffer("identify vertex ").append(vertexInTet[i][j].m_vertexIndex).append(" with ").append((vertexInTet[i][k].m_vertexIndex)).toString());
       	  	 	}
       	  	 }
       	  }
       }

       // convert the vector containing which vertices are identified 
       // with which other vertices into a map to the lowest index

       int numMaps= mapVector.size();
       if(bVerbose) PsDebug.message(new StringBuffer("Number of identifications: ").append(numMaps).toString());
       // map starts as the identity; after the merge every entry points to a smaller or equal
       // index, and merged groups are joined at their lowest index.
       PiVector map = new PiVector(m_numNewVertices);
       
       for (i=0; i<m_numNewVertices;i++)	{ 
          map.m_data[i]=i;
       }
            
       for (i=0; i<numMaps; i++) {
       	  PiVector mv = (PiVector)mapVector.elementAt(i);

          int low, high;
          
          // low and high order the pair so links always go from a larger to a smaller index.
          if (mv.m_data[0] < mv.m_data[1]) {
             low= mv.m_data[0];
             high= mv.m_data[1];
          } else {
             low= mv.m_data[1];
             high= mv.m_data[0];
          }         

          // Walks both chains until high points straight at low: if low is not a root it moves to
          // its parent; if high's target is above low, high is redirected to low and the old
          // target is handled next; otherwise low's root is attached below the smaller target.
          // From the identity, pair (3,5) sets map[5] = 3; a later pair (1,5) sets map[5] = 1,
          // then map[3] = 1.
          while (map.m_data[high]!=low) {
   	      int mh= map.m_data[high];
          int ml= map.m_data[low];
             if (ml<low) {
                low=ml;
                continue;
             }
             if (low<mh) {
                map.m_data[high]=low;
                high=mh;
                continue;
             } 
             
             map.m_data[low]= mh; 
   	      low=mh;    	  
          }
       }  
   	    	
   	   // Compresses chains so every entry points directly at a root, an index r with map[r] == r;
   	   // the edge remapping below then needs one lookup.
   	   for (i=0; i<m_numNewVertices; i++) {
   		      while (map.m_data[map.m_data[i]]!=map.m_data[i]) {
   			     map.m_data[i]= map.m_data[map.m_data[i]];
   	       }
   	   }

        boolean bMapToSurface = true;
       
        PiVector numMapped=new PiVector(m_numNewVertices);
        if (bMapToSurface)	{ 
           // Walks from the highest index down; since map[i] < i for every merged vertex, all
           // members of a group are added into their root before the root itself is reached and
           // divided. An interior root is overwritten by its highest-index boundary member with
           // the count reset, after which only boundary members are added. Example: root 2 with
           // interior members 5 and 7 gives (v2+v5+v7)/3.
           for (i=m_numNewVertices-1; i>=0; i--)	{
              if (map.m_data[i]!= i) {
                 if (((vertexInfo)newVertexVector.elementAt(map.m_data[i])).m_bIsBoundary == ((vertexInfo)newVertexVector.elementAt(i)).m_bIsBoundary) {
                 	 ((vertexInfo)newVertexVector.elementAt(map.m_data[i])).m_vertex.add(((vertexInfo)newVertexVector.elementAt(i)).m_vertex);
          		     numMapped.m_data[map.m_data[i]]++;
          		  } else if (!((vertexInfo)newVertexVector.elementAt(map.m_data[i])).m_bIsBoundary) {
          		     ((vertexInfo)newVertexVector.elementAt(map.m_data[i])).m_vertex.copy(((vertexInfo)newVertexVector.elementAt(i)).m_vertex);
          		     ((vertexInfo)newVertexVector.elementAt(map.m_data[i])).m_bIsBoundary = true;
          		     if (numMapped.m_data[map.m_data[i]] != 0)
          		     	numMapped.m_data[map.m_data[i]] = 0;
          		  }
          		  
          	  } else
          		numMapped.m_data[i]++;
          		
          	  // For a root the count now includes itself, so e.g. 3 means the sum of three
          	  // positions is divided by 3; non-roots keep count 0 and are skipped.
          	  if (numMapped.m_data[i] > 1) {
          		((vertexInfo)newVertexVector.elementAt(i)).m_vertex.multScalar((double)1.0/numMapped.m_data[i]);
          	 } 			
           }
        } else {
           for (i=m_numNewVertices-1; i>=0; i--)	{
              if (map.m_data[i]!= i) {
          	     ((vertexInfo)newVertexVector.elementAt(map.m_data[i])).m_vertex.add(((vertexInfo)newVertexVector.elementAt(i)).m_vertex);
              } 
              numMapped.m_data[map.m_data[i]]++;
              if (numMapped.m_data[i] > 1) {
              	  ((vertexInfo)newVertexVector.elementAt(i)).m_vertex.multScalar((double)1.0/(double)numMapped.m_data[i]);
              }   	 			
           } 
        } 

        // Edges are remapped to group roots; walking from the end lets removeElementAt drop an
        // edge whose ends were merged without shifting the edges still to visit.
        int numEdges = edgeVector.size();
        int numDegeneratedEdges = 0;   
        
        for(i=0; i< numEdges; i++) {
           PiVector edge = (PiVector)edgeVector.elementAt(numEdges-i-1);

           for(int j=0; j<2; j++)
              edge.m_data[j] = map.m_data[edge.m_data[j]];
              
           // Both ends in one group: the edge has collapsed to a point.
           if (edge.m_data[0] == edge.m_data[1]) {
           	   numDegeneratedEdges++;
           	   edgeVector.removeElementAt(numEdges-i-1);
           }		   
        }

        if(bVerbose) PsDebug.message(new StringBuffer("Removed ").append(numDegeneratedEdges).append(" Edges").toString());

		////////////////// VERTICES OF polygonSet ///////////////////////
        
        m_polygonSet.setNumVertices(m_numNewVertices);
        // Every record becomes a vertex, merged-away ones included; after the remapping no edge
        // refers to a non-root vertex.
        m_polygonSet.assureVertexColors();
	    m_polygonSet.showVertexColors(true);

        // With this flag false, vertices are red when their texture in the first tetrahedron's
        // frame is all even, i.e. a coarse grid point, and yellow otherwise.
        boolean bColorPVByType = false;
        
		for(i=0; i<m_numNewVertices; i++) {
		   vertexInfo vi = (vertexInfo)newVertexVector.elementAt(i);
       	   m_polygonSet.setVertex(i, vi.m_vertex);
       	   
       	   if(bColorPVByType)	{
	          if(vi.m_type==VERTEX_GRID_POINT) 
	          	 m_polygonSet.setVertexColor(i, new Color(255, 0, 0)); // red
	          else if (vi.m_type==EDGE_INTERSECTION) 
	          	 m_polygonSet.setVertexColor(i, new Color(255, 255, 0)); // yellow
       		  else if (vi.m_type==FACE_INTERSECTION)
	          	 m_polygonSet.setVertexColor(i, new Color(0, 0, 255)); // blue
       	      else m_polygonSet.setVertexColor(i, new Color(0, 255, 255)); // cyan
       	   } else if(	vi.m_texture[0].m_data[0] % subGrid == 0 && 
					    vi.m_texture[0].m_data[1] % subGrid == 0 &&
					    vi.m_texture[0].m_data[2] % subGrid == 0)
					 m_polygonSet.setVertexColor(i, new Color(255, 0, 0)); // red
					else
					 m_polygonSet.setVertexColor(i, new Color(255, 255, 0)); // yellow
					
		   // Tag 1 marks coarse grid points; cleanPolygonSet keeps only edges from tagged vertices
		   // and collapses untagged ones onto neighbours, so the tags must be set before it runs.
		   if(	vi.m_texture[0].m_data[0] % subGrid == 0 && 
				vi.m_texture[0].m_data[1] % subGrid == 0 &&
				vi.m_texture[0].m_data[2] % subGrid == 0    )
			    m_polygonSet.setTagVertex(i,1); 
		}
		
		m_polygonSet.showVertices(true);

        int numPolygons = edgeVector.size();
        m_polygonSet.setNumPolygons(numPolygons);
		
        for(i=0; i<numPolygons; i++)
           m_polygonSet.setPolygon(i,(PiVector)edgeVector.elementAt(i));

        // Needs the vertex tags and remapped edges set just above; it fills m_polygonSetCleaned
        // for guessElements.
        cleanPolygonSet();
		
  		////////////////////// VERTICES of elementSet //////////////////////////////
		
       	elementSet.setNumVertices(m_numNewVertices);
        elementSet.assureVertexColors();
	    elementSet.showVertexColors(true);
		
	    // With this flag true the element set colours by type: red mesh vertices, yellow edge
	    // points, blue face points, cyan interior points.
	    boolean bColorByType = true;
	    
		for(i=0; i<m_numNewVertices; i++) {
		   vertexInfo vi = (vertexInfo)newVertexVector.elementAt(i);
       	   elementSet.setVertex(i,(PdVector)vi.m_vertex);
       	   
       	   if(bColorByType)	{
	          if(vi.m_type==VERTEX_GRID_POINT) 
	          	 elementSet.setVertexColor(i, new Color(255, 0, 0)); // red
	          else if (vi.m_type==EDGE_INTERSECTION) 
	          	 elementSet.setVertexColor(i, new Color(255, 255, 0)); // yellow
       		  else if (vi.m_type==FACE_INTERSECTION)
	          	 elementSet.setVertexColor(i, new Color(0, 0, 255)); // blue
       	      else elementSet.setVertexColor(i, new Color(0, 255, 255)); // cyan
       	   } else if(	vi.m_texture[0].m_data[0] % subGrid == 0 && 
					    vi.m_texture[0].m_data[1] % subGrid == 0 &&
					    vi.m_texture[0].m_data[2] % subGrid == 0)
					 elementSet.setVertexColor(i, new Color(255, 0, 0)); // red
					else
					 elementSet.setVertexColor(i, new Color(255, 255, 0)); // yellow
					
		   // Same coarse grid tag as on the polygon set, so both sets agree vertex by vertex.
		   if(	vi.m_texture[0].m_data[0] % subGrid == 0 && 
				vi.m_texture[0].m_data[1] % subGrid == 0 &&
				vi.m_texture[0].m_data[2] % subGrid == 0    )
			    elementSet.setTagVertex(i,1); 
		}

        // Faces are built from the cleaned edges; their vertex indices refer to elementSet
        // directly because both sets hold all m_numNewVertices vertices in the same order.
        guessElements(elementSet, m_polygonSetCleaned);

	    elementSet.showVertices(true);
	
       return elementSet;
   } //remesh2
   
   
   /**
    * Adds one VERTEX_GRID_POINT record for each mesh vertex that lies on at least one grid plane,
    * judged by its texture in the first tetrahedron visited that contains it, and lists the record
    * under every tetrahedron of its vertex star.
    */
   private void findVerticesOnGrid(Vector newVertexVector, PiVector numVerticesInTet) {
       int     i;
       int     nov = m_tetraSet.getNumVertices();
       int     not = m_tetraSet.getNumTetras();

       int subGrid = 2;
       boolean[] bChecked = new boolean[nov]; // bChecked[i]==true means that
                     // vertex i has already been checked
       
       for (i=0; i<nov; i++)	 
           bChecked[i]= false;

       int j, l, k;
       // tvs is reused for every vertex; makeVertexStar refills it with the tetrahedra around
       // vertexIndex, and an open star marks the vertex as boundary.
       PgTetraVertexStar tvs = new PgTetraVertexStar();
       PiVector tet, tex;
       
       boolean bVerbose = m_bVerboseGlobal;
       
       for(i=0; i<not; i++) {
           tet = m_tetraSet.getTetra(i);
           
           for(j=0; j<4; j++)  {
              int vertexIndex = tet.m_data[j];

              // bChecked makes each vertex handled once although it appears in many tetrahedra.
              if(!bChecked[vertexIndex])	{
                 bChecked[vertexIndex]= true;
                 tex = m_coords[i][j]; // texture coords of the j-th vertex in the i-th tetra
                 
                 if(bVerbose) PsDebug.message(new StringBuffer("Check vertex ").append(vertexIndex).append(" at tex ").append(tex.m_data[0]).append(" ").append(tex.m_data[1]).append(" ").append(tex.m_data[2]).append(" ...").toString());

                 // A value on any single plane is enough; the remainder test works for negatives
                 // too, e.g. -288 % 144 is 0.
                 if(tex.m_data[0] % m_quantization == 0 || tex.m_data[1] % m_quantization == 0 || tex.m_data[2] % m_quantization == 0) {
                 	 if(bVerbose) PsDebug.message(new StringBuffer("     ... add grid point - index will be ").append(m_numNewVertices).toString());
                 	 tvs.makeVertexStar(m_tetraSet,vertexIndex,i);
                     int numTetsAtVertex = tvs.getSize();
                     // Type 0 is VERTEX_GRID_POINT.
                     vertexInfo vi = new vertexInfo(numTetsAtVertex,0, m_numNewVertices);
                     vi.m_bIsBoundary = !tvs.isClosed();
               		 m_numNewVertices++;
               		 // A copy, because the averaging in remesh2 adds to and scales m_vertex in
               		 // place.
               		 vi.m_vertex = PdVector.copyNew(m_tetraSet.getVertex(vertexIndex));		      
               		
               		vi.m_tetIndex.copy(tvs.getTetIndex()); // write tetrahedra indices in tetIndices
     				for (k=0; k<numTetsAtVertex; k++)	{
     					// For this type m_localIndex stores the corner index of the vertex in each
     					// tetrahedron of its star.
     					vi.m_localIndex.m_data[k] = m_tetraSet.getTetra(vi.m_tetIndex.m_data[k]).getIndexOf(vertexIndex);
     	
     					// convert each texture coordinate of the vertex in this tet to the sub grid
     					for (l = 0; l<3; l++) {
     						int coord = m_coords[vi.m_tetIndex.m_data[k]][vi.m_localIndex.m_data[k]].m_data[l];
     						if(bVerbose) PsDebug.message(new StringBuffer("Coord ").append(l).append(" in tet ").append(vi.m_tetIndex.m_data[k]).append(": ").append(coord).toString());
     					    // Conversion with m_quantization 144: 288 gives 4, 200 gives 1*2+1 = 3
     					    // (between planes 1 and 2), -100 gives (-1-0)*2+1 = -1 and -200 gives
     					    // (-1-1)*2+1 = -3. The negative branch is needed because Java division
     					    // rounds toward zero, which would put -100 into the cell 0..144.
     					    if (coord % m_quantization == 0) {
     					    	if(bVerbose) PsDebug.message(new StringBuffer("Integer coordinate - tex value: ").append(coord*subGrid/m_quantization).toString());
     					    	vi.m_texture[k].m_data[l] = coord*subGrid/m_quantization;
     					    } else if (coord >= 0) {
     					    	vi.m_texture[k].m_data[l] = ((coord/m_quantization)*subGrid)+1;
     					    	if(bVerbose) PsDebug.message(new StringBuffer("Not an integer coordinate - tex value: ").append(((coord/m_quantization)*subGrid)+1).toString());
     					    } else {
     					    	vi.m_texture[k].m_data[l] = ((-1-(-coord/m_quantization))*subGrid)+1;
     					    	if(bVerbose) PsDebug.message(new StringBuffer("Not an integer coordinate - tex value: ").append(((-1-(-coord/m_quantization))*subGrid)+1).toString());
     					    }
     					}
     					// Raised once per tetrahedron of the star, matching the bucket sizes
     					// remesh2 allocates.
     					numVerticesInTet.m_data[vi.m_tetIndex.m_data[k]]++;
     				}
     				
     				newVertexVector.addElement(vi);
                 } // if texture coordinates are grid-values
                 else
                 	if(bVerbose) PsDebug.message("     ... not a grid point.");
              } // if not checked
           } // for all vertices in the tetrahedron
       } // for all tetrahedra
   } 
   //findVerticesOnGrid
   
   
   private void findEdgeIntersections(Vector newVertexVector, PiVector numVerticesInTet) {
      // Visits every mesh edge once and adds an EDGE_INTERSECTION record for each grid plane the
      // edge crosses strictly between its end values; ends on a plane are left to
      // findVerticesOnGrid. Each record lists all tetrahedra around the edge, its texture carried
      // from one to the next by computeTexFromNeighbour.
      int not = m_tetraSet.getNumTetras();
      int subGrid = 2;
      boolean[][] bChecked = new boolean[not][6]; // bChecked[i][j] = true 
      // means that we already checked the j-th edge of tetrahedron i 
 
      boolean bVerbose = m_bVerboseGlobal;
      int i;
      int j;
      
      for (i=0; i<not; i++) {
          for(j=0; j<6; j++) {
          	  bChecked[i][j] = false;
          } // for all edges in the tetrahedron
      } // for all tetrahedra
            
      // define loop variables
      PgEdgeStar edgeStar = new PgEdgeStar();
      int[] tetAtEdge;
      int[] edgeLocalInd;
      int[] edgeVertex;
      int edgeEndV;       

      for (i=0; i<not; i++) {
          for(j=0; j<6; j++) {
          	  if(!bChecked[i][j]) {
          	 	// computeEdgeStar fills the star for edge j of tetrahedron i; all (tetrahedron,
          	 	// local edge) pairs in it are marked so the same edge is not visited again from
          	 	// another tetrahedron.
          	 	edgeStar = new PgEdgeStar();
          	  	PwTetraSet.computeEdgeStar(m_tetraSet,i,j,edgeStar); // compute edge star 
          	  	// (all tets at the edge)
          	  	tetAtEdge = edgeStar.getElementInd();
          	    int starSize = tetAtEdge.length;
          	  	edgeLocalInd = edgeStar.getNeighbourLocInd();
          	  	// Note: edgeLocalInd[k] is the local index of the edge
        	    // in the tetAtEdge[k]-th tet
          	    edgeVertex = new int[2];
          	    edgeVertex[0] = edgeStar.getVertexInd(0);
          	    edgeVertex[1] = edgeStar.getVertexInd(1);
          	    // vertices associated with the edge

          	    for (int k=0; k<starSize; k++)
          	    	bChecked[tetAtEdge[k]][edgeLocalInd[k]] = true; // mark that we have checked all these edges
     	  	        // End textures are read in the first star tetrahedron, not necessarily i, so
     	  	        // m_texture[0] below is in that tetrahedron's frame.
     	  	        int tetIndex = tetAtEdge[0];

          	  	PiVector tet = m_tetraSet.getTetra(tetIndex);
          	  	PiVector[] tex = new PiVector[2];
          
          	  	for(int k=0; k<2; k++)	{   // ENDPOINTS OF EXAMINED EDGE
          	  	    edgeEndV = edgeVertex[k];
          	  	    // use edgeEndV to get the k-th endpoint of the edge
          	  		tex[k] = m_coords[tetIndex][tet.getIndexOf(edgeEndV)];
          	  	} // for all endpoints of the edge

          	  	if(bVerbose) PsDebug.message(new StringBuffer("++++++++++++++++++ Check edge ").append(j).append(" in tetrahedron ").append(i).append(" ++++++++++++++++++++++").toString());
          	  	if(bVerbose) PsDebug.message(new StringBuffer("End points are ").append(edgeVertex[0]).append(" with tex ").append(tex[0].m_data[0]).append(" ").append(tex[0].m_data[1]).append(" ").append(tex[0].m_data[2]).toString());
          	  	if(bVerbose) PsDebug.message(new StringBuffer("           and ").append(edgeVertex[1]).append(" with tex ").append(tex[1].m_data[0]).append(" ").append(tex[1].m_data[1]).append(" ").append(tex[1].m_data[2]).toString());
          	  	
          	  	// FIND ALL OF THE INTERSECTION POINTS AND STORE THEM IF THERE ARE ANY
				for (int k=0; k<3; k++) {
				// for all coordinates (k means: 
				//x-coordinate if k==0, y-coordinate if k==1, ...)
				// find all intersections of the edge with the grid planes
				// of the k-th coordinate
					int small, large;
																	
					if(tex[0].m_data[k]<tex[1].m_data[k]) {
						small=0;
						large=1;
					} else {
						small=1;
						large=0;
					}

					// small is now the index of the smaller k-th coordinate
					// large is the other
					
					if(bVerbose) PsDebug.message(new StringBuffer("Koordinate ").append(k).append(" - smaller value is at vertex ").append(edgeVertex[small]).toString());
					// diff is positive whenever the ends differ on axis k; with equal values start
					// lies above both and the plane loop does nothing.
					int diff = tex[large].m_data[k]-tex[small].m_data[k]; 
					if(bVerbose) PsDebug.message(new StringBuffer("Difference of values is ").append(diff).toString());
					// first multiple of m_quantization above the smaller value
					int start;
					// start is the first multiple strictly above the smaller value: with
					// m_quantization 144, 200 gives 288, 144 gives 288, -200 gives -144 and -144
					// gives 0; the loop stops strictly below the larger value, so planes through
					// an end are skipped.
					if(tex[small].m_data[k] >= 0) {
						start=((tex[small].m_data[k]/m_quantization)+1)*m_quantization;
					} else {
						start=-(((-tex[small].m_data[k]-1)/m_quantization)*m_quantization);
					}
		 			
		 			if(bVerbose) PsDebug.message(new StringBuffer("First value to be checked is ").append(start).toString());
		 			  		 			
		 			for (int m=start; m<tex[large].m_data[k]; m+=m_quantization) {
		 			// check with all layers

		 				if(bVerbose) PsDebug.message(new StringBuffer("Check ").append(m).toString());
		 				
		 				PiVector intersectionTex = new PiVector(3);
		 				// coordinates of the intersection point in the tetra coordinates
		 				
		 				// write on position k the computed coordinate
		 				
		 				intersectionTex.m_data[k]=subGrid*m/m_quantization; 
		 				// subGrid is used here to make sure the tex
		 				// coordinate is an integer.
		 				
		 				// The other coordinates are interpolated along the edge in
		 				// integer arithmetic; exact multiples of diff*m_quantization
		 				// are grid values.

		 				for (int q=1; q<3; q++) {
		 					if(bVerbose) PsDebug.message(new StringBuffer("Compute coordinate ").append((k+q)%3).append(" ...").toString());

		 					int offset = 0; // shift negative values into the positive range
		 					
		 					// offset adds whole cells so both values become non-negative and
		 					// integer division floors; it is taken off again as
		 					// offset/m_quantization cells, e.g. values -100 and 50 get offset 144,
		 					// one cell.
		 					if (tex[large].m_data[(k+q)%3]<0){
		 						offset = (-tex[large].m_data[(k+q)%3]/m_quantization+1)*m_quantization;
		 					}
		 				    if (tex[small].m_data[(k+q)%3]+offset<0){
		 						offset = (-tex[small].m_data[(k+q)%3]/m_quantization+1)*m_quantization;	
		 					}
		 				    
		 				    if(bVerbose) PsDebug.message(new StringBuffer("     ... Offset by ").append(offset).append(" ...").toString());
		 					if(bVerbose) PsDebug.message(new StringBuffer("     ... Blend between offset values ").append(offset+tex[large].m_data[(k+q)%3]).append(" and ").append(offset+tex[small].m_data[(k+q)%3]).append(" ...").toString());
		 					// The product is the interpolated value of the other axis times diff:
		 					// for small values s, S and large values l, L, (m-s)*L - (m-l)*S =
		 					// S*diff + (m-s)*(L-S). Divisible by diff*m_quantization means a grid
		 					// value. Ends (100,0,0) and (300,288,0), m 144 on axis 0: axis 1 gives
		 					// 44*288 = 12672, not divisible by 28800, so 0*2+1 = 1; the texture is
		 					// (2,1,0).
		 					if(((m-tex[small].m_data[k])*(offset+tex[large].m_data[(k+q)%3])-(m-tex[large].m_data[k])*(offset+tex[small].m_data[(k+q)%3]))%(diff*m_quantization)==0){

		 						if(bVerbose) PsDebug.message("     ... YES    computed value is a grid value.");
		 						
		 					    intersectionTex.m_data[(k+q)%3]=
		 						(((m-tex[small].m_data[k])*(offset+tex[large].m_data[(k+q)%3])-(m-tex[large].m_data[k])*(offset+tex[small].m_data[(k+q)%3]))/(diff*m_quantization)-offset/m_quantization)*subGrid;
		 						// intersectionTex.m_data[(k+q)%3] multiplied by subGrid
		 						// GRID VALUES
		 					} else {
		 					    if(bVerbose) PsDebug.message("     ... NO      computed value is not a grid value.");
		 						
		 						intersectionTex.m_data[(k+q)%3]=
		 						((((m-tex[small].m_data[k])*(offset+tex[large].m_data[(k+q)%3])-(m-tex[large].m_data[k])*(offset+tex[small].m_data[(k+q)%3]))/(diff*m_quantization)-offset/m_quantization)*subGrid+1);
		 						// +1 means that it is half way between
		 						// grid values
		 					} // if found proper grid vertex

		 					if(bVerbose) PsDebug.message(new StringBuffer("Computed tex coord: ").append(intersectionTex.m_data[(k+q)%3]).toString());
		 				} // for (int q=1; q<3; q++) { 

		 				// skip points on grid lines that were already found
		 				// for a smaller coordinate direction
		 				if (((k>0) && (intersectionTex.m_data[0] % subGrid == 0) 
		 					&& (tex[0].m_data[0]!=tex[1].m_data[0])) ||
		 					((k>1) && (intersectionTex.m_data[1] % subGrid == 0)
		 				    && (tex[0].m_data[1]!=tex[1].m_data[1]))) {
		 					// in these cases, we add nothing
		 				} else {
			 				// Store the vertex index, texture values, all
			 				// tets this vertex lies in and the type of the 
			 				// vertex
			 				if(bVerbose) PsDebug.message(new StringBuffer("Add Edge intersection point - it will have the vertex index ").append(m_numNewVertices).toString());
			 				// Reached only when the point was not produced for a smaller axis: a
			 				// point with an even entry on axis 0 along an edge that varies in axis
			 				// 0 was already added in the k = 0 pass, likewise for axis 1.
			 				vertexInfo vi = new vertexInfo(starSize, EDGE_INTERSECTION, m_numNewVertices);

			 				// Boundary when the edge star does not close around the edge.
			 				vi.m_bIsBoundary = !PwTetraSet.edgeStarIsClosed(m_tetraSet, edgeStar);
			 				m_numNewVertices++;
			 				
			 				// compute vertex position in space (by a weighted average)
			 				// use diff to find weights
							vi.m_vertex = PdVector.blendNew(1.0*(m-tex[small].m_data[k])/(1.0*diff),
							                                m_tetraSet.getVertex(edgeVertex[large]),
							                                -1.0*(m-tex[large].m_data[k])/(1.0*diff),
							                                m_tetraSet.getVertex(edgeVertex[small]));

							// ...write the texture vector
							vi.m_texture[0] = intersectionTex;
							// The position above weights the large end by (m-s)/diff and the small
							// end by (l-m)/diff, e.g. s 100, l 300, m 144 give 0.22 and 0.78. Slot
							// 0 describes the first star tetrahedron, whose corner textures were
							// used.
							vi.m_localIndex.m_data[0] = edgeLocalInd[0];

							vi.m_tetIndex.m_data[0] = tetAtEdge[0];
							numVerticesInTet.m_data[tetAtEdge[0]]++;

							// Each further star tetrahedron gets the texture converted from the
							// previous slot, so consecutive star entries must share a face;
							// otherwise computeTexFromNeighbour warns.
							for(int q=1; q<starSize; q++) {
								vi.m_localIndex.m_data[q] = edgeLocalInd[q];
								vi.m_tetIndex.m_data[q] =  tetAtEdge[q];
								numVerticesInTet.m_data[tetAtEdge[q]]++;
								vi.m_texture[q] = computeTexFromNeighbour(vi.m_texture[q-1], vi.m_tetIndex.m_data[q], vi.m_tetIndex.m_data[q-1], edgeVertex[0]);
							} // for q=1..tet_size
							
							newVertexVector.addElement(vi);
		 				} // if this intersection point is valid
		 			} // for all line-layers
					}// for all coordinates
				}	// if edge not marked as checked
          	} // for all edges in tetrahedron i
         }	// for all tetrahedra in space
   }
   
   
   /**
    * Finds points where grid lines, lines on which two texture axes are at grid values, cross the
    * interior of a face. A shared face is handled from the tetrahedron with the larger index; a
    * boundary face, with neighbour -1, by its only tetrahedron.
    */
   private void findFaceIntersections(Vector newVertexVector, PiVector numVerticesInTet, vertexInfo[][] vertexInTet) {
   	   boolean bVerbose = m_bVerboseGlobal;
       int not = m_tetraSet.getNumTetras();
       int subGrid = 2;

       boolean[] projectionDegenerates;

       for(int t=0; t<not; t++) {
          // ntv counts the vertex and edge points of tetrahedron t from the bucket built before
          // this call.
          int ntv = numVerticesInTet.m_data[t];
          
          for(int i=0; i<4; i++) {
          	 int neighInd = m_tetraSet.getNeighbour(t).m_data[i];
          	 
          	 if(neighInd > t) continue;
          	 
          	 if(bVerbose) PsDebug.message(new StringBuffer("++++++++++++++++++ Check face ").append(i).append(" in tetrahedron ").append(t).append(" ++++++++++++++++++++++").toString());
 
        	 // Face i is the face opposite corner i, so its points are grid vertices at the other
        	 // three corners and edge points on its three edges from LOCAL_FACE_TO_EDGE.
        	 int[] locEdgeIndex = PgTetraSet.LOCAL_FACE_TO_EDGE[i];
          	 int[] min = new int[3];
          	 int[] max = new int[3];
          	 
          	 if(bVerbose) PsDebug.message("Collect vertices:");
          	 
          	 for(int k=0; k<3; k++) {
          	 	min[k] = Integer.MAX_VALUE;
          	 	max[k] = Integer.MIN_VALUE;
          	 }
          	 
          	 // Two passes over the bucket: the first counts face points to size vif, the second
          	 // fills it and the texture box.
          	 int nfv = 0;

          	 for(int vi=0; vi<ntv; vi++) {
          	 	vertexInfo vti = vertexInTet[t][vi];
          	 	
          	 	int tetViInd = vti.m_tetIndex.getIndexOf(t);

          	 	if((vti.m_type == VERTEX_GRID_POINT && vti.m_localIndex.m_data[tetViInd] != i) ||
          	 	   (vti.m_type == EDGE_INTERSECTION && (vti.m_localIndex.m_data[tetViInd] == locEdgeIndex[0] ||
          	 	   vti.m_localIndex.m_data[tetViInd] == locEdgeIndex[1] ||  vti.m_localIndex.m_data[tetViInd] == locEdgeIndex[2]))) {
          	 		nfv++;
          	 	}
          	}

          	 vertexInfo[] vif = new vertexInfo[nfv];
          	 PiVector viLocalInd = new PiVector(nfv);
          	 nfv = 0;

          	 for(int vi=0; vi<ntv; vi++) {
          	 	vertexInfo vti = vertexInTet[t][vi];
          	 	
          	 	int tetViInd = vti.m_tetIndex.getIndexOf(t);

          	 	if((vti.m_type == VERTEX_GRID_POINT && vti.m_localIndex.m_data[tetViInd] != i) ||
          	 	   (vti.m_type == EDGE_INTERSECTION && (vti.m_localIndex.m_data[tetViInd] == locEdgeIndex[0] ||
          	 	   vti.m_localIndex.m_data[tetViInd] == locEdgeIndex[1] ||  vti.m_localIndex.m_data[tetViInd] == locEdgeIndex[2]))) {

          	    	 viLocalInd.m_data[nfv] = tetViInd;
          	 		 vif[nfv] = vti;
                       
                     if(bVerbose) PsDebug.message(new StringBuffer("- vertex ").append(vti.m_vertexIndex).append(" with tex coords ")
                     	.append(vti.m_texture[viLocalInd.m_data[nfv]].m_data[0]).append(" ").append(vti.m_texture[viLocalInd.m_data[nfv]].m_data[1])
                     	.append(" ").append(vti.m_texture[viLocalInd.m_data[nfv]].m_data[2]).toString());

          	 	     for(int x=0; x<3; x++) {
                        if(min[x] > vti.m_texture[tetViInd].m_data[x]) min[x] = vti.m_texture[tetViInd].m_data[x];
                        if(max[x] < vti.m_texture[tetViInd].m_data[x]) max[x] = vti.m_texture[tetViInd].m_data[x];
                     }
          	     nfv++;
          	 	}
          	 }

             if(bVerbose) PsDebug.message(new StringBuffer("Minimum: ").append(min[0]).append(" ").append(min[1]).append(" ").append(min[2]).toString());
             if(bVerbose) PsDebug.message(new StringBuffer("Maximum: ").append(max[0]).append(" ").append(max[1]).append(" ").append(max[2]).toString());
             if(bVerbose) PsDebug.message("Make even ...");

             // Widening to even values puts the box on grid planes, e.g. min 3 becomes 2, min -3
             // becomes -4, max 5 becomes 6 and max -3 becomes -2.
             for(int k=0; k<3; k++)	{
                 // widen minimum and maximum to even values
                if((min[k] >= 0 && min[k]%2 == 1) || (min[k] < 0 && (-min[k])%2 == 1)) min[k]--;
                if((max[k] >= 0 && max[k]%2 == 1) || (max[k] < 0 && (-max[k])%2 == 1)) max[k]++;
             }

             if(bVerbose) PsDebug.message(new StringBuffer("Minimum: ").append(min[0]).append(" ").append(min[1]).append(" ").append(min[2]).toString());
             if(bVerbose) PsDebug.message(new StringBuffer("Maximum: ").append(max[0]).append(" ").append(max[1]).append(" ").append(max[2]).toString());

          	 PiVector[] tex = new PiVector[3];
          	 
           	 // The corners of face i are (i+1)%4, (i+2)%4 and (i+3)%4; subtracting
           	 // min*m_quantization/2 moves the box corner to the origin of the scan below.
           	 for(int vi=0; vi<3; vi++) {
           	 	// take the vertices of face i
           	 	tex[vi] = PiVector.copyNew(m_coords[t][(i+1+vi)%4]);
           	 	
           	 	// shift the vertex by the minimum grid value
           	 	for(int x=0; x<3; x++)
           	 	   tex[vi].m_data[x] -= min[x]*m_quantization/subGrid; // correct by minimum
           	 }
          	     	
          	 // Reset for every face; records which projection directions had zero area.
          	 projectionDegenerates = new boolean[3];
          	 	
          	 // For each axis co the face is projected along co onto the plane of the other two
          	 // axes; Area is twice the signed area of the projected triangle and 0 when the face
          	 // is parallel to axis co.
          	 for(int co=0; co<3; co++)	{
                 // Perform projection onto plane specified by the
                 // two coordinate directions ((co + 1) % 3) and ((co + 2) % 3) 
  				 
                 int Area = (tex[2].m_data[(co+1)%3] - tex[0].m_data[(co+1)%3]) *
                            (tex[1].m_data[(co+2)%3] - tex[0].m_data[(co+2)%3]) -        
                            (tex[2].m_data[(co+2)%3] - tex[0].m_data[(co+2)%3]) *
                            (tex[1].m_data[(co+1)%3] - tex[0].m_data[(co+1)%3]);

 				 if(bVerbose) PsDebug.message(new StringBuffer("Check coordinate direction ").append(co).toString());
                  
  				 // scan the grid points (p, q) of the projection plane and test
  				 // with barycentric coordinates whether they lie inside the projected face

  				 if(Area != 0) {
  				 	// sign makes the orientation positive so inside points get three positive
  				 	// weights.
  				 	int sign = 1;
  				 	
  				 	if(Area < 0) {
  				 		sign = -1;
  				 		Area *= -1;
  				    }
                 
                     // p and q are grid values inside the box on the two plane axes, from one cell
                     // above its lower corner to below its upper side.
                     for(int p= m_quantization;
                     	 p<m_quantization*(max[(co+1)%3] - min[(co+1)%3])/subGrid;
                     	 p+= m_quantization) {
                        for(int q= m_quantization;
                     	    q<m_quantization*(max[(co+2)%3] - min[(co+2)%3])/subGrid;
                     	    q+= m_quantization) {                                 
                           int[] bary = new int[3];
          	               
                           for(int vi=0; vi<3; vi++) {
                              // bary[vi] is twice the signed area of the triangle of (p,q) with
                              // the two corners other than vi; all strictly positive means (p,q)
                              // lies inside the projected face, so points on its edges, found by
                              // findEdgeIntersections, are not taken again.
                              bary[vi] = ((tex[(vi+2)%3].m_data[(co+1)%3]-p)*
                                          (tex[(vi+1)%3].m_data[(co+2)%3]-q) - 
                                          (tex[(vi+2)%3].m_data[(co+2)%3]-q)*
                                          (tex[(vi+1)%3].m_data[(co+1)%3]-p)
                                         );
              
                              bary[vi] *= sign;
                           }   
                       
                           if(bary[0] > 0 && bary[1] > 0 && bary[2] > 0) {
               	              int r;
               	              
               	              if(Area == 0) PsDebug.message("Area == 0");
               	              if(m_quantization == 0) PsDebug.message("m_quantization == 0");
               	              if(Area*m_quantization == 0) {
               	              	  PsDebug.message(new StringBuffer("Area: ").append(Area).toString());
               	              	  PsDebug.message(new StringBuffer("m_quantization: ").append(m_quantization).toString());
               	              	  PsDebug.message("Area * m_quantization == 0");
               	              }
               	              
               	              // The co value at (p,q) is the weighted sum over Area; divisible by
               	              // Area*m_quantization means a grid value and gives 2*g + min[co],
               	              // otherwise the floored cell gives 2*g + 1 + min[co] in sub-grid
               	              // units.
               	              if((bary[0]*tex[0].m_data[co] + bary[1]*tex[1].m_data[co] + bary[2]*tex[2].m_data[co])%(Area*m_quantization) == 0) {
               	              	 // intersection found on a grid vertex
               	              	 r = (bary[0]*tex[0].m_data[co] + bary[1]*tex[1].m_data[co] + bary[2]*tex[2].m_data[co])*(subGrid)/(Area*m_quantization) + min[co];
               	              	 if(bVerbose) PsDebug.message("Grid found point on face.");
               	              } else {
               	              	 r = ((bary[0]*tex[0].m_data[co] + bary[1]*tex[1].m_data[co] + bary[2]*tex[2].m_data[co])/(Area*m_quantization))*(subGrid) + 1 + min[co];
               	              	 if(bVerbose) PsDebug.message("Off-grid found point on face.");
               	              }
               	              
               	              // An even r puts the point on grid planes of all three axes, so an
               	              // earlier non-degenerate direction already found it and it is
               	              // skipped. co 0 never skips, and a point with odd r lies only on the
               	              // grid line along this direction.
               	              if(r%(subGrid) == 0 && ( 
               	                 (co == 1 && !projectionDegenerates[0]) ||
               	                 (co == 2 && (!projectionDegenerates[0] || !projectionDegenerates[1]) ) ) ) {
               	              	 // check that we don't write the point twice (it was found
               	              	 // already in an earlier projection direction)
               	              	 if(bVerbose) PsDebug.message("... don't add, it was computed earlier already.");
               	              } else {
               	              	vertexInfo vi;
				                PiVector newTex = new PiVector(3);
				                newTex.m_data[(co+0)%3] = r;
				                // p and q are multiples of m_quantization, so these entries are
				                // even, i.e. grid values.
				                newTex.m_data[(co+1)%3] = (p*subGrid)/m_quantization + min[(co+1)%3];
				                newTex.m_data[(co+2)%3] = (q*subGrid)/m_quantization + min[(co+2)%3];
				                
				                if(bVerbose) PsDebug.message(new StringBuffer("Computed face intersection point has tex coords ")
               	                	.append(newTex.m_data[0]).append(" ").append(newTex.m_data[1]).append(" ").append(newTex.m_data[2]).toString());

       		                    int numTets = 1;
       		                    
       		                    // Interior faces get a second slot for the neighbouring
       		                    // tetrahedron.
       		                    if(neighInd != -1) numTets++;
       		                    
				                vi = new vertexInfo(numTets, FACE_INTERSECTION, m_numNewVertices);

				                vi.m_bIsBoundary = (neighInd == -1);
			 
				                m_numNewVertices++;
				                
				                PiVector tet = m_tetraSet.getTetra(t);

				                // position from the barycentric coordinates in the face
				                PdVector newVertex = PdVector.blendNew(1.0*bary[0]/(1.0*Area),
								                         m_tetraSet.getVertex(tet.m_data[(i+1+0)%4]),
								                         1.0*bary[1]/(1.0*Area),
				                                         m_tetraSet.getVertex(tet.m_data[(i+1+1)%4])
				                                        );
				                                        
				                // The three weights sum to Area, so each weight over Area is a
				                // barycentric coordinate on the face corners in the order of
				                // tex[0..2].
				                newVertex.blendBase(newVertex, (1.0*bary[2])/(1.0*Area), m_tetraSet.getVertex(tet.m_data[(i+1+2)%4]));
                
                				vi.m_vertex = newVertex;
                									
				                // fill vertex data
				                vi.m_texture[0] = newTex;
				                // For face points m_localIndex holds the local face index in each
				                // tetrahedron.
				                vi.m_localIndex.m_data[0] = i;
				                vi.m_tetIndex.m_data[0] = t;
				                
				                numVerticesInTet.m_data[t]++;
				                
				                if(neighInd != -1) {
				                   // Converted via corner (i+1)%4, a corner of the shared face,
				                   // and stored with the neighbour's local face index from
				                   // getOppVertexLocInd.
				                   vi.m_texture[1] = computeTexFromNeighbour(newTex, neighInd, t, tet.m_data[(i+1)%4]);
				                   vi.m_localIndex.m_data[1] = m_tetraSet.getOppVertexLocInd(t,i);
				                   vi.m_tetIndex.m_data[1] = neighInd;
				                   numVerticesInTet.m_data[neighInd]++;
				                }

							    newVertexVector.addElement(vi);
               	              }
                           }   
 	                    }
                     }   
 	             } else {
 	             	if(bVerbose) PsDebug.message(new StringBuffer("Projection ").append(co).append(" degenerates.").toString());
 	             	// Read by the skip test of later directions of the same face.
 	             	projectionDegenerates[co] = true; // projection degenerates
 	             } 
             } 
 	     } 
 	  }
   } // findfaceIntersections
   
   /**
    * For each tetrahedron, places all its listed points into a box grid indexed by sub-grid
    * texture, fills missing coarse grid points inside, and links occupied cells along each grid
    * line into edges for remesh2.
    */
   private void findPointsInTets(Vector newVertexVector, PiVector numVerticesInTet, vertexInfo[][] vertexInTet, Vector edgeVector) {
   	   int not = m_tetraSet.getNumTetras();

       int subGrid = 2;

       boolean bVerbose = m_bVerboseGlobal;

       for(int i=0; i<not; i++)	{

       	   if(bVerbose) {
       	   	PsDebug.message(new StringBuffer("+++++++++++++++++++ Check Tetrahedron ").append(i).append(" for interiour points ++++++++++++++++++++++++").toString());
       	   }
       	   
       	   PiVector tet = m_tetraSet.getTetra(i);
       	   int ntv = numVerticesInTet.m_data[i];

       	   if(bVerbose) PsDebug.message(new StringBuffer("Tet ").append(i).append(" has ").append(ntv).append(" vertices on its surface.").toString());

       	   PiVector viLocalInd = new PiVector(ntv);

       	   int[] min = new int[3];
       	   int[] max = new int[3];
          	 
       	   for(int k=0; k<3; k++) {
       	   	  min[k] = Integer.MAX_VALUE;
       	   	  max[k] = Integer.MIN_VALUE;
       	   }
       	   
       	   // Box of the textures in this tetrahedron's frame; viLocalInd keeps the slot used, for
       	   // the placement below.
       	   for(int j=0; j<ntv; j++)	{
       	   	   vertexInfo vi = vertexInTet[i][j];
       	   	   int tetViInd = vi.m_tetIndex.getIndexOf(i);
       	   	   viLocalInd.m_data[j] = tetViInd;

       	   	   for(int m=0; m<3; m++) {
       	   	   	   if(min[m] > vi.m_texture[tetViInd].m_data[m]) min[m] = vi.m_texture[tetViInd].m_data[m];
       	   	   	   if(max[m] < vi.m_texture[tetViInd].m_data[m]) max[m] = vi.m_texture[tetViInd].m_data[m];
       	   	   }
       	   } // for all vertices of the tet

       	   int[] gridSize = new int[3];


       	   if(bVerbose) PsDebug.message(new StringBuffer("Minimum: ").append(min[0]).append(" ").append(min[1]).append(" ").append(min[2]).toString());
       	   if(bVerbose) PsDebug.message(new StringBuffer("Maximum: ").append(max[0]).append(" ").append(max[1]).append(" ").append(max[2]).toString());
       	   if(bVerbose) PsDebug.message("Make even ...");

       	   // Overwritten below in every case: 1 when texture and space orientation agree, -1 when
       	   // they are opposite, 0 when either volume is zero.
       	   int sign = -2;
  			
       	   PiVector[] tex = new PiVector[4];
       	   tex[0] = m_coords[i][0];
       	   tex[1] = m_coords[i][1];
       	   tex[2] = m_coords[i][2];
       	   tex[3] = m_coords[i][3];

       	   // Six times the signed volume of the tetrahedron in texture space, as the 3x3
       	   // determinant of the edge vectors from corner 0; the same formula on positions gives
       	   // tetVolume.
       	   double texVolume = (tex[1].m_data[0]-tex[0].m_data[0])*(tex[2].m_data[1]-tex[0].m_data[1])*(tex[3].m_data[2]-tex[0].m_data[2]) -
       						  (tex[2].m_data[0]-tex[0].m_data[0])*(tex[1].m_data[1]-tex[0].m_data[1])*(tex[3].m_data[2]-tex[0].m_data[2]) +
       						  (tex[2].m_data[0]-tex[0].m_data[0])*(tex[3].m_data[1]-tex[0].m_data[1])*(tex[1].m_data[2]-tex[0].m_data[2]) -
       						  (tex[3].m_data[0]-tex[0].m_data[0])*(tex[2].m_data[1]-tex[0].m_data[1])*(tex[1].m_data[2]-tex[0].m_data[2]) +
       						  (tex[3].m_data[0]-tex[0].m_data[0])*(tex[1].m_data[1]-tex[0].m_data[1])*(tex[2].m_data[2]-tex[0].m_data[2]) -
       						  (tex[1].m_data[0]-tex[0].m_data[0])*(tex[3].m_data[1]-tex[0].m_data[1])*(tex[2].m_data[2]-tex[0].m_data[2]);
             	
       	  	// take the vertices of the tetra
       	  	PdVector[] vert = new PdVector[4];
       	  	vert[0] = m_tetraSet.getVertex(tet.m_data[0]);
       	  	vert[1] = m_tetraSet.getVertex(tet.m_data[1]);
       	  	vert[2] = m_tetraSet.getVertex(tet.m_data[2]);
       	  	vert[3] = m_tetraSet.getVertex(tet.m_data[3]);
 
       	  	double tetVolume = (vert[1].m_data[0]-vert[0].m_data[0])*(vert[2].m_data[1]-vert[0].m_data[1])*(vert[3].m_data[2]-vert[0].m_data[2]) -
       							   (vert[2].m_data[0]-vert[0].m_data[0])*(vert[1].m_data[1]-vert[0].m_data[1])*(vert[3].m_data[2]-vert[0].m_data[2]) +
       							   (vert[2].m_data[0]-vert[0].m_data[0])*(vert[3].m_data[1]-vert[0].m_data[1])*(vert[1].m_data[2]-vert[0].m_data[2]) -
       							   (vert[3].m_data[0]-vert[0].m_data[0])*(vert[2].m_data[1]-vert[0].m_data[1])*(vert[1].m_data[2]-vert[0].m_data[2]) +
       							   (vert[3].m_data[0]-vert[0].m_data[0])*(vert[1].m_data[1]-vert[0].m_data[1])*(vert[2].m_data[2]-vert[0].m_data[2]) -
       							   (vert[1].m_data[0]-vert[0].m_data[0])*(vert[3].m_data[1]-vert[0].m_data[1])*(vert[2].m_data[2]-vert[0].m_data[2]);
       	  	
 
       	  	if(texVolume != 0 && tetVolume != 0) {
       	  		// A positive ratio means the texture map keeps orientation; tag 1 on the
       	  		// tetrahedron shows it.
       	  		if(texVolume/tetVolume > 0) {
       	  			sign = 1;
       	  			m_tetraSet.setTagTetra(i,1); // just for visualization mark tets which are positively mapped
       	  		} else {
       	  			sign = -1;
       	  		}
       	  	} else {
       	  		sign = 0;
       	  	}
       	  		
       		for(int m=0; m<3; m++) {
       			if((min[m] >= 0 && min[m]%2 == 1) || (min[m] < 0 && (-min[m])%2 == 1)) min[m]--;
       			if((max[m] >= 0 && max[m]%2 == 1) || (max[m] < 0 && (-max[m])%2 == 1)) max[m]++;
       			// With even bounds, e.g. 2..6, gridSize is 5, cells 0, 2 and 4 lie on grid planes
       			// and cells 1 and 3 between them.
       			gridSize[m] = max[m]-min[m]+1;
       		}

       	   if(bVerbose) PsDebug.message(new StringBuffer("Minimum: ").append(min[0]).append(" ").append(min[1]).append(" ").append(min[2]).toString());
       	   if(bVerbose) PsDebug.message(new StringBuffer("Maximum: ").append(max[0]).append(" ").append(max[1]).append(" ").append(max[2]).toString());

       	   vertexInfo[][][] grid = new vertexInfo[gridSize[0]][gridSize[1]][gridSize[2]]; // null means that there is no vertex
       	   
       	   for(int j=0; j<ntv; j++)	{
       	   	  vertexInfo vi = vertexInTet[i][j];
       	   	  int[] pos = new int[3];
       	   	  // Cell indices are the texture offsets from min in the slot of this tetrahedron.
       	   	  pos[0] = vi.m_texture[viLocalInd.m_data[j]].m_data[0]-min[0];
       	   	  pos[1] = vi.m_texture[viLocalInd.m_data[j]].m_data[1]-min[1];
       	   	  pos[2] = vi.m_texture[viLocalInd.m_data[j]].m_data[2]-min[2];

       	   	  String si="";

       	   	  if(bVerbose) {
       	   	  	si = new StringBuffer("position ").append(pos[0]).append(" ").append(pos[1]).append(" ").append(pos[2]).append(" ").toString();

       	   	  	if(vi.m_type == VERTEX_GRID_POINT) si=new StringBuffer(String.valueOf(si)).append("V ").toString();
       	   	  	else if (vi.m_type == EDGE_INTERSECTION) si = new StringBuffer(String.valueOf(si)).append("E ").toString();
       	   	  	else if (vi.m_type == FACE_INTERSECTION) si = new StringBuffer(String.valueOf(si)).append("F ").toString();
       	   	  	else si = new StringBuffer(String.valueOf(si)).append("T ").toString();
       	   	  }
  		 			
       	   	  // Only the first point reaches a cell; a later point with the same texture is linked
       	   	  // by an edge to the occupant when at least two entries of its first-slot texture are
       	   	  // even, i.e. it lies on a grid line. Two coarse points later merge by identification
       	   	  // and such an edge is then removed as degenerate.
       	   	  if(grid[pos[0]][pos[1]][pos[2]] != null) {
       	   	  	   if (vi.m_texture[0].m_data[0] % subGrid == 0 && vi.m_texture[0].m_data[1] % subGrid == 0 || vi.m_texture[0].m_data[1] % subGrid == 0 && vi.m_texture[0].m_data[2] % subGrid == 0 || vi.m_texture[0].m_data[2] % subGrid == 0 && vi.m_texture[0].m_data[0] % subGrid == 0)
						{
       	   	  	       	  	PiVector edge = new PiVector(vi.m_vertexIndex, grid[pos[0]][pos[1]][pos[2]].m_vertexIndex);

       	   	  	         // Edges from tetrahedra with opposite orientation carry tag 1.
       	   	  	         if(sign < 0)
       	   	  	        	edge.setTag(1);
       	   	  	        
       	   	  	          edgeVector.addElement(edge);
						}
       	   	  	if(bVerbose) si = new StringBuffer(String.valueOf(si)).append("already occupied - don't add ").append(vi.m_vertexIndex).toString();
       	   	  } else {
       	   	  	   grid[pos[0]][pos[1]][pos[2]] = vi;
       	   	  	   if(bVerbose) si = new StringBuffer(String.valueOf(si)).append("add ").append(vi.m_vertexIndex).toString();
       	   	  }
 
       	   	    if(bVerbose) PsDebug.message(si);
       	   } // for all vertices of the tet
  	   		
       	   // fill the missing grid points between the first and the last
       	   // occupied cell of each grid line in the third coordinate direction
       	   
      	   for(int j=0; j<gridSize[0]; j+=subGrid) {
      	   	   // Lines along axis 2 at even (j, k): start and end are the first and last occupied
      	   	   // cells, and missing even cells strictly between them become interior points.
      	   	   for(int k=0; k<gridSize[1]; k+=subGrid) {
      	   	   	   int start = -1;
      	   	   	   int end = -1;
      	   	   	   
      	   	   	   for(int m=0; m<gridSize[2]; m++) {
      	   	   	   	   if(grid[j][k][m] != null) {
      	   	   	   	   	   if(start == -1) start = m;
      	   	   	   	   	   end = m;
      	   	   	   	   }
      	   	   	   }
      	   	   	   
      	   	   	   if(start != -1) {
      	   	   	   	   for(int m=0; m<gridSize[2]; m+=subGrid) {
      	   	   	   	   	   // m runs over even cells only, so only coarse grid points are added.
      	   	   	   	   	   if(m>start && m<end && grid[j][k][m] == null) {
      	   	   	   	   	   	   if(bVerbose) {
      	   	   	   	   	   	   		PsDebug.message(new StringBuffer("Tet ").append(i).append(" add new vertex ").append(m_numNewVertices).toString());
       	   	   	   	   	   	   		PsDebug.message(new StringBuffer("Start: ").append(start).append(" ").append(grid[j][k][start].m_vertexIndex).toString());
       	   	   	   	   	   	   		String startS = "";
       	   	   	   	   	   	   		if(grid[j][k][start].m_type == VERTEX_GRID_POINT) startS=new StringBuffer(String.valueOf(startS)).append("V ").toString();
      	   	   	   	   	   	   		else if (grid[j][k][start].m_type == EDGE_INTERSECTION) startS = new StringBuffer(String.valueOf(startS)).append("E ").toString();
      	   	   	   	   	   	   		else if (grid[j][k][start].m_type == FACE_INTERSECTION) startS = new StringBuffer(String.valueOf(startS)).append("F ").toString();
       	   	   	   	   	   	   		else startS = new StringBuffer(String.valueOf(startS)).append("T ").toString();
           	   	   	   	   	   	    startS = new StringBuffer(String.valueOf(startS)).append(grid[j][k][start].m_texture[grid[j][k][start].m_tetIndex.getIndexOf(i)].toShortString()).toString();
      	   	   	   	   	   	   		PsDebug.message(startS);
      	   	   	   	   	   	   		PsDebug.message(new StringBuffer("End: ").append(end).append(" ").append(grid[j][k][end].m_vertexIndex).toString());
      	   	   	   	   	   	   		String endS = "";
      	   	   	   	   	   	   		if(grid[j][k][end].m_type == VERTEX_GRID_POINT) endS=new StringBuffer(String.valueOf(endS)).append("V ").toString();
      	   	   	   	   	   	   		else if (grid[j][k][end].m_type == EDGE_INTERSECTION) endS = new StringBuffer(String.valueOf(endS)).append("E ").toString();
      	   	   	   	   	   	   		else if (grid[j][k][end].m_type == FACE_INTERSECTION) endS = new StringBuffer(String.valueOf(endS)).append("F ").toString();
      	   	   	   	   	   	   		else endS = new StringBuffer(String.valueOf(endS)).append("T ").toString();
      	   	   	   	   	   	   		endS = new StringBuffer(String.valueOf(endS)).append(grid[j][k][end].m_texture[grid[j][k][end].m_tetIndex.getIndexOf(i)].toShortString()).toString();
      	   	   	   	   	   	   		PsDebug.message(endS);
      	   	   	   	   	   	   }

      	   	   	   	   	   	   // add vertex
      	   	   	   	   	   	   vertexInfo vi = new vertexInfo(1, INSIDE_TETRAHEDRON, m_numNewVertices);
      	   	   	   	   	   	   
      	   	   	   	   	   	   // Interior points belong to exactly this one tetrahedron.
      	   	   	   	   	   	   vi.m_bIsBoundary = false;
      	   	   	   	   	   	   m_numNewVertices++;

        					   vi.m_tetIndex.m_data[0] = i;
        					   numVerticesInTet.m_data[i]++;
        					   
        					   // Sub-grid texture of the new point; since min and j, k, m are
        					   // even, every entry is even.
        					   PiVector vGridTex = new PiVector(min[0]+j, min[1]+k, min[2]+m);

        					   vi.m_texture[0] = vGridTex;
        					   
        					   // Same point in scaled texture units, e.g. sub-grid 4 with
        					   // m_quantization 144 gives 288.
        					   PiVector vTex = new PiVector(((min[0]+j)/subGrid)*m_quantization, ((min[1]+k)/subGrid)*m_quantization, ((min[2]+m)/subGrid)*m_quantization);

       	   	   	   	   	   	   PiVector[] tex1 = new PiVector[4];
       	   	   	   	   	   	   tex1[0] = m_coords[i][0];
       	   	   	   	   	   	   tex1[1] = m_coords[i][1];
       	   	   	   	   	   	   tex1[2] = m_coords[i][2];
       	   	   	   	   	   	   tex1[3] = m_coords[i][3];
       	   	   	   	   	   	   
      	   	   	   	   	   	   if(bVerbose) {
	          	   	   	   	   	   PsDebug.message(new StringBuffer("Tex 0: ").append(tex1[0].toShortString()).toString());
	          	   	   	   	   	   PsDebug.message(new StringBuffer("Tex 1: ").append(tex1[1].toShortString()).toString());
	          	   	   	   	   	   PsDebug.message(new StringBuffer("Tex 2: ").append(tex1[2].toShortString()).toString());
	          	   	   	   	   	   PsDebug.message(new StringBuffer("Tex 3: ").append(tex1[3].toShortString()).toString());
	          	   	   	   	   	   PsDebug.message(new StringBuffer("New Vertex Tex: ").append(vTex.toShortString()).toString());
          	   	   	   	   	   	 }

       	   	   	   	   	   	   double volume = (tex1[1].m_data[0]-tex1[0].m_data[0])*(tex1[2].m_data[1]-tex1[0].m_data[1])*(tex1[3].m_data[2]-tex1[0].m_data[2]) -
								  (tex1[2].m_data[0]-tex1[0].m_data[0])*(tex1[1].m_data[1]-tex1[0].m_data[1])*(tex1[3].m_data[2]-tex1[0].m_data[2]) +
								  (tex1[2].m_data[0]-tex1[0].m_data[0])*(tex1[3].m_data[1]-tex1[0].m_data[1])*(tex1[1].m_data[2]-tex1[0].m_data[2]) -
								  (tex1[3].m_data[0]-tex1[0].m_data[0])*(tex1[2].m_data[1]-tex1[0].m_data[1])*(tex1[1].m_data[2]-tex1[0].m_data[2]) +
								  (tex1[3].m_data[0]-tex1[0].m_data[0])*(tex1[1].m_data[1]-tex1[0].m_data[1])*(tex1[2].m_data[2]-tex1[0].m_data[2]) -
								  (tex1[1].m_data[0]-tex1[0].m_data[0])*(tex1[3].m_data[1]-tex1[0].m_data[1])*(tex1[2].m_data[2]-tex1[0].m_data[2]);
			  	   	   	   	   	   
			  	   	   	   	   	   // A zero volume would make every weight infinite; it is
			  	   	   	   	   	   // reported and replaced by 1.
			  	   	   	   	   	   if(volume == 0) {
			  	   	   	   	   	   	   PsDebug.message(new StringBuffer("degenerated tetrahedron ").append(i).append(" - here no inner point should be found!").toString());
			  	   	   	   	   	   	   volume = 1.0;
			  	   	   	   	   	   }   

			  	   	   	   	   	   double[] weight = new double[4];
			  	   	   	   	   	   // Each weight is the volume determinant with one corner
			  	   	   	   	   	   // replaced by vTex, so weight[c]/volume is the barycentric
			  	   	   	   	   	   // coordinate of corner c and the four weights sum to volume;
			  	   	   	   	   	   // the position is the same blend of the four corner positions.
			  	   	   	   	   	   weight[0] = (tex1[1].m_data[0]-vTex.m_data[0])*(tex1[2].m_data[1]-vTex.m_data[1])*(tex1[3].m_data[2]-vTex.m_data[2]) -
									  (tex1[2].m_data[0]-vTex.m_data[0])*(tex1[1].m_data[1]-vTex.m_data[1])*(tex1[3].m_data[2]-vTex.m_data[2]) +
									  (tex1[2].m_data[0]-vTex.m_data[0])*(tex1[3].m_data[1]-vTex.m_data[1])*(tex1[1].m_data[2]-vTex.m_data[2]) -
									  (tex1[3].m_data[0]-vTex.m_data[0])*(tex1[2].m_data[1]-vTex.m_data[1])*(tex1[1].m_data[2]-vTex.m_data[2]) +
									  (tex1[3].m_data[0]-vTex.m_data[0])*(tex1[1].m_data[1]-vTex.m_data[1])*(tex1[2].m_data[2]-vTex.m_data[2]) -
									  (tex1[1].m_data[0]-vTex.m_data[0])*(tex1[3].m_data[1]-vTex.m_data[1])*(tex1[2].m_data[2]-vTex.m_data[2]);
						   
        					   weight[1] = (vTex.m_data[0]-tex1[0].m_data[0])*(tex1[2].m_data[1]-tex1[0].m_data[1])*(tex1[3].m_data[2]-tex1[0].m_data[2]) -
							  				(tex1[2].m_data[0]-tex1[0].m_data[0])*(vTex.m_data[1]-tex1[0].m_data[1])*(tex1[3].m_data[2]-tex1[0].m_data[2]) +
							  				(tex1[2].m_data[0]-tex1[0].m_data[0])*(tex1[3].m_data[1]-tex1[0].m_data[1])*(vTex.m_data[2]-tex1[0].m_data[2]) -
							  				(tex1[3].m_data[0]-tex1[0].m_data[0])*(tex1[2].m_data[1]-tex1[0].m_data[1])*(vTex.m_data[2]-tex1[0].m_data[2]) +
							  				(tex1[3].m_data[0]-tex1[0].m_data[0])*(vTex.m_data[1]-tex1[0].m_data[1])*(tex1[2].m_data[2]-tex1[0].m_data[2]) -
							  				(vTex.m_data[0]-tex1[0].m_data[0])*(tex1[3].m_data[1]-tex1[0].m_data[1])*(tex1[2].m_data[2]-tex1[0].m_data[2]);
							  	
 						   weight[2] = (tex1[1].m_data[0]-tex1[0].m_data[0])*(vTex.m_data[1]-tex1[0].m_data[1])*(tex1[3].m_data[2]-tex1[0].m_data[2]) -
							  				 (vTex.m_data[0]-tex1[0].m_data[0])*(tex1[1].m_data[1]-tex1[0].m_data[1])*(tex1[3].m_data[2]-tex1[0].m_data[2]) +
							  				 (vTex.m_data[0]-tex1[0].m_data[0])*(tex1[3].m_data[1]-tex1[0].m_data[1])*(tex1[1].m_data[2]-tex1[0].m_data[2]) -
							  				 (tex1[3].m_data[0]-tex1[0].m_data[0])*(vTex.m_data[1]-tex1[0].m_data[1])*(tex1[1].m_data[2]-tex1[0].m_data[2]) +
							  				 (tex1[3].m_data[0]-tex1[0].m_data[0])*(tex1[1].m_data[1]-tex1[0].m_data[1])*(vTex.m_data[2]-tex1[0].m_data[2]) -
							  				 (tex1[1].m_data[0]-tex1[0].m_data[0])*(tex1[3].m_data[1]-tex1[0].m_data[1])*(vTex.m_data[2]-tex1[0].m_data[2]);
							  				 						 						
 						   weight[3] = (tex1[1].m_data[0]-tex1[0].m_data[0])*(tex1[2].m_data[1]-tex1[0].m_data[1])*(vTex.m_data[2]-tex1[0].m_data[2]) -
							  				 (tex1[2].m_data[0]-tex1[0].m_data[0])*(tex1[1].m_data[1]-tex1[0].m_data[1])*(vTex.m_data[2]-tex1[0].m_data[2]) +
							  				 (tex1[2].m_data[0]-tex1[0].m_data[0])*(vTex.m_data[1]-tex1[0].m_data[1])*(tex1[1].m_data[2]-tex1[0].m_data[2]) -
							  				 (vTex.m_data[0]-tex1[0].m_data[0])*(tex1[2].m_data[1]-tex1[0].m_data[1])*(tex1[1].m_data[2]-tex1[0].m_data[2]) +
							  				 (vTex.m_data[0]-tex1[0].m_data[0])*(tex1[1].m_data[1]-tex1[0].m_data[1])*(tex1[2].m_data[2]-tex1[0].m_data[2]) -
							  				 (tex1[1].m_data[0]-tex1[0].m_data[0])*(vTex.m_data[1]-tex1[0].m_data[1])*(tex1[2].m_data[2]-tex1[0].m_data[2]);

							if(bVerbose) PsDebug.message(new StringBuffer("Weights: ").append(weight[0]/volume).append(" ").append(weight[1]/volume).append(" ").append(weight[2]/volume).append(" ").append(weight[3]/volume).toString());
															   
			  	   			vi.m_vertex = PdVector.blendNew(weight[0]/volume,
								     m_tetraSet.getVertex(tet.m_data[0]),
			  	                           		       		 weight[1]/volume,
								     m_tetraSet.getVertex(tet.m_data[1]));
			  	   												
			  	   			vi.m_vertex.blendBase(vi.m_vertex, weight[2]/volume,
								       m_tetraSet.getVertex(tet.m_data[2]));
								       
			  	   			vi.m_vertex.blendBase(vi.m_vertex, weight[3]/volume,
								      m_tetraSet.getVertex(tet.m_data[3]));
            							 
							newVertexVector.addElement(vi);
									
       	   	   					// Stored in the grid so the linking passes below include it.
       	   	   					grid[j][k][m] = vi;
      	   	   	   		   }
      	   	   	       }
       	   	   	   }
       	   	   }
       	   } // for(j..k..m....
                
       	   // connect consecutive occupied cells along the grid lines of each direction
       	   for(int j=0; j<gridSize[1]; j+=2) {
       	   	   // First linking pass: lines along axis 0 at even (axis 1, axis 2) cells;
       	   	   // consecutive occupied cells, odd ones included, are joined.
       	   	   for(int k=0; k<gridSize[2]; k+=2) {
       	   	   	   int previous = -1;
       	   	   	   
       	   	   	   for(int m=0; m<gridSize[0]; m++) {
       	   	   	   	   if(grid[m][j][k] != null) {
       	   	   	   	   	   if(previous != -1) {
       	   	   	   	   	   	  PiVector edge = new PiVector(previous, grid[m][j][k].m_vertexIndex);
	       	   	   	   	   	  
       	   	   	   	   	   	  if(sign < 0)
       	   	   	   	   	   	  	edge.setTag(1);
       	   	   	   	   	   	 
       	   	   	   	   	   	  edgeVector.addElement(edge);
       	   	   	   	   	   }
       	   	   	   	   	   
       	   	   	   	   	   previous = grid[m][j][k].m_vertexIndex;
       	   	   	   	   }
       	   	   	   }
       	   	   }
       	   }

       	   // Second pass: lines along axis 1 at even (axis 2, axis 0) cells.
       	   for(int j=0; j<gridSize[2]; j+=2) {
       	   	   for(int k=0; k<gridSize[0]; k+=2) {
       	   	   	   int previous = -1;
       	   	   	   
       	   	   	   for(int m=0; m<gridSize[1]; m++) {
       	   	   	   	   if(grid[k][m][j] != null) {
       	   	   	   	   	   if(previous != -1) {
       	   	   	   	   	   	  PiVector edge = new PiVector(previous, grid[k][m][j].m_vertexIndex);
	       	   	   	   	   	  
       	   	   	   	   	   	  if(sign < 0)
       	   	   	   	   	   	  	edge.setTag(1);

    	   	   	   	   	   	  edgeVector.addElement(edge);
       	   	   	   	   	   }
       	   	   	   	   	   
       	   	   	   	   	   previous = grid[k][m][j].m_vertexIndex;
       	   	   	   	   }
       	   	   	   }
       	   	   }
       	   }       


      	   // Third pass: lines along axis 2, the same lines that were filled above.
      	   for(int j=0; j<gridSize[0]; j+=2) {
      	   	   for(int k=0; k<gridSize[1]; k+=2) {
      	   	   	   int previous = -1;
      	   	   	   
      	   	   	   for(int m=0; m<gridSize[2]; m++) {
      	   	   	   	   if(grid[j][k][m] != null) {
      	   	   	   	   	   if(previous != -1) {
       	   	   	   	   	   	  PiVector edge = new PiVector(previous, grid[j][k][m].m_vertexIndex);
	       	   	   	   	   	  
       	   	   	   	   	   	  if(sign < 0)
       	   	   	   	   	   	  	edge.setTag(1);

     	   	   	   	   	   	  edgeVector.addElement(edge);
      	   	   	   	   	   }
      	   	   	   	   	   
      	   	   	   	   	   previous = grid[j][k][m].m_vertexIndex;
      	   	   	   	   }
      	   	   	   }
      	   	   }
      	   }
       	} // for all tets in tetraSet
   }
   
   
   // Builds the elements of elementSet from the triangles and
   // quadrilaterals formed by the edges of polygonSet.
  
   public static void guessElements(PgElementSet elementSet, PgPolygonSet polygonSet) {
   	   // Only the first two entries of each polygon are read, so every polygon is taken as one
   	   // edge.
   	   int nov = polygonSet.getNumVertices();
   	   int nop = polygonSet.getNumPolygons();
   	   
   	   // compute neighbours to all vertices
   	   PiVector numNeighbours = new PiVector(nov);
   	   
   	   // Counting pass so each adjacency vector gets its exact size; the second pass fills them
   	   // and counts again from zero.
   	   for(int i=0; i<nop; i++) {
   	      PiVector polygon = polygonSet.getPolygon(i);
   	   	
          numNeighbours.m_data[polygon.m_data[0]]++;
          numNeighbours.m_data[polygon.m_data[1]]++;
   	   }

       PiVector[] neighVertex = new PiVector[nov];
          
       for(int i=0; i<nov; i++)
          neighVertex[i] = new PiVector(numNeighbours.m_data[i]);

       numNeighbours.setConstant(0);
    
   	   for(int i=0; i<nop; i++) {
   	      PiVector polygon = polygonSet.getPolygon(i);
   	   	
   	   	  neighVertex[polygon.m_data[0]].m_data[numNeighbours.m_data[polygon.m_data[0]]] = polygon.m_data[1];
          neighVertex[polygon.m_data[1]].m_data[numNeighbours.m_data[polygon.m_data[1]]] = polygon.m_data[0];
                
          numNeighbours.m_data[polygon.m_data[0]]++;
          numNeighbours.m_data[polygon.m_data[1]]++;
       }
       // each vertex now has its neighbours and numNeighbours
       
       Vector elementVector = new Vector();
       
          // for every vertex look at pairs of its neighbours with larger index:
          // if they are adjacent they form a triangle, if they share another
          // neighbour they form a quadrilateral
          
          for (int i=0; i<nov;i++) {
          	if(numNeighbours.m_data[i]<2) continue;

          	for(int j=0; j<numNeighbours.m_data[i]-1; j++) {
          		int neighInd0 = neighVertex[i].m_data[j];
          		
          		// Neighbours with a smaller index are skipped, so each face is found only from its
          		// smallest vertex i.
          		if(neighInd0 < i) continue;

          		PiVector nn0 = neighVertex[neighInd0];
          		
          		for(int k=j+1; k<numNeighbours.m_data[i]; k++) {
          			int neighInd1 = neighVertex[i].m_data[k];
          			         		
          			if(neighInd1 < i) continue;
          			
          			PiVector nn1 = neighVertex[neighInd1];
          			
          			for(int p=0; p<numNeighbours.m_data[neighInd0]; p++) {
          			   int nv = nn0.m_data[p];
          			   
          			   // nv must also be larger than i; for a square 0-1-2-3 with edges 01, 12,
          			   // 23, 30, vertex 0 with neighbours 1 and 3 finds nv 2 in both lists and
          			   // adds (0,1,2,3).
          			   if(nv < i || nv == i) continue;
          			   
          			   if(nv == neighInd1) {
          			   	 elementVector.addElement(new PiVector(i,neighInd0,neighInd1));
          			   } else if ((nn1.getIndexOf(nv) >= 0)) {
          			   	 elementVector.addElement(new PiVector(i,neighInd0,nv,neighInd1));
          			   }
          			}   
          		}   
          	}
          }
       
       int noe = elementVector.size();

       elementSet.setNumElements(noe);
       
       for(int i=0; i<noe; i++) {
       	   elementSet.setElement(i, (PiVector)elementVector.elementAt(i));
       	   
       	   // Triangles, and any element not of four vertices, get tag 1.
       	   if(elementSet.getElement(i).getSize() != 4)
       	   	  elementSet.getElement(i).setTag(1);
       } 
       
       // Called after all elements are set, since triangles and quadrilaterals are mixed.
       elementSet.assureDimOfElements();
   }
   
   private void cleanPolygonSet() {
      // Works on a clone so m_polygonSet keeps all edges; only the clone's polygons are replaced
      // at the end.
      m_polygonSetCleaned = (PgPolygonSet)m_polygonSet.clone();
      m_polygonSetCleaned.setName("Edges for cubeSet");
   	
      int nov = m_polygonSet.getNumVertices();
      int nop = m_polygonSet.getNumPolygons();
   	  
      // compute neighbours to all vertices
      PiVector numNeighbours = new PiVector(nov);
   	   
      for(int i=0; i<nop; i++) {
         PiVector polygon = m_polygonSet.getPolygon(i);
   	   	
         numNeighbours.m_data[polygon.m_data[0]]++;
         numNeighbours.m_data[polygon.m_data[1]]++;
      }
       
      PiVector[] neighVertex = new PiVector[nov];
          
      for(int i=0; i<nov; i++)
         neighVertex[i] = new PiVector(numNeighbours.m_data[i]);
 
      numNeighbours.setConstant(0);
    
      for(int i=0; i<nop; i++) {
         PiVector polygon = m_polygonSet.getPolygon(i);
            	   	
         neighVertex[polygon.m_data[0]].m_data[numNeighbours.m_data[polygon.m_data[0]]] = polygon.m_data[1];
         neighVertex[polygon.m_data[1]].m_data[numNeighbours.m_data[polygon.m_data[1]]] = polygon.m_data[0];
                
         numNeighbours.m_data[polygon.m_data[0]]++;
         numNeighbours.m_data[polygon.m_data[1]]++;
      }
      // each vertex now has its neighbours and numNeighbours
     
      for(int i=0; i<nov; i++) {
      	 // Each untagged vertex with neighbours is contracted into one neighbour; tagged vertices,
      	 // the coarse grid points, stay.
      	 if(m_polygonSet.hasTagVertex(i,1) || numNeighbours.m_data[i] == 0) continue;
      	 
      	 // choose a neighbour, preferring one with the tag 1
      	 int neighInd = -1;
      	 
      	 // The last tagged neighbour in the list wins; with none tagged, the first neighbour other
      	 // than i itself is taken. Self entries appear after earlier contractions.
      	 for(int j=0; j<numNeighbours.m_data[i]; j++) {
      	 	int v2 = neighVertex[i].m_data[j];
      	 	
      	 	if(v2 == i) continue;
   
      	 	if(neighInd == -1) neighInd = neighVertex[i].m_data[j];
      	 	else if(m_polygonSet.hasTagVertex(neighVertex[i].m_data[j], 1)) {
      	 		neighInd = neighVertex[i].m_data[j];
      	 	}
      	 }
      	 
      	 if(neighInd != -1) {
      	 	// collapse all edges
      	 	PiVector nn = neighVertex[neighInd];
      	 	
      	 	// Redirects every neighbour w of i to neighInd and appends w to neighInd's list if
      	 	// missing, so paths through i now pass through neighInd. Example: chain A-x-y-B with A
      	 	// and B tagged: x goes into A, giving A-y; then y goes into B, giving the edge A-B.
      	 	for(int j=0; j<numNeighbours.m_data[i]; j++) {
      	 		for(int k=0; k<numNeighbours.m_data[neighVertex[i].m_data[j]]; k++) {
      	 			if(neighVertex[neighVertex[i].m_data[j]].m_data[k] == i) {
      	 				neighVertex[neighVertex[i].m_data[j]].m_data[k] = neighInd;
      	 				
   	 		    		if(nn.getIndexOf(neighVertex[i].m_data[j]) < 0) {
   	 		    			// nn grows by one entry at a time and numNeighbours[neighInd] follows,
   	 		    			// so later loops see the added neighbour.
   	 		    			nn.setSize(numNeighbours.m_data[neighInd]+1);
   	 		    			nn.m_data[numNeighbours.m_data[neighInd]] = neighVertex[i].m_data[j];
      	 		    		numNeighbours.m_data[neighInd]++;
      	 				}
      	 	  	    }
      	   	    }
      	     }
      	 }
      } 
      
      Vector edgeVector = new Vector();
      
      for(int i=0; i<nov; i++) {
      	 // Only edges from a tagged vertex to a larger index are kept, and a repeat of an earlier
      	 // entry in the same list is dropped.
      	 if(!m_polygonSet.hasTagVertex(i,1)) continue;
      	 
      	 for(int j=0; j<numNeighbours.m_data[i]; j++) {
      	 	int neighInd = neighVertex[i].m_data[j];

      	 	if(neighInd == i || neighInd < i) continue;

      	 	// check if edge is already present
      	 	boolean doubleEdge = false;
      	 	
      	 	for(int k=0; k<j; k++)
      	 	   if(neighInd == neighVertex[i].m_data[k])
      	 	   	  doubleEdge = true;
      	 		
      	 	if(doubleEdge) continue;
      	 		  		 	
			edgeVector.addElement(new PiVector(i, neighInd));
      	 }  	 
      }   
   	  
      nop = edgeVector.size();      
      // The clone's polygons are replaced by the kept edges; its vertices stay as cloned.
      m_polygonSetCleaned.setNumPolygons(nop);
           
      for(int i=0; i<nop; i++)
         m_polygonSetCleaned.setPolygon(i,(PiVector)edgeVector.elementAt(i));
      
   }   
   
   // Transforms the grid texture coordinates of a point from the source tetrahedron
   // to the neighbouring tetrahedron, using the matching across the common face and
   // the texture offset at the common vertex.
   
   private PiVector computeTexFromNeighbour(PiVector sourceTex, int tetIndex, int sourceTetIndex, int commonVertex) {
   	    // Returns sourceTex, given in sub-grid units in the frame of sourceTetIndex, expressed in
   	    // the frame of tetIndex.
   	    PiVector tex = new PiVector(3);

   	    int subGrid = 2;
   	    
   	    // get index of tetIndex in neighbour array of sourceTetIndex
   	    
   	    int neighbourLocalInd = m_tetraSet.getNeighbour(sourceTetIndex).getIndexOf(tetIndex);

   	    // The matching is looked up by the local face of sourceTetIndex whose neighbour is
   	    // tetIndex.
   	    if(neighbourLocalInd == -1)
   	    	PsDebug.warning("Error in transforming texture to neighbour tetrahedron.");
   	    
   	    // get the corresponding matching
   	    
   	    PiVector rotation = m_matching[sourceTetIndex][neighbourLocalInd];

   	    // A missing matching entry means the identity.
   	    if(rotation == null)
   	    	rotation = new PiVector(0,1,2);
   	    
   	    // The common vertex, a corner of both tetrahedra, fixes the translation between the two
   	    // texture frames.
   	    int commonVertexLocInd0 = m_tetraSet.getTetra(sourceTetIndex).getIndexOf(commonVertex);
   	    int commonVertexLocInd1 = m_tetraSet.getTetra(tetIndex).getIndexOf(commonVertex);
   	    
   	    PiVector srcTex = m_coords[sourceTetIndex][commonVertexLocInd0]; // tex value of common vertex in source tetra
   	    
   	    // apply the matching to the texture of the common vertex
   	    
   	    PiVector rotatedTex = new PiVector(3);
   	    
   	    // Entry r = rotation[i] moves component i to axis r%3 and negates it when r/3 is 1; e.g.
   	    // rotation (4,0,2) maps (a,b,c) to (b,-a,c).
   	    for(int i=0; i<3; i++) {
   	    	rotatedTex.m_data[rotation.m_data[i]%3] = srcTex.m_data[i];
   	    		
   	        if(rotation.m_data[i]/3 == 1)
   	           rotatedTex.m_data[rotation.m_data[i]%3] *= -1;	
   	    }
   	    
   	    // offset between the neighbour texture and the transformed source texture, in sub grid units
   	    
   	    PiVector neighTex = m_coords[tetIndex][commonVertexLocInd1];
   	    // offset is the neighbour texture of the common vertex minus its rotated source texture,
   	    // turned into sub-grid units by /m_quantization*2; e.g. a difference of (288,0,0) with
   	    // m_quantization 144 becomes (4,0,0).
   	    PiVector offset = PiVector.subNew(neighTex, rotatedTex);
   	    
   	    for(int i=0; i<3; i++) {
   	       offset.m_data[i] /= m_quantization;
   	       offset.m_data[i] *= subGrid;
   	    }
   	    
   	    // apply the matching to the source texture and add the offset
 
   	    for(int i=0; i<3; i++) {
   	    	// The same rotation applied to sourceTex; negation keeps parity and the offset is
   	    	// even, so grid values stay grid values.
   	    	tex.m_data[rotation.m_data[i]%3] = sourceTex.m_data[i];
   	    		
   	        if(rotation.m_data[i]/3 == 1)
   	           tex.m_data[rotation.m_data[i]%3] *= -1;	

   	    }
   	    
   	    // With rotation (4,0,2), sourceTex (3,2,0) and offset (4,0,0) the result is (2,-3,0) +
   	    // (4,0,0) = (6,-3,0).
   	    tex.add(offset);
   	    
        return tex;
   } // computeTexFromNeighbour
}
