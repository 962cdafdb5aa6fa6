package dev.denoising.SmoothOp;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;
import jvx.numeric.PnSparseMatrix;

public class PjSmoothOp extends PjProject implements ActionListener {

  /**----------------------------------------------------------------------------
  * Class variables
  * ---------------------------------------------------------------------------*/
  protected PdVector m_vertexStarArea;
  protected PuDouble m_colorThreshold;
  protected PuDouble m_stepWidth;
  protected PuDouble m_color;
  protected PuInteger m_noItera;
  protected PdVector[]      m_vertCoeff;
  protected PdVector[]      m_vertReg;
  protected PdVector[]      m_vertMean;
  protected PdVector[]      m_areavertCoeff;
  protected PdMatrix m_edgeReg;
  protected PdMatrix m_edgeAreaOp;
  protected int m_nov;
  protected int m_noe;
  protected int m_noedge;
  protected PiVector[]      m_elements;
  protected PiVector[]         m_elemNeigh;
  double charCurv;
  PdVector m_maxareaCurv;
  PnSparseMatrix m_edgeAreaOpSparse;
  PnSparseMatrix m_edgeRegSparse;
  PnSparseMatrix m_vertWeightSparse;
  PdVector[] errAnisoGrad;
  protected boolean[] m_featureVert;
  PdMatrix m_vertWeight;

  public void color() {
  featuredEdge();
  edgeCurv();
	detectEdges();
    int noVert = ((PgPointSet) m_geom).getNumVertices();
    
    for (int i = 0; i < noVert; i++) {
      // Feature vertices are coloured red, all others green. m_featureVert needs an entry for
      // every vertex.
      if(m_featureVert[i]){
        Color col = new Color(255, 0, 0);
      ((PgElementSet) m_geom).setVertexColor(i, col);
      }
      else
      {
        Color col2 = new Color(0, 255, 0);
        ((PgElementSet) m_geom).setVertexColor(i, col2);
      }
      
    }
    ((PgElementSet) m_geom).showVertexColors(true);
    ((PgElementSet) m_geom).showElementColorFromVertices(true);
    ((PgElementSet) m_geom).showElementColors(true);
    m_geom.update(m_geom);
  }

  public void AMCF() {
    long stTime = new Date().getTime();
    // Every iteration moves the vertices by the step width times their coefficient.
    double sw = m_stepWidth.getValue();
	int numIt = m_noItera.getValue();
    for (int noit =0; noit < numIt; noit++)
    {
    
    // update vertex coefficient
    PdVector[] vert = ((PgPointSet) m_geom).getVertices();
    int noVert = ((PgPointSet) m_geom).getNumVertices();
    // Coefficients must be recomputed from the moved vertices before every step.
    coeffAMCF();
    for (int n = 0; n < noVert; n++) {
      // Move vertices along their coefficient, scaled by the step width
      vert[n].blendBase(vert[n], sw, m_vertCoeff[n]);
    }

    ((PgElementSet) m_geom).update((PgElementSet) m_geom);

    ((PgElementSet) m_geom).makeElementNormals();
    
    }
    // Elapsed time is reported in milliseconds.
    long endTime = new Date().getTime();
    System.out.println( new StringBuilder(" Total time taken during calculation in milliseconds : ")
	.append(endTime - stTime)
	.toString());
  }

