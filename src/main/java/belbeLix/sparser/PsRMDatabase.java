package belbeLix.sparser;

import java.util.Vector;

import jv.vecmath.PiVector;

/**
 * Names and parameters of the regular maps Rg.i{p,q}, a ' marking the dual {q,p}.
 * Below genus 2 the Schlaefli symbol follows the name after a blank, torus maps
 * {4,4}, {3,6} and {6,3} add the translation (a,b) that closes them, e.g. "R1.3 {4,4}_(2,0)".
 * The symmetry group of a map is &lt;r,s,t | r^p, s^q, t^2, (rs)^2, (rt)^2, (st)^2&gt; with the extra
 * relators of the map; spherical maps need none, torus maps get theirs from (a,b), the maps of
 * higher genus carry a word in r and s found by coset enumeration so that the group has the
 * order 4E of a map of that genus (E edges) with r of order p and s of order q.
 * Genus 2 and 3 list the maps found so with relators of up to 13 letters (none more were found),
 * up to duality, in the order of {p,q}; from genus 4 on only
 * the maps {2g+1,4g+2} and {4g,4g} are listed, numbered 1 and 2 in this list.
 * No target maps, F-types or wall-crossing generators are known here.
 */
public class PsRMDatabase {
	/** Spherical maps. */
	protected static final String[] GENUS0 = {"R0.1 {3,3}", "R0.2 {3,4}", "R0.2' {4,3}", "R0.3 {3,5}", "R0.3' {5,3}",
		"R0.4 {2,3}", "R0.4' {3,2}", "R0.5 {2,4}", "R0.5' {4,2}", "R0.6 {2,5}", "R0.6' {5,2}", "R0.7 {2,6}", "R0.7' {6,2}"};
	/** Reflexible torus maps, the translations (a,0) and (a,a). */
	protected static final String[] GENUS1 = {"R1.1 {4,4}_(1,0)", "R1.2 {4,4}_(1,1)", "R1.3 {4,4}_(2,0)", "R1.4 {4,4}_(2,2)",
		"R1.5 {4,4}_(3,0)", "R1.6 {4,4}_(3,3)", "R1.7 {4,4}_(4,0)",
		"R1.8 {3,6}_(1,0)", "R1.8' {6,3}_(1,0)", "R1.9 {3,6}_(1,1)", "R1.9' {6,3}_(1,1)", "R1.10 {3,6}_(2,0)", "R1.10' {6,3}_(2,0)",
		"R1.11 {3,6}_(2,2)", "R1.11' {6,3}_(2,2)", "R1.12 {3,6}_(3,0)", "R1.12' {6,3}_(3,0)"};
	/** Maps of genus 2 and 3: name of the listed map and its extra relator. */
	protected static final String[][] HYPERBOLIC = {
		{"R2.1{3,8}", "RsrSrssrSS"}, {"R2.2{4,6}", "rsssrsss"}, {"R2.3{4,8}", "rrsrrsrrss"}, {"R2.4{5,10}", "rrsrsrss"},
		{"R2.5{6,6}", "rrrsrsss"}, {"R2.6{8,8}", "rrrrsrrrss"},
		{"R3.1{3,7}", "RsrSrSSrSSrSS"}, {"R3.2{3,8}", "RsrSrSSrSS"}, {"R3.3{3,12}", "RsrSrssss"}, {"R3.4{4,6}", "RsrrsrrSrs"},
		{"R3.5{4,8}", "rrsrrsss"}, {"R3.6{4,8}", "rsssrsss"}, {"R3.7{4,12}", "rrssssss"}, {"R3.8{6,6}", "rrrsrsrsss"},
		{"R3.9{7,14}", "rrrsrsss"}, {"R3.10{8,8}", "rrrrsrrs"}, {"R3.11{8,8}", "rrrsrsss"}, {"R3.12{12,12}", "RRRRRs"}};
	/** Largest genus with its maps in HYPERBOLIC. */
	protected static final int MAX_GENUS_LISTED = 3;
	/** Genus of the last list of source maps, the other lists follow it. */
	protected static int m_genus;
	protected static String[] m_list = GENUS0;

