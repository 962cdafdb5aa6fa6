package solmeZa.viewer;

import solmeZa.viewer.geom.PvGLGeometry;

/**
 * 
 * PiGLAwareGeometry proposes an API that lets an implementer return their own special PvGLGeometry-implementation
 * corresponding to their PgGeometryIf-implementation.
 * 
 *
 */
public interface PiGLAwareGeometry {
	/**
	 * 
	 * @return an GL-representation of this geometry object.
	 */
	public PvGLGeometry getPvGLGeometry();
}
