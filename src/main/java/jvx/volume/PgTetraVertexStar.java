package jvx.volume;

import java.util.Vector;

import jv.geom.PgTetraSet;
import jv.vecmath.PiVector;

	/**
	 * Star of tetrahedra around a vertex of a tetra set.
	 *
	 */

 public class PgTetraVertexStar {
	/**
	 * The global vertex index in the mesh around which the vertex star is built.
	 */
	protected int m_vertexIndex;
	
	/**
	 * Indices of the tetras of the star around m_vertexIndex.
	 */
	protected PiVector m_tetIndex = new PiVector();
	
	/**
	 * The local vertex indices in tetras of the m_vertexIndex. 
	 */
	protected PiVector m_vertexLocInd = new PiVector();
	
	/**
	* Tells if the vertex star is closed.
	*/
	protected boolean m_bClosed;

	/**
	 * For each tetra of the star, the star indices of its neighbours across
	 * the faces opposite to its local vertices 0 to 3. -1 denotes no neighbour.
	 */
	protected PiVector[] m_neighbourVSIndex = new PiVector[0];
	
	// ////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR AND DEFAULT INITIALIZATION:
	//
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Default constructor.
	 */
	public PgTetraVertexStar() {
		// Only the exact class runs init here; subclasses call it after their own construction.
		if (this.getClass() == PgTetraVertexStar.class) {
			init();
		}
	}
	/**
	 * Initialize.
	 */
	public void init() {
		m_tetIndex.setSize(0);
		m_vertexLocInd.setSize(0);
		m_neighbourVSIndex = new PiVector[0];
	}
	
	/**
	 * Get tetra indices of tetras of the star.
	 */
	public PiVector getTetIndex() {
		return m_tetIndex;
	}
	
	/**
	 * Get local vertex indices of vertices in tetras of the star.
	 */
	public PiVector getVertexLocInd() {
		return m_vertexLocInd;
	}
	
	/**
	 * Get the sequence of neigbourhood vertex star tetras.
	 */
	public PiVector[] getNeighbourVertexStarInd() {
		return m_neighbourVSIndex;
	}
	
	/**
	 * Tells if the vertex star is closed.
	 */
	public boolean isClosed() {
		return m_bClosed;
	}

	/**
	 * Get size of the vertex star.
	 */
	public int getSize() {
		return m_tetIndex.getSize();
	}

	/**
	 * Builds a vertex star around given vertex. If tetra index is defined, tetra
	 * with this index is accepted as start tetra for the ring building.
	 */
	public void makeVertexStar(PgTetraSet tetraSet, int vertexInd, int tetInd) {
		m_vertexIndex = vertexInd;
		m_bClosed = true;

		// Find starting tetra.
		if (tetInd == -1) {
			// Without a given start tetra, the first tetra in index order that contains the vertex
			// is used.
			int not = tetraSet.getNumTetras();
			for (int i = 0; i < not; i++) {
				if (tetraSet.getTetra(i).getIndexOf(vertexInd) != -1) {
					tetInd = i;
					break;
				}
			}
		}

		int currInd, currTetInd, localInd, neighInd;
		// Container for the tetra star.
		Vector tiv = new Vector();
		// Layout of each entry: [0] tetra index, [1] local index of the vertex in it, [2..5] star
		// indices of the neighbours across the faces opposite local vertices 0 to 3, with -1 for
		// not yet known.
		PiVector ti = new PiVector(6);
		// x first pair elem: tetraIndex
		ti.m_data[0] = tetInd;
		// -1 marks neighbours not yet found
		for (int i = 2; i < 6; i++)
			ti.m_data[i] = -1;
		tiv.addElement(ti);

		// Build star.
		for (currInd = 0; currInd < tiv.size(); currInd++) {

			ti = (PiVector) tiv.elementAt(currInd);
			currTetInd = ti.m_data[0];
			// Compute local index of the vertexInd in the actual tetra.
			localInd = tetraSet.getTetra(currTetInd).getIndexOf(vertexInd);
			// x second pair elem: vertexLocalIndex in tetra
			ti.m_data[1] = localInd;

			// Get tetraNeighbours and get neighbour vertex star faces.
			PiVector neigh = tetraSet.getNeighbour(currTetInd);
			int tivIndex=-1;
			// Only the three faces containing the vertex are followed; they lie opposite the other
			// three local vertices, e.g. localInd 2 gives faces 3, 0 and 1.
			for (int i = 0; i < 3; i++) {
				// Neighbour across a face containing the vertex.
				neighInd = neigh.m_data[(localInd + 1 + i) % 4];
				// Check if neighTetra face exists.
				if (neighInd == -1) {
					// No neighbour across a face through the vertex means the vertex lies on the
					// boundary, so the star is open.
					m_bClosed = false;
				} else {

					// Check if neighbour TetVertInd already in vertexStar.
					if (ti.m_data[2 + (localInd + 1 + i) % 4] == -1) {
						// Search for index.
						tivIndex = -1;
						// Linear search over the star found so far, so the build is quadratic in
						// the star size.
						for (int j = 0; j < tiv.size(); j++) {
							if (((PiVector) tiv.elementAt(j)).m_data[0] == neighInd) {
								tivIndex = j;
								break;
							}
						}

						if (tivIndex == -1) {
							// Add neighbour tet index.
							PiVector nti = new PiVector(6);
							nti.m_data[0] = neighInd;
							// Add index to the neighbour vertex star index.
							ti.m_data[2 + (localInd + 1 + i) % 4] = tiv.size();

							// Add index for current to the neighbour vertex star index.
							PiVector nneigh = tetraSet.getNeighbour(neighInd);
							// Sets the back-link from the new entry to the current tetra across
							// their shared face; its other slots stay -1 until it is visited.
							for (int j = 0; j < 4; j++) {
								if (nneigh.m_data[j] == ti.m_data[0]) {
									// Add index to the neighbour vertex star index.
									nti.m_data[2 + j] = currInd;
								} else {
									nti.m_data[2 + j] = -1;
								}
							}
							tiv.addElement(nti);
						} else {
							// Add index to the neighbour vertex star index.
							ti.m_data[2 + (localInd + 1 + i) % 4] = tivIndex;
							// Add index for current to the neighbour vertex star index.
							PiVector nneigh = tetraSet.getNeighbour(neighInd);
							int locInd = nneigh.getIndexOf(currTetInd);
							// When the neighbour does not list the current tetra as its neighbour,
							// no back-link is written.
							if (locInd == -1) {
								continue;
							}
							((PiVector) tiv.elementAt(tivIndex)).m_data[2 + locInd] = currInd;
						}
					}
				}
			}
		}
		// Transform tetra and vertex indexes Vector into array.
		int vsSize = tiv.size();
		// Results are copied into arrays sized to the star, replacing the previous star.
		m_tetIndex.setSize(vsSize);
		m_vertexLocInd.setSize(vsSize);
		m_neighbourVSIndex = new PiVector[vsSize];
		for (int i = 0; i < vsSize; i++) {
			ti = (PiVector) tiv.elementAt(i);
			m_tetIndex.m_data[i] = ti.m_data[0];
			// x second pair elem: vertexLocalIndex in tetra
			m_vertexLocInd.m_data[i] = ti.m_data[1];
			m_neighbourVSIndex[i] = new PiVector(4);
			// Star indices of the neighbours.
			for (int j = 0; j < 4; j++) {
				m_neighbourVSIndex[i].m_data[j] = ti.m_data[2 + j];
			}
		}
	}

	/**
	 * Returns an intVector that stores for each vertex of the mesh (index 0-
	 * getNumVertices()-1) an (arbitrarily chosen) tetra attached to it.
	 * 
	 */
	public static PiVector getTetraPerVertex(PgTetraSet geom) {
		// The first tetra in index order wins for each vertex; vertices used by no tetra keep -1.
		int numV = geom.getNumVertices();
		int numT = geom.getNumTetras();
		PiVector tpv = new PiVector(numV);
		tpv.setConstant(-1);
		int v;
		for (int t = 0; t < numT; t++) {
			PiVector tet = geom.getTetra(t);
			for (int i = 0; i < 4; i++) { // vertices in the tetra
				v = tet.m_data[i];
				if (tpv.m_data[v] < 0) {
					tpv.m_data[v] = t;
				}
			}
		}
		return tpv;
	}
}
