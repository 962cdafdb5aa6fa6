package devEZ.projects.cloudSystem;

import devEZ.tools.C;

import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Builds a triangulation of a point set in which the given cycle edges are kept as fixed edges,
 * splits its faces into regions walled off by those cycles, and picks one region. Call
 * triangulate(), then segment(), then bipartite(), because each step reads fields that the one
 * before it fills.
 */
public class ConstrainedTriangulation {

  // Attributes

  private PgPointSet points;
  private ArrayList<PiVector> edges;
  private ArrayList<PiVector> faces;
  private PiVector[] point2point;

  private PgElementSet mesh;
  private ArrayList<PiVector> segments;
  private int[] face2segment;

  private ArrayList<PiVector> cycleEdges;
  private int finalFaceSegmentIndex;

  // Constructors

  private class Applicant implements Comparable<Applicant> {

    // Attributes

    private int index1;
    private int index2;
    private Double weight;
    private boolean processed;

    // Constructors

    private Applicant(int index1, int index2, double weight) {

      this.index1 = index1;
      this.index2 = index2;
      this.weight = weight;
      processed = false;

    } // Constructor

    // Methods

    @Override
    public int compareTo(Applicant o) {

      // The order is reversed, so larger weights sort first. In triangulate this puts edgeStar in
      // descending angle order.
      return o.weight.compareTo(this.weight);

    } // compareTo()

    int getIndex1() {

      return index1;

    } // getIndex1()

    int getIndex2() {

      return index2;

    } // getIndex2()

    Double getWeight() {

      return this.weight;

    } // getWeight()

    void setWeight(double weight) {

      this.weight = weight;

    } // setWeight();

    boolean getProcessed() {

      return processed;

    } // getProcessed();

    void setProcessed(boolean processed) {

      this.processed = processed;

    } // setProcessed();

  } // Class Applicant

  /**
   * Every cycle entry must be a vertex index below points.getNumVertices(). A null cycles argument
   * gives an unconstrained triangulation.
   */
  public ConstrainedTriangulation(PgPointSet points, PiVector[] cycles) {

    this.points = points;
    edges = new ArrayList<>();
    cycleEdges = new ArrayList<>();
    faces = new ArrayList<>();

    // Initialize point2point

    int nov = this.points.getNumVertices();
    point2point = new PiVector[nov];

    for (int i = 0; i < nov; i++) {

      point2point[i] = new PiVector();

    } // for

    // Process cycles

    if (cycles != null) {

      for (PiVector cycle : cycles) {

        // Ignore double ends

        if (cycle.getFirstEntry() == cycle.getLastEntry()) {

          // This changes the caller's PiVector. A closed cycle [a,b,c,a] becomes [b,c,a], which
          // still yields the edges (b,c), (c,a) and (a,b) through the wrap-around below.
          cycle.removeEntry(0);

        } // if

        // Initialize intern components with current cycle

        int cycleLen = cycle.getSize();

        for (int i = 0; i < cycleLen; i++) {

          PiVector edge = new PiVector(cycle.getEntry(i), cycle.getEntry((i + 1) % cycle.getSize()));
          // Lower index first, so segment() can match shared face edges against cycleEdges.
          edge.sort();
          edges.add(edge);
          point2point[edge.getFirstEntry()].addEntry(edge.getLastEntry());
          point2point[edge.getLastEntry()].addEntry(edge.getFirstEntry());
          // This is the same PiVector object that was just added to edges, not a copy.
          cycleEdges.add(edges.get(edges.size() - 1));

        } // for

      } // for

    } // if

  } // Constructor

  // Methods

