/*
 * Builds boundary polygons for a mesh element set and can attach a straight-line, planar or
 * general constraint to each of them. Boundary edges are the element sides that have no neighbour;
 * they are gathered into a polygon set, joined into chains and stored on the element set as
 * boundary polygons. While the workshop is open, every geometry change or corner-angle change
 * reruns update(this), which clears the vertex marks and re-marks corner vertices. ok() builds the
 * boundaries first and only then the constraints, because the constraint code reads the boundaries
 * stored on the geometry.
 */
package jvx.geom;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop to generate an element set boundary.
 */
public class PwBoundary extends PjWorkshop {

	protected PgElementSet m_elemSet;

	protected PuDouble m_cornerAngle;
	protected double m_defCornerAngle;
	protected boolean m_bMakeBoundaryConstraints;

	protected PuDouble m_lineTol		= new PuDouble(PsConfig.getMessage(54045), this);
	protected double m_defLineTol 	= 0.001;

	protected PuDouble m_planeTol		= new PuDouble(PsConfig.getMessage(54046), this);
	protected double m_defPlaneTol 	= 0.001;

	/**
	 * Constructor.
	 */
	public PwBoundary() {
		super(PsConfig.getMessage(51065));
		m_cornerAngle = new PuDouble(PsConfig.getMessage(54047), this);
		m_defCornerAngle = 120.;
		// Only the exact class calls init here, so a subclass can finish its own construction and
		// then call init itself.
		if (getClass() == PwBoundary.class) {
			init();
		}
 	}

	/**
	 * Inititialization.
	 */
	public void init() {
		super.init();
		setEnabledMakeConstraints(true);

		// The line tolerance may range from 0 to 100 times its default, so 0 to 0.1 for the
		// default 0.001; the plane tolerance below uses the same scheme.
		m_lineTol.setDefBounds(0, 100*m_defLineTol, 1*m_defLineTol, 10*m_defLineTol);
		m_lineTol.setDefValue(m_defLineTol);
		m_lineTol.init();

		m_planeTol.setDefBounds(0, 100*m_defPlaneTol, 1*m_defPlaneTol, 10*m_defPlaneTol);
		m_planeTol.setDefValue(m_defPlaneTol);
		m_planeTol.init();

		m_cornerAngle.setDefBounds(0, 200, 1, 10);
		m_cornerAngle.setDefValue(m_defCornerAngle);
		m_cornerAngle.init();
	}

	/**
	 * Resets the workshop.
	 */
	public void reset() {
		super.reset();
		// Restores the saved copy of the geometry, then update(this) marks corner vertices again
		// on the restored mesh.
		m_geom.copy(m_geomSave);
		update(this);
	}

	/**
	 * Stop the workshop.
	 */
	public void close() {
		PwIdentify.removeMarks(m_geom);
		// The sender flag is raised around the geometry update so that, if the event comes back to
		// this workshop, update() returns at its isUpdateSender check.
		setUpdateSender(true);
		m_geom.update(m_geom);
		setUpdateSender(false);
		super.close();
	}

	/**
	 * Make boundaries and, if enabled, boundary constraints.
	 */
	public void ok() {
		// Boundaries must exist before constraints are made, since makeBoundaryConstraints reads
		// them from the geometry.
		makeBoundary();
		if(m_bMakeBoundaryConstraints) {
			makeBoundaryConstraints();
		}
		// then stop.
		close();
	}

