package sysaRix.covering;

import sysaRix.PgParamGeom3D;

import jv.geom.PgEdgeStar;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

import jvx.volume.PwTetraSet;

/**
 * 
 * Saves the matching of a trivial covering of a tetra set,
 * i.e. a matching has per neighbour ( tetraId, locInd) of
 * a tetrahedron saves a PiVector of gluing parameters.
 * 
 */
public class PgCovering3D {

	/** geometry this belongs to */
	private PgParamGeom3D m_geom;
	/** array holding per tetra and neighbour a matching */
	private PiVector[][] m_matching;
	
	/** array of gluing parameters of edges */
	protected PiVector[] m_edgeMatching;
		
/**
 * m_matching[t][k] holds the gluing vector for face k of tetra t. With a null geometry it stays
 * null, and updateBranchpaths then returns -1.
 */
public PgCovering3D( PgParamGeom3D geom) {
	m_geom = geom;
	
	if ( geom != null) {
		int numT = geom.getNumTetras();
		m_matching = new PiVector[ numT][4];
	}
}

public void copy( PgCovering3D cov) {
	if ( cov == null) {
		PsDebug.warning("Input covering is null.");
		return;
	}
	// The geometry reference is taken from cov; the face matchings and edge matchings are copied.
	PiVector[][] srcMatching = cov.m_matching;
	setGeometry( cov.getGeometry());
	if ( srcMatching != null) {
		m_matching = new PiVector[ srcMatching.length][];
		for ( int t=0; t<srcMatching.length; t++)
			m_matching[t] = PiVector.copyNew( srcMatching[t]);
	}
	m_edgeMatching = PiVector.copyNew( cov.m_edgeMatching);
}

public static PgCovering3D copyNew( PgCovering3D cov) {
	if ( cov == null) {
		PsDebug.warning("missing covering.");
		return null;
	}
	PgCovering3D cov2 = new PgCovering3D( cov.getGeometry());
	cov2.copy( cov);
	return cov2;
}

public PgParamGeom3D getGeometry() {
	return m_geom;
}

public void setGeometry( PgParamGeom3D geom) {
	if ( geom == null) {
		m_geom = null;
		m_matching = null;
		m_edgeMatching = null;
		return;
	}
	// For the same geometry the existing matchings are kept; a different one gets a fresh, empty
	// matching array.
	if ( m_geom == geom)
		return;
	m_geom = geom;
	int numT = m_geom.getNumTetras();
	m_matching = new PiVector[ numT][4];
	m_edgeMatching = null;
}

public PiVector[][] getMatching() {
	return (m_matching);
}

public void setMatching( PiVector[][] matching) {
	m_matching = matching;
}

/**
 * Get Matching at element tet at edge locIndex.
 * @param tet the tetra index.
 * @param locNeighbIdx the local neighbour index, i.e. this neighbours
 * tet if it is triangle [locNeighbIdx, locNeighbIdx+1, locNeighbIdx+2]
 * @return matching.
 */
public PiVector getMatching(int tet, int locNeighbIdx) {
	PiVector neigh = m_geom.getNeighbour( tet);
	if ( neigh == null) {
		PsDebug.warning("Missing neighbour array!");
		return null;
	}
	if (( locNeighbIdx < 0) || ( locNeighbIdx >= neigh.getSize())) {
		PsDebug.warning("Local neighbour index out of range!");
		return null;
	}
	int ne = neigh.m_data[ locNeighbIdx];
	// A boundary face (negative neighbour) has no matching and returns null without a warning.
	if ( ne < 0) 
		return null;
	return (m_matching[tet][locNeighbIdx]);
}
	
/**
 * Set matching for tetra tetra at boundary face locNeighbInd
 * Handle subdomains correctly.
 * @param tetra the tetra index.
 * @param locNeighbInd the neighbour index of boundary to match with.
 * @param matching the vector of gluing parameters.
 */
public void setMatching(int tetra, int locNeighbInd, PiVector matching) {
	PiVector neigh = m_geom.getNeighbour( tetra);
	if ( neigh == null) {
		PsDebug.warning("Error in neighbour array");
		return;
	}
	if (( locNeighbInd < 0) || ( locNeighbInd >= neigh.getSize())) {
		PsDebug.warning("Local neighbour index out of range");
		return;
	}
	int ntetra =neigh.m_data[ locNeighbInd];
	if ( ntetra < 0) {
		PsDebug.warning("Can't set a matching at the boundary");
		return;
	}
	// The position of tetra in its neighbour's list is the same shared face seen from the other
	// side.
	int nLocNeighbInd = m_geom.getNeighbour( ntetra).getIndexOf( tetra);
	
	// Both sides of the face are always set together; null clears both.
	if ( matching == null) {
		m_matching[ tetra][locNeighbInd] = null;
		m_matching[ ntetra][nLocNeighbInd] = null;
	}
	else {
		// Existing vectors are overwritten in place, so references already handed out see the new
		// values.
		if ( m_matching[ tetra][locNeighbInd] == null)
			m_matching[ tetra][locNeighbInd] = PiVector.copyNew( matching);
		else 
			m_matching[ tetra][locNeighbInd].copy( matching);
		
		if ( m_matching[ ntetra][nLocNeighbInd] == null)
			m_matching[ ntetra][nLocNeighbInd] = PiVector.copyNew( matching);
		else
			m_matching[ ntetra][nLocNeighbInd].copy( matching);
		
		// The neighbour side stores the inverse, so crossing the face back undoes the gluing.
		PnCovering3D.invertMatching( m_matching[ ntetra][nLocNeighbInd]);
	}	
}
	
/**
 * Compute the matching around each edge. Edges whose star is not
 * closed get a null entry in m_edgeMatching.
 * @return returns -1 if no matching is set, 0 otherwise.
 */
public int updateBranchpaths() {
	if ( m_matching == null) {
		m_edgeMatching = null;
		return -1;
	}
	int numT = m_geom.getNumTetras();
	// Reallocated on every call; each edge is processed once, through the first tetra in index
	// order that contains it.
	m_edgeMatching = new PiVector[ m_geom.m_data.m_numEdges];

	// in the following we mark out which edge was handled.
	boolean[] handledEdge = new boolean[ m_geom.m_data.m_numEdges];

	for ( int t=0; t<numT; t++) {
		for ( int i=0; i<6; i++) {
			int edgeInd = m_geom.m_data.m_tetEdges[t].m_data[i];
			if ( !handledEdge[ edgeInd]) {
				// A null result (open edge star or broken neighbours) still marks the edge as
				// handled.
				PiVector m = makeMatchingAroundEdge( t, i);
				handledEdge[ edgeInd] = true;
				m_edgeMatching[ edgeInd] = m;
			}
		}
	}
	
	return 0;
}

private PiVector makeMatchingAroundEdge( int tet, int locEdgeInd) {
	int edgeInd = m_geom.m_data.m_tetEdges[ tet].m_data[ locEdgeInd];
	PgEdgeStar star = m_geom.m_data.m_edges[ edgeInd];
	
	if ( !PwTetraSet.edgeStarIsClosed( m_geom, star))
		return null;
	
	int size = star.getValence();
	int[] elements = star.getElementInd();
	PiVector matching = null;
	for ( int i=0; i<size; i++) {
		int e =  elements[ i];
		// Consecutive tetras in the star are paired cyclically. For valence 4 the pairs are (0,1),
		// (1,2), (2,3) and (3,0).
		int ne = elements[ (i+1)%size];
		int locInd = m_geom.getNeighbour( e).getIndexOf( ne);
		if ( locInd < 0) {
			PsDebug.warning("Error in neighbours.");
			return null;
		}
		PiVector m = m_matching[ e][ locInd];
		// Starting from null, the face matchings are accumulated in star order.
		matching = PnCovering3D.concatMatching( matching, m, null);
	}
	return matching;
}

public PiVector[] getEdgeMatching() {
	return m_edgeMatching;
}

public void setEdgeMatching(PiVector[] edgeMatching) {
	m_edgeMatching = edgeMatching;
}
}