  public void triangulate() {

    // Initialize point2applicant

    int nov = points.getNumVertices();
    PiVector[] point2applicant = new PiVector[nov];

    for (int i = 0; i < nov; i++) {

      point2applicant[i] = new PiVector();

    } // for

    // Initialize applicants

    ArrayList<Applicant> applicants = new ArrayList<>();

    // Determine applicants

    for (int i = 0, j; i < nov - 1; i++) {

      for (j = i + 1; j < nov; j++) {

        // Only pairs not already joined by a cycle edge become applicants. Each applicant index is
        // recorded at both endpoints so its weight can be refreshed later.
        if (!point2point[i].contains(j)) {
          
          point2applicant[i].addEntry(applicants.size());
          point2applicant[j].addEntry(applicants.size());
          applicants.add(new Applicant(i, j, determineWeight(new int[]{i, j})));

        } // if

      } // for

    } // for

    // Process all applicants

    int lastEntry = applicants.size()-1;

    // This runs once per applicant, and each pass marks one applicant processed, so nextApplicant
    // never returns null here.
    for (int noa = lastEntry; noa >= 0; noa--){

      // Get current applicant

      Applicant a = nextApplicant(applicants);

      // Greedy step: the cheapest remaining pair is kept only if it crosses no edge accepted so
      // far.
      if(validEdge(a.getIndex1(), a.getIndex2())){

        edges.add(new PiVector(a.getIndex1(), a.getIndex2()));
        point2point[a.getIndex1()].addEntry(a.getIndex2());
        point2point[a.getIndex2()].addEntry(a.getIndex1());

        // Update weights for applicants from index1 to index2

        for (int j : point2applicant[a.getIndex1()].m_data) {

          // determineWeight reads point2point, so every applicant touching either endpoint must be
          // reweighed after the new edge is added.
          applicants.get(j).setWeight(determineWeight(new int[]{applicants.get(j).getIndex1(), applicants.get(j).getIndex2()}));

        } // for

        // Update weights for applicants from index2 to index1

        for (int j : point2applicant[a.getIndex2()].m_data) {

          applicants.get(j).setWeight(determineWeight(new int[]{applicants.get(j).getIndex1(), applicants.get(j).getIndex2()}));

        } // for

      } //if

      a.setProcessed(true);

    } // for

    // Find all faces (the last point is not used as an origin)

    for (int index = 0; index < nov - 1; index++){

      // Let each point be the origin for all faces surrounding it

      ArrayList<Applicant> edgeStar = new ArrayList<>();

      // Skipping the last vertex as an origin loses no triangle, because every triangle also has a
      // vertex with a lower index.
      for (int j : point2point[index].m_data) {

        // Create a "pseudo" applicant with the angle to the origin point as the weight

        PdVector edge = PdVector.subNew(points.getVertex(j), points.getVertex(index));
        edgeStar.add(new Applicant(index, j, Math.atan2(edge.getEntry(1), edge.getEntry(0))));

      } // for

      // Sort by weight (angle to origin in this case)

      edgeStar.sort(null);

      // Determine, if successive entries form a valid face

      int non = edgeStar.size();

      // Entries j and (j+1) % non are angular neighbours around the origin, and the last entry
      // wraps back to the first.
      for (int j = 0; j < non; j++) {

        if(point2point[edgeStar.get(j).getIndex2()].contains(edgeStar.get((j+1) % non).getIndex2())){

          // New face, possibly

          boolean validFace = true;

          for (int k = 0; k < non; k++) {

            // Skip applicants of the face

            if(k == j || k == (j+1) % non){

              continue;

            } // if

            // Determine, if any applicant is inside the face

            double[] p = points.getVertex(edgeStar.get(k).getIndex1()).m_data;
            double[] q = points.getVertex(edgeStar.get(k).getIndex2()).m_data;

            double[] u = PdVector.subNew(points.getVertex(edgeStar.get(j).getIndex2()), points.getVertex(index)).m_data;
            double[] v = PdVector.subNew(points.getVertex(edgeStar.get((j+1) % non).getIndex2()), points.getVertex(index)).m_data;

            // Coordinates of the applicant's direction in the basis (u, v)
            double a1 = (v[1]*(q[0]-p[0])-v[0]*(q[1]-p[1])) / (u[0]*v[1]-u[1]*v[0]);
            // a1 and a2 are the coordinates of the direction from the origin to neighbour k in the
            // basis (u, v). p is the origin, since index1 equals index.
            double a2 = (-u[1]*(q[0]-p[0])+u[0]*(q[1]-p[1])) / (u[0]*v[1]-u[1]*v[0]);

            // A neighbour strictly inside the triangle, or on its far side from u to v, rules the
            // face out. A neighbour lying on the u or v ray does not.
            if(a1 > 0 && a2 > 0 && a1 + a2 <= 1){

              validFace = false;
              break;

            } // if

          } // for

          if(validFace){

            PiVector face = new PiVector(index, edgeStar.get(j).getIndex2(), edgeStar.get((j+1) % non).getIndex2());
            // Sorting makes the same triangle, found from another origin, equal in entry order for
            // the duplicate check.
            face.sort();
            if (!faces.contains(face)){

              faces.add(face);

            } // if

          } // if

        } // if

      } // for

    } // for

  } // triangulate

