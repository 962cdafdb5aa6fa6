package sysaRix.modules;

import jalmeNix.PgGraphOnTetraSet;

import sysaRix.PnModule3D;
import sysaRix.covering.PgCovering3D;
import sysaRix.covering.PgFrameField3D;
import sysaRix.covering.PnCovering3D;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.util.PuQueue;

/**
 * Module to align the frame field and the covering matchings along the tetrahedron tree.
 */
public class PmVectorAligner extends PnModule3D {

  /**
   * Constructor
   */
  public PmVectorAligner() {
    this.setName("Vector Aligner");
    if(getClass()==PmVectorAligner.class) { // prevents infinite loop in subclass.
      init();
    }
  }
  
  /**
   * Starts the modules alignment procedure propagating from the input frame field.
   */
  public void start() {
    alignVectors();
  }

  
  /**
   * Traverses the tetrahedron tree from the roots to the tips. For each child whose
   * matching to its parent is not the identity, the matchings of the child, its frame
   * and its boundary constraints are transformed by that matching.
   */
  private void alignVectors() {
    PgGraphOnTetraSet tree = this.m_data.m_tetraTree;
    // The capacity is the node count, since each tetrahedron of the tree is enqueued exactly once.
    PuQueue queue = new PuQueue(tree.getNumNodes()); 

    PiVector roots = tree.getRoots();
    int numRoots = roots.getSize();
    for(int i=0; i<numRoots; i++) { // Add roots to queue.
      int r = roots.m_data[i];
      queue.enqueue(r);
    }
    PgCovering3D cov = this.m_data.m_covering;
    PgFrameField3D field = this.m_data.m_field;
    PdVector[] tmp = PdVector.realloc(null, 3, 3);
    PiVector[] tet2BoundaryElement = this.m_data.m_boundary==null ? null : this.m_data.m_boundary.getTet2BoundaryElement();
    PiVector boundaryConstraints = this.m_data.m_boundary==null ? null : this.m_data.m_boundary.getBoundaryConstraints();
    
    while(!queue.isEmpty()) {
      int t = queue.extractFirst(); // next tetrahedron from the queue
      // Get the children of this tetrahedron in the tree.
      PiVector children = tree.getChildren(t);
      int numChildren=0;
      if(children != null) {
        numChildren = children.getSize();

        for(int i=0; i<numChildren; i++) {
          int nt = children.m_data[i];
          
          // Breadth-first order aligns a parent before its children. Its matching to a child, read
          // below, therefore already includes its own alignment.
          queue.enqueue(nt);

          int locInd = m_geom.getNeighbour(t).getIndexOf(nt);
          if(locInd<0) {
            PsDebug.warning("Error in neighbours");
            // Aborting here skips updateBranchpaths and the data updates, although matchings and
            // frames already processed remain changed.
            return;
          }
          
          // A copy is taken so that m stays fixed while the matchings of nt are rewritten.
          PiVector m = PiVector.copyNew(cov.getMatching(t, locInd));
          if(!PnCovering3D.matchingIsIdentity(m)) {

            // we align vectors:

            // 1. matchings to the neighbours of child nt
            for(int j=0; j<4; j++) {
              // Concatenate the matching with the neighbour matching.
              if(this.m_geom.getNeighbour(nt).m_data[j] >= 0) {
                // Only faces with an actual neighbour (index >= 0) carry a matching.
                PiVector nm = cov.getMatching(nt, j);
                cov.setMatching(nt, j, PnCovering3D.concatMatching(m, nm, null));
              }
            }
            // 2. frame of child nt
            for(int j=0; j<3; j++) {
              // Store the current frame.
              tmp[j].copy(field.getField(j).getVector(nt));
            }
            // Entries 0..2 select a frame axis and entries 3..5 select the same axis negated. For
            // example, m[j]=4 takes the old axis 1 with its sign flipped. tmp holds the old frame
            // so that no axis is read after being overwritten.
            for(int j=0; j<3; j++) {
              field.getField(j).getVector(nt).copy(tmp[m.m_data[j]%3]);
              if(m.m_data[j]>=3) {
                // Invert sign.
                field.getField(j).getVector(nt).multScalar(-1);
              }
            }
            // Correct the boundary constraints.
            if(boundaryConstraints != null) {
              for(int j=0; j<4; j++) {
                int e = tet2BoundaryElement[nt].m_data[j];
                // A negative index means the face is not on the boundary.
                if(e>=0) {
                  boundaryConstraints.m_data[e] = PnCovering3D.applyInverseMatching(m, boundaryConstraints.m_data[e]);
                }
              }
            }
          }
        }
      }
    }
    // Branch paths are updated only once, after every matching has been changed.
    cov.updateBranchpaths();
    m_data.setField(field);
    m_data.setCovering(cov);
    if(boundaryConstraints != null) {
      this.m_data.m_boundary.setBoundaryConstraints(boundaryConstraints);
      this.m_data.setBoundary(this.m_data.m_boundary);
    }
  }

  /**
   * Provide status label.
   */
  public String getStatusString() {
    return "Align Vectors";
  }

}
