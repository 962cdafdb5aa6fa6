package dev.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Workshop that rolls a planar frieze, a strip periodic in x-direction, onto a cylinder:
 * the x-range of the strip goes once around the cylinder whose axis is the y-axis and
 * whose circumference is the width of the strip. The z-coordinate is kept as offset along
 * the radius.
 * @see PwFrieze_IP
 */
public class PwFrieze extends PjWorkshop {

	/**
	 * Constructor of the workshop.
	 */
	public PwFrieze() {
		super(PsConfig.getMessage(true, 54000, "Frieze to Cylinder"));
		if (getClass() == PwFrieze.class)
			init();
	}

	/**
	 * Sets the element set holding the frieze.
	 */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
	}

	/**
	 * Rolls the frieze onto the cylinder and updates the geometry.
	 * @return false if there is no element set or the strip has no width.
	 */
	public boolean frieze2Cylinder() {
		if (!(m_geom instanceof PgElementSet)) {
			PsDebug.warning("missing element set");
			return false;
		}
		PgElementSet geom = (PgElementSet)m_geom;
		PdVector [] bounds = geom.getBounds();
		if (bounds == null)
			return false;
		double xMin = bounds[0].m_data[0];
		double width = bounds[1].m_data[0]-xMin;
		if (width <= 0.) {
			PsDebug.warning("frieze has no width in x-direction");
			return false;
		}
		double radius = width/(2.*Math.PI);
		int nov = geom.getNumVertices();
		for (int i=0; i<nov; i++) {
			PdVector v = geom.getVertex(i);
			double angle = 2.*Math.PI*(v.m_data[0]-xMin)/width;
			double r = radius+(v.getSize() > 2 ? v.m_data[2] : 0.);
			geom.setVertex(i, r*Math.sin(angle), v.m_data[1], r*Math.cos(angle));
		}
		geom.makeElementNormals();
		geom.makeVertexNormals();
		geom.update(geom);
		return true;
	}
}