  public void segment(){

    // Generate triangulated mesh

    mesh = new PgElementSet(points.getDimOfVertices());
    mesh.setNumVertices(points.getNumVertices());
    mesh.setVertices(points.getVertices());

    int nof = faces.size();

    for (PiVector f : faces) {

      mesh.addElement(f);

    } // for

    // This gives each face its neighbour face indices, with -1 where there is none.
    mesh.makeNeighbour();

    // Initialize containers with face indices

    face2segment = new int[nof];
    PiVector faceIndices = new PiVector(nof);

    for (int i = 0; i < nof; i++) {

      faceIndices.setEntry(i, i);

    } // for

    // Partition mesh into segments

    segments = new ArrayList<>();

    // Flood fill: each pass collects one connected region whose faces are joined across non-cycle
    // edges.
    while (faceIndices.getSize() > 0){

      // Detect connected faces

      PiVector segment = new PiVector();
      ArrayList<Integer> queue = new ArrayList<>();
      queue.add(faceIndices.getEntry(0));
      faceIndices.removeEntry(0);

      while(!queue.isEmpty()){

        // Process current face

        int faceIndex = queue.get(0);

        if(!segment.contains(faceIndex)){

          // Fill conjoined component

          segment.addEntry(faceIndex);
          // face2segment maps each face to the index its segment will get in segments.
          face2segment[faceIndex] = segments.size();

          if(faceIndices.contains(faceIndex)){

            faceIndices.removeEntry(faceIndices.getIndexOf(faceIndex));

          } // if

        } // if

        queue.remove(0);

        // Get all unprocessed adjacent faces

        for (int i : mesh.getNeighbour(faceIndex).m_data) {

          // Skip none-existent neighbors and already processed faces

          if(i == -1){
            continue;
          } // if

          PiVector edge = new PiVector();

          for (int j : faces.get(i).m_data) {

            if(faces.get(faceIndex).contains(j)){

              edge.addEntry(j);

            } // if

          } // for

          edge.sort();

          // Cycle edges act as walls, so a fill never crosses a constraint.
          if(faceIndices.contains(i) && !cycleEdges.contains(edge) && !queue.contains(i)){

            queue.add(i);

          } // if

        } // for

      } // while

      segments.add(segment);

    } // while

  } // segment