  public void areacoeffAMCF() {
    
//Initiate the coefficient Vectors to zero for each iteration
    
    
m_areavertCoeff = PdVector.realloc(null, m_nov, 3);
if (m_areavertCoeff != null && m_areavertCoeff.length >= m_nov) {
    for (int i = 0; i < m_nov; i++)
m_areavertCoeff[i].setConstant(0);
} else {
m_areavertCoeff = PdVector.realloc(null, m_nov, 3);
}

  
double elemArea1 = 0;

// Dense matrix with one row per visited edge and one column per vertex. Storage grows with edges
// times vertices, which areacoeffAMCFSparse avoids by using sparse matrices.
m_edgeAreaOp = new PdMatrix(m_noedge,m_nov);  //Number of edges x number of vertices
m_edgeReg = new PdMatrix(m_noedge, m_nov);
m_maxareaCurv = new PdVector(m_nov);
int dim = m_geom.getDimOfVertices();
PdVector vectemp = new PdVector(dim);

m_vertWeight = new PdMatrix(m_nov, m_noedge);
m_vertWeight.transpose(m_edgeAreaOp);
    
    
//Find area of all elements
int counter = 0;    

for (int i = 0; i < m_noe; i++) {
  PiVector elem = m_elements[i];

  elemArea1 = ((PgElementSet) m_geom).getAreaOfElement(i);

  for (int j = 0; j < 3; j++) {
    
    // Each shared edge is seen from both of its elements, so it is handled only from the element
    // whose index is not larger than its neighbour's. A negative neighbour index never passes this
    // test, so such edges are skipped. Each edge that passes takes one row.
    if (m_elemNeigh[i].m_data[j] >= i)
    {
    	
    PiVector elemNei= m_elements[m_elemNeigh[i].m_data[j]];
    	
    double elemArea2 = ((PgElementSet) m_geom).getAreaOfElement(m_elemNeigh[i].m_data[j]);

    //Vector representation of the vertices of the triangle
    int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
    // The edge shared with the neighbour runs from b to c. a is the remaining vertex of this
    // element, and an is the neighbour's vertex opposite that edge.
    int a = elem.m_data[j];
    int b = elem.m_data[(j + 1) % 3];
    int c = elem.m_data[(j + 2) % 3];
    
    int an = elemNei.m_data[oppVert];

    PdVector edgep1p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(c));
    PdVector edgep4p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(a),((PgElementSet) m_geom).getVertex(c));
    PdVector edgep3p2 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(an));
    PdVector edgep1p4 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(a));
    PdVector edgep2p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(an),((PgElementSet) m_geom).getVertex(b));
    PdVector edgep3p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(b));

    
    double cSqrLength = edgep1p3.sqrLength();
    
    // The denominator is zero when the shared edge b-c has zero length or both areas are zero.
    double locp1 = (edgep4p3.dot(edgep3p1)*elemArea2+edgep1p3.dot(edgep3p2)*elemArea1)/((elemArea1+elemArea2)*cSqrLength);
    // The area weights locp2 and locp4 always sum to 1. For areas 1 and 3, locp2 = 0.25 and locp4
    // = 0.75.
    double locp2 = elemArea1/(elemArea1+elemArea2);
    double locp3 = (edgep3p1.dot(edgep1p4)*elemArea2+edgep1p3.dot(edgep2p1)*elemArea1)/((elemArea1+elemArea2)*cSqrLength);
    double locp4 = elemArea2/(elemArea1+elemArea2);

    m_edgeAreaOp.setEntry(counter, b, locp1);
    m_edgeAreaOp.setEntry(counter, an, locp2);
    m_edgeAreaOp.setEntry(counter, c, locp3);
    m_edgeAreaOp.setEntry(counter, a, locp4);
      // The row entries are -1, -1, +1, +1, which sum to 0, so the row vanishes whenever a + an
      // equals b + c. addEntry accumulates, unlike setEntry above.
      m_edgeReg.addEntry(counter,b, -1);
      m_edgeReg.addEntry(counter,c, -1);
      m_edgeReg.addEntry(counter, an, 1);
      m_edgeReg.addEntry(counter,a, 1);

      
    // Rows are numbered in visiting order, so m_noedge must be at least the number of edges that
    // pass the index test.
    counter++;
  
    }
  }
}

}

/**
 * Builds the same rows as areacoeffAMCF, in the same edge order, but into sparse matrices.
 */
