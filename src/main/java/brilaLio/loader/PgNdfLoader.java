package brilaLio.loader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PnCovering;

import brilaLio.geom.PgParamGeom;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Loader of N-direction fields in the NDF format: a first line with the number of elements
 * and the symmetry order N, then for each element the three coordinates of one of its N
 * directions. The frame field made from it has this direction and its rotation by a
 * quarter turn about the element normal.
 */
public class PgNdfLoader {

	/**
	 * Read a direction field of the given geometry from file and set the frame field and
	 * covering made from it to the geometry.
	 * @return true on success.
	 */
	public boolean read(String filename, PgParamGeom geom) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(filename));
			try {
				StringTokenizer t = new StringTokenizer(PgFFLoader.readLine(in));
				int numE = Integer.parseInt(t.nextToken());
				int order = t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 4;
				if (numE != geom.getNumElements()) {
					PsDebug.warning("number of directions "+numE+" differs from number of elements "+geom.getNumElements());
					return false;
				}
				PgCovering cov = new PgCovering(geom, order);
				PgFrameField field = new PgFrameField(cov);
				field.assureFields();
				geom.assureElementNormals();
				for (int e=0; e<numE; e++) {
					t = new StringTokenizer(PgFFLoader.readLine(in));
					PdVector dir = field.getField(0).getVector(e);
					for (int i=0; i<3; i++)
						dir.m_data[i] = Double.parseDouble(t.nextToken());
					field.getField(1).getVector(e).cross(geom.getElementNormal(e), dir);
				}
				PnCovering.parseMatchingFromVectorField(geom, field.getField(0), cov);
				cov.updateBranchpoints();
				geom.setCovering(cov);
				field.setCovering(geom.getCovering());
				geom.setFrameField(field);
				return true;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			PsDebug.warning("cannot read direction field: "+e.getMessage());
		} catch (RuntimeException e) {
			PsDebug.warning("invalid direction field file: "+e);
		}
		return false;
	}
}
