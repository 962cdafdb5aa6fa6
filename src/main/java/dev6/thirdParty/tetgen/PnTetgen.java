package dev6.thirdParty.tetgen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.StringTokenizer;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Tetrahedralizes the volume bounded by a closed PgElementSet with the tetgen program.
 * The surface is handed over as a .smesh file, tetgen runs as "tetgen -pq&lt;ratio&gt;a&lt;volume&gt;"
 * and its .node and .ele files are read back into a PgTetraSet.
 * The tetgen program must be installed and in the path (Debian package tetgen).
 */
public class PnTetgen {

	/** Name of the tetgen program. */
	public static final String	PROGRAM = "tetgen";

	/** Bound of the ratio of circumradius and shortest edge of each tetrahedron. */
	protected double	m_minRadiusEdgeRatio = 2.;
	/** Bound of the volume of each tetrahedron, no bound if not positive. */
	protected double	m_minVolume = 0.;

	/** Sets the quality bound, the ratio of circumradius and shortest edge of each tetrahedron. */
	public void setMinRadiusEdgeRatio(double ratio) {
		m_minRadiusEdgeRatio = ratio;
	}
	/** Sets the bound of the volume of each tetrahedron; a non positive value means no bound. */
	public void setMinVolume(double volume) {
		m_minVolume = volume;
	}

	/**
	 * Tetrahedralizes the volume bounded by the given closed surface.
	 * @param geom closed surface.
	 * @return the tetrahedral mesh, or null if tetgen failed.
	 */
	public PgTetraSet tetrahedralize(PgElementSet geom) {
		File dir = null;
		try {
			dir = File.createTempFile("tetgen", "");
			dir.delete();
			dir.mkdir();
			File smesh = new File(dir, "geom.smesh");
			writeSmesh(geom, smesh);
			// tetgen reads plain decimal numbers only, not 6.3E-4
			String switches = "-pq"+BigDecimal.valueOf(m_minRadiusEdgeRatio).toPlainString()
				+(m_minVolume > 0. ? "a"+BigDecimal.valueOf(m_minVolume).toPlainString() : "")+"Q";
			ProcessBuilder pb = new ProcessBuilder(PROGRAM, switches, smesh.getPath());
			pb.redirectErrorStream(true);
			pb.redirectOutput(new File(dir, "tetgen.log"));
			Process proc = pb.start();
			int rc = proc.waitFor();
			File node = new File(dir, "geom.1.node");
			File ele = new File(dir, "geom.1.ele");
			if (rc != 0 || !node.exists() || !ele.exists()) {
				PsDebug.warning("tetgen failed with exit code "+rc);
				return null;
			}
			PgTetraSet tetraSet = new PgTetraSet(3);
			tetraSet.setName("Tetrahedralization of "+geom.getName());
			readNodes(tetraSet, node);
			readTetras(tetraSet, ele);
			tetraSet.makeNeighbour();
			return tetraSet;
		} catch (IOException e) {
			PsDebug.warning("cannot run "+PROGRAM+": "+e.getMessage());
			return null;
		} catch (InterruptedException e) {
			PsDebug.warning("tetgen interrupted");
			return null;
		} finally {
			if (dir != null) {
				File [] files = dir.listFiles();
				if (files != null)
					for (int i=0; i<files.length; i++)
						files[i].delete();
				dir.delete();
			}
		}
	}

	/** Writes vertices and polygons of the surface in tetgen's .smesh format, indices from 0. */
	private static void writeSmesh(PgElementSet geom, File file) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(file));
		int nov = geom.getNumVertices();
		out.println(nov+" 3 0 0");
		for (int i=0; i<nov; i++) {
			PdVector v = geom.getVertex(i);
			out.println(i+" "+v.m_data[0]+" "+v.m_data[1]+" "+(v.getSize() > 2 ? v.m_data[2] : 0.));
		}
		int noe = geom.getNumElements();
		out.println(noe+" 0");
		for (int e=0; e<noe; e++) {
			PiVector el = geom.getElement(e);
			StringBuffer line = new StringBuffer().append(el.getSize());
			for (int j=0; j<el.getSize(); j++)
				line.append(' ').append(el.m_data[j]);
			out.println(line);
		}
		out.println("0");
		out.println("0");
		out.close();
	}

	/** Reads the vertices of a .node file. */
	private static void readNodes(PgTetraSet tetraSet, File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			StringTokenizer st = nextLine(in);
			int num = Integer.parseInt(st.nextToken());
			tetraSet.setNumVertices(num);
			for (int i=0; i<num; i++) {
				st = nextLine(in);
				st.nextToken();
				tetraSet.setVertex(i, Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()),
										 Double.parseDouble(st.nextToken()));
			}
		} finally {
			in.close();
		}
	}

	/** Reads the tetrahedra of an .ele file, indices from 0 as in the .smesh file. */
	private static void readTetras(PgTetraSet tetraSet, File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			StringTokenizer st = nextLine(in);
			int num = Integer.parseInt(st.nextToken());
			tetraSet.setNumTetras(num);
			for (int i=0; i<num; i++) {
				st = nextLine(in);
				st.nextToken();
				tetraSet.setTetra(i, Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()),
										Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
			}
		} finally {
			in.close();
		}
	}

	/** Next line that is neither empty nor a comment. */
	private static StringTokenizer nextLine(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			int c = line.indexOf('#');
			if (c >= 0)
				line = line.substring(0, c);
			StringTokenizer st = new StringTokenizer(line);
			if (st.hasMoreTokens())
				return st;
		}
		throw new IOException("unexpected end of file");
	}
}
