/*
 * Import module that sends .gp3 files to PgGp3Loader, hands every other extension except .gp to
 * the superclass, and reports .gp files as loaded without reading them. A successful .gp3 load
 * replaces the geometry list with all loaded geometries, makes the first one current and records
 * the file name. Saving writes only the current geometry, which must be a PgParamGeom3D, using
 * settings from an optional PnGp3Properties panel.
 */
package sysaRix.loader;

import sysaRix.PgParamGeom3D;

import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;

public class PjImportParamModel3D extends PjImportModel {

    
    public PjImportParamModel3D() {    
        
        // We set dimension of textures to 3
        PgJvxSrc pgJvxSrc = (PgJvxSrc)m_geomList[0];
        pgJvxSrc.setDimOfTextures(3);
    }
        
    @Override
    public boolean load(String fullFileName) {   
        
        // Returns success without touching the geometry or the stored file name.
        if (fullFileName.endsWith(".gp"))
            // .gp-Files are not loaded here
            return true;
        
        if (!fullFileName.endsWith(".gp3"))
            return super.load(fullFileName);
        
        // Create PgGp3Loader to load geometry
        PgGp3Loader loader = new PgGp3Loader();        
        
        PgParamGeom3D[] geoms = loader.loadGeometries(fullFileName);
        
        // A null result marks a loader failure, while an empty array is reported as a separate
        // warning.
        if (geoms == null) 
            // some error
            return false;
        
        if (geoms.length == 0) {
            PsDebug.warning("No geometry found in file.");
            return false;
        }
        
        // The old geometries are removed first, so only those from this file remain listed.
        removeGeometries();
        m_geom = geoms[0];
        for (int i = 0, num = geoms.length; i < num; i++) {
            addGeometry(geoms[i]);            
        }

        m_fullFileName = fullFileName;
        
        return true;
    }

    
    public boolean saveFile(String filename, PnGp3Properties properties) {
        
        if (! (m_geom instanceof PgParamGeom3D)) {
            PsDebug.warning("Geometry must be instance of PgParamGeom3D");
            return false;
        }
        
        // Create PgGp3Loader to write geometry
        PgGp3Loader loader = new PgGp3Loader();
        
        // With null properties the loader keeps its own settings.
        if (properties != null)
            loader.setProperties(properties);

        PgParamGeom3D[] geoms = new PgParamGeom3D[1];
        geoms[0] = (PgParamGeom3D)m_geom;
        
        return loader.writeGeometries(geoms, filename);                
    }

    public boolean saveFile(String filename) {
        return saveFile(filename, null);        
    }
    
    
    @Override
    public boolean setGeometry(PgGeometryIf geomNew) {        
        // Only the reference is stored; the geometry list is left as it is.
        m_geom = geomNew;
        return true;
    }
}
