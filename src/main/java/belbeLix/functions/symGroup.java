package belbeLix.functions;

import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuSubgroup;
import belbeLix.vecmath.PuUniCover;

import java.awt.Color;
import java.util.Vector;

import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Symmetry group of a regular map Rg.i{p,q}: the group
 * &lt;r,s,t | r^p, s^q, t^2, (rs)^2, (rt)^2, (st)^2, extra relators&gt;
 * with r the rotation about the face centre M, s the rotation about the vertex N
 * and t the reflection in the side MN of the base triangle. Each element stands for one
 * triangle (flag) of the map. The group is built by coset enumeration, see PuSubgroup.
 * An element is numbered by its coset in the regular representation, read with
 * PuSubgroup.getIndexOfEltInG(word, getPermutation(), "rst", true); element 0 is the identity.
 */
public class symGroup {
	/** Generators of the subgroup H whose cosets colour the map, by default the face stabilizer. */
	public static final String DEF_GENERATOR_H = "r,t";
	/** Parameters g, i, p, q, a, b of the map. */
	protected PiVector m_param;
	protected String m_gens;
	protected boolean m_bDual;
	protected String m_relators;
	protected String[] m_elt;
	protected int[][] m_perm;
	protected PiVector[] m_neighbor;
	protected boolean[] m_oriented;
	protected String m_genH = DEF_GENERATOR_H;
	protected String[] m_coset;
	protected int[][] m_cosetPerm;
	protected String[] m_eltH;
	protected Color[] m_color;
	protected PuUniCover m_uniCover;

