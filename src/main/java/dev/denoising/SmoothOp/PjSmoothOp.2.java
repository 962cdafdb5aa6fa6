package dev.denoising.SmoothOp;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class PjSmoothOp extends PjProject implements ActionListener {
  protected PuDouble      m_stepWidth;
  protected PuInteger     m_noItera;
  protected PdVector[] m_vertCoeff;
  protected int m_nov;
  protected int m_noe;
  protected PdVector[] m_vertices;
  protected PiVector[] m_elements;
  protected PiVector[] m_elemNeigh;
  protected PdVector[] anisoAreaGrad;
  protected PdVector[] volGrad;
  protected boolean[] onEdge;
  protected PdVector m_mean;	   // vectors for the mean curvature
  protected PdVector[] aVolGrad;
  protected PdVector m_curvMag;
  double charCurv;
  PdVector m_centroid;
  PdVector m_avgDistFacet;
  protected void anisoAreaGrad() {
    int nov = ((PgPointSet)m_geom).getNumVertices();
    // The arrays are reused when large enough, so they are cleared instead, because the loop below
    // only subtracts into them.
    if(anisoAreaGrad==null || anisoAreaGrad.length<nov) {
      anisoAreaGrad = PdVector.realloc(null, nov, 3);
    }
    else
      for (int i=0; i<nov;i++)
	anisoAreaGrad[i].setConstant(0.);
    
    int noe=((PgElementSet)m_geom).getNumElements();
    PiVector element[] = ((PgElementSet)m_geom).getElements();
    PiVector nei[] = ((PgElementSet)m_geom).getNeighbours();
    PdVector vert[] = ((PgPointSet)m_geom).getVertices();
    int dim=m_geom.getDimOfVertices();
    PdVector he=new PdVector(dim);
    double cot[]= new double[3];
    double cotNei[]= new double[3];
    for(int i=0;i<noe; i++) {
      PiVector elem=element[i];
      // for curvature
      PuVectorGeom.ctg(cot, vert[elem.m_data[0]], vert[elem.m_data[1]],
		     vert[elem.m_data[2]]);
      for (int j = 0; j < 3; j++) {
	// A shared edge is handled once, by the element whose index is not above its neighbour's;
	// negative neighbour indices fail this test, so boundary edges are skipped.
	if(nei[i].m_data[j]>=i) {
	  PiVector elemNei=element[nei[i].m_data[j]];
	  PuVectorGeom.ctg(cotNei, vert[elemNei.m_data[0]],
			   vert[elemNei.m_data[1]],
			   vert[elemNei.m_data[2]]);
	  int oppVert=((PgElementSet)m_geom).getOppVertexLocInd(i, j);

	  // Edge j lies opposite corner a and runs from b to c; an, bn, cn are the same roles in the
	  // neighbour, found through the local index of its opposite vertex.
	  int a=elem.m_data[j],b=elem.m_data[(j + 1) % 3],c=elem.m_data[(j + 2) % 3];
	  int an=elemNei.m_data[oppVert],bn=elemNei.m_data[(oppVert + 1) % 3],
	    cn=elemNei.m_data[(oppVert + 2) % 3];
	  for(int k=0;k<dim;k++) {
	    he.m_data[k] = 0.5 * (cot[(j + 1) % 3] * (vert[c].m_data[k] -
				vert[a].m_data[k]) + cot[(j + 2) % 3] *
		(vert[b].m_data[k] - vert[a].m_data[k]) +
				  cotNei[(oppVert + 1) % 3] * (vert[cn].m_data[k] -
			      vert[an].m_data[k]) + cotNei[(oppVert + 2) % 3] *
		 (vert[bn].m_data[k] - vert[an].m_data[k]));
	  }

	  // Normalize with length
	  double ke = he.length();
	  double len=PdVector.subNew(vert[b],vert[c]).length();
	  if(len>1.e-10)
	    ke/=len;
	  // Edges bending more than charCurv add nothing, so creases are not flattened by this term.
	  if(ke>charCurv) {
	  }
	  else{
	    // Both endpoints of the edge take the same edge vector with negated sign, so the field
	    // accumulates and must start from zero.
	    anisoAreaGrad[b].sub(he);
	    anisoAreaGrad[c].sub(he);
	  }
	}
      }	
    }
  }
  protected void volGradient() {
    if (m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }
    // Scalar volume => vector volume gradient
    int nov=((PgPointSet)m_geom).getNumVertices();
    if(volGrad==null || volGrad.length<nov) {
      volGrad = PdVector.realloc(null, nov, 3);
    }
    
    PdVector vert[] = ((PgPointSet)m_geom).getVertices();
    int noe=((PgElementSet)m_geom).getNumElements();
    PiVector elem[]=((PgElementSet)m_geom).getElements();
    ((PgElementSet)m_geom).makeElementNormals();
    PdVector elementNormal[] = ((PgElementSet)m_geom).getElementNormals();
    PdVector vhelp=new PdVector(3);
    for (int i=0;i<nov;i++)
      volGrad[i].setConstant(0.);
    for(int i=0;i<noe; i++) {
      // Determine area. Consider only triangles.
      double area=PdVector.area(vert[elem[i].m_data[0]],vert[elem[i].m_data[1]],vert[elem[i].m_data[2]]);
      vhelp.copyArray(elementNormal[i]);
      vhelp.multScalar(area);
      for (int j=0;j<3;j++) {
	volGrad[elem[i].m_data[j]].add(vhelp);
      }
    }
  }
  protected void detectEdges() {
    int nov = ((PgPointSet)m_geom).getNumVertices();
    if(onEdge==null || onEdge.length<nov) {
      onEdge=new boolean[nov];
    }
    for (int i=0; i<nov;i++) 
      onEdge[i]=false;
    
    
    int noe=((PgElementSet)m_geom).getNumElements();
    PiVector elem[]=((PgElementSet)m_geom).getElements();
    PdVector vert[] = ((PgPointSet)m_geom).getVertices();
    PiVector nei[] = ((PgElementSet)m_geom).getNeighbours();
    PdVector j1e=new PdVector(3),j2e=new PdVector(3),e=new PdVector(3),vhelp=new PdVector(3); 
    ((PgElementSet)m_geom).makeElementNormals();
    PdVector elementNormal[] = ((PgElementSet)m_geom).getElementNormals();
    for(int i=0;i<noe; i++) {
      for (int j=0;j<3;j++) {
	if(nei[i].m_data[j]>=i) {
	  e.sub(vert[elem[i].m_data[(j + 2) % 3]], vert[elem[i].m_data[(j + 1) %
			                          3]]);
	  // Compute normal vector
	  j1e.cross(elementNormal[i], e);
	  // The neighbour runs the shared edge the other way, so e is flipped before the second
	  // co-normal; on a flat pair the two co-normals cancel and ke is near zero.
	  e.multScalar( -1.0);
	  j2e.cross(elementNormal[nei[i].m_data[j]], e);
	  // Local curvature
	  vhelp.add(j1e, j2e);
	  double ke = vhelp.length();
	  if(ke>charCurv) {
	    onEdge[elem[i].m_data[(j + 1) % 3]]=true;
	    onEdge[elem[i].m_data[(j + 2) % 3]]=true;
	  }
	}
      }
    }
  }
  /**
   * Anisotropic volume gradient
   */
  private void aVolGrad() {
    if (m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }
    // Scalar volume => vector volume gradient
    int nov=((PgPointSet)m_geom).getNumVertices();
    if(aVolGrad==null || aVolGrad.length<nov) {
      aVolGrad = PdVector.realloc(null, nov, 3);
    }
    PdVector vert[] = ((PgPointSet)m_geom).getVertices();
    int noe=((PgElementSet)m_geom).getNumElements();
    PiVector elem[]=((PgElementSet)m_geom).getElements();
    PdVector vhelp=new PdVector(3);
    // These three fill anisoAreaGrad, volGrad and onEdge, which everything below reads, so they
    // must run first and in this order of use.
    anisoAreaGrad();
    volGradient();
    detectEdges();
    for (int i=0;i<nov;i++)
      aVolGrad[i].setConstant(0.);
    double angle[]=new double[3];
    for(int i=0;i<noe; i++) {
      PdVector.angle(angle, vert[elem[i].m_data[0]],vert[elem[i].m_data[1]],vert[elem[i].m_data[2]]);
      for (int j=0;j<3;j++) {
	// At a feature vertex, the angle at corner j weights the aniso gradients of the other two
	// corners.
	if(onEdge[elem[i].m_data[j]]) {
	  vhelp.copyArray(anisoAreaGrad[elem[i].m_data[(j + 1) % 3]]);
	  vhelp.multScalar(angle[j]);
	  aVolGrad[elem[i].m_data[j]].add(vhelp);
	  vhelp.copyArray(anisoAreaGrad[elem[i].m_data[(j + 2) % 3]]);
	  vhelp.multScalar(angle[j]);
	  aVolGrad[elem[i].m_data[j]].add(vhelp);
	}
      }
    }
    double weight=1.0;
    for (int i=0;i<nov;i++) {
      if(onEdge[i]) {
	aVolGrad[i].normalize();
	vhelp.copyArray(anisoAreaGrad[i]);
	vhelp.setLength(weight);
	aVolGrad[i].add(vhelp);
	aVolGrad[i].normalize();
	// Keeps the blended direction in the same half-space as the plain volume gradient.
	if(PdVector.dot(volGrad[i],aVolGrad[i])<0)
	  aVolGrad[i].multScalar( -1.0);
      }
      else{
	// Vertices off feature edges use the plain volume gradient unchanged.
	aVolGrad[i].copyArray(volGrad[i]);
      }
    }
    // Make normals in unit length
    ((PgElementSet)m_geom).makeElementNormals();
    PdVector elementNormal[] = ((PgElementSet)m_geom).getElementNormals();
    double len[]=new double[nov];
    // For a feature vertex, len sums area times |cos| against each incident face normal. With
    // faces of area 2 along the direction and area 1 at right angles, len is 2.
    for(int i=0;i<noe; i++) {
      // Determine area. Consider only triangles.
      double area=PdVector.area(vert[elem[i].m_data[0]],vert[elem[i].m_data[1]],vert[elem[i].m_data[2]]);
      vhelp.copyArray(elementNormal[i]);
      vhelp.multScalar(area);
      for (int j=0;j<3;j++) {
	// The length of the aniso grad in the direction of stiff edges outnumbers
	// other directions. Normalize again.
	if(onEdge[elem[i].m_data[j]])
	  len[elem[i].m_data[j]]+=
	    area*Math.abs(PdVector.dot(aVolGrad[elem[i].m_data[j]],elementNormal[i]));
      }
    }
    for (int i=0;i<nov;i++)
      if(onEdge[i])
	aVolGrad[i].multScalar(len[i]);
  }
  /**
   * Compute weighting for curve fairing, i.e. directional derivative
   * of volume gradient.
   */
  private void computeHE() {
    if (m_geom == null) {
      PsDebug.warning("gemetry is null.");
      return;
    }
    // Needs volGrad, anisoAreaGrad and aVolGrad for the current geometry, so aVolGrad() must run
    // first.
    int nov=((PgPointSet)m_geom).getNumVertices();
    // Allocate geometry data
    if(m_mean==null || m_mean.getSize()<nov) {
      m_mean=new PdVector(nov);
    }
    // Compute new mean curvature.
    int i;
    for (i=0;i<nov;i++) {
      // The sign is positive when the area and volume gradients oppose. With |anisoAreaGrad| 0.6
      // and |aVolGrad| 0.3, the value is 2.0.
      if(PdVector.dot(volGrad[i],anisoAreaGrad[i])<0.)
	m_mean.m_data[i]=anisoAreaGrad[i].length();
      else
	m_mean.m_data[i]=-anisoAreaGrad[i].length();
      double dhelp;
      if((dhelp=aVolGrad[i].length())>1.e-10)
	m_mean.m_data[i]/=dhelp;
    }
  }
  protected void smoothHE() {
    int nov = ((PgPointSet) m_geom).getNumVertices();
    int noe = ((PgElementSet) m_geom).getNumElements();
    PiVector elem[] = ((PgElementSet) m_geom).getElements();
    PdVector vert[] = ((PgPointSet) m_geom).getVertices();
    PiVector nei[] = ((PgElementSet) m_geom).getNeighbours();
    int i, j, k;
    int v1, v2;
    // computeHE runs here only if m_mean is missing or too small; computeGradient has already
    // called it.
    if (m_mean == null || m_mean.getSize() < nov)
      computeHE();
    PdVector dir = new PdVector(nov);
    double stepwidth = 0.4;
    int numLoops = 5;
    int[][] vertNeigh = new int[nov][];
    int voe = 0, vs = 0, iter;
    int valenz[] = new int[nov];
    for (i = 0; i < nov; i++)
      valenz[i] = 0;
    // Counts valence along edges joining two feature vertices or two non-feature vertices; mixed
    // edges and vertices tagged 14 are left out, so each group is smoothed apart from the other.
    for (i = 0; i < noe; i++) {
      for (j = 0; j < 3; j++) {
	if (nei[i].m_data[j] >= i) {
	  v1 = elem[i].m_data[(j + 1) % 3];
	  v2 = elem[i].m_data[(j + 2) % 3];
	  if (vert[v1].hasTag(14))
	    continue;
	  if (onEdge[v1]) {
	    if (vert[v2].hasTag(14))
	      continue;
	    if (onEdge[v2]) {
	      valenz[v1]++;
	      valenz[v2]++;
	    }
	  }
	  else{
	    if (vert[v2].hasTag(14))
	      continue;
	    if (!onEdge[v2]) {
	      valenz[v1]++;
	      valenz[v2]++;
	    }
	  }
	}
      }
    }
    for (i = 0; i < nov; i++) {
      if (vert[i].hasTag(14))
	continue;
      if (onEdge[i])
	voe++;
      else
	vs++;
    }
    int[] vertOnEdges = new int[voe];
    int[] vertSmooth = new int[vs];
    voe = vs = 0;
    for (i = 0; i < nov; i++) {
      if (vert[i].hasTag(14))
	continue;
      if (onEdge[i]) {
	vertOnEdges[voe] = i;
	voe++;
      }
      else{
	vertSmooth[vs] = i;
	vs++;
      }
    }
    // valenz is reset to serve as the fill cursor, so the second pass must apply exactly the same
    // filters as the first, or the rows overflow.
    for (i = 0; i < nov; i++) {
      vertNeigh[i] = new int[valenz[i]];
      valenz[i] = 0;
    }
    for (i = 0; i < noe; i++) {
      for (j = 0; j < 3; j++) {
	if (nei[i].m_data[j] >= i) {
	  v1 = elem[i].m_data[(j + 1) % 3];
	  v2 = elem[i].m_data[(j + 2) % 3];
	  if (vert[v1].hasTag(14))
	    continue;
	  if (onEdge[v1]) {
	    if (vert[v2].hasTag(14))
	      continue;
	    
	    if (onEdge[v2]) {
	      vertNeigh[v1][valenz[v1]] = v2;
	      valenz[v1]++;
	      vertNeigh[v2][valenz[v2]] = v1;
	      valenz[v2]++;
	    }
	  }
	  else{
	    if (vert[v2].hasTag(14))
	      continue;
	    if (!onEdge[v2]) {
	      vertNeigh[v1][valenz[v1]] = v2;
	      valenz[v1]++;
	      vertNeigh[v2][valenz[v2]] = v1;
	      valenz[v2]++;
	    }
	  }
	} // if
      } // j
    } // i
    // Smooth only interior vertices  
    for (iter = 0; iter < numLoops; iter++) {
      for (j = 0; j < nov; j++)
	dir.m_data[j] = 0.;
      for (i = 0; i < vs; i++) {
	j = vertSmooth[i];
	for (k = 0; k < valenz[j]; k++)
	  dir.m_data[j] += m_mean.m_data[vertNeigh[j][k]];
	// dir becomes the neighbour mean minus the own value. A vertex with no neighbours keeps dir at
	// zero and does not move.
	if (valenz[j] > 1)
	  dir.m_data[j] /= valenz[j];
	else if (valenz[j] < 1) {
	  continue;
	}
	dir.m_data[j] -= m_mean.m_data[j];
      }
      // All dir values are found before any update, so each sweep reads only values from the
      // previous sweep.
      for (i = 0; i < vs; i++) {
	j = vertSmooth[i];
	m_mean.m_data[j] += stepwidth * dir.m_data[j];
      }
    }
    // Smooth vertices on feature edges  
    for (iter = 0; iter < numLoops; iter++) {
      for (j = 0; j < nov; j++)
	dir.m_data[j] = 0.;
      for (i = 0; i < voe; i++) {
	j = vertOnEdges[i];
	for (k = 0; k < valenz[j]; k++)
	  dir.m_data[j] += m_mean.m_data[vertNeigh[j][k]];
	if (valenz[j] > 1)
	  dir.m_data[j] /= valenz[j];
	else if (valenz[j] < 1) {
	  continue;
	}
	dir.m_data[j] -= m_mean.m_data[j];
      }
      for (i = 0; i < voe; i++) {
	j = vertOnEdges[i];
	m_mean.m_data[j] += stepwidth * dir.m_data[j];
      }
    }
  }
  /**
   * Returns pointer array containing vertex gradient.
   */
  public PdVector[] computeGradient() {
    aVolGrad();
    // Scale volume gradient by mean curvature
    computeHE();
    smoothHE();
    int nov = ((PgPointSet) m_geom).getNumVertices();
    int dim = m_geom.getDimOfVertices();
    for (int i = 0; i < nov; i++) {
      for (int j = 0; j < dim; j++)
	anisoAreaGrad[i].m_data[j] += m_mean.m_data[i] * aVolGrad[i].m_data[j];
    }
    return anisoAreaGrad;
  }
  public void moveVertices() {
    int iter = m_noItera.getValue();
    for (int j = 0; j < iter; j++) {
      // The gradient is recomputed every step because vertices moved and the normals were rebuilt.
      PdVector[] gradient = computeGradient();
      double sw = m_stepWidth.getValue();
      PdVector[] vert = ((PgPointSet) m_geom).getVertices();
      int nov = ((PgPointSet) m_geom).getNumVertices();
      for (int i = 0; i < nov; i++)
	vert[i].blendBase(vert[i], sw, gradient[i]);
      m_geom.update(m_geom);
      ((PgElementSet) m_geom).makeElementNormals();
      ((PgElementSet) m_geom).makeVertexNormals();
    }
    System.out.println(" PMCF Test going on : ");
  }
  /**
   * Reads m_nov, m_noe, m_vertices, m_elements and m_elemNeigh, which must match m_geom before the
   * call.
   */
  public void coeffAMCF() {
    PgElementSet geom = (PgElementSet) m_geom;
    m_curvMag = new PdVector(m_nov);
    m_vertCoeff = PdVector.realloc(null, m_nov, 3);
    if(m_vertCoeff!=null && m_vertCoeff.length>=m_nov) {
      for (int i=0; i<m_nov;i++)
	m_vertCoeff[i].setConstant(0.);
    }
    else
      m_vertCoeff = PdVector.realloc(null, m_nov, 3);
    
    PdVector he = new PdVector(3);
    double[] cot = new double[3];
    double[] cotNei = new double[3];
    for (int i = 0; i < m_noe; i++) {
      // Determine area. Consider only triangles.
      PiVector elem = m_elements[i];
      double area1 = geom.getAreaOfElement(i);
      PuVectorGeom.ctg(cot, m_vertices[elem.m_data[0]], m_vertices[elem.m_data[1]],
		     m_vertices[elem.m_data[2]]);
      for (int j = 0; j < 3; j++) {
	if (m_elemNeigh[i].m_data[j] >= i) {
	  PiVector elemNei = m_elements[m_elemNeigh[i].m_data[j]];
	  double area2 = geom.getAreaOfElement(m_elemNeigh[i].m_data[j]);
	  PuVectorGeom.ctg(cotNei, m_vertices[elemNei.m_data[0]], m_vertices[elemNei.m_data[1]],
			 m_vertices[elemNei.m_data[2]]);
	  int oppVert = ((PgElementSet)m_geom).getOppVertexLocInd(i, j);
	  int a = elem.m_data[j], b = elem.m_data[ (j + 1) % 3], c = elem.m_data[ (j + 2) % 3];
	  int an = elemNei.m_data[oppVert], bn = elemNei.m_data[ (oppVert + 1) % 3],
	      cn = elemNei.m_data[ (oppVert + 2) % 3];
	  for (int k = 0; k < 3; k++) {
	    // Averages the two triangles' edge vectors weighted by their areas.
	    he.m_data[k] = 0.5 *
		(area1 * (cot[ (j + 1) % 3] * (m_vertices[c].m_data[k] -
			      m_vertices[a].m_data[k]) +
			cot[ (j + 2) % 3] * (m_vertices[b].m_data[k] -
			      m_vertices[a].m_data[k])) +
		 area2 * (cotNei[ (oppVert + 1) % 3] * (m_vertices[cn].m_data[k] -
			      m_vertices[an].m_data[k]) +
			  cotNei[ (oppVert + 2) % 3] * (m_vertices[bn].m_data[k] -
			  m_vertices[an].m_data[k]))) / (area1 + area2);
	  }
	  double ke = he.length();
	  // Damps strong edges by c²/(c²+10(ke−c)²); with charCurv 1 and ke 2, he shrinks to 1/11.
	  if(ke>charCurv)
	    he.multScalar(charCurv*charCurv/
		   (charCurv*charCurv + 10*(ke-charCurv)*(ke-charCurv)));
	  // m_curvMag keeps, per vertex, the largest undamped ke over its edges.
	  if(m_curvMag.m_data[b]<ke)
	    m_curvMag.m_data[b]=ke;
	  if(m_curvMag.m_data[c]<ke)
	    m_curvMag.m_data[c]=ke;
	  m_vertCoeff[b].sub(he);
	  m_vertCoeff[c].sub(he);
	} // if
      } // for j
    } //for i
    m_geom.update(m_geom);
  }
  public void centroidElem(PiVector vertIndices) {
    m_centroid = new PdVector(3);
    int nov = vertIndices.getSize();
    for (int i = 0; i < nov; i++) {
      m_centroid.add(m_geom.getVertex(vertIndices.m_data[i]));
    }
    m_centroid.multScalar(1d / nov);
  }
  public void avgDistFace() {
    PgElementSet geom = (PgElementSet) m_geom;
    m_avgDistFacet = new PdVector(m_noe);
    vertexValence(geom);
    //one-ring distances for elements
    for (int iter1 = 0; iter1 < m_noe; iter1++) {
      centroidElem(m_elements[iter1]);
      // centroidElem replaces m_centroid with a new vector, so this reference stays valid after
      // the neighbour centroids below.
      PdVector centroid = m_centroid;
      int non = m_elemNeigh[iter1].getSize();
      // Elements without neighbour slots keep an average distance of zero.
      if (non == 0)
	continue;
      double elemDist = 0;
      for (int non_iter = 0; non_iter < non; non_iter++) {
	PdVector loc = new PdVector(3);
	PdVector locDiff = new PdVector(3);
	if (m_elemNeigh[iter1].m_data[non_iter] >= 0) {
	  PiVector elemNei = m_elements[m_elemNeigh[iter1].m_data[non_iter]];
	  centroidElem(elemNei);
	  loc = m_centroid;
	  locDiff.sub(centroid, loc);
	  elemDist += locDiff.length();
	}
      }
      m_avgDistFacet.m_data[iter1] = elemDist / non;
    }
  }
}