  public void bipartite(){

    if(segments.isEmpty()){

      return;

    } // if

    // bipartition[0] starts as {0}, and bipartition[1] starts empty.
    PiVector[] bipartition = new PiVector[2];

    // Determine all segments, which are adjacent to the first segment (which will be assigned to S)

    bipartition[0] = new PiVector(new int[1]);
    bipartition[1] = new PiVector();

    int nos = segments.size();

    if(nos > 1) { // mehr als nur origin

      PiVector neighbors = new PiVector();

      for (int index : segments.get(0).m_data) {

        for (int i : mesh.getNeighbour(index).m_data) {

          if(i == -1 || face2segment[i] == 0){

            continue;

          } // if

          if (!neighbors.contains(face2segment[i])) {

            neighbors.addEntry(face2segment[i]);

          } // if

        } // for

      } // for

      // These are the distinct segments that share a face edge with segment 0.
      bipartition[1] = PiVector.copyNew(neighbors);

      // Assign all other (disjunct) segments to T

      if (nos > 2) {

        for (int i = 1; i < nos; i++) {

          if (!bipartition[1].contains(i)) {

            bipartition[0].addEntry(i);

          } // if

        } // for

      } // if

    } // if

    // Pick segment which is supposed to be the new drawing

    if(nos == 1){

      finalFaceSegmentIndex = 0;

    } // if

    else if(nos == 2){

      // Check for holes via the area defined by the face boundary

      double areaAB = mesh.getArea();
      PgPointSet ptsA = new PgPointSet(points.getDimOfVertices());
      PiVector ptIndicesA = new PiVector();

      for (int faceIndex : segments.get(0).m_data) {

        ptIndicesA.concat(faces.get(faceIndex));

      } // for

      ptIndicesA.sort();
      ptIndicesA.removeSuccessiveDuplicates();
      for (int pointIndex : ptIndicesA.m_data) {

        ptsA.addVertex(points.getVertex(pointIndex));

      } // for

      // If an unconstrained triangulation of segment 0's vertices alone covers the whole mesh area
      // within C.ACCURACY, segment 0 is chosen, otherwise segment 1.
      ConstrainedTriangulation triaA = new ConstrainedTriangulation(ptsA, null);
      triaA.triangulate();
      PgElementSet meshA = new PgElementSet(points.getDimOfVertices());
      meshA.setNumVertices(ptsA.getNumVertices());
      meshA.setVertices(ptsA.getVertices());

      for (PiVector f : triaA.getFaces()) {

        meshA.addElement(f);

      } // for

      double areaA = meshA.getArea();

      // Accept segment with highest area

      if(Math.abs(areaAB - areaA) < C.ACCURACY){

        finalFaceSegmentIndex = 0;

      } // if

      else{

        finalFaceSegmentIndex = 1;

      } // else

    } // else if

    else{

      // Accept segment, which is connected to the origin-looking segment

      if (bipartition[0].getSize() == 1) {

        // bipartition[0] always begins with 0, so this picks segment 0 when every other segment
        // borders it. Otherwise the first neighbour of segment 0 is chosen.
        finalFaceSegmentIndex = bipartition[0].getFirstEntry();

      } // if

      else {

        finalFaceSegmentIndex = bipartition[1].getFirstEntry();

      } // else

    } // else

  } // bipartite()

  /**
   * For each endpoint, the weight compares the smallest angle to already-connected neighbours that
   * are not collinear with the edge against the smallest angle to collinear ones. Both angles
   * start at 180.
   */
  private double determineWeight(int[] edge){

    double weight = 0;

    for (int i = 0; i < 2; i++) {

      PdVector edgeVector = PdVector.subNew(points.getVertex(edge[(i + 1) % 2]), (points.getVertex(edge[i])));
      Double bestUpperAngle = 180.0;
      Double bestLowerAngle = 180.0;

      for (int j : point2point[edge[i]].m_data) {

        PdVector applicantVector = PdVector.subNew(points.getVertex(j), points.getVertex(edge[i]));

        if (PdVector.crossNew(applicantVector, edgeVector).length() > 0) {

          double angle = PdVector.angle(edgeVector, applicantVector);
          if (angle < bestUpperAngle) {

            bestUpperAngle = angle;

          } // if

        } // if

        else {

          double angle = PdVector.angle(edgeVector, applicantVector);
          if (angle < bestLowerAngle) {

            bestLowerAngle = angle;

          } // if

        } // else

      } // for

      // An endpoint with no neighbours adds |180-180| = 0. One whose closest non-collinear
      // neighbour is at 30 adds |30-180| = 150.
      weight += Math.abs(bestUpperAngle - bestLowerAngle);

    } // for

    return weight;

  } // determineWeight

  /**
   * Returns the unprocessed applicant with the smallest weight, taking the earliest on ties, or
   * null when all are processed.
   */
  private Applicant nextApplicant(ArrayList<Applicant> applicants){

    // Determine next applicant with minimal weight

    Applicant smallestApplicant = new Applicant(-1, -1, Double.POSITIVE_INFINITY);

    for (Applicant a : applicants) {

      if (a.getProcessed()) {

        continue;

      } // if

      if (a.getWeight() < smallestApplicant.getWeight()) {

        smallestApplicant = a;

      } // if

    } // for

    if(smallestApplicant.getIndex1() == -1){

      return null;

    } // if

    return smallestApplicant;

  } // nextApplicant()

