package rentaNia;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PwBary;

/**
 * Line direction manager for geodesics.
 */
public class PnGeodesicLineDir implements PnLineDirIf {
	protected PgElementSet m_geom;
	protected PdBaryDir m_vector;

	/**
	 * Sets new geometry for this line direction manager.
	 * @param geom geometry used for line model.
	 */
	public void setGeometry(PgElementSet geom) {
		m_geom = geom;
	}

	/**
	 * Initializes line with a ray to the given destination point.
	 * @param start ray's start point.
	 * @param destination ray's destination point.
	 */
	public void initializeDirection(PdBary start, PdVector destination) {
		// m_vector stays null until one of the initializeDirection variants runs.
		if(m_vector == null) m_vector=new PdBaryDir(3);
		PdVector start2 = PwBary.getVertex(null, m_geom, start);
		// The straight spatial vector from start to destination is normalized and then projected
		// into the start element, so the direction lies in that triangle's plane.
		PdVector vector = PdVector.subNew(destination, start2);
		vector.normalize();
		int e = start.getElementInd();
		PwBary.projectOntoElement(m_geom, e, vector, m_vector);
	}

	/**
	 * Geodesic cannot be created with given 1 point, only with a start direction vector.
	 * @param point See above.
	 */
	public void initializeDirection(PdBary point) {
		PsDebug.warning("Initialization of geodesics with only 1 point not supported.");
	}

	/**
	 * Sets vector of line to given direction (on current element).
	 * @param dir The new line direction.
	 */
	public void initializeDirection(PdBaryDir dir) {
		// A copy is stored, so later changes to dir do not alter this line.
		m_vector = PdBaryDir.copyNew(dir);
	}

	/* (non-Javadoc)
	 * @see rentaNia.PnLineDirIf#getDirection(jv.vecmath.PdBaryDir)
	 */
	public PdBaryDir getDirection(PdBaryDir dir) {
		if(dir == null) {
			dir= new PdBaryDir(3);
		}
		dir.copy(m_vector);
		return(dir);
	}

	/* (non-Javadoc)
	 * @see rentaNia.PnLineDirIf#goToNeighbourElement(int)
	 */
	public boolean goToNeighbourElement(int neighbIdx) {
		// The vector is carried into the neighbour's barycentric frame, and the result of the edge
		// change is returned unchanged.
		return PwBary.changeBarycentricOnEdge(m_geom, m_vector, neighbIdx);
	}

	/* (non-Javadoc)
	 * @see rentaNia.PnLineDirIf#reverse()
	 */
	public void reverse() {
		m_vector.multScalar(-1);	
	}

	/* (non-Javadoc)
	 * @see rentaNia.PnLineDirIf#copy(rentaNia.PnLineDirIf)
	 */
	public void copy(PnLineDirIf lineDir) {
		if (!(lineDir instanceof PnGeodesicLineDir)) {
			PsDebug.warning("LineDir is no PnGeodesicLineDir");
			return;
		}
		PnGeodesicLineDir ld = (PnGeodesicLineDir) lineDir;
		m_geom	= ld.m_geom;
		// The vector is duplicated so both managers can advance independently, while the geometry
		// is shared.
		m_vector=PdBaryDir.copyNew(ld.m_vector);
	}
}
