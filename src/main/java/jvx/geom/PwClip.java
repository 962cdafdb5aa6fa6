package jvx.geom;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnRootFinder;
import jvx.project.PjWorkshop;

/**
* Workshop with convenient methods to clip a surface at a clipping function.
*/

public class PwClip	extends PjWorkshop {
	
	protected	PgElementSet	m_geom;
	protected	PuFunction	    m_function;
	protected	PuDouble	    m_level;

	protected	String		    m_defaultFunction = "u*u+v*v+w*w";
	protected	boolean			m_bPositive;

 /**
  * Default constructor.
  */
	public PwClip() {
	    super(PsConfig.getMessage(48006));
		m_function = new PuFunction(3, 1);
		m_function.setVariables( new String[] {"u", "v", "w"});
		m_function.setParent( this);
		m_function.setName(PsConfig.getMessage(45005));
		m_level = new PuDouble(PsConfig.getMessage(54059), this);
		// Only the exact class runs init here; a subclass must call init itself once its own
		// fields are ready.
		if( getClass() == PwClip.class) init();
	}

 /**
  * Initialize workshop.
  */
	public void init() {
		super.init();
		m_function.setExpression( m_defaultFunction);
		m_level.setDefBounds( 0, 10., 0.1, 1.);
		m_level.setDefValue( 1.);
		m_level.init();
		if( m_geom != null) computeBounds();
	}

 /**
  * Set the geometry to this workshop.
  */
    public void setGeometry(PgGeometry geom) {
        super.setGeometry( geom);
		m_geom = (PgElementSet) geom;
		// The saved copy is taken only on the first geometry; every clip starts again from it, so
		// cuts do not accumulate as the level moves.
		if( m_geomSave == null)
			m_geomSave = (PgGeometry) m_geom.clone();
		int dim = m_geom.getDimOfVertices();
		// The function takes one variable per vertex coordinate, in coordinate order.
		m_function.setNumVariables( dim);
		if( dim == 4) {
			m_function.setVariables( new String[] {"u0", "u1", "u2", "u3"});
    		setFunction( "u0*u0+u1*u1+u2*u2+u3*u3");
		} else if( dim == 3) {
			m_function.setVariables( new String[] {"u", "v", "w"});
		    setFunction( "u*u+v*v+w*w");
		}
		else if( dim==2) {
		    m_function.setVariables( new String[] {"u", "v"});
		    setFunction( "u*u+v*v");
		}
		else if( dim==1) {
		    m_function.setVariables( new String[] {"u"});
		    setFunction( "u");
		}
		else {
		    // Dimensions other than 1 to 4 keep the previous expression.
		    PsDebug.warning("void dimension of geometry, dim = "+dim);
		}
    }

 /**
  * Get function expression.
  */
  public String getFunction() {
  	if( m_function.getNumFunctions() == 0)
  		return null;
  	return m_function.getExpression();
  }
  
 /**
  * Set the function expression to compute clipping function.
  */
  public void setFunction( String function) {
  	m_defaultFunction = new String( function);
  	m_function.setExpression( m_defaultFunction);
  	computeBounds();
  }

 /**
  * Get level for clipping the surface.
  * @return double
  */
  public double getLevel() {
      return m_level.getValue();
  }  
    
 /**
  * Set level for clipping the surface.
  * @param level double
  */
  public void setLevel(double level) {
      m_level.setValue(level);
  }
  
  /**
   * Define, whether positive side of level should be visible or negative side.
   * @param showPositive boolean
   */
  public void setEnabledPositive( boolean showPositive) {
  	m_bPositive = showPositive;
  }
  
  /**
   * Check, whether positive side of level should be visible.
   * @return boolean
   */
  public boolean isEnabledPositive() {
  	return m_bPositive;
  }
  