public void areacoeffAMCFSparse() {
    
  //Initiate the coefficient Vectors to zero for each iteration
      
      
  m_areavertCoeff = PdVector.realloc(null, m_nov, 3);
  if (m_areavertCoeff != null && m_areavertCoeff.length >= m_nov) {
      for (int i = 0; i < m_nov; i++)
  m_areavertCoeff[i].setConstant(0);
  } else {
  m_areavertCoeff = PdVector.realloc(null, m_nov, 3);
  }
  
    
  double elemArea1 = 0;
  
  m_edgeAreaOpSparse = new PnSparseMatrix(m_noedge,m_nov);  //Number of edges x number of vertices
  m_edgeRegSparse = new PnSparseMatrix(m_noedge, m_nov);
  m_maxareaCurv = new PdVector(m_nov);
  int dim = m_geom.getDimOfVertices();
  PdVector vectemp = new PdVector(dim);
  
  m_vertWeightSparse = new PnSparseMatrix(m_nov, m_noedge);
  m_vertWeightSparse.transpose(m_edgeAreaOpSparse);
      
      
  //Find area of all elements
  int counter = 0;    
  
  for (int i = 0; i < m_noe; i++) {
    PiVector elem = m_elements[i];
  
    elemArea1 = ((PgElementSet) m_geom).getAreaOfElement(i);
  
    for (int j = 0; j < 3; j++) {
      
      if (m_elemNeigh[i].m_data[j] >= i)
      {
      	
      PiVector elemNei= m_elements[m_elemNeigh[i].m_data[j]];
      	
      double elemArea2 = ((PgElementSet) m_geom).getAreaOfElement(m_elemNeigh[i].m_data[j]);
  
      //Vector representation of the vertices of the triangle
      int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
      int a = elem.m_data[j];
      int b = elem.m_data[(j + 1) % 3];
      int c = elem.m_data[(j + 2) % 3];
      
      int an = elemNei.m_data[oppVert];
  
      PdVector edgep1p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(c));
      PdVector edgep4p3 = PdVector.subNew(((PgElementSet) m_geom).getVertex(a),((PgElementSet) m_geom).getVertex(c));
      PdVector edgep3p2 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(an));
      PdVector edgep1p4 = PdVector.subNew(((PgElementSet) m_geom).getVertex(b),((PgElementSet) m_geom).getVertex(a));
      PdVector edgep2p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(an),((PgElementSet) m_geom).getVertex(b));
      PdVector edgep3p1 = PdVector.subNew(((PgElementSet) m_geom).getVertex(c),((PgElementSet) m_geom).getVertex(b));
  
      
      double cSqrLength = edgep1p3.sqrLength();
      
      double locp1 = (edgep4p3.dot(edgep3p1)*elemArea2+edgep1p3.dot(edgep3p2)*elemArea1)/((elemArea1+elemArea2)*cSqrLength);
      double locp2 = elemArea1/(elemArea1+elemArea2);
      double locp3 = (edgep3p1.dot(edgep1p4)*elemArea2+edgep1p3.dot(edgep2p1)*elemArea1)/((elemArea1+elemArea2)*cSqrLength);
      double locp4 = elemArea2/(elemArea1+elemArea2);
  
      m_edgeAreaOpSparse.setEntry(counter, b, locp1);
      m_edgeAreaOpSparse.setEntry(counter, an, locp2);
      m_edgeAreaOpSparse.setEntry(counter, c, locp3);
      m_edgeAreaOpSparse.setEntry(counter, a, locp4);
        m_edgeRegSparse.addEntry(counter,b, -1);
        m_edgeRegSparse.addEntry(counter,c, -1);
        m_edgeRegSparse.addEntry(counter, an, 1);
        m_edgeRegSparse.addEntry(counter,a, 1);
  
        
      counter++;
    
      }
    }
  }
  
  }
	
  public void edgeReg() {

    // Triangulate first, because every loop below assumes three vertices per element (j < 3, % 3).
    PgElementSet.triangulate((PgElementSet) m_geom);

    ((PgElementSet) m_geom).makeElementNormals();
    double rad = gridSize();
    
    int noVert = ((PgPointSet) m_geom).getNumVertices();
    m_vertReg = PdVector.realloc(null, noVert, 3);
    
    for (int v = 0; v < noVert; v++)
    	
    	m_vertReg[v].setConstant(0.);
    
    // Reads from a copy, so reg does not depend on the geometry's own vertex array.
    PdVector[] vert = PdVector.copyNew(((PgElementSet) m_geom).getVertices());
    int noEle = ((PgElementSet) m_geom).getNumElements() ;
    PiVector[] element = ((PgElementSet) m_geom).getElements();
    PiVector[] neigh =  ((PgElementSet) m_geom).getNeighbours();
    double diam = ((PgElementSet) m_geom).getDiameter();

    PdVector reg = new PdVector(3);
for (int i = 0; i < noEle; i++) {
  
	PiVector elem = element[i];
 
  
  for (int j = 0; j < 3; j++) {
  
if (neigh[i].m_data[j] >= i) {
    
      PiVector elemNei = element[neigh[i].m_data[j]];
		      
      int oppVert = ((PgElementSet) m_geom).getOppVertexLocInd(i, j);
	
      int a = elem.m_data[j];
      int b = elem.m_data[(j+1) %3];
      int c = elem.m_data[(j+2) % 3];
      
      int an   = elemNei.m_data[oppVert];
      		
      
      for (int k = 0; k < 3; k++) {
      	// reg = a + an - b - c, the same four-point pattern as the rows of m_edgeReg. It is added
      	// to both endpoints of the shared edge.
      	reg.m_data[k] = -vert[b].m_data[k] - vert[c].m_data[k] + vert[an].m_data[k] + vert[a].m_data[k];
      }
      
      m_vertReg[b].add(reg);
      m_vertReg[c].add(reg);
  }
  }
  }
      // Scale the mesh back to the diameter recorded before the edge loop. A zero new diameter
      // gives an infinite factor.
      double newDiam = ((PgElementSet) m_geom).getDiameter();
      ((PgElementSet) m_geom).scale(diam/newDiam);
      
      ((PgElementSet) m_geom).makeElementNormals();
      
      ((PgElementSet) m_geom).update((PgElementSet) m_geom);
  }
	
	public void areaAMCF() {
	  long stTime = new Date().getTime();
	  
		areacoeffAMCF();
		
		int noVert = ((PgPointSet) m_geom).getNumVertices();
		PdVector[] vert = ((PgPointSet) m_geom).getVertices();
	  double sw = m_stepWidth.getValue();
		// Star areas are summed over all elements touching each vertex.
		vertexStarArea();
		 for (int n = 0; n < noVert; n++)
			  vert[n].blendBase(vert[n], sw, m_areavertCoeff[n]);
			  
			  ((PgElementSet) m_geom).update((PgElementSet) m_geom);
			   
			    ((PgElementSet) m_geom).makeElementNormals();
			    
			    long endTime = new Date().getTime();
		  System.out.println( new StringBuilder(" Total time taken during calculation : ")
	  	.append((endTime - stTime)/1000)
	  	.toString());
	}

  public void showDiffOp() {
    int nov = ((PgElementSet) m_geom).getNumVertices();
    double colorThreshold = m_colorThreshold.getValue();

    PdVector grad = new PdVector(nov);
    coeffAMCF();
    for (int i = 0; i < nov; i++) {
      grad.m_data[i] = m_vertCoeff[i].length();
    }

    // A zero threshold makes this factor infinite.
    grad.multScalar(1. / colorThreshold);

    // locVar is never negative, since it is a length. It maps 0 to green, 0.5 to yellow and 1 or
    // more to red, and the channels stay within 0..255. For locVar 0.75, red is 255 and green is
    // (int) 127.5 = 127.
    for (int j = 0; j < nov; j++) {
      int red2 = 0;
      int green2 = 0;
      double locVar = grad.m_data[j];
      if (locVar <= 0.5) {
        red2 = (int) (255 * (2 * locVar));
        green2 = 255;
      } else if (locVar > 1) {
        red2 = 255;
        green2 = 0;
      } else // should be a value between 0.5 and 1
      {
        red2 = 255;
        green2 = (int) (255 * (2 - 2 * locVar));
      } // locVar <=1

      Color col = new Color(red2, green2, 0);

      ((PgPointSet) m_geom).setVertexColor(j, col);
    }
    ((PgPointSet) m_geom).showVertexColors(true);

    m_geom.update(m_geom);
    System.out.println(" Color field  ");
  }
  
  public void showareaDiffOp() {
	    int nov = ((PgElementSet) m_geom).getNumVertices();
	    // This view scales by m_color, not m_colorThreshold.
	    double colorThreshold = m_color.getValue();

	    PdVector grad = new PdVector(nov);
	    areacoeffAMCF();
	    for (int i = 0; i < nov; i++) {
	      grad.m_data[i] = m_areavertCoeff[i].length();
	    }

	    grad.multScalar(1. / colorThreshold);

	    // Same colour ramp as showDiffOp, scaled by m_color rather than m_colorThreshold.
	    for (int j = 0; j < nov; j++) {
	      int red2 = 0;
	      int green2 = 0;
	      double locVar = grad.m_data[j];
	      if (locVar <= 0.5) {
	        red2 = (int) (255 * (2 * locVar));
	        green2 = 255;
	      } else if (locVar > 1) {
	        red2 = 255;
	        green2 = 0;
	      } else // should be a value between 0.5 and 1
	      {
	        red2 = 255;
	        green2 = (int) (255 * (2 - 2 * locVar));
	      } // locVar <=1

	      Color col = new Color(red2, green2, 0);

	      ((PgPointSet) m_geom).setVertexColor(j, col);
	    }
	    ((PgPointSet) m_geom).showVertexColors(true);

	    m_geom.update(m_geom);
	    System.out.println(" Color field  ");
	  }
	  
	  
