package brilaLio.geom;
import brilaLio.number.PuTransitionFunction;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.project.PjWorkshop;

/**
 * Workshop that traces straightest paths across the triangles of a PgParamGeom, carrying the line
 * from chart to chart with the transition functions.
 */
public class PwBaseComplexParam extends PjWorkshop implements Runnable {

  /**
   * Compute a straightest path from base to end in the complex params domain.
   * @param outPoly Poly that results from intersected poly with mesh in complex params domain.
   * @param unfolded A planar image of the tracing path.
   */
  public static boolean getStraightest(PgParamGeom geom, PuTransitionFunction[][] transitionParm, 
		  PdBary base, int elementInd, PdBary end, int elementInd2, PiVector run, 
          PgPolygonOnElementSet outPoly,
          PgElementSet unfolded, PgVertexStar[] vertexStar, PvDisplayIf m_display) {


	if(unfolded==null)
    	unfolded = new PgElementSet(2);
    makeUnfoldedStripInDiscoPreservesRun(geom, transitionParm, run, unfolded);
    unfolded.setName("Unfolded");
  
    //1st initialize the position and direction of the tracing.
    PdBary start = (PdBary)base.clone();
    PdVector pStart = new PdVector(2);
    PdVector pEnd = new PdVector(2);
    //start lies in the first triangle of the strip, end in the last one
    PdVector[] triS = unfolded.getElementVertices(0);
    PdVector[] triE = unfolded.getElementVertices(unfolded.getNumElements()-1);
    // The start point is evaluated in the first triangle of the unfolded strip and the end point
    // in the last, so both are in the strip's common planar frame.
    start.getVertex(pStart, triS[0], triS[1], triS[2]);
    end.getVertex(pEnd, triE[0], triE[1], triE[2]);
    int initElt = start.m_elementInd;
    PdBary bEnd = new PdBary(3);
    // bEnd holds the end point in barycentric coordinates of the first triangle, so its entries
    // may lie outside [0,1].
    PdBary.getBary(bEnd, pEnd, triS[0], triS[1], triS[2]);
    bEnd.m_elementInd = start.m_elementInd;
    if(outPoly==null)
    	outPoly = new PgPolygonOnElementSet (geom);
    double length = PdVector.subNew(pEnd, pStart).length();
    //direction from start to end, in barycentric coordinates of the start element
    PdBaryDir dir = new PdBaryDir(3);
    // Both points have barycentric coordinates summing to 1, so the components of dir sum to 0.
    dir.sub(bEnd, start);
    dir.setElementInd(start.m_elementInd);
    PdVector[][] disco = geom.getElementTextures();
    if (initElt == -1)
    	System.out.println("stop");
    //go to a triangle at start into which the direction shows
    int m = createVectorAtVertexThatShowsIntoElement(pStart, pEnd, initElt, start,
                       dir, transitionParm, disco, vertexStar, geom, m_display);
    // -1 means that no element around the start vertex takes the direction, and no path is traced.
    if (m == -1)
    	return false;
    // The call above may have mapped pStart and pEnd into another chart, so the length is taken
    // again from their current values.
    length = PdVector.subNew(pEnd, pStart).length();
    // evalNew gives up once the traced length exceeds this length plus 1.
    if (!evalNew(outPoly, start, pStart, pEnd, geom, length, transitionParm))
    	return false;
    return true;
  }

// ----------------------- Cylinder Chapter Methods --------------------------------

