package pelveRia;

import dev.geom.PuElementSetIterator;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgPointSetOnElementSet;
import jvx.geom.PgPointSetOnPolygon;
import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.geom.PwBoundary;
import jvx.numeric.PnJacobi;

/**
 *  This class provides methods to move and project point sets, polygons,
 *  triangulated surfaces onto triangulations, other point sets or polygons etc.
 * <p>
 * 
 * @see PgPointSet, PgPolygonOnElementSet
 */
public class PnProjection {
  // --- Preallocated fields ---
  private PdBaryDir         m_dir          = new PdBaryDir(3);
  private PdBary            m_endPointBary = new PdBary(3);
  private PdBary            m_nBary        = new PdBary(3);
  private PdVector          m_destVec      = new PdVector(3);
  private PgVertexStar      m_star         = new PgVertexStar();
  private PdVector          m_edge         = new PdVector(3);

  /**
   * Set all barycentric coordinates bary of the given point set 'geom' to
   * closest point in the domain.
   * 
   * @param geom
   *          the geom point set to project onto the domain.
   * @param domain
   *          the domain onto which the geometry is projected.
   * @return PdBary[] projected domain data.
   */
  public static PdBary[] projectPointSetOntoElementSet(PgPointSet geom,
      PgElementSet domain) {
    // Project onto closest point.
    int numV = geom.getNumVertices();
    // One bary is returned per vertex, and each vertex of geom is moved onto its projection.
    PdBary[] bary = new PdBary[numV];
    for (int v = 0; v < numV; v++) {
      PdVector vertex = geom.getVertex(v);
      bary[v] = new PdBary(3);
      PwBary.projectOntoElementSet(domain, vertex, bary[v]);
      // Update the vertex for the change in geom.
      PwBary.getVertex(vertex, domain, bary[v]);
    }
    return bary;
  }
  
  /**
   * Returns the largest power of two not above i, and 0 for i = 0. Example: 13 (1101) is smeared
   * to 15 (1111), and 15 - 7 = 8.
   */
  private static int highestOneBit(int i) {
    // Smear the highest set bit downwards, then keep only that bit.
    i |= (i >>  1);
    i |= (i >>  2);
    i |= (i >>  4);
    i |= (i >>  8);
    i |= (i >> 16);
    return i - (i >>> 1);
}