  /**
   * Returns false if the segment from index1 to index2 crosses, overlaps or touches the interior
   * of any edge in edges. Meeting only at endpoints is allowed.
   */
  private boolean validEdge(int index1, int index2){

    PdVector b1 = points.getVertex(index1);
    PdVector d1 = PdVector.subNew(points.getVertex(index2), b1);
    double d1len = d1.length();
    d1.multScalar(1 / d1len);

    for (PiVector edge : this.edges) {

      PdVector b2 = points.getVertex(edge.getEntry(0));
      PdVector d2 = PdVector.subNew(points.getVertex(edge.getEntry(1)), b2);
      double d2len = d2.length();
      d2.multScalar(1 / d2len);

      // Parallel

      double temp = PdVector.dot(d1, d2);

      // Both direction vectors are unit length, so |dot| near 1 means the two edges are parallel.
      if(1 - Math.abs(temp) < C.ACCURACY){

        // Determine, whether they touch

        PdVector c1 = PdVector.copyNew(points.getVertex(index2));
        PdVector c2 = PdVector.copyNew(points.getVertex(edge.getEntry(1)));

        // Collinear edges are rejected unless they share only an endpoint and point away from each
        // other there. The distance test allows a tolerance of C.ACCURACY.
        if((PuVectorGeom.distOfPointToLine(b1, b2, d2) < C.ACCURACY) &&
          (!b1.equals(b2) || !(PdVector.dot(d1, d2) < 0)) &&
          (!b1.equals(c2) || !(PdVector.dot(d1, PdVector.subNew(b2, c2)) < 0)) &&
          (!b2.equals(c1) || !(PdVector.dot(d2, PdVector.subNew(b1, c1)) < 0)) &&
          (!c1.equals(c2) || !(PdVector.dot(PdVector.subNew(b1, c1), PdVector.subNew(b2, c2)) < 0))){

          return false;

        } // if

        continue;

      } // if

      // Non-parallel (either skew or intersecting)

      PdVector tempV = PdVector.copyNew(d2);
      tempV.multScalar(PdVector.dot(d1, d2));

      // sN and rN are the closest-point distances along the unit directions. Dividing by the
      // lengths gives parameters where 0 and 1 are the segment ends.
      double sN = PdVector.dot(PdVector.subNew(b2,b1),PdVector.subNew(d1, tempV))/(1-temp*temp);
      double rN = PdVector.dot(b1,d2) + sN * PdVector.dot(d1,d2) - PdVector.dot(b2,d2);

      double s = sN / d1len;
      double r = rN / d2len;

      // Snapping parameters near 0 or 1 lets shared endpoints count as exact endpoints.
      if(Math.abs(r) < C.ACCURACY){

        r = 0;

      } // if

      if(Math.abs(1-r) < C.ACCURACY){

        r = 1;

      } // if

      if(Math.abs(s) < C.ACCURACY){

        s = 0;

      } // if

      if(Math.abs(1-s) < C.ACCURACY){

        s = 1;

      } // if

      // The edges clash when one parameter lies strictly inside its segment and the other lies
      // within [0, 1].
      if(0 < r && r < 1 && ((0 < s && s < 1) || s == 0 || s ==1)){

        return false;

      } // if

      if(0 < s && s < 1 && ((0 < r && r < 1) || r == 0 || r ==1)){

        return false;

      } // if

    } // for

    return true;

  } // validEdge

  // Getters

  public ArrayList<PiVector> getEdges() {

    return this.edges;

  } // getEdges

  public ArrayList<PiVector> getFaces() {

    return this.faces;

  } // getFaces()

  public ArrayList<PiVector> getSegments(){

    return this.segments;

  } // getSegments()

  public int getFinalFaceSegmentIndex(){

    return this.finalFaceSegmentIndex;

  } // getFinalFaceSegmentIndex()

} // Class ConstrainedTriangulation
