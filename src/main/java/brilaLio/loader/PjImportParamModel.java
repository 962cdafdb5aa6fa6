/*
 * Loads and saves one geometry for a project. Files ending in ".gp" are read by PgGpLoader as
 * PgParamGeom, and any other name goes to the superclass load. After a ".gp" load the file name is
 * recorded and update(this) notifies listeners. The m_saveAsGp flag, true by default, picks either
 * PgGpLoader or PgLoader for saving.
 */
package brilaLio.loader;

import brilaLio.geom.PgParamGeom;

import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;

public class PjImportParamModel extends PjImportModel {

	protected boolean m_saveAsGp = true;
	
	public boolean load(String fullFileName) {
		
		// The suffix check is case-sensitive, so a name ending in ".GP" is passed to super.load.
		if (!fullFileName.endsWith(".gp")) {
			return super.load(fullFileName);
		}
		
		PgGpLoader loader = new PgGpLoader();
		PgParamGeom[] geoms = loader.loadGeometries(fullFileName);
		if (geoms == null || geoms.length == 0) {
			PsDebug.warning("No geometry found in file.");
			return false;
		}
		// Only the first geometry is kept; any further geometries in the file are dropped.
		setGeometry(geoms[0]);
		setFileName(fullFileName);
		update(this); // Update all views.
		return true;
	}
	
	/**
	 * Stores any PgGeometryIf without checks, so saveFile must test the type itself before writing
	 * ".gp".
	 */
	public boolean setGeometry(PgGeometryIf geomNew) {
		m_geom = geomNew;
		return true;
	}
	
	public void setSaveAsGp(boolean saveAsGp) {
		m_saveAsGp = saveAsGp;
	}
	
	public boolean saveFile(String filename) {
		
		if (m_geom == null) {
			PsDebug.warning("Missing geometry to save.");
			return false;
		}
		
		if (m_saveAsGp) {
			// In ".gp" mode, a geometry of another type makes the save fail; it does not fall back
			// to PgLoader.
			if (!(m_geom instanceof PgParamGeom)) {
				PsDebug.warning("Geometry must be instance of PgParamGeom");
				return false;
			}
			PgGpLoader loader = new PgGpLoader();
			PgParamGeom[] geoms = new PgParamGeom[1];
			geoms[0] = (PgParamGeom)m_geom;
			return loader.writeGeometries(geoms, filename);
		}
		
		PgLoader loader = new PgLoader();
		PgGeometryIf[] geoms = new PgGeometryIf[1];
		geoms[0] = m_geom;
		return loader.saveGeometry(geoms, filename);
	}
}