  /**
   * Set all barycentric coordinates bary of the given point set 'geom' to
   * closest point in the domain.
   * 
   * @param geom
   *          the geom point set to project onto the domain.
   * @param domain
   *          the domain onto which the geometry is projected.
   * @param bKeepSelected
   *          keep position of vertices with select tag 1.
   * @return PdBary[] projected geom data.
   */
  public static PdBary[] projectPointSetOntoElementSet(PgPointSet geom,
      PgElementSet domain, boolean bKeepSelected) {
    if (domain == null) {
      PsDebug.warning("missing domain.");
      return null;
    }
    if (geom == null) {
      PsDebug.warning("missing point set.");
      return null;
    }
    if (domain.getDimOfElements() != 3) {
      PsDebug.warning("Domain must be triangulated.");
      return null;
    }
    if (!domain.hasElementNormals()) {
      PsDebug
          .warning("Domain did not have element normals - normals will be computed now.");
      domain.makeElementNormals();
    }
    
    final boolean PRINT_EFFICIENCY = false;
    long numLoops = 0;
    
    PsDebug.showStatus("Shape Analysis ... ");
    int numPoints = geom.getNumVertices();
    int numE = domain.getNumElements();
    PdBary[] bary = new PdBary[numPoints];
    
    // Position of each point along the principal axis.
    PdVector diagonal = computePrincipalAxes(geom)[0];
    PdVector pos = new PdVector(numPoints);
    for (int i = 0; i < numPoints; i++) 
      pos.m_data[i] = diagonal.dot(geom.getVertex(i));
      
    // Maximal, minimal and center position of each element along the axis.
    PdVector maxElemPos = new PdVector(numE);
    PdVector minElemPos = new PdVector(numE);
    PdVector centerPos  = new PdVector(numE);
    for (int i = 0; i < numE; i++) {
      PiVector elem = domain.getElement(i);
      double v1 = domain.getVertex(elem.getEntry(0)).dot(diagonal);
      double v2 = domain.getVertex(elem.getEntry(1)).dot(diagonal);
      double v3 = domain.getVertex(elem.getEntry(2)).dot(diagonal); 
      double max = Math.max(v1, Math.max(v2, v3));
      double min = Math.min(v1, Math.min(v2, v3));
      maxElemPos.m_data[i] = max;
      minElemPos.m_data[i] = min;
      centerPos.m_data[i] = (max + min) / 2d;
    }
    
    // Sort elements by their center position.
    int[] index = new int[numE];
    PuMath.heapsort(numE, centerPos.m_data, index);
    
    // Largest maximal position of all elements before the sorted index i.
    PdVector maximumSoFar = new PdVector(numE);
    double max = Double.NEGATIVE_INFINITY;
    for(int i = 0; i < numE; i++){
      maximumSoFar.m_data[i] = max;
      if(maxElemPos.m_data[index[i]] > max){
        max = maxElemPos.m_data[index[i]];
      }
    }
    
    // Smallest minimal position of all elements after the sorted index i.
    PdVector minimumAhead = new PdVector(numE);
    double min = Double.POSITIVE_INFINITY;
    for(int i = numE - 1; i >= 0; i--){
      minimumAhead.m_data[i] = min;
      if(minElemPos.m_data[index[i]] < min){
        min = minElemPos.m_data[index[i]];
      }
    }
    
    // end prepare the "data structure"
      
    long t = System.currentTimeMillis();
    for (int v = 0; v < numPoints; v++) {
      double minDist;
      PdVector p = new PdVector(3);
      PdBary bar = new PdBary(3);
      PdVector minVertex = new PdVector(3);
      // Estimated seconds left: elapsed ms times points left, divided by points done plus one.
      // Example: 2000 ms after v = 9 of 100 gives 2000 * 91 / 10 / 1000 = 18 s.
      long remainingTime = ((System.currentTimeMillis() - t) * (numPoints - v) / (v + 1)) / 1000;
      
      PsDebug.showStatus(
          "Projecting ... " + (v * 1000L / numPoints)/10.0 + "%, " + (PRINT_EFFICIENCY? (numLoops / (v + 1)) + " loops, " : "")
          + "time remaining: " + remainingTime + "s");
      
      // With bKeepSelected, vertices tagged 1 keep their position, and their entry in bary stays
      // null.
      if (!bKeepSelected || !geom.hasTagVertex(v, 1)) {
        // binary search
        // Find biggest element center position smaller than position[v]
        int l = highestOneBit(numE);
        int t1 = 0;
        double posV = pos.m_data[v];
        while (l > 0) {
          if (t1 +l < numE
              && centerPos.m_data[index[t1+l]] < posV) {
            t1 = t1 + l;
          }
          l = l >> 1;
        }
        
      // Two-sided traversal starting at the found element.
      minDist = Double.POSITIVE_INFINITY;
      int currEl = index[t1];
      int up = t1;
      int down = t1;
      
      bary[v] = new PdBary(3);
      
      do {
          numLoops++;
        int[] elem = domain.getElement(currEl).m_data;
        // Distance to the plane of the element is a lower bound.
        double dist = Math.abs(PuVectorGeom.distOfPointToPlane(geom.getVertex(v), domain.getVertex(elem[0]), domain.getElementNormal(currEl)));
        // The plane distance never exceeds the distance to the triangle. The exact closest point
        // is therefore computed only when it could beat minDist.
        if (dist < minDist) {
          PdBary.getBaryInside(bar, geom.getVertex(v), domain.getElementVertices(currEl));
          bar.getVertex(p, domain.getVertex(elem[0]), domain.getVertex(elem[1]), domain.getVertex(elem[2]));

          dist = p.dist(geom.getVertex(v));
          
          if (dist < minDist) {
            minDist = dist;
            minVertex.copyArray(p);
            bary[v].copy(bar);
            bary[v].setElementInd(currEl);
          }
        } // end if dist < minDist
          
        // update front (up)
        double nextUpDist = Double.POSITIVE_INFINITY;
        // The upward side is explored only while some later element can still lie within minDist
        // along the axis. That same condition guarantees that the skipping loop stops before
        // running past numE - 1.
        if (up != numE - 1
            && (minimumAhead.m_data[up] - posV) <= minDist)
        {
          while (minElemPos.m_data[index[up+1]] - posV > minDist)
            up++;
          
          nextUpDist = centerPos.m_data[index[up+1]] - posV;
        }
                
        // update back (down)
        double nextDownDist = Double.POSITIVE_INFINITY;
        // This mirrors the upward side, using maxElemPos and maximumSoFar. At index 0 there is
        // nothing left below.
        if (down != 0 // traverse end of the list
            && posV - maximumSoFar.m_data[down] <= minDist)
        {
          while(posV - maxElemPos.m_data[index[down-1]] > minDist)
            down--;
          
          nextDownDist = posV - centerPos.m_data[index[down - 1]];
        }
                        
        // Both directions are exhausted, so minVertex is the closest point found. The vertex of
        // geom is overwritten in place.
        if(nextDownDist == Double.POSITIVE_INFINITY && nextUpDist == Double.POSITIVE_INFINITY){
          geom.getVertex(v).copyArray(minVertex);
          break;
        }
          
        // The side whose next element center is nearer along the axis is visited first. Ties go
        // downward.
        if(nextUpDist < nextDownDist){
          up++;
          currEl = index[up];
        } else {
          down--;
          currEl = index[down];
        }
      } while (true);
      } // end if
    } // end for
    // Vertices of geom have moved, so normals of an element set are rebuilt.
    if (geom instanceof PgElementSet) {
      ((PgElementSet)geom).makeElementNormals();
    }
    PsDebug.showStatus("");
    return bary;
  }

  /**
   * Compute principal axes of the given point set.
   * 
   * @param geom
   *          point set from which to compute the axes.
   * @return the three eigenvectors of the covariance matrix.
   */
  private static PdVector[] computePrincipalAxes(PgPointSet geom) {

    // The sum is not divided by the vertex count. A uniform scale changes the eigenvalues but not
    // the eigenvectors.
    PdMatrix adjoint = new PdMatrix(3);
    PdVector center = geom.getCenterOfGravity();
    PdMatrix covariance = new PdMatrix(3);
    PdVector diff = new PdVector(3);
    for (int i = 0; i < geom.getNumVertices(); i++) {
      diff.sub(geom.getVertex(i), center);
      adjoint.adjoint(diff);
      covariance.add(adjoint);
    }

    // perform principal component analysis
    PdVector eigenVal = new PdVector(3); // axes lengths.
    // directions.
    PdVector[] eigenVec = { new PdVector(3), new PdVector(3), new PdVector(3) };
    PnJacobi.computeEigenvectors(covariance, 3, eigenVal, eigenVec);

    return eigenVec;
  }
  
  /**
   * Set all barycentric coordinates bary of the given point set 'pointSet' to
   * closest points in the domain.
   * 
   * @param pointSet
   *          the point set to project onto the domain.
   * @param domain
   *          the domain onto which the geometry is projected.
   * @param bary
   *          closest point(s) in barycentric coordinates.
   */
  public static void projectPointSetOntoPolygon(PgPointSet pointSet,
      PgPolygon domain, PdBary[] bary) {
    // Project onto closest point.
    int numV = pointSet.getNumVertices() - 1;
    for (int v = 0; v < numV; v++) {
      PdVector vertex = pointSet.getVertex(v);
      PwBary.projectOntoPolygon(vertex, domain, bary[v]);
    }
  }
  
  /**
   * Travel from starting point along line to travel end point on given
   * 'geometry'. Exit when line to travel end point does not lie on given
   * geometry.
   */
  public boolean projectOntoElementSet(PgElementSet geom, PdBary startPoint,
        PdVector point, boolean walkAlongBoundary, PdBary outBary) {
    return projectLocal(geom, startPoint, point, null, walkAlongBoundary, outBary, null);
  }