	/**
	 * Receive update event.
	 */
	public boolean update(Object event) {

		// intercept changes in geometry.
		if(event == this) {
			// The flag stays raised while m_elemSet.update runs, so the echoed event is ignored
			// and setGeometry is not called again in a loop.
			setUpdateSender(true);
			PwIdentify.removeMarks(m_elemSet);
			PwCleanMesh.markCornerVertices(m_elemSet, m_cornerAngle.getValue());
			m_elemSet.update(m_elemSet);
			setUpdateSender(false);
			return super.update(null);
		}
		else if(event == m_elemSet) {
			if(isUpdateSender()) {
				return true;
			}
			// A modal workshop keeps its current geometry and ignores changes sent by the element
			// set.
			if(isModal()) {
				return true;
			}
			// Any other change of the element set is handled like a new geometry, which re-marks
			// its corners through setGeometry.
			setGeometry(m_elemSet);
			return true;
		}
		else if(event == m_lineTol) {
			return true;
		}
		else if(event == m_planeTol) {
			return true;
		}
		else if(event == m_cornerAngle) {
			// Corner vertices depend on the angle, so they are recomputed; the two tolerances are
			// only read when constraints are built.
			return update(this);
		}
		else {
			return super.update(event);
		}
	}

  /**
   * Set geometry for workshop.
   */
  public void setGeometry(PgGeometry geom) {
  	if(!(geom instanceof PgElementSet)) {
  		PsDebug.warning("workshop requires instance of PgElementSet.");
  		return;
    }
  	super.setGeometry(geom);
  	m_elemSet = (PgElementSet)geom;
  	// Marks corner vertices on the new geometry right away.
  	update(this);
  }

	/**
	 * Remove all boundaries from geometry.
	 */
	public void removeBoundary() {
		if(m_elemSet == null) return;
		if(m_elemSet.hasBoundary()) {
			m_elemSet.removeBoundaries();
		}
	}

	/**
	 * Make ALL boundaries.
	 */
	public void makeBoundary() {
		if(m_elemSet == null) return;
		makeBoundary(m_elemSet);
	}

	/**
	 * Get/Set Corner angle.
	 */
	public double getCornerAngle() {
		return m_cornerAngle.getValue();
	}
	public void setCornerAngle(double angle) {
		m_cornerAngle.setValue(angle);
	}

	/**
	 * Get/Set Line tolerance.
	 */
	public double getLineTol() {
		return m_lineTol.getValue();
	}
	public void setLineTol(double lineTol) {
		m_lineTol.setValue(lineTol);
	}

	/**
	 * Get/Set plane tolerance.
	 */
	public double getPlaneTol() {
		return m_planeTol.getValue();
	}
	public void setPlaneTol(double planeTol) {
		m_planeTol.setValue(planeTol);
	}

