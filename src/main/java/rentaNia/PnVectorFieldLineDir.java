/*
 * Steers a line along a single vector field over a surface of three-vertex elements. It keeps only
 * the current element and whether to follow the field or its negation. getDirection projects the
 * current element's field vector onto that element and flips it when the orientation is false. The
 * direction is therefore recomputed on each element, not carried across edges.
 */
package rentaNia;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBary;

/**
 * Directional direction manager for vector fields.
 */
public class PnVectorFieldLineDir implements PnLineDirIf {
	protected PgElementSet m_geom;
	protected PgVectorField m_field;
	protected int m_element;
	protected boolean m_orientation;

	public void setGeometry( PgElementSet geom ) {
		m_geom	= geom;
	}
	public void setVectorField (PgVectorField field) {
		m_field=field;
	}
	
	/**
	 * @param 	start ray start point.
	 * @param 	destination ray destination point.
	 */
	public void initializeDirection(PdBary start, PdVector destination) {
		PdVector vec=new PdVector(3);
		int e=start.getElementInd();
		PiVector element=m_geom.getElement(e);
		start.getVertex(vec,
						m_geom.getVertex(element.getEntry(0)),
						m_geom.getVertex(element.getEntry(1)),
						m_geom.getVertex(element.getEntry(2))
						);
		vec.sub(destination); vec.multScalar(-1);
		// The line follows the field when the field makes a non-negative dot product with the ray
		// to the destination; a perpendicular field, with dot 0, counts as forward.
		m_orientation = m_field.getVector(e).dot(vec)>=0;
		m_element=e;
	}

	@Override
	public void initializeDirection(PdBary point) {
		// With no destination, the line simply follows the field's own direction.
		m_orientation=true;
		m_element=point.getElementInd();
	}

	public void initializeDirection(int elementInd, boolean orientation) {
		m_orientation=orientation;
		m_element=elementInd;
	}

	public boolean goToNeighbourElement(int neighbIdx) {
		m_element= m_geom.getNeighbour(m_element).getEntry(neighbIdx);
		// Returns false once the line steps onto an element tagged 1.
		return !(m_geom.hasTagElement(m_element, 1));
	}

	public void reverse() {
		m_orientation=!m_orientation;
	}
	public void copy(PnLineDirIf lineDir) {
		if (!(lineDir instanceof PnVectorFieldLineDir)) {
			PsDebug.warning("LineDir is no PnVectorFieldLineDir");
			return;
		}
		PnVectorFieldLineDir ld = (PnVectorFieldLineDir) lineDir;
		m_geom	= ld.m_geom;
		m_field	= ld.m_field;
		m_element=ld.m_element;
		m_orientation=ld.m_orientation;
	}
	public PdBaryDir getDirection (PdBaryDir newDir) {
		if (newDir==null) newDir=new PdBaryDir(3);
		PwBary.projectOntoElement( m_geom, m_element, m_field.getVector(m_element), newDir );
		if (!m_orientation) newDir.multScalar(-1);
		newDir.setElementInd(m_element);
		return newDir;
	}

	/**
	 * @param	lineDir line direction object to be copied.
	 * @return	new line direction which is a duplicate of the given object.
	 */
	public static PnLineDirIf copyNew( PnVectorFieldLineDir lineDir ) {
		PnVectorFieldLineDir newLd = new PnVectorFieldLineDir();
		newLd.copy(lineDir);
		return newLd;
	}

}