  /**
   * The local state code is -1 for inside the current element, 0..2 for the local edge the
   * position lies on, and -2 for stop. A -2 from handleVertex ends with true, while a -2 from
   * handleEdge or shootInTriangle ends with false.
   */
  public boolean projectLocal(PgElementSet geom, PdBary bary, PdVector point,
      PdVector dir, boolean walkAlongBoundary, PdBary outBary,
      PgIntrinsicPolygon outPoly) {
    if (geom.getDimOfElements() != 3) {
      PsDebug.warning("Geometry must be triangulated");
      return false;
    }

    int e = bary.getElementInd();
    if (e < 0) {
      PsDebug.warning("No element index set in bary.");
      return false;
    }
    int locEdgeInd = bary.isOnEdge(PgPolygonOnElementSet.BARYEPS);

    // Set output to starting point.
    if (outBary != null) {
      // When outBary is given, only outBary is walked and the caller's bary stays unchanged.
      // Otherwise the given bary itself is moved.
      outBary.copy(bary);
      bary = outBary;
    }

    do{
       int locVertInd = bary.isOnVertex(PgPolygonOnElementSet.BARYEPS);
       if(locVertInd >= 0){
           locEdgeInd = handleVertex(geom, bary, locVertInd, point, walkAlongBoundary,outPoly);
           if(locEdgeInd == -2)
               return true;
       } else if(locEdgeInd >= 0){
           locEdgeInd = handleEdge(geom, bary, locEdgeInd, point, walkAlongBoundary);
           if(locEdgeInd == -2)
             return false;
       } else
           locEdgeInd = -1;
       locEdgeInd = shootInTriangle(geom, bary, point, locEdgeInd, locEdgeInd >= 0, outPoly);
    } while(locEdgeInd >= 0);
    // Destination reached inside an element.
    if (locEdgeInd == -1)
      return true;

    return false;
  }
  
  /**
   * At an edge, the walk enters the interior of e if the destination projects onto the inner side
   * of this edge in e. It switches to the neighbour if that side also holds there and the
   * neighbour's plane is closer to parallel with the walking direction. Otherwise it keeps walking
   * on the edge, or aborts at a boundary unless walkAlongBoundary is set.
   */
  private int handleEdge(PgElementSet geom, PdBary bary, int locEdgeInd, PdVector destinationPoint,
      boolean walkAlongBoundary){
    boolean shootOnEdge;
    int e = bary.getElementInd();
    
    int ne = geom.getNeighbour(e).m_data[locEdgeInd];
    if(walkAlongBoundary || ne >= 0){
      shootOnEdge = true;
      
      PwBary.getVertex(m_destVec, geom, bary);
      m_destVec.sub(destinationPoint);
      m_destVec.normalize();
      // The result is the unit direction from the current position toward the destination.
      m_destVec.multScalar(-1);
      
      // MAX_VALUE lets the neighbour win whenever e gave no candidate.
      double dot = Double.MAX_VALUE;
      if (PwBary.projectOntoElement(geom, e, destinationPoint, m_endPointBary) != null) {
        if (m_endPointBary.m_data[locEdgeInd] > 0) {
          shootOnEdge = false;
          dot = Math.abs(m_destVec.dot(geom.getElementNormal(e)));
        }
      }
        
      if(ne != -1){
        if (PwBary.projectOntoElement(geom, ne, destinationPoint, m_endPointBary) != null) {
          int nLocEdgeInd = geom.getNeighbour(ne).getIndexOf(e);
          if(nLocEdgeInd < 0){
            PsDebug.warning("Invalid neighbours");
            return -2;
          }
          if(m_endPointBary.m_data[nLocEdgeInd] > 0){
            if(Math.abs(m_destVec.dot(geom.getElementNormal(ne))) < dot){
              shootOnEdge = false;
              locEdgeInd = PwBary.changeBarycentricOnEdge(geom, bary, locEdgeInd);
            }
          }
        }
      }
    
      if(shootOnEdge) // walk on the edge, as the destination point is still outside
        return locEdgeInd;
      else
        return -1; // advance to interior of geom
    }
    return -2; // abort
  }
  