	/**
	 * Names of the maps of a genus; also selects the genus of getListTargetMap and getFtype.
	 */
	public static String[] getListSourceMap(int genus) {
		m_genus = genus;
		if (genus == 0)
			m_list = GENUS0;
		else if (genus == 1)
			m_list = GENUS1;
		else {
			Vector list = new Vector();
			if (genus <= MAX_GENUS_LISTED) {
				for (int i=0; i<HYPERBOLIC.length; i++)
					if (PsMisc.getGenus(HYPERBOLIC[i][0]) == genus)
						addWithDual(list, HYPERBOLIC[i][0]);
			} else {
				addWithDual(list, "R"+genus+".1{"+(2*genus+1)+","+(4*genus+2)+"}");
				list.add("R"+genus+".2{"+(4*genus)+","+(4*genus)+"}");
			}
			m_list = (String[])list.toArray(new String[list.size()]);
		}
		return m_list;
	}
	/** Add a map and, unless p = q (all listed maps {p,p} are self-dual), its dual. */
	private static void addWithDual(Vector list, String name) {
		list.add(name);
		PiVector param = new PiVector(6);
		getParameters(param, name);
		if (param.m_data[2] != param.m_data[3])
			list.add(name.substring(0, name.indexOf('{'))+"'{"+param.m_data[3]+","+param.m_data[2]+"}");
	}
	/**
	 * Target maps of each source map of the genus of the last getListSourceMap. Below genus 2
	 * the maps have no target and every row is null. No target is known for the maps of higher
	 * genus: each row holds "Rg.?" only, a name of the genus found among no source maps.
	 */
	public static String[][] getListTargetMap() {
		String[][] trg = new String[Math.max(1, m_list.length)][];
		if (m_genus > 1)
			for (int i=0; i<trg.length; i++)
				trg[i] = new String[] {"R"+m_genus+".?"};
		return trg;
	}
	/** F-type of each source map of the genus of the last getListSourceMap; none is known, all are "". */
	public static String[] getFtype() {
		String[] ftype = new String[m_list.length];
		for (int i=0; i<ftype.length; i++)
			ftype[i] = getFtype(m_list[i]);
		return ftype;
	}
	/** F-type of a map; none is known, so "". */
	public static String getFtype(String name) {
		return "";
	}
	/**
	 * Fill param (of size 6) with g, i, p, q, a, b read from a name like "R2.4{5,10}",
	 * "R0.2' {4,3}" or "R1.3 {4,4}_(2,0)"; p, q are those of the named map. A name not of
	 * this form leaves param as it is.
	 */
	public static void getParameters(PiVector param, String name) {
		if (name == null)
			return;
		int g = PsMisc.getGenus(name);
		int dot = name.indexOf('.'), br = name.indexOf('{'), com = name.indexOf(',', br), end = name.indexOf('}', br);
		if (g < 0 || dot < 0 || br < 0 || com < 0 || end < 0)
			return;
		try {
			int i = Integer.parseInt(name.substring(dot+1, br).replace("'", "").trim());
			int p = Integer.parseInt(name.substring(br+1, com).trim());
			int q = Integer.parseInt(name.substring(com+1, end).trim());
			int a = 0, b = 0;
			int open = name.indexOf('(', end);
			if (open >= 0) {
				a = Integer.parseInt(name.substring(open+1, name.indexOf(',', open)).trim());
				b = Integer.parseInt(name.substring(name.indexOf(',', open)+1, name.indexOf(')', open)).trim());
			}
			param.set(new int[] {g, i, p, q, a, b});
		} catch (NumberFormatException e) {
		}
	}
	/** Generators for the wall crossing from a source to a target map; none are known, so null. */
	public static String[] getGenerator(String src, String trg) {
		return null;
	}
	/** Target map of a map; none is known, so null, the end of a chain. */
	public static String getTargetMap(String name) {
		return null;
	}
	/**
	 * Extra relators of the map with parameters g, i, p, q, a, b (p, q of the map itself),
	 * comma separated, "" if there are none or none are known, also for an index i with other p, q
	 * than listed. For a dual map the relator of the listed map is taken with r and s exchanged.
	 */
	public static String getExtraRelators(PiVector param, boolean dual) {
		int g = param.m_data[0], i = param.m_data[1], p = param.m_data[2], q = param.m_data[3];
		if (g == 1) {
			// translations by one step of the lattice and by the step turned about the vertex or face
			String a1, a2;
			if (p == 4 && q == 4) {
				a1 = "rS";
				a2 = "R"+a1+"r";
			} else if (p == 3 && q == 6) {
				a1 = "rSS";
				a2 = "S"+a1+"s";
			} else if (p == 6 && q == 3) {
				a1 = "sRR";
				a2 = "R"+a1+"r";
			} else
				return "";
			StringBuffer rel = new StringBuffer();
			for (int k=0; k<param.m_data[4]; k++)
				rel.append(a1);
			for (int k=0; k<param.m_data[5]; k++)
				rel.append(a2);
			return rel.toString();
		}
		if (g < 2)
			return "";
		// p, q of the listed map; a relator belongs to its map only, with its p and q
		int lp = dual ? q : p, lq = dual ? p : q;
		String rel = "";
		if (g <= MAX_GENUS_LISTED) {
			for (int k=0; k<HYPERBOLIC.length; k++)
				if (HYPERBOLIC[k][0].equals("R"+g+"."+i+"{"+lp+","+lq+"}"))
					rel = HYPERBOLIC[k][1];
		} else if (i == 1 && lp == 2*g+1 && lq == 4*g+2) {
			rel = "R";
			for (int k=0; k<2*g; k++)
				rel += "s";
		} else if (i == 2 && lp == 4*g && lq == 4*g) {
			rel = "S";
			for (int k=0; k<2*g-1; k++)
				rel += "r";
		}
		return dual ? swap(rel) : rel;
	}
	/** A word with the letters r and s exchanged: the relator of the dual map. */
	private static String swap(String word) {
		StringBuffer w = new StringBuffer(word.length());
		for (int k=0; k<word.length(); k++) {
			char c = word.charAt(k);
			int ind = "rsRS".indexOf(c);
			w.append(ind < 0 ? c : "srSR".charAt(ind));
		}
		return w.toString();
	}
}
