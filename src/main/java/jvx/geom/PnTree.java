/*
 * Gives each element (a list of vertex indices) of one or more point sets a code naming the
 * smallest cell, in a repeated halving of their shared bounding box, that still holds all of its
 * vertices, so elements can be tested for nested cells. The constructor fixes the dimension and
 * box from the point sets. The set, add and remove methods then keep one code per element in
 * per-set lists. Each code is computed by computePosition from either the point set's vertices or
 * a list given to setVertices. The compare methods look codes up by their current list index.
 */
package jvx.geom;

import java.util.BitSet;
import java.util.Vector;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Assigns each element of one or more point sets a position code in a binary
 * subdivision of the common bounding box of all point sets.
 */

public class PnTree {

	protected PgPointSet[]	  		m_pointSet;

  /**
   * Per point set, a Vector of boolean[m_dim][] codes; index k holds the code of the k-th element
   * given, and removals shift later indices down.
   */
  protected Vector[]		  		m_position;		 
  protected PdVector		  		m_bndBoxMin;
  protected PdVector		  		m_bndBoxMax;
  protected int			  				m_dim;

  /**
   * True where setVertices supplied m_vertex for that set; when false, computePosition uses the
   * point set's own vertices.
   */
  protected boolean[]					m_bUseVector;
	protected Vector[]					m_vertex;						

// CONSTRUCTORS:

  public PnTree(PgPointSet pointSet) {
		this(new PgPointSet[]{pointSet});
  }

  public PnTree(PgPointSet pointSet0, PgPointSet pointSet1) {
		this(new PgPointSet[]{pointSet0, pointSet1});
  }

  public PnTree(PgPointSet[] pointSets) {
		m_pointSet		= pointSets;		
		computeBndBox();
		int ss = pointSets.length;
    m_position 		= new Vector[ss];
		m_bUseVector	= new boolean[ss];
		m_vertex			= new Vector[ss];
		// m_vertex entries stay null until setVertices is called for that set.
		for(int i=0; i<ss; i++) {
			m_position[i] = new Vector();
			m_bUseVector[i] = false;
		}
  }

// COMPUTE:

	/**
	 * compute bounding box 
	 */
	private void computeBndBox() {
		int np = m_pointSet.length;
		PdVector[] boxMin = new PdVector[np];
		PdVector[] boxMax = new PdVector[np];
		PdVector[] bndbox;
		// 1. Check dimensions:
  	m_dim = 0;
  	for(int i=0; i<np; ++i) {
  		// The common dimension is the largest vertex dimension of any set.
  		if(m_pointSet[i].getDimOfVertices()>m_dim) 
  			m_dim = m_pointSet[i].getDimOfVertices();
  	}
   // 2. Check bounding box:
  	for(int i=0; i<np; ++i) {
  		bndbox = m_pointSet[i].getAmbientBounds();
      if(bndbox == null)
        continue;
      // Pads each set's bounds to m_dim so all boxes combine component-wise; coord pads vertices
      // with zeros the same way.
      bndbox[0].setSize(m_dim);
      bndbox[1].setSize(m_dim);
      boxMin[i] = bndbox[0];
      boxMax[i] = bndbox[1];
    }
  	m_bndBoxMin = new PdVector(m_dim);
  	m_bndBoxMax = new PdVector(m_dim);
    PdVector.min(m_bndBoxMin, boxMin, np);
    PdVector.max(m_bndBoxMax, boxMax, np);
	} 
	
  /**
   * Only affects codes computed afterwards; entries already in m_position are not recomputed.
   * Passing null switches back to the point set's vertices.
   */
  public void setVertices(int pointSetIndex, Vector vertices) {
  	if(vertices != null) {
    	m_vertex[pointSetIndex] = vertices;
    	m_bUseVector[pointSetIndex] = true;
  	} else m_bUseVector[pointSetIndex] = false;
  }
  
  /**
   * Clears the first set's codes and recomputes them for the first numElements entries of
   * elements.
   */
  public void setElements(PiVector[] elements, int numElements) {
    int i;
		m_position[0].removeAllElements();
    for (i=0; i<numElements; i++) 
    	m_position[0].addElement(computePosition(0, elements[i]));
  }

  public void setElements(int pointSetIndex, PiVector[] elements, int numElements) {
    int i;
		m_position[pointSetIndex].removeAllElements();
    for (i=0; i<numElements; i++) 
    	m_position[pointSetIndex].addElement(computePosition(pointSetIndex, elements[i]));
  }



  /**
   * If elementIndex is past the end, the code is appended at the end rather than stored at
   * elementIndex.
   */
  public void setElement(int elementIndex, PiVector element) {
		if(m_position[0].size() > elementIndex) 
    	m_position[0].setElementAt(computePosition(0, element), elementIndex);
		else 	
    	m_position[0].addElement(computePosition(0, element));
  }

  public void setElement(int pointSetIndex, int elementIndex, PiVector element) {
		if(m_position[pointSetIndex].size() > elementIndex) 
    	m_position[pointSetIndex].setElementAt(computePosition(pointSetIndex,element), 
    		elementIndex);
		else 	
    	m_position[pointSetIndex].addElement(computePosition(pointSetIndex, element));
  }

  public void addElement(PiVector element) {
    m_position[0].addElement(computePosition(0, element)); 
  }

  public void addElement(int pointSetIndex, PiVector element) {
    m_position[pointSetIndex].addElement(computePosition(pointSetIndex, element)); 
  }

  public void removeElement(int elementIndex) {
    m_position[0].removeElementAt(elementIndex);
	} 

  public void removeElement(int pointSetIndex, int elementIndex) {
    m_position[pointSetIndex].removeElementAt(elementIndex);
	}
	