 /**
  * Receive update events from the user interface and applet.
  */
  public boolean update(Object event) {
  	if( event == this) {
  		clipAtFunction();
  		return super.update( this);
  	}
  	if( event == m_level) {
  		clipAtFunction();
  		return super.update( this);
  	}
  	if( event == m_function) {
  		computeBounds();
  		clipAtFunction();
  		return super.update( null);
  	}
  	return super.update( event);
  }
  
  /**
   * Compute a meaningful slider range for level, depending on the current bounds of function.
   */
  private void computeBounds() {
  	// The relative slider position is kept across new bounds: value 1 in [0,10] gives 0.1, and new
  	// bounds [2,12] give 3.
  	double sliderPosition = ( m_level.getValue() - m_level.getMin())  / ( m_level.getMax() - m_level.getMin());
  	if( m_geom == null)
  		return;
  	int nov = ((PgPointSet) m_geomSave).getNumVertices();
  	if( nov < 1)
  		return;
  	double min = Double.MAX_VALUE;
  	double max = Double.NEGATIVE_INFINITY;
  	double	f;
  	PdVector [] vertex = ((PgPointSet) m_geomSave).getVertices();
  	for( int i=0; i<nov; i++) {
  		// Bounds come from the saved geometry, not from the clipped one.
  		f = m_function.eval( 0, vertex[i].m_data);
  		if( f < min) min = f;
  		if( f > max) max = f;
  	}
  	// A constant function would give an empty range, so it is widened by 1 on each side: all
  	// values 5 give [4,6] with steps 0.02 and 0.2.
  	if( max-min < 1.e-10) {
  		max += 1;
  		min -= 1;
  	}
  	m_level.setBounds( min, max, (max-min)/100., (max-min)/10.);
  	m_level.setValue( min + sliderPosition * (max - min));
  }
  
 /**
  * Clips into sub elements according to m_level.getValue() and m_function.
  * The variables of the mathematical function appear in the same order as the vertex coordinates.
  */
  public void clipAtFunction() {
  	clipAtFunction( m_level.getValue());
  }
  