	/**
	 * Compute boundary of an element set.
	 */
	public static void makeBoundary(PgElementSet elemSet) {

		// Old boundaries are removed first, so that repeated calls replace the boundaries rather
		// than adding to them.
		if (elemSet.hasBoundary()) {
			elemSet.removeBoundaries();
		}
		int i,j;

		// initialize project variables
		int nov = elemSet.getNumVertices();
		if (nov < 1) return;
		PiVector[] elements = elemSet.getElements();
		PiVector[] neighbours = elemSet.getNeighbours();
		// A neighbour index of I_EM (-1) means the element side has no adjacent element, so it
		// lies on the boundary.
		int elSize, I_EM = -1;
		int noe = elemSet.getNumElements();
		int[] neigh, elem;		// temporary arrays for neigbourlist and elementlist

		//
		// Determine the number of boundary edges (including duplications).
		int numBoundaryEdges = 0;
		// First pass only counts boundary sides, because the polygon set has to be sized before
		// the second pass fills it.
		for (i = 0; i < noe; i++) {
			elSize = elements[i].getSize();
			neigh = neighbours[i].m_data;
			for (j = 0; j < elSize; j++) {
				if (neigh[j] == I_EM) {
					numBoundaryEdges++;
				}
			}
		}
		if (numBoundaryEdges == 0) {
			return;
		}

		// Generate a polgonset of the boundaries.
		int dimOfVertices = elemSet.getDimOfVertices();
		PgPolygonSet polygons = new PgPolygonSet(dimOfVertices);
		polygons.setNumVertices(nov);
		// The polygon set uses the element set's vertex array, so polygon indices are the mesh
		// vertex indices.
		polygons.setVertices(elemSet.getVertices());
		polygons.setNumPolygons(numBoundaryEdges);

		int edgeIndex = 0;
		for (i = 0; i < noe; i++) {
			elSize = elements[i].getSize();
			neigh = neighbours[i].m_data;
			elem = elements[i].m_data;
			for (j = 0; j < elSize; j++) {
				if (neigh[j] == I_EM) {
					// Side j is the edge through the two vertices that follow vertex j cyclically;
					// for a triangle (a,b,c) with no neighbour 0, the edge stored is (b,c).
					polygons.setPolygon(edgeIndex++, elem[(j+1) % elSize], elem[(j+2) % elSize]);
				}
			}
		}

		// join and orient boundary polygons into boundaries.
		PwCleanMesh.joinPolygons(polygons);

		// transform polgonset into boundary
		int numBndPolygons = polygons.getNumPolygons();
		// After joining, each polygon is a whole boundary chain and becomes one boundary named
		// with its index.
		PgBndPolygon[] bndList = new PgBndPolygon[numBndPolygons];
		for(i = 0; i < numBndPolygons; i++) {
			bndList[i] = new PgBndPolygon(dimOfVertices);
			bndList[i].setName(PsConfig.getMessage(true, 45000, "Boundary").concat(" ").concat(String.valueOf(i)));
			PiVector vertIndices = polygons.getPolygon(i);
			bndList[i].setNumVertices(vertIndices.getSize());
			bndList[i].setGeometry(elemSet);
			bndList[i].getVertexInd().copy(vertIndices);
			// The element and vertex data of each boundary are derived from the copied vertex
			// indices, in this order, before the closed flag is set.
			bndList[i].makeElementInd();
			bndList[i].assignVertices();
			bndList[i].setClosed(polygons.isClosed(i));
		}
		elemSet.setBoundary(bndList);
	}

	/**
	 * Flag if boundary constraints should be generated.
	 */
	public boolean isEnabledMakeConstraints() {
		return m_bMakeBoundaryConstraints;
	}
	public void setEnabledMakeConstraints(boolean flag) {
		m_bMakeBoundaryConstraints = flag;
	}

	/**
	 * Make constraints for each boundary of the workshop geometry.
	 */
	public void makeBoundaryConstraints() {
		// Assumes the workshop geometry is an element set; the warning does not stop the loop.
		PgElementSet geom = (PgElementSet)m_geom;
		if(!geom.hasBoundary()) {
			PsDebug.warning("Missing Boundary");
		}
		PgBndPolygon[] bndList = geom.getBoundaries();
		for(int i = 0; i < bndList.length; i++) {
			makeBoundaryConstraint(geom, i, m_lineTol.getValue(), m_planeTol.getValue());
		}
		// Loop over boundaries and find out about intersections.
		for(int i = 0; i < bndList.length; i++) {
			PgBndConstraint constraint = bndList[i].getBndConstraint();
			// Only boundaries given a planar constraint (shape 5, whose m_dir holds the plane
			// normal) take part in the corner direction step.
			if(constraint == null || constraint.hasShape(5) == false) continue;
			int bndSize		= bndList[i].getNumVertices();
			PiVector vertexInd = bndList[i].getVertexInd();
			int startVertexInd = vertexInd.getEntry(0);
			int endVertexInd   = vertexInd.getEntry(bndSize - 1);
			// When the first and last index coincide the curve has no free ends, so no end
			// directions are kept.
			if(startVertexInd == endVertexInd) {
				// closed boundary curve
				constraint.m_startDir = null;
				constraint.m_endDir   = null;
				continue;
			}
			for(int j = 0; j < bndList.length; j++) {
				if(i==j) continue;
				PgBndConstraint nc = bndList[j].getBndConstraint();
				if(nc == null || nc.hasShape(5) == false) continue;
				bndSize		 = bndList[j].getNumVertices();
				vertexInd = bndList[j].getVertexInd();
				// The cross product of two plane normals points along the line where the two
				// planes meet; it is given to whichever ends of the two boundaries share a vertex.
				PdVector cDir = PdVector.crossNew(constraint.m_dir, nc.m_dir);
				cDir.normalize();
				// The four cases compare start and end of boundary i with start and end of
				// boundary j; only the first match is applied for each pair.
				if(startVertexInd == vertexInd.getEntry(0)) {
					constraint.m_startDir = (PdVector)cDir.clone();
					nc.m_startDir = (PdVector)cDir.clone();
				}
				else if(startVertexInd == vertexInd.getEntry(bndSize - 1)) {
					constraint.m_startDir = (PdVector)cDir.clone();
					nc.m_endDir = (PdVector)cDir.clone();
				}
				else if(endVertexInd == vertexInd.getEntry(0)) {
					constraint.m_endDir = (PdVector)cDir.clone();
					nc.m_startDir = (PdVector)cDir.clone();
				}
				else if(endVertexInd == vertexInd.getEntry(bndSize - 1)) {
					constraint.m_endDir = (PdVector)cDir.clone();
					nc.m_endDir = (PdVector)cDir.clone();
				}
			}
		}
	}

