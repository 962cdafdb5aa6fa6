package brilaLio.loader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PnCovering;

import brilaLio.geom.PgParamGeom;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Loader of frame fields in the FF format: a first line with the number of elements and
 * the symmetry order, then for each element the six coordinates of its two frame vectors.
 * Lines starting with "//" and empty lines are skipped.
 */
public class PgFFLoader {

	/**
	 * Read a frame field of the given geometry from file and set it, together with the
	 * covering parsed from the field, to the geometry.
	 * @return true on success.
	 */
	public boolean read(String filename, PgParamGeom geom) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(filename));
			try {
				StringTokenizer t = new StringTokenizer(readLine(in));
				int numE = Integer.parseInt(t.nextToken());
				int order = t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 4;
				if (numE != geom.getNumElements()) {
					PsDebug.warning("number of frames "+numE+" differs from number of elements "+geom.getNumElements());
					return false;
				}
				PgCovering cov = new PgCovering(geom, order);
				PgFrameField field = new PgFrameField(cov);
				field.assureFields();
				for (int e=0; e<numE; e++) {
					t = new StringTokenizer(readLine(in));
					for (int f=0; f<2; f++) {
						PdVector vec = field.getField(f).getVector(e);
						for (int i=0; i<3; i++)
							vec.m_data[i] = Double.parseDouble(t.nextToken());
					}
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
			PsDebug.warning("cannot read frame field: "+e.getMessage());
		} catch (RuntimeException e) {
			PsDebug.warning("invalid frame field file: "+e);
		}
		return false;
	}

	/**
	 * Write the frame field of the geometry to file.
	 * @return true on success.
	 */
	public boolean saveFrameField(PgParamGeom geom, String filename) {
		PgFrameField field = geom.getFrameField();
		if (field == null) {
			PsDebug.warning("missing frame field");
			return false;
		}
		try {
			Writer out = new FileWriter(filename);
			try {
			int numE = geom.getNumElements();
			out.write("// frame field, per element two vectors\n");
			out.write(numE+" "+field.getCovering().getSymmetryOrder()+"\n");
			for (int e=0; e<numE; e++) {
				StringBuffer line = new StringBuffer();
				for (int f=0; f<2; f++) {
					PdVector vec = field.getField(f).getVector(e);
					for (int i=0; i<3; i++)
						line.append(f+i > 0 ? " " : "").append(vec.m_data[i]);
				}
				out.write(line.toString()+"\n");
			}
			return true;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			PsDebug.warning("cannot write frame field: "+e.getMessage());
			return false;
		}
	}

	/** Next line which is neither empty nor a comment. */
	static String readLine(BufferedReader in) throws IOException {
		String line;
		do {
			line = in.readLine();
			if (line == null)
				throw new IOException("unexpected end of file");
			line = line.trim();
		} while (line.length() == 0 || line.startsWith("//"));
		return line;
	}
}