 /**
  * Clips into sub elements according to the given level and m_function.
  * The variables of the mathematical function appear in the same order as the vertex coordinates.
  */
  public void clipAtFunction( double level) {
    PgElementSet geomSave = (PgElementSet) m_geomSave;
    int	i, j, k;
  	
	int	dim = geomSave.getDimOfVertices();
    PdVector    vertex[] 	    = geomSave.getVertices();
    PiVector element[] 	    = geomSave.getElements();
    PiVector neigh[] 	    = geomSave.getNeighbours();
    PdVector	eltex[][] 	    = geomSave.getElementTextures();

  	// make sure that m_geom and geomSave are separate geometries!
    if( m_geom == null)
      m_geom = new PgElementSet(dim);
  	
    // This overwrites the previous clip result with the saved geometry.
    m_geom.copy( geomSave);
  	
    int noe = geomSave.getNumElements();
    int nov = geomSave.getNumVertices();

    // define an edge index array.
    int edgeInd[][] = new int[noe][];

    // counts the number of edges.
    int ek = 0;	
    for (i=0; i<noe; i++) {
	int elemLen = element[i].getSize();
	if (edgeInd[i]==null) edgeInd[i] = new int[elemLen];
    }

    // give an edge index, here.
    for (i=0; i<noe; i++) {
	int elemLen = element[i].getSize();
	for (j=0; j<elemLen; j++) {
	    // Each edge is numbered once, by the element with the larger index or by its own element
	    // on the boundary (-1). The number is then written into the neighbour's slot, so both
	    // elements share it.
	    if (neigh[i].m_data[j]<=i) {
		edgeInd[i][j] = ek;
		ek++;
		if (neigh[i].m_data[j]!=-1) {
		    int neighElem = neigh[i].m_data[j];
		    int neighLocInd = geomSave.getOppVertexLocInd(i, j);
		    edgeInd[neighElem][neighLocInd] = edgeInd[i][j];
		}
	    }
	}
    }
  	
    int currEdge = -1;
    int ev = 0; // counts the number of new vertices.
    // Arrays indexed by edge, so a cut point on a shared edge is created once and reused by both
    // elements. This keeps the clipped mesh connected.
    int vertIndOnEdge[] = new int [ek];
    PdVector vertOnEdge[] = new PdVector [ek];
    Color colorOnEdge[] = null;
    if( m_geom.hasVertexColors())
    	colorOnEdge = new Color[ek];
    PdVector normalOnEdge[] = null;
    if( m_geom.hasVertexNormals())
    	normalOnEdge = new PdVector[ek];
    PdVector vertTexOnEdge[] = null;
    if( m_geom.hasVertexTextures())
    	vertTexOnEdge = new PdVector[ek];
    PdVector texElem[] = null;
    boolean bHasElementTex = m_geom.hasElementTextures();
    PdVector vectorOnEdge[][] = null;
    boolean	bHasElementVF	= false;
    boolean	bHasVertexVF 	= false;
    int numVF = m_geom.getNumVectorFields();
    if( numVF > 0) {
	    vectorOnEdge	= new PdVector[numVF][];
    	PgVectorField vf;
    	for( i=0; i<numVF; i++) {
    		vf = m_geom.getVectorField( i);
    		// Based on 1 means one vector per element; based on 0 means one vector per vertex,
    		// which must be blended at cut points.
    		if ( vf.getBasedOn() == 1)
    			bHasElementVF 	=	true;
    		else
    		if ( vf.getBasedOn() == 0) {
				bHasVertexVF 	= true;
				vectorOnEdge[i] = new PdVector[ek];
    		}
    	}
	}
    // Two weights along an edge, used to blend colors, normals, textures and vectors at the cut
    // point.
    PdBary bary = new PdBary(2);
    double res[] = new double[1];

    // tag the vertices on the clipped side of the level.
    PiVector goodElem = new PiVector();
    for (i=0; i<nov; i++) {
    	m_function.eval( res, m_geom.getVertex( i).m_data);
    	// Tag 2 marks vertices to drop. With positive enabled, values below the level are dropped;
    	// otherwise values above it are. A value equal to the level is always kept.
    	if (( res[0] < level && m_bPositive) || (res[0] > level && !m_bPositive))
    		m_geom.setTagVertex( i, 2);
    }
    for (i=0; i<noe; i++) {
	PiVector elem = element[i];
	int elemLen = elem.getSize();
	if (goodElem.getSize()<2*elemLen) goodElem.setSize(2*elemLen); // size is twice the elemLen because vertices in vertIndOnEdge can be twice.
	  
	if (bHasElementTex) {
		// size is twice the elemLen because vertices in vertIndOnEdge can be twice.
		texElem = PdVector.realloc( texElem, 2* elemLen, m_geom.getDimOfTextures());   	      
	}
	int indVertex = 0;
	int locIndLeft = 0;
	int locIndRight = 0;
	int indLeft = 0;
	int indRight = 0;
	  
	PdVector currentVertex = null;
	PdVector leftVertex = null;
	PdVector rightVertex = null;
	int ec = 0;
	  
	for (j=0; j<elemLen; j++) {
	    currEdge = edgeInd[i][j];
	    indVertex = elem.getEntry(j);
	    locIndLeft = (elemLen+j-1)%elemLen;
	    locIndRight = (j+1)%elemLen;
	    indLeft = elem.getEntry(locIndLeft);
	    indRight = elem.getEntry(locIndRight);
	    currentVertex = vertex[indVertex];
	    // A kept vertex is passed through unchanged with its element texture.
	    if (! m_geom.hasTagVertex(indVertex, 2)) {
		if (bHasElementTex) {
		    texElem[ec].copyArray(eltex[i][j]);
		}
		goodElem.setEntry(ec, indVertex);
		ec++;
		continue;
	    }
	    m_geom.getVertex( indVertex).setTag( 2);
	      
	    // Neighbour coordinates come from the saved geometry, which holds the unclipped positions.
	    leftVertex = geomSave.getVertex(indLeft);
	    rightVertex = geomSave.getVertex(indRight);
	    if (! m_geom.hasTagVertex(indLeft, 2)) {
			// Edge k of an element joins its local vertices k+1 and k+2, so the edge between j-1
			// and j has index j-2.
			currEdge = edgeInd[i][(elemLen+j-2)%elemLen];
			if (vertOnEdge[currEdge] == null) {
				vertOnEdge[currEdge] = new PdVector(dim);
			    // compute the indices and positions.
			    vertIndOnEdge[currEdge] = nov+ev;
			    ev++;
			    // The cut point is where the function reaches the level between the kept left
			    // vertex and the dropped current vertex.
			    vertOnEdge[currEdge].set( PnRootFinder.findValue( m_function, leftVertex.m_data, currentVertex.m_data, level));
				PdBary.getBary( bary, vertOnEdge[currEdge], currentVertex, leftVertex);
			    // colors
			    if( colorOnEdge != null)
			    	colorOnEdge[currEdge] = PdColor.blend( bary.m_data[0], m_geom.getVertexColor( indVertex),bary.m_data[1],m_geom.getVertexColor( indLeft));
			    // normals
			    if( normalOnEdge != null)
			    	normalOnEdge[currEdge] = PdVector.blendNew( bary.m_data[0], m_geom.getVertexNormal( indVertex), bary.m_data[1], m_geom.getVertexNormal( indLeft));
			    // texture of vertex
			    if( vertTexOnEdge != null)
			    	vertTexOnEdge[currEdge] = PdVector.blendNew( bary.m_data[0], m_geom.getVertexTexture( indVertex), bary.m_data[1], m_geom.getVertexTexture( indLeft));
			    // vector fields associated with vertices.
			    if( bHasVertexVF) {
    			    PgVectorField vf;
			    	for( k=0; k<numVF; k++) {
			    		vf = m_geom.getVectorField( k);
			    		if ( vf.getBasedOn() == 0) {
			    			vectorOnEdge[k][currEdge] = PdVector.blendNew( bary.m_data[0], vf.getVector( indVertex), bary.m_data[1], vf.getVector( indLeft));
			    		}
			    	}
			    }
			}
			if (bHasElementTex) {
			    // Element textures belong to each element, so they are blended here even when the
			    // cut vertex already exists.
			    PdBary.getBary( bary, vertOnEdge[currEdge], currentVertex, leftVertex);
			    texElem[ec] = PdVector.blendNew( bary.m_data[0], eltex[i][j], bary.m_data[1], eltex[i][locIndLeft]);
			}
			goodElem.setEntry(ec, vertIndOnEdge[currEdge]);
			ec++;
	    }
	    if (! m_geom.hasTagVertex(indRight, 2)) {
			// The edge between j and j+1 has index j-1.
			currEdge = edgeInd[i][(elemLen+j-1)%elemLen];
			if (vertOnEdge[currEdge] == null) {
				vertOnEdge[currEdge] = new PdVector(dim);
			    // compute the indices and positions.
			    vertIndOnEdge[currEdge] = nov+ev;
			    ev++;
			    vertOnEdge[currEdge].set( PnRootFinder.findValue( m_function, rightVertex.m_data, currentVertex.m_data, level));
				PdBary.getBary( bary, vertOnEdge[currEdge], currentVertex, rightVertex);
			    // colors
			    if( colorOnEdge != null)
			    	colorOnEdge[currEdge] = PdColor.blend( bary.m_data[0], m_geom.getVertexColor( indVertex),bary.m_data[1],m_geom.getVertexColor( indRight));
			    // normals
			    if( normalOnEdge != null)
			    	normalOnEdge[currEdge] = PdVector.blendNew( bary.m_data[0], m_geom.getVertexNormal( indVertex), bary.m_data[1], m_geom.getVertexNormal( indRight));
			    // texture of vertex
			    if( vertTexOnEdge != null)
			    	vertTexOnEdge[currEdge] = PdVector.blendNew( bary.m_data[0], m_geom.getVertexTexture( indVertex), bary.m_data[1], m_geom.getVertexTexture( indRight));
			    // vector fields associated with vertices.
			    if( bHasVertexVF) {
    			    PgVectorField vf;
			    	for( k=0; k<numVF; k++) {
			    		vf = m_geom.getVectorField( k);
			    		if ( vf.getBasedOn() == 0) {
			    			vectorOnEdge[k][currEdge] = PdVector.blendNew( bary.m_data[0], vf.getVector( indVertex), bary.m_data[1], vf.getVector( indRight));
			    		}
			    	}
			    }
			}
			if (bHasElementTex) {
			    PdBary.getBary(bary, vertOnEdge[currEdge], currentVertex, rightVertex);
			    texElem[ec] = PdVector.blendNew(bary.m_data[0], eltex[i][j], bary.m_data[1], eltex[i][locIndRight]);
			}
			goodElem.setEntry(ec, vertIndOnEdge[currEdge]);
			ec++;
	    }
	  }
	  
	  // reorganize elements and textures
	  if( ec >= 3) {
		PiVector el = m_geom.getElement(i);
		if( el.getSize() != ec) {
			m_geom.setDimOfElement( i, ec);			
	    }
	    for( j=0; j<ec; j++) {
	    	el.setEntry( j, goodElem.getEntry( j));
	    }
		if (bHasElementTex) {
			PdVector geomTex[][] = m_geom.getElementTextures();
		    for( j=0; j<ec; j++) {
		    	geomTex[i][j].copyArray( texElem[j]);
		    }
		}
	  }
	  else
		  m_geom.getElement(i).setTag( 2);
      }
      // add vertices to the vertex array.
      m_geom.setNumVertices( nov+ev);
      for (i=0; i<ek; i++) 
	  if (vertOnEdge[i]!=null) {
	      int vertInd = vertIndOnEdge[i];
	      // set the coordinate
	      m_geom.setVertex(vertInd, vertOnEdge[i]);
	      // set color
	      if (colorOnEdge != null) 
		  m_geom.setVertexColor(vertInd, colorOnEdge[i]);
	      // set normal
	      if (normalOnEdge != null) 
		  m_geom.setVertexNormal(vertInd, normalOnEdge[i]);
	      // set texture
	      if (vertTexOnEdge != null) 
		  m_geom.setVertexTexture(vertInd, vertTexOnEdge[i]);
	  }
      // set vector fields
      if ((bHasElementVF)||(bHasVertexVF)) {
      	PgVectorField vf;
    	for( i=0; i<numVF; i++) {
    		vf = m_geom.getVectorField( i);
    		if ( vf.getBasedOn() == 1) {
    			// Element-based fields are still sized to all elements here, since tagged elements
    			// are removed only below.
    			vf.setNumVectors( m_geom.getNumElements());
    		}
    		else {
    			vf.setNumVectors( m_geom.getNumVertices());
    		}
    	}
	for (i=0; i<ek; i++) {
	    if (vertOnEdge[i]!=null) {
		int vertInd = vertIndOnEdge[i];
		for( j=0; j<numVF; j++) {
    		vf = m_geom.getVectorField( j);
    		if ( vf.getBasedOn() == 0) {
    			vf.setVector( vertInd, vectorOnEdge[j][i]);
    		}
		}
	    }
	}
      }

      // eliminating elements with tags.
    m_geom.removeMarkedElements();
    // eliminating vertices not in any element.
    m_geom.removeUnusedVertices();
    m_geom.makeNeighbour();
  } // ClipAtFunction.
  
}