  private int handleVertex(PgElementSet geom, PdBary bary, int locVertInd, PdVector destinationPoint,
      boolean walkAlongBoundary, PgIntrinsicPolygon outPoly) {
    boolean shootOnEdge;
    int e = bary.getElementInd();
    int v = geom.getElement(e).m_data[locVertInd];

    // The star of vertex v is built starting at element e, where the walk currently is.
    m_star.makeVertexStar(geom, v, e);
    double dot = Double.MAX_VALUE;

    m_destVec.sub(destinationPoint, geom.getVertex(v));
    double len = m_destVec.length();
    // Destination coincides with the vertex.
    if (len < 1.0E-10) {
      return -2;
    }
    m_destVec.multScalar(1 / len);
    PiVector elements = m_star.getElement();
    PiVector locInds = m_star.getVertexLocInd();
    PiVector link = m_star.getLink();
    int numE = m_star.getSize();

    int bestElementInd = -1;
    shootOnEdge = false;
    for (int i = 0; i < numE; i++) {
      int ne = elements.m_data[i];
      int nLocInd = locInds.m_data[i];
      if (PwBary.projectOntoElement(geom, ne, destinationPoint, m_endPointBary) != null) {
        // Both coordinates other than the centre vertex are positive, which means the destination
        // lies inside the angle of element ne at the centre vertex.
        if (m_endPointBary.m_data[(nLocInd + 1) % 3] > 0 && m_endPointBary.m_data[(nLocInd + 2) % 3] > 0) {
          double newDot = Math.abs(m_destVec.dot(geom.getElementNormal(ne)));
          if (newDot < dot) {
            dot = newDot;
            bestElementInd = i;
            shootOnEdge = false;
          }
        }
      }
    }

    if (bestElementInd != -1) { // cut in interior
      int increment = 1;
      if (!m_star.isClosed()) { // boundary
        // For an open star the walk turns toward the target so that it never wraps across the
        // boundary gap.
        if (bestElementInd < elements.getIndexOf(e)) { // other direction
          increment = -1;
        }
      }
      // walk to interior
      for (int ind = elements.getIndexOf(e); ind != bestElementInd; ind = (numE
          + ind + increment) % numE) {
        int locInd = geom.getNeighbour(elements.m_data[ind]).getIndexOf(
            elements.m_data[(numE + ind + increment) % numE]);
        PwBary.changeBarycentricOnEdge(geom, bary, locInd);
        if (outPoly != null) {
          outPoly.addVertexIntrinsic(bary);
        }
      }
      return -1;
    } // end if bestElementInd

    // Otherwise the link edge most aligned with the direction is chosen. Starting at 0 admits only
    // edges pointing forward.
    dot = 0;
    int bestVertexInd = -1;
    // An open star has one more link vertex than it has elements.
    int numV = numE;
    if (!m_star.isClosed()) {
      numV++;
    }

    for (int i = 0; i < numV; i++) {
      m_edge.sub(geom.getVertex(link.m_data[i]), geom.getVertex(v));
      double newDot = PdVector.dot(m_edge, m_destVec);
      if (newDot > dot) {
        dot = newDot;
        bestVertexInd = i;
        shootOnEdge = true;
      }
    }

    if (shootOnEdge) {
      // traverse star to first element on edge
      if (walkAlongBoundary || m_star.isClosed()
          || (bestVertexInd != 0 && bestVertexInd != numV - 1)) {
        for (int k = 0; k < numE; k++) {
          int elInd = (e + k) % numE;
          PiVector element = geom.getElement(elements.m_data[elInd]);
          int elementSize = element.getSize();
          if (element.m_data[(locInds.m_data[elInd] + elementSize + 1) % elementSize] == link.m_data[bestVertexInd]
              || element.m_data[(locInds.m_data[elInd] + elementSize - 1) % elementSize] == link.m_data[bestVertexInd]) {
            bestElementInd = elInd;
            break;
          }
        }
      } else {
        return -2;
      } 
    } else {
      return -2;
    }

    int increment = 1;
    if (!m_star.isClosed()) { // boundary
      if (bestElementInd < elements.getIndexOf(e)) { // other direction
        increment = -1;
        if (bestVertexInd != 0) {
          bestElementInd += 1;
        }
      }
    }

    for (int ind = elements.getIndexOf(e); ind != bestElementInd; ind = (numE
        + ind + increment) % numE) {
      int locInd = geom.getNeighbour(elements.m_data[ind]).getIndexOf(
          elements.m_data[(numE + ind + increment) % numE]);
      PwBary.changeBarycentricOnEdge(geom, bary, locInd);
      if (outPoly != null) {
        outPoly.addVertexIntrinsic(bary);
      }
    }
    int locInd = geom.getElement(elements.m_data[bestElementInd]).getIndexOf(
        link.m_data[bestVertexInd]);
    if (locInd < 0) {
      PsDebug.warning("Problem in neighbours");
      return -2;
    }
    // Local indices sum to 3, so this gives the third index. Example: link vertex at 2 and centre
    // at 0 gives 1, and the edge opposite it is the centre-to-link edge to walk on.
    return (3 - locInd - locInds.m_data[bestElementInd]);
  }
  
  private int shootInTriangle(PgElementSet geom, PdBary bary, PdVector point, int locEdgeInd, 
      boolean shootOnEdge, PgIntrinsicPolygon outPoly){
    int e = bary.getElementInd();
    if (PwBary.projectOntoElement(geom, e, point, m_endPointBary) == null) {
      PsDebug.warning("Projected polygon ends in degenerated triangle.");
      return -2;
    }
    // Compute intersections with boundary of current element.
    double time = 1.0;
    if(shootOnEdge)
      PwBary.projectOntoElementEdge(geom, m_endPointBary, locEdgeInd);
    m_dir.sub(m_endPointBary, bary);
    // projection on another edge, which is nearer than the current edge
    int newLocEdgeInd = -1;
    for (int j = 0; j < 3; j++) {
      // The edge the position lies on is skipped, since its zero coordinate would otherwise stop
      // the step at t = 0.
      if(j == locEdgeInd)
        continue;
      // Coordinate j reaches zero at t = -b_j / d_j, so only decreasing coordinates can leave the
      // triangle. Example: b_j = 0.2 and d_j = -0.5 give t = 0.4. With d_j = 0 the value is
      // infinite or NaN and fails the range test.
      double t = -bary.m_data[j] / m_dir.m_data[j];
      if (m_dir.m_data[j] < 0 && t >= 0 && t <= time + PgPolygonOnElementSet.BARYEPS) {
        // The step is capped at 1 so it never passes the destination.
        time = Math.min(t, 1.0);
        newLocEdgeInd = j;
      }
    }
    // A value of -1 means the destination was reached inside this element.
    locEdgeInd = newLocEdgeInd;
    // A first crossing at the start point would make no progress, so the walk stops here.
    if (time == 0){ // invalid direction
      PsDebug.warning("Possible endlessloop detected. Abort.");
      return -2; // abort
    }
    // Advance to intersection with to boundary of current element.
    m_dir.multScalar(time);
    bary.add(m_dir);
    if (outPoly != null) { // push last fringe.
      outPoly.addVertexIntrinsic(bary);
    }
    return locEdgeInd;
  }

