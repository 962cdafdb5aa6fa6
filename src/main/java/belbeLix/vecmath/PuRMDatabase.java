package belbeLix.vecmath;

import belbeLix.sparser.PsRMDatabase;

import jv.vecmath.PiVector;

/**
 * Regular maps of one genus as PwRMS lists them, read from PsRMDatabase: getList(genus)
 * selects the genus, the other methods give one row per map of that list.
 */
public class PuRMDatabase {
	/** Names of the maps of the selected genus. */
	protected static String[] m_list = new String[0];

	/**
	 * Select the list of the torus maps {4,4}_(a,b), {3,6}_(a,b) and {6,3}_(a,b).
	 */
	public static void makeTorusList() {
		getList(1);
	}
	/**
	 * Select the maps of a genus.
	 * @return	their names
	 */
	public static String[] getList(int genus) {
		m_list = PsRMDatabase.getListSourceMap(genus);
		return m_list;
	}
	/** Entries from, .., from+len-1 of the parameters g, i, p, q, a, b of each selected map. */
	private static int[][] getParameters(int from, int len) {
		int[][] parm = new int[m_list.length][len];
		for (int i=0; i<m_list.length; i++) {
			PiVector param = new PiVector(6);
			PsRMDatabase.getParameters(param, m_list[i]);
			System.arraycopy(param.m_data, from, parm[i], 0, len);
		}
		return parm;
	}
	/**
	 * Genus g, index i and Schlaefli symbol p, q of each selected map.
	 */
	public static int[][] getParameterOfRM() {
		return getParameters(0, 4);
	}
	/**
	 * Parameters a, b of each selected map, the translation (a,b) of a torus map, 0 otherwise.
	 */
	public static int[][] getab() {
		return getParameters(4, 2);
	}
	/**
	 * Whether each selected map is the dual of a listed map, marked by ' in its name.
	 */
	public static boolean[] isEnableDual() {
		boolean[] dual = new boolean[m_list.length];
		for (int i=0; i<m_list.length; i++)
			dual[i] = m_list[i].contains("'");
		return dual;
	}
	/**
	 * Generator words of the space models of each selected map, one comma separated string
	 * per target map; an unknown generator gives an empty string.
	 */
	public static String[][] getCorrespondingGenerator() {
		String[][] target = PsRMDatabase.getListTargetMap();
		String[][] gen = new String[m_list.length][];
		for (int i=0; i<m_list.length; i++) {
			int n = (i < target.length && target[i] != null) ? target[i].length : 0;
			gen[i] = new String[Math.max(n, 1)];
			gen[i][0] = "";
			for (int j=0; j<n; j++) {
				String[] abc = PsRMDatabase.getGenerator(m_list[i], target[i][j]);
				gen[i][j] = abc == null ? "" : String.join(",", abc);
			}
		}
		return gen;
	}
}