	/**
	 * Symmetry group of the map with parameters g, i, p, q, a, b in param and the
	 * generator letters gens, usually "rst". The p, q of param are those of the map itself,
	 * so of the dual if dual is set; dual only turns the extra relators of the listed map
	 * into those of its dual.
	 */
	public symGroup(PiVector param, String gens, boolean dual) {
		m_param = PiVector.copyNew(param);
		m_gens = gens;
		m_bDual = dual;
		int p = param.m_data[2], q = param.m_data[3];
		String extra = PsRMDatabase.getExtraRelators(param, dual);
		m_relators = "r^"+p+",s^"+q+",t^2,(rs)^2,(rt)^2,(st)^2"+(extra.length() > 0 ? ","+extra : "");
		// without extra relators only the spherical {p,q} give a finite group
		if (extra.length() == 0 && (p < 2 || q < 2 || p*q >= 2*(p+q)))
			PsDebug.warning("relators of the map R"+param.m_data[0]+"."+param.m_data[1]+"{"+p+","+q+"} are not known");
		else {
			setGroup();
			m_perm = PuSubgroup.getSubGroupPermutation("");
		}
		if (m_perm == null) {
			m_elt = new String[0];
			m_perm = new int[6][0];
			m_neighbor = new PiVector[0];
			m_oriented = new boolean[0];
			m_coset = new String[0];
			m_cosetPerm = new int[6][0];
			m_eltH = new String[0];
			m_color = new Color[0];
			return;
		}
		int n = m_perm[0].length;
		// element words: rotations as shortest words in r and s, the others as a rotation followed by t
		m_elt = new String[n];
		m_elt[0] = "";
		fillWords(m_elt, m_perm, "rs");
		for (int i=0; i<n; i++) {
			if (m_elt[i] == null || m_elt[i].indexOf('t') >= 0)
				continue;
			int j = index(m_elt[i]+"t");
			if (m_elt[j] == null)
				m_elt[j] = m_elt[i]+"t";
		}
		fillWords(m_elt, m_perm, m_gens);
		m_oriented = new boolean[n];
		m_neighbor = new PiVector[n];
		for (int i=0; i<n; i++) {
			int nt = 0;
			for (int k=0; k<m_elt[i].length(); k++)
				if (m_elt[i].charAt(k) == 't')
					nt++;
			m_oriented[i] = nt%2 == 0;
			// across the sides MN, NO and OM: reflections A = t, B = St, C = rt
			m_neighbor[i] = new PiVector(index(m_elt[i]+"t"), index(m_elt[i]+"St"), index(m_elt[i]+"rt"));
		}
		computeCosets();
	}
	/** Hand the presentation of this group to PuSubgroup. */
	private void setGroup() {
		PuSubgroup.setGroup(new String[] {"group name:g;", "group generators:"+m_gens+";", "group relators:"+m_relators+";"});
	}
	/** Element index of a word. */
	private int index(String word) {
		return PuSubgroup.getIndexOfEltInG(word, m_perm, m_gens, true);
	}
	/**
	 * Breadth first search giving every element not yet named a shortest word in the letters
	 * let, prepending a letter x to the word of element c gives element perm[row of x^-1][c].
	 */
	private void fillWords(String[] elt, int[][] perm, String let) {
		int n = elt.length;
		int[] queue = new int[n];
		int len = 0;
		for (int i=0; i<n; i++)
			if (elt[i] != null)
				queue[len++] = i;
		for (int k=0; k<len; k++) {
			int c = queue[k];
			for (int l=0; l<let.length(); l++) {
				int d = perm[2*m_gens.indexOf(let.charAt(l))+1][c];
				if (elt[d] == null) {
					elt[d] = let.charAt(l)+elt[c];
					queue[len++] = d;
				}
			}
		}
	}
	/**
	 * Cosets H w of the subgroup H, a word for each, their table, H and the colours of the elements.
	 * The elements of H are products of its generators, so that they act in the plane as in G. The
	 * coset words are found breadth first as x h w, x = s or r, from a word w found before, with an
	 * even number of t where one exists: the tile w^-1 H, drawn as the triangles w^-1 h, then lies
	 * at a side of an earlier tile in the plane, and w^-1 r^k are triangles of the same orientation.
	 */
	private void computeCosets() {
		setGroup();
		m_cosetPerm = PuSubgroup.getSubGroupPermutation(m_genH);
		int nc = m_cosetPerm[0].length;
		String[] gen = m_genH.split(",");
		boolean[] inH = new boolean[m_elt.length];
		Vector eltH = new Vector();
		eltH.add("");
		inH[0] = true;
		for (int k=0; k<eltH.size(); k++)
			for (int l=0; l<gen.length; l++) {
				String w = eltH.get(k)+gen[l].trim();
				int i = index(w);
				if (!inH[i]) {
					inH[i] = true;
					eltH.add(w);
				}
			}
		m_eltH = (String[])eltH.toArray(new String[eltH.size()]);
		m_coset = new String[nc];
		m_coset[0] = "";
		Vector queue = new Vector();
		queue.add("");
		for (int k=0; k<queue.size(); k++)
			for (int j=0; j<m_eltH.length; j++)
				for (int l=0; l<2; l++) {
					String w = "sr".charAt(l)+m_eltH[j]+queue.get(k);
					int c = PuSubgroup.getIndexOfEltInG(w, m_cosetPerm, m_gens, false);
					if (m_coset[c] == null && (w.length()-w.replace("t", "").length())%2 == 0) {
						m_coset[c] = w;
						queue.add(w);
					}
				}
		m_color = new Color[m_elt.length];
		for (int i=0; i<m_elt.length; i++) {
			int c = PuSubgroup.getIndexOfEltInG(m_elt[i], m_cosetPerm, m_gens, false);
			if (m_coset[c] == null)
				m_coset[c] = m_elt[i];
			m_color[i] = Color.getHSBColor((float)c/nc, 0.4f, 1.0f);
		}
	}
	/** Words in r, s, t of the elements, element 0 is the identity "". */
	public String[] getElements() {
		return m_elt;
	}
	/** Number of elements, 4E for a map with E edges; 0 if the relators of the map are not known. */
	public int getNumElements() {
		return m_elt.length;
	}
	/**
	 * Table of the generators in the regular representation, rows r, R, s, S, t, T, as read by
	 * PuSubgroup.getIndexOfEltInG.
	 */
	public int[][] getPermutation() {
		return m_perm;
	}
	/**
	 * Neighbours of each triangle: entry 0 across the side MN (word w t), 1 across NO (w S t),
	 * 2 across OM (w r t).
	 */
	public PiVector[] getNeighbor() {
		return m_neighbor;
	}
	/** Whether each element preserves the orientation, i.e. its word has an even number of t. */
	public boolean[] getElementOrientation() {
		return m_oriented;
	}
	/** Words c of the right cosets H c of the subgroup H, coset 0 is H. */
	public String[] getCosetElements() {
		return m_coset;
	}
	/** Coset table of H, rows r, R, s, S, t, T. */
	public int[][] getCosetPermutation() {
		return m_cosetPerm;
	}
	/** Words of the elements of the subgroup H. */
	public String[] getSubGroupElements() {
		return m_eltH;
	}
	/** Parameters g, i, p, q, a, b of the map. */
	public PiVector getParameters() {
		return m_param;
	}
	/** Relators separated by commas, e.g. "r^4,s^3,t^2,(rs)^2,(rt)^2,(st)^2". */
	public String getRelators() {
		return m_relators;
	}
	/** Colour of each element, that of its coset H w. */
	public Color[] getColors() {
		return m_color;
	}
	/** Generators of H as comma separated words, e.g. "r,t"; recomputes the cosets. */
	public void setGeneratorH(String gen) {
		m_genH = gen;
		if (m_elt.length > 0)
			computeCosets();
	}
	/** Piece of the universal cover of the map tiled by the triangles of the group elements. */
	public PuUniCover getUniversalCover() {
		if (m_uniCover == null)
			m_uniCover = new PuUniCover(this);
		return m_uniCover;
	}
}