  /**
   * Walk from the start point in 'bary' towards the given point, element by
   * element, optionally recording the visited positions in 'outPoly'.
   */
  public boolean projectLocal2(PgElementSet geom, PdBary bary, PdVector point,
      PdVector dir, boolean walkAlongBoundary, PdBary outBary,
      PgIntrinsicPolygon outPoly) {
    if (geom.getDimOfElements() != 3) {
        PsDebug.warning("Geometry must be triangulated");
        return false;
    }
        
    int prevE = -1;
    int e = bary.getElementInd();
    if(e < 0){
        PsDebug.warning("No element index set in bary.");
        return false;
    }
    double time;
    int locIdx;

    // Set output to starting point.
    if(outBary != null){
        outBary.copy(bary);
        bary = outBary;
    }

    do{
      if (PwBary.projectOntoElement(geom, e, point, m_endPointBary) == null) {
        PsDebug.warning("Projected polygon ends in degenerated triangle.");
        return true;
      }

      // Compute intersections with boundary of current element.
      m_dir.sub(m_endPointBary, bary);

      // Natural on positve side of triangle.
      time = 1.0;
      locIdx = -1;
      for(int j = 0; j < 3; j++){
          // This is the same exit-time rule as in shootInTriangle, with no edge excluded.
          double t = -bary.m_data[j] / m_dir.m_data[j];
          if(m_dir.m_data[j] < 0 && t >= 0 && t <= time + PgPolygonOnElementSet.BARYEPS){
              time = Math.min(t, 1.0);
              locIdx = j;
          }
      }

      // Advance to intersection with to boundary of current element.
      m_dir.multScalar(time);
      bary.add(m_dir);

      // Ready?
      if(locIdx < 0)
          break;

      // advance to next element
      PwBary.projectOntoElementEdge(locIdx, bary);

      // jump to neighbour element.
      int ne = geom.getNeighbour(e).m_data[locIdx];
      if(ne < 0) {
          if(outPoly != null){ // push last fringe.
              outPoly.addVertexIntrinsic(bary);
          }
          // Abort or cut polygon at boundary?
          if(!walkAlongBoundary){
              return true;
          }

          PsDebug.warning("Polygon cutted at surface boundary.");
          return true;
      }

      // Add element index to polygon - but do not add it several times. The
      // problem of adding several indices arises at certain border points
      // where a projected polygon will walk several times within the same
      // element.
      if(outPoly != null){
          if(ne != prevE)
              outPoly.addVertexIntrinsic(bary);
          else outPoly.setNumVertices(outPoly.getNumVertices() - 1);
      }
      PiVector element = geom.getElement(e);
      PiVector nElement = geom.getElement(ne);
      // Stepping straight back into the element just left would oscillate. The vertex just added
      // is dropped, and the walk ends with false below.
      boolean walkBack = (ne == prevE);

      prevE = (!walkBack) ? e : -1;
      
      // The two edge vertices are matched by global index into the neighbour's local order. The
      // third coordinate is 0 because the position lies on the shared edge.
      int idx1 = (locIdx + 1) % 3;
      int nIdx1 = nElement.getIndexOf(element.m_data[idx1]);
      int idx2 = (locIdx + 2) % 3;
      int nIdx2 = nElement.getIndexOf(element.m_data[idx2]);
      m_nBary.set(0.0, 0.0, 0.0);
      m_nBary.m_data[nIdx1] = bary.m_data[idx1];
      m_nBary.m_data[nIdx2] = bary.m_data[idx2];
      bary.copy(m_nBary);
      e = ne;
      bary.setElementInd(e);

      if(walkBack)
          return false;

    } while(time < 1);
    if(locIdx < 0 && outPoly != null){
        outPoly.addVertexIntrinsic(bary);
    }
    return false;
  }

  /**
   * Project a point onto a polygon by walking from the edge stored in
   * 'projectionBary' to the neighbouring edges until the closest edge is found.
   * 
   * @return barycentric coordinates of the projection, or null on failure.
   */
  public static PdBary projectLocal(PdVector point, PgPolygon polygon,
      PdBary projectionBary, PdVector projection) {
    if (projectionBary == null) {
      projectionBary = new PdBary(3);
    } else {
      projectionBary.setSize(3);
    }
    // A polygon with n vertices has n - 1 edges between consecutive vertices. The start edge is
    // taken from the element index of projectionBary.
    int numEdges = polygon.getNumVertices() - 1;
    int edge = projectionBary.getElementInd();
    int bestVertex = -1;
    while (true) {
      PdVector v0 = polygon.getVertex(edge);
      PdVector v1 = polygon.getVertex(edge + 1);
      if (!PdBary.getBary(projectionBary, point, v0, v1)) {
        PsDebug.warning("Polygon must not have two neighbour vertices which are at the same location");
        return null;
      }
      double t = projectionBary.m_data[1];
      if (t <= 0) {
        // try previous edge
        if (edge != 0 && bestVertex != edge) {
          bestVertex = edge;
          edge--;
          continue;
        }
        projectionBary.set(1.0, 0.0);
      } else if (t >= 1) {
        // try next edge
        if (edge != numEdges - 1 && bestVertex != edge + 1) {
          bestVertex = edge + 1;
          edge++;
          continue;
        }
        projectionBary.set(0.0, 1.0);
      }
      break;
    }
    projectionBary.setElementInd(edge);
    if (projection != null) {
      PwBary.getVertex(projection, polygon, projectionBary);
    }
    return projectionBary;
  }

  /**
   * Create an intrinsic polygon through the given vertex indices of 'geom'.
   */
  public static PgIntrinsicPolygon projectPolygonOntoElementSet(PgElementSet geom,
      PiVector curve, PgIntrinsicPolygon outCurve, int incidentElement) {
    if (outCurve == null) {
      outCurve = new PgIntrinsicPolygon(geom);
    } else {
      outCurve.setGeometry(geom);
    }
    outCurve.setName("Projected " + curve.getName());
    int num = curve.getSize();
    for (int i = 0; i < num; i++) {
      outCurve.addVertexIntrinsic(curve.m_data[i], incidentElement);
    }
    return outCurve;
  }

  public PgIntrinsicPolygon projectPolygonOntoElementSet(PgElementSet geom,
      PgPolygon curve, PdBary startPoint, boolean walkAlongBoundary,
      PgIntrinsicPolygon outCurve) {
    return (PgIntrinsicPolygon) projectPolygonOntoElementSet_(geom, curve,
        startPoint, walkAlongBoundary, outCurve, true);
  }

  public PgPolygonOnElementSet projectPolygonOntoElementSet(PgElementSet geom,
      PgPolygon curve, PdBary startPoint, boolean walkAlongBoundary,
      PgPolygonOnElementSet outCurve) {
    return projectPolygonOntoElementSet_(geom, curve, startPoint,
        walkAlongBoundary, outCurve, false);
  }

