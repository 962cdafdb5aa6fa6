package welvoVo;

import pelveRia.PnProjection;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;

public class PwCentroidRegularization extends PjWorkshop {

	/**
	 * Step size.
	 */
	protected PuDouble m_stepSize;

	/**
	 * Projection iterations.
	 */
	protected PuInteger m_projectionIterations;

	/**
	 * Smoothing iterations.
	 */
	protected PuInteger m_smoothingIterations;

	/**
	 * Automatically project after each round of smoothing steps.
	 */
	protected PuBoolean m_autoProject;

	/**
	 * Keep marked vertices of the input geometry fixed.
	 */
	protected PuBoolean m_fixMarked;

	/**
	 * Remove normal component from update.
	 */
	protected PuBoolean m_onlyTangential;

	/**
	 * Reference geometry to project back onto.
	 */
	protected PgElementSet m_target;

	/**
	 * Constructor for PwMeshRegularization
	 */
	public PwCentroidRegularization() {
		super("PwMeshRegularization");
		m_stepSize = new PuDouble("Step size", this);
		m_fixMarked = new PuBoolean("Fix marked points", this, true);
		m_onlyTangential = new PuBoolean("Only tangential", this, true);
		m_autoProject = new PuBoolean("Auto project", this, true);
		m_smoothingIterations = new PuInteger("Smoothing steps", this);
		m_projectionIterations = new PuInteger("Iterations", this);
		// Only the exact class calls init here; subclasses call it themselves.
		if (getClass() == PwCentroidRegularization.class)
			init();
	}

	/**
	 * Init method of the workshop.
	 */
	public void init() {
		super.init();

		// Set default bounds and values of user paramters
		// and initialize nested data objects of workshop
		m_stepSize.setDefBounds(0, 1, 0.01, 0.05);
		m_stepSize.setDefValue(0.1);
		m_stepSize.init();
		m_smoothingIterations.setDefBounds(0, 100, 1, 10);
		m_smoothingIterations.setDefValue(20);
		m_smoothingIterations.init();
		m_projectionIterations.setDefBounds(0, 100, 1, 10);
		m_projectionIterations.setDefValue(1);
		m_projectionIterations.init();
		m_autoProject.init();

		// reduce default parameters for large geometries.
		if (PsJavaView.m_bLargeModel) {
			// For large models: one smoothing step of size 0.5 per round, with no tangential
			// restriction and no automatic projection.
			m_stepSize.setDefValue(0.5);
			m_stepSize.init();
			m_smoothingIterations.setDefValue(1);
			m_smoothingIterations.init();
			m_onlyTangential.setState(false);
			m_autoProject.setState(false);
		}
	}

	/**
	 * Restore the saved geometry.
	 */
	public void reset() {
		// Assumes a geometry has been set and saved; m_geom is not checked for null.
		super.reset();

		// Reset deformed geometry.
		m_geom.copy(m_geomSave);
	}

	/** 
	 * Check if components need to be updated after a call to the update method.
	 * @return true if components need to be updated.
	 */
	public boolean update(Object event) {
		// check if modification concerns internal parameters
		// of the workshop.
		if (event == m_stepSize) {
			// Parameter changes are taken here and are not passed on to super.update.
			return true;
		} else if (event == m_fixMarked) {
			return true;
		} else if (event == m_onlyTangential) {
			return true;
		} else if (event == m_fixMarked) {
			return true;
		} else if (event == m_onlyTangential) {
			return true;
		} else if (event == m_autoProject) {
			return true;
		} else if (event == m_smoothingIterations) {
			return true;
		} else if (event == m_projectionIterations) {
			return true;
		}
		return super.update(event);	
	}

	public void setTarget(PgElementSet target) {
		m_target = target;
	}

	public void setStepSize(double stepSize) {
		m_stepSize.setValue(stepSize);
	}

	public void setOnlyTangential(boolean onlyTangential) {
		m_onlyTangential.setState(onlyTangential);
	}

	public void setFixMarked(boolean fixMarked) {
		m_fixMarked.setState(fixMarked);
	}

