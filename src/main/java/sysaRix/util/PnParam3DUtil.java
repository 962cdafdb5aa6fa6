package sysaRix.util;

import brilaLio.geom.PgParamGeom;

import sysaRix.PgParamGeom3D;
import sysaRix.covering.PgCovering3D;

import jv.geom.PgBndElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Some utilities for displaying data on a 3D Geometry.
 */
public class PnParam3DUtil{

	/** 
	 * Make a PgParamGeom from boundary of a PgParamGeom3D. 
	 */
	public static PgParamGeom makeBoundary( PgParamGeom3D geom){
		PgBndElementSet[] bnd= geom.getBoundaries();
		if( bnd==null || bnd.length<1){
			PsDebug.warning( "No boundary");
			return null;
		}
		PgParamGeom newGeom= new PgParamGeom();
		// Only the first boundary component is copied; any further components are ignored.
		newGeom.copy( bnd[0]);
		
		return newGeom;
	}
	
	/**
	 * Make a vector field for displaying matchings in a covering. 
	 * It has dimension 4, holding one value for each face of each tetra.
	 * A matching m is encoded as 100*m[0]+10*m[1]+m[2],
	 * while 12 encodes no matching.
	 * @param geom PgParamGeom3D on which the vector field lives
	 * @return vector field with one value for each face on each tetra even out of the boundary
	 */
	public static PgVectorField makeMatchingVectorField( PgParamGeom3D geom){
		int numT= geom.getNumTetras();
		PgCovering3D cov= geom.m_data.m_covering;
		if( cov==null) {
			PsDebug.warning( "No covering");
			return null;
		}
		
		// The field has dimension 4, one entry per face, and holds one vector per tetra.
		PgVectorField field= new PgVectorField( 4, 1);
		field.setGeometry( geom);
		field.setNumVectors( numT);
		
		for( int t=0; t<numT; t++){
			for( int locInd=0; locInd<4; locInd++){
				PiVector m= cov.getMatching( t, locInd);
				// Each entry is read as one decimal digit. For example, the matching (1, 2, 0) is
				// stored as 120. This encoding is only readable while every entry stays between 0
				// and 9.
				int val= (m==null) ? 12 : 100*m.m_data[0]+ 10*m.m_data[1]+m.m_data[2];
				field.getVector( t).m_data[ locInd]= val;
			}
		}
		field.setName( "matching");
		
		return field;
	}

}
