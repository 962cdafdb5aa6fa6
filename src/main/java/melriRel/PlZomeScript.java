package melriRel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Log of the operations of a Zome editor, which can be stored, loaded and replayed. Each
 * operation is a code and its arguments; the letters of the logOperation methods name the
 * arguments: C color, D direction(s), L length, V vertices, E edges, I index. Operations are
 * replayed on the selection they were logged with. Stepping back rebuilds the Zome set from the
 * root by replaying all earlier operations.
 * <p>
 * Codes: 0 add edges, 2 parallel connected copy, 3 virtual edges, 4 solid edges, 5 scale up,
 * 6 scale down, 7 oriented edge symmetry, 8 edge symmetry, 9 full oriented symmetry, 10 full
 * symmetry, 11 point reflection, 12 plane reflection, 13 offset copy, 14 offset transformation,
 * 15 connect points, 16 close cycle, 17 split edges.
 */
public class PlZomeScript {

	/** File to store and load scripts. */
	public String m_fullScriptFileName = System.getProperty("user.home") + "/zomeScript.txt";
	/** Editor whose operations are logged and replayed. */
	protected PwZomeEditor m_editor;
	/** Logged operations, each an Object[] {code, kind, arguments...}. */
	protected Vector m_operation = new Vector();
	/** Number of operations applied to the current Zome set. */
	protected int m_current = 0;

	/** Constructor of an empty log of an editor. */
	public PlZomeScript(PwZomeEditor editor) {
		m_editor = editor;
	}

	/** Log an operation: code, argument letters and integer arrays of the arguments. */
	protected void log(int code, String kind, int[][] args) {
		if (m_current < m_operation.size())
			m_operation.setSize(m_current);
		Object[] op = new Object[2 + args.length];
		op[0] = new Integer(code);
		op[1] = kind;
		for (int i = 0; i < args.length; i++)
			op[2 + i] = args[i].clone();
		m_operation.add(op);
		m_current = m_operation.size();
	}

	private static int[] toArray(PiVector v) {
		if (v == null)
			return new int[0];
		int[] a = new int[v.getSize()];
		System.arraycopy(v.m_data, 0, a, 0, a.length);
		return a;
	}

	/** Log an operation on edges. */
	public void logOperationE(int code, PiVector edges) {
		log(code, "E", new int[][] { toArray(edges) });
	}

	/** Log an operation on an edge. */
	public void logOperationE(int code, int edge) {
		log(code, "E", new int[][] { { edge } });
	}

	/** Log an operation on vertices. */
	public void logOperationV(int code, PiVector vertices) {
		log(code, "V", new int[][] { toArray(vertices) });
	}

	/** Log an operation on a vertex. */
	public void logOperationV(int code, int vertex) {
		log(code, "V", new int[][] { { vertex } });
	}

	/** Log an operation on a vertex and an edge. */
	public void logOperationVE(int code, int vertex, int edge) {
		log(code, "VE", new int[][] { { vertex }, { edge } });
	}

	/** Log an operation of a direction of a color at a vertex. */
	public void logOperationCDV(int code, int color, int direction, int vertex) {
		log(code, "CDV", new int[][] { { color }, { direction }, { vertex } });
	}

	/** Log an operation of a direction at vertices. */
	public void logOperationDV(int code, int direction, PiVector vertices) {
		log(code, "DV", new int[][] { { direction }, toArray(vertices) });
	}

	/** Log an operation of a direction at a vertex. */
	public void logOperationDV(int code, int direction, int vertex) {
		log(code, "DV", new int[][] { { direction }, { vertex } });
	}

	/** Log an operation of an edge at vertices. */
	public void logOperationEV(int code, int edge, PiVector vertices) {
		log(code, "EV", new int[][] { { edge }, toArray(vertices) });
	}

	/** Log an operation of an edge at a vertex. */
	public void logOperationEV(int code, int edge, int vertex) {
		log(code, "EV", new int[][] { { edge }, { vertex } });
	}

	/** Log an operation of directions of a color and a length at vertices. */
	public void logOperationCDLV(int code, int color, int[] directions, int length, PiVector vertices) {
		log(code, "CDLV", new int[][] { { color }, directions, { length }, toArray(vertices) });
	}

	/** Log an operation of directions of a color and a length at vertices and edges. */
	public void logOperationCDLVE(int code, int color, int[] directions, int length, PiVector vertices, PiVector edges) {
		log(code, "CDLVE", new int[][] { { color }, directions, { length }, toArray(vertices), toArray(edges) });
	}

	/** Log an operation of directions of a color and a length on the whole set. */
	public void logOperationCDL(int code, int color, int[] directions, int length) {
		log(code, "CDL", new int[][] { { color }, directions, { length } });
	}

	/** Log an operation of a direction of a color at vertices with an index. */
	public void logOperationCDVI(int code, int color, int direction, PiVector vertices, int index) {
		log(code, "CDVI", new int[][] { { color }, { direction }, toArray(vertices), { index } });
	}

	/** Remove all logged operations. */
	public void clearLog() {
		m_operation.removeAllElements();
		m_current = 0;
	}

	/** Undo the last applied operation by replaying all earlier ones on the root vertex. */
	public void stepBack() {
		if (m_current == 0) {
			PsDebug.message("No operation to step back.");
			return;
		}
		int target = m_current - 1;
		m_editor.clearZomeSet();
		for (m_current = 0; m_current < target; m_current++)
			replay((Object[])m_operation.get(m_current));
		m_editor.m_geom.update(m_editor.m_geom);
	}