public void errNormSmooth(){
	PgElementSet geom = (PgElementSet) m_geom;
	int nov = geom.getNumVertices();

	// Reuse the buffer if it is large enough and zero it, otherwise allocate one 3-vector per
	// vertex.
	if (errAnisoGrad != null && errAnisoGrad.length >= nov) {
	for (int i = 0; i < nov; i++)
	errAnisoGrad[i].setConstant(0);
	} else {
	errAnisoGrad = PdVector.realloc(null, nov, 3);
	}


	int noe = geom.getNumElements();
	PiVector[] element = geom.getElements();
	PiVector[] neigh = geom.getNeighbours();
	PdVector[] vert = geom.getVertices();
	int dim = geom.getDimOfVertices();
	PdVector he = new PdVector(dim);

	double[] cot = new double[3];
	double[] cotNei = new double[3];
	double sw = m_stepWidth.getValue();
	int it = m_noItera.getValue();
	
for (int m= 0; m < it; m++){

	for (int i = 0; i < noe; i++) {
		
	PiVector elem = element[i];
	
	// Cotangents come from the current positions, which are moved after every iteration.
	PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]], vert[elem.m_data[2]]);

	for (int j = 0; j < 3; j++) {

		if (neigh[i].m_data[j] >= i) {

			PiVector elemNei = element[neigh[i].m_data[j]];
			PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]], vert[elemNei.m_data[1]], vert[elemNei.m_data[2]]);
			int oppVert = geom.getOppVertexLocInd(i, j);
			int a = elem.m_data[j];
			int b = elem.m_data[(j + 1) % 3];
			int c = elem.m_data[(j + 2) % 3];
			int an = elemNei.m_data[oppVert];
			int bn = elemNei.m_data[(oppVert + 1) % 3];
			int cn = elemNei.m_data[(oppVert + 2) % 3];

			for (int k = 0; k < dim; k++) {
				// Half the sum of cotangent-weighted edge vectors, measured from the opposite
				// vertex of each of the two triangles that share the edge.
				he.m_data[k] = 0.5
						* (cot[(j + 1) % 3] * (vert[c].m_data[k] - vert[a].m_data[k])
								+ cot[(j + 2) % 3] * (vert[b].m_data[k] - vert[a].m_data[k])
								+ cotNei[(oppVert + 1) % 3] * (vert[cn].m_data[k] - vert[an].m_data[k])
								+ cotNei[(oppVert + 2) % 3] * (vert[bn].m_data[k] - vert[an].m_data[k]));
			}

			double ke = he.length();

			// Only edges whose vector is longer than charCurv are rescaled. With charCurv = 1 and
			// ke = 1.1, the factor is 0.5 * (1 - 1.4641)^2 ≈ 0.108. Shorter edges are used
			// unchanged.
			if (ke > charCurv) {
				he.multScalar(0.5 * Math.pow((1 - Math.pow((ke * ke) / (charCurv * charCurv), 2)), 2));
			}

			// The edge term is subtracted at both endpoints of the shared edge.
			errAnisoGrad[b].sub(he);
			errAnisoGrad[c].sub(he);

		}
	}

	}
	
		for (int n = 0; n < nov; n++) {

			vert[n].blendBase(vert[n], sw, errAnisoGrad[n]);
		}
		
		geom.update(geom);
		
		geom.makeElementNormals();
		
		// Vertex normals are refreshed here as well as element normals.
		geom.makeVertexNormals();
	}
}  