  private PgPolygonOnElementSet projectPolygonOntoElementSet_(PgElementSet geom,
      PgPolygon curve, PdBary startPoint, boolean walkAlongBoundary,
      PgPolygonOnElementSet outCurve, boolean intrinsic) {
    if (geom.getDimOfElements() != 3) {
      PsDebug.warning("Geometry must be triangulated");
      return null;
    }
    if (!geom.hasElementNormals()) {
      geom.makeElementNormals();
    }
    if (intrinsic) {
      if (outCurve == null) {
        outCurve = new PgIntrinsicPolygon(geom);
      } else {
        if (!(outCurve instanceof PgIntrinsicPolygon)) {
          PsDebug.warning("Polygon must derive from (PgIntrinsicPolygon)");
          return null;
        }
        outCurve.setGeometry(geom);
      }
    } else if (outCurve == null) {
      outCurve = new PgPolygonOnElementSet(geom);
    } else {
      outCurve.setGeometry(geom);
    }
    outCurve.setName("Projected " + curve.getName());
    int numVertices = curve.getNumVertices();
    int numEdges = curve.getNumEdges();
    outCurve.setClosed(curve.isClosed());
    if (numVertices == 0) {
      return outCurve;
    }

    // Project the first vertex.
    PdBary bary = null;
    if (startPoint == null) {
      bary = PwBary.projectOntoElementSet(geom, curve.getVertex(0), null);
    } else {
      bary = new PdBary(3);
      projectLocal(geom, startPoint, curve.getVertex(0), null, walkAlongBoundary, bary, null);
    }
    if (bary == null) {
      return null;
    }

    // On an edge choose the element whose plane is closest to the next vertex.
    if (numVertices > 1 && bary.isOnEdge() != -1) {
      PdBary[] baries = PwBary.getBaryDescriptions(geom, bary, PgPolygonOnElementSet.BARYEPS);
      double minDist = Double.POSITIVE_INFINITY;
      int bestIndex = -1;
      for (int i = 0; i < baries.length; i++) {
        int e = baries[i].getElementInd();
        double dist = Math.abs(PuVectorGeom.distOfPointToPlane(curve.getVertex(1),
            geom.getVertex(geom.getElement(e).m_data[0]), geom.getElementNormal(e)));
        if (dist < minDist) {
          minDist = dist;
          bestIndex = i;
        }
      }
      if (bestIndex < 0) {
        PsDebug.warning("Error in projection");
        return null;
      }
      bary = baries[bestIndex];
    }
    if (intrinsic) {
      ((PgIntrinsicPolygon) outCurve).addVertexIntrinsic(bary);
    } else {
      // The vertex position is a placeholder, because the curve point is defined by its bary.
      int ind = outCurve.addVertex(new PdVector(3));
      outCurve.setVertexBary(ind, bary);
    }

    // Walk along each edge of the curve.
    PdBary outBary = new PdBary(3);
    for (int i = 0; i < numEdges; i++) {
      // The modulo closes the last edge of a closed curve back to vertex 0.
      int endPointIdx = (i + 1) % numVertices;
      PdVector endPoint = curve.getVertex(endPointIdx);
      if (intrinsic) {
        // A failed walk returns the curve built up to that point.
        if (!projectLocal(geom, bary, endPoint, null, walkAlongBoundary, outBary, (PgIntrinsicPolygon) outCurve)) {
          return outCurve;
        }
      } else {
        if (!projectLocal(geom, bary, endPoint, null, walkAlongBoundary, outBary, null)) {
          return outCurve;
        }
        int ind = outCurve.addVertex(new PdVector(3));
        outCurve.setVertexBary(ind, outBary);
      }
      // The next edge starts where this one ended.
      bary.copy(outBary);
    }
    return outCurve;
  }

  /**
   * Project a vertex onto the element set by walking from element 'elemInd'
   * to neighbouring elements, optionally along the given vertex normal.
   * 
   * @return false if the walk hit the boundary or produced no element.
   */
  public static boolean projectPointOntoElementSet(PgElementSet target,
      PdVector vertex, PdVector vertexNormal, int elemInd, PdBary outBary,
      boolean ignoreOutside) {
    boolean bDebug = true;
    // After 200 element steps, the global closest-point projection is used instead.
    final int maxStep = 200;
    PiVector[] elements = target.getElements();
    PiVector[] neighbour = target.getNeighbours();
    PdVector[] elementNormal = target.getElementNormals();
    boolean done = false;
    int initialElem = elemInd;
    PgVertexStar star = new PgVertexStar();
    int prevElemInd = -1;
    PdBary bary = new PdBary(3);
    boolean didProject = false;
    boolean hitBoundary = false;
    PdVector vertexCopy = new PdVector(3);
    int step;
    walk:
    for (step = 0; step < maxStep && !done; step++) {
      if (elemInd == -1) {
        hitBoundary = true;
        break;
      }
      // The star search below has already projected into the new element, so projecting again is
      // skipped.
      if (!didProject) {
        vertexCopy.copy(vertex);
        done = projectVertexOntoElement(target, vertexCopy, vertexNormal, elemInd, outBary);
        if (done) {
          break;
        }
      }
      didProject = false;
      int edgeInd = PwBary.liesOnEdge(outBary);
      if (edgeInd == -1) {
        // Projection lies on a vertex: search the vertex star.
        int vertInd = PwBary.liesOnVertex(outBary);
        if (vertInd == -1) {
          PsDebug.error("we should never get here!");
        }
        int[] elem = elements[elemInd].m_data;
        star.makeVertexStar(target, elem[vertInd], elemInd);
        PiVector vertexLocInd = star.getVertexLocInd();
        int[] ie = star.getElement().m_data;
        int nextElementInd = -1;
        boolean liesOnEdge = false;
        boolean alwaysLiesOnCenterVertex = true;
        int numStarElements = star.getSize();
        for (int i = 0; i < numStarElements; i++) {
          int iei = ie[i];
          if (iei == elemInd) {
            continue;
          }
          vertexCopy.copy(vertex);
          done = projectVertexOntoElement(target, vertexCopy, vertexNormal, iei, bary);
          if (done) {
            outBary.copy(bary);
            break;
          }
          int onVertex = PwBary.liesOnVertex(bary);
          // A projection back onto the centre vertex of the star gives no progress.
          boolean liesOnCenterVertex = onVertex == vertexLocInd.m_data[i];
          if (liesOnCenterVertex) {
            continue;
          }
          alwaysLiesOnCenterVertex = false;
          int onEdge = PwBary.liesOnEdge(bary);
          boolean liesOnOppositeEdge = onEdge == vertexLocInd.m_data[i];
          if (!liesOnOppositeEdge && (onVertex == -1 || liesOnCenterVertex)) {
            if (!liesOnEdge) {
              nextElementInd = iei;
              outBary.copy(bary);
              liesOnEdge = true;
            }
            continue;
          }
          nextElementInd = iei;
          outBary.copy(bary);
          break;
        }
        if (alwaysLiesOnCenterVertex) {
          hitBoundary = !star.isClosed();
        }
        // The walk stops when every star element projects onto the centre vertex, or when the only
        // edge candidate leads back to the previous element.
        if (!done && !alwaysLiesOnCenterVertex && (!liesOnEdge || nextElementInd != prevElemInd)) {
          prevElemInd = elemInd;
          elemInd = nextElementInd;
          didProject = true;
        } else {
          break walk;
        }
      } else {
        // Projection lies on an edge: step to the neighbour element.
        int nextElemInd = neighbour[elemInd].m_data[edgeInd];
        hitBoundary = nextElemInd == -1;
        // Returning to the previous element would oscillate between the two.
        if (hitBoundary || prevElemInd == nextElemInd) {
          break;
        }
        double dihedral = elementNormal[nextElemInd].dot(elementNormal[elemInd]);
        // The walk stops at a fold where the normals meet at 90 degrees or more.
        if (dihedral < 1.0E-10) {
          break;
        }
        prevElemInd = elemInd;
        elemInd = nextElemInd;
      }
    }
    boolean result = true;
    if (step == maxStep) {
      PsDebug.warning("too many iterations, elemInd = " + initialElem);
      PwBary.projectOntoElementSet(target, vertex, outBary);
    } else if (hitBoundary) {
      if (ignoreOutside) {
        // With ignoreOutside, element index -1 marks a vertex that is outside.
        outBary.set(-1, 0.0, 0.0, 0.0);
      } else {
        PwBary.projectOntoElementSet(target, vertex, outBary);
      }
      result = false;
    }
    if (!ignoreOutside && outBary.m_elementInd == -1) {
      PsDebug.warning("wrong output");
      result = false;
    }
    return result;
  }