	/** Apply the next logged operation. */
	public void stepForward() {
		if (m_current >= m_operation.size()) {
			PsDebug.message("No operation to step forward.");
			return;
		}
		replay((Object[])m_operation.get(m_current));
		m_current++;
		m_editor.m_geom.update(m_editor.m_geom);
	}

	/** Get the argument of a letter of an operation. */
	private static int[] arg(Object[] op, char letter) {
		int i = ((String)op[1]).indexOf(letter);
		return (i < 0) ? null : (int[])op[2 + i];
	}

	/** Replay an operation on its logged selection without logging it again. */
	protected void replay(Object[] op) {
		PwZomeEditor ed = m_editor;
		int code = ((Integer)op[0]).intValue();
		String kind = (String)op[1];
		int[] c = arg(op, 'C'), d = arg(op, 'D'), l = arg(op, 'L'), v = arg(op, 'V'), e = arg(op, 'E'), idx = arg(op, 'I');
		boolean bLog = ed.m_bLogOperation;
		ed.m_bLogOperation = false;
		try {
			if (code == 14) {
				ed.addOffsetPermutation(v[0], v[1], PnZomeSymmetry.fixEdgeRotationIndex[c[0]][d[0]][idx[0] - 1]);
				return;
			}
			ed.select(v, e);
			switch (code) {
			case 0:
			case 2:
				PiVector[] edge = PiVector.realloc(null, d.length, 6);
				for (int i = 0; i < d.length; i++) {
					edge[i].m_data[1] = c[0];
					edge[i].m_data[2] = l[0];
					edge[i].m_data[3] = d[i];
				}
				if (code == 0) {
					ed.addEdgeAtSelectedVertices(edge);
				} else {
					boolean[] bVertex = new boolean[ed.m_geom.getNumVertices()];
					boolean[] bEdge = new boolean[ed.m_geom.getNumPolygons()];
					ed.removeAllSelections();
					for (int i = 0; i < bVertex.length; i++)
						bVertex[i] = (v == null) || contains(v, i);
					for (int i = 0; i < bEdge.length; i++)
						bEdge[i] = (e == null) || contains(e, i);
					ed.parallelConnectedCopy(bVertex, bEdge, edge);
				}
				break;
			case 3:
			case 4:
				ed.setSolidSelectedEdges(code == 4);
				break;
			case 5:
			case 6:
				ed.scaleSelectedEdges(code == 5 ? 1 : -1);
				break;
			case 7:
			case 8:
				if (kind.equals("CDV"))
					ed.addEdgeSymmetry(c[0], d[0], -1, code == 7);
				else
					ed.addEdgeSymmetry(code == 7);
				break;
			case 9:
				ed.addFullOrientedSymmetry();
				break;
			case 10:
				ed.addFull120Symmetry();
				break;
			case 11:
				ed.addPointReflection();
				break;
			case 12:
				if (kind.equals("DV"))
					ed.addPlaneReflection(d[0]);
				else
					ed.addPlaneReflection();
				break;
			case 13:
				ed.addOffsetCopyTwoPoints();
				break;
			case 15:
				ed.connectSelectedPoints();
				break;
			case 16:
				ed.closeCycle();
				break;
			case 17:
				ed.splitSelectedEdges();
				break;
			default:
				PsDebug.warning("unknown operation code = " + code);
			}
		} finally {
			ed.m_bLogOperation = bLog;
		}
	}

	private static boolean contains(int[] list, int i) {
		for (int k = 0; k < list.length; k++)
			if (list[k] == i)
				return true;
		return false;
	}

	/**
	 * Store the log in the file m_fullScriptFileName, one operation a line: code, argument
	 * letters, then for each argument its number of entries and the entries.
	 */
	public void storeScript() {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(m_fullScriptFileName));
			for (int i = 0; i < m_operation.size(); i++) {
				Object[] op = (Object[])m_operation.get(i);
				StringBuilder line = new StringBuilder().append(op[0]).append(' ').append(op[1]);
				for (int j = 2; j < op.length; j++) {
					int[] a = (int[])op[j];
					line.append(' ').append(a.length);
					for (int k = 0; k < a.length; k++)
						line.append(' ').append(a[k]);
				}
				out.println(line);
			}
			out.close();
		} catch (Exception ex) {
			PsDebug.warning("could not store script to file = " + m_fullScriptFileName + ", " + ex.getMessage());
		}
	}

	/** Load a log stored by storeScript; its operations are then applied by stepForward. */
	public void loadScript() {
		Vector operation = new Vector();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(m_fullScriptFileName));
			String line;
			while ((line = in.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				if (!st.hasMoreTokens())
					continue;
				int code = Integer.parseInt(st.nextToken());
				String kind = st.nextToken();
				Object[] op = new Object[2 + kind.length()];
				op[0] = new Integer(code);
				op[1] = kind;
				for (int j = 0; j < kind.length(); j++) {
					int[] a = new int[Integer.parseInt(st.nextToken())];
					for (int k = 0; k < a.length; k++)
						a[k] = Integer.parseInt(st.nextToken());
					op[2 + j] = a;
				}
				operation.add(op);
			}
			in.close();
		} catch (Exception ex) {
			PsDebug.warning("could not load script from file = " + m_fullScriptFileName + ", " + ex.getMessage());
			if (in != null) {
				try {
					in.close();
				} catch (Exception exClose) {
				}
			}
			return;
		}
		m_operation = operation;
		m_current = 0;
		m_editor.clearZomeSet();
	}
}