	public void setProjectionIterations(int projectionIterations) {
		m_projectionIterations.setValue(projectionIterations);
	}

	public void setSmoothingIterations(int smoothingIterations) {
		m_smoothingIterations.setValue(smoothingIterations);
	}

	public void setAutoProject(boolean autoProject) {
		m_autoProject.setState(autoProject);
	}


	/**
	 * Runs projection iterations times smoothing iterations steps, which is 20 with the defaults.
	 * If projection iterations is 0, nothing is done.
	 */
	public void smoothCentroid(boolean updateGeometry) {
		for (int i = 0; i < m_projectionIterations.getValue(); i++) {
			for (int j = 0; j < m_smoothingIterations.getValue(); j++) {
				smoothCentroidStep();
				if (updateGeometry)
					m_geom.update(m_geom);
			}
			if (m_autoProject.getState()) 
				project();
			if (updateGeometry)
				m_geom.update(m_geom);
		}
	}

	public void smoothCentroidStep() {
		PgElementSet geom = (PgElementSet)m_geom;
		PiVector elemAtVertex = PgVertexStar.getElementPerVertex(geom);

		double stepSize = m_stepSize.getValue();
		// Works on copies, so every centroid is computed from the old positions, whatever the
		// vertex order.
		PdVector[] vertices = PdVector.copyNew(geom.getVertices());
		PdVector[] normals = PdVector.copyNew(geom.getVertexNormals());
		// Stays null for interior vertices; the second loop uses a non-null entry to mean boundary
		// vertex.
		PdVector[] bndNormals = new PdVector[geom.getNumVertices()];

		PgVertexStar star = new PgVertexStar();
		boolean[] boundary = new boolean[geom.getNumVertices()];

		// mark boundary;
		for (int v = 0; v < geom.getNumVertices(); v++) {
			star.makeVertexStar(geom, v, elemAtVertex.m_data[v]);
			if (!star.isClosed()) 
				boundary[v] = true;
		}

		for (int v = 0; v < geom.getNumVertices(); v++) {
			// tag 1 marks vertices which are kept fixed
			if (m_fixMarked.getState() && geom.hasTagVertex(v, 1))
				continue;

			star.makeVertexStar(geom, v, elemAtVertex.m_data[v]);
			PiVector link = star.getLink();
			PdVector center = new PdVector(3);
			// The own normal is summed together with the neighbour normals and then scaled to unit
			// length.
			PdVector avgNormal = PdVector.copyNew(geom.getVertexNormal(v));
			// Neighbours are weighted by their distance to v. With neighbours at distances 1 and 3
			// the weights are 1/4 and 3/4. A link with no neighbour at nonzero distance leaves
			// weight at 0.
			double weight = 0;
			for (int j = 0; j < link.getSize(); j++) {
				int w = link.getEntry(j);
				weight += geom.getVertex(w).dist(geom.getVertex(v));
				center.add(geom.getVertex(w).dist(geom.getVertex(v)), geom.getVertex(w));
				avgNormal.add(geom.getVertexNormal(w));
			}
			center.multScalar(1/weight);
			avgNormal.setLength(1);
			normals[v] = avgNormal;
			// new = (1-s)*old + s*center; with s = 0.1 the vertex moves 10% of the way to the
			// centroid.
			vertices[v].blend(1-stepSize, vertices[v], stepSize, center);

			if (!star.isClosed()) {
				// For an open star the chord between the first and last link vertex stands for the
				// boundary direction.
				bndNormals[v] = PdVector.subNew(geom.getVertex(link.getFirstEntry()),geom.getVertex(link.getLastEntry()));
			}
		}

		for (int i = 0; i < geom.getNumVertices(); i++) {
			PdVector dir = PdVector.subNew(vertices[i], geom.getVertex(i));
			if (m_onlyTangential.getState()) {
				// Drops the normal part. At the boundary it also drops the part along normal x
				// chord, so the vertex can only slide along the boundary chord.
				dir.orthogonalPart(dir, normals[i]);
				if (bndNormals[i] != null) {
					PdVector cross = PdVector.crossNew(normals[i], bndNormals[i]);
					cross.normalize();
					dir.orthogonalPart(dir, cross);
					dir.multScalar(1.0);
				}
			}
			geom.getVertex(i).add(dir);
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update(geom);
	}


	protected void smoothThalesCircle(boolean updateGeometry) {
		for (int i = 0; i < m_projectionIterations.getValue(); i++) {
			for (int j = 0; j < m_smoothingIterations.getValue(); j++) {
				smoothThalesCircleStep();
				if (updateGeometry)
					m_geom.update(m_geom);
			}
			if (m_autoProject.getState()) 
				project();
			if (updateGeometry)
				m_geom.update(m_geom);
		}
	}

	/**
	 * Pulls each polygon corner toward the Thales circle over its two neighbours. For v0=(0,0,0),
	 * v2=(2,0,0), v1=(1,2,0) the midpoint is (1,0,0) and the radius is 1. The tangential direction
	 * is (0,-2,0), unnormalized, so with step 0.1 v1 moves by 0.1*(2-1)*(0,-2,0) = (0,-0.2,0).
	 */
	public void smoothThalesCircleStep() {
		PgElementSet geom = (PgElementSet)m_geom;
		geom.makeVertexNormals();
		PdVector[] normals = geom.getVertexNormals();

		double stepSize = m_stepSize.getValue();
		// Moves add up in this copy, so a vertex shared by several elements gets one move per
		// corner. Tag 1 always fixes a vertex here, whatever m_fixMarked says.
		PdVector[] vertices = PdVector.copyNew(geom.getVertices());
		PdVector midPoint = new PdVector(3);
		PdVector directionToMidpoint = new PdVector(3);

		// go through elements
		for(int e=0; e<geom.getNumElements(); e++) {
			PiVector elem = geom.getElement(e);
			int size = elem.getSize();
			// go through vertices of element
			for(int j=0; j< size; j++) {
				int ind1 = elem.getEntry(j);
				// do not  change the position if the vertex is marked
				if(geom.hasTagVertex(ind1, 1))
					continue;

				// get neighboring points along the polygon
				int ind0 = elem.getEntry((j-1+size)%size);
				int ind2 = elem.getEntry((j+1)%size);
				PdVector v0 = geom.getVertex(ind0);
				PdVector v1 = geom.getVertex(ind1);
				PdVector v2 = geom.getVertex(ind2);

				midPoint.blend(0.5, v0, 0.5, v2);
				double radius = v0.dist(v2)/2; 
				directionToMidpoint.sub(midPoint, v1);
				// Removes the normal component, which assumes the normals have unit length.
				directionToMidpoint.add(-normals[ind1].dot(directionToMidpoint),normals[ind1]);
				vertices[ind1].add(stepSize * (midPoint.dist(v1) - radius) ,directionToMidpoint);			
			}
		}
		geom.setVertices(vertices);
		geom.makeElementNormals();
		geom.update(geom);
	}

	/**
	 * Performs a single pass of edge flips over the elements, flipping an edge
	 * if this brings the vertex valences closer to the regular valence 6.
	 * Opposite angles of the quadrilateral serve as additional criterion.
	 * Edges between marked vertex pairs are not flipped.
	 * 
	 * For triangular elements only. 
	 * 
	 * @param geom the geometry to be changed
	 * @return the number of flipped edges, or -1 if the geometry is not suitable
	 */
	public static int flipEdges(PgElementSet geom) {
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("valid for triangulations only");
			return -1;
		}
		if (geom.hasElementTextures()) {
			PsDebug.warning("flip edges not valid when surface has element textures");
			return -1;
		}

		PiVector valence = PgElementSet.getVertexValence(geom);
		PdVector[] p = new PdVector[4];
		// set up the local variable flip
		boolean bFlip = true;
		// Allocate once to avoid creating it on every loop run.
		double[] angle = new double[4];
		int numFlips = 0;

		int numPasses = 0;
		PiVector butterfly = new PiVector(4);
		while (bFlip) {
			numPasses++;
			if (numPasses > 1) {
				// At most one pass: a second entry leaves the loop at once and goes on to the
				// normal update at the end.
				break;
			}
			bFlip = false;	

			for (int i=0; i<geom.getNumElements(); i++) {
				// for the butterfly structure check
				boolean bVoid = false;
				// The butterfly is element i with its three neighbours. If a non-boundary
				// neighbour appears twice, element i is skipped.
				butterfly.setConstant(-1);
				butterfly.setEntry(0, i);
				int k;
				for(k=1; k<4; k++) {
					if (geom.getNeighbours()[i].m_data[k-1]!=-1 && butterfly.getIndexOf(geom.getNeighbours()[i].m_data[k-1])>-1) {
						bVoid = true;
						break;
					}
					else
						butterfly.setEntry(k, geom.getNeighbours()[i].m_data[k-1]);
				}
				if(bVoid) 
					continue;

				// Loop over local edges opposite to vertices k.
				for (k=0; k<3; k++) {
					int otherElem = geom.getNeighbours()[i].m_data[k];
					// Each interior edge is handled once, from the element with the larger index.
					// Boundary sides are skipped.
					if( otherElem ==-1 || otherElem > i) { 
						continue;
					} 
					int ind01 = (k+1)%3;
					int ind02 = (k+2)%3;
					int ind10 = geom.getOppVertexLocInd(i,k);
					int ind11 = (ind10+1)%3;
					int ind12 = (ind10+2)%3;
					// Swap indices of 1 and 2.
					if(  geom.getElements()[i].m_data[ind01] == geom.getElements()[otherElem].m_data[ind11]) {
						ind11 = (ind10+2)%3;
						ind12 = (ind10+1)%3;
						// If the corresponding indices are not order
						// reversed, the connectivity is not consistent.
					}
					// If the opposite vertices coincide, the new edge would be degenerate, so the
					// edge is not flipped.
					if( geom.getElements()[i].m_data[k] != geom.getElements()[otherElem].m_data[ind10]) {
						// Check for tagged vertex pairs that cannot be switched.
						if (geom.getVertices()[geom.getElements()[i].m_data[ind01]].hasTag(1) &&
								geom.getVertices()[geom.getElements()[i].m_data[ind02]].hasTag(1)) {
							continue;
						}
						int otherNeigh1 = geom.getNeighbours()[otherElem].m_data[ind11];
						int otherNeigh2 = geom.getNeighbours()[otherElem].m_data[ind12];
						// Check for neighbourhood size.	
						if (otherNeigh1 > -1 && otherNeigh1 == otherNeigh2)
							continue;
						// Skip if a neighbour is already part of the butterfly.
						if (otherNeigh1 > -1 && butterfly.getIndexOf(otherNeigh1) > -1)
							continue;
						if (otherNeigh2 > -1 && butterfly.getIndexOf(otherNeigh2) > -1)
							continue;
						// Wouldnt make sense, if valence below 5.
						if (valence.getEntry(geom.getElements()[i].m_data[ind01]) <= 4) 
							continue;
						if (valence.getEntry(geom.getElements()[i].m_data[ind02]) <= 4) 
							continue;
						// Vertices of the quadrilateral formed by both triangles.
						int ind0 = geom.getElements()[i].m_data[k];
						int ind1 = geom.getElements()[i].m_data[ind01];
						int ind2 = geom.getElements()[i].m_data[ind02];
						int ind3 = geom.getElements()[otherElem].m_data[ind10];
						// Order ind0, ind1, ind3, ind2 walks around the quadrilateral. angle[0]
						// and angle[2] are the angles at ind0 and ind3, opposite the shared edge.
						p[0] = geom.getVertices()[ind0];
						p[1] = geom.getVertices()[ind1];
						p[2] = geom.getVertices()[ind3];
						p[3] = geom.getVertices()[ind2];


						// Check for marked vertex pairs that cannot be switched.
						if (geom.hasTagVertex(ind0, 1) && geom.hasTagVertex(ind3, 1)) {
							continue;
						}
						if (geom.hasTagVertex(ind1, 1) && geom.hasTagVertex(ind2, 1)) {
							continue;
						}

						// Compute the angles of the quadrilateral.
						PdVector.angle(angle, p);

						// Now apply test.
						boolean flip = false;
						// TEST 1
						if ((valence.m_data[ind0]  + valence.m_data[ind3]+2) < (valence.m_data[ind1] + valence.m_data[ind2]))
							flip = true;
						// For balanced valences compare the opposite angles.
						if ((valence.m_data[ind0]  + valence.m_data[ind3]+2) == (valence.m_data[ind1] + valence.m_data[ind2]))
							if(angle[0]+angle[2] > angle[1]+angle[3])
								flip = true;
						// TEST 4:
						// check if there are less non-regular valence=6 vertices after flipping
						if ((valence.m_data[ind0]  + valence.m_data[ind3]+2) == (valence.m_data[ind1] + valence.m_data[ind2])) {
							int numRegularNow=0, numRegularFlipped=0;
							if (valence.m_data[ind0] == 6)
								numRegularNow++;
							if (valence.m_data[ind1] == 6)
								numRegularNow++;
							if (valence.m_data[ind2] == 6)
								numRegularNow++;
							if (valence.m_data[ind3] == 6)
								numRegularNow++;

							if (valence.m_data[ind0] == 5)
								numRegularFlipped++;
							if (valence.m_data[ind1] == 7)
								numRegularFlipped++;
							if (valence.m_data[ind2] == 7)
								numRegularFlipped++;
							if (valence.m_data[ind3] == 5)
								numRegularFlipped++;

							if (numRegularFlipped > numRegularNow)
								flip = true;
						}
						// Now flip, if necessary
						if (flip) {
							numFlips++;
							bFlip = true;

							// Valences are updated right away, so later edges in the same pass see
							// the new values.
							valence.m_data[ind0]++;
							valence.m_data[ind1]--;
							valence.m_data[ind2]--;
							valence.m_data[ind3]++;

							// Fix neighbours first.
							int nb;
							// Runs before the rewrite below, so getOppVertexLocInd sees the
							// connectivity from before the flip.
							if ((nb = geom.getNeighbours()[i].m_data[ind01]) > -1) {
								geom.getNeighbours()[nb].m_data[geom.getOppVertexLocInd(i,ind01) ] = otherElem;
							}
							if ((nb = geom.getNeighbours()[otherElem].m_data[ind11]) > -1)
								geom.getNeighbours()[nb].m_data[geom.getOppVertexLocInd(otherElem,ind11)  ] = i;

							// Notice the local orientation of the faces.
							geom.getElements()[i].m_data[ind02] = geom.getElements()[otherElem].m_data[ind10];
							geom.getElements()[otherElem].m_data[ind12] = geom.getElements()[i].m_data[k];
							geom.getNeighbours()[i].m_data[k] = geom.getNeighbours()[otherElem].m_data[ind11];
							geom.getNeighbours()[otherElem].m_data[ind10] = geom.getNeighbours()[i].m_data[ind01];
							geom.getNeighbours()[i].m_data[ind01] = otherElem;
							geom.getNeighbours()[otherElem].m_data[ind11] = i;

						} // if flip
					} // if (side nb and different local point)
				} // for sides 
			} // for elements
		} // while bFlip
		// Normals are rebuilt only where they already exist.
		if (geom.hasElementNormals())
			geom.makeElementNormals();
		if (geom.hasVertexNormals())
			geom.makeVertexNormals();

		return numFlips;
	}

	public void project() {

		if (m_target == null) {
			PsDebug.warning("No target set");
			return;
		}

		PgElementSet onto;
		// Projecting the geometry onto itself is replaced by projecting onto the saved copy.
		if (m_target == m_geom) {
			onto = (PgElementSet)getSavedGeometry();
		} else {
			onto = m_target;
		}

		PnProjection.projectPointSetOntoElementSet(
				(PgPointSet)m_geom, onto, false);
	}
}