public void showedgecotan() {
	    int nov = ((PgElementSet) m_geom).getNumVertices();
	    double colorThreshold = m_color.getValue();

	    PdVector grad = new PdVector(nov);
	    edgeCotanOperator();

	    for (int i = 0; i < nov; i++) {
	      grad.m_data[i] = m_vertMean[i].length();
	    }

	    grad.multScalar(1. / colorThreshold);

	    // Same colour ramp, applied to the length of m_vertMean.
	    for (int j = 0; j < nov; j++) {
	      int red2 = 0;
	      int green2 = 0;
	      double locVar = grad.m_data[j];
	      if (locVar <= 0.5) {
	        red2 = (int) (255 * (2 * locVar));
	        green2 = 255;
	      } else if (locVar > 1) {
	        red2 = 255;
	        green2 = 0;
	      } else // should be a value between 0.5 and 1
	      {
	        red2 = 255;
	        green2 = (int) (255 * (2 - 2 * locVar));
	      } // locVar <=1

	      Color col = new Color(red2, green2, 0);

	      ((PgPointSet) m_geom).setVertexColor(j, col);
	    }
	    ((PgPointSet) m_geom).showVertexColors(true);
	    
	    
	    m_geom.update(m_geom);
	    System.out.println(" Color field  ");
	  }
	  
private void vertexStarArea() {
	int noVert = ((PgPointSet) m_geom).getNumVertices();
	int noEl = ((PgElementSet) m_geom).getNumElements();

	m_vertexStarArea = new PdVector(noVert);

	// Sum the areas of all elements adjacent to each vertex
	for (int i = 0; i < noEl; i++) {
		PiVector element = ((PgElementSet) m_geom).getElement(i);

		int size = element.getSize();
		double area = ((PgElementSet) m_geom).getAreaOfElement(i);

		for (int k = 0; k < size; k++) {

			// Every element adds its whole area to each of its vertices, whatever its vertex
			// count. A vertex in three elements of area 0.5 gets 1.5, and a vertex in no element
			// keeps 0.
			m_vertexStarArea.m_data[element.m_data[k]] = m_vertexStarArea.m_data[element.m_data[k]] + area;
		}
	}

  }
}
