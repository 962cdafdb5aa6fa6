package sysaRix.covering;

import sysaRix.PgParamGeom3D;

import java.awt.Color;

import jv.geom.PgBndElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

import jvx.volume.PwTetraSet;

/**
 * This class describes the boundary of a PgParam3DGeom.
 */

public class PgParamBoundary3D {
	/**
	 * The boundary geometry.
	 */
	private PgBndElementSet m_boundaryGeometry;
	
	/**
	 * The associated PgParam3DGeom.
	 */
	private PgParamGeom3D m_geom;
	
	/**
	 * Boundary constraints given as cut.
	 */
	private PiVector m_boundaryConstraints;
	
	/**
	 * Colors to be used for boundary components with cut constraint corresponding to the colors' index.
	 */
	private static final Color[] COLORS = {
									Color.red,
									Color.green,
									Color.blue,
									Color.red,
									Color.green,
									Color.blue,
	};
	
	/**
	 * This array maps a pair (tetInd, locElInd) to a boundary element index.
	 *  m_tet2BoundaryElement[tetInd].m_data[locElInd] gives a boundary element index,
	 *  or -1 if locElInd is not an index of a boundary element incident to tetInd.
	 */
	private PiVector[] m_tet2BoundaryElement;
	
	/**
	 * A discontinuous field representing (optional) field constraints.
	 */
	private PgVectorField m_field;
	
	/**
	 * Construct from geometry.
	 * @param geom the associated parameterization geometry
	 */
	public PgParamBoundary3D(PgParamGeom3D geom) {
		m_geom = geom;
	}
	
	/**
	 * Construct boundary geometry.
	 */
	public void makeBoundary() {
		// Builds the boundary sets on m_geom. Only a single resulting component is accepted below.
		PwTetraSet.makeBoundary(m_geom);
		
		PgBndElementSet[] bnds = m_geom.getBoundaries();
		
		// With zero or several components the method returns early and leaves m_boundaryGeometry
		// and m_tet2BoundaryElement as they were, which is null on a first call.
		if(bnds == null
			|| bnds.length != 1) {
			PsDebug.warning("Can only handle exactly 1 boundary component.");
			
			return;
		}
		m_boundaryGeometry = bnds[0];
		
		int numT = m_geom.getNumTetras();
		int numE = m_boundaryGeometry.getNumElements();
		
		// Four slots per tetrahedron, one per local face. A slot stays -1 unless a boundary
		// element lies on that face.
		m_tet2BoundaryElement = PiVector.realloc(null, numT, 4);
		for (int t = 0; t < numT; ++t)
			m_tet2BoundaryElement[t].setConstant(-1);
		
		PiVector tetInd = m_boundaryGeometry.getTetraInd();
		PiVector locInd = m_boundaryGeometry.getNeighbourLocInd();
		for (int e = 0; e < numE; ++e) {
			// getTetraInd gives the tetrahedron owning element e, and getNeighbourLocInd gives the
			// local slot that element occupies.
			m_tet2BoundaryElement[tetInd.m_data[e]].m_data[locInd.m_data[e]] = e;
		}
	}
	
	/**
	 * Get the boundary geometry.
	 * @return the boundary geometry
	 */
	public PgBndElementSet getBoundaryGeometry() {
		return m_boundaryGeometry;
	}
	
	/**
	 * Set boundary constraints for cut.
	 * @param boundaryConstraints an integer encoded cut constraint per boundary elements
	 */
	public void setBoundaryConstraints(PiVector boundaryConstraints) {
		// Requires a prior successful makeBoundary, and at least one entry per boundary element in
		// boundaryConstraints.
		m_boundaryConstraints = boundaryConstraints;
		
		m_boundaryGeometry.showElementColors(true);
		m_boundaryGeometry.showElementBackColor(false);
		
		int numE = m_boundaryGeometry.getNumElements();
		for (int e = 0; e < numE; ++e) {
			int i = boundaryConstraints.m_data[e];
			
			// A negative entry means no cut constraint and is drawn white. COLORS repeats after
			// three entries, so i and i + 3 get the same color.
			Color c = i >= 0 ? COLORS[i] : Color.white;
			
			m_boundaryGeometry.setElementColor(e, c);
		}
	}
	
	/**
	 * Get the map from (tetInd, localInd) to boundary element.
	 * @return m_tet2BoundaryElement
	 */
	public PiVector[] getTet2BoundaryElement() {
		return m_tet2BoundaryElement;
	}
	
	/**
	 * Get the boundary constraints
	 * @return boundaryConstraints
	 */
	public PiVector getBoundaryConstraints() {
		return m_boundaryConstraints;
	}
	
	/**
	 * Set the vector field to represent field constraints.
	 * @param field
	 */
	public void setField(PgVectorField field) {
		// The old field is detached first so the boundary never carries both. If the boundary is
		// not built yet, the field is only stored.
		if(m_field != null
			&& m_boundaryGeometry != null) {
			m_boundaryGeometry.removeVectorField(m_field);	
		}
		
		m_field = field;
		
		if(m_field != null
			&& m_boundaryGeometry != null) {
			m_boundaryGeometry.addVectorField(m_field);
		}	
	}

	/**
	 * Get the vector field used as constraints.
	 * @return m_field
	 */
	public PgVectorField getField() {
		return m_field;
	}
}