	/**
	 * Halves the bounding box around the first vertex of the element as long as
	 * all its vertices stay inside; the chosen halves per dimension form the code.
	 */
	private boolean[][] computePosition(int pointSetIndex, PiVector element) {
  	PgPointSet points = m_pointSet[pointSetIndex];
  	int nv = element.getSize();
  	PdVector[] vertices = new PdVector[nv];
  	if(m_bUseVector[pointSetIndex]) {
  		// element indices refer to the vertices set by setVertices
  		for(int i=0; i<nv; i++) {
  			vertices[i] = (PdVector)m_vertex[pointSetIndex].elementAt(element.m_data[i]);
  		}
  	} else {
  		for(int i=0; i<nv; i++) {
  			vertices[i] = points.getVertex(element.m_data[i]);
  		}  		
  	}
  	
  	BitSet[] b = new BitSet[m_dim];
  	PdVector boxMin,boxMax,center;
  	for (int i=0; i<m_dim; i++) 
  		b[i] = new BitSet();
		// Elements with one vertex get only the marker column, which compare treats as matching
		// any code.
		if(nv == 1) {
  		boolean[][] position = new boolean[m_dim][1];
  		for (int i=0; i<m_dim; i++) 
				position[i][0]=true;
  		return position;
  	}
  		
		double d=0.0;
		for (int i=1; i<nv; i++) {
	    double d2 = PdVector.sqrDist(vertices[0], vertices[i]);
			if(d2 > d) d=d2;
		}

		// This also covers elements whose vertices all coincide, and elements with no vertices,
		// since d then stays 0.
		if(d == 0.0) {
  		boolean[][] position = new boolean[m_dim][1];
  		for (int i=0; i<m_dim; i++) 
				position[i][0]=true;
  		return position;
  	}

  	boxMin = PdVector.copyNew(m_bndBoxMin);
  	boxMax = PdVector.copyNew(m_bndBoxMax);
  	boolean allInside = true;
		boolean[] up = new boolean[m_dim];
		
		int nn=0;
  	// Each pass halves the box in every dimension toward vertex 0, and a point exactly on the
  	// centre takes the lower half. The level is recorded only if all other vertices stay inside,
  	// so the loop ends at the first halving that cuts the element. In 1D with box [0,8] and
  	// vertices 1 and 3: centre 4 gives [0,4] with 3 inside, so bit false is recorded; centre 2
  	// gives [0,2] with 3 outside, so the loop stops with nn=1.
  	while(allInside) {
    	center = PdVector.blendNew(0.5, boxMin, 0.5, boxMax);
  		for (int i=0; i<m_dim; i++) {
  			if(coord(vertices[0], i)>center.m_data[i]) {
  				up[i]=true;
  				boxMin.m_data[i]=center.m_data[i];
  			} else {
  				up[i]=false;
  				boxMax.m_data[i]=center.m_data[i];
  			}
  		}
  		for (int i=1; i<nv; i++) {
  			for (int j=0; j<m_dim; j++) 
					if(coord(vertices[i], j)>boxMax.m_data[j] || coord(vertices[i], j)<boxMin.m_data[j])
						allInside = false;
  		}

  		if(allInside){
    		for (int i=0; i<m_dim; i++) {
	    		if(up[i])
					 	b[i].set(nn);
	  			else 
	  		 		b[i].clear(nn);
	  		}
	   		nn++;
  		}
  	}
		// Column 0 is always true and columns 1..nn hold the recorded halves, so the example
		// yields {{true,false}}.
		boolean[][] position = new boolean[m_dim][nn+1];
		for (int i=0; i<m_dim; i++) position[i][0]=true;
  	for (int i=0; i<nn; i++) {
    	for (int j=0; j<m_dim; j++) {
    		position[j][i+1] = b[j].get(i);
    	}
  	}    	
  	return position;
	}

	/**
	 * Coordinate of a vertex, zero beyond its own dimension as in the padded bounding box.
	 */
	private static double coord(PdVector v, int i) {
		return i < v.getSize() ? v.m_data[i] : 0.;
	}

  /**
   * Compares over the shorter code only, so true means one element's cell lies inside or equals
   * the other's. Both indices are positions in the first set's list.
   */
  public boolean compare(int elementIndex0, int elementIndex1) {
  	boolean[][] b0 = (boolean[][])m_position[0].elementAt(elementIndex0);
  	boolean[][] b1 = (boolean[][])m_position[0].elementAt(elementIndex1);
   	int s0 = b0[0].length;	
   	int s1 = b1[0].length;	
   	int ss = s0;
   	if(s1<ss)
   		ss = s1;
  	for(int nn=0; nn<ss; nn++) {    		
	  	for(int i=0; i<m_dim; ++i) {
  			if(b0[i][nn] != b1[i][nn]) 
  				return false;
  		}
    }
    return true;
  }

  /**
   * Same prefix test across any two sets, which share one bounding box and dimension, so their
   * codes line up level by level.
   */
  public boolean compare(int pointSetIndex0, int elementIndex0, int pointSetIndex1, int elementIndex1) {
  	boolean[][] b0 = (boolean[][])m_position[pointSetIndex0].elementAt(elementIndex0);
  	boolean[][] b1 = (boolean[][])m_position[pointSetIndex1].elementAt(elementIndex1);
   	int s0 = b0[0].length;	
   	int s1 = b1[0].length;	
   	int ss = s0;
   	if(s1<ss)
   		ss = s1;
  	for(int nn=0; nn<ss; nn++) {    		
	  	for(int i=0; i<m_dim; ++i) {
  			if(b0[i][nn] != b1[i][nn]) 
  				return false;
  		}
    }
    return true;
  }
}