  /**
   * Trace the straight line from basePos towards endPos across the triangles of geom,
   * appending each crossed edge point to poly. Transition functions map the line into
   * the chart of each newly entered element.
   * Stops at a singular vertex, at a missing transition, or when the traced length
   * exceeds maxTracing.
   */
  private static boolean evalNew( PgPolygonOnElementSet poly, PdBary m_base, 
      PdVector basePos, PdVector endPos, PgParamGeom geom, double maxTracing, 
      PuTransitionFunction[][] transition) {
	 
    PdVector[][] tex = geom.getElementTextures();
    
    int element = m_base.m_elementInd;
    // When the base is not on a vertex this is -1 and vOpp becomes 0.
    int singLocIndex = m_base.isOnVertex(1.0e-8);
    // currBary below is set to 1 at (vOpp + 2) % 3, which equals singLocIndex. For example,
    // singLocIndex = 2 gives vOpp = 0 and the tracing begins at corner 2.
    int vOpp = (singLocIndex + 1) % 3;
    PdVector startPos = (PdVector)basePos.clone();
    PdVector lastPos = (PdVector)endPos.clone();
    PdVector dir = PdVector.subNew(endPos, startPos);
    PdVector Jdir = new PdVector(2);
    // Jdir is dir turned by 90 degrees. Its dot product with (vertex - start) is |dir| times the
    // signed distance of the vertex from the line, and the sign tells the side.
    Jdir.m_data[0] = -dir.m_data[1];
    Jdir.m_data[1] = dir.m_data[0];
    PdVector[] triangleDir= new PdVector[3];
    for(int i = 0; i < 3; i++)
      triangleDir[i] = PdVector.subNew(tex[element][i], startPos);
    PdVector currPoint = new PdVector(2);
    currPoint.copy(tex[element][(vOpp + 2) % 3]);
    PdVector nextPoint = new PdVector(2);
    PdBary nextBary = new PdBary(3);
    PdBary currBary = new PdBary(3);
    currBary.m_data[vOpp] = 0;
    currBary.m_data[(vOpp + 1) % 3] = 0;
    currBary.m_data[(vOpp + 2) % 3] = 1;
    currBary.m_elementInd = element;

    // MAX_COUNT simply ensures not to iterate over more than the total number of mesh elements.
    int MAX_COUNT = geom.getNumElements();
    poly.setNumVertices(1);
    poly.setVertexBary(0, m_base);
    double currLength = 0.0;
    
   	for (int i_bary = 0 ; i_bary < MAX_COUNT ; i_bary++){
   	  int v1 = (vOpp + 1) % 3;
      int v2 = (vOpp + 2) % 3;
      int v = -1;
      int newElement = -1;
      int vOppNew = -1;
      int thirdV = -1;
      int locInd = -1;
      // signed distances
      double a = PdVector.dot(Jdir, triangleDir[vOpp]);
      double b = PdVector.dot(Jdir, triangleDir[v1]);
      double c = PdVector.dot(Jdir, triangleDir[ v2]);
      
      // The 1e-8 tolerance applies to the product with Jdir, so the test depends on the length of
      // dir.
      if(Math.abs(a) < 1.0e-08)
        locInd = v1;
      else if(Math.abs(b) < 1.0e-08)
        locInd = vOpp;
      // check if ended up on a vertex
      if(locInd != -1){
        // check branch type and include singularity in poly if needed
        if(PuMath.modulo(
            geom.getCovering().getBranchType(geom.getElement(element).getEntry(locInd)),
        		geom.getCovering().getSymmetryOrder()) != 0){
          PdVector bary = new PdVector(3);
          bary.setEntry(locInd, 1 );
          bary.setEntry((locInd + 1) % 3, 0);
          bary.setEntry((locInd + 2) % 3, 0);
          poly.setNumVertices(poly.getNumVertices() + 1);
          poly.setVertexBary(poly.getNumVertices() - 1, new PdBary(element, bary.getEntry(0),
            bary.getEntry(1), bary.getEntry(2)));
          return true;
        }
         // traversed a vertex
        else
          PsDebug.warning("Path goes through a vertex");
      }
      // otherwise proceed to the neighbor that is intersected by the direction

      double val1 = -1.0;
      double val2 = a;
      // vOpp and v1 lie on opposite sides of the line, or one of them lies on it, so the line
      // crosses edge vOpp-v1. That edge is opposite v2, so the neighbour across v2 is entered.
      if(Math.signum(a * b) <= 0) { 
        v = v1;
        vOppNew = geom.getOppVertexLocInd(element, v2);
        newElement = geom.getNeighbour(element).getEntry(v2);
        thirdV = v2;
        val1 = b;
      }
      // switch the 2nd and 3rd vertex
      else if(Math.signum(a * c) < 0) {
        v = v2;
        vOppNew = geom.getOppVertexLocInd(element, v1);
        newElement = geom.getNeighbour(element).getEntry(v1);
        thirdV = v1;
        val1 = c;
      }
      else {
        // All three corners lie strictly on one side, so the line misses this triangle.
        PsDebug.warning("Cannot trace on the current triangle");
        return false;
      }
      // check orientation and change num and denom to ensure that val2 < 0
      if(val1 > 0) {
        double temp = val1;
        val1 = val2;
        val2 = temp;
        int tempInd = vOpp;
        vOpp = v;
        v = tempInd;
      }
      // val1 and val2 have different signs so that the following quotient lies between 0 and 1
      double d = -val1 / (val2 - val1);
      // Point on new edge is convex com. of v and vOpp, i.e., has local coordinates relative to
      // (v,vOpp,thirdV) of (1 - d, d, 0)
      PdVector bary = new PdVector(3);
      bary.setEntry(v, 1 - d);
      bary.setEntry(vOpp, d);
      bary.setEntry(thirdV, 0);
      poly.setNumVertices(poly.getNumVertices() + 1);
      poly.setVertexBary(poly.getNumVertices() - 1, new PdBary(element, bary.getEntry(0),
        bary.getEntry(1), bary.getEntry(2)));
      // bary coords of the edge point in the current triangle
      nextBary = new PdBary(3);
      nextBary.m_data[v] = 1-d;
      nextBary.m_data[vOpp] = d;
      nextBary.m_data[thirdV] = 0;
      nextBary.m_elementInd = element;
      // check if currlength > max tracing
      currBary.getVertex(currPoint, tex[element][0], tex[element][1], tex[element][2]);
      nextBary.getVertex(nextPoint, tex[element][0], tex[element][1], tex[element][2]);
      currLength += PdVector.subNew(currPoint, nextPoint).length();
      // The slack of 1 stops a path that would otherwise be cut short by rounding right at the end
      // point.
      if (maxTracing + 1 < currLength)
        return false;

      // transition across the crossed edge; none means the boundary is reached
      PuTransitionFunction trans = transition[element][thirdV];
      if(trans == null)
        return true;
      // Compute the coordinates of the edge point in the new element
      currBary.m_data[vOppNew] = 0;
      // After the swap above, vOpp may hold the former v. This orientation test decides how d is
      // laid onto the two shared corners of the new element.
      if(v == (vOpp + 1) % 3) { 
        currBary.m_data[(vOppNew + 1) % 3] = 1 - d; 
        currBary.m_data[(vOppNew + 2) % 3] = d; 
      }
      else {
        currBary.m_data[(vOppNew + 1) % 3] = d; 
        currBary.m_data[(vOppNew + 2) % 3] = 1 - d;
      }
      currBary.m_elementInd = newElement;
      element = newElement;
      vOpp = vOppNew;
      // map start and end of the line into the chart of the new element
      trans.eval(startPos);
      trans.eval(lastPos);
      dir = PdVector.subNew(lastPos, startPos);
      Jdir.m_data[0] = -dir.m_data[1];
      Jdir.m_data[1] = dir.m_data[0];
      for(int j = 0; j < 3; j++)
        triangleDir[j] = PdVector.subNew(tex[element][j], startPos);
    }
    // More edge crossings than mesh elements: the trace is abandoned.
    return false;
  }
  static final int eval(PdBary base, PdBaryDir dir,
      PgPolygonOnElementSet outPoly, PuTransitionFunction[][] g,
      PdVector[][] disco, PgVertexStar[] vertexStar, PvDisplayIf m_display) {
    // Precondition: a base on a vertex needs a direction that points into its element.
    int zero = PwBary.liesOnVertex(base);
    if(zero != -1 && !PwBary.showsIntoElement(dir, zero)) {
      PsDebug.error("Assure that direction point into element");
      return -1;
    }

    PgElementSet geom = outPoly.getGeometry();
    if(base.m_elementInd < 0)
      return -1;

    PdBary[] polyVertex = null;
    int numPolyVertices = 1;
    PdBary outPoint = null;
    PdBaryDir m_transformedDir = new PdBaryDir(3);
    final double m_accuracy = 1.e-10;

    PdBary m_intersectionPoint = new PdBary(3);
    outPoly.setMaxNumVertices(1000);
    outPoly.setNumVertices(2);
    polyVertex = outPoly.getVertexBary();
    PdBary transformedPoint = polyVertex[0];
    PdBaryDir transformedDir = m_transformedDir;
    boolean baseOutside = false;
    boolean baseOnEdge = false;
    boolean baseOnVertex = false;
    boolean dirPointsOutside = false;
    transformedPoint.copy(base);
    transformedDir.copy(dir);
    double p[] = transformedPoint.m_data;
    double d[] = transformedDir.m_data;
    // Coordinates within m_accuracy of 0 are snapped to 0. The removed amount is added to d, so
    // base + dir is unchanged. A second snapped coordinate marks a vertex.
    for(int i=0; i<3; ++i)  {
      if(p[i]<-m_accuracy) {
        break;
      }
      if( p[i]<=m_accuracy)  {
        d[i] += p[i];
        p[i] = 0;
        baseOnVertex = baseOnEdge;
        baseOnEdge = true;
        dirPointsOutside |= (d[i]<-m_accuracy);
      }
    }
    if(baseOnEdge)
      transformedPoint.validate();
    if(baseOnEdge)
      transformedDir.validate();

    if(baseOutside)
      return -1;

    // Only a base on an edge with the direction leaving the element keeps the endpoint in slot 0.
    // In every other case slot 0 holds the start and slot 1 holds base + dir.
    final boolean baseOnEdgeDirPointsOutside  = baseOnEdge && !baseOnVertex && dirPointsOutside;
    if(!baseOnEdgeDirPointsOutside)  {
      numPolyVertices = 2;
      polyVertex[0].copy(transformedPoint);
      transformedPoint = polyVertex[1];
      transformedPoint.add(polyVertex[0], transformedDir);
      transformedPoint.m_elementInd= polyVertex[0].m_elementInd;
      p = transformedPoint.m_data;
    }  else  {
      transformedPoint.add(transformedDir);
    }
    
    int result=1;

      PdBary intersectionPoint = m_intersectionPoint;
      PuTransitionFunction transition = PuTransitionFunction.identity();
      // current base triangle in 2D coordinates
      PdVector[] currTriangle = new PdVector[3];
      PdVector.realloc(currTriangle, 3, 2);
      for(int i = 0; i < 3; i++)
        currTriangle[i].copy(disco[transformedPoint.m_elementInd][i]);
      
      // transformed triangle
      PdVector[] nextTriangle = new PdVector[3];
      PdVector.realloc(nextTriangle, 3, 2);
      
      // planar strip of the triangles crossed by the path
      PgElementSet unfolded  = new PgElementSet(2);
  	  unfolded.setDimOfVertices(2);
  	  
  	  // The strip has fixed room for 1000 triangles and vertices. index and vindex grow by one per
  	  // crossed edge.
  	  int noe = 1000;
  	  int nov = 1000;
  	  unfolded.setNumElements(noe);
  	  unfolded.setNumVertices(nov);
  	  unfolded.setDimOfElements(3);
  	  
  	  // loop through new vertices and elements
      // and set new vertex coordinates and element indices
  	  int vindex = 3;
  	  int index = 1;
  	  	  
	// assign the first triangle
  	for(int i=0; i<3; ++i)
	  	unfolded.setVertex(i,currTriangle[i]);
  	   	 
  	unfolded.setElement(0, 0,1,2);
  	
	PdVector[] uvert = unfolded.getVertices();
	PiVector[] uelem = unfolded.getElements();
	
	PgPolygon gon = new PgPolygon(2);
    PdVector v = new PdVector(2);
    polyVertex[0].getVertex(v, currTriangle[0], currTriangle[1], currTriangle[2]);
	gon.addVertex(v);

    boolean finish = false;
    while(true) {
      int intersectionVertex = -1;
      double m = 0;
      int opposing = -1;
      // Find the intersections, d < 0 should assure the direction will leave the element
      for(int i = 0; i < 3; ++i)  {
        // A negative p[i] means the endpoint lies beyond edge i. m = p[i]/d[i] is how far back
        // along d that edge is met, and the largest m is the edge left first. Example: p[i] = -0.2
        // and d[i] = -0.5 give m = 0.4.
        if(p[i]<-m_accuracy && d[i] < 0.0)  {
          double m_temp = p[i]/ d[i];
          if(m_temp > m)  {
            m = m_temp;
            opposing = i;
          }
        }
      }
      
      /* Compute the coordinates of the next point (piecewise linear sum)
       * Here the next triangle is identified and transformed to its local coordinates.
       * And the straight line direction is computed and transformed to its local coordinates.
       */
      // no further edge crossing: snap the coordinates and stop
      if(m<1.e-8) {
        for(int j=0; j<3; ++j) {
          if(p[j]<1.e-8) p[j] = 0.;
          if(Math.abs(p[j]-1) < 1e-8) p[j]=1.0;
        }
        break;
      }

      if(opposing == -1) 
			break;
      
     // append the intersection point to the polygon
	 outPoly.setNumVertices(numPolyVertices+1);
      polyVertex = outPoly.getVertexBary();
      intersectionPoint = polyVertex[numPolyVertices];
      // The endpoint object stays in the last slot, and the reused intersection object moves one
      // slot before it.
      polyVertex[numPolyVertices] = transformedPoint;
      polyVertex[numPolyVertices-1] = intersectionPoint;
      ++numPolyVertices;
      
    /* Check whether the intersection lies on a vertex of the element,
     * i.e. one of (1,0,0)(0,1,0)(0,0,1) in barycentric coordinates.
     */
      boolean intersectionOnVertex = false;
      for(int i = 0; i < 3; ++i)  {
		    if( i!=opposing )
			{
				// p[i] - m*d[i] is coordinate i at the intersection. If it is near 0 while another
				// is also 0, the crossing hits a corner.
				if (p[i]<m_accuracy && Math.abs(p[i] - m*d[i]) < m_accuracy)
					intersectionOnVertex = true;
				else
					intersectionVertex = i;
			}
	    }
      
      if(intersectionOnVertex) {
        PsDebug.error("Intersection is on a vertex");
	      break;
      }
      
      int currElem = transformedPoint.m_elementInd;
      int nextElem = geom.getNeighbour(currElem).m_data[opposing];
      int localOppIndex = geom.getOppVertexLocInd(currElem, opposing);
      // accumulate the transition into the chart of the next element
      transition.concatLeft(g[nextElem][localOppIndex]);
          // Only the new opposite corner is mapped. The two shared corners are copied in reversed
          // order, matching the opposite run of the shared edge in the neighbour.
          nextTriangle[localOppIndex].copy(transition.evalNew(disco[nextElem][localOppIndex]));
          nextTriangle[(localOppIndex + 1)%3].copy(currTriangle[(opposing + 2) % 3]);
          nextTriangle[(localOppIndex + 2)%3].copy(currTriangle[(opposing + 1) % 3]);
	      // extend the unfolded strip by the next triangle
          uvert[vindex] = (PdVector)nextTriangle[localOppIndex].clone();
          uelem[index].m_data[localOppIndex] = vindex;
          // Reusing the previous triangle's vertex indices keeps the strip connected.
          uelem[index].m_data[(localOppIndex + 1)%3 ] = uelem[index - 1].m_data[(opposing + 2) % 3];
          uelem[index].m_data[(localOppIndex + 2)%3 ] = uelem[index - 1].m_data[(opposing + 1) % 3];
          uelem[index].setName(""+transformedPoint.m_elementInd);
          ++vindex;
          ++index;
          
          // for a nearly degenerate current triangle the intersection is computed
          // in the current triangle before moving on to the next one
          if(PdVector.area(currTriangle)<.001){
      
          	PdVector pt = new PdVector(2);
          	transformedPoint.getVertex(pt, currTriangle[0], currTriangle[1], currTriangle[2]);
          	// get transformedDir as a vector in coordinates of original triangle
          	PdBaryDir.getVector(pt, transformedDir, currTriangle[0], currTriangle[1], currTriangle[2]);
              PdBary.add(transformedPoint, -m, transformedDir, intersectionPoint);
              intersectionPoint.m_data[opposing] = 0;
              intersectionPoint.m_elementInd = transformedPoint.m_elementInd;
              //Add the polygon vertex
              intersectionPoint.getVertex(v, currTriangle[0], currTriangle[1], currTriangle[2]);
              gon.addVertex(v);
          	PdBary.getBary(transformedPoint, pt, nextTriangle[0], nextTriangle[1], nextTriangle[2]);
          	PdBaryDir.getBaryDir(transformedDir, pt, nextTriangle[0], nextTriangle[1], nextTriangle[2]);	
          	for(int j = 0; j < 3; ++j)
                  currTriangle[j].copy(nextTriangle[j]);
          }
          else{
          	PdVector pt = new PdVector(2);
          	transformedPoint.getVertex(pt, currTriangle[0], currTriangle[1], currTriangle[2]);
          	// get pt as barycenter in coordinates of next triangle
          	PdBary.getBary(transformedPoint, pt, nextTriangle[0], nextTriangle[1], nextTriangle[2]);
          	// get transformedDir as a vector in coordinates of original triangle
          	PdBaryDir.getVector(pt, transformedDir, currTriangle[0], currTriangle[1], currTriangle[2]);
          	// get transformedDir as a BaryDir in coordinates of new triangle
          	PdBaryDir.getBaryDir(transformedDir, pt, nextTriangle[0], nextTriangle[1], nextTriangle[2]);	
          	for(int j = 0; j < 3; ++j)
                  currTriangle[j].copy(nextTriangle[j]);
          
          	PdBary.add(transformedPoint, -m, transformedDir, intersectionPoint);
          	int ovli = geom.getOppVertexLocInd(transformedPoint.m_elementInd, opposing);
	        intersectionPoint.m_data[ovli] = 0;
	        intersectionPoint.m_elementInd = nextElem;
	        // debug output
        	if(gon.getNumVertices()==30){
        		System.out.println(PdVector.area(currTriangle));
        		System.out.println("debug");
        	}
        	intersectionPoint.getVertex(v, currTriangle[0], currTriangle[1], currTriangle[2]);
            gon.addVertex(v);
          	transformedPoint.m_elementInd = nextElem;
          }
        }
    
      if(result==0) {
         numPolyVertices--;
         outPoly.setNumVertices(numPolyVertices);
         polyVertex[numPolyVertices-1] = transformedPoint;
         polyVertex[numPolyVertices] = intersectionPoint;
        }
      outPoly.computeVertices();
      gon.setName("path");
      unfolded.setName("strip");
      // m_display must be non-null.
      m_display.addGeometry(unfolded);
      m_display.addGeometry(gon);
      return result;
  } 

  

  
  /**
   * Create an initial direction that shows into an element. 
   * If the starting position is a vertex and the direction does not show into iniElem,
   * the elements around that vertex are searched for one the direction shows into;
   * iniBary is then moved to that element.
   * Returns the element found, or -1 if there is none.
   */
   private static int createVectorAtVertexThatShowsIntoElement(PdVector startPos, PdVector
		   endPos, int iniElem, PdBary iniBary, PdBaryDir iniDir, 
		   PuTransitionFunction[][] g, PdVector[][] tex, PgVertexStar[] vertexStar,
		   PgElementSet geom, PvDisplayIf m_display) {

	   // Local index of the vertex the base lies on, or -1.
	   int zero = PwBary.liesOnVertex(iniBary);
		
		PdVector[] prevTriangle = new PdVector[3];
	    for(int i = 0; i < 3; i++)
	      prevTriangle[i] = (PdVector)tex[iniElem][i].clone();
	    
	    PgPolygon check = new PgPolygon(2);
	    PdVector start = new PdVector(2);
		iniBary.getVertex(start, prevTriangle[0], prevTriangle[1], prevTriangle[2]);
		PdVector end =  new PdVector(2);
		PdBary copy = new PdBary(3);
		copy.add(iniBary, iniDir);
		copy.getVertex(end, prevTriangle[0], prevTriangle[1], prevTriangle[2]);
		check.addVertex(start);
		check.addVertex(end);
		check.setName("dir");
		
		// The vertex star is searched only when the base is on a vertex and the direction does not
		// point into iniElem.
		if (!(zero == -1 || PwBary.showsIntoElement(iniDir, zero))){
	
			PiVector[] element = geom.getElements();
			PgVertexStar[] vstar = vertexStar;
			PgVertexStar vs = vstar[element[iniElem].m_data[zero]];
			PiVector adjElt = (PiVector)vs.getElement().clone();
			PiVector locIndx = (PiVector)vs.getVertexLocInd().clone();
			
			// Locate the vertex to follow as current triangle along adjElt
			int indeStar = adjElt.getIndexOf(iniElem);
			boolean isPositive = true;
			// The sign of this component decides which way the walk turns around the vertex.
			if(iniDir.m_data[(locIndx.m_data[indeStar] + 2) % 3] <= 0)
				isPositive = false;
			
			PdVector[] triangleDir = new PdVector[3];
			int size  = adjElt.getSize();
			int oppLocIndex = -1;
			int currElt = adjElt.m_data[indeStar];
			int nextElt = -1;
			//build the transitionF by following the path from iniElem to a usable adjElt
			PuTransitionFunction trans = PuTransitionFunction.identity();
			int vertInd  = -1;
			int vert = element[iniElem].m_data[zero];
			int currLoc = locIndx.m_data[indeStar];
			int nextLoc = -1;
			PdVector dir = null;
			PdVector Jdir = new PdVector(2);
			// At most one full turn around the vertex star.
			for( int i=0; i<size; i++) {
				currLoc = element[currElt].getIndexOf(vert);
				vertInd = (currLoc + 1 )%3;
			    if(!isPositive)
			    	vertInd = (currLoc + 2 )%3;
				nextElt = geom.getNeighbour(currElt).m_data[vertInd];
				oppLocIndex = geom.getOppVertexLocInd(currElt, vertInd);
				// startPos and endPos are mapped in place, so the caller's points end up in the
				// chart of the element returned.
				trans.concatLeft(g[currElt][vertInd]);
				trans.eval(startPos);
				trans.eval(endPos);
				dir = PdVector.subNew(endPos, startPos);
				Jdir.m_data[0] = -dir.m_data[1];
				Jdir.m_data[1] = dir.m_data[0];
				for(int j = 0; j < 3; j++)
					triangleDir[j] = PdVector.subNew(tex[nextElt][j], startPos);
				nextLoc = element[nextElt].getIndexOf(vert);
				int v1, v2, vOpp;
			    v2 = nextLoc;
				vOpp = (nextLoc + 1) % 3;
				v1 = (nextLoc + 2) % 3;
			    double a = PdVector.dot(Jdir, triangleDir[vOpp]);
			    double b = PdVector.dot(Jdir, triangleDir[v1]);
			    double c = PdVector.dot(Jdir, triangleDir[ v2]);
			    // check if direction shows into the current triangle
			    if(Math.signum(a * b) <= 0 || Math.signum(a * c) < 0){
			    	// The base is moved onto the shared vertex, expressed in nextElt.
			    	iniBary.m_data[v2] = 1;
					iniBary.m_data[vOpp] = 0;
					iniBary.m_data[v1] = 0;
					iniBary.m_elementInd = nextElt;
					return nextElt;
			    }
			    	
				currElt = nextElt;
			}
			return -1;
		} else {
			return iniElem;
		}
  }

}