  /**
   * Convert barycentric coordinates on a boundary polygon to barycentric
   * coordinates on the elements of the boundary's element set.
   */
  public static void convertFromBoundaryToElementSet(PgBndPolygon domain,
      PdBary[] bary2d, PgBndPolygon polyIn, PdBary[] bary3d) {
    int polyLen = polyIn.getNumVertices() - 1;
    int[] vertInd = polyIn.getVertexInd().m_data;
    int[] targetVertInd = domain.getVertexInd().m_data;
    int[] targetElemInd = domain.getElementInd().m_data;
    int[] targetEdgeInd = domain.getNeighbourLocInd().m_data;
    PgElementSet target = domain.getGeometry();
    PiVector[] elements = target.getElements();
    for (int i = 0; i < polyLen; i++) {
      int iv = vertInd[i];
      if (bary3d[iv] == null) {
        bary3d[iv] = new PdBary(3);
      } else if (bary3d[iv].getSize() != 3) {
        bary3d[iv].setSize(3);
      }
      // For the 2D bary, the element index is the edge index on the boundary polygon.
      int edgeInd = bary2d[i].m_elementInd;
      int startVertex = targetVertInd[edgeInd];
      int elemInd = targetElemInd[edgeInd];
      int oppVertLocInd = targetEdgeInd[edgeInd];
      // These are the two local indices other than the opposite vertex. They are swapped if needed
      // so that v0Ind holds startVertex. Example: opposite vertex 0 gives 1 and 2.
      int v1Ind = (oppVertLocInd + 1) % 3;
      int v0Ind = (v1Ind + 1) % 3;
      int[] element = elements[elemInd].m_data;
      if (startVertex != element[v0Ind]) {
        int tmp = v0Ind;
        v0Ind = v1Ind;
        v1Ind = tmp;
      }
      bary3d[iv].setElementInd(elemInd);
      bary3d[iv].m_data[v0Ind] = bary2d[i].m_data[0];
      bary3d[iv].m_data[v1Ind] = bary2d[i].m_data[1];
      // The point lies on the boundary edge, so the opposite vertex has weight 0.
      bary3d[iv].m_data[oppVertLocInd] = 0.0;
    }
  }