	/**
	 * Make constraints for boundary "bndIndex" of "elemSet".
	 */
	public static void makeBoundaryConstraint(PgElementSet elemSet, int bndIndex,
																						double lineTol, double planeTol) {
		if(!elemSet.hasBoundary()) {
			PsDebug.warning("Missing Boundary");
		}
		PgBndPolygon[] bndList = elemSet.getBoundaries();
		if(bndList.length-1 < bndIndex) {
			PsDebug.warning("bndIndex to high");
		}
		PiVector vertexInd = bndList[bndIndex].getVertexInd();
		int bndSize			 = bndList[bndIndex].getNumVertices();
		PdVector[] vertex	 = elemSet.getVertices();
		// A boundary with fewer than two vertices gets no constraint.
		if(bndSize < 2) return;

		// First, determine if it hase a straight line begining and end.
		double dist = PdVector.dist(vertex[vertexInd.m_data[     0     ]],
															 vertex[vertexInd.m_data[ bndSize - 1]]);
		boolean linear = true;
		// Endpoints closer than 1e-10 (for example a closed loop) cannot define a line, so such a
		// boundary is never linear.
		if(dist > 1e-10) {
			// Each inner vertex forms a triangle with the two endpoints; the longest side is
			// divided by the sum of the other two sides. With end distance 10 and a vertex at
			// distances 5 and 5.0001, the ratio is 1.00001, which stays within 1+0.001, so the
			// boundary is still linear.
			for(int i = 1; i < bndSize - 1; i++) {
				double dist0 = PdVector.dist(vertex[vertexInd.m_data[     0      ]],
																		 vertex[vertexInd.m_data[     i      ]]);
				double dist1 = PdVector.dist(vertex[vertexInd.m_data[bndSize - 1 ]],
																		 vertex[vertexInd.m_data[     i      ]]);
				if(dist0 > dist) {
					if((dist+dist1)/dist0 > 1.+lineTol) {
						linear = false;
					}
				}
				else if(dist1 > dist) {
					if((dist+dist0)/dist1 > 1.+lineTol) {
						linear = false;
					}
				}
				else {
					if((dist0+dist1)/dist > 1.+lineTol)	linear = false;
				}
			}
		} else linear = false;
		if(linear) {
			// A straight boundary stores its endpoints and the unit direction from first to last
			// vertex.
			PgBndConstraint constraint = new PgBndConstraint(elemSet.getDimOfVertices());
			constraint.setShape(4);
			constraint.m_start.copy(vertex[vertexInd.m_data[ 0]]);
			constraint.m_end.copy(vertex[vertexInd.m_data[bndSize - 1]]);
			constraint.m_dir.sub(vertex[vertexInd.m_data[bndSize - 1]],
													vertex[vertexInd.m_data[ 0		 ]]);
			constraint.m_dir.normalize();
			bndList[bndIndex].setBndConstraint(constraint);
			return;
		}

		// Check if it describes a plane, by determining a normal.
		// It means that it has at least 3 vertices, of which at least 1 
		// is different to other points within a given precision.

		if(bndSize < 3) return;

		PdVector normal = new PdVector(3);
		PdVector center = new PdVector(3);
		boolean bNormalFound = false;
		PdVector dir1		 = new PdVector(3);
		PdVector dir2		 = new PdVector(3);
		PdVector dir1Nor = new PdVector(3);
		PdVector dir2Nor = new PdVector(3);
		PdVector mid1		 = new PdVector(3);
		PdVector mid2		 = new PdVector(3);

		// Triples i<j<k are tried, with k running down from the last vertex, until one gives a
		// non-zero cross product; that normal defines the plane.
		for(int i = 0; i < bndSize - 2; i++) {
			for(int j = i + 1; j < bndSize - 1; j++) {
				for(int k = bndSize - 1; k > j; k--) {
					dir1.sub(vertex[vertexInd.m_data[j]], vertex[vertexInd.m_data[i]]);
					dir2.sub(vertex[vertexInd.m_data[k]], vertex[vertexInd.m_data[i]]);
					normal.cross(dir1, dir2);
					// check if the 3 points are not on a line.
					if(normal.normalize() == false) continue;
					dir1Nor.cross(normal, dir1);
					dir1Nor.normalize();
					dir2Nor.copy(dir2);
					dir2Nor.normalize();
					mid1.blend(0.5, vertex[vertexInd.m_data[j]], 
													0.5, vertex[vertexInd.m_data[i]]);
					mid2.blend(0.5, vertex[vertexInd.m_data[k]], 
													0.5, vertex[vertexInd.m_data[i]]);
					double dd = PdVector.dotDir(dir2Nor, mid2, mid1);
					dir1Nor.multScalar(dd/PdVector.dot(dir1Nor, dir2Nor));
					center.add(mid1, dir1Nor);
					bNormalFound = true;
					break;
				}
				if(bNormalFound == true) break;
			}
			if(bNormalFound == true) break;
		}
		boolean bPlanar = false;
		if(bNormalFound) {
			bPlanar = true;
			// Each vertex is measured by its distance along the unit normal from the plane through
			// vertex 0; one vertex beyond planeTol makes the boundary non-planar.
			for(int i = 1; i < bndSize; i++) {
				double distToPlane = Math.abs(
											PdVector.dot(PdVector.subNew(vertex[vertexInd.m_data[i]],
																				vertex[vertexInd.m_data[0]]), normal));
				if(distToPlane > planeTol) {
					bPlanar = false;
					break;
				}
			}
		}

		// neither a line nor planar.
		if(bPlanar == false) {
			// A boundary that is neither linear nor planar gets only a shape code, with no start,
			// end or direction.
			PgBndConstraint constraint = new PgBndConstraint(elemSet.getDimOfVertices());
			constraint.setShape(3);
			bndList[bndIndex].setBndConstraint(constraint);
			return;
		}

		PgBndConstraint constraint = new PgBndConstraint(elemSet.getDimOfVertices());
		constraint.setShape(5);
		constraint.m_start.copy(vertex[vertexInd.m_data[ 0]]);
		constraint.m_end.copy(vertex[vertexInd.m_data[bndSize - 1]]);
		// For a planar boundary, m_dir holds the plane normal rather than a direction along the
		// curve.
		constraint.m_dir.copy(normal);
		bndList[bndIndex].setBndConstraint(constraint);
  }
}
