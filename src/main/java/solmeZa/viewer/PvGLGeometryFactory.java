package solmeZa.viewer;

import solmeZa.viewer.geom.PvGLElementSetGeometry;
import solmeZa.viewer.geom.PvGLGeometry;
import solmeZa.viewer.geom.PvGLPointSetGeometry;
import solmeZa.viewer.light.PvGLLight;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.viewer.PvLight;

/**
 * Factory to create geometry objects.
 *
 */
public class PvGLGeometryFactory {
    
    /**
     * Only static use. No instances can be created.
     */
    private PvGLGeometryFactory() {
    }
    
    /**
     * works for PiGLAwareGeometries, PgElementSets, PgPointSets and PvLights
     * @param pgGeometry
     * @return if pgGeometry is no valid PgGeometry or PvLight this method returns null
     */
    public static PvGLGeometry createGLGeometry(PgGeometryIf pgGeometry) {
        // Order matters: an object's own GL representation wins over the built-in ones. An object
        // that is both a PgElementSet and a PgPointSet gets the element-set geometry.
        if(pgGeometry instanceof PiGLAwareGeometry) {
        	return ((PiGLAwareGeometry)pgGeometry).getPvGLGeometry();
        }
        if(pgGeometry instanceof PgElementSet) {
            return (new PvGLElementSetGeometry((PgElementSet)pgGeometry));
        }
        if(pgGeometry instanceof PgPointSet) {
            return (new PvGLPointSetGeometry((PgPointSet)pgGeometry));
        }
        if(pgGeometry instanceof PvLight) {
            return (new PvGLLight((PvLight)pgGeometry));
        }
        // Unsupported types yield null, which callers must check.
        return null;
    }
    
}