  /**
   * Project all vertices of 'geom' onto 'target' by a front traversal of the
   * surface starting at 'startElement'.
   * 
   * @return the projected boundary points, or null if boundaries are not mapped.
   */
  public static PgPointSetOnPolygon[] projectSurface(PgElementSet geom,
      PgPointSetOnElementSet surfacePoints, PgElementSet target,
      PgElementSet source, boolean mapBoundaries, int startElement,
      boolean ignoreOutside) {
    boolean clearAllTags = true;
    int tag = 0;
    int noe = geom.getNumElements();
    int nov = geom.getNumVertices();
    PiVector[] elements = geom.getElements();
    // Element index -1 marks vertices that are not yet projected.
    PdBary[] bary = PdBary.realloc(null, nov, 3);
    surfacePoints.setVertexBary(bary);
    for (int i = 0; i < noe; i++) {
      elements[i].clearTag(0);
    }
    PdVector[] v = geom.getVertices();
    for (int i = 0; i < nov; i++) {
      v[i].clearTag(0);
    }
    PgPointSetOnPolygon[] boundaryPoint = null;
    if (mapBoundaries) {
      boundaryPoint = projectBoundaries(geom, target);
      PgBndPolygon[] bnd = geom.getBoundaries();
      int numBnd = bnd.length;
      for (int bndInd = 0; bndInd < numBnd; bndInd++) {
        PgPointSetOnPolygon boundaryPoints = boundaryPoint[bndInd];
        if (boundaryPoints == null) continue;
        PgBndPolygon poly = bnd[bndInd];
        PiVector vertInd = poly.getVertexInd();
        convertFromBoundaryToElementSet((PgBndPolygon) boundaryPoints.getGeometry(),
            boundaryPoints.getVertexBary(), poly, bary);
        int polyLen = poly.getNumVertices() - 1;
        for (int i = 0; i < polyLen; i++) {
          int iv = vertInd.m_data[i];
          PdVector vertex = v[iv];
          vertex.setTag(0);
        }
      }
    }
    // A negative start element falls back to element 0.
    startElement = startElement >= 0 ? startElement : 0;
    PuElementSetIterator it = new PuElementSetIterator(geom, 0);
    int startVertex = geom.getElement(startElement).m_data[0];
    it.init(startVertex, 2);
    // This keeps the position of the start vertex for the reprojection at the end.
    PdVector firstVertex = PdVector.copyNew(v[startVertex]);
    PwBary.projectOntoElementSet(target, geom.getVertex(startVertex), bary[startVertex]);
    while (it.hasNext()) {
      int v0 = it.getNext();
      int startElem = bary[v0].m_elementInd;
      // A vertex whose projection failed does not seed projections of its successors.
      if (startElem == -1) {
        continue;
      }
      // Project unvisited successors starting at the element of v0.
      PiVector succ = it.getSuccessors();
      for (int n = 0; n < succ.getSize(); n++) {
        int v1 = succ.getEntry(n);
        if (bary[v1].m_elementInd == -1) {
          PdVector vertex = geom.getVertex(v1);
          // The vertex normal is used as the projection direction only when source is given.
          PdVector normal = source != null ? geom.getVertexNormal(v1) : null;
          boolean result = projectPointOntoElementSet(target, vertex, normal,
              startElem, bary[v1], ignoreOutside);
          if (!result) {
            it.blockEdge(n);
          }
        }
      }
    }
    // The start vertex was placed by a global closest-point projection. With ignoreOutside it is
    // reprojected locally along its normal, like the other vertices.
    if (bary[startVertex].m_elementInd != -1 && ignoreOutside) {
      projectPointOntoElementSet(target, firstVertex, geom.getVertexNormal(startVertex),
          bary[startVertex].m_elementInd, bary[startVertex], ignoreOutside);
    }
    return boundaryPoint;
  }

  private static PgPointSetOnPolygon[] projectBoundaries(PgElementSet geom,
      PgElementSet target) {
    boolean bDebug = true;
    PwBoundary.makeBoundary(geom);
    PgBndPolygon[] bnd = geom.getBoundaries();
    int numBnd = bnd.length;
    PdVector[] bndCenter = new PdVector[numBnd];
    PgPointSetOnPolygon[] boundaryPoints = new PgPointSetOnPolygon[numBnd];
    PwBoundary.makeBoundary(target);
    PgBndPolygon[] domainBnd = target.getBoundaries();
    PdVector[] domainBndCenter = new PdVector[domainBnd.length];
    for (int i = 0; i < domainBnd.length; i++) {
      domainBndCenter[i] = domainBnd[i].getCenterOfGravity();
    }
    for (int bndInd = 0; bndInd < numBnd; bndInd++) {
      bnd[bndInd].setClosed(true);
    }
    if (domainBnd.length == 0) {
      PsDebug.warning("Domain has no boundaries.");
      // Without target boundaries, no boundary is mapped and all entries remain null.
      numBnd = 0;
    }
    for (int bndInd = 0; bndInd < numBnd; bndInd++) {
      PgBndPolygon poly = bnd[bndInd];
      bndCenter[bndInd] = poly.getCenterOfGravity();
      // Pick the target boundary with the closest center.
      double minDist = Double.MAX_VALUE;
      int targetPolyInd = -1;
      for (int i = 0; i < domainBnd.length; i++) {
        double d = bndCenter[bndInd].dist(domainBndCenter[i]);
        if (d < minDist) {
          minDist = d;
          targetPolyInd = i;
        }
      }
      System.out.println("projecting " + bndInd + " onto " + targetPolyInd);
      int polyLen = poly.getNumVertices() - 1;
      PdBary[] bary2d = PdBary.realloc(null, polyLen, 2);
      PgBndPolygon targetPoly = domainBnd[targetPolyInd];
      boundaryPoints[bndInd] = new PgPointSetOnPolygon(targetPoly);
      projectPointSetOntoPolygon(poly, targetPoly, bary2d);
      boundaryPoints[bndInd].setNumVertices(bary2d.length);
      boundaryPoints[bndInd].setVertexBary(bary2d);
    }
    return boundaryPoints;
  }

  /**
   * Project a vertex onto the given element, along the vertex normal if given.
   * 
   * @return true if the projection lies inside the element.
   */
  private static boolean projectVertexOntoElement(PgElementSet target,
      PdVector vertex, PdVector vertexNormal, int elemInd, PdBary outBary) {
    PdVector elementNormal = target.getElementNormal(elemInd);
    // The vertex is moved along its normal into the element plane: s = -((vertex - v0) · N) / (N ·
    // n). When the normal is nearly parallel to the plane, only closest-point projection is used.
    // The vertex is changed in place, so callers pass a copy.
    if (vertexNormal != null && Math.abs(vertexNormal.dot(elementNormal)) > 1.0E-10) {
      PdVector v0 = target.getVertex(target.getElement(elemInd).m_data[0]);
      double pn = 0.0;
      int dim = vertex.getSize();
      for (int i = 0; i < dim; i++) {
        pn += (vertex.m_data[i] - v0.m_data[i]) * elementNormal.m_data[i];
      }
      double div = elementNormal.dot(vertexNormal);
      if (Math.abs(div) > 1.0E-10) {
        vertex.blendBase(vertex, -pn / div, vertexNormal);
      }
    }
    PwBary.projectOntoElement(target, elemInd, vertex, outBary);
    boolean done = outBary.isInside();
    // When the projection lies outside the element, outBary is replaced by coordinates within the
    // element. False tells the caller to keep walking.
    if (!done) {
      PdBary.getBaryInside(outBary, vertex, target.getElementVertices(elemInd));
    }
    return done;
  }
}
